/*
 * Uploads one firmware packet and takes its outcome from a property report with command 244.
 * startUpload sends the raw bytes through BleRequest, but the overridden executeCommand only
 * queues them once on BleDataSender. When onFinish is called, listening starts and a single-thread
 * timer is set to post error 322. A status-0 reply halves the listening timeout and keeps waiting,
 * a non-zero reply stops the request and reports its status, and a 244 report stops everything and
 * hands the status and sent bytes to the FirmwareListener.
 */
package com.zenlavex.homemate.ble;

import com.zenlavex.homemate.ble.listener.PropertyCallback;
import com.zenlavex.homemate.ble.frame.BleCommandFactory;
import com.zenlavex.homemate.ble.frame.BleDataSender;
import com.zenlavex.homemate.bo.lock.BleCommand;
import com.zenlavex.homemate.bo.lock.response.BaseBleResponse;
import com.zenlavex.homemate.bo.lock.response.PropertyReport;
import com.zenlavex.homemate.common.util.ThreadManager;
import com.zenlavex.homemate.common.log.DebugLog;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FirmwareUploadRequest extends TimedBleCallback<BaseBleResponse> implements PropertyCallback {
    private FirmwareListener listener;
    private ScheduledExecutorService timeoutExecutor;
    private byte[] firmwareData;

    public void setFirmwareListener(FirmwareListener firmwareListener) {
        listener = firmwareListener;
    }

    public void startUpload(byte[] data) {
        firmwareData = data;
        // Shuts down any timer left from an earlier packet and resets completed, so this packet's
        // outcome is reported.
        initHandler();
        completed = false;
        sendRequest(this, BleCommandFactory.buildRawCommand(data));

    }

    @Override
    protected PropertyCallback ensureHandler() {
        return this;
    }

    /**
     * Set once a 244 report is handled, so a reply arriving afterwards is not reported a second
     * time.
     */
    private boolean completed = false;

    @Override
    protected void onResult(int status, BaseBleResponse response) {
        initHandler();
        if (completed) {
            DebugLog.getBle().debug("已经处理了上报命令，不在处理该请求");
        } else {
            if (status == 0) {
                // Example: a 10000 ms listening timeout becomes 5000 ms, and the final status then
                // comes from onReport.
                setTimeoutMillis(getTimeoutMillis() / 2);
                startListening();
            } else {
                stopRequest();
                if (listener != null) {
                    listener.onComplete(status, null);
                }
            }
        }
    }

    @Override
    protected void executeCommand(final BleCommand command) {
        // Marks the serial pending and submits one task that only queues the command. Unlike the
        // base class, there is no resend loop; the timeout comes from the timer set in onFinish
        // instead.
        markProcessed(command.getSerial());
        Runnable task = new Runnable() {
            @Override
            public void run() {
                BleDataSender.getInstance().addCommand(command);
            }
        };
        Future<?> future = ThreadManager.getInstance().submitSocketTask(task);
        futures.put(command.getSerial(), future);
    }

    @Override
    public void onReport(PropertyReport report) {
        DebugLog.getDoorLock().info("f4 接收到门锁:" + report);
        // 244 matches getCmd(); reports with any other command are logged and ignored.
        if (report != null && report.getCmd() == 244) {
            DebugLog.getDoorLock().info("f4 接收到门锁");
            stopListening();
            stopRequest();
            // Set after stopRequest, so a later onResult for this packet is skipped.
            completed = true;
            if (listener != null) {
                listener.onComplete(report.getStatus(), firmwareData);
            }
        } else {
            DebugLog.getDoorLock().info("非固件上传cmd PropertyReport cmd=" + (report != null ? report.getCmd() : null));
        }
    }

    @Override
    public void onProgress(String address, long progress, long total) {
        if (listener != null) {
            listener.onProgress(address, progress, total);
        }
    }

    private void initHandler() {
        if (timeoutExecutor != null) {
            // shutdownNow also drops a timeout task that has not yet run, so a finished or
            // restarted upload does not post a late 322.
            timeoutExecutor.shutdownNow();
            timeoutExecutor = null;
        }
    }

    @Override
    public void onFinish() {
        // The send task is cancelled, then the listening window is set to twice the packet timeout
        // while the timer fires after one timeout. Example: timeoutMs 3000 gives a 6000 ms window
        // and an error at 3000 ms.
        RetryParams params = new RetryParams(command);
        if (command != null) {
            cancelFuture(command.getSerial());
        }
        initHandler();
        setTimeoutMillis(params.timeoutMs * 2);
        startListening();
        timeoutExecutor = Executors.newSingleThreadScheduledExecutor();
        timeoutExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                DebugLog.getBle().error("该包发送超时");
                // command is read when the timer fires, so the error uses whatever command the
                // request holds at that moment.
                postError(command.getMac(), command.getSerial(), 322);
            }
        }, params.timeoutMs, TimeUnit.MILLISECONDS);
    }

    public interface FirmwareListener {
        void onProgress(String address, long progress, long total);

        void onComplete(int status, byte[] data);
    }

    @Override
    protected int getCmd() {
        return 244;
    }
}
