package com.zenlavex.homemate.model.family;

import com.zenlavex.homemate.model.push.InfoPushMsg;

import org.json.JSONObject;

/**
 * Info push 31 (the user is invited into a family, familyInviteId) and 35 (someone asks to join the
 * user's family, familyJoinId): shown as FamilyInviteDialogActivity, also after entering the app.
 */
public class FamilyInvitePushMsg extends InfoPushMsg {
    private String familyInviteId;
    private String familyJoinId;
    private String inviteUserId;

    public String getFamilyInviteId() {
        return familyInviteId;
    }

    public String getFamilyJoinId() {
        return familyJoinId;
    }

    public String getInviteUserId() {
        return inviteUserId;
    }

    @Override
    public void processData() {
        super.processData();
        JSONObject data = getJsonObjectData();
        if (data != null) {
            familyInviteId = data.optString("familyInviteId");
            familyJoinId = data.optString("familyJoinId");
            inviteUserId = data.optString("userId");
        }
        setShowDialogActivityUrl("com.zenlavex.homemate.user.family.FamilyInviteDialogActivity");
        setShowDialogAfterEnterApp(true);
        setShowDialogOnApp(true);
    }

    @Override
    public String getMsgKey() {
        return getInfoType() == 31 ? familyInviteId : familyJoinId;
    }
}
