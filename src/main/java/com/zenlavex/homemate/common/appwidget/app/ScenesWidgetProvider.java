/*
 * Builds each scene widget as a grid backed by SceneWidgetManageService. A tapped item's broadcast
 * comes back here and starts that service with the scene's number.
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
import com.zenlavex.homemate.common.log.DebugLog;

/**
 * 情景小部件：列出当前家庭的情景（SceneWidgetManageService 提供列表），点击一个情景即执行
 */
public class ScenesWidgetProvider extends AppWidgetProvider {
    static final String ACTION_SCENE_CLICK = "action_widget_scene_click";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.scenes_widget_layout);
            Intent adapter = new Intent(context, SceneWidgetManageService.class);
            adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Extras do not count in intent equality, so the URI form is set as data. This keeps
            // one adapter binding per widget id.
            adapter.setData(Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME)));
            views.setRemoteAdapter(R.id.gv_widget_scenes, adapter);
            Intent click = new Intent(context, ScenesWidgetProvider.class).setAction(ACTION_SCENE_CLICK);
            // A mutable template lets each item's fill-in intent add its "sceneId" extra.
            views.setPendingIntentTemplate(R.id.gv_widget_scenes, PendingIntent.getBroadcast(context, 0, click,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (ACTION_SCENE_CLICK.equals(intent.getAction())) {
            // The fill-in extra is read as "sceneId" but passed on as "sceneNo", the key
            // onStartCommand reads.
            String sceneNo = intent.getStringExtra("sceneId");
            DebugLog.getWidgetLogger().debug("click scene " + sceneNo);
            context.startService(new Intent(context, SceneWidgetManageService.class).putExtra("sceneNo", sceneNo));
        }
    }
}
