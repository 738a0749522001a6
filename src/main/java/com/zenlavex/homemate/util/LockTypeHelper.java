package com.zenlavex.homemate.util;

import android.content.Context;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Gateway;
import com.zenlavex.homemate.bo.StatusRecord;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.GatewayDao;

public class LockTypeHelper {
    /**
     * Captured once when the class is initialized; later changes to the global context are not
     * seen here.
     */
    private static Context appContext = ViHomeProApp.getGlobalContext();

    /**
     * get type name.
     * @param type lock type
     * @return
     */
    public static String getLockTypeName(int type) {
        // Any type outside 1..18, including 0 and negatives, keeps this default name.
        String typeName = appContext.getString(R.string.lock_type_close);
        switch (type) {
            case 1:
                typeName = appContext.getString(R.string.lock_type_finger);
                break;
            case 2:
                typeName = appContext.getString(R.string.lock_type_pass);
                break;
            case 3:
                typeName = appContext.getString(R.string.lock_type_card);
                break;
            case 4:
                typeName = appContext.getString(R.string.lock_type_tmp_pass);
                break;
            case 5:
                typeName = appContext.getString(R.string.lock_type_machine);
                break;
            case 6:
                typeName = appContext.getString(R.string.lock_type_alarm_tip1);
                break;
            case 7:
                typeName = appContext.getString(R.string.lock_type_alarm_tip2);
                break;
            case 8:
                typeName = appContext.getString(R.string.lock_type_alarm_tip3);
                break;
            case 9:
                typeName = appContext.getString(R.string.lock_type_alarm_tip4);
                break;
            case 10:
                typeName = appContext.getString(R.string.lock_type_alarm_tip5);
                break;
            case 11:
                typeName = appContext.getString(R.string.lock_type_alarm_tip6);
                break;
            case 12:
                typeName = appContext.getString(R.string.lock_type_alarm_tip7);
                break;
            case 13:
                typeName = appContext.getString(R.string.lock_type_alarm_tip8);
                break;
            case 14:
                typeName = appContext.getString(R.string.lock_type_alarm_tip9);
                break;
            case 15:
                typeName = appContext.getString(R.string.lock_type_alarm_tip10);
                break;
            case 16:
                typeName = appContext.getString(R.string.lock_type_alarm_tip11);
                break;
            case 17:
                typeName = appContext.getString(R.string.lock_type_alarm_tip12);
                break;
            case 18:
                typeName = appContext.getString(R.string.lock_type_alarm_tip13);
                break;
        }
        return typeName;
    }

    /**
     * check lock alarm code.
     *
     * @param value1
     * @param value4 alarm code.
     * @return
     */
    public static boolean isLockAlarmCode(int value1,int value4){
        boolean isAlarm = false;
        // When value1 is 0xFFFF, value4 is itself the code, and only 5, 6, 12, 15, 19 and 20 count
        // as alarms.
        if (value1 == 0xFFFF){
            if (value4 == 5 || value4 == 6 || value4 == 12 || value4 == 15 ||
                    value4 == 19 || value4 == 20){
                isAlarm = true;
            }
        } else {
            // bits 16..23 of value4 hold the record type, 0x02 means alarm
            int type = NumberConvert.bitSlice(16, 24, value4);
            // bitSlice counts positions from the most significant bit, so this is (value4 >> 8) &
            // 0xFF. For example, value4 0x0200 gives 0x02 and is an alarm.
            if (type == 0x02){
                isAlarm = true;
            }
        }
        return isAlarm;
    }

    /**
     * get lock state according to the value2 and value4.
     * <p>when value2 is 0xFFFF, value4 is used as the lock state, otherwise 2 is returned.
     *
     * @param record
     * @return lock state.
     */
    public static int getLockState(StatusRecord record){
        int v2 = record.getValue2();
        int v4 = record.getValue4();
        // record must not be null. Example: value2 0xFFFF with value4 1 returns 1; any other
        // value2 returns 2 whatever value4 holds.
        return v2 != 0xFFFF ? 2 : v4;
    }

    /**
     * whether the uid belongs to a blue ext device of special model,
     * or to a gateway whose system version passes the version check.
     *
     * @param uid the gateway's uid, blue ext uid or rem gateway uid.
     * @return true, support. false is not.
     */
    public static boolean isExtGateway(String uid) {
        boolean isExt = false;
        // A null or empty uid returns false before any database lookup.
        if (StringUtil.isEmpty(uid)){
            return false;
        }
        DeviceDao deviceDao = DeviceDao.getInstance();
        // The special-model check wins; the gateway table is queried only when it fails.
        if (DeviceCapabilities.isSpecialModelByName(deviceDao.getLatestDevice("blueExtAddr",uid))){
            isExt = true;
        }else{
            Gateway gateway = GatewayDao.getInstance().getGateway(uid);
            // An unknown uid, or a version failing VersionUtil.isAtLeast162299, gives false.
            if (gateway != null){
                String version = gateway.getSystemVersion();
               isExt = VersionUtil.isAtLeast162299(version);
            }
        }
        return isExt;
    }
}
