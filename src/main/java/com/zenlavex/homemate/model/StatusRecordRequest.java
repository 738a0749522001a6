/*
 * Fetches a device's history of status records page by page and saves each page locally. It keeps
 * asking for the next page until a page is short or brings no newer sequence. The paging state
 * (requestSerial, batchSize, maxSequence) is set by startRequestWithFlag and read by the reply
 * handler under the same lock, and the handler may start the next request from inside that lock.
 * Only the last reply reaches eventDataListener and onStatusRecordResult; earlier pages are only
 * stored.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.StatusRecord;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.StatusRecordDao;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.StatusRecordEvent;
import com.zenlavex.homemate.prefs.UserPrefs;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 获取设备的历史操作记录接口
 */
public abstract class StatusRecordRequest extends BaseRequest {
    private Context context;
    private String uid, ownerId, deviceId;
    private int minSequence, flag;
    /**
     * A value of -1 in these three fields means no paging chain is active.
     */
    private volatile long requestSerial = -1;
    private volatile int batchSize = -1;
    private volatile int maxSequence = -1;

    public StatusRecordRequest(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 加载最新的记录
     *
     * @param userName
     * @param ownerId
     * @param device
     */
    public void loadLatest(String userName, String ownerId, Device device) {
        StatusRecordDao statusRecordDao = StatusRecordDao.getInstance();
        // Starts from the newest stored record of type 0 for this owner and device; its sequence
        // becomes minSequence, or -1 when none is stored.
        StatusRecord latestStatusRecord = statusRecordDao.getLatestRecordByType(ownerId, device, 0);
        DebugLog.getCommAlt().debug("Load latest data." + latestStatusRecord);
        int minSequence = latestStatusRecord != null ? latestStatusRecord.getSequence() : -1;
        // maxSequence -1 makes this a single request of up to 20 records with no follow-up pages.
        startRequest(device.getUid(), ownerId, userName, device.getDeviceId(), -1, minSequence, 20);
    }

    /**
     * 启动获取历史记录的请求
     */
    public void startRequest(String uid, String ownerId, String userName, String deviceId, int maxSequence,
                             int minSequence, int pageSize) {
        startRequestWithFlag(uid, ownerId, userName, deviceId,
                maxSequence, minSequence, pageSize, 0);
    }

    /**
     * 启动获取历史记录的请求
     */
    public void startRequestWithFlag(String uid, String ownerId, String userName, String deviceId,
                                          int maxSequence, int minSequence, int batchSize, int flag) {
        DebugLog.getComm().info("startStatusRecordRequest():maxSequence=" + maxSequence + ",minSequence" + minSequence);
        this.deviceId = deviceId;
        this.ownerId = ownerId;
        this.uid = uid;
        this.minSequence = minSequence;
        this.flag = flag;
        Command command = RequestFactory.createStatusRecordCommand(context, uid, ownerId, userName, deviceId,
                maxSequence, minSequence, batchSize, flag);
        synchronized (StatusRecordRequest.this) {
            // Only a request with a positive maxSequence and minSequence -1 takes part in paging;
            // any other request clears the state, so an older chain's replies no longer match.
            if (maxSequence > 0 && minSequence == -1) {
                requestSerial = command.getSerial();
                this.batchSize = batchSize;
                this.maxSequence = maxSequence;
            } else {
                requestSerial = -1;
                this.batchSize = -1;
                this.maxSequence = -1;
            }
        }
        doRequestAsync(context, this, command);
    }

    public final void onEventMainThread(StatusRecordEvent event) {
        long reSerial = event.getSerial();
        // The handler does not unregister, so the instance keeps receiving replies for later
        // pages; cancel ends that.
        if (needProcess(reSerial) && event.getCmd() == 130) {
            stopRequest(event.getSerial());
            boolean requestMore = false;
            int result = event.getResult();
            List<StatusRecord> statusRecordList = null;
            if (result == 0 && (statusRecordList = event.statusRecordList) != null) {
                StatusRecordDao.getInstance().saveAll(statusRecordList);
                // 如果还有数据，请求
                synchronized (StatusRecordRequest.this) {
                    // A follow-up is considered only for the reply to the latest paging request,
                    // and only when the page is full.
                    if (reSerial == requestSerial && statusRecordList.size() >= batchSize) {
                        // Example: with maxSequence 100, batchSize 20 and a reply of 20 records
                        // with sequences 101 to 120, newMax is 120, so the next request asks from
                        // 120; if every sequence were at most 100, newMax would stay 100 and
                        // paging would end.
                        int newMax = maxSequence;
                        for (StatusRecord statusRecord : statusRecordList) {
                            newMax = Math.max(statusRecord.getSequence(), newMax);
                        }
                        if (newMax > maxSequence) {
                            requestMore = true;
                            maxSequence = newMax;
                            // This call re-enters the same lock and replaces requestSerial with
                            // the new command's serial, so only its reply can continue the chain.
                            startRequestWithFlag(uid, ownerId, UserPrefs.getLastLoginUserName(context), deviceId,
                                    maxSequence, -1, batchSize, flag);
                        }
                    }
                }
            }
            // Reached for failures, short pages and pages with nothing newer; the paging state is
            // cleared before reporting.
            if (!requestMore) {
                requestSerial = -1;
                batchSize = -1;
                maxSequence = -1;
                if (eventDataListener != null) {
                    eventDataListener.onResultReturn(event);
                }
                // minSequence here is the field, which is -1 after any follow-up page, and the
                // list holds only this last reply's records.
                onStatusRecordResult(result, event.statusRecordList, minSequence);
            }
        }
    }

    public void cancel() {
        stopRequest();
        unregisterEvent(this);
    }

    @Override
    protected void onAsyncException(String uid, long reSerial, int result) {
        // A failure is posted as a command 130 event with a null list, so the handler skips saving
        // and reports the result with a null list.
        EventBus.getDefault().post(new StatusRecordEvent(
                new BaseEvent(130, reSerial, result), null));
    }

    /**
     * 获取到历史操作记录后的回调
     *
     * @param statusRecordList
     * @param minSequence
     */
    public abstract void onStatusRecordResult(int result, List<StatusRecord> statusRecordList, int minSequence);
}
