package com.zenlavex.homemate.util;

import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Gateway;
import com.zenlavex.homemate.bo.Linkage;
import com.zenlavex.homemate.bo.LinkageResult;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.GatewayDao;
import com.zenlavex.homemate.dao.LinkageOutputDao;
import com.zenlavex.homemate.dao.UserGatewayBindDao;
import com.zenlavex.homemate.model.family.FamilyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices behind scene and automation actions, and which hubs are too old for some of them
 * (below version 3.3.0).
 */
public class BindDeviceUtil {

    /**
     * The device an action (scene bind, automation output) acts on; null when it is gone.
     */
    public static Device getDevice(Action action) {
        return action == null ? null : DeviceDao.getInstance().getDeviceById(action.getDeviceId());
    }

    /**
     * What an automation does, for its card.
     */
    public static List<LinkageResult> getLinkageResults(Linkage linkage) {
        return new LinkageOutputDao().queryResults(linkage.getLinkageId());
    }

    /**
     * The software version of the hub uid; null when unknown.
     */
    public static String getBindVersion(String uid) {
        Gateway gateway = GatewayDao.getInstance().getGateway(uid);
        return gateway == null ? null : gateway.getSoftwareVersion();
    }

    /**
     * The current family's hubs below version 3.3.0.
     */
    public static List<String> getLowVersionHostUids() {
        List<String> uids = new ArrayList<String>();
        List<String> familyUids = UserGatewayBindDao.getInstance().getUidsByFamilyId(FamilyManager.getCurrentFamilyId());
        if (familyUids != null) {
            for (String uid : familyUids) {
                if (!VersionUtil.isAtLeast330(getBindVersion(uid))) {
                    uids.add(uid);
                }
            }
        }
        return uids;
    }

    /**
     * Whether one of these IR blasters can use its own key press as a trigger (hub 3.3.0 or later).
     */
    public static boolean hasKeyActionDevice(List<Device> keyDevices) {
        if (keyDevices != null) {
            for (Device device : keyDevices) {
                if (VersionUtil.isAtLeast330(getBindVersion(device.getUid()))) {
                    return true;
                }
            }
        }
        return false;
    }
}
