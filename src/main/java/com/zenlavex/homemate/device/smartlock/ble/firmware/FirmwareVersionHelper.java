/*
 * Static helpers for firmware versions. findUpgradable looks up the gateway record stored under
 * the device's getBlueExtAddr value and keeps each server entry whose new version differs from the
 * version that record holds. createVersionItem builds the type/version pairs that
 * FirmwareUpgradeManager uploads.
 */
package com.zenlavex.homemate.device.smartlock.ble.firmware;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.GatewayDao;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Gateway;
import com.zenlavex.homemate.model.firmwareupgrade.FirmwareUpGrateInfo;
import com.zenlavex.homemate.model.firmwareupgrade.FirmwareVersionItem;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:processing firmware versions
 */

public class FirmwareVersionHelper {

    /**
     * Returns an empty list when no gateway is stored for the address. Only entries typed
     * "softwareVersion" or "systemVersion" are considered; other types are never returned. Any
     * difference counts, so server "1.2" against stored "1.3" is still added.
     */
    public static List<FirmwareUpGrateInfo> findUpgradable(Device device, List<FirmwareUpGrateInfo> firmwareNetList) {
        List<FirmwareUpGrateInfo> upgradables = new ArrayList<>();
        Gateway gateway = GatewayDao.getInstance().getGateway(device.getBlueExtAddr());
        if (gateway != null) {
            DebugLog.getFirmwareLogger().info("查询升级回来了4444444444");
            String systemVersion = gateway.getSystemVersion();
            String softwareVersion = gateway.getSoftwareVersion();
            // firmwareNetList is iterated directly, so a null list throws.
            for (FirmwareUpGrateInfo info : firmwareNetList) {
                String type = info.getType();
                if ("softwareVersion".equals(type)) {
                    if (!StringUtil.isEqual(info.getNewVersion(), softwareVersion)) {
                        upgradables.add(info);
                    }
                } else if ("systemVersion".equals(type)) {
                    if (!StringUtil.isEqual(info.getNewVersion(), systemVersion)) {
                        upgradables.add(info);
                    }
                }
            }
        } else {
            DebugLog.getFirmwareLogger().debug("Gateway is null which uid is " + device.getUid());
        }
        return upgradables;
    }

    /**
     * Plain factory: both values are stored unchecked.
     */
    public static FirmwareVersionItem createVersionItem(String versionType, String versionValue) {
        FirmwareVersionItem firmwareVersionItem = new FirmwareVersionItem();
        firmwareVersionItem.setType(versionType);
        firmwareVersionItem.setVersion(versionValue);
        return firmwareVersionItem;
    }
}
