/*
 * Receives Firebase Cloud Messaging callbacks. Incoming messages are only logged, and their
 * payload is never parsed or shown here. A new registration token is stored in PushTokenPrefs. If
 * a user session is logged in, the token is also reported through a one-shot PhoneTokenReporter.
 */
package com.zenlavex.homemate.push.fcm;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.SessionManager;
import com.zenlavex.homemate.model.PhoneTokenReporter;
import com.zenlavex.homemate.prefs.PushTokenPrefs;

/**
 * FirebaseMessagingService 子类 可以用于接口Firebase cloud Messaging 服务
 */
public class HMFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.getFcm().info("HMFirebaseMessagingService 服务已启动");
    }

    /**
     * 服务端发送下来的消息内容通过onMessageReceived方法回调
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        DebugLog.getFcm().info("HMFirebaseMessagingService onMessageReceived : " + remoteMessage.getFrom());
        // The data map is logged only when it is non-empty. A message without a data payload
        // produces just the sender line.
        if (remoteMessage.getData().size() > 0) {
            DebugLog.getFcm().info("HMFirebaseMessagingService remoteMessage.getData() = " + remoteMessage.getData());
        }
    }

    /**
     * 收到新的FCM token时保存, 已登录时上报
     *
     * @param s token
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        DebugLog.getFcm().info("FCM token is  " + s);

        // A null or empty token is ignored entirely, so neither the stored token nor any report
        // changes.
        if (!TextUtils.isEmpty(s)) {
            PushTokenPrefs.saveFcmToken(s);
            SessionManager sessionManager = SessionManager.getInstance(this);
            // Reporting needs a logged-in session. Without one, the token is only saved.
            if (sessionManager.checkLogined()) {
                // The result callback is left empty, so a failed report is neither logged nor
                // retried here.
                PhoneTokenReporter phoneTokenReporter = new PhoneTokenReporter(this) {
                    @Override
                    public void onTokenReportResult(int result) {
                    }
                };
                phoneTokenReporter.startTokenReport();
            }
        }
    }

}
