/*
 * Receives Huawei push callbacks and forwards each one as an Intent to the registered
 * IntentListener objects, mostly as log text under action.updateUI. A new token is saved to
 * PushTokenPrefs and reported through PhoneTokenReporter. When a notification is opened, the shown
 * notification is cancelled. After a short delay on the main thread, LaunchActivity or
 * MainActivity is started with the message text. The listener list is static and shared by all
 * receiver instances, and dispatch holds a single lock.
 */
package com.zenlavex.homemate.push.huawei;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.hms.support.api.push.PushReceiver;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.launch.LaunchActivity;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.model.PhoneTokenReporter;
import com.zenlavex.homemate.prefs.PushTokenPrefs;
import com.zenlavex.homemate.service.ViCenterService;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiPushRevicer extends PushReceiver {
    /**
     * Static, so the same listeners serve every receiver instance. Iteration over it is done while
     * holding lock.
     */
    private static List<IntentListener> listeners = new ArrayList<>();
    private static final Object lock = new Object();

    public interface IntentListener {
        void onIntent(Intent intent);
    }

    /**
     * 获取到token的回调
     */
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // belongId is used only in the log text of the second Intent.
        String belongId = extras.getString("belongId");
        Intent intent = new Intent();
        intent.setAction("action.updateToken");
        intent.putExtra("action.updateToken", token);
        // Listeners get the token Intent first, before the token is saved and reported. The UI log
        // Intent goes out last.
        dispatchToListeners(intent);
        intent = new Intent();
        intent.setAction("action.updateUI");
        intent.putExtra("log", "belongId is:" + belongId + " Token is:" + token);
        DebugLog.getHms().verbose("huawei token is:" + token);
        PushTokenPrefs.saveLegacyToken(token);
        reportToken(context);
        dispatchToListeners(intent);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // The payload is decoded as UTF-8. If anything in this block throws, listeners get the
            // exception message instead of the content.
            final String content = new String(msg, "UTF-8");
            Intent intent = new Intent();
            intent.setAction("action.updateUI");
            intent.putExtra("log", "Receive a push pass message with the message:" + content);
            DebugLog.getHms().error("Receive a push pass message with the message:" + content);
            dispatchToListeners(intent);
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.setAction("action.updateUI");
            intent.putExtra("log", "Receive push pass message, exception:" + e.getMessage());
            dispatchToListeners(intent);
        }
        return false;
    }

    /**
     * 点击通知消息的回调
     */
    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        int notifyId = 0;
        final Intent intent = new Intent();
        intent.setAction("action.updateUI");
        // Only open and button-click events have a notification to dismiss. For other events
        // notifyId stays 0 and nothing is cancelled, but the message is still forwarded and
        // sendNotification still runs.
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            notifyId = extras.getInt("pushNotifyId", 0);
            // A missing pushNotifyId defaults to 0, which skips the cancel.
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
        }
        String message = extras.getString("pushMsg");
        intent.putExtra("log", "Received event,notifyId:" + notifyId + " msg:" + message);
        DebugLog.getHms().verbose("Received event,notifyId:" + notifyId + " msg:" + message);
        dispatchToListeners(intent);
        sendNotification(context, message);
        super.onEvent(context, event, extras);
    }

    /**
     * PUSH连接状态变化的回调
     */
    @Override
    public void onPushState(Context context, boolean pushState) {
        final Intent intent = new Intent();
        intent.setAction("action.updateUI");
        intent.putExtra("log", "The Push connection status is:" + pushState);
        dispatchToListeners(intent);
    }

    /**
     * Calls each listener synchronously on the caller's thread while holding lock, so a listener
     * that blocks delays every other dispatch. Null entries are skipped.
     */
    private static void dispatchToListeners(Intent intent) {
        synchronized (lock) {
            for (IntentListener listener : listeners) {
                if (listener != null) {
                    listener.onIntent(intent);
                }
            }
        }
    }

    /**
     * 上报token
     */
    private void reportToken(Context context) {
        // The report result is only logged.
        PhoneTokenReporter phoneTokenReporter = new PhoneTokenReporter(context) {
            @Override
            public void onTokenReportResult(int result) {
                DebugLog.getCommAlt().debug("result:" + result);
            }
        };
        phoneTokenReporter.startTokenReport();
    }

    private void sendNotification(final Context context, final String message) {
        // The post runs on the main looper, so the activity is started from the main thread about
        // 200 ms after the event.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DebugLog.getNotify().debug("sendNotification is called. " + message);
                String msg = "";
                // The message must be a JSON array, and the first object holding a message key
                // wins. For example, [{"a":1},{"message":"hi"}] gives "hi". Text that is not a
                // JSON array leaves msg empty.
                if (!StringUtil.isEmpty(message)) {
                    try {
                        JSONArray jsonArray = new JSONArray(message);
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int pos = 0; pos < jsonArray.length(); pos++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(pos);
                                if (jsonObject.has("message")) {
                                    msg = jsonObject.optString("message");
                                    break;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // An empty result, including a message key whose value is empty, starts no
                // activity.
                if (!TextUtils.isEmpty(msg)) {
                    Intent intent;
                    // If ViCenterService is not running, the launch screen is opened instead of
                    // the main screen.
                    if (!AppUtils.isServiceRunning(context, ViCenterService.class.getName())) {
                        intent = new Intent(context, LaunchActivity.class);
                    } else {
                        intent = new Intent(context, MainActivity.class);
                    }
                    intent.putExtra("message", msg);
                    // Starting an activity from a non-Activity context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        }, 200);
    }
}
