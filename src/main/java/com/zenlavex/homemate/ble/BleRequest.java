/*
 * Drives one BLE request from send to result for a typed response T. sendRequest stores the
 * command and registers this object on the EventBus; if the UART link is up, executeCommand runs a
 * background task that resends the command at intervals and posts error 322 after the final wait.
 * Replies and locally posted errors arrive as BleEvent in onEventBackgroundThread, which accepts
 * only the current serial, cancels the tasks, unregisters and passes the event to a main-thread
 * Handler. That handler parses the JSON payload into T, lets BleDataSender send its next command,
 * and calls onResult.
 */
package com.zenlavex.homemate.ble;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.homemate.ble.callback.BleCallback;
import com.zenlavex.homemate.ble.core.GatewayPasswordCache;
import com.zenlavex.homemate.ble.core.serial.SerialNumberTracker;
import com.zenlavex.homemate.ble.frame.BleDataSender;
import com.zenlavex.homemate.bo.lock.BleCommand;
import com.zenlavex.homemate.bo.lock.BleConnectEvent;
import com.zenlavex.homemate.bo.lock.BleEvent;
import com.zenlavex.homemate.common.util.ThreadManager;
import com.zenlavex.homemate.common.util.json.JsonConverter;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.uart.UartManager;
import com.zenlavex.homemate.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

public abstract class BleRequest<T> implements BleCallback {
    /**
     * Serials still awaiting a result when cacheEnabled is false; every access synchronizes on the
     * set itself.
     */
    protected HashSet<Long> processedSerials = new HashSet<>();
    /**
     * One background send task per serial, so a resend or a result can interrupt the running loop
     * through future.cancel(true).
     */
    protected ConcurrentHashMap<Long, Future> futures = new ConcurrentHashMap<>();
    /**
     * Stays -1 until a command is sent; base error events copy it as their command code.
     */
    protected int cmdCode = -1;
    protected BleCommand command;
    boolean cacheEnabled = true;//true:使用SerialNumberTracker记录序列号，false:使用processedSerials
    /**
     * Serial of the latest command; isResultMatch accepts only events with this serial.
     */
    private long serial;
    private int retryCount;
    private Handler handler;
    private ConcurrentHashMap<String, Integer> pendingKeys = new ConcurrentHashMap<>();
    /**
     * Commands by serial; an entry is dropped when its serial is cancelled or on cancelAll.
     */
    private ConcurrentHashMap<Long, BleCommand> commandMap = new ConcurrentHashMap<>();
    private final SerialNumberTracker serialManager = SerialNumberTracker.getInstance();
    private ThreadManager taskExecutor = ThreadManager.getInstance();
    /**
     * Runtime class name, so the logs name the concrete subclass.
     */
    private String className = getClass().getName();

    public BleCommand getCommand() {
        return command;
    }
    protected Type requestType;

    public BleRequest() {
        // Reads the first type argument of the direct superclass. For example, BleKeyRequest
        // extends BleRequest<BleKeyResponse>, which gives BleKeyResponse. If the direct superclass
        // is not parameterized, Object is used.
        Type superType = getClass().getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            requestType = ((ParameterizedType) superType).getActualTypeArguments()[0];
        } else {
            requestType = Object.class;
        }
    }

    /**
     * Synchronized so the stored command, cmdCode and serial all belong to one send. Registration
     * comes before the link check so that the error event posted when disconnected is delivered to
     * this request's handler.
     */
    protected synchronized void sendRequest(BleRequest request, BleCommand command) {
        this.command = command;
        if (command != null) {
            this.cmdCode = command.getCmdCode();
            this.serial = command.getSerial();
            registerEvent(request);
            DebugLog.getComm().info("doRequestAsync()-registerEvent: " + request);
            command.setRequest(request);
            commandMap.put(command.getSerial(), command);

            if (!UartManager.getInstance().isConnected()) {
                // A state-0 connect event is broadcast so other subscribers learn the link is
                // down.
                BleConnectEvent event = new BleConnectEvent();
                event.state = 0;
                EventBus.getDefault().post(event);
                DebugLog.getComm().error("doRequestAsync()-ble not connected.");
                postError(null, serial, 201);
            } else {
                executeCommand(command);
            }
        } else {//command为空代表请求本身有问题
            DebugLog.getComm().error("doRequestAsync()-Can't obtain command.");
            // The serial field still holds the previous value here, or 0 if nothing was sent, and
            // the request is not registered, so the error goes straight to onResult.
            BleEvent errorEvent = new BleEvent(serial, "");
            errorEvent.setCmd(cmdCode);
            errorEvent.setStatus(206);
            postResult(errorEvent);
        }
    }

    protected void executeCommand(BleCommand command) {
        if (command == null) {
            DebugLog.getBle().error("command is null");
            return;
        }
        SerialNumberTracker.getInstance().recycleSerials();
        byte[] commandBytes = command.getData();
        long serial = command.getSerial();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                String mac = command.getMac();
                // RetryParams supplies the attempt count, the gap between attempts and the wait
                // after the last one. Example: count 3, interval 500 and timeout 3000 send at 0,
                // 500 and 1000 ms, then wait 3000 ms and post 322 unless the task was interrupted.
                RetryParams params = new RetryParams(command);
                DebugLog.getComm().debug("doRequestAsync()-Start command:" + command);
                int totalCount = params.count;
                int interval = params.intervalMs;
                int timeout = params.timeoutMs;
                // A count of 0 sends nothing and fails at once with status 1.
                if (totalCount == 0) {
                    DebugLog.getComm().error("doRequestAsync()-Fail to do request because the totalCount is " + totalCount);
                    if (command != null) {
                        removePending(command);
                    }
                    postError(mac, serial, 1);
                } else {
                    for (int i = 0; i < totalCount; i++) {
                        // Checked before every send. Once a result has cancelled the serial, it no
                        // longer counts as pending and resending stops.
                        if (!isNeedProcess(serial)) {
                            DebugLog.getBle().error("doRequestAsync()-Request has been canceled or processed." + command);
                            break;
                        }
                        DebugLog.getComm().debug("doRequestAsync()-current count is " + i + ",serial:" + serial);
                        if (commandBytes != null) {
                            UartManager.getInstance().cancelCommand(command);
                            BleDataSender.getInstance().addCommand(command);
                        }
                        try {
                            if (i < totalCount - 1) {
                                Thread.sleep(interval);
                            } else {
                                Thread.sleep(timeout);
                                finishRequest(mac, serial, 322, command);
                                break;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            DebugLog.getBle().warn("the future is cancel true." + "command:" + command);
                            break;
                        }
                    }
                }
            }
        };

        try {
            // An earlier task for the same serial is interrupted first, so a resend such as one
            // from reconnect never leaves two loops running for one serial.
            Future future = futures.remove(serial);
            if (future != null) {
                future.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The serial is marked before the task is submitted, so the task's first isNeedProcess
        // check passes.
        markProcessed(serial);
        Future<?> future = taskExecutor.submitSocketTask(task);
        futures.put(serial, future);
    }

    /**
     * Clears the pending key, then posts the error event, which reaches this request through the
     * EventBus like a device reply while it is still registered.
     */
    private void finishRequest(String mac, long serial, int errorCode, BleCommand command) {
        if (command != null) {
            removePending(command);
        }
        postError(mac, serial, errorCode);
    }

    private void removePending(BleCommand command) {
        if (command != null) {
            synchronized (this) {
                String key = buildKey(command.getMac(), command.getCmdCode());
                pendingKeys.remove(key);
            }
        }
    }

    /**
     * 取消并将序列号标记已停止
     *
     * @param serial 序列号
     */
    protected void cancelSerial(final long serial) {
        // Cancels every running task of this request, not only the one for this serial. The serial
        // then goes to the tracker's putReturnSerial, or, when cacheEnabled is false, is removed
        // from processedSerials so isNeedProcess for it becomes false.
        Set<Map.Entry<Long, Future>> cancelSet = futures.entrySet();
        for (Map.Entry<Long, Future> entry : cancelSet) {
            Future future = entry.getValue();
            if (future != null) {
                future.cancel(true);
            }
        }
        futures.clear();
        if (cacheEnabled) {
            serialManager.putReturnSerial(serial);
        } else {
            synchronized (processedSerials) {
                processedSerials.remove(serial);
            }
        }
        commandMap.remove(serial);
    }

    /**
     * 取消request的所有Future
     */
    protected void cancelAll() {
        // Besides the current serial, every serial that still has a future is also handed back to
        // the tracker, and its task is interrupted.
        if (!cacheEnabled) {
            synchronized (processedSerials) {
                processedSerials.clear();
            }
        } else {
            serialManager.putReturnSerial(serial);
        }
        if (futures != null) {
            //取消futures中所有的future
            Set<Map.Entry<Long, Future>> futureSet = futures.entrySet();
            for (Map.Entry<Long, Future> entry : futureSet) {
                Future future = entry.getValue();
                serialManager.putReturnSerial(entry.getKey());
                if (future != null) {
                    future.cancel(true);
                }
            }
            futures.clear();
        }
        if (commandMap != null) {
            commandMap.clear();
        }

    }

    /**
     * 取消serial对应的future
     */
    protected void cancelFuture(long serial) {
        try {
            Future future = futures.remove(serial);
            if (future != null) {
                future.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断该序列号是否需要操作
     */
    protected boolean isNeedProcess(long serial) {
        // When cacheEnabled is false, a serial counts as pending only between markProcessed and
        // cancelSerial or cancelAll.
        boolean isNeedProcess = false;
        if (cacheEnabled) {
            isNeedProcess = serialManager.isSendSerialPending(serial);
            DebugLog.getComm().debug("needProcess()-" + serial + " is need process[" + isNeedProcess + "]");
        } else {
            synchronized (processedSerials) {
                isNeedProcess = processedSerials.contains(serial);
            }
        }
        return isNeedProcess;
    }

    /**
     * Clears the cached gateway password. For command code 1 the event is delivered as the result;
     * any other command is sent again through executeCommand with its existing serial, so the new
     * loop replaces the old one.
     */
    protected void reconnect(BleCommand command, BleEvent event) {
        DebugLog.getComm().debug("reconnect()-command:" + command);
        //清除密码的缓存密码
        GatewayPasswordCache.clearPassword();
        if (command.getCmdCode() == 1) {
            postResult(event);
        } else {
            executeCommand(command);
            //重试一次
            retryCount++;
        }
    }

    /**
     * 判断request是否已注册EventBus
     */
    protected boolean isEventRegistered(BleRequest request) {
        boolean isRegistered = false;
        if (request == null) {
            DebugLog.getComm().error("isRegisterEvent()-request is null");
        } else {
            synchronized (this) {
                isRegistered = EventBus.getDefault().isRegistered(request);
            }
        }
        return isRegistered;
    }

    //===============================注册==============================================

    protected void registerEvent(BleRequest request) {
        synchronized (this) {
            // Checked first because EventBus rejects registering the same subscriber twice.
            if (!isEventRegistered(request)) {
                EventBus.getDefault().register(request);
            }
        }
    }

    public void unregisterEvent() {
        synchronized (this) {
            if (isEventRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
    }

    public void stopRequest() {
        DebugLog.getCommAlt().warn(getClass().getSimpleName() + " stop request and stop process result");
        unregisterEvent();
        cancelAll();
    }

    /**
     * Builds a string key to uniquely identify a request.
     *
     * @param deviceId Device id.
     * @param cmd      Command.
     */
    protected String buildKey(String deviceId, int cmd) {
        // Example: device "AA" with command 1 gives "AA_1"; a null device id gives "null_1".
        return deviceId + "_" + cmd;
    }

    /**
     * 记录已发送的序列号
     */
    protected void markProcessed(long serial) {
        if (cacheEnabled) {
            serialManager.putSendSerial(serial);
        } else {
            synchronized (processedSerials) {
                processedSerials.add(serial);
            }
        }
    }

    /**
     * 判断event是否应该处理
     *
     * @param event 事件
     * @return true:需要处理，false：不需要处理
     */
    protected boolean isResultMatch(BleEvent event) {
        // Only events for the latest serial count. An ack flag of 0 is accepted outright; any
        // other flag also needs the serial to still be pending, so an event that follows
        // cancellation in processedSerials mode is dropped.
        if (event != null) {
            DebugLog.getBle().verbose("curSerial:" + serial + "," + event.getSerial());
            if (serial == event.getSerial()) {
                if (event.getAckFlag() == 0) {
                    return true;
                } else {
                    return isNeedProcess(event.getSerial());
                }
            }
        }
        return false;
    }

    //=========================处理事件=======================================

    public final void onEventBackgroundThread(BleEvent event) {
        if (event != null && isResultMatch(event)) {
            //停止相应序列号的请求
            cancelSerial(event.getSerial());
            unregisterEvent();
            DebugLog.getCommAlt().debug("mChildClassName:" + className + ", event:" + event);
            if (retryCount < 0 && event.getStatus() == 2 && !StringUtil.isEmpty(GatewayPasswordCache.getCurrentPassword())) {
                reconnect(getCommand(), event);
            } else {
                postResult(event);
            }

        } else {
            DebugLog.getBle().error(className + " event:" + event);
        }
    }

    /**
     * Results are handed to the main looper, so onResult and onOtherMessage run on the UI thread.
     */
    private void postResult(BleEvent event) {
        ensureHandler();
        Message message = handler.obtainMessage(666666);
        message.obj = event;
        handler.sendMessage(message);
    }

    /**
     * Called on the main thread with the event status and the parsed payload, or with null when
     * the payload is empty or fails to parse.
     */
    protected void onResult(int status, T response) {

    }

    /**
     * Errors go out as a BleEvent on the EventBus rather than straight to onResult, so they take
     * the same matching and main-thread path as replies.
     */
    protected void postError(String mac, long serial, int errorCode) {
        BleEvent event = new BleEvent(serial, "");
        event.setCmd(cmdCode);
        event.setMac(mac);
        event.setStatus(errorCode);
        EventBus.getDefault().post(event);
    }

    /**
     * Receives every message on this handler whose code is not the result code checked in
     * handleMessage.
     */
    protected void onOtherMessage(Message message) {

    }

    private void ensureHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message message) {
                    if (message.what == 666666) {
                        if (message.obj instanceof BleEvent) {
                            BleEvent event = (BleEvent) message.obj;
                            T response = null;
                            String payload = event.getPayloadJson();
                            DebugLog.getBle().info("payload:" + payload);
                            try {
                                if (!StringUtil.isEmpty(payload)) {
                                    // A parse failure is logged and leaves response null, so
                                    // onResult still runs.
                                    response = (T) JsonConverter.getInstance().fromJson(payload, requestType);
                                }
                            } catch (Exception e) {
                                DebugLog.getBle().errorTrace(e);
                            }
                            // Releases BleDataSender to send its next queued command before the
                            // subclass sees the result, even when parsing failed.
                            BleDataSender.getInstance().sendNextCommand();
                            onResult(event.getStatus(), response);
                        }
                    } else {
                        onOtherMessage(message);
                    }
                }
            };
        }
    }

    @Override
    public void onProgress(String address, long progress, long total) {
        DebugLog.getBle().info("onProgress() address:" + address + ",progress:" + progress + ",total:" + total);
    }

    @Override
    public void onFinish() {
        DebugLog.getBle().info("onFinish()");
    }
}
