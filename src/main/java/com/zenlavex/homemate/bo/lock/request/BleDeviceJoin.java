package com.zenlavex.homemate.bo.lock.request;

import com.zenlavex.homemate.ble.core.BaseBleCmd;

/**
 * Zigbee network control: nwkCmd 0 leave, 1 join (look for a hub), 2 stop.
 */
public class BleDeviceJoin extends BaseBleCmd {
    private int nwkCmd;

    public void setNwkCmd(int nwkCmd) {
        this.nwkCmd = nwkCmd;
    }
}
