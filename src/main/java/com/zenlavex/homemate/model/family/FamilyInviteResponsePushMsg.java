/*
 * Parses the push that tells a user the outcome of a family invitation or join request.
 * processData copies familyId, familyName, familyJoinId, familyInviteId and result from the JSON
 * payload. It also marks the message to be shown as a dialog in the app and after entering it,
 * then requests fresh family information. getMsgKey chooses between the invite id and the join id
 * according to the message's info type, so messages of each kind are keyed by the id that belongs
 * to them.
 */
package com.zenlavex.homemate.model.family;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.model.push.InfoPushMsg;
import com.zenlavex.homemate.util.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用户接受加入家庭的结果推送
 * <p>
 * "familyId" 字段为加入家庭的Id
 * "familyJoinId" 标识用户家庭申请邀请Id 相当于一个申请的ID
 */

public class FamilyInviteResponsePushMsg extends InfoPushMsg implements Serializable {

    private static final long serialVersionUID = -8661791629711030737L;

    private int result;              //"result" 推送类型的结果

    private String joinFamilyId;     //"familyId"     加入的家庭的Id

    private String familyName;       //"familyName"   加入的家庭的名字

    private String familyJoinId;     //"familyJoinId" 标识这次邀请的ID

    private String familyInviteId;   //"familyInviteId" 标识这次邀请的ID

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getJoinFamilyId() {
        return joinFamilyId;
    }

    public void setJoinFamilyId(String joinFamilyId) {
        this.joinFamilyId = joinFamilyId;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getFamilyJoinId() {
        return familyJoinId;
    }

    public void setFamilyJoinId(String familyJoinId) {
        this.familyJoinId = familyJoinId;
    }

    public String getFamilyInviteId() {
        return familyInviteId;
    }

    public void setFamilyInviteId(String familyInviteId) {
        this.familyInviteId = familyInviteId;
    }


    /**
     * 解析邀请加入家庭或者重新邀请返回的推送消息数据
     */
    @Override
    public void processData() {
        super.processData();
        JSONObject data = getJsonObjectData();
        // Without a payload, no field is set and no family-info request is made.
        if (data != null) {
            setJoinFamilyId(data.optString("familyId"));
            setFamilyName(data.optString("familyName"));
            setFamilyJoinId(data.optString("familyJoinId"));
            setFamilyInviteId(data.optString("familyInviteId"));
            // A missing result becomes -1 rather than 0.
            setResult(data.optInt("result", -1));
            setNotificationActivityUrl("com.zenlavex.homemate.common.main.MainActivity");
            setMsgActivityUrl("com.zenlavex.homemate.common.main.MainActivity");
            setShowDialogActivityUrl("com.zenlavex.homemate.common.infopush.PushDialogActivity");
            setShowDialogAfterEnterApp(true);
            setShowDialogOnApp(true);
            //更新家庭数据
            AppUtils.requestFamilyInfo(ViHomeApplication.getAppContext());
        }
    }

    @Override
    public String getMsgKey() {
        // Info type 32 is keyed by familyInviteId; every other info type is keyed by familyJoinId.
        return getInfoType() == 32 ? getFamilyInviteId() : getFamilyJoinId();
    }

    @Override
    public String toString() {
        // The label printed here is FamilyInvitePushMsg, familyId shows the joinFamilyId field,
        // and familyInviteId is not included.
        return "FamilyInvitePushMsg{" +
                "familyJoinId='" + familyJoinId +
                "', familyName='" + familyName +
                "', familyId='" + joinFamilyId +
                "', result='" + result + "'" +
                log() +
                "} ";
    }
}
