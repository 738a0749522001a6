/*
 * Handles the button of an in-app push message dialog for a host activity, and drives that host
 * through the InfoPushCallback listener. handleMsg picks the button label from the message type,
 * asks the host to show the dialog and cancels the message's system notification. handleClick then
 * runs the action for that type: it opens the main screen, refreshes family info, or switches
 * family by logging in again. A family switch registers this object as a login listener, and
 * onLoginResult unregisters it and reports success or failure back through the listener.
 * removeListener lets the host drop that registration when it is destroyed.
 */
package com.zenlavex.homemate.common.infopush;

import android.content.Context;
import android.content.Intent;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.event.HomeViewRefreshEvent;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.login.LoginCallback;
import com.zenlavex.homemate.model.login.LoginManager;
import com.zenlavex.homemate.model.login.LoginParam;
import com.zenlavex.homemate.model.push.InfoPushMsg;
import com.zenlavex.homemate.model.push.PushNotificationManager;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 处理应用内消息的点击事件.
 */
public class InfoPushActionHandler implements LoginCallback {

    private Context context;
    private LoginParam loginParam;
    /**
     * Callback into the host screen that shows and hides dialogs and closes it; every outcome of
     * this handler goes through it.
     */
    private InfoPushContract.InfoPushCallback listener;
    private BaseActivity activity;
    /**
     * Kept from switchFamily until onLoginResult, because the login callback only delivers an
     * error code.
     */
    private String familyId;
    /**
     * Stays null until switchFamily runs, which is why onLoginResult checks it before
     * unregistering.
     */
    private LoginManager loginManager;

    public InfoPushActionHandler(BaseActivity activity, InfoPushContract.InfoPushCallback listener) {
        this.activity = activity;
        // The application context serves the managers and preferences, while the activity is used
        // for strings and for starting screens.
        context = activity.getApplicationContext();
        this.listener = listener;
    }

    /**
     * 处理应用内消息.
     * @param infoPushMsg 应用内消息实体.
     */
    public void handleMsg(InfoPushMsg infoPushMsg) {
        if (infoPushMsg == null) {
            DebugLog.getCommAlt().error("InfoPushMsg is null.");
            return;
        }
        int infoType = infoPushMsg.getInfoType();
        // Only types 32, 36 and 38 produce a dialog: 32 gets the "got it" label and the other two
        // get "confirm". Any other type shows nothing, but its notification is still cancelled
        // below.
        switch (infoType) {
            case 32:
                listener.showPushDialog(infoPushMsg, activity.getString(R.string.got_it));
                break;
            case 36:
                listener.showPushDialog(infoPushMsg, activity.getString(R.string.confirm));
                break;
            case 38:
                listener.showPushDialog(infoPushMsg, activity.getString(R.string.confirm));
                break;
        }
        // A notify id of -1 is skipped; any other id is cancelled whatever the message type.
        if (infoPushMsg.getNotifyId() != -1) {
            PushNotificationManager.getInstance(context).cancelNotification(infoPushMsg.getNotifyId());
        }
    }

    /**
     * Runs when the dialog button is pressed, and expects a non-null message. It ends with
     * closeAll, except on the family-switch path, where closing waits for the login result.
     */
    public void handleClick(InfoPushMsg infoPushMsg) {
        if (infoPushMsg.getInfoType() == 38) {
            if (infoPushMsg.isSameFamily()) {
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("selectMainTab", "com.zenlavex.homemate.device.home.HomeFragment");
                activity.startActivity(intent);
            }
        } else if (infoPushMsg.getInfoType() == 36) {
            // When MainActivity is not running, "result" is read from the JSON data. Status stays
            // 0 if that key is missing, null or unparsable, so only result 1 together with a
            // non-empty family id switches family. For example, {"result":1} with family id "f1"
            // switches, while {"result":0} falls through to closeAll.
            if (!ActivityStack.getInstance().isActivityRunning(MainActivity.class.getName())) {
                int status = 0;
                try {
                    JSONObject jsonObject = new JSONObject(infoPushMsg.getJsonData());
                    if (!jsonObject.isNull("result")) {
                        status = jsonObject.optInt("result");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace(e);
                }
                if (!StringUtil.isEmpty(infoPushMsg.getFamilyId()) && status == 1) {
                    switchFamily(infoPushMsg.getFamilyId());
                    // Returning here skips closeAll, so the screen stays open while login runs;
                    // onLoginResult later closes it through listener.switchFamily or
                    // dismissAndClose.
                    return;
                }
            } else {
                AppUtils.requestFamilyInfo(context);
            }
        }
        listener.closeAll();
    }

    /**
     * 切换家庭.
     * @param familyId
     */
    public void switchFamily(String familyId) {
        // A progress dialog is shown before login and hidden again in onLoginResult.
        listener.setDialogVisible(true);
        this.familyId = familyId;
        loginManager = LoginManager.getInstance(context);
        String username = UserPrefs.getLastLoginUserName(context);
        String md5Pwd = UserPrefs.getMd5Password(context, username);
        // Credentials come from the last logged-in user name and that user's stored MD5 password;
        // the target family id is set on the param on the next line.
        loginParam = LoginParam.getLoginServerParam(username, md5Pwd, "");
        loginParam.familyId = familyId;
        // Registering before login makes sure the result callback reaches this object.
        loginManager.addLoginListener(this);
        // 登录服务器
        loginManager.login(loginParam);
    }

    /**
     * 处理应用内消息被跳过的事件.
     * @param infoPushMsg
     */
    public void onMsgSkipped(InfoPushMsg infoPushMsg) {
    }

    @Override
    public void onLoginResult(int errorCode) {
        // Unregistering first means this handler reacts to one login result per switch.
        if(loginManager != null){
            loginManager.removeLoginListener(this);
        }
        listener.setDialogVisible(false);
        // Error code 0 means success: the current family is set when known, a home refresh event
        // is posted and the host goes to the main screen. Any other code shows a failure toast and
        // closes the host.
        if (errorCode == 0) {
            if (!StringUtil.isEmpty(familyId))
                FamilyManager.setCurrentFamilyId(familyId);
            EventBus.getDefault().post(new HomeViewRefreshEvent(2));
            listener.switchFamily();
        } else {
            ToastUtil.showToastResId(R.string.family_switch_failure);
            listener.dismissAndClose();
        }
    }

    protected void removeListener() {
        LoginManager.getInstance(context).removeLoginListener(this);
    }
}
