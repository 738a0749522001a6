package com.zenlavex.homemate.core.load;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.core.load.loader.DataLoader;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Counts the data reloads started for one request (serial) because the server answered 41 ("load
 * data first"), so a server that keeps answering 41 cannot cause endless reloads.
 */
public class LoadManager {

    /**
     * Reloads allowed per serial.
     */
    private static final int LOAD_LIMIT = 3;

    private static final LoadManager INSTANCE = new LoadManager();

    private final ConcurrentHashMap<Long, Integer> loadCounts = new ConcurrentHashMap<>();

    public static LoadManager getInstance() {
        return INSTANCE;
    }

    public int getLoadCount(long serial) {
        Integer count = loadCounts.get(serial);
        return count == null ? 0 : count;
    }

    public void setLoadCount(long serial, int count) {
        loadCounts.put(serial, count);
    }

    public void clearLoadCount(long serial) {
        loadCounts.remove(serial);
    }

    public void clearLoadRecord(long serial) {
        loadCounts.remove(serial);
    }

    public boolean isOverLoadLimit(long serial) {
        return getLoadCount(serial) >= LOAD_LIMIT;
    }

    /**
     * Records one more reload for serial.
     *
     * @return true when the limit was already reached (no reload may start)
     */
    public boolean isLoadLimitReached(long serial) {
        int count = getLoadCount(serial);
        if (count >= LOAD_LIMIT) {
            return true;
        }
        setLoadCount(serial, count + 1);
        return false;
    }

    /**
     * From the second reload of a serial on, the load starts from scratch (cached update time
     * cleared).
     */
    public boolean shouldResetUpdateTime(long serial) {
        return getLoadCount(serial) > 1;
    }

    /**
     * Stops the load of a family (its reload counts are dropped with it).
     */
    public void cancel(String familyId) {
        DataLoader.getInstance(ViHomeApplication.getContext()).cancelLoad(familyId);
    }

    public void cancelAll() {
        loadCounts.clear();
        DataLoader.getInstance(ViHomeApplication.getContext()).cancelLoad();
    }

    public void stop() {
        cancelAll();
    }
}
