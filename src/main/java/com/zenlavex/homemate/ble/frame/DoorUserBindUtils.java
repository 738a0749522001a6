/*
 * Static helpers over DoorUserBind records, whose four fingerprint slots fp1 to fp4 and two
 * password slots pwd1 and pwd2 are addressed either by a slot index or by a field-name string.
 * getFingerprintField and getPasswordField turn an index into the names that setField and
 * getFieldValue accept, so callers can read or write a slot generically. hasAnyCredential and
 * isOnlyOneCredential count which slots are filled. findAvailableTempUserId picks a free
 * authorized id from 26 to 30 based on the records AuthDataManager returns.
 */
package com.zenlavex.homemate.ble.frame;

import android.text.TextUtils;

import com.zenlavex.homemate.bo.AuthUnlockData;
import com.zenlavex.homemate.bo.DoorUserBind;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.AuthDataManager;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.NumberUtil;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DoorUserBindUtils {

    /**
     * 创建DoorUserBind对象
     * @param authorizedId
     * @param extAddr
     * @param uid
     * @param userId
     * @return
     */
    public static DoorUserBind createDoorUserBind(int authorizedId, String extAddr, String uid, String userId) {
        // Only these four identifying fields are set; the credential slots, name and delFlag keep
        // whatever the DoorUserBind constructor gives them.
        DoorUserBind doorUserBind = new DoorUserBind();
        doorUserBind.setAuthorizedId(authorizedId);
        doorUserBind.setExtAddr(extAddr);
        doorUserBind.setUid(uid);
        doorUserBind.setUserId(userId);
        return doorUserBind;
    }

    /**
     * 获取DoorUserBind对象指定位置的指纹值
     * @param doorUserBind 用户信息对象
     * @param rule
     * @return
     */
    public static String getFingerprint(DoorUserBind doorUserBind, int rule) {
        if (doorUserBind == null) {
            return "";
        }
        String fingerprint;
        // Index 0 to 3 selects fp1 to fp4; any other index logs an error and falls back to fp1
        // rather than failing, so a bad index still reads the first slot.
        switch (rule){
            case 0:
                fingerprint = doorUserBind.getFp1();
                break;
            case 1:
                fingerprint = doorUserBind.getFp2();
                break;
            case 2:
                fingerprint = doorUserBind.getFp3();
                break;
            case 3:
                fingerprint = doorUserBind.getFp4();
                break;
            default:
                fingerprint = doorUserBind.getFp1();
                DebugLog.getMainLogger().error("the pos can only be 0--3");
                break;
        }
        return fingerprint;
    }

    /**
     * 获取DoorUserBind对象指定位置的密码值
     * @param doorUserBind 用户信息对象
     * @param rule
     * @return
     */
    public static String getPassword(DoorUserBind doorUserBind, int rule) {
        if (doorUserBind == null) {
            return "";
        }
        String password;
        // Index 0 or 1 selects pwd1 or pwd2; other values log an error and read pwd1.
        switch (rule){
            case 0:
                password = doorUserBind.getPwd1();
                break;
            case 1:
                password = doorUserBind.getPwd2();
                break;
            default:
                password = doorUserBind.getPwd1();
                DebugLog.getMainLogger().error("the pos can only be 0--1");
                break;
        }
        return password;
    }

    /**
     * 获取指定指纹位置对应的字段名称
     * @param rule
     * @return
     */
    public static String getFingerprintField(int rule) {
        String fingerprintField;
        // Uses the same index mapping as getFingerprint, but an out-of-range index returns fp1
        // without logging. The returned names are exactly the keys that setField and getFieldValue
        // match.
        switch (rule) {
            case 0:
                fingerprintField = "fp1";
                break;
            case 1:
                fingerprintField = "fp2";
                break;
            case 2:
                fingerprintField = "fp3";
                break;
            case 3:
                fingerprintField = "fp4";
                break;
            default:
                fingerprintField = "fp1";
                break;
        }
        return fingerprintField;
    }

    /**
     * 获取指定密码位置对应的字段名称
     * @param rule
     * @return
     */
    public static String getPasswordField(int rule) {
        String passwordField;
        // An index other than 0 or 1 falls back to pwd1 without logging, the same slot getPassword
        // falls back to.
        switch (rule) {
            case 0:
                passwordField = "pwd1";
                break;
            case 1:
                passwordField = "pwd2";
                break;
            default:
                passwordField = "pwd1";
                break;
        }
        return passwordField;
    }

    /**
     * 为DoorUserBind对象的指定字段设置值
     * @param doorUserBind
     * @param field
     * @param value
     */
    public static void setField(DoorUserBind doorUserBind, String field, String value) {
        // A null record or an unrecognised field name leaves nothing changed; names are matched
        // exactly, including case.
        if (doorUserBind != null) {
            if ("fp1".equals(field)) {
                doorUserBind.setFp1(value);
            } else if ("fp2".equals(field)) {
                doorUserBind.setFp2(value);
            } else if ("fp3".equals(field)) {
                doorUserBind.setFp3(value);
            } else if ("fp4".equals(field)) {
                doorUserBind.setFp4(value);
            } else if ("pwd1".equals(field)) {
                doorUserBind.setPwd1(value);
            } else if ("pwd2".equals(field)) {
                doorUserBind.setPwd2(value);
            } else if ("name".equals(field)) {
                doorUserBind.setName(value);
            } else if ("userId".equals(field)) {
                doorUserBind.setUserId(value);
            } else if ("delFlag".equals(field)) {
                // delFlag is the one numeric field, so its value is converted from the string with
                // NumberUtil.toIntegerOrZero.
                doorUserBind.setDelFlag(NumberUtil.toIntegerOrZero(value));
            }
        }
    }

    /**
     * 获取DoorUserBind对象指定字段的值
     * @param doorUserBind
     * @param field
     * @return
     */
    public static String getFieldValue(DoorUserBind doorUserBind, String field) {
        if (doorUserBind == null) {
            return "";
        }
        // Only the six credential fields can be read here; name, userId and delFlag return an
        // empty string like any unknown name, even though setField accepts them.
        if ("fp1".equals(field)) {
            return doorUserBind.getFp1();
        } else if ("fp2".equals(field)) {
            return doorUserBind.getFp2();
        } else if ("fp3".equals(field)) {
            return doorUserBind.getFp3();
        } else if ("fp4".equals(field)) {
            return doorUserBind.getFp4();
        } else if ("pwd1".equals(field)) {
            return doorUserBind.getPwd1();
        } else if ("pwd2".equals(field)) {
            return doorUserBind.getPwd2();
        } else {
            return "";
        }
    }

    /**
     * 判断字段是否是指纹相关字段
     * @param field
     * @return
     */
    public static boolean isFingerprintField(String field) {
        // True only for fp1 to fp4, so pwd1 and pwd2 give false; a null field also gives false
        // because equals is called on the literals.
        return "fp1".equals(field) ||
                "fp2".equals(field) ||
                "fp3".equals(field) ||
                "fp4".equals(field);
    }

    /**
     * 判断对象中是否有指纹或密码等凭证
     * @param doorUserBind
     * @return
     */
    public static boolean hasAnyCredential(DoorUserBind doorUserBind) {
        if (doorUserBind == null) {
            return false;
        }
        // Short-circuits on the first non-empty slot, checking fingerprints before passwords.
        return !StringUtil.isEmpty(doorUserBind.getFp1())
                || !StringUtil.isEmpty(doorUserBind.getFp2())
                || !StringUtil.isEmpty(doorUserBind.getFp3())
                || !StringUtil.isEmpty(doorUserBind.getFp4())
                || !StringUtil.isEmpty(doorUserBind.getPwd1())
                || !StringUtil.isEmpty(doorUserBind.getPwd2());
    }

    /**
     * 判断对象中是否只有一个凭证，并且是该字段对应的凭证
     * @param doorUserBind
     * @param field
     * @return
     */
    public static boolean isOnlyOneCredential(DoorUserBind doorUserBind, String field) {
        if (doorUserBind == null) {
            return false;
        }
        // 统计非空凭证数量
        int count = 0;
        if (!TextUtils.isEmpty(doorUserBind.getFp1())) {
            count++;
        }
        if (!TextUtils.isEmpty(doorUserBind.getFp2())) {
            count++;
        }
        if (!TextUtils.isEmpty(doorUserBind.getFp3())) {
            count++;
        }
        if (!TextUtils.isEmpty(doorUserBind.getFp4())) {
            count++;
        }
        if (!TextUtils.isEmpty(doorUserBind.getPwd1())) {
            count++;
        }
        if (!TextUtils.isEmpty(doorUserBind.getPwd2())) {
            count++;
        }
        //是否只有当前一个凭证 并且是 该字段对应的凭证
        return count == 1 && !TextUtils.isEmpty(getFieldValue(doorUserBind,field));
    }

    /**
     * 找出一个可以使用的临时用户id（26~30）
     * @return 没有则返回-1
     */
    public static int findAvailableTempUserId(String lockUid) {
        //查询授权开锁数据
        List<AuthUnlockData> authUnlockDataList = AuthDataManager.getInstance().queryAuthUnlockData(null, lockUid);
        // An empty result means no id in the range is taken, so the first one, 26, is returned
        // directly.
        if (CollectionUtil.isEmpty(authUnlockDataList)) {
            return 26;
        }
        List<Integer> userIds = new ArrayList<>();
        // Ids in the list outside 26 to 30 do not affect the result, because only that range is
        // checked below.
        for (AuthUnlockData authUnlockData : authUnlockDataList) {
            userIds.add(authUnlockData.getAuthorizedId());
        }
        DebugLog.getMainLogger().debug("有用到且目前仍有效的临时用户id:" + userIds);
        // Returns the lowest free id: if 26, 27 and 29 are in use, 28 is returned, and if all five
        // from 26 to 30 are taken, -1 is returned.
        for (int userId = 26; userId <= 30; userId++) {
            if (!userIds.contains(userId)) {
                return userId;
            }
        }
        return -1;
    }
}
