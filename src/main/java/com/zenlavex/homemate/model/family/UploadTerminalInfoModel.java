/*
 * Uploads a user's terminal info list as JSON and returns the same list along with the result.
 * Each outgoing command's serial is mapped to the list it sent. The success and failure handlers
 * remove that entry by the reply's serial. So each onUploadResult call gets the list of its own
 * request, and the map does not keep entries for completed requests.
 */
package com.zenlavex.homemate.model.family;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.util.json.JsonConverter;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.BaseRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传终端设别信息
 */
public class UploadTerminalInfoModel extends BaseRequest {

    private Map<Long, List<UserTerminalInfo>> serialTerminalInfos = new HashMap<Long, List<UserTerminalInfo>>();

    public UploadTerminalInfoModel() {
        // cmd is set here because getCommand builds each command with this code.
        cmd = 278;
    }

    /**
     * 上传终端信息
     *
     * @param userId          用户id
     * @param terminalInfoses 终端设别信息
     */
    public void uploadTerminalInfos(String userId, List<UserTerminalInfo> terminalInfoses) {
        try {
            JSONObject data = new JSONObject();
            data.put("userId", userId);

            JSONArray jsonArray = new JSONArray();
            // Each item is serialized by JsonConverter and parsed back into a JSONObject, so the
            // array holds nested objects rather than JSON strings.
            for (int i = 0, j = terminalInfoses.size(); i < j; i++) {
                jsonArray.put(new JSONObject(JsonConverter.getInstance().toJson(terminalInfoses.get(i))));
            }
            data.put("data", jsonArray);
            Command command = getCommand(data);
            serialTerminalInfos.put(command.getSerial(), terminalInfoses);
            request(command);
        } catch (JSONException e) {
            DebugLog.getCommAlt().errorTrace(e);
            // A JSON error is reported through callbackFail with result 1.
            callbackFail(1);
        }
    }

    @Override
    protected final void onMainThreadSuccessResult(BaseEvent event) {
        super.onMainThreadSuccessResult(event);
        // remove returns null when no list is mapped to this serial, so onUploadResult can receive
        // a null list.
        onUploadResult(event.getResult(), serialTerminalInfos.remove(event.getSerial()));
    }

    @Override
    protected final void onMainThreadFailResult(BaseEvent event) {
        super.onMainThreadFailResult(event);
        onUploadResult(event.getResult(), serialTerminalInfos.remove(event.getSerial()));
    }

    /**
     * 上传终端信息结果
     */
    public void onUploadResult(int result, List<UserTerminalInfo> userTerminalInfos) {
    }
}
