/*
 * Runs one family load at a time, and all its state is guarded by this object's monitor. load()
 * cancels any earlier load and sends the statistics request (cmd 3). The reply fills pendingTables
 * and starts one LoadTableManager read per changed table. Each table result arrives through
 * onLoadResult, is handed to a worker thread and is removed from pendingTables. When the last
 * table reports, or the statistics request fails, finish() saves the newest update time, resets
 * the state and notifies. cancel() resets the same state without notifying anyone.
 */
package com.zenlavex.homemate.core.load;

import android.content.Context;
import android.content.Intent;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.util.ThreadManager;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.core.load.table.LoadTableCache;
import com.zenlavex.homemate.core.load.table.LoadTableManager;
import com.zenlavex.homemate.event.LoadEvent;
import com.zenlavex.homemate.event.QueryStatisticsEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.prefs.UpdateTimeStore;
import com.zenlavex.homemate.util.BroadcastSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads all data of a family from the server: asks which tables changed since the last load
 * (cmd 3), reads each of them page by page through LoadTableManager (cmd 4; the rows are stored as
 * they arrive) and, when all are read, keeps the newest update time for the next load and tells the
 * request that asked for the load (LOADED_DATA + serial) and the callback.
 */
public class ServerLoader extends BaseRequest implements LoadTableManager.LoadTableListener {

    public interface Callback {
        void onServerLoaded(LoadParam param, List<String> tableNames, int result);
    }

    private final Context context;
    private Callback callback;
    private LoadParam param;
    /**
     * Start time sent in cmd 3 and reused for every table read. finish() compares it with the
     * newest stored row time.
     */
    private long since;
    /**
     * Tables still being read, by update-time key.
     */
    private final Map<String, LoadTarget> pendingTables = new HashMap<>();
    /**
     * Names of the tables that returned rows, which are the ones passed to the callback.
     */
    private final List<String> loadedTables = new ArrayList<>();
    /**
     * Last nonzero table result. It is reported once every pending table has answered.
     */
    private int failResult;

    public ServerLoader(Context context) {
        this.context = context.getApplicationContext();
        // The listener hears results for every table read in the app. onTableLoaded keeps only
        // keys found in pendingTables.
        LoadTableManager.getInstance(this.context).addLoadListener(this);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public synchronized boolean isLoading() {
        return param != null;
    }

    public synchronized LoadParam getParam() {
        return param;
    }

    public void load(LoadParam loadParam) {
        // Called outside the lock, because cancel() must call LoadTableManager outside this
        // monitor.
        cancel();
        synchronized (this) {
            loadStatistics(loadParam);
        }
    }

    private void loadStatistics(LoadParam loadParam) {
        param = loadParam;
        LoadTarget target = loadParam.loadTarget;
        // Any negative lastUpdateTime, such as the default -1, falls back to the update time
        // stored under this target's key.
        since = loadParam.lastUpdateTime >= 0 ? loadParam.lastUpdateTime
                : UpdateTimeStore.getUpdateTime(context, target.getUpdateTimeKey());
        Command command = RequestFactory.createStatisticsCommand(context, target.familyId, target.uid, since,
                loadParam.requestConfig);
        DebugLog.getComm().debug("Load " + loadParam + " since " + since);
        doRequestAsync(context, this, command);
    }

    /**
     * Stops the load without telling anyone.
     */
    public void cancel() {
        List<LoadTarget> targets;
        synchronized (this) {
            stopRequest();
            // The targets are copied before clearing so that LoadTableManager.cancel runs after
            // this lock is released.
            targets = new ArrayList<>(pendingTables.values());
            param = null;
            pendingTables.clear();
            loadedTables.clear();
            failResult = 0;
        }
        for (LoadTarget target : targets) {
            LoadTableManager.getInstance(context).cancel(target, null);
        }
    }

    public final void onEventBackgroundThread(QueryStatisticsEvent event) {
        long serial = event.getSerial();
        // Other commands, and replies whose serial this request is not waiting for, are ignored.
        if (event.getCmd() != 3 || !needProcess(serial)) {
            return;
        }
        stopRequest(serial);
        List<LoadParam> tableParams = new ArrayList<>();
        synchronized (this) {
            // A cancel() made after the reply was sent leaves param null, and the reply is then
            // dropped.
            if (param == null) {
                return;
            }
            Map<String, TableLoadStatistics> tables = event.getMap();
            // A failure, or no changed tables, finishes at once. With result 0 and an empty map,
            // finish saves nothing because loadedTables is empty.
            if (event.getResult() != 0 || tables == null || tables.isEmpty()) {
                finish(event.getResult());
                return;
            }
            for (TableLoadStatistics statistics : tables.values()) {
                LoadParam tableParam = new LoadParam(param.userId,
                        new LoadTarget(param.familyId, statistics.uid, "", statistics.tableName));
                tableParam.lastUpdateTime = since;
                tableParam.requestConfig = param.requestConfig;
                pendingTables.put(tableParam.loadTarget.getUpdateTimeKey(), tableParam.loadTarget);
                tableParams.add(tableParam);
            }
        }
        // Reads start outside the lock, so this monitor is never held while taking
        // LoadTableManager's lock.
        for (LoadParam tableParam : tableParams) {
            LoadTableManager.getInstance(context).loadTable(tableParam);
        }
    }

    /**
     * Called under LoadTableManager's lock: handled on a worker thread so the two locks are never
     * taken in the other order.
     */
    @Override
    public void onLoadResult(final LoadTarget loadTarget, final boolean hasData, final int result) {
        ThreadManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                onTableLoaded(loadTarget, hasData, result);
            }
        });
    }

    private synchronized void onTableLoaded(LoadTarget loadTarget, boolean hasData, int result) {
        // Results that are stale or arrive after a cancel are dropped. Removing the key also makes
        // a repeated result for the same table count only once.
        if (param == null || loadTarget == null || pendingTables.remove(loadTarget.getUpdateTimeKey()) == null) {
            return;
        }
        // One failing table does not stop the others.
        if (result != 0) {
            failResult = result;
        } else if (hasData) {
            loadedTables.add(loadTarget.tableName);
        }
        if (pendingTables.isEmpty()) {
            finish(failResult);
        }
    }

    @Override
    protected synchronized void onAsyncException(String uid, long serial, int errorCode) {
        if (param != null) {
            finish(errorCode);
        }
    }

    /**
     * Runs with this object's lock held.
     */
    private void finish(int result) {
        LoadParam done = param;
        List<String> tableNames = new ArrayList<>(loadedTables);
        if (result == 0) {
            long latest = 0;
            for (String tableName : tableNames) {
                LoadTarget table = new LoadTarget(done.familyId, done.loadTarget.uid, "", tableName);
                latest = Math.max(latest, LoadTableCache.getLatestUpdateTime(context, table.getUpdateTimeKey()));
            }
            // Saves only when newer. For example, with since 1000 and latest 1200, 1200 * 1000 =
            // 1200000 is stored; with latest 900, nothing is stored.
            if (latest > since) {
                UpdateTimeStore.saveUpdateTime(context, done.loadTarget.getUpdateTimeKey(), latest * 1000);
            }
        }
        // State is reset before notifying, so isLoading() is false by the time the waiter and the
        // callback run.
        param = null;
        pendingTables.clear();
        loadedTables.clear();
        failResult = 0;
        DebugLog.getComm().info("Loaded " + done + ",tables:" + tableNames + ",result:" + result);
        // Serial 0 means no request is waiting for this load.
        if (done.serial > 0) {
            Intent intent = new Intent("LOADED_DATA" + done.serial);
            intent.putExtra("LOAD_EVENT", new LoadEvent(done.serial, result));
            BroadcastSender.sendLocalBroadcast(context, intent);
        }
        // The callback is invoked while this object's lock is still held.
        if (callback != null) {
            callback.onServerLoaded(done, tableNames, result);
        }
    }
}
