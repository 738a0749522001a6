/*
 * Hub upgrade status as an event. The first constructor records a reply with cmd fixed at -1. The
 * second records a report of the given cmd with serial -1 and result 0. The per-hub state list is
 * attached afterwards through its setter.
 */
package com.zenlavex.homemate.event.gateway;

import com.zenlavex.homemate.event.BaseEvent;

import java.util.List;

/**
 * Result of cmd 138, posted on the EventBus by the code that received it.
 */
public class HubUpgradeEvent extends BaseEvent implements java.io.Serializable {
    private int upgradeStatus;
    /**
     * A raw List that stays null until setHubUpgradeStates runs. The getter returns that same list
     * reference.
     */
    private List hubUpgradeStates;

    public HubUpgradeEvent(String uid, long serial, int result, int upgradeStatus) {
        super(-1, serial, uid, result);
        this.upgradeStatus = upgradeStatus;
    }

    public HubUpgradeEvent(String uid, int cmd, int upgradeStatus) {
        super(cmd, -1L, uid, 0);
        this.upgradeStatus = upgradeStatus;
    }

    public List getHubUpgradeStates() {
        return hubUpgradeStates;
    }

    public int getUpgradeStatus() {
        return upgradeStatus;
    }

    public void setHubUpgradeStates(List hubUpgradeStates) {
        this.hubUpgradeStates = hubUpgradeStates;
    }

    public void setUpgradeStatus(int upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }
}
