package com.zenlavex.homemate.core.load;

/**
 * One table of a statistics reply (cmd 3) that has rows to read.
 */
public class TableLoadStatistics {
    public String uid;
    public String tableName;
    public int allPageNum;
    public int allNum;

    public TableLoadStatistics(String uid, String tableName, int allPageNum, int allNum) {
        this.uid = uid;
        this.tableName = tableName;
        this.allPageNum = allPageNum;
        this.allNum = allNum;
    }

    @Override
    public String toString() {
        return "TableLoadStatistics{" + uid + "/" + tableName + ", pages=" + allPageNum + ", rows=" + allNum + '}';
    }
}
