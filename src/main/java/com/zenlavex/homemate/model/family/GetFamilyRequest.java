/*
 * Fetches one family's record asynchronously and hands it to a subclass through onFamilyResult.
 * requestFamily stores the command code and sends a command built by RequestFactory. On success
 * the background callback reads the "data" object and turns its "family" entry into a Family,
 * parsing fields by hand if the converter yields null. It then posts a Message with what 1, the
 * result code in arg1 and the uid in the data bundle, and onHandleMessage unpacks that message to
 * call onFamilyResult. Main-thread failures reach onFamilyResult directly with a null uid and
 * family.
 */
package com.zenlavex.homemate.model.family;

import android.os.Bundle;
import android.os.Message;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.common.util.json.JsonConverter;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.BaseRequest;

import org.json.JSONObject;

/**
 * 家庭请求处理
 *
 */
public abstract class GetFamilyRequest extends BaseRequest {


    /**
     * 查询家庭信息
     *
     * @param uid      用户uid(NonNull)
     * @param familyId 家庭familyId(NonNull)
     */
    public void requestFamily(String uid, String familyId) {
        // The command code goes into the inherited cmd field before the command is sent.
        this.cmd = 265;
        Command command = RequestFactory.getFamilyCommand(uid, familyId);
        doRequestAsync(mContext, this, command);
    }


    @Override
    protected void onBackgroundThreadSuccessResult(BaseEvent baseEvent) {
        super.onBackgroundThreadSuccessResult(baseEvent);
        stopProcessResult();
        // The reply's payload must hold a "data" object; without one the request is reported as
        // failed below.
        JSONObject dataJson = baseEvent.getPayloadJson().optJSONObject("data");
        if (dataJson != null) {
            String uid = dataJson.optString("uid");
            Message message = new Message();
            // If "family" is absent, message.obj stays null, so onFamilyResult can receive a
            // success code with a null family.
            if (dataJson.has("family")) {
                Family family = JsonConverter.getInstance().fromJson(dataJson.optJSONObject("family").toString(), Family.class);
                //family为空就自己解析
                if (family == null) {
                    // This fallback runs when the generic parser returns null. It reads the fields
                    // from the family object.
                    family = parseFamily(dataJson.optJSONObject("family"));
                }
                message.obj = family;
            }

            // A new Message starts with an empty bundle; the uid is added to it and the bundle is
            // set back on the message.
            Bundle bundle = message.getData();
            bundle.putString("uid", uid);
            message.what = 1;
            // The server's result code travels in arg1 so that onHandleMessage can tell success
            // (0) from other codes.
            message.arg1 = baseEvent.getResult();
            message.setData(bundle);
            sendMessage(message);
        } else {
            sendFailMessage(1, 1);
        }
    }


    /**
     * Builds a Family from raw JSON; missing string fields become "" and missing numbers become 0,
     * as optString and optInt return. Both timestamps are read as whole seconds into ints.
     */
    private Family parseFamily(JSONObject familyJson) {
        Family family = new Family();
        String nicknameInFamily = familyJson.optString("nicknameInFamily");
        String familyName = familyJson.optString("familyName");
        String familyId = familyJson.optString("familyId");
        int showIndex = familyJson.optInt("showIndex");
        int delFlag = familyJson.optInt("delFlag");
        int createTime = familyJson.optInt("createTimeSec");
        int updateTime = familyJson.optInt("updateTimeSec");

        family.setNickname_in_family(nicknameInFamily);
        family.setFamilyId(familyId);
        family.setFamilyName(familyName);
        family.setShowIndex(showIndex);
        family.setDelFlag(delFlag);
        family.setCreateTime(createTime);
        family.setUpdateTime(updateTime);
        return family;
    }


    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        // Only messages with what 1, as built by the success callback, are handled here.
        if (msg.what == 1) {
            // For example, arg1 0 delivers the uid and family; arg1 5 delivers 5 with a null uid
            // and family.
            if (msg.arg1 == 0) {
                Bundle bundle = msg.getData();
                String uid = bundle.getString("uid");
                Family family = null;
                // Anything other than a Family in obj, including null, leaves family null.
                if (msg.obj != null && msg.obj instanceof Family) {
                    family = (Family) msg.obj;
                }
                onFamilyResult(msg.arg1, uid, family);
            } else {
                onFamilyResult(msg.arg1, null, null);
            }
        }
    }

    @Override
    protected void onMainThreadFailResult(BaseEvent baseEvent) {
        super.onMainThreadFailResult(baseEvent);
        stopProcessResult();
        // Main-thread failures pass the event's own result code straight through, with no uid or
        // family.
        onFamilyResult(baseEvent.getResult(), null, null);
    }



    /**
     * 获取家庭结果
     *
     * @param resultCode 结果码
     * @param uid        用户uid
     * @param family     家庭
     */
    public abstract void onFamilyResult(int resultCode, String uid, Family family);
}
