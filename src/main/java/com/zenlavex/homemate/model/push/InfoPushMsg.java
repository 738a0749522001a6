/*
 * Carries one push message: its transport fields, its family context, and the navigation and
 * display hints that a notification or in-app dialog needs. Subclasses copy a raw message in with
 * setPushMsg and then call processData to fill in which screens to open. The base processData
 * sends types 40 and 41 to the common message page when the push's family matches the selected
 * family, and everything else to the main screen. The JSON payload is kept as a string and parsed
 * again on each getJsonObjectData call.
 */
package com.zenlavex.homemate.model.push;

import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息体，包括自定义消息体和常规的消息体
 */
public class InfoPushMsg implements Serializable {

    private static final long serialVersionUID = 7471099441189601909L;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public long getSerial() {
        return serial;
    }

    public void setSerial(long serial) {
        this.serial = serial;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }


    public int getInfoType() {
        return infoType;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getUnRead() {
        return unRead;
    }

    public void setUnRead(int unRead) {
        this.unRead = unRead;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    /**
     * 设备名称
     */
    private String deviceName;

    /**
     * 房间名称
     */
    private String roomName;

    /**
     * 消息类型
     */
    private int messageType;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public boolean isNotification() {
        return isNotification;
    }

    public void setNotification(boolean notification) {
        isNotification = notification;
    }

    /**
     * 是否为通知，<code>true</code>，有通知，<code>false</code>没有通知
     */
    private boolean isNotification;

    /**
     * 通知对应跳转的页面
     */
    private String notificationActivityUrl;

    /**
     * 消息对应跳转的页面
     */
    private String msgActivityUrl;

    /**
     * 通过scheme跳转的页面
     */
    private String msgSchemeUrl;

    /**
     * 设备Id
     */
    private String deviceId;

    public String getNotificationActivityUrl() {
        return notificationActivityUrl;
    }

    /**
     * 设置通知跳转页面，同时标记为通知
     */
    public void setNotificationActivityUrl(String notificationActivityUrl) {
        setNotification(true);
        this.notificationActivityUrl = notificationActivityUrl;
    }

    public String getMsgActivityUrl() {
        return msgActivityUrl;
    }

    public void setMsgActivityUrl(String msgActivityUrl) {
        this.msgActivityUrl = msgActivityUrl;
    }

    public String getMsgSchemeUrl() {
        return msgSchemeUrl;
    }

    public void setMsgSchemeUrl(String msgSchemeUrl) {
        this.msgSchemeUrl = msgSchemeUrl;
    }


    /**
     * 进入App后Dialog是否显示
     */
    private boolean isShowDialogAfterEnterApp = false;

    public boolean isShowDialogOnApp() {
        return isShowDialogOnApp;
    }

    public void setShowDialogOnApp(boolean showDialogOnApp) {
        isShowDialogOnApp = showDialogOnApp;
    }

    private boolean isShowDialogOnApp;

    /**
     * Stays -1 until a notification id is assigned through setNotifyId.
     */
    private int notifyId = -1;


    public void setCurFamilyId(String curFamilyId) {
        this.curFamilyId = curFamilyId;
    }

    public String getCurFamilyId() {
        return curFamilyId;
    }


    public String getShowDialogActivityUrl() {
        return showDialogActivityUrl;
    }

    public void setShowDialogActivityUrl(String showDialogActivityUrl) {
        this.showDialogActivityUrl = showDialogActivityUrl;
    }

    public String getSwitchTabFragmentUrl() {
        return switchTabFragmentUrl;
    }

    public void setSwitchTabFragmentUrl(String switchTabFragmentUrl) {
        this.switchTabFragmentUrl = switchTabFragmentUrl;
    }

    /**
     * 对话框对应的跳转界面
     */
    private String showDialogActivityUrl;

    /**
     * 对应的跳转的fragment
     */
    private String switchTabFragmentUrl;
    /**
     * 操作
     */
    private int action;
    /**
     * 当前推送的消息所在家庭的id
     */
    private String familyId;

    /**
     * 当前app选择的家庭id
     */
    private String curFamilyId;


    private Family oldFamily;

    /**
     * 消息体内容
     */
    private String text;

    /**
     * Raw JSON text of the payload. setPushMsg copies it, and getJsonObjectData parses it on each
     * call.
     */
    private String jsonData;

    private String cmd;
    private long serial;
    private String userId;
    private String messageId;
    /**
     * 消息类型
     */
    private int infoType;
    private int pageId;
    private String url;

    private int unRead;


    /**
     * Leaves familyId, curFamilyId, deviceId, jsonData, messageType and all navigation fields
     * unset, and notifyId starts at -1.
     */
    public InfoPushMsg(String cmd, long serial, String userId,
                       String messageId, int infoType,
                       int action, String text, int pageId,
                       String url, int unRead) {
        super();
        this.cmd = cmd;
        this.serial = serial;
        this.userId = userId;
        this.messageId = messageId;
        this.infoType = infoType;
        this.action = action;
        this.text = text;
        this.pageId = pageId;
        this.url = url;
        this.unRead = unRead;
    }

    public InfoPushMsg() {
    }


    /**
     * Equality follows StringUtil.isEqual. processData uses it to choose the notification target
     * for types 40 and 41.
     */
    protected boolean isSameFamily(String curFamilyId, String familyId) {
        return StringUtil.isEqual(curFamilyId, familyId);
    }

    /**
     * Copies jsonData, action, cmd, familyId, messageId, pageId, infoType, messageType, url, text,
     * userId, deviceName and roomName. It does not copy serial, unRead, deviceId, curFamilyId,
     * notifyId, oldFamily, the notification and dialog flags or any navigation url, so a wrapper
     * starts without them. InfoPushHandler puts curFamilyId back afterwards.
     */
    public void setPushMsg(InfoPushMsg infoPushMsg) {
        setJsonData(infoPushMsg.getJsonData());
        setAction(infoPushMsg.getAction());
        setCmd(infoPushMsg.getCmd());
        setFamilyId(infoPushMsg.getFamilyId());
        setMessageId(infoPushMsg.getMessageId());
        setPageId(infoPushMsg.getPageId());
        setInfoType(infoPushMsg.getInfoType());
        setMessageType(infoPushMsg.getMessageType());
        setUrl(infoPushMsg.getUrl());
        setText(infoPushMsg.getText());
        setUserId(infoPushMsg.getUserId());
        setDeviceName(infoPushMsg.getDeviceName());
        setRoomName(infoPushMsg.getRoomName());
    }

    /**
     * 处理数据，设置对应的跳转页面
     */
    public void processData() {
        // Types 40 and 41 leave both dialog flags as they are, while the default branch clears
        // them. The family check compares curFamilyId with familyId: equal ids open the message
        // page, and anything else opens the main screen.
        switch (getInfoType()) {
            case 40:
            case 41:
                setMsgActivityUrl("com.zenlavex.homemate.message.CommonMessageActivity");
                setNotification(true);
                boolean isSameFamily = isSameFamily(getCurFamilyId(), getFamilyId());
                if (isSameFamily) {
                    setNotificationActivityUrl("com.zenlavex.homemate.message.CommonMessageActivity");
                } else {
                    setNotificationActivityUrl("com.zenlavex.homemate.common.main.MainActivity");
                }
                break;
            default:
                setNotification(true);
                setNotificationActivityUrl("com.zenlavex.homemate.common.main.MainActivity");
                setMsgActivityUrl("com.zenlavex.homemate.message.CommonMessageActivity");
                setShowDialogAfterEnterApp(false);
                setShowDialogOnApp(false);
        }
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    /**
     * When parsing throws JSONException, the error is logged rather than rethrown and null is
     * returned, so callers must check for null.
     */
    public JSONObject getJsonObjectData() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(getJsonData());
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
        return jsonObject;
    }


    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Family getOldFamily() {
        return oldFamily;
    }

    public void setOldFamily(Family oldFamily) {
        this.oldFamily = oldFamily;
    }

    public boolean isShowDialogAfterEnterApp() {
        return isShowDialogAfterEnterApp;
    }

    public void setShowDialogAfterEnterApp(boolean showDialogAfterEnterApp) {
        isShowDialogAfterEnterApp = showDialogAfterEnterApp;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    /**
     * The base answer is always false. This no-argument form is separate from the two-argument
     * comparison that processData uses.
     */
    public boolean isSameFamily() {
        return false;
    }

    public String getMsgKey() {
        return "";
    }

    /**
     * Posts a CloseMsgViewEvent carrying this message on the default EventBus; which views close
     * is left to its subscribers.
     */
    public void closeSameMessageView() {
        EventBus.getDefault().post(new CloseMsgViewEvent(this));
    }

    /**
     * A shorter summary than toString: it includes familyId, curFamilyId and jsonData but not cmd,
     * serial, userId or unRead. Its leading comma suits appending it after a subclass's own
     * fields.
     */
    protected String log() {
        return ", messageId='" + messageId + '\'' +
                ", infoType=" + infoType +
                ", familyId=" + familyId +
                ", curFamilyId=" + curFamilyId +
                ", jsonData=" + jsonData +
                ", action=" + action +
                ", text='" + text + '\'' +
                ", pageId=" + pageId +
                ", url='" + url + '\'';
    }

    /**
     * Leaves out the navigation urls, deviceId, deviceName, roomName, messageType, notifyId and
     * the dialog flags.
     */
    @Override
    public String toString() {
        return "InfoPushMsg{" +
                "cmd='" + cmd + '\'' +
                ", serial=" + serial +
                ", userId='" + userId + '\'' +
                ", messageId='" + messageId + '\'' +
                ", infoType=" + infoType +
                ", action=" + action +
                ", text='" + text + '\'' +
                ", pageId=" + pageId +
                ", url='" + url + '\'' +
                ", unRead=" + unRead +
                ", familyId=" + familyId +
                ", curFamilyId=" + curFamilyId +
                ", oldFamily=" + oldFamily +
                ", jsonData=" + jsonData +
                '}';
    }
}
