/*
 * Runs one lock-record sync for a device as a chain of three asynchronous steps. start sends a
 * heartbeat request. A zero heartbeat result creates a RecordFetchTask that reads records from the
 * lock, and a non-empty record list is passed to a RecordUploader. Each step reports back through
 * a callback implemented here, and the final code reaches the FetchListener as a query or upload
 * result.
 */
package com.zenlavex.homemate.ble.record;

import android.content.Context;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.model.base.RequestConfig;
import com.zenlavex.homemate.model.heartbeat.HeartbeatRequest;
import com.zenlavex.homemate.util.CollectionUtil;

import java.util.List;

public class BleRecordFetcher implements RecordFetchTask.RecordsCallback,
        RecordUploader.UploadCallback {

    private Context context;
    private Device device;
    private HeartbeatRequest configCallback;
    private RecordFetchTask recordTask;
    private RecordUploader uploadTask;
    private FetchListener listener;

    public BleRecordFetcher(Context context, Device device) {
        this.context = context;
        this.device = device;
        // The anonymous subclass is the heartbeat callback. It stops its own result processing
        // first; on success it builds a fresh fetch task, sets this object as the task's callback,
        // and starts the task for the stored device.
        configCallback = new HeartbeatRequest(context) {
            @Override
            public void onHeartbeatResult(int result) {
                super.onHeartbeatResult(result);
                DebugLog.getCommAlt().debug("result:" + result);
                stopProcessResult();
                if (result == 0) {
                    recordTask = new RecordFetchTask();
                    recordTask.executeCommand(BleRecordFetcher.this);
                    recordTask.start(BleRecordFetcher.this.device);
                } else {
                    notifyQueryFailed(result);
                }
            }
        };
    }

    public void start() {
        // A fetch task left over from an earlier run has its request stopped before the new
        // heartbeat is sent.
        stopRecordTask();
        RequestConfig config = RequestConfig.getOnlyRemoteConfig();
        config.state = 2;
        config.type = 2;
        config.target = 1;
        configCallback.sendHeartbeat(config);
    }

    @Override
    public void onRecordsLoaded(int result, List<BleLockRecord> records) {
        DebugLog.getCommAlt().debug("result:" + result + ",bleLockRecords:" + records);
        if (result == 0) {
            if (CollectionUtil.isNotEmpty(records)) {
                stopUpload();
                // One uploader is created and reused across runs; any upload already in progress
                // is stopped before the new records are sent.
                if (uploadTask == null) {
                    uploadTask = new RecordUploader();
                    uploadTask.setCallback(this);
                }
                uploadTask.upload(device, records);
            } else {
                // A successful read with no records is reported as onQueryFailed with 0, which is
                // how a run with nothing to upload ends.
                notifyQueryFailed(0);
            }
        } else {
            notifyQueryFailed(result);
        }
    }

    @Override
    public void onUploadComplete(int result) {
        stopRecordTask();
        stopUpload();
        // Called for every upload outcome, success included. Both tasks are stopped, then the code
        // is forwarded unchanged.
        notifyUploadFailed(result);
    }


    public void stop() {
        // Stops all three stages; the listener stays set.
        configCallback.stopProcessResult();
        stopRecordTask();
        stopUpload();
    }

    private void stopRecordTask() {
        if (recordTask != null) {
            recordTask.stopRequest();
        }
    }

    private void stopUpload() {
        if (uploadTask != null) {
            uploadTask.stopProcessResult();
        }
    }

    private void notifyQueryFailed(int result) {
        if (listener != null) {
            listener.onQueryFailed(result);
        }
    }

    private void notifyUploadFailed(int result) {
        if (listener != null) {
            listener.onUploadFailed(result);
        }
    }

    public void setListener(FetchListener listener) {
        this.listener = listener;
    }

    /**
     * Both methods are also called with 0, and they receive the raw result code.
     */
    public interface FetchListener {
        // 查询记录结束时回调结果码
        void onQueryFailed(int result);

        // 上传记录结束时回调结果码
        void onUploadFailed(int result);
    }
}
