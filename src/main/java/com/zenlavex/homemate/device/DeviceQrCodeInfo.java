/*
 * Holds a scanned QR code's id and its raw JSON text, and reads the model, uid and ver fields from
 * that text when asked. Each getter parses content anew, so a later setContent changes what the
 * getters return. A parse failure is logged and gives null, while a missing key gives the empty
 * string that optString returns.
 */
package com.zenlavex.homemate.device;

import com.zenlavex.homemate.common.log.DebugLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备二维码截取的json格式的数据处理模型
 */

public class DeviceQrCodeInfo implements Serializable {
    private int qrCodeId;
    private String content;//	{"model":"001", "uid":"1100012345", "ver":"V1.2"}

    public int getQrCodeId() {
        return qrCodeId;
    }

    public void setQrCodeId(int qrCodeId) {
        this.qrCodeId = qrCodeId;
    }

    public String getModel() {
        // Starts as null so that null is what a failed parse returns.
        String model = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            model = jsonObject.optString("model");
        } catch (JSONException ex) {
            DebugLog.getCommAlt().errorTrace(ex);
        } catch (Exception ex) {
            DebugLog.getCommAlt().errorTrace(ex);
        }
        return model;
    }

    public String getUid() {
        String uid = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            // Read with optString, so a uid stored as a JSON number comes back as its string form.
            uid = jsonObject.optString("uid");
        } catch (JSONException ex) {
            DebugLog.getCommAlt().errorTrace(ex);
        } catch (Exception ex) {
            DebugLog.getCommAlt().errorTrace(ex);
        }
        return uid;
    }

    public String getVer() {
        String ver = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            // Same parse-and-read steps as getModel, applied to the ver key.
            ver = jsonObject.optString("ver");
        } catch (JSONException ex) {
            DebugLog.getCommAlt().errorTrace(ex);
        } catch (Exception ex) {
            DebugLog.getCommAlt().errorTrace(ex);
        }
        return ver;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "DeviceQrCodeInfo{" +
                ", qrCodeId=" + qrCodeId +
                ", content='" + content + "'" +
                '}';
    }

}
