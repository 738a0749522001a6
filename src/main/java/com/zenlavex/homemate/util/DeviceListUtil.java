/*
 * Builds device lists for the current user in four steps: a database query limited to all known
 * device types, in-place removal of excluded or unusable devices, a pass through
 * DeviceDao.filterNewDevices, and sorting by sequence. getDevicesByUids repeats this for each
 * gateway uid and concatenates the sorted lists, so the combined list is ordered within each uid
 * but not across them.
 */
package com.zenlavex.homemate.util;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.DeviceDao;

import java.util.ArrayList;
import java.util.List;

public class DeviceListUtil extends ResourceHelper {


    /**
     * 获取当前用户指定网关设备列表
     *
     * @param uid
     * @param userName
     * @param familyId
     * @return 排序后的设备列表
     */
    public static List<Device> getDevices(String familyId, String uid, String userName) {
        List<Integer> deviceTypes = DeviceTypeUtil.getAllDeviceTypes();
        // The type list is joined into an SQL fragment; for example, types 1 and 2 give "AND
        // deviceType IN (1,2)".
        List<Device> devices = DeviceDao.getInstance().queryDevicesByUid(familyId, uid, userName,
                "AND deviceType IN (" + android.text.TextUtils.join(",", deviceTypes) + ")", true);
        devices = filterDevices(userName, devices);
        return DeviceSorter.sortBySequence(devices);
    }

    /**
     * 过滤掉被排除类型的设备和不可用的设备
     *
     * @param userName
     * @return 过滤后的设备列表
     */
    public static List<Device> filterDevices(String userName, List<Device> devices) {
        List<Integer> deviceTypes = DeviceTypeUtil.getExcludedDeviceTypes();
        // Devices are removed from the caller's list in place, and i-- keeps the loop on the index
        // that the next element shifted into. A null list skips the loop and goes straight to
        // filterNewDevices. A null device is judged only by canUseDevice.
        if (devices != null && devices.size() > 0) {
            for (int i = 0; i < devices.size(); i++) {
                Device device = devices.get(i);
                if ((device != null && deviceTypes != null && deviceTypes.contains(device
                        .getDeviceType())) || !DeviceCapabilities.canUseDevice(device, false)) {
                    devices.remove(device);
                    i--;
                }
            }
        }
        devices = DeviceDao.getInstance().filterNewDevices(userName, devices);
        return devices;
    }

    public static List<Device> getDevicesByUids(List<String> uids, String familyId, String userName) {
        List<Device> devices = new ArrayList<Device>();
        // Empty uids are skipped, and null or empty input gives an empty list, never null.
        if (uids != null && uids.size() > 0) {
            for (String uid : uids) {
                if (!StringUtil.isEmpty(uid)) {
                    List<Device> list = getDevices(familyId, uid, userName);
                    if (list != null && list.size() > 0) {
                        devices.addAll(list);
                    }
                }
            }
        }
        return devices;
    }

}
