/*
 * Carries a shared-users reply. BaseEvent holds cmd, serial and result, and the share bean is kept
 * as given. The getter hands back that same reference, which is null if null was passed.
 */
package com.zenlavex.homemate.event.danale;

import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.danale.DeviceShareBean;

/**
 * Answer to the query of a camera's shared users (cmd 198).
 */
public class DanaleQueryShareUsersEvent extends BaseEvent {
    private DeviceShareBean deviceShareBean;

    public DanaleQueryShareUsersEvent(int cmd, long serial, int result, DeviceShareBean deviceShareBean) {
        super(cmd, serial, result);
        this.deviceShareBean = deviceShareBean;
    }

    public DeviceShareBean getDeviceShareBean() {
        return deviceShareBean;
    }
}
