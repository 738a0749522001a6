package com.zenlavex.homemate.bo;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.AesCipher;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.model.base.RequestConfig;
import com.zenlavex.homemate.prefs.SessionKeyPrefs;
import com.zenlavex.homemate.prefs.SessionPrefs;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to the server or a hub: its JSON (with cmd and serial), where and how it is sent
 * (RequestConfig) and the request object waiting for its reply. getData() builds the frame:
 * "hd", total length (2 bytes), "pk"/"dk", CRC32 of the body (4 bytes), session id (32 bytes),
 * then the AES-encrypted JSON. cmd 0 (key request) is "pk" with the built-in key and a blank
 * session; every other command is "dk" with the key of the session of its target (the server's
 * session, or the hub's for a hub uid).
 */
public class Command {

    public static final int HEADER_LENGTH = 42;
    private static final String BLANK_SESSION = "                                ";

    private int cmd;
    private long serial;
    private String uid;
    private JSONObject jsonObject;
    private RequestConfig config;
    private BaseRequest request;

    public Command(int cmd, long serial, String uid, JSONObject jsonObject, RequestConfig config) {
        this.cmd = cmd;
        this.serial = serial;
        this.uid = uid;
        this.jsonObject = jsonObject;
        this.config = config;
    }

    public int getCmd() {
        return cmd;
    }

    public int getCommand() {
        return cmd;
    }

    public long getSerial() {
        return serial;
    }

    public long getSequence() {
        return serial;
    }

    /**
     * Also written into the JSON, so a rebuilt command keeps its serial on the wire.
     */
    public void setSerial(long serial) {
        this.serial = serial;
        try {
            jsonObject.put("serial", serial);
        } catch (JSONException e) {
            DebugLog.getComm().errorTrace(e);
        }
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public RequestConfig getConfig() {
        return config;
    }

    public RequestConfig getRequestConfig() {
        return config;
    }

    public RequestConfig getParam() {
        return config;
    }

    public RequestConfig getPayload() {
        return config;
    }

    public void setConfig(RequestConfig config) {
        this.config = config;
    }

    public void setRequestConfig(RequestConfig config) {
        this.config = config;
    }

    public BaseRequest getRequest() {
        return request;
    }

    public void setRequest(BaseRequest request) {
        this.request = request;
    }

    /**
     * True when the command goes over the server connection (target 1, or no hub uid).
     */
    public boolean isToServer() {
        return (config != null && config.target == 1) || TextUtils.isEmpty(uid) || "server".equals(uid);
    }

    /**
     * @return the frame to send, or null when the target's session has no key yet (or encryption
     * failed)
     */
    public byte[] getData() {
        Context context = ViHomeApplication.getContext();
        byte[] plain = jsonObject.toString().getBytes(StandardCharsets.UTF_8);
        try {
            if (cmd == 0) {
                return frame("pk", BLANK_SESSION, AesCipher.encrypt(plain, "", true));
            }
            String sessionId = isToServer() ? SessionPrefs.getServerSessionId(context)
                    : SessionPrefs.getGatewaySessionId(context, uid);
            String key = TextUtils.isEmpty(sessionId) ? null : SessionKeyPrefs.getServerKey(context, sessionId);
            if (TextUtils.isEmpty(key)) {
                DebugLog.getComm().error("No session key for " + (isToServer() ? "server" : uid) + ",cmd:" + cmd);
                return null;
            }
            return frame("dk", sessionId, AesCipher.encrypt(plain, key, false));
        } catch (Exception e) {
            DebugLog.getComm().errorTrace(e);
            return null;
        }
    }

    /**
     * @param type      "pk" or "dk"
     * @param sessionId 32 characters (padded with spaces or cut)
     * @param body      the encrypted body
     */
    public static byte[] frame(String type, String sessionId, byte[] body) {
        int length = HEADER_LENGTH + body.length;
        byte[] data = new byte[length];
        data[0] = 'h';
        data[1] = 'd';
        data[2] = (byte) (length >> 8);
        data[3] = (byte) length;
        data[4] = (byte) type.charAt(0);
        data[5] = (byte) type.charAt(1);
        CRC32 crc32 = new CRC32();
        crc32.update(body);
        long crc = crc32.getValue();
        for (int i = 0; i < 4; i++) {
            data[6 + i] = (byte) (crc >> (24 - 8 * i));
        }
        byte[] session = Arrays.copyOf((sessionId + BLANK_SESSION).getBytes(StandardCharsets.US_ASCII), 32);
        System.arraycopy(session, 0, data, 10, 32);
        System.arraycopy(body, 0, data, HEADER_LENGTH, body.length);
        return data;
    }

    @Override
    public String toString() {
        return "Command{cmd=" + cmd + ", serial=" + serial + ", uid=" + uid + ", config=" + config
                + ", json=" + jsonObject + '}';
    }
}
