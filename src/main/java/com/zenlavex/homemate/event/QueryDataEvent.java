package com.zenlavex.homemate.event;

import com.zenlavex.homemate.core.load.ReadDataResult;

/**
 * One page of a table read (cmd 4 reply), its rows already stored.
 */
public class QueryDataEvent extends BaseEvent {
    private ReadDataResult readDataResult;

    public QueryDataEvent(ReadDataResult readDataResult) {
        super(readDataResult.cmd, readDataResult.serial, readDataResult.uid, readDataResult.result);
        this.readDataResult = readDataResult;
    }

    public ReadDataResult getReadDataResult() {
        return readDataResult;
    }
}
