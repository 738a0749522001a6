package com.zenlavex.homemate.util;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.data.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Groups of device types (see DeviceDisplayUtil for the type names) and the decisions the lists,
 * queries and controls make from a device's type.
 */
public class DeviceTypeUtil {
    /**
     * Devices switched on and off: lights, outlets, relays, Wi-Fi sockets.
     */
    private static final Integer[] ON_OFF_TYPES = {0, 1, 2, 9, 10, 19, 29, 38, 43, 102, 116};
    /**
     * Curtains, shades, rolling gates and the custom control box: open / stop / close and a position.
     */
    private static final Integer[] CURTAIN_TYPES = {3, 4, 8, 34, 35, 37, 39, 42, 109, 110, 111, 118};
    /**
     * IR remotes kept under an IR blaster or hub.
     */
    private static final Integer[] REMOTE_TYPES = {5, 6, 7, 32, 33, 58, 59, 60, 119};
    /**
     * Keypads and remotes that only send scenes: no state of their own.
     */
    private static final Integer[] STATELESS_TYPES = {12, 13, 15, 16, 50, 51};
    private static final int[] SECURITY_TYPES = {25, 26, 27, 46, 47, 48, 49, 54, 55, 56, 93};
    /**
     * Hubs: their own endpoints are not listed as devices.
     */
    private static final Integer[] SYSTEM_TYPES = {44, 45, 113};
    /**
     * Wi-Fi devices joined through their access point.
     */
    private static final Integer[] WIFI_TYPES = {29, 43, 65, 66};
    /**
     * Sub types of a security sensor (type 93) that switch something.
     */
    private static final Integer[] SWITCHING_SUB_TYPES = {1, 2};
    private static final Integer[] SENSOR_SUB_TYPES = {-1, 0, 1, 2, 26, 46, 47, 48, 49, 96};

    private static boolean in(Integer[] types, int type) {
        return Arrays.asList(types).contains(type);
    }

    private static String join(Integer[] types) {
        return TextUtils.join(",", types);
    }

    // ------------------------------------------------------------------ type lists (SQL)

    /**
     * The types of a list: 10 the main devices, 11 the controllable ones, 14 the switching sub types
     * of a security sensor, 18 the devices that can be shared, 21 every sub type of a sensor.
     */
    public static String getDeviceTypes(int group) {
        switch (group) {
            case 11:
                return join(getControllableTypes().toArray(new Integer[0]));
            case 14:
                return join(SWITCHING_SUB_TYPES);
            case 21:
                return join(SENSOR_SUB_TYPES);
            case 10:
            case 18:
            default:
                return getMainDeviceTypes();
        }
    }

    public static String getMainDeviceTypes() {
        return join(getAllDeviceTypes().toArray(new Integer[0]));
    }

    /**
     * The types a room's page on the home tab lists (DeviceDao's logical type 1): every shown type.
     */
    public static String getLightDeviceTypes() {
        return getMainDeviceTypes();
    }

    public static String getWifiDeviceTypes() {
        return join(WIFI_TYPES);
    }

    /**
     * The order in which device lists are read (appended to a device query).
     */
    public static String getExtraCondition() {
        return "order by device.deviceType asc, device.model asc, device.createTime asc";
    }

    /**
     * Every device type the lists show: all known types but the hubs' own endpoints.
     */
    public static List<Integer> getAllDeviceTypes() {
        List<Integer> types = new ArrayList<Integer>();
        for (int type = 0; type <= 120; type++) {
            if (!in(SYSTEM_TYPES, type)) {
                types.add(type);
            }
        }
        return types;
    }

    public static List<Integer> getExcludedDeviceTypes() {
        return Arrays.asList(SYSTEM_TYPES);
    }

    public static boolean isExcludedDevice(Device device) {
        return device == null || in(SYSTEM_TYPES, device.getDeviceType());
    }

    /**
     * Types the user controls or sets from a page of their own (rooms, diagnosis, device manager, the
     * scene and timer editors): every listed type, as the hubs' own endpoints are not controlled.
     */
    public static List<Integer> getControllableTypes() {
        return getAllDeviceTypes();
    }

    /**
     * Types switched directly from a list or widget: on/off devices and curtains.
     */
    public static List<Integer> getAuthorityDeviceTypes() {
        List<Integer> types = new ArrayList<Integer>(Arrays.asList(ON_OFF_TYPES));
        types.addAll(Arrays.asList(CURTAIN_TYPES));
        return types;
    }

    public static int[] getSecurityDeviceTypes() {
        return SECURITY_TYPES.clone();
    }

    public static String arrayToString(int[] values) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(values[i]);
        }
        return builder.toString();
    }

    /**
     * 'a','b' for an SQL IN list; quotes inside a value are doubled.
     */
    public static String joinForInClause(List<String> values) {
        StringBuilder builder = new StringBuilder();
        if (values != null) {
            for (String value : values) {
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append('\'').append(value == null ? "" : value.replace("'", "''")).append('\'');
            }
        }
        return builder.toString();
    }

    public static String buildUidList(List<String> uids) {
        return joinForInClause(uids);
    }

    public static Map<String, Boolean> buildDeviceStatusMap(List<Device> devices, List<DeviceStatus> statuses) {
        Map<String, Boolean> map = new ConcurrentHashMap<String, Boolean>();
        if (statuses != null) {
            for (DeviceStatus status : statuses) {
                if (status != null && status.getDeviceId() != null) {
                    map.put(status.getDeviceId(), status.isOnline());
                }
            }
        }
        return map;
    }

    // ------------------------------------------------------------------ decisions by type

    public static boolean isScreenCurtain(int deviceType) {
        return deviceType == 3;
    }

    public static boolean isCurtainType(int deviceType) {
        return in(CURTAIN_TYPES, deviceType);
    }

    /**
     * Curtains whose reported position counts from the other end (100 is closed).
     */
    public static boolean isReversedPosition(int deviceType) {
        return deviceType == 109;
    }

    public static boolean isOnOffDevice(Device device) {
        return device != null && in(ON_OFF_TYPES, device.getDeviceType());
    }

    public static boolean isStatelessDevice(Device device) {
        return device != null && in(STATELESS_TYPES, device.getDeviceType());
    }

    public static boolean isRemoteDeviceType(int deviceType) {
        return in(REMOTE_TYPES, deviceType);
    }

    public static boolean isIrControlDevice(Device device) {
        return device != null && isRemoteDeviceType(device.getDeviceType())
                && (device.getDeviceType() != 5 || device.getAppDeviceId() == 65533);
    }

    /**
     * A remote from the IR code library (it has an IR device id), not a learned one.
     */
    public static boolean isBrandDevice(Device device) {
        return device != null && isRemoteDeviceType(device.getDeviceType()) && !TextUtils.isEmpty(device.getIrDeviceId());
    }

    public static boolean isSystemDeviceType(int deviceType) {
        return in(SYSTEM_TYPES, deviceType);
    }

    public static boolean isSubDevice(int deviceType) {
        return isRemoteDeviceType(deviceType);
    }

    /**
     * A sub device takes the status of the device that shares its ext address.
     */
    public static boolean isExtAddrStatusDevice(String uid, String deviceId) {
        Device device = DeviceDao.getInstance().getDeviceById(deviceId);
        return device != null && isSubDevice(device.getDeviceType());
    }

    /**
     * Devices deleted by their own id, not with every endpoint of their ext address.
     */
    public static boolean isDeleteByDeviceId(Device device) {
        return isIrControlDevice(device) || (device != null && in(WIFI_TYPES, device.getDeviceType()));
    }

    public static boolean isRestrictedDevice(Device device) {
        return device != null && in(WIFI_TYPES, device.getDeviceType());
    }

    public static boolean isControllable(Device device) {
        return device != null && getAuthorityDeviceTypes().contains(device.getDeviceType());
    }

    public static boolean canAuthorize(Device device) {
        return device != null && !isSystemDeviceType(device.getDeviceType());
    }

    public static boolean isSupportedType(int deviceType) {
        return !isRemoteDeviceType(deviceType) && !in(STATELESS_TYPES, deviceType);
    }

    /**
     * Hubs and Wi-Fi devices report their own online state; the others take their hub's.
     */
    public static boolean hasOwnOnlineStatus(int deviceType) {
        return in(SYSTEM_TYPES, deviceType) || in(WIFI_TYPES, deviceType) || deviceType == 14;
    }

    public static boolean hasOnlineStatus(int deviceType) {
        return !isRemoteDeviceType(deviceType) && !in(STATELESS_TYPES, deviceType);
    }

    /**
     * Types whose model names end in a firmware version ("...V21").
     */
    public static boolean isModelWithVersion(int deviceType) {
        return in(WIFI_TYPES, deviceType);
    }

    /**
     * Curtains report their moving position often; their refresh is coalesced.
     */
    public static boolean needsDelayedRefresh(int deviceType) {
        return isCurtainType(deviceType);
    }

    public static boolean isLearnedOrder(String order) {
        return "ir control".equals(order);
    }

    /**
     * Errors of an unbind after which the device is gone from the server all the same.
     */
    public static boolean isUnbindError(int result) {
        return result == 26;
    }

    /**
     * The device type of a model from its endpoint set (a JSON list of endpoints with deviceType);
     * -1 when unknown.
     */
    public static int getTypeCode(String endpointSet) {
        if (!TextUtils.isEmpty(endpointSet)) {
            try {
                JSONArray endpoints = new JSONArray(endpointSet);
                if (endpoints.length() > 0) {
                    JSONObject endpoint = endpoints.getJSONObject(0);
                    return endpoint.optInt("deviceType", -1);
                }
            } catch (Exception e) {
                DebugLog.getCommAlt().warn("endpointSet:" + endpointSet);
            }
        }
        return -1;
    }

    /**
     * The build for the BLE lock brand: it sets up a lock's hub itself.
     */
    public static boolean isHubBuild() {
        return "OEM_FCSmartHome".equals(AppConfig.AppConfig);
    }

    // ------------------------------------------------------------------ local removal

    /**
     * Removes a device the server no longer has from the local data.
     */
    public static void removeDevice(String uid, String deviceId) {
        DebugLog.getCommAlt().info("remove device " + deviceId + " of " + uid);
        if (!TextUtils.isEmpty(deviceId)) {
            DeviceDao.getInstance().deleteDevice(deviceId);
        }
    }

    public static void removeDevice(Context context, Device device) {
        if (device != null) {
            removeDevice(device.getUid(), device.getDeviceId());
        }
    }
}
