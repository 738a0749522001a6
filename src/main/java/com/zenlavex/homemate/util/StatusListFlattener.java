/*
 * Flattens grouped status records into one list in map insertion order, with a SectionItem header
 * before each group's records.
 */
package com.zenlavex.homemate.util;

import com.zenlavex.homemate.bo.StatusRecord;
import com.zenlavex.homemate.security.adapters.SectionItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StatusListFlattener {

    /**
     * 将HashMap平铺成List
     */
    public static List<Object> flattenStatusRecords(LinkedHashMap<String, List<StatusRecord>> stateRecordHashMap) {
        List<Object> statusList = new ArrayList<>();
        if (stateRecordHashMap != null && stateRecordHashMap.size() > 0) {
            for (Map.Entry<String, List<StatusRecord>> entry : stateRecordHashMap.entrySet()) {
                String key = entry.getKey();
                // A key equal to "" adds its records with no header, so {"Today":[a,b], "":[c]}
                // gives [Today header, a, b, c]. A null or empty map gives an empty list.
                if (!BuildUtils.isEqual(key,"")) {//过滤空的头部分组
                    SectionItem sectionItem = new SectionItem();
                    sectionItem.setTitle(key);
                    statusList.add(sectionItem);
                }
                statusList.addAll(entry.getValue());
            }
        }
        return statusList;
    }


}
