/*
 * Loads a table's data in pages through a DataLoadModel and reports the outcome to listeners and
 * data callbacks on the main thread. loadTable records a LoadTableStatistics per table key and
 * requests page 0 since the cached update time. Each reply arrives in onReadDataResult, which
 * marks pages read, holds the data back and arms a check message, while a 60 s timeout message is
 * armed once at start. Check messages are handled on a worker task by continueLoad, which
 * re-requests missing pages until the table is complete or too many checks have run. A finished or
 * failed load queues a result message, then possibly a data message, and handling the result ends
 * in onLoadFinished, which notifies listeners and cancels the table's state.
 */
package com.zenlavex.homemate.core.load.table;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.homemate.common.util.ThreadManager;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.load.LoadParam;
import com.zenlavex.homemate.core.load.LoadTarget;
import com.zenlavex.homemate.core.load.ReadDataResult;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.DataLoadModel;
import com.zenlavex.homemate.util.CollectionUtil;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.util.ConcurrentHashSet;

/**
 * 使用说明
 * 通过 LoadTableManager.getInstance(context).loadTable()加载指定表的数据。
 * 通过 LoadTableManager.getInstance(context).addLoadListener(listener)添加加载表结果的监听器
 * LoadTableListener
 * 通过 LoadTableManager.getInstance(context).addDataCallback(callback)添加加载表数据的回调 TableDataCallback
 */
public class LoadTableManager {


    /**
     * 表数据回调
     */
    public interface TableDataCallback {
        void onTableData(LoadTarget initParam, List<?> datas);
    }

    /**
     * 读表加载结果的监听器。
     */
    public interface LoadTableListener {
        /**
         * 加载结果。
         *
         * @param loadTarget 加载目标
         * @param hasData    有没有数据
         * @param result     结果
         */
        void onLoadResult(LoadTarget loadTarget, boolean hasData, int result);
    }

    /**
     * Single monitor for the singleton, the listener set, state creation and message handling;
     * being a string literal, it is shared with any other code that locks on the same literal.
     */
    private final static String loadTableLock = "loadTableLock";
    private DataLoadModel tableDataReader;
    private Context context;
    /**
     * Source of per-table message codes; it starts at 10, so the codes handed out (11, 12, ...)
     * never equal CALLBACK_RESULT or CALLBACK_DATA.
     */
    private volatile int sequence;
    /**
     * Bound to the main looper, so result and data callbacks run on the main thread.
     */
    private Handler messageHandler;
    private ConcurrentHashSet<LoadTableListener> loadTableListeners;
    /**
     * One entry per table key while its load is active; the presence of the key is what makes
     * replies and messages count, and removing it in cancel ends the load.
     */
    private ConcurrentHashMap<String, LoadTableStatistics> loadTableStates;
    private static volatile LoadTableManager instance;

    private ConcurrentHashSet<TableDataCallback> tableDataCallbacks = new ConcurrentHashSet<>();

    /**
     * Per key, the datas of the most recently accepted page; each new page replaces the previous
     * list, and the held list goes to data callbacks only when the load finishes.
     */
    private ConcurrentHashMap<String, List<?>> pendingDatas = new ConcurrentHashMap<>();

    /**
     * Last LoadParam per key, used to repeat requests with the same requestConfig.
     */
    private ConcurrentHashMap<String, LoadParam> loadParams = new ConcurrentHashMap<>();


    private LoadTableManager(Context context) {
        this.context = context;
        // The anonymous subclass routes every read reply back into onReadDataResult.
        tableDataReader = new DataLoadModel(context) {
            @Override
            protected void onReadDataResult(LoadTarget loadTarget, ReadDataResult result) {
                LoadTableManager.this.onReadDataResult(loadTarget, result);
            }
        };
        synchronized (loadTableLock) {
            loadTableListeners = new ConcurrentHashSet<>();
        }
        loadTableStates = new ConcurrentHashMap<>();
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleLoadMessage(msg);
            }
        };
        sequence = 10;
    }

    /**
     * Double-checked creation on the volatile instance; the context from the first call is kept
     * for the manager's lifetime, and later contexts are ignored.
     */
    public static LoadTableManager getInstance(Context context) {
        if (instance == null) {
            synchronized (loadTableLock) {
                if (instance == null) {
                    instance = new LoadTableManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 加载表数据。
     *
     * @param param 参数{@link LoadParam}
     */
    public final void loadTable(LoadParam param) {
        if (param == null) {
            throw new NullPointerException("读表参数没有设置");
        }
        LoadTarget target = param.loadTarget;
        String key = target.getUpdateTimeKey();
        final long latestUpdateTime;
        long tempUpdateTime = param.lastUpdateTime;
        // A lastUpdateTime of -1 means use the time cached for this table; for example, -1 with
        // 5000 cached requests changes since 5000, while a missing cache entry yields 0.
        if (tempUpdateTime == -1) {
            tempUpdateTime = LoadTableCache.getLatestUpdateTime(context, key);
        }
        // Any non-positive time, including the cache's -1 for an empty key, becomes 0, meaning a
        // request from time 0, and is written back into param.
        if (tempUpdateTime <= 0) {
            param.lastUpdateTime = 0;
            latestUpdateTime = 0;
        } else {
            latestUpdateTime = tempUpdateTime;
        }
        // Stored before the duplicate check, so a second call for a running table still replaces
        // the param that later retries use.
        loadParams.put(key, param);
        DebugLog.getComm().debug("loadParam:" + param);
        synchronized (loadTableLock) {
            // Only one load per key runs at a time; a repeated call while loading only logs a
            // warning and sends no request.
            if (!loadTableStates.containsKey(key)) {
                LoadTableStatistics statistics = new LoadTableStatistics(target, latestUpdateTime);
                statistics.startTime = System.currentTimeMillis();
                // Two distinct codes per load let handleLoadMessage tell this table's check
                // message apart from its timeout message.
                statistics.loadMessageWhat = nextSequence();
                statistics.timeoutMessageWhat = nextSequence();
                loadTableStates.put(key, statistics);
                removeTimeoutMessages(statistics.timeoutMessageWhat);
                // The timeout is armed only here, so it counts 60 s from the start of the load,
                // not from the last reply.
                scheduleTimeout(target, statistics.timeoutMessageWhat);
                // The first request is page 0 of everything since latestUpdateTime; its reply's
                // tPage gives onReadDataResult the page count.
                tableDataReader.readDataWithConfig(target, 0, "all", latestUpdateTime,
                        param.requestConfig);
            } else {
                DebugLog.getComm().warn("Loading " + key);
            }
        }
    }


    /**
     * 取消加载，非特殊情况，最好不要调用。
     *
     * @param loadTarget
     */
    private void cancel(LoadTarget loadTarget) {
        // Drops the table's state and messages without touching listeners; onLoadFinished uses
        // this.
        cancel(loadTarget, null);
    }

    /**
     * 取消指定表的加载。
     *
     * @param loadTarget
     * @param listener
     */
    public void cancel(LoadTarget loadTarget, LoadTableListener listener) {
        DebugLog.getCommAlt().debug("Cancel load data.loadTarget:" + loadTarget + ",listener:" + listener);
        // A null target gives the empty key, so removeLoadListener normally removes no state, yet
        // stopLoading still runs when no table is loading.
        String key = getTableKey(loadTarget);
        try {
            LoadTableStatistics statistics = loadTableStates.remove(key);
            DebugLog.getComm().debug("Cancel load " + statistics);
            if (statistics != null) {
                // Pending check and timeout messages are removed so a cancelled table is not
                // retried or timed out later; any that are already running find no state and are
                // ignored.
                removeTimeoutMessages(statistics.timeoutMessageWhat);
                removeCheckMessages(statistics.loadMessageWhat);
            }
            // The shared reader is stopped only when this was the last active load, since other
            // tables use the same reader.
            if (loadTableStates.isEmpty()) {
                if (tableDataReader != null) {
                    tableDataReader.stopLoading();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
        if (listener != null) {
            try {
                synchronized (loadTableLock) {
                    loadTableListeners.remove(listener);
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            }
        }
    }

    /**
     * Stops every table load (the listeners stay registered).
     */
    public void clear() {
        synchronized (loadTableLock) {
            // Both scheduled messages of every active table are removed before the state, params
            // and held data are dropped; the reader is stopped outside the lock.
            for (LoadTableStatistics statistics : loadTableStates.values()) {
                removeTimeoutMessages(statistics.timeoutMessageWhat);
                removeCheckMessages(statistics.loadMessageWhat);
            }
            loadTableStates.clear();
            pendingDatas.clear();
            loadParams.clear();
        }
        if (tableDataReader != null) {
            tableDataReader.stopLoading();
        }
    }

    /**
     * 清除所有加载监听器。
     */
    public void clearLoadListeners() {
        DebugLog.getCommAlt().error("Clear all load listeners " + loadTableListeners);
        // Data callbacks registered with addDataCallback are kept.
        loadTableListeners.clear();
    }


    /**
     * Handles every read reply. A null reply is treated as result 0 with no pages, and replies for
     * keys no longer in loadTableStates (cancelled or finished loads) are only logged.
     */
    private void onReadDataResult(LoadTarget loadTarget, ReadDataResult readDataResult) {
        if (readDataResult != null) {
            DebugLog.getCommAlt().debug("loadTarget:" + loadTarget + ",readDataResult:" + readDataResult
                    + ",datas:" + readDataResult.datas);
        }
        String key = getTableKey(loadTarget);
        int result = readDataResult != null ? readDataResult.result : 0;
        int tPage = readDataResult != null ? readDataResult.tPage : 0;
        int pageIndex = readDataResult != null ? readDataResult.pageIndex : 0;
        synchronized (loadTableLock) {
            if (loadTableStates.containsKey(key)) {
                LoadTableStatistics statistics = loadTableStates.get(key);
                if (statistics == null) {
                    DebugLog.getComm().error("Couldn't found loadTableStatistics by " + key);
                    return;
                }
                int what = statistics.loadMessageWhat;
                // Any pending check is dropped first, because this reply either ends the load or
                // schedules a fresh check.
                removeCheckMessages(what);
                if (result == 0) {
                    if (tPage > 0) {
                        // A page seen twice is not stored again; only a new check is scheduled.
                        if (statistics.isPageRead(pageIndex)) {
                            DebugLog.getComm().warn("loadTarget:" + loadTarget + ",pageIndex:" + pageIndex + " has been processed,don't process again.");
                            scheduleCheck(loadTarget, what, 1);
                        } else {
                            statistics.setHasData(true);
                            statistics.addReadPage(pageIndex);
                            if (tPage > 0) {
                                statistics.totalPage = tPage;
                            }
                            //数据暂不回调出去
                            pendingDatas.put(key, readDataResult.datas);
                            // The reply's table time is divided by 1000 and kept as the maximum
                            // seen, which is what gets cached when the load finishes.
                            statistics.updateLatestUpdateTime(readDataResult.latestTableUpdateTime / 1000);
                            // Example: with tPage 3 and pages 1, 2 and 3 recorded, the load
                            // finishes here; with page 2 still missing, a check is scheduled
                            // instead, with a delay of 6 s + 3 s.
                            if (statistics.isLoadFinished()) {
                                DebugLog.getComm().info(loadTarget + " has been load finish.");
                                LoadTableCache.saveLatestUpdateTime(context, loadTarget.getUpdateTimeKey(), statistics.latestUpdateTime);
                                // The result message is queued before the data message on the same
                                // main-looper handler, so listeners hear the result before data
                                // callbacks receive the list.
                                notifyResult(loadTarget, result);
                                List pendingData = pendingDatas.remove(key);
                                if (CollectionUtil.isNotEmpty(pendingData)) {
                                    notifyData(loadTarget, pendingData);
                                } else {
                                    DebugLog.getCommAlt().debug(key + "'s data is empty.");
                                }
                            } else {
                                scheduleCheck(loadTarget, what, 1);
                            }
                        }
                    } else {
                        // A reply without pages ends the load at once with result 0; its datas
                        // only set hasData, are not passed to data callbacks, and no update time
                        // is cached.
                        if (readDataResult != null && CollectionUtil.isNotEmpty(readDataResult.datas)) {
                            statistics.setHasData(true);
                        }
                        DebugLog.getCommAlt().warn("tPage less than 0");
                        notifyResult(loadTarget, result);
                    }
                } else if (result == 264 || result == 322) {
                    // These two codes retry instead of failing (322 is also the code sent on
                    // timeout): with a known page count the check waits the page-based delay,
                    // otherwise 12 s.
                    scheduleCheck(loadTarget, what, statistics.totalPage > 0 ? 1 : 0);
                } else {
                    // Any other non-zero result ends the load with that result.
                    notifyResult(loadTarget, result);
                }
            } else {
                DebugLog.getComm().warn(loadTableStates + " not containt " + key);
            }
        }
    }

    /**
     * Runs on the main looper. Result and data messages are delivered here directly; every other
     * code is a per-table check or timeout code from nextSequence, handled on a ThreadManager task
     * so the re-requests and readPages' 50 ms sleeps stay off the main thread.
     */
    private void handleLoadMessage(Message msg) {
        final int what = msg.what;
        final LoadTarget loadTarget = (LoadTarget) msg.getData().getSerializable
                ("LoadTarget");
        if (what == MessageWhat.CALLBACK_RESULT) {
            int result = msg.arg1;
            DebugLog.getComm().debug("Ready to callback.result:" + result);
            onLoadFinished(loadTarget, result);
        } else if (what == MessageWhat.CALLBACK_DATA) {
            DebugLog.getComm().debug("Ready to callback data.mICallbackTableData:" +
                    tableDataCallbacks);
            if (CollectionUtil.isNotEmpty(tableDataCallbacks)) {
                List datas = (List) msg.obj;
                for (TableDataCallback callback : tableDataCallbacks) {
                    if (callback != null) {
                        callback.onTableData(loadTarget, datas);
                    }
                }
            } else {
                DebugLog.getCommAlt().warn("mICallbackTableData is empty");
            }
        } else {
            ThreadManager.getInstance().submitTask(new Runnable() {
                @Override
                public void run() {
                    synchronized (loadTableLock) {
                        String key = getTableKey(loadTarget);
                        DebugLog.getComm().warn("what:" + what + ",key:" + key + ",mLoadTableStates:" +
                                loadTableStates);
                        // A message for a cancelled table does nothing; a code left over from an
                        // earlier load of the same key matches neither stored code and is only
                        // logged.
                        if (loadTableStates.containsKey(key)) {
                            LoadTableStatistics statistics = loadTableStates.get(key);
                            if (statistics != null) {
                                if (statistics.loadMessageWhat == what) {
                                    continueLoad(loadTarget);
                                } else if (statistics.timeoutMessageWhat == what) {
                                    DebugLog.getComm().error("Timeout to load " + loadTarget);
                                    notifyResult(loadTarget, 322);
                                } else {
                                    DebugLog.getComm().warn("Other message action " + what + " from " + key);
                                }
                            } else {
                                DebugLog.getComm().error("Don't load " + key + " data.loadTableStatistics: null");
                            }
                        } else {
                            DebugLog.getComm().warn("Don't load " + key + " data because it has been canceled.");
                        }
                    }
                }
            });
        }
    }

    /**
     * Called for a check message with loadTableLock held. A finished table reports 0 first; the
     * check count is then tested before it is raised, so checks 1 to 4 re-request and the fifth
     * reports the timeout code 322.
     */
    private void continueLoad(LoadTarget loadTarget) {
        if (loadTarget == null) {
            DebugLog.getComm().error("loadTarget is empty");
            return;
        }
        String key = getTableKey(loadTarget);
        LoadTableStatistics statistics = loadTableStates.get(key);
        if (statistics == null) {
            DebugLog.getCommAlt().error("Could not found " + key + "'s statistics " + loadTableStates);
            return;
        }
        if (statistics.isLoadFinished()) {
            notifyResult(loadTarget, 0);
            return;
        }
        if (statistics.isTimeout()) {
            DebugLog.getComm().error("Read loadTarget:" + loadTarget + " timeout.");
            notifyResult(loadTarget, 322);
            return;
        }
        statistics.increaseCheckCount();
        List<Integer> unreadPages = statistics.getUnreadPages();
        int unreadCount = unreadPages.size();
        DebugLog.getComm().warn("There are(" + unreadCount + ") " + unreadPages +
                " datas still no read,start to try read these data.loadTarget:"
                + loadTarget);
        long updateTime = statistics.updateTime;
        // With no page count yet, or no page beyond 0 received, the whole table is requested again
        // from page 0; otherwise only the missing pages are requested, e.g. totalPage 4 with pages
        // 1 and 3 read gives [2, 4].
        if (statistics.needsFullReload()) {
            LoadParam param = loadParams.get(key);
            if (param != null) {
                tableDataReader.readDataWithConfig(loadTarget, 0, "all", updateTime, param
                        .requestConfig);
            } else {
                // Without a stored param, the request goes out without a requestConfig.
                DebugLog.getCommAlt().warn("获取不到读表参数 by " + loadTarget + ",allLoadParams:" +
                        loadParams);
                tableDataReader.readData(loadTarget, 0, "all", updateTime);
            }
        } else {
            readPages(loadTarget, unreadPages, updateTime);
        }
    }

    private void readPages(LoadTarget loadTarget, List<Integer> needReadPages, long updateTime) {
        // At most the first five missing pages are requested per check; the rest wait for a later
        // check.
        if (needReadPages.size() > 5) {
            needReadPages = needReadPages.subList(0, 5);
        }
        String key = getTableKey(loadTarget);
        DebugLog.getComm().debug("needReadPages:" + needReadPages);
        LoadParam param = loadParams.get(key);
        for (int pageIndex : needReadPages) {
            // The key is checked before each request, so a cancel during the 50 ms pauses stops
            // the remaining requests.
            if (loadTableStates.containsKey(key)) {
                if (param != null) {
                    tableDataReader.readDataWithConfig(loadTarget, pageIndex, "all", updateTime,
                            param.requestConfig);
                } else {
                    DebugLog.getCommAlt().warn("获取不到读表参数 by " + loadTarget + ",allLoadParams:" +
                            loadParams);
                    tableDataReader.readData(loadTarget, pageIndex, "all", updateTime);
                }
                try {
                    // Spaces requests 50 ms apart; this runs on a ThreadManager task, not on the
                    // main thread.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace(e);
                }
            } else {
                DebugLog.getComm().error("Ready to load " + key + " data " + needReadPages
                        + ".But user has been cancelLogin.");
                break;
            }
        }
    }

    private void scheduleTimeout(LoadTarget loadTarget, int what) {
        Message msg = createTargetMessage(loadTarget, what);
        if (msg != null) {
            // Keeps a single timeout message per load.
            messageHandler.removeMessages(what);
            messageHandler.sendMessageDelayed(msg, 60000);
        }
    }

    private void removeTimeoutMessages(int what) {
        if (messageHandler != null) {
            messageHandler.removeMessages(what);
        }
    }


    /**
     * Arms the single check message for a table, replacing any pending one with the same code. A
     * checkWhat of 0 waits 12 s; otherwise the delay is 6 s plus the last digit of totalPage in
     * seconds, e.g. 23 pages wait 9 s and 10 pages wait 6 s.
     */
    private void scheduleCheck(LoadTarget loadTarget, int what, int checkWhat) {
        String key = getTableKey(loadTarget);
        DebugLog.getComm().debug("Start to check " + key + " data.what:" + what + ",type:" +
                checkWhat);
        Message msg = createTargetMessage(loadTarget, what);
        if (msg != null) {
            messageHandler.removeMessages(what);
            if (checkWhat == 0) {
                messageHandler.sendMessageDelayed(msg, 12000);
            } else {
                LoadTableStatistics statistics = loadTableStates.get(key);
                //totalPage -1特殊页
                int tempTotalPage = 1;
                tempTotalPage = statistics != null ? statistics.totalPage : tempTotalPage;
                // For totalPage -1, Java's remainder gives -1, so the delay is 5 s; with no
                // statistics, the default of 1 gives 7 s.
                messageHandler.sendMessageDelayed(msg, 6000 + tempTotalPage % 10 * 1000);
            }
        }
    }

    /**
     * The target travels in the message Bundle under "LoadTarget", which handleLoadMessage reads
     * back; the result is null only when there is no handler.
     */
    private Message createTargetMessage(LoadTarget loadTarget, int what) {
        Message msg = null;
        if (messageHandler == null) {
            DebugLog.getComm().error("Handler is " + messageHandler);
        } else {
            msg = messageHandler.obtainMessage(what);
            Bundle bundle = msg.getData();
            bundle.putSerializable("LoadTarget", loadTarget);
            msg.setData(bundle);
        }
        return msg;
    }

    private void removeCheckMessages(int what) {
        if (messageHandler != null) {
            messageHandler.removeMessages(what);
        }
    }

    private int nextSequence() {
        // Incremented under the lock so concurrent loads never share a code.
        synchronized (loadTableLock) {
            ++sequence;
            return sequence;
        }
    }

    /**
     * The result goes in arg1 and is handled later by onLoadFinished on the main thread.
     */
    private void notifyResult(LoadTarget loadTarget, int result) {
        if (messageHandler != null) {
            Message msg = messageHandler.obtainMessage(MessageWhat.CALLBACK_RESULT);
            msg.arg1 = result;
            Bundle bundle = msg.getData();
            bundle.putSerializable("LoadTarget", loadTarget);
            msg.setData(bundle);
            messageHandler.sendMessage(msg);
        } else {
            DebugLog.getComm().error("Handler is " + messageHandler);
        }
    }

    /**
     * The list itself, not a copy, is placed in obj for handleLoadMessage to hand to each
     * callback.
     */
    private void notifyData(LoadTarget loadTarget, List<?> datas) {
        if (messageHandler != null) {
            Message msg = messageHandler.obtainMessage(MessageWhat.CALLBACK_DATA);
            msg.obj = datas;
            Bundle bundle = msg.getData();
            bundle.putSerializable("LoadTarget", loadTarget);
            msg.setData(bundle);
            messageHandler.sendMessage(msg);
        } else {
            DebugLog.getComm().error("Handler is " + messageHandler);
        }
    }

    /**
     * Final step for every result message. hasData defaults to true when the table's state is
     * already gone, so listeners then see hasData as true.
     */
    private void onLoadFinished(LoadTarget loadTarget, int result) {
        String key = getTableKey(loadTarget);
        boolean hasData = true;
        try {
            synchronized (loadTableLock) {
                LoadTableStatistics statistics = loadTableStates.get(key);
                if (statistics != null) {
                    hasData = statistics.getHasData();
                    long loadTime = System.currentTimeMillis() - statistics.startTime;
                    DebugLog.getComm().info("Load " + loadTarget + " cost " + loadTime + " ms.");
                } else {
                    DebugLog.getCommAlt().error("Could not found " + key + "'s " +
                            "loadTableStatistics from " + loadTableStates);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
        // A ViewEvent is posted on EventBus only for a successful load that received data.
        if (result == 0 && hasData) {
            EventBus.getDefault().post(new ViewEvent(loadTarget.uid, 10,
                    loadTarget.tableName, result));
        }
        synchronized (loadTableLock) {
            if (loadTableListeners != null && !loadTableListeners.isEmpty()) {
                // Listeners run on the main thread while holding loadTableLock, before the state
                // is cancelled below.
                for (LoadTableListener listener : loadTableListeners) {
                    listener.onLoadResult(loadTarget, hasData, result);
                }
            }
            DebugLog.getComm().info("loadTarget:" + loadTarget + ",result:" + result +
                    ",mLoadTableListeners:" + loadTableListeners);
        }
        // Removes the state and pending messages, and may stop the reader; registered listeners
        // stay.
        cancel(loadTarget);
    }

    /**
     * 添加加载表结果的监听器
     *
     * @param loadTableListener {@link LoadTableListener}
     */
    public final void addLoadListener(LoadTableListener loadTableListener) {
        synchronized (loadTableLock) {
            // Null and already-registered listeners are ignored.
            if (loadTableListener != null && !loadTableListeners.contains(loadTableListener)) {
                loadTableListeners.add(loadTableListener);
            }
        }
    }

    public void addDataCallback(TableDataCallback callback) {
        if (callback != null) {
            tableDataCallbacks.add(callback);
        }
    }

    /**
     * 移除某个表加载结果的监听器
     *
     * @param loadTableListener {@link LoadTableListener}
     */
    public void removeLoadListener(LoadTableListener loadTableListener) {
        // Passes a null target, so only the listener is removed.
        cancel(null, loadTableListener);
    }

    public void removeDataCallback(TableDataCallback callback) {
        if (callback != null) {
            tableDataCallbacks.remove(callback);
        }
    }


    private String getTableKey(LoadTarget loadTarget) {
        // Keys are the target's update-time key, the same key LoadTableCache stores under; a null
        // target maps to the empty string.
        return loadTarget == null ? "" : loadTarget.getUpdateTimeKey();
    }

    /**
     * Fixed codes for result and data messages; per-table codes from nextSequence start above
     * them.
     */
    private class MessageWhat {
        static final int CALLBACK_RESULT = 1;
        static final int CALLBACK_DATA = 2;
    }
}
