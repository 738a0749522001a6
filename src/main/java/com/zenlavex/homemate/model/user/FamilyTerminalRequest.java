/*
 * Asks for the terminal list of a user in a family by sending command 277 through BaseRequest,
 * then builds a UserTerminal from the payload and passes it to onTerminalListResult, which
 * subclasses override. On failure, codes 510 and 26 first remove the user's local family-member
 * record, using the ids echoed in the payload. Then onTerminalListResult is called with a null
 * UserTerminal.
 */
package com.zenlavex.homemate.model.user;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.FamilyMemberDao;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.BaseRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家庭的用户终端列表
 */
public class FamilyTerminalRequest extends BaseRequest {

    public FamilyTerminalRequest() {
        cmd = 277;
    }

    public void requestTerminalList(String userId, String familyId) {
        try {
            JSONObject data = new JSONObject();
            data.put("userId", userId);
            data.put("familyId", familyId);
            // The command body carries only userId and familyId, and the reply comes back through
            // the two overrides below.
            request(getCommand(data));
        } catch (JSONException e) {
            DebugLog.getCommAlt().errorTrace(e);
            // If the JSON cannot be built, nothing is sent and code 1 is reported through
            // callbackFail.
            callbackFail(1);
        }
    }

    @Override
    protected final void onMainThreadSuccessResult(BaseEvent baseEvent) {
        super.onMainThreadSuccessResult(baseEvent);
        JSONObject jsonObject = baseEvent.getPayloadJson();
        if (jsonObject != null) {
            String userId = jsonObject.optString("userId");
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            Gson gson = new Gson();
            // The TypeToken gives Gson the generic List<TerminalInfo> type, so each array element
            // becomes one TerminalInfo.
            List<TerminalInfo> terminalInfos = gson.fromJson(jsonArray.toString(), new TypeToken<List<TerminalInfo>>() {
            }.getType());
            UserTerminal userTerminal = new UserTerminal();
            userTerminal.setUserId(userId);
            userTerminal.setTerminalInfos(terminalInfos);
            // The server's result code is passed on together with the built list.
            onTerminalListResult(baseEvent.getResult(), userTerminal);
        } else {
            // A success with no payload is turned into failure code 1.
            callbackFail(1);
        }
    }

    @Override
    protected final void onMainThreadFailResult(BaseEvent baseEvent) {
        int errorCode = baseEvent.getResult();
        // Local cleanup runs only for these two codes. Both userId and familyId from the payload
        // must be non-empty, otherwise only an error is logged.
        if (errorCode == 510 || errorCode == 26) {
            JSONObject jsonObject = baseEvent.getPayloadJson();
            DebugLog.getCommAlt().warn("家庭不存在，本地删除数据" + jsonObject);
            if (jsonObject != null) {
                String userId = jsonObject.optString("userId");
                String familyId = jsonObject.optString("familyId");
                if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(familyId)) {
                    FamilyMemberDao familyMemberDao = FamilyMemberDao.getInstance();
                    familyMemberDao.deleteByUserAndFamily(userId, familyId);
                } else {
                    DebugLog.getCommAlt().error("家庭不存在，但没有返回userId:" + userId + "和familyId：" + familyId + "，本地无法删除家庭成员");
                }
            }
        }
        // Reached for every failure code, after any local deletion, and always with a null
        // UserTerminal.
        onTerminalListResult(errorCode, null);
    }

    /**
     * 用户终端列表请求结果回调，失败时userTerminal为null
     */
    public void onTerminalListResult(int errorCode, UserTerminal userTerminal) {

    }
}
