package com.zenlavex.homemate.bo.lock.response;

/**
 * How giving the hub Wi-Fi went (cmd 163): status 19/20 with the hub's uid when it got online.
 */
public class SetSsidReport extends PropertyReport {
    private String uid;
    private int versionId;

    public String getUid() {
        return uid;
    }

    /**
     * @return the hub's firmware version id, 0 when not known
     */
    public int getVersionId() {
        return versionId;
    }
}
