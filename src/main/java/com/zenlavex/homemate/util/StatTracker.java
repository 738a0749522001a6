/*
 * Sends single, begin and end custom events with string key/value pairs to StatService, using the
 * application context. Each method checks that the pairs come in even numbers. An odd count is
 * logged as a warning and the event is dropped.
 */
package com.zenlavex.homemate.util;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.common.log.DebugLog;
import com.tencent.stat.StatService;

import java.util.Arrays;
import java.util.Properties;

/**
 * 自定义事件统计
 */
public class StatTracker {
    /**
     * 自定义事件
     *
     * @param eventId    事件Id
     * @param keyValuePairs 键值对<key,value>
     */
    public static void trackCustomKVEvent(String eventId, String... keyValuePairs) {
        if (keyValuePairs != null && keyValuePairs.length % 2 != 0) {
            DebugLog.getMainLog().warn("trackCustomKVEvent param error..." + Arrays.toString(keyValuePairs));
        } else {
            // With no pairs, the varargs is an empty array, which gives an empty Properties. Only
            // an explicit null array passes null on.
            Properties p= toProperties(keyValuePairs);
            StatService.trackCustomKVEvent(ViHomeApplication.getContext(),eventId,p);
        }

    }

    /**
     * 自定义事件开始
     *
     * @param eventId    事件Id
     * @param keyValuePairs 键值对<key,value>
     */
    public static void trackCustomBeginKVEvent(String eventId, String... keyValuePairs) {
        if (keyValuePairs != null && keyValuePairs.length % 2 != 0) {
            // Uses the same parity rule and the same warning text as trackCustomKVEvent, so the
            // log cannot tell the three methods apart.
            DebugLog.getMainLog().warn("trackCustomKVEvent param error..." + Arrays.toString(keyValuePairs));
        } else {
            Properties p = toProperties(keyValuePairs);
            StatService.trackCustomBeginKVEvent(ViHomeApplication.getContext(), eventId, p);
        }
    }

    /**
     * 自定义事件结束
     *
     * @param eventId    事件Id
     * @param keyValuePairs 键值对<key,value>
     */
    public static void trackCustomEndKVEvent(String eventId, String... keyValuePairs) {
        if (keyValuePairs != null && keyValuePairs.length % 2 != 0) {
            DebugLog.getMainLog().warn("trackCustomKVEvent param error..." + Arrays.toString(keyValuePairs));
        } else {
            Properties p = toProperties(keyValuePairs);
            StatService.trackCustomEndKVEvent(ViHomeApplication.getContext(), eventId, p);
        }
    }

    /**
     * Reads the array two items at a time: ("page","home","from","push") gives page=home and
     * from=push. A repeated key keeps its last value, and an unpaired trailing key would be
     * ignored.
     */
    private static Properties toProperties(String... keyValuePairs) {
        Properties p= null;
        if (keyValuePairs != null) {
            p = new Properties();
            int length = keyValuePairs.length;
            int size = length / 2;
            for (int i = 0; i < size; i++) {
                p.setProperty(keyValuePairs[i * 2], keyValuePairs[i * 2 + 1]);
            }
        }
        return p;
    }
}
