/*
 * Static helpers for BLE device records. They cover bit extraction through NumberConvert.bitSlice,
 * mapping a DeviceStatus value to a level of 0, 1 or 2, checks on device type 107 and its
 * subtypes, and a gateway version string built from the stored Gateway. A reset clears stored data
 * tied to a gateway and a door binding. The methods share no state; each reads or writes only
 * through the DAOs, caches and preferences it calls.
 */
package com.zenlavex.homemate.ble.frame;

import android.content.Context;

import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.Gateway;
import com.zenlavex.homemate.bo.Security;
import com.zenlavex.homemate.ble.core.GatewayPasswordCache;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.AuthDataManager;
import com.zenlavex.homemate.dao.GatewayDao;
import com.zenlavex.homemate.dao.DoorUserBindDao;
import com.zenlavex.homemate.dao.StatusRecordDao;
import com.zenlavex.homemate.prefs.AppPrefs;
import com.zenlavex.homemate.util.DataCleaner;
import com.zenlavex.homemate.util.NumberConvert;

public class BleDeviceUtils {

    /**
     * The bounds are passed to NumberConvert.bitSlice as given; each of these takes one bit.
     */
    public static int extractBits30To31(int number) {
        return NumberConvert.bitSlice(30, 31, number);
    }

    public static int extractBits29To30(int number) {
        return NumberConvert.bitSlice(29, 30, number);
    }

    public static int extractBits28To29(int number) {
        return NumberConvert.bitSlice(28, 29, number);
    }

    public static int getLevelFromStatus(DeviceStatus status) {
        if (status != null) {
            return levelFromValue(status.getValue4());
        }
        // A missing status gives the same level 2 as a value4 of -1.
        return 2;
    }

    /**
     * value4为-1或大于50时返回2，不大于10时返回0，否则返回1
     *
     * @param value4
     * @return 0、1或2
     */
    public static int levelFromValue(int value4) {
        int level = 2;
        // Any negative other than -1, such as -5, reaches the <= 10 branch and yields 0. At the
        // boundaries, 10 gives 0, 11 and 50 give 1, and 51 gives 2.
        if (value4 != -1) {
            if (value4 > 50) {
                level = 2;
            } else if (value4 <= 10) {
                level = 0;
            } else {
                level = 1;
            }
        }
        return level;
    }

    public static boolean isSpecialDevice(int deviceType, int deviceSubType, int keyCode) {
        // Subtype 12, which isTypeAndSubtype matches, never passes here because it is not below
        // 10.
        return deviceType == 107 && deviceSubType < 10 && keyCode != 65535;
    }

    public static boolean isTypeAndSubtype(int deviceType, int deviceSubType) {
        return deviceType == 107 && deviceSubType == 12;
    }


    /**
     * 获取网关版本号
     *
     * @param gwUid
     * @return
     */
    public static String getGatewayVersion(String gwUid) {
        Gateway gateway = GatewayDao.getInstance().getGateway(gwUid);
        String ver = "";
        if (gateway != null) {
            ver = gateway.getSystemVersion() + "_" + gateway.getSoftwareVersion() + "_" + gateway.getHardwareVersion();
            // Removes every upper and lower case V, so V1.2, v3.0 and V4 become 1.2_3.0_4; an
            // unknown gateway uid gives an empty string.
            ver = ver.replaceAll("V", "").replaceAll("v", "");
            DebugLog.getAuxLogger().info("ver=" + ver);
        }
        return ver;
    }

    /**
     * 重置网关绑定相关数据
     *
     * @param context
     * @param userName
     * @param uid
     * @param oldGwUid
     * @param doorUid
     */
    public static void resetGatewayBinding(Context context, String userName, String uid, String oldGwUid, String doorUid) {
        // The old gateway and the door device both have their data deleted under the same user
        // name. After that, the binding record, auth validity, status records, cached gateway
        // password and the uid preference are reset.
        DataCleaner.deleteDeviceData(context, userName, oldGwUid);
        DataCleaner.deleteDeviceData(context, userName, doorUid);
        DoorUserBindDao.getInstance().saveString("extAddr", oldGwUid);
        AuthDataManager.getInstance().setValid(uid, false);
        StatusRecordDao.getInstance().softDeleteByDevice(uid);
        GatewayPasswordCache.clearPassword();
        AppPrefs.remove(uid);
    }

    public static boolean isSecurityType107(Security security) {
        return security != null && security.getSecType() == 107;
    }

    private static String[] emptyArray = new String[0];

}
