/*
 * Stores lock unlock authorisations and judges whether they are still valid in memory. Queries
 * fetch rows by device or by lock, and isExpired drops rows that are past their time window or
 * have used up their unlock count. Withdrawing or restoring an authorisation flips delFlag through
 * one update helper, while clearAuthData deletes the rows outright.
 */
package com.zenlavex.homemate.dao;

import android.content.ContentValues;

import com.zenlavex.homemate.bo.AuthUnlockData;

import java.util.ArrayList;
import java.util.List;

/**
 * Temporary unlock authorisations of locks (authorizedUnlock table): valid from startTime
 * (seconds) for time minutes and for number unlocks (0 = any number).
 */
public class AuthDataManager extends BaseDao {
    private static AuthDataManager instance = new AuthDataManager();

    private AuthDataManager() {
        tableName = "authorizedUnlock";
        boClass = AuthUnlockData.class;
    }

    public static AuthDataManager getInstance() {
        return instance;
    }

    /**
     * Returns the newest row by updateTime, which may already be expired, because no expiry check
     * runs here.
     */
    public AuthUnlockData getAuthUnlockData(String deviceId) {
        return querySingle("deviceId=? order by updateTime desc", new String[]{deviceId});
    }

    /**
     * The authorisations still valid of a device, or of a lock (uid) when deviceId is null.
     */
    public List<AuthUnlockData> queryAuthUnlockData(String deviceId, String uid) {
        // queryList already drops rows with delFlag 1, so withdrawn authorisations never reach the
        // expiry filter.
        List<AuthUnlockData> list = deviceId != null ? queryList("deviceId=?", new String[]{deviceId})
                : queryList("uid=?", new String[]{uid});
        List<AuthUnlockData> valid = new ArrayList<>();
        for (AuthUnlockData data : list) {
            if (!isExpired(data)) {
                valid.add(data);
            }
        }
        return valid;
    }

    public boolean isAuthorized(AuthUnlockData data) {
        return !isExpired(data);
    }

    public boolean isExpired(AuthUnlockData data) {
        if (data == null) {
            return true;
        }
        // Times are compared in seconds. With startTime 1000 and time 5, validity ends at 1300, so
        // now 1301 is expired. A number of 3 expires once unlockNum reaches 3, and a number of 0
        // skips the count test.
        long now = System.currentTimeMillis() / 1000;
        return now > (long) data.getStartTime() + data.getTime() * 60L
                || data.getNumber() > 0 && data.getUnlockNum() >= data.getNumber();
    }

    /**
     * Withdrawn authorisations stay as deleted rows.
     */
    public void setAuthorized(String deviceId, boolean authorized) {
        setDelFlag("deviceId=?", deviceId, authorized);
    }

    public void setValid(String uid, boolean valid) {
        setDelFlag("uid=?", uid, valid);
    }

    public void clearAuthData(String uid) {
        delete("uid=?", new String[]{uid});
    }

    private void setDelFlag(String where, String arg, boolean valid) {
        ContentValues values = new ContentValues();
        // true writes delFlag 0, which default queries can see; false writes 1, which hides the
        // rows.
        values.put("delFlag", valid ? 0 : 1);
        update(values, where, new String[]{arg});
    }
}
