/*
 * Queries the device for its information (cmd 79) over the shared SocketClient. connectAndQuery
 * registers this task, connects to port 8295, sends the query and schedules QUERY_DEVICE 5 s
 * later. If no reply has arrived by then, QUERY_DEVICE resends the query and arms
 * QUERY_DEVICE_TIMEOUT another 5 s on, so onTimeout comes about 10 s after the first send. A cmd
 * 79 reply clears both messages, unregisters the task and delivers the parsed entity; cancel()
 * does the same clean-up without a result.
 */
package com.zenlavex.homemate.ap;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.zenlavex.homemate.common.log.DebugLog;

import java.io.StringReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向AP连接的设备进行通讯的任务类。
 */
public abstract class DeviceQueryTask implements SocketClient.SocketListener {
    private static final String TAG = DeviceQueryTask.class.getSimpleName();

    /**
     * 查询设备信息
     */
    private static final int QUERY_DEVICE = 1;
    /**
     * 查询设备信息超时
     */
    private static final int QUERY_DEVICE_TIMEOUT = 2;

    /**
     * Created with the object, so retry and timeout messages run on the constructing thread's
     * Looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QUERY_DEVICE:
                    if (SocketClient.getInstance() != null) {
                        // The task is removed and added again before the resend so that it is
                        // listening when the reply to the second query arrives.
                        SocketClient.getInstance().removeListener(DeviceQueryTask.this);
                        SocketClient.getInstance().addListener(DeviceQueryTask.this);
                        // The resend runs on a new thread rather than on the handler's thread, and
                        // the timeout is armed only after send returns.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                byte[] msg = buildDeviceMessage();
                                SocketClient.getInstance().send(msg);
                                if (handler != null) {
                                    // Removing first keeps at most one timeout pending, so a
                                    // repeated retry restarts the 5 s window instead of adding a
                                    // second onTimeout.
                                    handler.removeMessages(QUERY_DEVICE_TIMEOUT);
                                    handler.sendEmptyMessageDelayed(QUERY_DEVICE_TIMEOUT, 5 * 1000);
                                }
                            }
                        });
                        thread.start();
                    }
                    break;
                case QUERY_DEVICE_TIMEOUT:
                    // The listener stays registered after a timeout; cancel() is what detaches it.
                    onTimeout();
                    break;
            }
        }
    };

    public void cancel() {
        // Detaches the listener and drops queued retry or timeout messages.
        if (handler != null) {
            handler.removeMessages(QUERY_DEVICE);
            handler.removeMessages(QUERY_DEVICE_TIMEOUT);
        }
        if (SocketClient.getInstance() != null) {
            SocketClient.getInstance().removeListener(DeviceQueryTask.this);
        }
    }

    /**
     * 连接设备，并且发送查询设备信息的命令
     *
     * @param host 设备地址
     */
    public void connectAndQuery(final String host) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (SocketClient.getInstance() != null) {
                    // The listener is registered before connecting, unlike ApTask, which registers
                    // only after a successful connect.
                    SocketClient.getInstance().addListener(DeviceQueryTask.this);
                    boolean isConnected = SocketClient.getInstance().connect(host, 8295);
                    DebugLog.getAp().info("isConnected:" + isConnected);
                    if (!isConnected) {
                        DebugLog.getAp().info("与设备建立tcp连接失败");
                    } else {
                        byte[] msg = buildDeviceMessage();
                        SocketClient.getInstance().send(msg);
                        if (handler != null) {
                            // Removing first keeps a single retry pending when connectAndQuery is
                            // called more than once.
                            handler.removeMessages(QUERY_DEVICE);
                            handler.sendEmptyMessageDelayed(QUERY_DEVICE, 5 * 1000);
                        }
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * 构建连接设备，并查询设备信息的报文
     */
    private byte[] buildDeviceMessage() {
        JSONObject jsonObject = new JSONObject();
        byte[] msg = null;
        try {
            jsonObject.put("cmd", 79);
            DebugLog.getProtocol().debug("getDeviceMessage()-jsonObject:" + jsonObject.toString());
            msg = SocketClient.buildCommand(jsonObject.toString(), "pk");
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
        return msg;
    }

    @Override
    public void onMessageReceived(String msg) {
        try {
            DebugLog.getAp().info("message: " + msg);
            JSONObject jsonObject = new JSONObject(msg);
            int cmd = jsonObject.getInt("cmd");
            Gson gson = new Gson();
            JsonReader reader = new JsonReader(new StringReader(msg));
            reader.setLenient(true);
            switch (cmd) {
                case 79:
                    // A reply cancels both the retry and the timeout, so no resend or onTimeout
                    // follows a delivered result.
                    if (handler != null) {
                        handler.removeMessages(QUERY_DEVICE_TIMEOUT);
                        handler.removeMessages(QUERY_DEVICE);
                    }
                    SocketClient.getInstance().removeListener(DeviceQueryTask.this);
                    EntityDevice entityDevice = gson.fromJson(reader, EntityDevice.class);
                    onDeviceResult(entityDevice);
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
    }

    @Override
    public void onDisconnected() {
        DebugLog.getAp().info("连接断了");
    }

    /**
     * 设备返回信息
     *
     * @param entityDevice
     */
    protected abstract void onDeviceResult(EntityDevice entityDevice);

    /**
     * 超时
     */
    protected abstract void onTimeout();
}
