/*
 * Posts a MainEvent of type 4 on the default EventBus, carrying a HubUpgradeEvent with the hub uid
 * and upgrade status, plus serial -1 and result 0.
 */
package com.zenlavex.homemate.model.gateway;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.event.gateway.HubUpgradeEvent;
import com.zenlavex.homemate.model.main.MainEvent;

import de.greenrobot.event.EventBus;

public class HubUpgradeNotifier {

    /**
     * Post hub upgrade event
     */
    public static void postHubUpgrade(String gatewayUid, int upgradeStatus) {
        DebugLog.getCommAlt().debug("Notice " + gatewayUid + " need to upgrade,upgradeStatus:" + upgradeStatus);
        HubUpgradeEvent event = new HubUpgradeEvent(gatewayUid, -1L, 0, upgradeStatus);
        MainEvent mainEvent = new MainEvent(4);
        mainEvent.setHubUpgradeEvent(event);
        EventBus.getDefault().post(mainEvent);
    }


}
