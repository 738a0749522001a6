package com.zenlavex.homemate.event.gateway;

import java.io.Serializable;

/**
 * Upgrade state of one hub in a hub-upgrade reply ("upgradeStatuses" of cmd 208): status 0 means
 * the hub is still upgrading.
 */
public class HubUpgradeState implements Serializable {
    public String uid;
    public int upgradeStatus;

    @Override
    public String toString() {
        return "HubUpgradeState{uid='" + uid + "', upgradeStatus=" + upgradeStatus + '}';
    }
}
