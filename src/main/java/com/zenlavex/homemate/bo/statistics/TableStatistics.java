/*
 * Holds one table's counts of added, modified, deleted and all rows, each paired with its number
 * of pages.
 */
package com.zenlavex.homemate.bo.statistics;

/**
 * Row and page counts of one table in the statistics reply (cmd 3).
 */
public class TableStatistics {
    public int addNum;
    public int addPageNum;
    public int modifyNum;
    public int modifyPageNum;
    public int deleteNum;
    public int deletePageNum;
    public int allNum;
    public int allPageNum;

    /**
     * The arguments come in count-then-pages pairs in the order add, modify, delete, all. Two
     * swapped ints still compile, so the order must be kept by hand.
     */
    public TableStatistics(int addNum, int addPageNum, int modifyNum, int modifyPageNum,
                           int deleteNum, int deletePageNum, int allNum, int allPageNum) {
        this.addNum = addNum;
        this.addPageNum = addPageNum;
        this.modifyNum = modifyNum;
        this.modifyPageNum = modifyPageNum;
        this.deleteNum = deleteNum;
        this.deletePageNum = deletePageNum;
        this.allNum = allNum;
        this.allPageNum = allPageNum;
    }
}
