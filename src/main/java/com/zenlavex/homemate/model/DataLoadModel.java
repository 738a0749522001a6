/*
 * Pages table data from the server and tracks each read until its reply arrives.
 * readDataWithConfig builds a read command, records the target, data type and table name under the
 * command's serial, and then sends it asynchronously. Replies come back as QueryDataEvent on a
 * background thread and are handed to onReadDataResult, which subclasses override. Failures
 * reported through onAsyncException are turned into a QueryDataEvent with cmd 4 and posted on the
 * bus, so they take the same handler path as real replies. cancel drops one read and stopLoading
 * drops all of them.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.core.load.LoadTarget;
import com.zenlavex.homemate.core.load.ReadDataResult;
import com.zenlavex.homemate.event.QueryDataEvent;
import com.zenlavex.homemate.model.base.RequestConfig;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.TimeUtil;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 公共数据加载类
 */
public class DataLoadModel extends BaseRequest {
    private Context context;
    /**
     * dataTypes and tableNames are keyed by buildReadKey(uid, serial), while targets is keyed by
     * the bare serial. removeRead rebuilds the string key from the stored target's uid, so the
     * three maps must be filled and emptied together.
     */
    private ConcurrentHashMap<String, String> dataTypes = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, String> tableNames = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Long,LoadTarget> targets = new ConcurrentHashMap<>();
    /**
     * Monitor taken around every multi-map update so that the three maps change as one unit.
     */
    public final String readLockKey = "readLock";

    public DataLoadModel(Context context) {
        this.context = context;
    }


    public final Command readData(LoadTarget target, int pageIndex, String dataType, long latestTableUpdateTime) {
        return readDataWithConfig(target, pageIndex, dataType, latestTableUpdateTime, null);
    }

    public final Command readDataWithConfig(LoadTarget target, int pageIndex, String dataType, long latestTableUpdateTime, RequestConfig requestConfig) {
        DebugLog.getComm().debug("read()-" + target + "的第" + pageIndex + "页的数据,dataType:" + dataType + ",updateTime:" + latestTableUpdateTime + "[" + TimeUtil.formatDateTime(1000L * latestTableUpdateTime) + "],requestConfig:" + requestConfig);
        final String userId = UserPrefs.getLastLoginUserName(context);
        final Command command = RequestFactory.createReadDataRequest(context, target, userId, latestTableUpdateTime, pageIndex, dataType, requestConfig);
        RequestConfig defaultRequestConfig = command.getRequestConfig();
        // A caller config replaces the factory's default on the command. When it carries no
        // requestConf it borrows the default's, and this writes into the caller's own object.
        if (requestConfig != null) {
            if (requestConfig.requestConf == null) {
                requestConfig.requestConf = defaultRequestConfig.requestConf;
            }
            command.setRequestConfig(requestConfig);
        }
        final long serial = command.getSerial();
        final String requestKey = buildReadKey(target.uid, serial);
        // The maps are filled before the command is sent, so a reply that arrives quickly already
        // finds its serial in targets.
        synchronized (readLockKey) {
            dataTypes.put(requestKey, dataType);
            tableNames.put(requestKey, target.tableName);
            targets.put(serial,target);
        }
        doRequestAsync(context, this, command);
        return command;
    }

    public final void onEventBackgroundThread(QueryDataEvent queryDataEvent) {
        final long serial = queryDataEvent.getSerial();
        // targets holds the serial until the loading stops: pages 1..tPage all answer the serial
        // of page 0, and a timeout's failure arrives here after BaseRequest has dropped the serial.
        if (targets.containsKey(serial) && queryDataEvent.getCmd() == 4) {
            stopSendTask(serial);
            final ReadDataResult readDataResult = queryDataEvent.getReadDataResult();
            onReadDataResult(targets.get(serial), readDataResult);
        } else {
            DebugLog.getComm().error("Serial not equal reSerial:" + serial + ",serial:" + mSerials+","+this);
        }
    }

    /**
     * Empty hook for subclasses; it runs on the event bus's background thread with the target
     * recorded for the reply's serial.
     */
    protected void onReadDataResult(LoadTarget target, ReadDataResult readDataResult) {

    }


    public void cancel(long serial){
        stopRequest(serial);
        removeRead(serial);
    }

    public void stopLoading() {
        DebugLog.getCommAlt().warn("Stop to load data."+this);
        unregisterEvent(this);
        stopRequest();
        synchronized (readLockKey) {
            dataTypes.clear();
            tableNames.clear();
            targets.clear();
        }
    }

    @Override
    protected final void onAsyncException(String uid, long serial, int errorCode) {
        DebugLog.getComm().warn("uid:" + uid + ",serial:" + serial + ",errorCode:" + errorCode + ",mTableNames:" + tableNames + ",mDataTypes:" + dataTypes);
        final String requestKey = buildReadKey(uid, serial);
        final String tableName = tableNames.get(requestKey);
        final String dataType = dataTypes.get(requestKey);
        int resultCode;
        // Error 322 is reported to listeners as 264; every other code is passed through unchanged.
        if (errorCode == 322) {
            resultCode = 264;
        } else {
            resultCode = errorCode;
        }
        ReadDataResult readDataResult = new ReadDataResult();
        readDataResult.dataType = dataType;
        // The -1 page, total page and update time values mark this result as a failure that
        // carries no page data.
        readDataResult.pageIndex = -1;
        readDataResult.tPage = -1;
        readDataResult.tableName = tableName;
        readDataResult.latestTableUpdateTime = -1L;
        readDataResult.result = resultCode;
        readDataResult.uid = uid;
        readDataResult.serial = serial;
        readDataResult.cmd = 4;
        QueryDataEvent queryDataEvent = new QueryDataEvent(readDataResult);
        EventBus.getDefault().post(queryDataEvent);
    }


    /**
     * Keys combine uid and serial: uid "abc" with serial 17 gives "abc_17", and an empty uid gives
     * just "17".
     */
    private String buildReadKey(String uid, long serial) {
        return StringUtil.isEmpty(uid) ? serial + "" : uid + "_" + serial;
    }

    private void removeRead(long serial) {
        synchronized (readLockKey) {
            final LoadTarget target = targets.remove(serial);
            if (target != null) {
                final String requestKey = buildReadKey(target.uid, serial);
                dataTypes.remove(requestKey);
                tableNames.remove(requestKey);
            }
        }
    }
}
