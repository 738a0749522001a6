/*
 * Routes in-app push messages for one host activity. start registers for live push messages and
 * drains MessageCache. A cached message whose family differs from the current one triggers a
 * re-login into that family, and onLoginResult then opens the message's target screen; every other
 * message goes to onPushMessage. Messages that arrive while the activity is not in the foreground
 * are queued in pendingMsgs, and showPendingMsgs opens them through SensorDialogActivity once it
 * is; stop unregisters and drops the queue. pendingMsg and loginManager are shared between the
 * switching methods and onLoginResult.
 */
package com.zenlavex.homemate.common.infopush;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.device.manage.SensorDialogActivity;
import com.zenlavex.homemate.message.MessageCache;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.login.LoginCallback;
import com.zenlavex.homemate.model.login.LoginManager;
import com.zenlavex.homemate.model.login.LoginParam;
import com.zenlavex.homemate.model.push.InfoPushMsg;
import com.zenlavex.homemate.model.push.PushNotificationManager;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.ActivityStateUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.data.ErrorCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Description 应用内消息管理类.
 */
public class InfoPushManager implements LoginCallback, PushNotificationManager.OnPushMessageListener {

    private Context context;
    private BaseActivity activity;
    /**
     * Messages received while the activity was not in the foreground; the list is emptied after
     * they are shown or on stop.
     */
    private List<InfoPushMsg> pendingMsgs = new ArrayList<InfoPushMsg>();
    private LoginManager loginManager;
    /**
     * The message whose target screen opens after a successful family switch. Each switch
     * overwrites it, so when the cache holds several messages from other families, only the last
     * one handled is opened.
     */
    private InfoPushMsg pendingMsg;

    public InfoPushManager(BaseActivity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    /**
     * 启动应用内消息管理.
     */
    public void start() {
        registerListener();
        processCachedMsgs();
    }

    /**
     * Each non-null cached message is handled once, and then the cache is emptied so a later call,
     * such as from showPendingMsgs, does not replay it.
     */
    private void processCachedMsgs() {
        ConcurrentHashMap<String, InfoPushMsg> infoPushMsgs = MessageCache.getInstance().getMessages();
        DebugLog.getCommAlt().debug("infoPushMsgs:" + infoPushMsgs);
        if (infoPushMsgs != null && !infoPushMsgs.isEmpty()) {
            Set<Map.Entry<String, InfoPushMsg>> infoPushMsgEntries = infoPushMsgs.entrySet();
            for (Map.Entry<String, InfoPushMsg> infoPushMsgEntry : infoPushMsgEntries) {
                InfoPushMsg infoPushMsg = infoPushMsgEntry.getValue();
                if (infoPushMsg != null) {
                    handlePendingMsg(infoPushMsg);
                }
            }
            MessageCache.getInstance().clear();
        }
    }

    /**
     * 切换家庭.
     * @param infoPushMsg
     */
    public void switchFamilyFor(InfoPushMsg infoPushMsg) {
        // Unlike handlePendingMsg, this path does not compare families; it always logs in to the
        // message's family and shows the progress dialog through showDialogNow.
        DebugLog.getCommAlt().debug("Start to switch family to " + infoPushMsg.getFamilyId());
        loginManager = LoginManager.getInstance(context);
        pendingMsg = infoPushMsg;
        String userName = UserPrefs.getLastLoginUserName(context);
        LoginParam param = LoginParam.getLoginServerParam(userName, UserPrefs.getMd5Password(context, userName), infoPushMsg.getFamilyId());
        loginManager.addLoginListener(this);
        loginManager.login(param);
        activity.showDialogNow();
    }

    /**
     * 处理缓存消息，如跳转页面，显示对话框等.
     * @param msg
     */
    private void handlePendingMsg(InfoPushMsg msg) {
        String msgFamilyId = msg.getFamilyId();
        String currentFamilyId = FamilyManager.getCurrentFamilyId();
        // A switch is needed only when both ids are non-empty and differ. For example, current
        // family "A" with a message for "B" logs in to "B"; if either id is empty or they are
        // equal, the message goes straight to onPushMessage.
        if(!TextUtils.isEmpty(currentFamilyId) && !TextUtils.isEmpty(msgFamilyId) && !currentFamilyId.equals(msgFamilyId)){
            DebugLog.getCommAlt().debug("推送消息不是当前家庭的消息，需要切换家庭.");
            loginManager = LoginManager.getInstance(context);
            pendingMsg = msg;
            String userName = UserPrefs.getLastLoginUserName(context);
            LoginParam param = LoginParam.getLoginServerParam(userName, UserPrefs.getMd5Password(context, userName), msgFamilyId);
            loginManager.addLoginListener(this);
            loginManager.login(param);
            activity.showDialog();
        }else {
            onPushMessage(msg);
        }
    }

    /**
     * 切换家庭结果.
     * @param errorCode
     */
    @Override
    public void onLoginResult(int errorCode) {
        // The progress dialog is always dismissed and this object unregistered. On success the
        // pending message's target screen opens with the switch flag. Codes recognised by
        // ErrorCodes get their own toast, and any other code gets the generic failure toast.
        activity.dismissDialog();
        if(loginManager != null){
            loginManager.removeLoginListener(this);
        }
        if (errorCode == 0) {
            jumpToActivity(pendingMsg, true);
        } else if (ErrorCodes.isErrorCode(errorCode)) {
            ToastUtil.showErrorCode(errorCode);
        }else {
            ToastUtil.showToastResId(R.string.family_switch_failure);
        }
    }

    /**
     * 跳转APP内页面地址.
     * @param infoPushMsg
     * @param isSwitchFamily 是否切换家庭
     */
    public void jumpToActivity(InfoPushMsg infoPushMsg, boolean isSwitchFamily) {
        if (infoPushMsg == null) {
            DebugLog.getCommAlt().warn("infoPushMsg is null");
            return;
        }
        // The URL is used as a class name inside this app through setClassName. An empty value
        // opens nothing.
        String msgActivityUrl = infoPushMsg.getMsgActivityUrl();
        DebugLog.getCommAlt().debug("msgActivityUrl:" + msgActivityUrl);
        DebugLog.getAuxLog().info("切换家庭后跳转到" + msgActivityUrl);
        if (!TextUtils.isEmpty(msgActivityUrl)) {
            String deviceId = infoPushMsg.getDeviceId();
            Intent intent = new Intent();
            intent.setClassName(activity, msgActivityUrl);
            // The device is looked up by the message's device id and passed under the "device"
            // extra.
            intent.putExtra("device", DeviceDao.getInstance().getDeviceById(deviceId));
            if (isSwitchFamily) {
                // The "switchFamily" extra, carrying the family id, is added only when this jump
                // follows a family switch.
                intent.putExtra("switchFamily", infoPushMsg.getFamilyId());
            }
            // A class name that matches no activity raises ActivityNotFoundException, which is
            // caught, so it only prints a trace.
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示未显示的应用内消息.
     */
    public void showPendingMsgs() {
        DebugLog.getCommAlt().debug("infoPushMsgsWarning:" + pendingMsgs);
        // Does nothing while the activity is in the background, and the queue is kept. In the
        // foreground, each queued message opens SensorDialogActivity, then the queue is cleared
        // and the cache is drained.
        if (ActivityStateUtil.isForeground(activity)) {
            for (InfoPushMsg infoPushMsg : pendingMsgs) {
                Intent intent = new Intent(activity, SensorDialogActivity.class);
                intent.putExtra("infoPushMsg", infoPushMsg);
                activity.startActivity(intent);
            }
            pendingMsgs.clear();
            processCachedMsgs();
        }
    }

    public void stop() {
        unregisterListener();
    }

    private void registerListener() {
        PushNotificationManager.getInstance(context).addOnPushMessageListener(this);
    }

    @Override
    public void onPushMessage(InfoPushMsg infoPushMsg) {
        DebugLog.getCommAlt().debug(infoPushMsg);
        // In the foreground a message is shown only when one of its two dialog flags is set;
        // otherwise it is dropped. In the background it is queued whatever its flags, and
        // showPendingMsgs later opens it without checking them.
        if (ActivityStateUtil.isForeground(activity)) {
            if (infoPushMsg.isShowDialogOnApp() || infoPushMsg.isShowDialogAfterEnterApp()) {
                showDialogMsg(infoPushMsg);
            }
        } else {
            pendingMsgs.add(infoPushMsg);
            DebugLog.getCommAlt().warn("Could not show msg view");
        }
    }

    /**
     * 显示消息的对话框.
     */
    public void showDialogMsg(InfoPushMsg infoPushMsg) {
        // For a type-38 message from the same family, every activity except MainActivity is
        // finished before the dialog is shown.
        if (infoPushMsg.getInfoType() == 38) {
            if (infoPushMsg.isSameFamily()) {
                String mainClass = MainActivity.class.getName();
                ActivityStack.getInstance().finishOtherActivitiesByName(mainClass);
            }
        }
        try {
            // The dialog screen is named by a class name carried in the message. Any exception
            // while starting it is caught and printed.
            String showDialogActivityUrl = infoPushMsg.getShowDialogActivityUrl();
            if (!TextUtils.isEmpty(showDialogActivityUrl)) {
                Intent intent = new Intent();
                intent.setClassName(activity, showDialogActivityUrl);
                intent.putExtra("infoPushMsg", infoPushMsg);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止界面应用内消息显示监听.
     */
    private void unregisterListener() {
        // The queue is dropped together with the listener, so stopped messages are never shown
        // later.
        pendingMsgs.clear();
        PushNotificationManager.getInstance(context).removeOnPushMessageListener(this);
    }

}
