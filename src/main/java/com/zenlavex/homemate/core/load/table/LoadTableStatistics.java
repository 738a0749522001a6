/*
 * Tracks one table load's progress: the page count from a reply (-1 until known), which page
 * numbers have arrived, how many retry checks have run, and the newest update time seen.
 * LoadTableManager asks it whether the load is finished, timed out or needs a full reload, and
 * stores the load's two message codes on it. Page and check bookkeeping is guarded by a
 * string-literal lock; string literals are interned, so every instance shares that one monitor.
 */
package com.zenlavex.homemate.core.load.table;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.load.LoadTarget;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LoadTableStatistics {
    public int totalPage = -1;
    public String uid;
    public String deviceId;
    public String tableName;
    /**
     * The since-time sent with every request of this load, fixed at creation.
     */
    public long updateTime;
    /**
     * Largest reply time seen, starting at 0; it is cached when the load finishes.
     */
    public long latestUpdateTime;
    public int checkCount;
    public int loadMessageWhat;
    public int timeoutMessageWhat;
    public long startTime;
    /**
     * Page numbers received; page 0 may be recorded but never counts as missing.
     */
    private Set<Integer> readPages = new HashSet<>();
    private boolean hasData;

    public LoadTableStatistics() {

    }

    public LoadTableStatistics(LoadTarget loadTarget, long lastUpdateTime) {
        uid = loadTarget.uid;
        deviceId = loadTarget.deviceId;
        tableName = loadTarget.tableName;
        updateTime = lastUpdateTime;
        totalPage = -1;
        checkCount = 0;
        synchronized ("LoadTableStateLOCK") {
            readPages.clear();
        }
    }

    public final void addReadPage(int page) {
        synchronized ("LoadTableStateLOCK") {
            readPages.add(page);
        }
    }

    public boolean isPageRead(int page) {
        synchronized ("LoadTableStateLOCK") {
            return readPages.contains(page);
        }
    }

    /**
     * Returns pages 1 to totalPage that have not arrived, and an empty list while totalPage is -1
     * or 0; e.g. totalPage 3 with {0, 2} read gives [1, 3].
     */
    public List<Integer> getUnreadPages() {
        List<Integer> unreadPages = new ArrayList<Integer>();
        if (totalPage > 0) {
            synchronized ("LoadTableStateLOCK") {
                for (int i = 0; i < totalPage + 1; i++) {
                    if (i != 0) {
                        if (!readPages.contains(i)) {
                            unreadPages.add(i);
                        }
                    }
                }
            }
        }
        return unreadPages;
    }

    public boolean isLoadFinished() {
        List<Integer> hasReadPages = getUnreadPages();
        DebugLog.getCommAlt().debug("totalPage:" + totalPage + ",hasReadPages:" + hasReadPages);
        // Done when the reply reported 0 pages, or when every page from 1 to totalPage has
        // arrived; a count of -1 is never done.
        return totalPage == 0 || totalPage > 0 && hasReadPages.isEmpty();
    }

    public boolean getHasData() {
        return hasData;
    }

    public void  updateLatestUpdateTime(long updateTime) {
        latestUpdateTime = Math.max(latestUpdateTime, updateTime);
    }

    public void increaseCheckCount() {
        synchronized ("LoadTableStateLOCK") {
            ++checkCount;
        }

    }

    public boolean isTimeout() {
        synchronized ("LoadTableStateLOCK") {
            // True from the fourth increaseCheckCount call on.
            return checkCount >= 4;
        }
    }

    public boolean needsFullReload() {
        // A full reload is needed when the page count is unknown or none of pages 1 to totalPage
        // has arrived.
        return totalPage == -1 || totalPage == getUnreadPages().size();
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    @Override
    public String toString() {
        return "LoadTableStatistics{" +
                "uid='" + uid +
                "'deviceId='" + deviceId + '\'' +
                ", tableName='" + tableName + '\'' +
                ", totalPage=" + totalPage +
                ", updateTime=" + updateTime +
                ", latestUpdateTime=" + latestUpdateTime +
                ", checkedDataLoseCount=" + checkCount +
                ", msgWhat=" + loadMessageWhat +
                ", msgTimeoutWhat=" + timeoutMessageWhat +
                ", readPages=" + readPages +
                '}';
    }
}
