package com.zenlavex.homemate.event;

import com.seldeno.app.data.IrData;

/**
 * A key of a remote was sent through the hub: the control page refreshes its keys (with irData
 * when the event carries codes).
 */
public class RemoteIrDataEvent {
    private IrData irData;

    public IrData getIrData() {
        return irData;
    }
}
