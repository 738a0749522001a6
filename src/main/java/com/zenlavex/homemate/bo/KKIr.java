/*
 * Holds one infrared key record as a mutable bean: rid, fid and freq ints, the owning deviceId, a
 * key in fKey and a name in fName, and the pluse string with a sequence. Accessors pass values
 * through unchanged.
 */
package com.zenlavex.homemate.bo;

/**
 * One row of the kkIr table (field names as the server JSON and the columns name them).
 */
public class KKIr extends BaseBo {

    /**
     * kkIrId and bindDeviceId have getters only, so this class never assigns them and they read
     * null unless filled by other means.
     */
    private String kkIrId;
    private int rid;
    private int fid;
    private int freq;
    private String deviceId;
    /**
     * The accessors for fKey and fName are spelled getfKey, setfKey, getfName and setfName, with
     * the lowercase f kept.
     */
    private String fKey;
    private String fName;
    private String bindDeviceId;
    private String scode;
    private String dcode;
    private int keyType;
    private int format;
    /**
     * Kept as one string as given; nothing here splits or parses it.
     */
    private String pluse;
    private int sequence;

    public String getKkIrId() {
        return kkIrId;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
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

    public String getfKey() {
        return fKey;
    }

    public void setfKey(String fKey) {
        this.fKey = fKey;
    }

    public String getfName() {
        return fName;
    }

    public void setfName(String fName) {
        this.fName = fName;
    }

    public String getBindDeviceId() {
        return bindDeviceId;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public String getPluse() {
        return pluse;
    }

    public void setPluse(String pluse) {
        this.pluse = pluse;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
