/*
 * Drives the Huawei HMS push agent. connect links to the service; on success it requests a push
 * token and turns off HMS's own notification display, and the results are recorded in
 * PushTokenPrefs. Each entry point first checks RomUtil.isHuaweiPushAvailable and makes no HMS
 * call when it is false. The getToken callback here only logs a status code, while
 * HuaweiPushRevicer.onToken is where the token is saved.
 */
package com.zenlavex.homemate.push.huawei;

import android.app.Activity;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNotifyMsgHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.prefs.PushTokenPrefs;
import com.zenlavex.homemate.util.RomUtil;

/**
 * HMS 推送帮助类
 */

public class HmsPushHelper {

    /**
     * <h2>连接HMS</h2>
     */
    public static final void connect(Activity context) {
        if (RomUtil.isHuaweiPushAvailable()) {
            HMSAgent.connect(context, new ConnectHandler() {
                @Override
                public void onConnect(int rst) {
                    DebugLog.getHms().verbose("HMS connect end:" + rst);
                    // A result of 0 means connected. Any other code clears the saved legacy token
                    // and records notifications as disabled.
                    if (rst == 0) {
                        // 连接华为 HMS 接口成功 获取Token
                        HmsPushHelper.requestToken();
                        // 关闭华为推送接受通知
                        HmsPushHelper.setNotifyEnabled(false);
                    } else {
                        PushTokenPrefs.saveLegacyToken("");
                        PushTokenPrefs.setHuaweiNotifyEnabled(false);
                    }
                }
            });
        }
    }

    /**
     * 启用或禁用Push通道接收通知消息
     *
     * @param enable true-启用， false-禁用
     */
    public static final void setNotifyEnabled(final boolean enable) {
        if (RomUtil.isHuaweiPushAvailable()) {
            // The preference is written only when HMS reports 0. A failed call leaves the
            // previously stored value in place.
            HMSAgent.Push.enableReceiveNotifyMsg(enable, new EnableReceiveNotifyMsgHandler() {
                @Override
                public void onResult(int rst) {
                    DebugLog.getHms().verbose("the enableReceiveNotifyMsg result:" + rst + ", enable:" + enable);
                    if (rst == 0) {
                        PushTokenPrefs.setHuaweiNotifyEnabled(enable);
                    }
                }
            });
        } else {
            // On devices without Huawei push, the request is dropped with only a warning.
            DebugLog.getHms().warn("disable enableReceiveNotifyMsg...");
        }
    }


    /**
     * <h2>请求Token</h2>
     */
    public static final void requestToken() {
        if (RomUtil.isHuaweiPushAvailable()) {
            // Only the request status is logged here. The token itself arrives later through the
            // receiver's onToken.
            HMSAgent.Push.getToken(new GetTokenHandler() {
                @Override
                public void onResult(int rst) {
                    DebugLog.getHms().verbose("get token: end code=" + rst);
                }
            });
        }
    }
}
