/*
 * Posts download-progress and plain-message notifications for the updater, and both open
 * MainActivity when tapped. They share one cached NotificationManager and one notification id,
 * R.id.progressBar. A message therefore replaces the progress notification, and
 * cancelProgressNotification removes whichever is showing. On Android O and later, each post first
 * creates its channel: "202" for progress at low importance, "203" for messages at high
 * importance.
 */
package com.zenlavex.homemate.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.util.BuildUtils;
import com.zenlavex.homemate.util.PhoneInfo;

/**
 * 更新通知栏
 *
 */
public class UpdateNotification {

    /**
     * Obtained from the first context passed to any method and reused afterwards.
     */
    private static NotificationManager notificationManager;
    /**
     * Holds the last progress notification built.
     */
    private static Notification notification;


    /**
     * 设置进度通知栏
     *
     * @param context
     * @param percent
     */
    public static void showProgressNotification(Context context, int percent, String providerName) {
        String format = context.getString(R.string.zenlavex_update_completed);
        // The percent fills the resource string's placeholder and a '%' is appended, so 42 shows
        // the formatted text followed by 42%.
        String text = String.format(format, percent) + "%";
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }

        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context, "202");
            builder = new NotificationCompat.Builder(context, "202");
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        String appName = context.getString(R.string.app_name);
        // providerName is appended directly to the app name with no separator.
        String title = appName + providerName;

        builder.setTicker(title);// 设置状态栏的标题
        builder.setContentTitle(title);// 设置通知的标题
        builder.setContentText(text);// 设置通知的内容
        builder.setSmallIcon(R.drawable.notification_logo);// 设置通知小ICON
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.app_logo));
        builder.setWhen(System.currentTimeMillis());// 设置通知时间
        // Ongoing and not auto-cancelled, so it stays until cancelProgressNotification or a later
        // notification with the same id.
        builder.setAutoCancel(false);// 点击后不自动清除
        builder.setOngoing(true);
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        notification = builder.build();
        notificationManager.notify(R.id.progressBar, notification);
    }

    /**
     * 设置普通通知栏
     *
     * @param context
     * @param message
     */
    public static void showNotification(Context context, String message) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }

        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context, "203");

            builder = new NotificationCompat.Builder(context, "203");
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        builder.setTicker(message);// 设置状态栏的标题
        builder.setContentTitle(context.getString(R.string.app_name));// 设置通知的标题
        builder.setContentText(message);// 设置通知的内容

        builder.setSmallIcon(R.drawable.notification_logo);// 设置通知小ICON
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.app_logo));
        builder.setWhen(System.currentTimeMillis());// 设置通知时间
        builder.setAutoCancel(true);// 设置可以清除
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // Both methods use request code 0 with FLAG_UPDATE_CURRENT and the same MainActivity
        // intent, so they share one PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setOngoing(true);
        builder.setContentIntent(contentIntent);

        Notification notification;
        // Before O there are no channels, so priority sets how prominent it is: PRIORITY_MAX from
        // Jelly Bean, 0 below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = builder.build();
        } else if (PhoneInfo.getSdkVersion(context) >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(android.app.Notification.PRIORITY_MAX);
            notification = builder.build();
        } else {
            builder.setPriority(0);
            notification = builder.build();
        }
        // Assigning flags replaces every flag the builder set, including the ongoing flag, leaving
        // only auto-cancel.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(R.id.progressBar, notification);
    }

    public static void cancelProgressNotification(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Cancels by the shared id, so it also removes a plain message notification.
        notificationManager.cancel(R.id.progressBar);
    }
    private static void createNotificationChannel(Context context, String channelId) {
        // The channel is named after the app and starts at low importance; only "203" is raised to
        // high, before it is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = context.getResources().getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(true);
            channel.enableLights(true); //启用指示灯
            channel.setLightColor(Color.RED); //指示灯颜色
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC); //设置是否应在锁定屏幕上显示此频道的通知

            if (BuildUtils.isSameString(channelId, "203")) {
                channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
