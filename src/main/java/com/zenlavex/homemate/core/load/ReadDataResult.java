package com.zenlavex.homemate.core.load;

import java.util.List;

/**
 * One page of a table read (cmd 4 reply) with the rows already stored.
 */
public class ReadDataResult {
    public int cmd;
    public long serial;
    public int result;
    public String uid;
    public String tableName;
    public String dataType;
    public int pageIndex;
    /**
     * Page count; pages 1..tPage make the table, 0 or less: this reply is the whole table.
     */
    public int tPage;
    /**
     * Largest updateTime (ms) of the rows.
     */
    public long latestTableUpdateTime;
    public List datas;

    @Override
    public String toString() {
        return "ReadDataResult{uid=" + uid + ", tableName=" + tableName + ", pageIndex=" + pageIndex
                + ", tPage=" + tPage + ", result=" + result + ", serial=" + serial + '}';
    }
}
