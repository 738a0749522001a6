/*
 * Draws home-screen widgets that each show one device, and saves the device chosen for each
 * widget. The mapping from widget id to device id lives in a private preferences file. It is
 * written by the update-UI broadcast and removed when the widget is deleted. Each redraw reads
 * this mapping, and a tap looks it up to start SingleDeviceWidgetManageService with the device id.
 */
package com.zenlavex.homemate.common.appwidget.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.util.DeviceDisplayUtil;

/**
 * 单设备小部件：显示配置时选定的设备（WidgetSelectDeviceActivity），点击开关该设备。
 * 每个小部件的设备保存在 "single_device_widget" 偏好中。
 */
public class SingleDeviceWidgetProvider extends AppWidgetProvider {
    static final String ACTION_UPDATE_UI = "action_single_device_update_ui";
    static final String ACTION_DEVICE_CLICK = "action_single_device_click";
    /**
     * The preferences file maps a widget id, as a decimal string, to the device id shown on that
     * widget.
     */
    private static final String PREFS = "single_device_widget";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Both custom actions need the widget id. Without it the update branch does nothing, and
        // the click branch looks up the key "0" (the invalid id).
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (ACTION_UPDATE_UI.equals(action)) {
            Device device = (Device) intent.getSerializableExtra("device");
            if (device != null && appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // The mapping is saved before the redraw, because updateWidget reads the device id
                // back from the preferences.
                prefs(context).edit().putString(String.valueOf(appWidgetId), device.getDeviceId()).apply();
                updateWidget(context, AppWidgetManager.getInstance(context), appWidgetId);
            }
        } else if (ACTION_DEVICE_CLICK.equals(action)) {
            String deviceId = prefs(context).getString(String.valueOf(appWidgetId), null);
            // A widget with no saved device ignores taps.
            if (deviceId != null) {
                context.startService(new Intent(context, SingleDeviceWidgetManageService.class)
                        .putExtra("deviceId", deviceId));
            }
        } else {
            // Only the standard broadcasts reach super, which sends them on to onUpdate and
            // onDeleted. The two custom actions never do.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (int appWidgetId : appWidgetIds) {
            // Dropping each deleted widget's key keeps old mappings from staying in the file.
            editor.remove(String.valueOf(appWidgetId));
        }
        // apply writes in the background, so the broadcast does not wait on the disk.
        editor.apply();
    }

    /**
     * 重画所有单设备小部件（设备状态变化后）
     */
    static void updateAll(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (int appWidgetId : manager.getAppWidgetIds(new ComponentName(context, SingleDeviceWidgetProvider.class))) {
            updateWidget(context, manager, appWidgetId);
        }
    }

    /**
     * With no saved or known device, the layout is drawn without a name or icon, but the tap
     * intent is still set.
     */
    private static void updateWidget(Context context, AppWidgetManager manager, int appWidgetId) {
        String deviceId = prefs(context).getString(String.valueOf(appWidgetId), null);
        Device device = deviceId == null ? null : DeviceDao.getInstance().getDeviceById(deviceId);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.single_device_widget_layout);
        if (device != null) {
            DeviceStatus status = DeviceStatusDao.getInstance().getStatusByDeviceId(deviceId);
            // A value1 of 0 counts as on. A missing status row draws the off icon.
            boolean on = status != null && status.getValue1() == 0;
            views.setTextViewText(R.id.name, device.getDeviceName());
            views.setImageViewResource(R.id.icon, DeviceDisplayUtil.getDeviceIconRes(device, false, on));
        }
        Intent click = new Intent(context, SingleDeviceWidgetProvider.class).setAction(ACTION_DEVICE_CLICK)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The widget id is the request code. Intents with the same action and different extras
        // would otherwise match, and FLAG_UPDATE_CURRENT would give every widget the last one's
        // id. The intent is immutable because nothing fills it in.
        views.setOnClickPendingIntent(R.id.item_root_layout, PendingIntent.getBroadcast(context, appWidgetId, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.updateAppWidget(appWidgetId, views);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
