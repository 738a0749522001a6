/*
 * Keeps a sticky background service registered as InfoPushHandler's listener and forwards each
 * incoming push message to PushNotificationManager. Both the registration and the manager lookup
 * happen in onStartCommand, so pushHandler stays null until the service has been started at least
 * once. One case is filtered out: a door-lock alarm (info type 39, device type 107) whose JSON uid
 * is present but not reported by DeviceCapabilities as a gateway uid is logged and dropped. On
 * destruction, the service unregisters itself when the user is not logged in; otherwise it starts
 * itself again.
 */
package com.zenlavex.homemate.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.zenlavex.homemate.callback.InfoPushListener;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.model.push.InfoPushDoorLockAlarm;
import com.zenlavex.homemate.model.push.InfoPushHandler;
import com.zenlavex.homemate.model.push.InfoPushMsg;
import com.zenlavex.homemate.model.push.PushNotificationManager;
import com.zenlavex.homemate.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此服务主要负责信息推送的处理.
 */
public class InfoPushService extends Service implements InfoPushListener {

    /**
     * Set to the service itself in onCreate and used for the gateway-uid check.
     */
    private Context context;
    private PushNotificationManager pushHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.getComm().debugCaller();
        context = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.getComm().debug("intent:" + intent);
        // The listener is set again on every start command. START_STICKY asks the system to
        // recreate the service after it is killed.
        InfoPushHandler.getInstance(this).setListener(this);
        pushHandler = PushNotificationManager.getInstance(this);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onInfoPushMsg(InfoPushMsg infoPushMsg) {
        DebugLog.getComm().debug("infoPushMsg:" + infoPushMsg);
        final int infoType = infoPushMsg.getInfoType();
        if (infoType == 39) {
            if (infoPushMsg instanceof InfoPushDoorLockAlarm) {
                InfoPushDoorLockAlarm infoPushDoorLockAlarm = (InfoPushDoorLockAlarm) infoPushMsg;
                final int deviceType = infoPushDoorLockAlarm.getDeviceType();
                if (deviceType == 107) {
                    final String jsonData = infoPushDoorLockAlarm.getJsonData();
                    // Empty JSON, an empty or missing uid and a parse error all fall through, so
                    // the alarm is still delivered. Only a present, non-gateway uid suppresses it.
                    if (!TextUtils.isEmpty(jsonData)) {
                        try {
                            JSONObject obj = new JSONObject(jsonData);
                            String doorLockUid = obj.optString("uid");
                            if (!TextUtils.isEmpty(doorLockUid)) {
                                final boolean isGatewayUid = DeviceCapabilities.isGatewayUid(context, doorLockUid);
                                if (!isGatewayUid) {
                                    DebugLog.getCommAlt().warn("门锁没有主机，不提示报警");
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Every message that was not dropped above reaches here, including all other info types
        // and device types.
        pushHandler.handlePushMessage(infoPushMsg);
    }

    @Override
    public void onDestroy() {
        // A logged-out user ends the push chain by clearing the listener. Otherwise the service is
        // restarted through ServiceStarter, which swallows and logs any start failure.
        if (AppUtils.isNotLoggedIn(this)) {
            DebugLog.getComm().error("InfoPushService has been stoped.");
            InfoPushHandler.getInstance(this).setListener(null);
        } else {
            DebugLog.getComm().error("Restart InfoPushService.");
            ServiceStarter.startServiceByClass(this, InfoPushService.class);
        }
        super.onDestroy();
    }
}
