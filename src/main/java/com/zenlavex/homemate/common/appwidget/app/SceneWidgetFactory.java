/*
 * Builds rows for a scene collection widget and keeps a per-scene indicator of whether a scene is
 * running and how it finished. showSceneProgress puts a scene in state 0 (loading).
 * showSceneResult stores the result state, adds the scene number to pendingSceneNos and posts a
 * message; 2000 ms later the handler calls hideSceneProgress, which restores the scene's own icon,
 * but only if the number is still pending. Each change goes through updateSceneProgress, which
 * edits the matching SceneItemInfo and asks AppWidgetManager to refresh the grid of every
 * ScenesWidgetProvider instance, so getViewAt rebuilds rows from those flags. setSceneItems
 * replaces the list but keeps the flags of scenes whose number is unchanged.
 */
package com.zenlavex.homemate.common.appwidget.app;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Scene;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.scenelinkage.SceneItemInfo;
import com.zenlavex.homemate.util.SceneUtils;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SceneWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    private final Context context;
    private List<SceneItemInfo> sceneItems;
    private List<String> pendingSceneNos;
    /**
     * Created without an explicit Looper, so it runs on the looper of the thread that builds the
     * factory. Message what 1 carries a scene number and is posted only by showSceneResult.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String sceneNo = (String) msg.obj;
                    hideSceneProgress(sceneNo);
                    break;
            }
        }
    };

    /**
     * The incoming scene list is copied, but pendingSceneNos is kept as the same list object, so
     * the caller and this factory share it.
     */
    public SceneWidgetFactory(Context context,  List<SceneItemInfo> sceneItems, List<String> pendingSceneNos) {
        this.context = context;
        this.sceneItems = new ArrayList<>();
        if (!CollectionUtil.isEmpty(sceneItems)) {
            this.sceneItems.addAll(sceneItems);
        }
        this.pendingSceneNos = pendingSceneNos;
    }

    @Override
    public void onCreate() {
        DebugLog.getWidgetLogger().debug("onCreate");
    }

    @Override
    public void onDataSetChanged() {
        DebugLog.getWidgetLogger().debug("onDataSetChanged");

    }

    /**
     * Each new item takes progressState, showProgress and isScaling from the first old item with
     * the same scene number. For example, if old "A" is loading with state 0, the new "A" is still
     * loading, while a scene that was not in the old list keeps its own flags.
     */
    public void setSceneItems(List<SceneItemInfo> sceneItems) {
        if (this.sceneItems == null) {
            this.sceneItems = new ArrayList<>();
        }
        if (!CollectionUtil.isEmpty(this.sceneItems)&&!CollectionUtil.isEmpty(sceneItems))
            loop:for (SceneItemInfo sceneItemInfoNew : sceneItems) {
                for (SceneItemInfo sceneItemInfoOld : this.sceneItems) {
                    if (StringUtil.isEqual(sceneItemInfoNew.scene.getSceneNo(),sceneItemInfoOld.scene.getSceneNo())) {
                        sceneItemInfoNew.progressState = sceneItemInfoOld.progressState;
                        sceneItemInfoNew.showProgress = sceneItemInfoOld.showProgress;
                        sceneItemInfoNew.isScaling = sceneItemInfoOld.isScaling;
                        // Moves on to the next new item after the first match, so later duplicates
                        // in the old list are ignored.
                        continue  loop;
                    }
                }
            }
        // The old list is cleared only after the merge, because the merge reads from it.
        this.sceneItems.clear();
        if (!CollectionUtil.isEmpty(sceneItems)) {
            this.sceneItems.addAll(sceneItems);
        }
    }

    @Override
    public void onDestroy() {
        sceneItems.clear();
        DebugLog.getWidgetLogger().debug("onDestroy");

    }

    @Override
    public int getCount() {
        DebugLog.getWidgetLogger().debug("getCount" + sceneItems.size());
        return sceneItems.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews row = null;
        if (position >= 0 && position < sceneItems.size()) {
            SceneItemInfo sceneItemInfo = sceneItems.get(position);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.scene_widget_layout_item);
            // Two sub-layouts can go into the icon container: the loading one while a scene runs,
            // and the normal one for a result or for idle.
            RemoteViews remoteLoadingViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_scene_loading);
            RemoteViews remoteProgressViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_scene_normal);
            if (sceneItemInfo != null && sceneItemInfo.scene != null) {
                Scene scene = sceneItemInfo.scene;
                if (!StringUtil.isEmpty(scene.getSceneName())) {
                    remoteViews.setTextViewText(R.id.name, sceneItemInfo.scene.getSceneName());
                }
                DebugLog.getWidgetLogger().debug("sceneItemInfo:" + sceneItemInfo);
                // State 0 shows the loading layout, 1 a success icon and 2 a failure icon. Any
                // other state with showProgress true changes no icon. hideSceneProgress sets state
                // -1 with showProgress false, which leads to the else branch and the scene's own
                // picture.
                if (sceneItemInfo.showProgress) {
                    if (sceneItemInfo.progressState == 0) {
                        remoteViews.removeAllViews(R.id.rl_scene_widget_icon);
                        remoteViews.addView(R.id.rl_scene_widget_icon, remoteLoadingViews);
                        remoteViews.setImageViewResource(R.id.icon, R.drawable.widget_scene_loading);
                    } else if (sceneItemInfo.progressState == 1) {
                        remoteViews.removeAllViews(R.id.rl_scene_widget_icon);
                        remoteViews.addView(R.id.rl_scene_widget_icon, remoteProgressViews);
                        remoteViews.setImageViewResource(R.id.icon, R.drawable.widget_scene_successful);
                    } else if (sceneItemInfo.progressState == 2){
                        remoteViews.removeAllViews(R.id.rl_scene_widget_icon);
                        remoteViews.addView(R.id.rl_scene_widget_icon, remoteProgressViews);
                        remoteViews.setImageViewResource(R.id.icon, R.drawable.widget_scene_failure);
                    }
                }else{
                    remoteViews.removeAllViews(R.id.rl_scene_widget_icon);
                    remoteViews.addView(R.id.rl_scene_widget_icon, remoteProgressViews);
                    remoteViews.setImageViewResource(R.id.icon, SceneUtils.getSceneIconRes(scene.getPic()));
                }

            }
            row = remoteViews;
            Intent fillInIntent = new Intent();
            // The click template receives "sceneId" and "position", which lets the receiver tell
            // which scene was tapped.
            fillInIntent.putExtra("sceneId", sceneItemInfo.scene.getSceneNo());
            fillInIntent.putExtra("position", position);
            remoteViews.setOnClickFillInIntent(R.id.item_root_layout, fillInIntent);
        }
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


    /**
     * The scene is taken out of pendingSceneNos first. Otherwise a delayed hide left over from an
     * earlier result would fire and clear the new loading state.
     */
    public void showSceneProgress(String sceneNo) {
        removePendingScene(sceneNo);
        updateSceneProgress(sceneNo, true, 0);
    }

    /**
     * The result is drawn immediately, and the reset to the normal icon is queued for 2 s later.
     */
    public void showSceneResult(String sceneNo, int progressState) {
        updateSceneProgress(sceneNo, true, progressState);
        // With no rows there is nothing to reset, so no pending entry and no timer are created.
        if (sceneItems == null || sceneItems.isEmpty())
            return;
        if (pendingSceneNos == null)
            pendingSceneNos = new ArrayList<>();
        pendingSceneNos.add(sceneNo);
        if (handler != null) {
            Message message = handler.obtainMessage(1);
            message.obj = sceneNo;
            handler.sendMessageDelayed(message, 2000L);
        }
    }

    private void removePendingScene(String sceneNo) {
        if (pendingSceneNos == null) {
            pendingSceneNos = new ArrayList<>();
        }
        pendingSceneNos.remove(sceneNo);
    }

    /**
     * Does nothing unless the scene is still pending. A newer showSceneProgress call in the 2 s
     * window cancels the reset in this way.
     */
    public void hideSceneProgress(String sceneNo) {
        if ((pendingSceneNos == null || !pendingSceneNos.contains(sceneNo))) {
            DebugLog.getSceneLogger().debug("the scene do not need hidden progress state");
            return;
        }
        updateSceneProgress(sceneNo, false, -1);
        pendingSceneNos.remove(sceneNo);
    }

    /**
     * sceneNo must not be null, because equals is called on it. Only the first matching row is
     * changed, and one refresh covers every widget of ScenesWidgetProvider.
     */
    private void updateSceneProgress(String sceneNo, boolean showProgress, int resultState) {
        DebugLog.getWidgetLogger().debug("sceneNo:" + sceneNo + " showProgress:" + showProgress + " resultState:" + resultState);
        if (sceneItems == null || sceneItems.isEmpty())
            return;
        SceneItemInfo sceneItem;
        for (int i = 0; i < sceneItems.size(); i++) {
            sceneItem = sceneItems.get(i);
            if (sceneItem != null && sceneNo.equals(sceneItem.scene.getSceneNo())) {
                int position = sceneItems.indexOf(sceneItem);
                sceneItem.showProgress = showProgress;
                sceneItem.progressState = resultState;
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, ScenesWidgetProvider.class));
                manager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.gv_widget_scenes);
                break;
            }
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getPendingSceneNos() {
        return pendingSceneNos;
    }

    /**
     * Returns the live list that getViewAt reads.
     */
    public List<SceneItemInfo> getSceneItems() {
        return sceneItems;
    }

}
