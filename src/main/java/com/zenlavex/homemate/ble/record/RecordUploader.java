/*
 * Uploads a lock's records to the server in batches of at most 20, with one asynchronous request
 * per batch. upload splits the list into numbered batches and sends batch 0. Each success callback
 * advances currentIndex and sends the next batch. After the last batch succeeds, or after any
 * failure, the request is unregistered and the final result code goes to the UploadCallback.
 */
package com.zenlavex.homemate.ble.record;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.util.CollectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordUploader extends BaseRequest {
    private static final int MAX_BATCH_SIZE = 20;

    private volatile int currentIndex = 0;
    private volatile int indexCount = 0;
    private Device device;
    private Map<Integer, List<BleLockRecord>> batchRecords = new HashMap<>();
    private UploadCallback callback;

    public RecordUploader() {
        cmd = 251;
    }

    public synchronized void upload(Device device, List<BleLockRecord> allRecords) {
        this.device = device;
        int size = allRecords.size();
        // Ceiling division: 45 records give 3 batches, [0,20), [20,40) and [40,45), while 40
        // records give exactly 2.
        indexCount = size % MAX_BATCH_SIZE == 0 ? size / MAX_BATCH_SIZE : size / MAX_BATCH_SIZE + 1;
        currentIndex = 0;
        //将列表切割为每20条一组，存储到map中
        batchRecords.clear();
        for (int i = 0; i < indexCount; i++) {
            int to = (i + 1) * MAX_BATCH_SIZE;
            if (size < to) {
                to = size;
            }
            // subList returns views backed by the caller's list, so that list must not be
            // structurally modified while batches are still being sent.
            List<BleLockRecord> batch = allRecords.subList(MAX_BATCH_SIZE * i, to);
            batchRecords.put(i, batch);
        }
        upload(currentBatch());
    }

    private void upload(List<BleLockRecord> bleLockRecords) {
        int count = bleLockRecords.size() < MAX_BATCH_SIZE ? bleLockRecords.size() : MAX_BATCH_SIZE;
        // Each request carries the total batch count, this batch's zero-based index and the number
        // of records in it.
        Command command = RequestFactory.createUploadBleRecordCommand(mContext, device.getDeviceId(), device.getDeviceType(), indexCount, currentIndex, count, bleLockRecords);
        doRequestAsync(mContext, this, command);
    }

    private synchronized List<BleLockRecord> currentBatch() {
        List<BleLockRecord> currentBatch = new ArrayList<>();
        // An index past the last batch yields an empty list, which the success handler treats as
        // the end of the upload.
        if (batchRecords.size() > currentIndex) {
            currentBatch = batchRecords.get(currentIndex);
        }
        return currentBatch;
    }


    @Override
    protected void onMainThreadSuccessResult(BaseEvent event) {
        super.onMainThreadSuccessResult(event);
        synchronized (this) {
            // The index is advanced under the same object lock that upload and currentBatch use.
            currentIndex++;
        }
        List<BleLockRecord> bleLockRecords = currentBatch();
        DebugLog.getCommAlt().info("上传给服务器的数据：" + bleLockRecords);
        if (CollectionUtil.isEmpty(bleLockRecords)) {
            // The result code of the last batch's response is what the callback receives, after
            // unregisterEvent.
            unregisterEvent(this);
            notifyResult(event.getResult());
        } else {
            upload(bleLockRecords);
        }
    }

    @Override
    protected void onMainThreadFailResult(BaseEvent event) {
        super.onMainThreadFailResult(event);
        // A failed batch ends the upload; later batches are not sent, and the failure code is
        // reported.
        unregisterEvent(this);
        notifyResult(event.getResult());
    }

    private void notifyResult(int result) {
        if (callback != null) {
            callback.onUploadComplete(result);
        }
    }


    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public interface UploadCallback {
        //上传结束时回调结果码
        void onUploadComplete(int result);
    }
}
