/*
 * Builds firmware-version queries for the current family and passes the server's answer to a
 * callback. checkUpgrades gathers entries from three collectors (Wi-Fi devices, online family
 * uids, and devices returned for id 107) and sends them together in one query through the request
 * object made in the constructor. That request routes result 0 to onVersionInfos and any other
 * result to onVersionError, so the callback only hears back after a query has actually been sent.
 * Each collector reads family state from FamilyManager at the moment it runs.
 */
package com.zenlavex.homemate.device.hub;

import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.model.device.queryDeviceVersion.DeviceNewVersionInfo;
import com.zenlavex.homemate.model.device.queryDeviceVersion.DeviceVersion;
import com.zenlavex.homemate.model.device.queryDeviceVersion.QueryDeviceVersionRequest;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceVersionChecker {

    /**
     * Assigned once in the constructor and not reassigned anywhere in this class; its query method
     * sends the request and its onQueryResult override receives the reply.
     */
    private QueryDeviceVersionRequest listener;

    /**
     * A null callback is accepted; query results are then dropped without notice.
     */
    public DeviceVersionChecker(final HubVersionCallback callback) {
        listener = new QueryDeviceVersionRequest() {

            @Override
            public void onQueryResult(int result, List<DeviceNewVersionInfo> infos) {
                // Zero is the only result treated as success; infos are forwarded exactly as
                // received.
                if (result == 0) {
                    if (callback != null) {
                        callback.onVersionInfos(infos);
                    }
                } else {
                    if (callback != null) {
                        callback.onVersionError(result);
                    }
                }
            }
        };
    }

    /**
     * 检查升级
     *
     * @return 是否发起了版本查询
     */
    public boolean checkUpgrades() {
        // Stays false when every collector returns an empty list, in which case nothing is sent
        // and no callback will follow.
        boolean requested = false;
        String familyId = FamilyManager.getCurrentFamilyId();
        if (listener != null) {
            List<DeviceVersion> listDeviceVersion = new ArrayList<>();
            List<DeviceVersion> deviceUpgrades = collectDeviceVersions();
            List<DeviceVersion> familyUpgrades = collectFamilyVersions();
            List<DeviceVersion> hubUpgrades = collectHubVersions();
            // The merged order is Wi-Fi device entries, then uid entries, then hub entries.
            listDeviceVersion.addAll(deviceUpgrades);
            listDeviceVersion.addAll(familyUpgrades);
            listDeviceVersion.addAll(hubUpgrades);
            if (CollectionUtil.isNotEmpty(listDeviceVersion)) {
                requested = true;
                // The second argument is passed as an empty string; the family id comes from the
                // read at the top of this method.
                listener.query(familyId, "", listDeviceVersion);
            }
        }
        return requested;
    }

    /**
     * 收集网关
     */
    public List<DeviceVersion> collectHubVersions() {
        List<DeviceVersion> list = new ArrayList<>();
        String familyId = FamilyManager.getCurrentFamilyId();
        // Asks the DAO with the id array {107} for the current family; each device returned
        // becomes one entry.
        List<Device> devices = DeviceDao.getInstance().queryDevicesByIds(familyId,
                new int[]{
                        107});
        if (CollectionUtil.isNotEmpty(devices)) {
            for (Device device : devices) {
                DeviceVersion version = new DeviceVersion();
                // Hub entries use target type 0 and address the device by its extended address,
                // with its uid set separately, requesting firmware type 12.
                version.setTargetType(0);
                version.setUid(device.getUid());
                version.setTarget(device.getExtAddr());
                List<Integer> firmwareTypes = new ArrayList<>();
                firmwareTypes.add(12);
                version.setFirmwareTypeArray(firmwareTypes);
                list.add(version);
            }
        }
        return list;
    }

    /**
     * 收集一般的Wifi设备升级
     */
    public List<DeviceVersion> collectDeviceVersions() {
        List<DeviceVersion> list = new ArrayList<>();
        String familyId = FamilyManager.getCurrentFamilyId();
        List<Device> devices;
        // An empty int array is passed as the second argument.
        devices = DeviceDao.getInstance().queryDevicesFromWifi(familyId, new int[]{});
        if (CollectionUtil.isNotEmpty(devices)) {
            for (Device device : devices) {
                // A device is kept only if its type is not 14 and it passes both the static
                // exclusion check and the instance capability check.
                if (device.getDeviceType() != 14 && !DeviceCapabilities.isExcludedFromVersionCheck(device)
                        && !DeviceCapabilities.getInstance().isVersionCheckUnsupported(device)) {
                    DeviceVersion version = new DeviceVersion();
                    // Wi-Fi entries use target type 1 with the device uid as target and request
                    // firmware type 4, unlike hub entries, which target the extended address.
                    version.setTargetType(1);
                    version.setTarget(device.getUid());
                    List<Integer> firmwareTypes = new ArrayList<>();
                    firmwareTypes.add(4);
                    version.setFirmwareTypeArray(firmwareTypes);
                    list.add(version);
                }
            }
        }
        return list;
    }

    /**
     * 收集当前家庭各uid的升级
     */
    public List<DeviceVersion> collectFamilyVersions() {
        List<DeviceVersion> list = new ArrayList<>();
        // The cast requires FamilyManager to return an ArrayList; any other List implementation
        // would throw ClassCastException here.
        ArrayList<String> uids = (ArrayList<String>) FamilyManager.getCurrentOnlineUids();
        if (CollectionUtil.isNotEmpty(uids)) {
            for (String uid : uids) {
                // Produces one entry per online uid that is not flagged, and each entry asks for
                // four firmware types (0, 2, 5 and 6) at once.
                if (!DeviceCapabilities.getInstance().isUidVersionCheckUnsupported(uid)) {
                    DeviceVersion version = new DeviceVersion();
                    version.setTargetType(1);
                    version.setTarget(uid);
                    List<Integer> firmwareTypes = new ArrayList<>();
                    firmwareTypes.add(0);
                    firmwareTypes.add(2);
                    firmwareTypes.add(5);
                    firmwareTypes.add(6);
                    version.setFirmwareTypeArray(firmwareTypes);
                    list.add(version);
                }
            }
        }
        return list;
    }
}
