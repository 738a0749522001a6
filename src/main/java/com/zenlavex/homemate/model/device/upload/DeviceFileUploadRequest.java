/*
 * Sends a request under cmd 76 describing a file a device uploads: its url, md5, size and type.
 * requestUpload stores its arguments in fields, and getRequestObject turns them into the request
 * JSON. The command is then sent asynchronously. Success and failure replies both reach
 * handleResult, which unsubscribes and passes the result code and uid to onUploadResult. Along
 * with them go the stored type and fileName. onUploadResult is an empty hook for subclasses.
 */
package com.zenlavex.homemate.model.device.upload;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceFileUploadRequest extends BaseRequest {
    /**
     * These fields are the request state. They must be set before getRequestObject runs. A second
     * requestUpload on the same instance overwrites the type and fileName that a pending reply
     * will report.
     */
    private String userName, uid, fileName, url, md5, clientSessionId;
    private int size, type;

    /**
     * 设备上传图片, 录音等文件的请求
     *
     * @param userName        账号
     * @param uid             网关Uid
     * @param fileName        文件名
     * @param type            文件类型
     * @param url             文件地址
     * @param md5             文件md5
     * @param size            文件大小
     * @param clientSessionId 请求会话ID
     */
    public void requestUpload(String userName, String uid, String fileName, int type, String url,
                              String md5, int size, String clientSessionId) {
        this.userName = userName;
        this.uid = uid;
        this.fileName = fileName;
        this.type = type;
        this.url = url;
        this.md5 = md5;
        this.size = size;
        this.clientSessionId = clientSessionId;
        Command command = RequestFactory.createCommand(76, getRequestObject());
        cmd = command.getCmd();
        doRequestAsync(mContext, this, command);
    }

    @Override
    protected void onMainThreadSuccessResult(BaseEvent event) {
        super.onMainThreadSuccessResult(event);
        handleResult(event);
    }

    @Override
    protected void onMainThreadFailResult(BaseEvent event) {
        super.onMainThreadFailResult(event);
        handleResult(event);
    }

    /**
     * 处理结果
     *
     * @param event
     */
    private void handleResult(BaseEvent event) {
        unregisterEvent(DeviceFileUploadRequest.this);
        // A null event is reported as result 1 with an empty uid.
        int result = 1;
        String uid = "";
        if (event != null) {
            result = event.getResult();
            uid = event.getUid();
        }
        onUploadResult(result, uid, type, fileName);
    }

    /**
     * 上传文件结果
     *
     * @param result   结果码
     * @param uid      网关uid
     * @param type     文件类型
     * @param fileName 文件名
     */
    public void onUploadResult(int result, String uid, int type, String fileName) {
    }

    @Override
    protected final JSONObject getRequestObject() {
        // fileName is not put into the JSON; it is kept only for onUploadResult. isServerResponse
        // is always true. If a put fails, the error is printed and the partly filled object is
        // still returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userName", userName);
            jsonObject.put("uid", uid);
            jsonObject.put("type", type);
            jsonObject.put("url", url);
            jsonObject.put("md5", md5);
            jsonObject.put("size", size);
            jsonObject.put("clientSessionId", clientSessionId);
            jsonObject.put("isServerResponse", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
