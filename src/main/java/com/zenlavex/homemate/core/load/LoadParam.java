package com.zenlavex.homemate.core.load;

import android.content.Context;

import com.zenlavex.homemate.model.base.RequestConfig;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.UserPrefs;

import java.io.Serializable;

/**
 * What to load (loadTarget), from when (lastUpdateTime in seconds, -1 = the cached time), how to
 * send (requestConfig, null = default) and for which failed request (serial, 0 = none; its waiter is
 * told through the "LOADED_DATA" + serial broadcast when the load ends).
 */
public class LoadParam implements Serializable {

    public LoadTarget loadTarget;
    public String userId;
    public String familyId;
    public long lastUpdateTime = -1;
    public RequestConfig requestConfig;
    public long serial;

    public LoadParam(String userId, LoadTarget loadTarget) {
        this.userId = userId;
        this.loadTarget = loadTarget;
        this.familyId = loadTarget.familyId;
    }

    /**
     * All data of the current user's current family.
     */
    public static LoadParam getLoadServerParam(Context context) {
        return getLoadServerParam(context, UserPrefs.getCurrentUserId(context), FamilyManager.getCurrentFamilyId());
    }

    public static LoadParam getLoadServerParam(Context context, String userId, String familyId) {
        return new LoadParam(userId, LoadTarget.getServerTarget(familyId));
    }

    public static LoadParam getLoadFamilySingleTableParam(Context context, String familyId, String tableName) {
        return new LoadParam(UserPrefs.getCurrentUserId(context), new LoadTarget(familyId, "", "", tableName));
    }

    public static LoadParam getLoadDeviceSingleTableParam(Context context, String familyId, String deviceId,
                                                          String tableName) {
        return getLoadDeviceSingleTableParam(context, familyId, deviceId, tableName, "");
    }

    public static LoadParam getLoadDeviceSingleTableParam(Context context, String familyId, String deviceId,
                                                          String tableName, String uid) {
        return new LoadParam(UserPrefs.getCurrentUserId(context), new LoadTarget(familyId, uid, deviceId, tableName));
    }

    @Override
    public String toString() {
        return "LoadParam{" + loadTarget + ", lastUpdateTime=" + lastUpdateTime + ", serial=" + serial + '}';
    }
}
