package com.zenlavex.homemate.event.clotheshorse;

import com.zenlavex.homemate.bo.clotheshorse.ClotheShorseAllStatus;
import com.zenlavex.homemate.event.BaseEvent;

/**
 * Result of cmd 99, posted on the EventBus by the code that received it.
 */
public class ClotheShorseStatusReportEvent extends BaseEvent {
    private ClotheShorseAllStatus status;

    public ClotheShorseStatusReportEvent(ClotheShorseAllStatus status, int cmd, long serial, int result) {
        super(cmd, serial, result);
        this.status = status;
    }

    public ClotheShorseAllStatus getStatus() {
        return status;
    }
}
