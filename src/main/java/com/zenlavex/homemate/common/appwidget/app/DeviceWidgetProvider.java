/*
 * Builds each device widget as a grid backed by DeviceWidgetManageService. Taps arrive as a click
 * broadcast back to this provider, which starts the service with the tapped device id.
 */
package com.zenlavex.homemate.common.appwidget.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.zenlavex.anxinzhineng.R;

/**
 * 设备小部件：列出设置页选定的设备（DeviceWidgetManageService 提供列表），点击一个设备即开关它
 */
public class DeviceWidgetProvider extends AppWidgetProvider {
    static final String ACTION_DEVICE_CLICK = "action_widget_device_click";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.device_widget_layout);
            Intent adapter = new Intent(context, DeviceWidgetManageService.class);
            adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Intent equality ignores extras, so the intent's own URI form is set as its data.
            // This makes each widget id give a distinct intent and its own adapter binding.
            adapter.setData(Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME)));
            views.setRemoteAdapter(R.id.gv_widget_devices, adapter);
            Intent click = new Intent(context, DeviceWidgetProvider.class).setAction(ACTION_DEVICE_CLICK);
            // The template has to be mutable so each grid item's fill-in intent can add its
            // "deviceId". All widgets share request code 0 and the same click intent.
            views.setPendingIntentTemplate(R.id.gv_widget_devices, PendingIntent.getBroadcast(context, 0, click,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The standard widget broadcasts go to super first, so onUpdate still runs. Only the click
        // action gets extra handling.
        super.onReceive(context, intent);
        if (ACTION_DEVICE_CLICK.equals(intent.getAction())) {
            // The id comes from the tapped item's fill-in intent. If it is absent, the service
            // gets a null id and toggles nothing.
            context.startService(new Intent(context, DeviceWidgetManageService.class)
                    .putExtra("deviceId", intent.getStringExtra("deviceId")));
        }
    }
}
