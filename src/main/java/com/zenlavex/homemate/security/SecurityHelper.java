package com.zenlavex.homemate.security;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.LocalSecuritySort;
import com.zenlavex.homemate.bo.Security;
import com.zenlavex.homemate.dao.SecurityDao;

import java.util.HashMap;
import java.util.List;

/**
 * The family's security state read from its two security rows (secType 0 at home, 1 away).
 */
public class SecurityHelper {
    /**
     * Seconds of the away-arming countdown.
     */
    private static final int COUNTDOWN_SECONDS = 60;

    /**
     * Both security rows of the family are there.
     */
    public static boolean isSecurityReady(String familyId) {
        SecurityDao dao = SecurityDao.getInstance();
        return dao.getSecurity(familyId, 0) != null && dao.getSecurity(familyId, 1) != null;
    }

    public static boolean containsDevice(List<LocalSecuritySort> sorts, Device device) {
        if (sorts != null && device != null) {
            for (LocalSecuritySort sort : sorts) {
                if (device.getDeviceId().equals(sort.getDeviceId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * isMustShow: an alarm is going on or the away arming counts down, so the security tab shows
     * its tip.
     */
    public static HashMap<String, Object> getSecurityInfo(String familyId) {
        return getCountDownInfo(familyId);
    }

    /**
     * isMustShow as in {@link #getSecurityInfo}; countDownMax: milliseconds until the countdown
     * ends (0 without one).
     */
    public static HashMap<String, Object> getCountDownInfo(String familyId) {
        boolean mustShow = false;
        long countDownMax = 0;
        for (int secType = 0; secType <= 1; secType++) {
            Security security = SecurityDao.getInstance().getSecurity(familyId, secType);
            if (security == null) {
                continue;
            }
            if (security.getIsOccurred() == 1) {
                mustShow = true;
            }
            if (security.getIsArm() == 2) {
                mustShow = true;
                countDownMax = Math.max(0, security.getUpdateTime() + COUNTDOWN_SECONDS * 1000L - System.currentTimeMillis());
            }
        }
        HashMap<String, Object> info = new HashMap<>();
        info.put("isMustShow", mustShow);
        info.put("countDownMax", countDownMax);
        return info;
    }
}
