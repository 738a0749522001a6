/*
 * Sends measurement requests (cmd 160, with a random serial, the uid and cmdType) over
 * SocketClient and routes the device's replies by their "cmd" value. Replies with cmd 160 carry a
 * status, 158 the remaining time, and 143 measurement data parsed with Gson. The instance is
 * cached in the socket field on the first request; stop() unregisters and destroys it on a
 * background thread, and onDisconnected drops the cached reference so that the next request
 * fetches getInstance again.
 */
package com.zenlavex.homemate.ap;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.zenlavex.homemate.common.log.DebugLog;

import java.io.StringReader;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向接于AP上的设备进行Tcp通讯的任务。
 */
public abstract class MeasureTask implements SocketClient.SocketListener {
    private static final String TAG = MeasureTask.class.getSimpleName();
    private SocketClient socket;

    public void stop() {
        // Destroying the socket runs on a new thread, so stop() returns before the connection is
        // torn down.
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (null != socket) {
                    socket.removeListener(MeasureTask.this);
                    socket.destroy();
                    socket = null;
                }

            }
        };
        thread.start();
    }

    /**
     * 发送测量请求到设备
     */
    public void requestMeasure(final String uid, final int cmdType) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // The instance is fetched only when none is cached, that is on the first request
                // or after stop() or a disconnect has cleared it.
                if (null == socket) {
                    socket = SocketClient.getInstance();
                }
                if (null != socket) {
                    socket.addListener(MeasureTask.this);
                    byte[] msg = buildMeasureMessage(uid, cmdType);
                    socket.send(msg);
                }
            }
        };
        thread.start();
    }

    /**
     * 构建测量请求的报文
     */
    private byte[] buildMeasureMessage(String uid, int cmdType) {
        JSONObject jsonObject = new JSONObject();
        byte[] msg = null;
        try {
            jsonObject.put("cmd", 160);
            // The serial can be any int, negative included, because nextInt() is unbounded.
            jsonObject.put("serial", new Random().nextInt());
            jsonObject.put("uid", uid);
            jsonObject.put("cmdType", cmdType);
            Log.d(TAG, "getRequestMeasureMessage()-jsonObject:" + jsonObject.toString());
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
            JSONObject jsonObject = new JSONObject(msg);
            int cmd = jsonObject.getInt("cmd");
            Gson gson = new Gson();
            JsonReader reader = new JsonReader(new StringReader(msg));
            reader.setLenient(true);
            switch (cmd) {
                case 160:
                    // status and remainTime are read straight from the JSON, so a reply missing
                    // either key throws JSONException, which is logged, and no callback runs.
                    int status = jsonObject.getInt("status");
                    onStatus(status);
                    break;
                case 158:
                    int remainTime = jsonObject.getInt("remainTime");
                    onRemainTime(remainTime);
                    break;
                case 143:
                    EntityMeasureData entityMeasureData = gson.fromJson(reader, EntityMeasureData.class);
                    onMeasureData(entityMeasureData);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
    }

    @Override
    public void onDisconnected() {
        // Clearing the reference makes the next requestMeasure fetch getInstance again.
        socket = null;
    }

    protected abstract void onStatus(int status);

    protected abstract void onMeasureData(EntityMeasureData entityMeasureData);

    protected abstract void onRemainTime(int remaintime);

}
