package com.zenlavex.homemate.event.gateway;

import com.zenlavex.homemate.event.BaseEvent;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class UdpSearchGatewayEvent extends BaseEvent {
    private int servicePort;
    private String workType;

    public UdpSearchGatewayEvent(String uid, int servicePort, String workType, int cmd, long serial, int result) {
        super(cmd, serial, uid, result);
        this.servicePort = servicePort;
        this.workType = workType;
    }
}
