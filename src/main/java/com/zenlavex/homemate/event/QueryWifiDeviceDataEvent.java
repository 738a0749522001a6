package com.zenlavex.homemate.event;

import java.util.List;

/**
 * Result of cmd 147, posted on the EventBus by the code that received it.
 */
public class QueryWifiDeviceDataEvent extends BaseEvent {
    private int tPage;
    private int pageIndex;
    private long time;
    private List<String> tableNameList;

    public QueryWifiDeviceDataEvent(int cmd, long serial, int result, String uid, int tPage, int pageIndex, long time, List<String> tableNameList) {
        super(cmd, serial, uid, result);
        this.tPage = tPage;
        this.pageIndex = pageIndex;
        this.time = time;
        this.tableNameList = tableNameList;
    }
}
