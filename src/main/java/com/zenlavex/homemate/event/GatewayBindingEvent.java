/*
 * Carries the result of a gateway binding: the Gateway, its UserGatewayBind, a Device and a list
 * of LinkageOutput entries, alongside cmd, serial, uid and result. The getters return the
 * references as stored.
 */
package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Gateway;
import com.zenlavex.homemate.bo.LinkageOutput;
import com.zenlavex.homemate.bo.UserGatewayBind;

import java.util.List;

/**
 * Result of cmd 215, posted on the EventBus by the code that received it.
 */
public class GatewayBindingEvent extends BaseEvent {
    private Gateway gateway;
    private UserGatewayBind userGatewayBind;
    private Device device;
    private List<LinkageOutput> linkageOutputs;

    /**
     * uid is the fourth argument here but goes to BaseEvent third, after serial, so callers must
     * follow this class's order, not BaseEvent's.
     */
    public GatewayBindingEvent(int cmd, long serial, int result, String uid, Gateway gateway, UserGatewayBind userGatewayBind, Device device, List<LinkageOutput> linkageOutputs) {
        super(cmd, serial, uid, result);
        this.gateway = gateway;
        this.userGatewayBind = userGatewayBind;
        this.device = device;
        this.linkageOutputs = linkageOutputs;
    }

    public Gateway getGateway() {
        return gateway;
    }

    public UserGatewayBind getUserGatewayBind() {
        return userGatewayBind;
    }

    public Device getDevice() {
        return device;
    }

    public List<LinkageOutput> getLinkageOutputs() {
        return linkageOutputs;
    }
}
