/*
 * Provides null-tolerant emptiness checks for arrays, collections and maps, a list deep copy done
 * by Java serialization round-trip, and a bracketed comma join for string arrays. Each isEmpty
 * overload treats null as empty, and each isNotEmpty is its exact negation.
 */
package com.zenlavex.homemate.util;

import com.zenlavex.homemate.common.log.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Description: 集合工具类
 */

public class CollectionUtil {

    /**
     * 数组为空
     */
    public static boolean isEmpty(Object[] array) {
        return (isNull(array) || array.length == 0);
    }

    /**
     * 数组不为空
     */
    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }


    /**
     * 集合为空
     */
    public static boolean isEmpty(Collection<?> collection) {
        return (isNull(collection) || collection.isEmpty());
    }

    /**
     * 集合不为空
     */
    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * map为空
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return (isNull(map) || map.isEmpty());
    }

    /**
     * map不为空
     *
     * @param coll 要检查的map，可能为 <code>null</code>
     * @return 如果map不为空，则为 <code>true</code>
     */
    public static boolean isNotEmpty(Map<?, ?> coll) {
        return !isEmpty(coll);
    }

    public static boolean isNull(Object object) {
        return object == null ? true : false;
    }

    /**
     * 深拷贝新的列表
     */
    public static <T> List<T> deepCopy(List<T> objects) {
        // Null or empty input returns a new list rather than the argument, so callers always get a
        // list they can modify independently.
        if (isEmpty(objects)) {
            return new ArrayList<T>(1);
        }
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(byteOut);
            // The list and every element it reaches must be Serializable. A
            // NotSerializableException is an IOException, so it is logged and an empty list is
            // returned. A failed copy therefore looks the same as empty input.
            out.writeObject(objects);
            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream in = new ObjectInputStream(byteIn);
            // Deserialization rebuilds the list's own concrete class. Objects shared within the
            // original stay shared within the copy but are new instances.
            return (List<T>) in.readObject();
        } catch (IOException e) {
            DebugLog.getUtil().errorTrace(e);
        } catch (ClassNotFoundException e) {
            DebugLog.getUtil().errorTrace(e);
        }
        return new ArrayList<>();
    }


    /**
     * 数组转String
     */
    public static String toArrayString(String[] arrayString) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("[");
        // Null or empty arrays give "[]", and null items print as "null", so {"a", null} gives
        // "[a, null]".
        if (arrayString != null && arrayString.length > 0) {
            boolean isFirstE = true;
            for (String item : arrayString) {
                if (!isFirstE) {
                    stringBuffer.append(", ");
                }
                isFirstE = false;

                stringBuffer.append(item);
            }
        }
        stringBuffer.append("]");

        return stringBuffer.toString();
    }

}
