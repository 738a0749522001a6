package com.zenlavex.homemate.event;

import com.zenlavex.homemate.core.load.TableLoadStatistics;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Statistics reply (cmd 3): the tables that have rows to read, by table name.
 */
public class QueryStatisticsEvent extends BaseEvent {
    private ConcurrentHashMap<String, TableLoadStatistics> map;

    public QueryStatisticsEvent(String uid, String userName, int cmd, long serial, int result, ConcurrentHashMap<String, TableLoadStatistics> map) {
        super(cmd, serial, uid, result);
        this.map = map;
    }

    public ConcurrentHashMap<String, TableLoadStatistics> getMap() {
        return map;
    }
}
