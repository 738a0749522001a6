/*
 * Records a bind state per hub uid. When a bind still in progress reaches checkHubUpgrade, it
 * marks that bind done and starts an upgrade check for the current family. Only one
 * HubUpgradeChecker is kept at a time: a new check cancels the previous one, and release cancels
 * it and forgets all states and the hub.
 */
package com.zenlavex.homemate.model.gateway;

import com.zenlavex.homemate.constant.HomeMateActionState;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.gateway.upgrade.HubUpgradeChecker;
import com.zenlavex.homemate.event.gateway.HubUpgradeState;
import com.zenlavex.homemate.application.ViHomeApplication;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the bind state of the hubs being added, and once a bind has ended asks the server whether
 * that hub must be upgraded first, which is then announced through HubUpgradeNotifier.
 */
class HubBindTracker {
    /**
     * A ConcurrentHashMap rejects null keys, so setBindState with a null uid throws.
     */
    private final ConcurrentHashMap<String, HomeMateActionState> bindStates = new ConcurrentHashMap<>();
    private HubBaseBean hub;
    private HubUpgradeChecker upgradeChecker;

    void setBindState(String uid, HomeMateActionState state) {
        bindStates.put(uid, state);
    }

    void setHub(HubBaseBean hub) {
        this.hub = hub;
    }

    void checkHubUpgrade(final String gatewayUid) {
        // Only a uid whose state is DOING goes on. It is set to DONE before the check starts, so a
        // second call for the same uid returns here and each bind triggers at most one check.
        if (gatewayUid == null || bindStates.get(gatewayUid) != HomeMateActionState.DOING) {
            return;
        }
        bindStates.put(gatewayUid, HomeMateActionState.DONE);
        if (upgradeChecker != null) {
            upgradeChecker.cancelCheck();
        }
        upgradeChecker = new HubUpgradeChecker(ViHomeApplication.getAppContext()) {
            @Override
            protected void onUpgradeResult(List<HubUpgradeState> hubUpgradeStates, int result) {
                for (HubUpgradeState state : hubUpgradeStates) {
                    // Results for other hubs are ignored, and an upgradeStatus of 0 posts nothing.
                    if (gatewayUid.equals(state.uid) && state.upgradeStatus != 0) {
                        HubUpgradeNotifier.postHubUpgrade(gatewayUid, state.upgradeStatus);
                    }
                }
            }
        };
        upgradeChecker.checkUpgrade(FamilyManager.getCurrentFamilyId());
    }

    void release() {
        if (upgradeChecker != null) {
            upgradeChecker.cancelCheck();
        }
        bindStates.clear();
        hub = null;
    }
}
