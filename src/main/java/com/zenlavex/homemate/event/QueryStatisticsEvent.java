package com.zenlavex.homemate.event;

import com.zenlavex.homemate.core.load.TableLoadStatistics;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class QueryStatisticsEvent extends BaseEvent {
    private String userName;
    private int arg4;
    private ConcurrentHashMap<String, TableLoadStatistics> map;

    public QueryStatisticsEvent(String uid, String userName, int result, long serial, int arg4, ConcurrentHashMap<String, TableLoadStatistics> map) {
        this.serial = serial;
        this.result = result;
        this.uid = uid;
        this.userName = userName;
        this.arg4 = arg4;
        this.map = map;
    }
}
