/*
 * Answers yes/no questions about devices for the rest of the app. Most checks compare a Device's
 * numeric type or its model string against fixed sets. The uid-based checks first resolve a model
 * through queryModel (memory, then saved preferences, then the gateway table), then derive a wifi
 * flag or a type code from it. Three static ConcurrentHashMaps are shared by every caller, and
 * results found through the database or endpoints are written back to them so later calls skip the
 * queries; nothing here removes entries. Static methods reach the instance-level lookups through
 * the lazily created singleton.
 */
package com.zenlavex.homemate.core.capability;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.dao.CameraInfoDao;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.DeviceDescDao;
import com.zenlavex.homemate.dao.GatewayDao;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.CameraInfo;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceQueryUnbind;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.config.SharedPrefs;
import com.zenlavex.homemate.prefs.GatewayCachePrefs;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.DeviceTypeUtil;
import com.zenlavex.homemate.util.DeviceFeatureUtil;
import com.zenlavex.homemate.util.BindDeviceUtil;
import com.zenlavex.homemate.util.VersionUtil;
import com.zenlavex.homemate.util.StringUtil;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Device model and type checks, backed by in-memory caches.
 */
public class DeviceCapabilities {

    /**
     * Camera table access, used only by isCameraUidWithType to read a camera's type by uid.
     */
    private CameraInfoDao cameraInfoManager = new CameraInfoDao();
    /**
     * Device table handle used by isType57Uid, which re-fetches it if it is null; the static
     * checks call DeviceDao.getInstance() directly instead.
     */
    private DeviceDao deviceManager = DeviceDao.getInstance();
    /**
     * Source of endpoint sets for isHostUid and isAlarmHostUid, and of the wifi flag for models
     * that match none of the prefixes in getWifiFlagByModel.
     */
    private DeviceDescDao deviceQueryService = new DeviceDescDao();

    /**
     * Maps uid to model. It is filled by cacheModel and read first by queryModel; being static, it
     * is shared by the single instance and by all static callers.
     */
    private static ConcurrentHashMap<String, String> modelCache;
    /**
     * Mixed-key map. Uid keys hold 0x43, 0x1e or an endpoint-derived type code; deviceId keys hold
     * 67001 for host-linked or 0x7531 for router-linked devices. Checks read entries that other
     * checks wrote, so a uid marked 0x43 by isHostDevice answers isHostUid from that entry rather
     * than from endpoints.
     */
    private static ConcurrentHashMap<String, Integer> deviceTypeCache;
    /**
     * Maps uid to wifi flag. Only values other than -1 are stored, so an unresolvable uid is
     * looked up again on every call.
     */
    private static ConcurrentHashMap<String, Integer> wifiFlagCache;

    static {
        // ConcurrentHashMap rejects null keys and values, which is why every put into these maps
        // is preceded by a non-empty check on the key.
        modelCache = new ConcurrentHashMap<String, String>();
        deviceTypeCache = new ConcurrentHashMap<String, Integer>();
        wifiFlagCache = new ConcurrentHashMap<String, Integer>();
    }

    /**
     * Private so that InstanceHolder creates the only instance.
     */
    private DeviceCapabilities() {
    }

    public final static DeviceCapabilities getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder idiom: the JVM initialises InstanceHolder on the first getInstance call, so the
     * instance is created once and lazily without explicit locking.
     */
    private static class InstanceHolder {
        private final static DeviceCapabilities instance = new DeviceCapabilities();
    }

    /**
     * True only for a model exactly equal, case-sensitively, to one of the six listed model ids; a
     * null device or null model gives false.
     */
    public static boolean isHubModelDevice(Device device) {
        if (device != null && device.getModel() != null) {
            String model = device.getModel();
            return model.equals("1ccaa94c49a84abaa9e38687913947ba") || model.equals("d0e857bfd54f4a12816295db3945a421")
                    || model.equals("987b1869e4944218aa0034750d4ac585") || model.equals("b467083cfc864f5e826459e5d8ea6079")
                    || model.equals("b5db59bfd81e4f1f95dc57fdbba17931") || model.equals("2f077707a13f4120846e0775df7e2efe");
        } else {
            return false;
        }
    }


    public static boolean isSensorHubDevice(Device device) {
        if (device == null) {
            return false;
        }
        String model = device.getModel();
        // Null and empty models are handled by isSensorHubModel, which returns false for them.
        return isSensorHubModel(model);
    }

    public static boolean isSensorHubModel(String model) {
        boolean isSensorModel = false;
        if (model != null && !StringUtil.isEmpty(model)) {
            // Exact, case-sensitive match against the two listed model ids.
            isSensorModel = model.equals("bf571aa9578d4e2d8519096ecd24085e") ||
                    model.equals("b74dc613d57047ddad609b7b3d36e01c");
        }
        return isSensorModel;
    }

    public static boolean isPlugDevice(Device device) {
        if (device == null) {
            return false;
        }
        String model = device.getModel();
        return isPlugModel(model);
    }

    public static boolean isPlugModel(String model) {
        boolean isPlugModel = false;
        if (model != null && !StringUtil.isEmpty(model)) {
            // Exact, case-sensitive match against a single model id; null or empty gives false.
            isPlugModel = model.equals("43bebe0163dc4b90b1c1ee791e01a545");
        }
        return isPlugModel;
    }

    /**
     * Checks whether the model of the uid starts with HUB1 or VIH1, or is a host or alarm host.
     *
     * @param uid
     * @return
     */
    public static boolean isGatewayUid(Context context, String uid) {
        // Resolves the model via queryModel, then upper-cases it so the prefix test ignores case:
        // "hub1-a" becomes "HUB1-A" and matches at index 0. The resolved model string, not the
        // uid, is passed on to isHostUid and isAlarmHostUid. The context argument is never read.
        if (!TextUtils.isEmpty(uid)) {
            String model = DeviceCapabilities.getInstance().queryModel(uid);
            if (!TextUtils.isEmpty(model)) {
                String value = model.toUpperCase();
                if (value.indexOf("HUB1".toUpperCase()) == 0
                        || value.indexOf("VIH1".toUpperCase()) == 0 || DeviceCapabilities.getInstance()
                        .isHostUid(model) || DeviceCapabilities.getInstance().isAlarmHostUid(model)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }


    /**
     * Checks whether the model of the uid starts with MixpadHost.
     *
     * @param context
     * @param uid
     * @return
     */
    public static boolean isMixpadHostUid(Context context, String uid) {
        // There is no empty-uid check here; queryModel returns null for an empty uid, which leads
        // to false. The prefix test is case-insensitive: "mixpadhost-x" becomes "MIXPADHOST-X" and
        // matches.
        String model = DeviceCapabilities.getInstance().queryModel(uid);
        if (!TextUtils.isEmpty(model)) {
            if (model.toUpperCase().indexOf("MixpadHost".toUpperCase()) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Kettles (type 101) with the red tea / baby formula / honey programmes. None of the kettle models
     * this app knows has them, so every kettle gets the baby formula / dessert / soup programmes.
     */
    public static boolean supportsRedTeaMode(Device device) {
        // Returns false for every input, including null, so callers always take the non-red-tea
        // branch.
        return false;
    }

    /**
     * A Bluetooth device (it has a Bluetooth address).
     */
    public static boolean isBleDevice(Device device) {
        // A null device or an empty Bluetooth address gives false; the address content itself is
        // not checked.
        return device != null && !TextUtils.isEmpty(device.getBlueExtAddr());
    }

    /**
     * Checks whether the uid is the saved MixPad hub uid.
     *
     * @param uid
     * @return
     */
    public static boolean isMixpadHubUid(String uid) {
        // Compares against the value stored under KEY_MIXPAD_HUB_UID. An empty uid returns false
        // before preferences are read, so an empty stored value can never match.
        if (!TextUtils.isEmpty(uid)) {
            return StringUtil.isEqual(uid, SharedPrefs.getString("KEY_MIXPAD_HUB_UID"));
        } else {
            return false;
        }
    }

    public static boolean isValidUid(String uid) {
        // Validity here depends only on the bind version recorded for the uid passing
        // VersionUtil.isAtLeast330; the uid's format is not examined.
        String version = BindDeviceUtil.getBindVersion(uid);
        return VersionUtil.isAtLeast330(version);
    }

    public static boolean isRemoteControlDevice(Device device) {
        // Four listed model ids, compared constant-first so a device with a null model gives false
        // rather than throwing.
        if (device != null
                && ("9fbf0f1fc370403aae30886c2fcc6cf1".equals(device.getModel()) || "569a0cf195154c4f8282ef931265d33c".equals(device.getModel())
                || "120cbaca18a54675ab501a696d469805".equals(device.getModel()) || "5834462077cb41fdbea80c8b071e1e24".equals(device.getModel()))) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSwitchPanelDevice(Device device) {
        // Six listed model ids. The same six also appear in isSpecialTypeOrModel, and two of them
        // have their own single-model checks, isModel447fDevice and isModel444dDevice.
        if (device != null
                && ("9f1b8a92e78d49b4ab8742a30b04e2c3".equals(device.getModel())
                || "87f2c4c4623149b6a96cdbed54445596".equals(device.getModel())
                || "447f09f2bcf04b5d8d5696c56ae5dc95".equals(device.getModel())
                || "cf31218e11c547179c9c9ade6a492799".equals(device.getModel())
                || "6e2f218bd0684a75886b2f9b543186b0".equals(device.getModel())
                || "444d25f1e5824f0e949339e2bb8b9da0".equals(device.getModel()))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Door locks (types 21 and 107), and the kinds whose conditions name only the opening user.
     */
    public static boolean isLock(Device device) {
        // Type 21, or type 107 through isType107Device, which also guards against null.
        return device != null && (device.getDeviceType() == 21 || isType107Device(device));
    }

    public static boolean isBasicLock(Device device) {
        // Type 21 locks that fall into none of the isSpecialDevice groups; a type 107 lock never
        // qualifies because its type is not 21.
        return device != null && device.getDeviceType() == 21 && !isSpecialDevice(device);
    }

    public static boolean isBleLock(Device device) {
        // Any lock, of either type, that has a non-empty Bluetooth address.
        return isLock(device) && isBleDevice(device);
    }

    public static boolean isWifiLock(Device device) {
        // Only the type 107 test is needed, because isLock would accept every type 107 device
        // anyway.
        return isType107Device(device);
    }

    public static boolean isCameraLock(Device device) {
        // isLock rejects null first, so short-circuit && keeps device.getModel() from being called
        // on a null device.
        return isLock(device) && isCameraModel(device.getModel());
    }

    /**
     * Devices whose status is reported by a dimming colour light (type 30) on the same hub.
     */
    public static boolean hasOldColorLight(Device device) {
        // Runs a database query on every call, looking for any type 30 device that shares this
        // device's uid. A type 30 device is excluded, so it is never counted as its own reporter.
        return device != null && device.getDeviceType() != 30
                && DeviceDao.getInstance().queryDeviceByType(device.getUid(), new int[]{30}) != null;
    }

    /**
     * Devices whose status is reported by a third-party control (type 67) on the same hub.
     */
    public static boolean hasThirdPartyControl(Device device) {
        // Same pattern as hasOldColorLight with type 67: one database query per call, and a type
        // 67 device itself always gives false.
        return device != null && device.getDeviceType() != 67
                && DeviceDao.getInstance().queryDeviceByType(device.getUid(), new int[]{67}) != null;
    }

    public static boolean isType107Device(Device device) {
        return device != null && device.getDeviceType() == 107;
    }

    public static boolean isCurtainDevice(Device device) {
        // Matches either of two model ids; the second one is also matched on its own by
        // isModel77d7Device.
        return device != null && ("c5a37087a84c4110a998bff61a4a3527".equals(device.getModel()) || "77d7db0814894e96b14062f71c508c3a".equals(device.getModel()));
    }

    public static boolean isModel77d7Device(Device device) {
        return device != null && "77d7db0814894e96b14062f71c508c3a".equals(device.getModel());
    }

    public static boolean isModel444dDevice(Device device) {
        return device != null && "444d25f1e5824f0e949339e2bb8b9da0".equals(device.getModel());
    }

    public static boolean isModel447fDevice(Device device) {
        return device != null && "447f09f2bcf04b5d8d5696c56ae5dc95".equals(device.getModel());
    }

    public static boolean isNonStandardDevice(Device device) {
        // True for every non-null device whose model differs from that one id, including a device
        // whose model is null.
        return device != null && !"87f2c4c4623149b6a96cdbed54445596".equals(device.getModel());
    }

    public static boolean isSpecialDevice(Device device) {
        // Union of five groups. Each member check handles null, so a null device gives false.
        return isRemoteControlDevice(device) || isSwitchPanelDevice(device) || isModel2d56Device(device) || isType107Device(device)
                || isCurtainDevice(device);
    }

    /**
     * Is a host device.
     *
     * @param device
     * @return
     */
    public static boolean isHostDevice(Device device) {
        // 0x43 is 67 in decimal. A device passes either by its own type or by being host-linked,
        // which may query the database.
        boolean isHostDevice = (device != null)
                && (device.getDeviceType() == 0x43 || isHostLinkedDevice(device));
        if (isHostDevice && !TextUtils.isEmpty(device.getUid())) {
            // Side effect: a positive answer stores 0x43 under the uid, which isHostLinkedDevice
            // and isHostUid later read from deviceTypeCache.
            deviceTypeCache.put(device.getUid(), 0x43);
        }
        return isHostDevice;
    }

    /**
     * Check is a device link to host.
     *
     * @param device
     * @return
     */
    public static boolean isHostLinkedDevice(Device device) {
        boolean isHostLinkedDevice = false;
        // Host devices themselves and types 0x2C and 0x2D (44 and 45) are never treated as
        // host-linked.
        if (device != null && device.getDeviceType() != 0x43 && device.getDeviceType() != 0x2C && device.getDeviceType() != 0x2D) {
            String deviceId = device.getDeviceId();
            // Lookup order is the deviceId entry, then the uid entry, then the database. A cached
            // deviceId value of 67001 means host-linked; any other value, such as 0x7531 written
            // by isRouterLinkedDevice, means not, without a query.
            if (!TextUtils.isEmpty(deviceId) && deviceTypeCache.containsKey(deviceId)) {
                isHostLinkedDevice = deviceTypeCache.get(deviceId) == 67001;
            } else if (!TextUtils.isEmpty(device.getUid()) && deviceTypeCache.containsKey(device.getUid())) {
                // A uid stored as 0x43, by isHostDevice or by an earlier lookup, marks every
                // device under that uid as host-linked.
                isHostLinkedDevice = deviceTypeCache.get(device.getUid()) == 0x43;
            } else if (!TextUtils.isEmpty(deviceId)) {
                // Example: deviceId "d1" and uid "u1" are both uncached, and the host row has type
                // 0x43, so the result is true. d1→67001 and u1→0x43 are then stored, and the next
                // call for any device with uid "u1" is answered from the cache.
                Device hostDevice = DeviceDao.getInstance().getHostDevice(device.getDeviceId());
                isHostLinkedDevice = hostDevice != null && hostDevice.getDeviceType() == 0x43;
                if (isHostLinkedDevice) {
                    // Only positive results are cached; a device with no host-typed parent
                    // triggers the database query again on every call.
                    deviceTypeCache.put(deviceId, 67001);
                    if (!TextUtils.isEmpty(device.getUid())) {
                        deviceTypeCache.put(device.getUid(), 0x43);
                    }
                }
            }
        }
        return isHostLinkedDevice;
    }

    /**
     * Is controllable device. Host is a controller.
     *
     * @param device
     * @return
     */
    public static boolean isControllableDevice(Device device) {
        boolean isControllableDevice = false;
        // Logs the device before any check runs, including when it is null.
        DebugLog.getCommAlt().debug(device);
        // isHostDevice passes for type 0x43 or for a host-linked device, and the host type itself
        // is excluded below. As a result, only host-linked devices whose type is outside the
        // excluded list are controllable. This call may also record the uid as 0x43.
        if (isHostDevice(device)) {
            int deviceType = device.getDeviceType();
            // The excluded types in decimal are 67, 32, 5, 6, 58, 59, 7, 60 and 119. Example: a
            // host-linked type 34 device gives true; a host-linked type 32 device gives false.
            isControllableDevice = deviceType != 0x43 && deviceType != 0x20 && deviceType != 0x5 && deviceType != 0x6 && deviceType != 0x3A && deviceType != 0x3B && deviceType != 0x07 && deviceType != 0x3C && deviceType != 0x77;
        }
        return isControllableDevice;
    }

    /**
     * Whether the Device is the socket
     *
     * @param device
     * @return
     */
    public static boolean isOutletDevice(Device device) {
        boolean isOutlet = false;

        if (device != null) {
            int deviceType = device.getDeviceType();
            // An outlet must therefore be host-linked and controllable, not merely of type 34 or
            // 42.
            isOutlet = isControllableDevice(device)
                    && (deviceType == 34 || deviceType == 42);
        }

        return isOutlet;
    }

    /**
     * Is host sub device.
     *
     * @param device
     * @return
     */
    public static boolean isHostSubDevice(Device device) {
        boolean isHostSubDevice = false;
        if (device != null) {
            int deviceType = device.getDeviceType();
            // The exclusions in decimal are 52, 58, 7, 5, 6, 59, 32, 60 and 119. Compared with
            // isControllableDevice, this list adds 52 and omits 67, a type that isHostLinkedDevice
            // never accepts anyway.
            isHostSubDevice = isHostLinkedDevice(device)
                    && deviceType != 0x34
                    && (deviceType != 58
                    && deviceType != 7
                    && deviceType != 5 && deviceType != 6 && deviceType != 59
                    && deviceType != 32
                    && deviceType != 60 && deviceType != 119);
        }
        return isHostSubDevice;
    }

    public static boolean isPanelType(int type) {
        // The four panel types 46 to 49; all of them are also accepted by isSensorType.
        return type == 46
                || type == 48
                || type == 47
                || type == 49;
    }

    public static boolean isSensorType(int type) {
        // Eleven sensor types, among them the four panel types and 93, whose sub types are
        // examined by isSpecialTypePair and isSubTypeDevice.
        return type == 26
                || type == 46
                || type == 47
                || type == 48
                || type == 49
                || type == 27
                || type == 25
                || type == 55
                || type == 54
                || type == 56
                || type == 93;
    }

    public static boolean isHubOrHostDevice(Device device) {
        // Short-circuit: when isRouterDevice is true, isHostDevice is not called, so its 0x43
        // caching does not happen for that device.
        return isRouterDevice(device) || isHostDevice(device);
    }

    /**
     * Hubs and hosts: their firmware is asked for by their uid, not as a Wi-Fi device's.
     */
    public static boolean isExcludedFromVersionCheck(Device device) {
        // Any hub or host, including devices that are only linked to one, since both checks accept
        // linked devices.
        return isHubOrHostDevice(device);
    }

    public static boolean isBridgeDevice(Device device) {
        // Host-linked or router-linked. Each check may hit the database when nothing is cached for
        // the device.
        return device != null && (isHostLinkedDevice(device) || isRouterLinkedDevice(device));
    }

    public static boolean isRelayDevice(Device device) {
        // Java binds && tighter than ||, so this reads (non-null, host-linked and not
        // controllable) or router-linked. A router-linked device qualifies regardless of
        // controllability, and isRouterLinkedDevice handles null itself.
        return device != null && isHostLinkedDevice(device) && !isControllableDevice(device) || isRouterLinkedDevice(device);
    }

    public static boolean isRouterDevice(Device device) {
        // 0x1e is 30 in decimal. Either the device's own type or a router link qualifies.
        boolean isRouterDevice = device != null && (device.getDeviceType() == 0x1e || isRouterLinkedDevice(device));
        if (isRouterDevice && !TextUtils.isEmpty(device.getUid())) {
            // Positive answers store 0x1e under the uid, which isRouterLinkedDevice reads on its
            // second lookup step.
            deviceTypeCache.put(device.getUid(), 0x1e);
        }
        return isRouterDevice;
    }

    public static boolean isRouterLinkedDevice(Device device) {
        boolean isRouterLinkedDevice = false;
        // Mirrors isHostLinkedDevice with router values: deviceId entries of 0x7531 (30001) and
        // uid entries of 0x1e mean router-linked. Routers and types 44 and 45 are excluded.
        if (device != null && device.getDeviceType() != 0x1e && device.getDeviceType() != 0x2C && device.getDeviceType() != 0x2D) {
            String deviceId = device.getDeviceId();
            if (!TextUtils.isEmpty(deviceId) && deviceTypeCache.containsKey(deviceId)) {
                // A deviceId entry of 67001, left by the host path, answers false here without a
                // query.
                isRouterLinkedDevice = deviceTypeCache.get(deviceId) == 0x7531;
            } else if (!TextUtils.isEmpty(device.getUid()) && deviceTypeCache.containsKey(device.getUid())) {
                isRouterLinkedDevice = deviceTypeCache.get(device.getUid()) == 0x1e;
            } else if (!TextUtils.isEmpty(deviceId)) {
                // Not cached yet: look the device up in the database
                Device hostDevice = DeviceDao.getInstance().getHostDevice(device.getDeviceId());
                // The parent row returned by getHostDevice makes the device router-linked only
                // when its type is 0x1e.
                isRouterLinkedDevice = hostDevice != null
                        && hostDevice.getDeviceType() == 0x1e;
                if (isRouterLinkedDevice) {
                    // As in the host path, only positive results are cached; a negative result is
                    // queried again on the next call.
                    deviceTypeCache.put(deviceId, 0x7531);
                    if (!TextUtils.isEmpty(device.getUid())) {
                        deviceTypeCache.put(device.getUid(), 0x1e);
                    }
                }
            }
        }
        return isRouterLinkedDevice;
    }

    public static boolean isUnboundRouterDevice(Device device) {
        // Router-linked and with company exactly "-1", ignoring case. The constant-first call
        // makes a null company give false.
        return device != null
                && isRouterLinkedDevice(device) && "-1".equalsIgnoreCase(device.getCompany());
    }

    public static boolean isSameDevice(Action action, Action action1) {
        if (action != null && action1 != null) {
            String device = action.getDeviceId();
            String device2 = action1.getDeviceId();
            if (!TextUtils.isEmpty(device) && !TextUtils.isEmpty(device2)) {
                // By local device id
                Device deviceById = DeviceDao.getInstance().getDeviceById(device);
                // Both action ids must resolve to stored devices. The comparison is between the
                // deviceIds of the loaded rows, so even two actions with equal ids give false when
                // no row is found.
                Device deviceById2 = DeviceDao.getInstance().getDeviceById(device2);
                if (deviceById != null && deviceById2 != null) {
                    return StringUtil.isEqual(deviceById.getDeviceId(),
                            deviceById2.getDeviceId());
                }
            }
        }
        return false;
    }

    public static boolean isCameraModel(String model) {
        boolean isCameraModel = false;
        if (!StringUtil.isEmpty(model)) {
            // The same five camera model ids as isCameraModelDevice, compared case-sensitively.
            isCameraModel = model.equals("cbf2ad4b5fd24f568ecabec7f07b0531")
                    || model.equals("41654594ee0a44838e94c1818d3f564b")
                    || model.equals("5ada958e51094db480eb2fa52964cdd0")
                    || model.equals("7bf71c67d8494a78977d659043284a52")
                    || model.equals("5f92953cb8414fc59de51d269443d0a9");
        }
        return isCameraModel;
    }

    /**
     * Checks is E1B7 device.
     *
     * @param device the device
     * @return the boolean
     */
    public static boolean isModelE1b7Device(Device device) {
        // Case-insensitive match against one model id; a null model gives false.
        return device != null && device.getModel() != null && device.getModel().equalsIgnoreCase("e1b7b3a1a82b4beda41481a3943d941d");
    }


    public static boolean isSpecialModelDevice(Device device) {
        // Case-insensitive match against the four listed ids.
        return device != null && device.getModel() != null && (device.getModel().equalsIgnoreCase("cdf36cb86b964b47855f0c188d79dbdf") || device.getModel().equalsIgnoreCase("1f7c51362dee4578bca9bd53d64a06fd") || device.getModel().equalsIgnoreCase("a9259fc37aad447ea6633a23f07bec7b") || device.getModel().equalsIgnoreCase("68c8441256624539bb71c10e0b8a0402"));
    }

    /**
     * Checks is E1B7 device which type not equals to 19.
     *
     * @param device the device
     * @return the boolean
     */
    public static boolean isModelE1b7NonType19(Device device) {
        // This is the same condition that makes canUseDevice refuse a device.
        return isModelE1b7Device(device) && ((device.getDeviceType() != 19) );
    }

    /**
     * Checks is E1B7 uid.
     *
     * @param uid the uid
     * @return the boolean
     */
    public static boolean isModelE1b7Uid(String uid) {
        // Loads the latest device row whose uid column equals the uid; when no row is found, the
        // null device gives false.
        Device hDevice = DeviceDao.getInstance().getLatestDeviceByColumn("uid", uid);
        return isModelE1b7Device(hDevice);
    }

    public static boolean isSpecialModelByName(String model) {
        // Case-insensitive match against three ids; a null model gives false.
        return model != null && (model.equalsIgnoreCase("3c4e4fc81ed442efaf69353effcdfc5f") ||
                model.equalsIgnoreCase("51725b7bcba945c8a595b325127461e9") || model.equalsIgnoreCase("ff79f9de706240269103bb6314eb2e7e"));
    }

    public static boolean isSc10OrSn10Device(Device device) {
        // Despite the name, this is also true for the SC20 and SC30 models.
        return (device != null) && (isSc10Model(device.getModel()) || isSc20OrSc30Model(device.getModel()));
    }

    public static boolean isSc10Model(String model) {
        // startsWith is case-sensitive while equalsIgnoreCase is not. For example, "SC10-A" and
        // "sc10" match, but "sc10-a" does not.
        return model != null && (model.startsWith("SC10") || model.equalsIgnoreCase("SC10") || model.startsWith("SN10")
                || model.equalsIgnoreCase("SN10"));
    }

    public static boolean isSc20OrSc30Model(String model) {
        return model != null && (isSc20Model(model) || isSc30Model(model));
    }

    public static boolean isSc20Model(String model) {
        // Only the two exact names, ignoring case; there is no prefix test, unlike isSc10Model.
        return model != null && (model.equalsIgnoreCase("SC20-PT") || model.equalsIgnoreCase("SC20Test"));
    }

    public static boolean isSc1xxModel(String model) {
        // The same model set that isSc10OrSn10Device tests through the device's model.
        return model != null && (isSc10Model(model) || isSc20OrSc30Model(model));
    }

    public static boolean isSc30Model(String model) {
        return model != null && (model.equalsIgnoreCase("SC30PT") || model.equalsIgnoreCase("SC-308BA"));
    }

    public static boolean canUseDevice(Device device, boolean isDeviceOffGray) {
        // A device with the E1b7 model is usable only when its type is 19; any other type is
        // refused before the controllability test.
        if (device == null || (isModelE1b7Device(device) && !(device.getDeviceType() == 19))) {
            return false;
        }
        if (DeviceTypeUtil.isControllable(device)) {
            // For controllable devices, isDeviceOffGray=true accepts the device without a feature
            // check; otherwise DeviceFeatureUtil decides. Devices that are not controllable are
            // always accepted.
            return isDeviceOffGray || DeviceFeatureUtil.isFeatureSupported(device);
        }
        return true;
    }

    public static boolean isModel847dDevice(Device device) {
        return device != null && "847d7a23c3234e978e57e446d7bf917d".equalsIgnoreCase(device.getModel());
    }

    public static boolean isModelFd3dDevice(Device device) {
        return device != null && "fd3da8115bc3465aa6282e1f3f220b1c".equalsIgnoreCase(device.getModel());
    }

    public static boolean isModel2d56Device(Device device) {
        // Unlike the neighbouring single-model checks, this match is case-sensitive.
        return device != null && "2d560e57434b4e1390b705f72a239b55".equals(device.getModel());
    }

    public static boolean isMixpadHostPrefix(String model) {
        // Lower-cases both sides so the prefix match ignores case; for example "MIXPADHOST1"
        // becomes "mixpadhost1" and matches.
        return !TextUtils.isEmpty(model) && model.toLowerCase().indexOf("MixpadHost".toLowerCase()) == 0;
    }

    public static boolean isHubOrMixpadUid(Context context, String uid) {
        // The model is resolved here and again inside isGatewayUid. When the first lookup finds a
        // model, modelCache serves the second.
        String model = getInstance().queryModel(uid);
        return isGatewayUid(context, uid) || isMixpadHostPrefix(model);
    }

    /**
     * Is host uid.
     *
     * @param uid the uid
     * @return the boolean
     */
    public boolean isHostUid(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            // The prefix test is case-sensitive and returns before the cache is consulted.
            if (uid.startsWith("MixpadHost")){
                return true;
            }
            int deviceType;
            // The cached value may have been written by isHostDevice (0x43), by isRouterDevice
            // (0x1e) or by an endpoint lookup; only 114 counts as a host.
            if (deviceTypeCache.containsKey(uid)) {
                deviceType = deviceTypeCache.get(uid);
            } else {
                // By endpoints
                deviceType = DeviceTypeUtil.getTypeCode(deviceQueryService.getEndpointSet(uid));
                // Only non-negative codes are cached, so a key whose endpoints yield a negative
                // code is queried again on every call.
                if (deviceType >= 0) {
                    deviceTypeCache.put(uid, deviceType);
                }
            }
            return deviceType == 114;
        }
        return false;
    }

    /**
     * Cache model.
     *
     * @param uid
     * @param model
     */
    public void cacheModel(String uid, String model) {
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(model)) {
            // Writes both the memory map and saved preferences. An empty uid or model is ignored,
            // which also keeps nulls out of the ConcurrentHashMap.
            modelCache.put(uid, model);
            GatewayCachePrefs.saveGatewayModel(uid, model);
        }
    }

    /**
     * Query model of hub by devUid.
     *
     * @param _uid the devUid
     * @return the model
     */
    public String queryModel(String _uid) {

        String model = null;
        if (!TextUtils.isEmpty(_uid)) {
            // By local cache
            model = modelCache.get(_uid);
            // Example: the first call for uid "u1" misses memory and preferences, finds "HUB1-X"
            // in the gateway table, and cacheModel stores it in both places. Later calls return
            // from modelCache. A model found in preferences is also re-saved there through
            // cacheModel.
            if (TextUtils.isEmpty(model)) {
                // By SharedPrefs
                model = GatewayCachePrefs.getGatewayModel(_uid);
                if (TextUtils.isEmpty(model)) {
                    // By local database
                    model = GatewayDao.getInstance().getModelByUid(_uid);
                }
                if (!TextUtils.isEmpty(model)) {
                    cacheModel(_uid, model);
                } else {
                    // Misses are logged but not cached, so a uid with no model repeats all three
                    // lookups on every call.
                    DebugLog.getCommAlt().warn("Could not found model by " + _uid);
                }
            }
        }
        return model;

    }

    /**
     * Looks up the gateway model by uid.
     *
     * @param uid
     * @return
     */
    public String fetchModel(String uid) {
        String model = null;
        if (!TextUtils.isEmpty(uid)) {
            // Reads the gateway table directly, skipping both caches and leaving them unfilled.
            model = GatewayDao.getInstance().getModelByUid(uid);
        }
        return model;
    }

    private boolean isCameraOrSpecialUid(String uid, int deviceType) {
        boolean isCameraOrSpecialDev = false;
        // Types 43, 52, 29, 31, 30, 67, 57, 120, 66 and 65 give true, and type 14 always gives
        // false. Every other type is decided by the uid's wifi flag.
        switch (deviceType) {
            case 43:
            case 52:
            case 29:
            case 31:
            case 30:
            case 67:
                isCameraOrSpecialDev = true;
                break;
            case 14:
                break;
            case 57:
            case 120:
            case 66:
            case 65:
                isCameraOrSpecialDev = true;
                break;
            default:
                // The flag comes from wifiFlagCache or from the uid's model. Flag 1 is what
                // getWifiFlagByModel gives to E10, SOC and CLH prefixes, among others.
                if (getWifiFlagByUid(uid) == 1) {
                    isCameraOrSpecialDev = true;
                }
                break;
        }
        return isCameraOrSpecialDev;
    }

    /**
     * Devices addressed by their IR device id, as their actions are (background music 57, water
     * purifier 101); an IR remote's IR device id is its library remote id, not an address.
     */
    public boolean usesIrDeviceId(Device device) {
        // An IR device id must be present, and only types 57 and 101 use it.
        return device != null && !TextUtils.isEmpty(device.getIrDeviceId())
                && (device.getDeviceType() == 57 || device.getDeviceType() == 101);
    }

    public boolean isSupportedDevice(Device device) {
        // A device without a uid is never supported, whatever its type.
        if (device == null || (device.getUid() == null)) {
            return false;
        }
        // Checks run in order: hub or host, then camera model, then the type switch. Example: a
        // type 57 device with a uid fails the first two and passes the switch, giving true.
        if (isHubOrHostDevice(device) || isCameraModelDevice(device)) {
            return true;
        }
        return isCameraOrSpecialUid(device.getUid(), device.getDeviceType());
    }

    public boolean isCameraModelDevice(Device device) {
        if (device != null) {
            String model = device.getModel();
            // The constant-first equals makes a null model give false.
            if ("cbf2ad4b5fd24f568ecabec7f07b0531".equals(model) || "41654594ee0a44838e94c1818d3f564b".equals(model) || "5ada958e51094db480eb2fa52964cdd0".equals(model)
                    || "7bf71c67d8494a78977d659043284a52".equals(model) || "5f92953cb8414fc59de51d269443d0a9".equals(model)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check is controllable device uid.
     *
     * @param deviceUid the devUid
     * @return the boolean
     */
    public boolean isControllableUid(String deviceUid) {
        // Only flag 1 qualifies; an empty uid gives false without any lookup.
        return !StringUtil.isEmpty(deviceUid)
                && (getWifiFlagByUid(deviceUid) == 1);
    }

    /**
     * Is hub uid boolean.
     *
     * @param model the model
     * @return the boolean
     */
    public boolean isHubUid(String model) {
        // Uses the model string alone, with no uid cache. Example: "SOC-2" matches the SOC prefix,
        // giving flag 1 and so true.
        return getWifiFlagByModel(model) == 1;

    }

    public boolean isSpecialTypeDevice(Device device) {
        // Delegates to isSpecialTypeCode; a null device gives false.
        return device != null ? isSpecialTypeCode(device.getDeviceType()) : false;
    }

    /**
     * Is special type code boolean.
     *
     * @param type 设备类型
     * @return the boolean
     */
    public boolean isSpecialTypeCode(int type) {
        // Types 43, 29 and 116; type 116 is also in isSpecialTypeSet.
        return type == 43
                || type == 29
                || type == 116;
    }

    public boolean isCameraUidDevice(Device device) {
        return device != null ? isCameraUidWithType(device.getUid(), device.getDeviceType()) : false;
    }

    /**
     * Is camera uid with type.
     *
     * @param uid  the devUid
     * @param type the device type
     * @return the boolean
     */
    public boolean isCameraUidWithType(String uid, int type) {
        boolean isCameraUid = false;
        // Only type 14 is examined. A camera row of type 0 gives true; any other camera type, or
        // no row, gives false.
        if (type == 14) {
            CameraInfo camera = cameraInfoManager.findByUid(uid);
            if (camera != null) {
                isCameraUid = camera.getType() == 0;
            }
        }
        return isCameraUid;
    }

    public boolean isType43Device(Device device) {
        return device != null ? isType43Code(device.getDeviceType()) : false;
    }

    public boolean isType43Code(int type) {
        return type == 43;
    }

    public boolean isType52Code(int type) {
        return type == 52;
    }

    public boolean isType29Device(Device device) {
        return device != null ? isType29Code(device.getDeviceType()) : false;
    }

    public boolean isType29Code(int type) {
        return type == 29;
    }

    public boolean isModelUDevice(Device device) {
        return device != null ? isModelUCode(device.getModel()) : false;
    }


    public boolean isModel62f1Device(Device device) {
        return device != null ? isModel62f1Code(device.getModel()) : false;
    }

    /**
     * Is model 62f1 code boolean.
     *
     * @param model the model
     * @return the boolean
     */
    public boolean isModel62f1Code(String model) {
        // Case-insensitive match against one id; an empty model gives false.
        return !TextUtils.isEmpty(model)
                && model.equalsIgnoreCase("62f1da0474434509923b2dc947a0f14c");
    }

    public boolean isModelFamilyCode(String model) {
        // Case-insensitive match against three ids.
        return !TextUtils.isEmpty(model) &&
                (model.equalsIgnoreCase("04aa419575be4714a853a82be3f22035") || model.equalsIgnoreCase("98431e8c9e834776b414a40b2d8ddefb") ||
                        model.equalsIgnoreCase("6e269db61b8345069a5dc8783c3b7093"));
    }

    public boolean isModelUCode(String model) {
        boolean isU = false;
        if (model != null && !StringUtil.isEmpty(model)) {
            // Case-sensitive, while isS31Model matches the same id ignoring case.
            isU = model.equals("e08553a4ac694effbee945307655d9dc");
        }
        return isU;
    }

    public boolean isModelB003Device(Device device) {
        return device != null && device.getModel() != null && device.getModel().equalsIgnoreCase("b0032863607d4dac80809d39ce36261e");
    }

    public boolean isModel56Device(Device device) {
        return device != null ? isModel56Code(device.getModel()) : false;
    }

    public boolean isModel56Code(String model) {
        boolean is56 = false;
        if (model != null && !StringUtil.isEmpty(model)) {
            // Exact, case-sensitive match against two ids.
            is56 = model.equals("56d124ba95474fc98aafdb830e933789") ||
                    model.equals("f8b11bed724647e98bd07a66dca6d5b6");
        }
        return is56;
    }

    public boolean isModelWifiDevice(Device device) {
        return device != null ? isModelE10Code(device.getModel()) : false;
    }

    /**
     * Checks whether the model is the 2a91 model or starts with E10.
     *
     * @param model
     * @return
     */
    public boolean isModelE10Code(String model) {
        boolean is10 = false;
        if (model != null && !StringUtil.isEmpty(model)) {
            // startsWith is case-sensitive here, unlike the upper-cased prefix test in
            // getWifiFlagByModel: "e10x" fails here but gets flag 1 there.
            is10 = "2a9131f335684966a86c54ca784520d7".equals(model) || model.startsWith("E10");
        }
        return is10;
    }

    /**
     * Is controllable model uid boolean.
     *
     * @param uid the devUid
     * @return the boolean
     */
    public boolean isControllableModelUid(String uid) {
        // Accepts flags 2, 3, 257 and 4 through isWifiFlagUidModel, with the model taken from
        // queryModel.
        return TextUtils.isEmpty(uid) ? false : isWifiFlagUidModel(uid, queryModel(uid));
    }

    /**
     * Is controllable model uid.
     *
     * @param uid
     * @return
     */
    public boolean isControllableModelByUid(String uid) {
        // Same as isControllableModelUid, except that flag 4 is not accepted.
        return TextUtils.isEmpty(uid) ? false : isWifiUidModel(uid, queryModel(uid));
    }

    /**
     * Is wifi uid or model boolean.
     *
     * @param uid   the devUid
     * @param model the model
     * @return the boolean
     */
    public boolean isWifiUidModel(String uid, String model) {
        int wifiFlag = getWifiFlag(uid, model);
        // Example: a uid whose model is "VIH1" gets flag 2, giving true. A model that resolves to
        // flag 4 gives false here but true in isWifiFlagUidModel.
        return wifiFlag == 2 || wifiFlag == 3
                || wifiFlag == 257;
    }

    /**
     * Is wifi uid or model boolean.
     *
     * @param uid   the devUid
     * @param model the model
     * @return the boolean
     */
    public boolean isWifiFlagUidModel(String uid, String model) {
        int wifiFlag = getWifiFlag(uid, model);
        return wifiFlag == 2
                || wifiFlag == 3
                || wifiFlag == 257
                || wifiFlag == 4;
    }

    /**
     * Is wifi flag uid model boolean.
     *
     * @param uid   the devUid
     * @param model the model
     * @return the boolean
     */
    public boolean isWifiFlagMatch(String uid, String model) {
        boolean isWifiFlagUidModel = false;
        if (!TextUtils.isEmpty(uid)) {
            // Only flag 2 counts. An empty uid returns false before any lookup, even though
            // getWifiFlag could still resolve by model.
            isWifiFlagUidModel = getWifiFlag(uid, model) == 2;
        }
        return isWifiFlagUidModel;
    }

    /**
     * Log wifi flag boolean.
     *
     * @param uid   the devUid
     * @param model the model
     * @return the boolean
     */
    public boolean logWifiFlag(String uid, String model) {
        int wifiFlag = getWifiFlag(uid, model);
        // Logs the flag's type name for diagnosis; the result is true only for flag 3.
        DebugLog.getComm().debug(
                "uid:" + uid + ",model:" + model + ",wifiFlag"
                        + DeviceTypes.typeName(wifiFlag));
        return wifiFlag == 3;
    }


    public boolean isType44Or45(int deviceType) {
        return deviceType == 44
                || deviceType == 45;
    }


    public boolean isType44Or45Or113Or114(int deviceType) {
        return deviceType == 44
                || deviceType == 45
                || deviceType == 113
                || deviceType == 114;
    }

    /**
     * Is special type code boolean.
     *
     * @param deviceType
     * @return
     */
    public boolean isSpecialTypeSet(int deviceType) {
        boolean isSpecialDevice = false;
        switch (deviceType) {
            case 0:
            case 1:
            case 19:
            case 38:
            case 102:
            case 116:
                isSpecialDevice = true;
                break;
            default:
                isSpecialDevice = false;
                break;
        }
        return isSpecialDevice;
    }

    /**
     * Is special type pair.
     *
     * @param otherType     the other type.
     * @param subDeviceType the sub device type.
     * @return the boolean
     */
    public boolean isSpecialTypePair(int otherType, int subDeviceType) {
        boolean isSpecialDevice = false;
        switch (otherType) {
            case 25:
            case 27:
            case 54:
            case 55:
            case 56:
                isSpecialDevice = true;
                break;
            case 93:
                switch (subDeviceType) {
                    case 25:
                    case 27:
                    case 54:
                    case 56:
                    case 95:
                        isSpecialDevice = true;
                        break;
                }
                break;
        }
        return isSpecialDevice;
    }

    /**
     * A device that is no Wi-Fi module (wifi flag other than 1) has no firmware of its own to check.
     */
    public boolean isVersionCheckUnsupported(Device device) {
        // The device must be non-null, because it is dereferenced without a check. Any flag other
        // than 1, including -1 for unknown, counts as unsupported.
        return getWifiFlag(device.getUid(), device.getModel()) != 1;
    }

    /**
     * A Wi-Fi module's uid is checked as a Wi-Fi device (firmware type 4), not as a hub's.
     */
    public boolean isUidVersionCheckUnsupported(String uid) {
        // An empty or unresolvable uid gives -1 and therefore false.
        return getWifiFlagByUid(uid) == 1;
    }

    public int getWifiFlag(String uid, String model) {
        // The uid path already falls back to the uid's own model, so the model argument is used
        // only when that path gives -1, for example for an empty uid or an unknown model.
        int wifiFlag = getWifiFlagByUid(uid);
        if (wifiFlag == -1) {
            wifiFlag = getWifiFlagByModel(model);
        }
        return wifiFlag;
    }

    public int getWifiFlagByUid(String uid) {
        int wifiFlag = -1;
        if (!TextUtils.isEmpty(uid)) {
            // Entries are only ever added, and only resolved flags are stored, so any entry found
            // here is final.
            if (wifiFlagCache.containsKey(uid)) {
                wifiFlag = wifiFlagCache.get(uid);
            } else {
                wifiFlag = getWifiFlagByModel(queryModel(uid));
                if (wifiFlag != -1) {
                    wifiFlagCache.put(uid, wifiFlag);
                }
            }
        }
        return wifiFlag;
    }

    /**
     * Gets the wifi flag of a model, or -1 if it is unknown.
     *
     * @param model the model
     * @return the wifi flag
     */
    public int getWifiFlagByModel(String model) {
        int wifiFlag = -1;
        // An empty or null model is logged and gives -1.
        if (TextUtils.isEmpty(model)) {
            DebugLog.getComm().warn("Could not get wifiFlag by " + model);
        } else {
            String value = model.toUpperCase();
            // Prefix tests on the upper-cased model run in this order, and the first match wins:
            // "HUB" gives 3, "VIH" gives 2, alarm host gives 257, host gives 4, "E10"/"SOC"/"CLH"
            // give 1, and anything else goes to the description table. Example: "hub1-a" becomes
            // "HUB1-A" and gives 3.
            if (value.indexOf("Hub".toUpperCase()) == 0) {
                wifiFlag = 3;
            } else if (value.indexOf("VIH".toUpperCase()) == 0) {
                wifiFlag = 2;
            } else if (isAlarmHostUid(model)) {
                wifiFlag = 257;
            } else if (isHostUid(model)) {
                wifiFlag = 4;
            } else if (value.indexOf("E10".toUpperCase()) == 0
                    || value.indexOf("SOC".toUpperCase()) == 0
                    || value.indexOf("CLH".toUpperCase()) == 0) {
                wifiFlag = 1;
            } else if (deviceQueryService != null) {
                // This is the last fallback: whatever the description table returns, including -1,
                // becomes the result.
                wifiFlag = deviceQueryService.getWifiFlag(model);
            }
        }
        return wifiFlag;
    }

    /**
     * 型号 CT10
     *
     * @return
     */
    public boolean isModelCT10(String model) {
        // Case-insensitive match against the two ids and the literal "CT10".
        return model != null
                && (model.equalsIgnoreCase("ffd65d82eae248a8a8bc08a2cb688a2b") ||
                model.equalsIgnoreCase("CT10") ||
                model.equalsIgnoreCase("6aed061587f04620a17e057eeeb3c695"));
    }

    /**
     * 型号 SW50
     *
     * @return
     */
    public boolean isModelSw50(String model) {
        // Case-insensitive match against one id and the literal "SW50".
        return model != null
                && (model.equalsIgnoreCase("d4c7d528472e46edb694289300fa6fbb") ||
                model.equalsIgnoreCase("SW50"));

    }


    public boolean isModel68bbCode(String model) {
        return model != null ? model.equalsIgnoreCase("68bb3f1a74284e2189227bc0259d3363") : false;
    }

    public boolean isModel5e9cCode(String model) {
        return model != null ? model.equalsIgnoreCase("5e9ccae98b1b47f6935072d8c6e36be3") : false;
    }

    /**
     * 型号 MR150
     *
     * @return
     */
    public boolean isModelMr150(String model) {
        // Case-insensitive match against one id and the literal "MR150".
        return model != null
                && (model.equalsIgnoreCase("6c1f4ae70bfa495c902204ab7b6dab0d") ||
                model.equalsIgnoreCase("MR150"));

    }

    /**
     * 型号 de55
     *
     * @return
     */
    public boolean isModelDe55Code(String model) {
        return model != null ? model.equalsIgnoreCase("de55d589998440e98e86088b10a7f282") : false;
    }

    /**
     * 型号 SH10W
     *
     * @return
     */
    public boolean isModelSh10w(String model) {
        // Case-insensitive match against one id and the literal "SH10W".
        return model != null
                && (model.equalsIgnoreCase("740ea51b9b014df68850f61843f8818b") ||
                model.equalsIgnoreCase("SH10W"));
    }

    /**
     * 型号 SC10W
     *
     * @return
     */
    public boolean isModelSc10w(String model) {

        // Case-insensitive match against one id and the literal "SC10W".
        return model != null
                && (model.equalsIgnoreCase("33abb25852a6470d81143696b4ed9294") ||
                model.equalsIgnoreCase("SC10W"));
    }

    /**
     * Is view model boolean.
     *
     * @param model the model
     * @return the boolean
     */
    public boolean isViewModel(String model) {
        // Case-sensitive prefix test: "VIEW2" matches, "view2" does not.
        return !TextUtils.isEmpty(model) && model.startsWith("VIEW");
    }

    /**
     * 是否为WFG的model
     *
     * @param model
     * @return
     */
    public boolean isWfgModel(String model) {
        // "SOC002" is compared case-sensitively; the other three names ignore case.
        return model != null && (model.equalsIgnoreCase("WFG-1")
                || model.equalsIgnoreCase("9cddfe4851ee47348e6e2df06fb9e945")
                ||  model.equals("SOC002")
                || model.equalsIgnoreCase("c33a2a0f781d4822ac1ccd7e7ca12ae7"));
    }

    /**
     * 是否为WFU的model
     *
     * @param model
     * @return
     */
    public boolean isWfuModel(String model) {
        return model != null && (model.equalsIgnoreCase("WFU-3")
                || model.equalsIgnoreCase("46e8c4e5595546268d2d7fed853bf085"));
    }

    public boolean isS31Model(String model) {
        // Shares its id with isModelUCode, which matches that id case-sensitively.
        return model != null && (model.equalsIgnoreCase("S31")
                || model.equalsIgnoreCase("e08553a4ac694effbee945307655d9dc"));
    }

    public boolean isFdModel(String model) {
        return model != null && (model.equalsIgnoreCase("FD-12GKW")
                || model.equalsIgnoreCase("8ba8a22d4abd48c69fb4266ae1dcf146"));
    }

    /**
     * Is alarm host uid.
     *
     * @param uid the devUid
     * @return the boolean
     */
    public boolean isAlarmHostUid(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            // Mirrors isHostUid: a case-sensitive prefix test, then deviceTypeCache or endpoints.
            // Only code 113 counts here.
            if (uid.startsWith("AlarmHost")){
                return true;
            }
            int deviceType;
            if (deviceTypeCache.containsKey(uid)) {
                deviceType = deviceTypeCache.get(uid);
            } else {
                // By endpoints
                deviceType = DeviceTypeUtil.getTypeCode(deviceQueryService.getEndpointSet(uid));
                // Only non-negative endpoint codes are cached; the entry then also serves
                // isHostUid for the same key.
                if (deviceType >= 0) {
                    deviceTypeCache.put(uid, deviceType);
                }
            }
            return deviceType == 113;
        }
        return false;
    }

    public boolean isType113Device(Device device) {
        return device != null
                && 113 == device.getDeviceType();
    }

    public boolean isType115Device(Device device) {
        return device != null
                && 115 == device.getDeviceType();
    }

    public boolean isUnboundQuery(DeviceQueryUnbind device) {
        boolean isDevice = false;
        if (device != null) {
            // True when the flag is none of 2, 3, 257 and 4, which includes -1 for an unknown
            // model.
            isDevice = !isWifiFlagUidModel(device.getUid(), device.getModel());
        }
        return isDevice;
    }

    public boolean isType57Device(Device device) {
        return device != null && device.getDeviceType() == 57;
    }

    public boolean isType116Device(Device device) {
        return device != null && device.getDeviceType() == 116;
    }

    public boolean isType57Uid(String uid) {
        // Falls back to the singleton if the field has been cleared.
        if (deviceManager == null) {
            deviceManager = DeviceDao.getInstance();
        }
        // Looks for a type 57 device whose IR id equals the given uid; the existence of such a row
        // alone decides the result.
        Device hostDevice = deviceManager.getDeviceByTypeAndIrId(
                57, uid);
        return hostDevice != null;
    }

    public boolean isType118Device(Device device) {
        return device != null
                && 118 == device.getDeviceType();
    }


    /**
     * Finds the device with this uid in the current family and checks whether it is of type 114.
     *
     * @return
     */
    public boolean isGatewayUidInHome(String uid) {
        if (StringUtil.isEmpty(uid)) {
            return false;
        }
        // Scans the list DeviceDao returns for the current family id. The first device whose uid
        // equals the argument decides: type 114 gives true, anything else false, even if a later
        // entry with the same uid is type 114.
        List<Device> deviceList = DeviceDao.getInstance().queryCurtainsByFamily(
                FamilyManager.getCurrentFamilyId());
        if (!CollectionUtil.isEmpty(deviceList)) {
            for (Device device : deviceList) {
                if (uid.equals(device.getUid())) {
                    return isType114Device(device);
                }
            }
        }
        return false;
    }

    public boolean isType114Device(Device device) {
        return device != null && device.getDeviceType() == 114;
    }

    public boolean isSpecialTypeListDevice(Device device) {
        boolean isSpecialdevice = false;
        if (device != null) {
            // The eight listed types give true; any other type, or a null device, gives false.
            switch (device.getDeviceType()) {
                case 3:
                case 8:
                case 34:
                case 35:
                case 39:
                case 42:
                case 109:
                case 111:
                    isSpecialdevice = true;
                    break;
            }
        }
        return isSpecialdevice;
    }

    /**
     * Checks whether a type 93 device has sub device type -2, -1, 0 or 96.
     *
     * @param device the device
     * @return the boolean
     */
    public boolean isSubTypeDevice(Device device) {
        boolean isSubTypeDevice = false;
        if (device != null && device.getDeviceType() == 93) {
            // Only type 93 devices are examined, and only their sub type decides.
            switch (device.getSubDeviceType()) {
                case -2:
                case -1:
                case 0:
                case 96:
                    isSubTypeDevice = true;
                    break;
            }
        }
        return isSubTypeDevice;
    }

    /**
     * Is special type or model.
     *
     * @param type  the type
     * @param model the model
     * @return the boolean
     */
    public boolean isSpecialTypeOrModel(int type, String model) {
        // Any of the listed types, or any of the six switch-panel ids plus two further ids, gives
        // true; a null model only fails the model half.
        return type == 26
                || type == 46
                || type == 47
                || type == 48
                || type == 49
                || type == 22
                || type == 23
                || type == 55
                || type == 54
                || type == 27
                || type == 56
                || type == 18
                || "9f1b8a92e78d49b4ab8742a30b04e2c3".equals(model)
                || "87f2c4c4623149b6a96cdbed54445596".equals(model)
                || "447f09f2bcf04b5d8d5696c56ae5dc95".equals(model)
                || "cf31218e11c547179c9c9ade6a492799".equals(model)
                || "6e2f218bd0684a75886b2f9b543186b0".equals(model)
                || "444d25f1e5824f0e949339e2bb8b9da0".equals(model)
                || "c8daea86aa9c415aa524365775b1218c".equals(model)
                || "a9241f3104c1422b82c7ad2cbd5d6fe0".equals(model);
    }

    /**
     * Curtains timed with open / stop / close (TimingEditorManager): those the hub drives itself; an RF
     * curtain a host relays is timed with its RF code.
     */
    public static boolean supportsSpecialTiming(Device device) {
        // A null device gives false, and each call may query the database through
        // isHostLinkedDevice.
        return device != null && !isHostLinkedDevice(device);
    }

    /**
     * Devices that report only a low-battery flag, not a battery level: locks.
     */
    public static boolean isLowBatteryFlagDevice(Device device) {
        // The same set as isLock: type 21 or 107, with null giving false.
        return isLock(device);
    }

    /**
     * Battery-powered devices whose level (value4) is checked for low battery: remote controls.
     */
    public static boolean isBatteryDevice(Device device) {
        // The same set as isRemoteControlDevice: the four listed model ids, with null giving
        // false.
        return isRemoteControlDevice(device);
    }

    /**
     * Devices whose own online state means nothing: the remotes an IR blaster or hub sends for
     * (their state is the blaster's), so they are not reported as offline.
     */
    public static boolean isOfflineCheckIgnored(Device device) {
        // Types 5, 6, 32 and 33, or any hub or host. The hub or host test may cache 0x1e or 0x43
        // for the uid and may query the database.
        return device != null && (device.getDeviceType() == 5 || device.getDeviceType() == 6
                || device.getDeviceType() == 32 || device.getDeviceType() == 33 || isHubOrHostDevice(device));
    }
}
