package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.DistributionBoxData;

/**
 * Result of cmd 169, posted on the EventBus by the code that received it.
 */
public class DistributionBoxDataQueryEvent extends BaseEvent {
    private DistributionBoxData data;

    public DistributionBoxDataQueryEvent(int cmd, long serial, String uid, int result, DistributionBoxData data) {
        super(cmd, serial, uid, result);
        this.data = data;
    }

    public DistributionBoxData getDistributionBoxData() {
        return data;
    }
}
