package com.zenlavex.homemate.bo.lock.request;

import com.zenlavex.homemate.ble.core.BaseBleCmd;

/**
 * The Wi-Fi network (seq of a scan report) and its password for the hub.
 */
public class BleSetSsid extends BaseBleCmd {
    private int seq;
    private String pwd;

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
