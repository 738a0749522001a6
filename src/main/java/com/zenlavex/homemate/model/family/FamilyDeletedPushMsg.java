package com.zenlavex.homemate.model.family;

import com.zenlavex.homemate.model.push.InfoPushMsg;

import org.json.JSONObject;

/**
 * Info push 33 (a family was deleted) and 34 (the user was removed from a family, delFamilyId):
 * shown as FamilyDeletedDialogActivity or QuitFamilyDialogActivity, also after entering the app.
 */
public class FamilyDeletedPushMsg extends InfoPushMsg {
    private String delFamilyId;

    public String getDelFamilyId() {
        return delFamilyId;
    }

    @Override
    public void processData() {
        super.processData();
        JSONObject data = getJsonObjectData();
        delFamilyId = data == null ? getFamilyId() : data.optString("familyId", getFamilyId());
        setShowDialogActivityUrl(getInfoType() == 33 ? "com.zenlavex.homemate.user.family.FamilyDeletedDialogActivity"
                : "com.zenlavex.homemate.user.family.QuitFamilyDialogActivity");
        setShowDialogAfterEnterApp(true);
        setShowDialogOnApp(true);
    }

    @Override
    public String getMsgKey() {
        return getInfoType() + "|" + delFamilyId;
    }
}
