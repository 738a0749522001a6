/*
 * Holds one gateway's bind result: its uid, the user, family and bind ids the server returned, and
 * a transient success flag that Java serialization leaves out. The static getBindStatus sorts a
 * bound user and family against the current user id from UserPrefs and the current family id from
 * FamilyManager. The instance version applies that only when the query for this hub succeeded.
 */
package com.zenlavex.homemate.model.gateway.bindstatus;

import android.text.TextUtils;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.StringUtil;

import java.io.Serializable;

public class HubBindStatus implements Serializable {
    private String familyId;
    private String userId;
    private String uid;
    private String bindId;
    /**
     * True for a freshly constructed instance. GatewayBindStatusQuery sets it false for
     * placeholders until a server reply arrives.
     */
    private transient boolean success = true;

    /**
     * Compares the bound user and family with the current user and family.
     *
     * @param bindUserId   user the hub is bound to
     * @param bindFamilyId family the hub is bound to
     * @return 0 when nothing is bound, otherwise 1, 2, 4 or 5
     */
    public static int getBindStatus(String bindUserId, String bindFamilyId) {
        String currentUserId = UserPrefs.getCurrentUserId(ViHomeApplication.getContext());
        String currentFamilyId = FamilyManager.getCurrentFamilyId();

        // Branches are checked in order. If the current user is non-empty, a matching user with a
        // different family gives 2, and a different user and family gives 1. Otherwise, a
        // non-empty bound family equal to the current one gives 4. Example with current (u1, f1):
        // bound (u1, f2) gives 2, (u2, f2) gives 1, and (u2, f1) or (u1, f1) give 4. With an empty
        // current user, (u2, f9) gives 5.
        if (TextUtils.isEmpty(bindUserId) && TextUtils.isEmpty(bindFamilyId)) {
            return 0;
        } else if (!TextUtils.isEmpty(currentUserId) && StringUtil.isEqual(currentUserId, bindUserId)
                && !StringUtil.isEqual(currentFamilyId, bindFamilyId)) {
            return 2;
        } else if (!TextUtils.isEmpty(currentUserId) && !StringUtil.isEqual(currentUserId, bindUserId)
                && !StringUtil.isEqual(currentFamilyId, bindFamilyId)) {
            return 1;
        } else if (!TextUtils.isEmpty(bindFamilyId) && StringUtil.isEqual(bindFamilyId, currentFamilyId)) {
            return 4;
        }
        return 5;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBindId() {
        return bindId;
    }

    public void setBindId(String bindId) {
        this.bindId = bindId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getBindStatus() {
        // A hub whose query did not succeed reports 5 without looking at its ids.
        if (isSuccess()) {
            return getBindStatus(userId, familyId);
        }
        return 5;
    }

    @Override
    public String toString() {
        return "HubBindStatus{" +
                "familyId='" + familyId + '\'' +
                ", userId='" + userId + '\'' +
                ", uid='" + uid + '\'' +
                ", bindId='" + bindId + '\'' +
                '}';
    }
}
