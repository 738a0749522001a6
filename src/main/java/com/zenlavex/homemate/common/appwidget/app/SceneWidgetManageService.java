/*
 * Feeds the scene widget's grid and runs the scenes it taps. The factory is built from the current
 * family's scenes and reloaded on each WidgetUpdateEvent. A start intent with "sceneNo" runs that
 * scene through SceneControlManager. Its start and result callbacks tell the factory to show
 * progress and then success or failure on the matching item.
 */
package com.zenlavex.homemate.common.appwidget.app;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.RemoteViewsService;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Scene;
import com.zenlavex.homemate.common.appwidget.WidgetUpdateEvent;
import com.zenlavex.homemate.dao.FamilySceneDao;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.scenelinkage.SceneItemInfo;
import com.zenlavex.homemate.smartscene.manager.SceneControlManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 情景小部件的列表与执行：列表为当前家庭的情景（WidgetUpdateEvent 时刷新），
 * 带 "sceneNo" 启动时执行该情景，执行中、成功、失败依次显示在列表项上。
 */
public class SceneWidgetManageService extends RemoteViewsService implements SceneControlManager.SceneChangeListener {

    private SceneWidgetFactory factory;
    private SceneControlManager sceneControl;

    @Override
    public void onCreate() {
        super.onCreate();
        // The scene list is loaded before any widget binds, and one factory serves every widget.
        factory = new SceneWidgetFactory(getApplicationContext(), loadScenes(), null);
        sceneControl = new SceneControlManager(getApplicationContext());
        sceneControl.setCancelable(false);
        // The listener must be set before any executeScene call, or the progress and result states
        // would never reach the factory.
        sceneControl.setChangeListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return factory;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent. A missing or unknown scene number then runs
        // nothing.
        String sceneNo = intent == null ? null : intent.getStringExtra("sceneNo");
        if (sceneNo != null) {
            Scene scene = new FamilySceneDao().getScene(sceneNo);
            if (scene != null) {
                // The scene runs on behalf of the last logged-in user name held in UserPrefs.
                sceneControl.executeScene(UserPrefs.getLastLoginUserName(this), scene);
            }
        }
        return START_STICKY;
    }

    public void onEventMainThread(WidgetUpdateEvent event) {
        // Only a WidgetUpdateEvent reloads the scene list. This service does not subscribe to
        // table-change events.
        factory.setSceneItems(loadScenes());
        notifyWidgets();
    }

    @Override
    public void onSceneStarted(String sceneNo) {
        factory.showSceneProgress(sceneNo);
    }

    @Override
    public void onSceneResult(boolean success, String sceneNo, int errorCode) {
        // The factory gets 1 for success and 2 for failure. With a failing scene, the item gets 2.
        factory.showSceneResult(sceneNo, success ? 1 : 2);
    }

    private void notifyWidgets() {
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        int[] ids = manager.getAppWidgetIds(new ComponentName(this, ScenesWidgetProvider.class));
        manager.notifyAppWidgetViewDataChanged(ids, R.id.gv_widget_scenes);
    }

    private List<SceneItemInfo> loadScenes() {
        List<SceneItemInfo> items = new ArrayList<>();
        // A null result from the DAO yields an empty list, so the widget shows no items.
        List<Scene> scenes = new FamilySceneDao().listByFamily(FamilyManager.getCurrentFamilyId(), true, true);
        if (scenes != null) {
            for (Scene scene : scenes) {
                SceneItemInfo item = new SceneItemInfo();
                item.scene = scene;
                items.add(item);
            }
        }
        return items;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Any scene run still under way is cancelled when the service goes, so no callback reaches
        // this service after onDestroy.
        sceneControl.cancel();
        super.onDestroy();
    }
}
