/*
 * Exchanges JSON commands with the device over the shared SocketClient instance. sendScanRequest
 * opens the TCP connection to the host on port 8295 and sends a scan request (cmd 80);
 * sendSetWifiRequest sends network credentials (cmd 81) over that existing connection and arms a
 * 10 s timeout. Replies reach onMessageReceived, are routed by their "cmd" value, are parsed into
 * entities with Gson and are passed to the subclass. The scan request therefore has to come first,
 * because only it connects.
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
 * 向接于AP上的设备进行Tcp通讯的任务。
 */
public abstract class ApTask implements SocketClient.SocketListener {
    private static final String TAG = ApTask.class.getSimpleName();

    private static final int WHAT_TIMEOUT = 1;
    //允许的连接超时时长，单位ms
    private static final int DEFAULT_CONNECT_TIMEOUT = 10 * 1000;

    /**
     * 处理连接超时
     */
    private Handler handler = new Handler() {
        // Overriding dispatchMessage instead of handleMessage sends every message to this switch.
        // The Handler is created with the object, on the Looper of the constructing thread, so
        // onTimeout runs there.
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case WHAT_TIMEOUT:
                    onTimeout();
                    break;
            }
        }
    };

    /**
     * 发送扫描附近wifi的请求到设备
     *
     * @param host host
     */
    public void sendScanRequest(final String host) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // The connect call blocks this worker thread, and the listener is added only after
                // it succeeds, so a failed connection produces a log line and no callback.
                boolean isConnected = SocketClient.getInstance().connect(host, 8295);
                DebugLog.getAp().info("isConnected:" + isConnected);
                if (!isConnected) {
                    DebugLog.getAp().info("与设备建立tcp连接失败");
                } else {
                    if (SocketClient.getInstance() != null) {
                        SocketClient.getInstance().addListener(ApTask.this);
                        byte[] msg = buildScanMessage();
                        SocketClient.getInstance().send(msg);
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * 发送wifi信息到设备
     *
     * @param ssid     wifi名称
     * @param password wifi密码
     */
    public void sendSetWifiRequest(final String ssid, final String password) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (SocketClient.getInstance() != null) {
                    SocketClient.getInstance().addListener(ApTask.this);
                    byte[] msg = buildSetWifiMessage(ssid, password);
                    SocketClient.getInstance().send(msg);
                    // The 10 s timeout starts after the send returns and is cleared only by a cmd
                    // 81 reply; with no reply, onTimeout fires.
                    handler.sendEmptyMessageDelayed(WHAT_TIMEOUT, DEFAULT_CONNECT_TIMEOUT);
                }
            }
        };
        thread.start();
    }

    /**
     * 构建设置wifi信息的报文
     *
     * @param ssid     wifi名称
     * @param password wifi密码
     */
    private byte[] buildSetWifiMessage(String ssid, String password) {
        JSONObject jsonObject = new JSONObject();
        byte[] msg = null;
        try {
            // The payload is {"cmd":81,"ssid":...,"password":...}, wrapped by
            // SocketClient.buildCommand. If a JSONException occurs, the method returns null, and
            // callers pass that null to send.
            jsonObject.put("cmd", 81);
            jsonObject.put("ssid", ssid);
            jsonObject.put("password", password);
            // 不输出密码
            DebugLog.getProtocol().debug("getSetWifiMessage()-ssid:" + ssid);
            msg = SocketClient.buildCommand(jsonObject.toString(), "pk");
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }

        return msg;
    }

    /**
     * 构建扫描附近wifi的报文
     */
    private byte[] buildScanMessage() {
        JSONObject jsonObject = new JSONObject();
        byte[] msg = null;
        try {
            jsonObject.put("cmd", 80);
            // The scan request carries scanChannel 0 alongside cmd 80.
            jsonObject.put("scanChannel", 0);
            DebugLog.getProtocol().debug("getScanWifiMessage()-jsonObject:" + jsonObject.toString());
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
            // org.json reads only "cmd" to choose the entity type; Gson then parses the whole
            // message leniently from its own reader. A message without "cmd", or one that is not
            // JSON, throws JSONException and is logged and dropped, and any cmd other than 80 or
            // 81 is ignored.
            JSONObject jsonObject = new JSONObject(msg);
            int cmd = jsonObject.getInt("cmd");
            Gson gson = new Gson();
            JsonReader reader = new JsonReader(new StringReader(msg));
            reader.setLenient(true);
            switch (cmd) {
                case 80:
                    EntityWifi wifi = gson.fromJson(reader, EntityWifi.class);
                    onWifiScanResult(wifi);
                    break;
                case 81:
                    // The pending timeout is removed before the callback so that onTimeout cannot
                    // follow a delivered result.
                    handler.removeMessages(WHAT_TIMEOUT);
                    EntitySetWifiResult entitySetWifiResult = gson.fromJson(reader, EntitySetWifiResult.class);
                    onSetWifiResult(entitySetWifiResult);
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
    }

    @Override
    public void onDisconnected() {
        // A disconnect is only logged; a pending set-Wi-Fi timeout still fires.
        DebugLog.getAp().info("连接断了");
    }

    /**
     * 扫描结果
     */
    protected abstract void onWifiScanResult(EntityWifi result);

    /**
     * 设置结果
     *
     * @param result
     */
    protected abstract void onSetWifiResult(EntitySetWifiResult result);

    protected abstract void onTimeout();
}
