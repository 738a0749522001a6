/*
 * Declares the JSON conversion contract and hands out one shared implementation, a GsonParser
 * created on the first getInstance call.
 */
package com.zenlavex.homemate.common.util.json;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 功能:json转实体
 */
public abstract class JsonConverter {

    /**
     * 传入实体对象，转json字符串
     */
    public abstract String toJson(Object object);

    /**
     * 传入需要的包名+类名，将json字符串转成实体对象返回
     */
    public abstract <T> T fromJson(String json, Class<T> clazz);

    /**
     * 传入type类型的json字符串，转实体数据类型且指定的list
     */
    public abstract <T> T fromJson(String json, Type type);

    /**
     * Takes an array class such as Foo[].class so the element type is known at runtime.
     */
    public abstract <T> List<T> fromJsonList(String json, Class<T[]> clazz);

    private static JsonConverter instance;

    public static JsonConverter getInstance() {
        if (instance == null) {
            instance = new GsonParser();
        }
        return instance;
    }
}
