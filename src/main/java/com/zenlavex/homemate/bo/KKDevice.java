package com.zenlavex.homemate.bo;

/**
 * One row of the kkDevice table (field names as the server JSON and the columns name them).
 */
public class KKDevice extends BaseBo {

    private String kkDeviceId;
    private int rid;
    private int freq;
    private String deviceId;
    private int type;
    private String exts;

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public int getFreq() {
        return freq;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
