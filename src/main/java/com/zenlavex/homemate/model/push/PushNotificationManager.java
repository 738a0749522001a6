/*
 * Singleton that receives each incoming push message and first triggers data syncs for it. If the
 * app is in the foreground, it hands the message to registered listeners. Otherwise it posts a
 * system notification that opens an activity chosen by whether the message belongs to the current
 * family. Before posting, it cancels the notification of the last cached message with the same
 * msgKey, and afterwards it caches the new message. All posts reuse one
 * NotificationCompat.Builder, a static id counter and a request-code counter, and the notification
 * channels are created in the constructor before that builder.
 */
package com.zenlavex.homemate.model.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.message.MessageCache;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.PushTokenPrefs;
import com.zenlavex.homemate.util.VibratorHelper;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.DataSyncUtil;
import com.zenlavex.homemate.util.LoginNotifier;
import com.zenlavex.homemate.util.LanguageUtil;
import com.zenlavex.homemate.util.RomUtil;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.anxinzhineng.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.util.ConcurrentHashSet;

public class PushNotificationManager implements Handler.Callback {
    /**
     * TAG is also the lock object in buildAndPostNotification.
     */
    private static final String TAG = PushNotificationManager.class.getSimpleName();
    /**
     * Created lazily by getInstance.
     */
    private static PushNotificationManager instance;
    /**
     * 是否抑制通知(禁止通知栏弹出对话框)
     */
    public static boolean suppressNotifications = false;

    /**
     * The context passed to the first getInstance call is kept for the singleton's lifetime and
     * used for system services, resources and intents.
     */
    private Context context;
    /**
     * key: 消息对应唯一的notificationId(key)，用于更新通知栏
     */
    private final Map<String, Set<Integer>> notifyIdsByKey = new HashMap<>();

    /**
     * initInstance resets this to 0, and postNotification pre-increments it, so the first
     * notification id is 1.
     */
    private static int notifyIdCounter = 2;

    /**
     * One builder is shared by every post, so each setting persists into the next post unless that
     * post overwrites it. The content intent, ticker, text, sound and timestamp are set on every
     * post.
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Holds the latest message for each msgKey, whose stored notify id lets a newer message with
     * the same key cancel the older notification.
     */
    private ConcurrentHashMap<String, InfoPushMsg> msgsByKey = new ConcurrentHashMap<>();

    /**
     * A concurrent set lets listeners be added or removed from other threads while
     * handlePushMessage iterates over it.
     */
    private Set<OnPushMessageListener> listeners = new ConcurrentHashSet<>();

    /**
     * Called only on the foreground path, for messages whose isShowDialogOnApp is true.
     */
    public interface OnPushMessageListener {
        void onPushMessage(InfoPushMsg infoPushMsg);
    }

    /**
     * Channels and the builder are set up once here, and the builder depends on channel "201"
     * existing first on Android O and later.
     */
    private PushNotificationManager(Context context) {
        this.context = context;
        initNotificationBuilder();
    }

    /**
     * A first null check without a lock, then initInstance checks again under the class lock. A
     * context passed on any later call is ignored.
     */
    public static PushNotificationManager getInstance(Context context) {
        if (instance == null) {
            initInstance(context);
        }
        return instance;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    private static synchronized void initInstance(Context context) {
        if (instance == null) {
            instance = new PushNotificationManager(context);
            notifyIdCounter = 0;
        }
    }

    public void handlePushMessage(InfoPushMsg infoPushMsg) {
        // Both syncs run before the foreground check, so data is refreshed whether or not anything
        // is shown.
        syncDataForMessage(infoPushMsg);
        syncFamilyData(infoPushMsg);
        if (AppUtils.isAppOnForeground(context)) {
            //APP在前台
            if (infoPushMsg.isShowDialogOnApp()) {
                // 若app处在前台并且需要弹出dialow
                if (CollectionUtil.isNotEmpty(listeners)) {
                    // Every non-null listener receives the same message object.
                    for (OnPushMessageListener listener : listeners) {
                        if (listener != null) {
                            listener.onPushMessage(infoPushMsg);
                        }
                    }
                } else {
                    // With no listener registered, the message waits in MessageCache so it can
                    // still be shown later.
                    DebugLog.getCommAlt().warn("mOnPushMessageListeners is empty");
                    //注册失败时，放入观察者中，等待注册
                    MessageCache.getInstance().add(infoPushMsg);
                }
            } else {
                // 若app处在前台不需要弹出dialow
                DebugLog.getVerbose().warn("App is onForeGround and infoPushMsg showDialogOnApp is false");
            }
        } else {
            //APP不在前台
            // 清除旧的通知
            final String msgKey = infoPushMsg.getMsgKey();
            // With an empty key, no earlier notification can be found to cancel.
            if (!TextUtils.isEmpty(msgKey)) {
                final InfoPushMsg oldInfoPushMsg = msgsByKey.get(msgKey);
                if (oldInfoPushMsg != null) {
                    // Cancellation is skipped when the old message's notify id is -1.
                    if (oldInfoPushMsg.getNotifyId() != -1) {
                        cancelNotification(oldInfoPushMsg.getNotifyId());
                    }
                }
            } else {
                DebugLog.getCommAlt().debug("msgKey is empty");
            }
            // 若需要产生Notification
            if (infoPushMsg.isNotification()) {
                // For a message from the current family, the target is msgActivityUrl; otherwise
                // it is notificationActivityUrl. An empty target posts nothing, but the message is
                // still cached below.
                if (infoPushMsg.isSameFamily(FamilyManager.getCurrentFamilyId(), infoPushMsg.getFamilyId())) {
                    String msgActivityUrl = infoPushMsg.getMsgActivityUrl();
                    if (!TextUtils.isEmpty(msgActivityUrl)) {
                        showNotification(infoPushMsg, msgActivityUrl);
                    }
                } else {
                    String notificationActivityUrl = infoPushMsg.getNotificationActivityUrl();
                    if (!TextUtils.isEmpty(notificationActivityUrl)) {
                        showNotification(infoPushMsg, notificationActivityUrl);
                    }
                }
                // 缓存消息
                if (msgKey != null) {
                    // Only null is checked here, so an empty msgKey is stored under "" even though
                    // the lookup above never reads it.
                    msgsByKey.put(msgKey, infoPushMsg);
                }
                // 若需要进入app产生dialogue
                if (infoPushMsg.isShowDialogAfterEnterApp()) {
                    // Lets the dialog appear once the user opens the app, independent of whether a
                    // notification was posted.
                    MessageCache.getInstance().add(infoPushMsg);
                }
            }
        }
    }

    /***
     * 同步个人，设备，家庭的数据
     */
    private void syncDataForMessage(InfoPushMsg infoPushMsg) {
        if (null != infoPushMsg) {
            int infoType = infoPushMsg.getInfoType();
            // The message type and family id are passed on, and LoginNotifier decides what to
            // query.
            int messageType = infoPushMsg.getMessageType();
            String familyId = infoPushMsg.getFamilyId();
            if (InfoPushTypes.isMessageSyncType(infoType)) {
                //更新数据库用户信息,设备有关的重要数据
                LoginNotifier.sendQueryUserMessage(messageType, familyId);
            }
        }
    }

    /**
     * 同步家数据到数据库(共享设置等数据
     */
    private void syncFamilyData(InfoPushMsg infoPushMsg) {
        if (null != infoPushMsg) {
            int infoType = infoPushMsg.getInfoType();
            String familyId = infoPushMsg.getFamilyId();
            // The family id may be null or empty, and it is handed to DataSyncUtil as-is.
            if (InfoPushTypes.isFamilyRefreshType(infoType)) {
                //刷新家庭数据
                DataSyncUtil.refreshFamilyData(familyId);
            }
        }
    }

    /**
     * 显示推送消息的Notification
     */
    private void showNotification(InfoPushMsg infoPushMsg, String className) {
        // The intent is filled in later. It has no component until buildAndPostNotification sets
        // one.
        Intent intent = new Intent();
        boolean isHuaweiSupportNc = RomUtil.isHuaweiPushAvailable()
                && !StringUtil.isEmpty(PushTokenPrefs.getLegacyToken())
                && PushTokenPrefs.isHuaweiNotifyEnabled();
        boolean isSupportMiuiPush = RomUtil.isXiaomiPushAvailable();
        boolean isSupoortFCMNotification = RomUtil.isFcmSupported();
        // When any of these three checks holds, this method returns early: nothing is posted and
        // VibratorHelper is not called.
        if (isHuaweiSupportNc || isSupportMiuiPush || isSupoortFCMNotification) {
            DebugLog.getCommAlt().debug("isHuaweiSupportNc:" + isHuaweiSupportNc + ",isSupportMiuiPush:" + isSupportMiuiPush + ",isSupoortFCMNotification:" + isSupoortFCMNotification);
            return;
        }
        // The result picks the sounding or silent path in postNotification.
        boolean handleAlarmPushRes = VibratorHelper.handleAlarmPush(context, infoPushMsg);
        buildAndPostNotification(infoPushMsg, className, intent, handleAlarmPushRes);
    }

    private void buildAndPostNotification(InfoPushMsg infoPushMsg, String className, Intent intent, boolean needHandleAlarm) {
        if (infoPushMsg != null && !TextUtils.isEmpty(className)) {
            // Locking keeps one message's intent and builder settings from being mixed with
            // another's.
            synchronized (TAG) {
                String ticker = infoPushMsg.getText();
                // Title and content both start as the message text, but postNotification replaces
                // the title with the app name and uses this value as the ticker.
                String title = ticker;
                String content = ticker;
                String userId = infoPushMsg.getUserId();
                // A message with empty text produces no notification.
                if (StringUtil.isEmpty(infoPushMsg.getText())) {
                    return;
                }
                try {
                    intent.setComponent(new ComponentName(context, className));
                    // The target activity reads these extras, and isFromNotification tells it that
                    // it was opened by tapping a notification.
                    intent.putExtra("infoPushMsg", infoPushMsg);
                    intent.putExtra("isFromNotification", true);
                    String infoPushDeviceId = infoPushMsg.getDeviceId();
                    if (!TextUtils.isEmpty(infoPushDeviceId)) {
                        // The device is attached only if it exists in the local database, and an
                        // unknown id is silently skipped.
                        Device infoPushDevice = DeviceDao.getInstance().getDeviceById(infoPushDeviceId);
                        if (infoPushDevice != null) {
                            intent.putExtra("device", infoPushDevice);
                        }
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    if (null != infoPushMsg)
                        if ("com.zenlavex.homemate.common.main.MainActivity".equals(infoPushMsg.getMsgActivityUrl())
                                && !TextUtils.isEmpty(infoPushMsg.getSwitchTabFragmentUrl())) {
                            intent.putExtra("selectMainTab", infoPushMsg.getSwitchTabFragmentUrl());
                        }
                    // Each PendingIntent gets a new request code. PendingIntents that differ only
                    // in extras count as the same, so a shared code with FLAG_UPDATE_CURRENT would
                    // overwrite the extras of earlier notifications.
                    PendingIntent contentIntent = PendingIntent.getActivity(context, nextRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    notificationBuilder.setContentIntent(contentIntent);

                    // For example, userId "u1" and info type 17 give the key "u1_17".
                    String key = keyWithSuffix(userId, infoPushMsg.getInfoType());

                    long now = System.currentTimeMillis();
                    postNotification(infoPushMsg, userId, title, content, now, key, needHandleAlarm);

                    DebugLog.getCommAlt().debug("pushNotification className:" + className);
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace(e);
                } catch (Error error) {
                    error.printStackTrace();
                }
            }
        }
    }

    /**
     * Per-instance counter that is never reset, so it only grows, starting from 0.
     */
    private int requestCode = 0;

    /**
     * Returns the current value and then increments it, so the first call gives 0.
     */
    private int nextRequestCode() {
        return requestCode++;
    }

    /**
     * 发出一个Notification, 或更新已经存在的Notification
     */
    private synchronized void postNotification(InfoPushMsg infoPushMsg, String userId, String ticker, String text, long time, String key, boolean needHandleAlarm) {
        // Returns without posting when there is no context or notifications are suppressed. It
        // also returns when the key equals the bare userId string.
        if (context == null || suppressNotifications || concat(userId, "").equals(key)) {
            return;
        }
        try {
            notificationBuilder.setContentTitle(context.getResources().getString(R.string.app_name));
            notificationBuilder.setTicker(ticker);
            DebugLog.getVerbose().info("system type = " + LanguageUtil.getRomName());
            // On MIUI and Flyme ROMs, one trailing ASCII or full-width exclamation mark is
            // removed. For example, "Door opened!" becomes "Door opened". Null or empty text skips
            // this step.
            if ((LanguageUtil.getRomName().equals("sys_miui") || LanguageUtil.getRomName().equals("sys_flyme")) && !(TextUtils.isEmpty(text) == true) && (text.endsWith("!") || text.endsWith("！"))) {
                text = text.substring(0, text.length() - 1);
                DebugLog.getVerbose().info("content = " + text);
            }
            notificationBuilder.setContentText(text);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android O the sound belongs to the channel, and a created channel's sound no
            // longer changes: a message wanting no sound goes to the silent channel "202", others
            // to "201". Earlier versions set it on the builder. Either way it is cleared when no
            // alarm sound is wanted, so a previous message's sound is not reused.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // If channel "201" is missing, no channel id is set here, and the builder keeps
                // the id it already had, which is "201" from construction or whichever id the
                // previous post set.
                NotificationChannel notificationChannel = manager.getNotificationChannel("201");
                if (notificationChannel != null) {
                    if (needHandleAlarm) {
                        notificationChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, null);
                        notificationBuilder.setChannelId("201");
                    } else {
                        // 置空声音，防止使用之前的声音
                        notificationChannel.setSound(null, null);
                        notificationBuilder.setChannelId("202");
                    }
                } else {
                    DebugLog.getCommAlt().warn("NotificationChannel is null");
                }
            } else {
                if (needHandleAlarm) {
                    notificationBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
                } else {
                    // 置空声音，防止使用之前的声音
                    notificationBuilder.setSound(null);
                }
            }

            notificationBuilder.setWhen(time);
            // Every post takes a new id, so notifications stack instead of replacing each other.
            // The only removal is the cancel in handlePushMessage or an explicit cancel call.
            int id = ++notifyIdCounter;
            Notification notification;
            // On O and later, the urgency comes from the channel. Below that, priority is set on
            // the builder: maximum when the SDK version reported by LanguageUtil is Jelly Bean or
            // later, and default otherwise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = manager.getNotificationChannel("201");
                if (notificationChannel != null)
                    notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                notification = notificationBuilder.build();
            } else if (LanguageUtil.getSdkVersion(context) >= Build.VERSION_CODES.JELLY_BEAN) {
                notificationBuilder.setPriority(Notification.PRIORITY_MAX);
                notification = notificationBuilder.build();
            } else {
                notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
                notification = notificationBuilder.build();
            }
            // 点击通知栏后，清除通知
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // The notification id is recorded only after notify succeeds, because an exception
            // jumps to the catch blocks first.
            manager.notify(id, notification);
            if (null != infoPushMsg) {
                // The id is stored on the same object that handlePushMessage then caches in
                // msgsByKey, which lets a later message with the same msgKey cancel this
                // notification.
                infoPushMsg.setNotifyId(id);
            } else {
                DebugLog.getCommAlt().warn("infoPushMsg is null.");
            }
            DebugLog.getCommAlt().info("Notify msg " + infoPushMsg);
            Set<Integer> ids;
            // Ids accumulate per user and type key. For example, two posts for "u1_17" leave {1,
            // 2} under that key.
            if (notifyIdsByKey.containsKey(key)) {
                ids = notifyIdsByKey.get(key);
                ids.add(id);
            } else {
                ids = new HashSet<>();
                ids.add(id);
            }
            notifyIdsByKey.put(key, ids);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    /**
     * Consumes every Handler message without acting on it.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return true;
    }

    private void initNotificationBuilder() {
        createNotificationChannel();
        try {
            // The large icon is decoded once and reused by every notification.
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_logo);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channel "201" already exists at this point because createNotificationChannel ran
                // first.
                notificationBuilder = new NotificationCompat.Builder(context, "201");
            } else {
                notificationBuilder = new NotificationCompat.Builder(context);
            }
            notificationBuilder
                    .setOngoing(false)
                    .setLargeIcon(largeIcon)
                    .setSmallIcon(R.drawable.notification_logo);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The channel is high importance, shows a badge, uses a red light and is fully visible
            // on the lock screen. Creating a channel with an existing id does not replace it, so
            // calling this again is harmless.
            NotificationChannel channel = new NotificationChannel("201", context.getResources().getString(R.string.app_name), importance);
            channel.setShowBadge(true);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            // Id "202": the same without sound, for alarms whose sound the app plays itself.
            NotificationChannel silentChannel = new NotificationChannel("202", context.getResources().getString(R.string.message_type_alarm), importance);
            silentChannel.setSound(null, null);
            silentChannel.setShowBadge(true);
            silentChannel.enableLights(true);
            silentChannel.setLightColor(Color.RED);
            silentChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(silentChannel);
        }
    }

    /**
     * notifyId is a value from notifyIdCounter, such as the one stored on a message by
     * postNotification.
     */
    public void cancelNotification(int notifyId) {
        DebugLog.getCommAlt().debug("Cancel notify which id is " + notifyId);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notifyId);
    }

    /**
     * Removes all of this app's notifications, but leaves msgsByKey and notifyIdsByKey unchanged.
     */
    public void cancelAllNotifications() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    /**
     * A null userId becomes the text "null", so the key would be "null_17".
     */
    private String keyWithSuffix(String userId, int infoType) {
        return concat(userId, "_" + infoType);
    }

    /**
     * StringBuilder appends null as "null", so this never throws on a null part.
     */
    private String concat(String main, String string) {
        StringBuilder sb = new StringBuilder();
        sb.append(main).append(string);
        return sb.toString();
    }

    /**
     * Null is ignored, and because this is a set, adding the same listener twice keeps one entry.
     */
    public void addOnPushMessageListener(OnPushMessageListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Removing a listener that was never added has no effect.
     */
    public void removeOnPushMessageListener(OnPushMessageListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }


}
