/*
 * Shows scenes in a RecyclerView whose rows can be dragged to reorder. When the list wraps a row
 * in a swipe menu, the menu's edit entry is visible only in edit mode. An idle row shows the scene
 * name, its icon and today's next timing, while a running row shows a cover and a progress bar
 * inflated from a stub. Progress is keyed by sceneNo: the show methods set the item's flags and
 * refresh its row, and hideSceneProgress clears only scenes listed in hiddenSceneNos, which
 * showSceneProgressWithState adds to and showSceneProgress removes from. moveScene reorders the
 * list, renumbers and saves every scene, notifies the listener and records in preferences that the
 * scenes have been sorted.
 */
package com.zenlavex.homemate.scenelinkage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Scene;
import com.zenlavex.homemate.bo.Timing;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.FamilySceneDao;
import com.zenlavex.homemate.image.ImageLoader;
import com.zenlavex.homemate.prefs.SceneSortPrefs;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.SceneUtils;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.TimeFormatUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SceneDragAdapter extends RecyclerView.Adapter {

    /**
     * Public and also set through setOnOrderChangedListener; it is called after every moveScene
     * once the scenes are saved.
     */
    public OnSceneOrderChangedListener onOrderChangedListener ;

    private Context context;

    /**
     * The adapter's own list: the constructor and updateScenes copy elements into it, so moves
     * never reorder the caller's list, although the SceneItemInfo objects themselves are shared.
     */
    private List<SceneItemInfo> sceneItems;

    /**
     * Held by reference and possibly null until first needed. Duplicates are allowed: each
     * showSceneProgressWithState call adds an entry, and each hide removes one.
     */
    private List<String> hiddenSceneNos;

    /**
     * Optional; without it showSceneProgressWithState posts no delayed message.
     */
    private Handler handler;

    private boolean editMode;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSceneViewHolder((SceneViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSceneViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        onAttachedViewHolder((SceneViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        onDetachedViewHolder((SceneViewHolder) holder);
    }


    /**
     * Null or empty input leaves an empty list, so getItemCount never sees null.
     */
    public SceneDragAdapter(List<SceneItemInfo> sceneItems, List<String> hiddenSceneNos, View.OnClickListener clickListener, boolean editMode) {
        this.sceneItems = new ArrayList<>();
        if(!CollectionUtil.isEmpty(sceneItems)){
            this.sceneItems.addAll(sceneItems);
        }
        this.hiddenSceneNos = hiddenSceneNos;
        this.editMode = editMode;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Before replacing the list, progress fields are copied from old items to new ones with the
     * same sceneNo, so a refresh during execution keeps the running overlay. New items with no
     * match keep their own values. The incoming objects are changed in place.
     */
    public void updateScenes(List<SceneItemInfo> sceneItemInfos, boolean editMode) {

        if(sceneItems==null){
            sceneItems = new ArrayList<>();
        }

        if (!CollectionUtil.isEmpty(sceneItems) && !CollectionUtil.isEmpty(sceneItemInfos)) {
            //update sceneItemInfos 中的显示状态
            for (SceneItemInfo sceneItemInfo : sceneItemInfos) {
                for (SceneItemInfo info : sceneItems) {
                    if (StringUtil.isEqual(sceneItemInfo.scene.getSceneNo(), info.scene.getSceneNo())) {
                        sceneItemInfo.progressState = info.progressState;
                        sceneItemInfo.showProgress = info.showProgress;
                        sceneItemInfo.isScaling = info.isScaling;
                        break;
                    }
                }
            }
        }
        // Clearing must come after the copy loop, because the loop reads the old items.
        this.sceneItems.clear();
        if(!CollectionUtil.isEmpty(sceneItemInfos)){
            this.sceneItems.addAll(sceneItemInfos);
        }

        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setOnOrderChangedListener(OnSceneOrderChangedListener onOrderChangedListener) {
        this.onOrderChangedListener = onOrderChangedListener;
    }

    public interface OnSceneOrderChangedListener {
        void onOrderChanged(List<SceneItemInfo> newScenes);
    }

    /**
     * 显示加载中的动画
     *
     * @param sceneNo 要显示的场景编号
     */
    public void showSceneProgress(String sceneNo) {
        removeHiddenSceneNo(sceneNo);
        updateSceneProgress(sceneNo, true, 0);
    }

    /**
     * 显示加载中的动画
     *
     * @param sceneNo       要显示的场景编号
     * @param progressState 显示的状态
     */
    public void showSceneProgressWithState(String sceneNo, int progressState) {
        // A non-zero state makes binding show a state icon instead of the animation. The scene is
        // listed for hiding only when there are items, and the handler then receives what 3 with
        // the sceneNo as obj after 2000 ms.
        updateSceneProgress(sceneNo, true, progressState);
        if (sceneItems != null && !sceneItems.isEmpty()) {
            if (hiddenSceneNos == null) {
                hiddenSceneNos = new ArrayList<>();
            }
            hiddenSceneNos.add(sceneNo);
            if (handler != null) {
                // 2秒后发送消息3，交给handler处理
                Message message = handler.obtainMessage(3);
                message.obj = sceneNo;
                handler.sendMessageDelayed(message, 2000L);
            }
        }
    }

    public void onAttachedViewHolder(SceneViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    public void onDetachedViewHolder(SceneViewHolder holder) {
        // Stops any running animation on the row before the view leaves the window.
        holder.itemView.clearAnimation();
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Creates the list on demand so later add and contains calls do not hit null.
     */
    private void removeHiddenSceneNo(String sceneNo) {
        if (hiddenSceneNos == null) {
            hiddenSceneNos = new ArrayList<>();
        }
        hiddenSceneNos.remove(sceneNo);
    }

    /**
     * 隐藏加载中的动画
     *
     * @param sceneNo 要隐藏的场景编号
     */
    public void hideSceneProgress(String sceneNo) {
        // Only listed scenes are reset, to showProgress false and state -1, and one list entry is
        // removed. Any other sceneNo only logs the current state for debugging.
        if (hiddenSceneNos != null && hiddenSceneNos.contains(sceneNo)) {
            updateSceneProgress(sceneNo, false, -1);
            hiddenSceneNos.remove(sceneNo);
        } else {
            DebugLog.getDebugLog().debug("the scene do not need hidden progress state:" + sceneNo);
            DebugLog.getDebugLog().verbose("hiddenSceneNoList:" + hiddenSceneNos);
            if (sceneItems != null && !sceneItems.isEmpty()) {
                for (SceneItemInfo smartScene : sceneItems) {
                    DebugLog.getDebugLog().verbose("smartScene:" + smartScene + "," + smartScene.scene);
                }
            }
            DebugLog.getDebugLog().verbose("results:" + sceneItems);
        }
    }

    /**
     * @param sceneNo       要更新的场景
     * @param showProgress  是否在显示加载中动画
     * @param progressState 当前的进度状态
     */
    private void updateSceneProgress(String sceneNo, boolean showProgress, int progressState) {
        // Updates only the first item whose sceneNo matches, which must not be null because equals
        // is called on it. The "item_fresh" payload still leads to a full bind, because only the
        // two-argument onBindViewHolder is overridden.
        if (sceneItems != null && !sceneItems.isEmpty()) {
            for (SceneItemInfo sceneItemInfo : sceneItems) {
                if (sceneItemInfo == null) {
                    continue;
                }
                if (sceneNo.equals(sceneItemInfo.scene.getSceneNo())) {
                    int position = sceneItems.indexOf(sceneItemInfo);
                    sceneItemInfo.showProgress = showProgress;
                    sceneItemInfo.progressState = progressState;
                    notifyItemChanged(position, "item_fresh");
                    break;
                }
            }
        }
    }

    /**
     * Returns the live list, or null if it was never given or created.
     */
    public List<String> getHiddenSceneNos() {
        return hiddenSceneNos;
    }

    public List<SceneItemInfo> getSceneItems() {
        return sceneItems;
    }

    public SceneViewHolder createSceneViewHolder(ViewGroup parent, int viewType) {
        // The context is captured here and used later by binding to format timing text.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drag_scene_list_item, parent, false);
        return new SceneViewHolder(view);
    }

    public void bindSceneViewHolder(SceneViewHolder holder, int position) {
        SceneItemViews itemViews = holder.itemViews;

        SceneItemInfo info = sceneItems.get(position);

        // A row whose info or scene is null is left unchanged.
        if (info == null || itemViews == null || info.scene==null) return;

        Scene scene = info.scene;
        // The swipe list wraps the item view in its menu layout, whose menu views take their
        // index as id (edit is 0). The edit entry is visible only in edit mode.
        Object objTag = holder.itemView;
        if(objTag!=null && objTag instanceof SwipeMenuLayout) {
            View view = ((SwipeMenuLayout) objTag).findViewById(0);
            if(view!=null) {
                if (editMode) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }

        if (!StringUtil.isEmpty(scene.getSceneName())) {
            itemViews.nameView.setText(scene.getSceneName());
        } else {
            itemViews.nameView.setText("");
        }

        if (info.showProgress) {// 执行时的显示界面
            // The stub inflates on first use. After that its visibility is no longer GONE, so the
            // cover and progress bar are looked up only once per holder. Until then both stay null
            // and the idle branch skips them.
            if (itemViews.progressStub.getVisibility() == View.GONE) {
                itemViews.progressStub.setVisibility(View.VISIBLE);
                itemViews.coverView = holder.itemView.findViewById(R.id.viewCover);
                itemViews.progressBar = (SceneItemProgressBar) holder.itemView.findViewById(R.id.scene_progress);
            }
            if (itemViews.coverView != null) {
                itemViews.coverView.setVisibility(View.VISIBLE);
            }
            itemViews.iconView.setVisibility(View.VISIBLE);

            // The bundled icon is set first, and a non-empty image URL then loads over it.
            int sceneIcon = SceneUtils.getSceneIconRes(scene.getPic());
            itemViews.iconView.setImageResource(sceneIcon);
            if(!TextUtils.isEmpty(scene.getImgUrl())){
                ImageLoader.getInstance().display(scene.getImgUrl(), itemViews.iconView);
            }
            if (itemViews.progressBar != null) {
                itemViews.progressBar.setVisibility(View.VISIBLE);
                // State 0 runs the progress animation; any other state shows the matching state
                // icon.
                if (info.progressState == 0) {
                    itemViews.progressBar.startProgress(0);
                } else {
                    itemViews.progressBar.showStateIcon(info.progressState, 0);
                }
            }
        } else { //静态界面
            if (itemViews.coverView != null) {
                itemViews.coverView.setVisibility(View.GONE);
            }
            if (itemViews.progressBar != null) {
                itemViews.progressBar.setVisibility(View.GONE);
                itemViews.progressBar.stopProgress();
            }
            itemViews.iconView.setVisibility(View.VISIBLE);
            int sceneIcon = SceneUtils.getSceneIconRes(scene.getPic());
            itemViews.iconView.setImageResource(sceneIcon);
            if(!TextUtils.isEmpty(scene.getImgUrl())){
                ImageLoader.getInstance().display(scene.getImgUrl(), itemViews.iconView);
            }
            Timing latestTiming = info.todayRecentTiming;
            // The idle row shows the formatted hour and minute, then a space and the "will action"
            // text. For example, a timing at 7:30 becomes the formatted time followed by that
            // label, and with no timing the line is hidden.
            if (latestTiming != null) {
                DebugLog.getCommAlt().info("Latest timing:" + latestTiming);
                String timeTxt = TimeFormatUtils.formatTime(context, latestTiming.getHour(), latestTiming
                        .getMinute());
                timeTxt = timeTxt + " " + context.getString(R.string.common_will_action);
                itemViews.timerView.setText(timeTxt);
                itemViews.timerView.setVisibility(View.VISIBLE);
            } else {
                itemViews.timerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Never null, because the constructor always creates the list.
        return sceneItems.size();
    }

    /**
     * Uses the same adjacent-swap shift as a drag. With equal positions the loops do not run, but
     * the notify, renumbering and save still happen. Every scene's sequence is set to its index,
     * and the whole list is saved before the listener runs.
     */
    public void moveScene(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(sceneItems, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(sceneItems, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        //保存场景顺序
        List<Scene> scenes = new ArrayList<>();
        Scene scene;
        for (int i = 0, size = sceneItems.size(); i < size; i++) {
            scene = sceneItems.get(i).scene;
            scene.setSceneSequence(i);
            scenes.add(scene);
        }
        FamilySceneDao sceneDao = new FamilySceneDao();
        sceneDao.saveAll(scenes);
        if (onOrderChangedListener != null) {
            onOrderChangedListener.onOrderChanged(sceneItems);
        }

        // 如果第一次拖动，则记录缓存记录
        if (!SceneSortPrefs.isSceneSorted()) {
            SceneSortPrefs.markSceneSorted();
        }

    }


    /**
     * coverView and progressBar are filled only after the progress stub has been inflated during
     * binding.
     */
    static class SceneItemViews {
        private ImageView iconView;
        private TextView nameView;
        private TextView timerView;
        private ViewStub progressStub;
        private View coverView;
        private SceneItemProgressBar progressBar;
    }

    /**
     * Looks up the always-present child views once. The progress views are added later, when the
     * row first shows progress.
     */
    public class SceneViewHolder extends RecyclerView.ViewHolder {
        SceneItemViews itemViews = null;

        public SceneViewHolder(View itemView) {
            super(itemView);
            itemViews = new SceneItemViews();
            itemViews.iconView = (ImageView) itemView.findViewById(R.id.llBg);
            itemViews.nameView = (TextView) itemView.findViewById(R.id.drag_grid_item_text);
            itemViews.progressStub = (ViewStub) itemView.findViewById(R.id.vs_progress);
            itemViews.timerView = (TextView) itemView.findViewById(R.id.tv_timer);
        }
    }
}
