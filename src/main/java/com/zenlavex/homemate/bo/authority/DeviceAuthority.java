package com.zenlavex.homemate.bo.authority;

import java.io.Serializable;

/**
 * A device authority as the device authority editor sends it (1 authorised, 0 not).
 */
public class DeviceAuthority implements Serializable {
    private String deviceId;
    private int isAuthorized;

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isAuthorized() {
        return isAuthorized == 1;
    }
}
