/*
 * Callbacks through which HubUpgradeManager reports upgrade progress to its single listener.
 */
package com.zenlavex.homemate.device.hub;

public interface HubUpgradeListener {
    void onUpdateChanged();

    void onHubUpdated(UpgradeStatus bean);
}
