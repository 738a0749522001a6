/*
 * Shows a room's scenes as tiles, each a quarter of the screen width, and reports scene execution
 * progress on them. Clicks go to RoomScenePresenter.onClick through the tag set in
 * onBindViewHolder. observeSceneChanges hooks the presenter's SceneControlManager: a started scene
 * gets a spinner, and a result gets a success or failure icon that is hidden 2 s later. Drag moves
 * renumber every scene's sequence and save them through the presenter. Swipes remove a tile from
 * the adapter only. progressState uses 0 for running, 1 for success, 2 for failure and -1 for
 * none.
 */
package com.zenlavex.homemate.device.home;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Scene;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.scenelinkage.SceneItemInfo;
import com.zenlavex.homemate.scenelinkage.SceneItemProgressBar;
import com.zenlavex.homemate.util.SceneUtils;
import com.zenlavex.homemate.scenelinkage.swipe.RangeDragCallback;
import com.zenlavex.homemate.smartscene.manager.SceneControlManager;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SceneItemAdapter extends
        RecyclerView.Adapter<SceneItemAdapter.SceneViewHolder> implements RangeDragCallback.ItemActionListener {

    /**
     * The adapter keeps its own list; the constructor and setItems copy entries into it rather
     * than keeping the caller's list.
     */
    private List<SceneItemInfo> items = new ArrayList<SceneItemInfo>();
    private Context context;
    private RoomScenePresenter clickListener;


    public SceneItemAdapter(List<SceneItemInfo> items,
                            RoomScenePresenter clickListener) {
        if (!CollectionUtil.isEmpty(items)) {
            this.items.addAll(items);
        }
        this.clickListener = clickListener;
    }

    /**
     * 更新数据源中的scene，保留progress
     *
     * @param items 最新的item
     */
    public void setItems(List<SceneItemInfo> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        //progress和progressState需要手动复制给新的items
        if (!CollectionUtil.isEmpty(this.items) && !CollectionUtil.isEmpty(items)) {
            // Matches by sceneNo, so a scene running during a refresh keeps its spinner or result
            // icon in the new item.
            for (SceneItemInfo item : items) {
                for (SceneItemInfo info : this.items) {
                    if (StringUtil.isEqual(item.scene.getSceneNo
                            (), info.scene.getSceneNo())) {
                        item.progressState = info.progressState;
                        item.showProgress = info.showProgress;
                        break;
                    }
                }
            }
        }
        this.items.clear();
        if (!CollectionUtil.isEmpty(items)) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * 场景开始下发后显示一个进度条，直到返回结果
     *
     * @param sceneNo 场景id
     */
    public void showProgress(String sceneNo) {
        if (items == null || items.isEmpty()) {
            return;
        }
        //显示进度条，隐藏图标
        for (SceneItemInfo c : items) {
            if (c == null) {
                continue;
            }
            // Only the first tile with this sceneNo is changed.
            if (sceneNo.equals(c.scene.getSceneNo())) {
                c.showProgress = true;
                c.progressState = 0;
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * 更新场景执行结果
     *
     * @param state:1成功，2失败
     */
    public void updateProgress(final String sceneNo, int state) {
        if (items == null || items.isEmpty()) {
            return;
        }
        for (SceneItemInfo c : items) {
            if (c == null) {
                continue;
            }
            if (sceneNo.equals(c.scene.getSceneNo())) {
                c.showProgress = true;
                c.progressState = state;
                notifyDataSetChanged();
                break;
            }
        }
        //2秒后隐藏
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress(sceneNo);
            }
        }, 2000);
    }

    /**
     * 隐藏进度条，显示图标
     */
    public void hideProgress(String sceneNo) {
        if (items == null || items.isEmpty()) {
            return;
        }
        for (SceneItemInfo c : items) {
            if (c == null) {
                continue;
            }
            if (sceneNo.equals(c.scene.getSceneNo())) {
                c.showProgress = false;
                c.progressState = -1;
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public SceneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stored before the holder is built, because the SceneViewHolder constructor reads context
        // for the screen width.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_scene_list_item, parent, false);
        SceneViewHolder holder = new SceneViewHolder(view);
        // Holders are not recycled, so each keeps its own progress bar state.
        holder.setIsRecyclable(false);
        return holder;
    }


    public void onBindViewHolder(SceneViewHolder holder, int position) {

        SceneItemViews views = holder.views;
        SceneItemInfo scene = items.get(position);
        if (scene == null || views == null || scene.scene == null) {
            return;
        }
        Scene oScene = scene.scene;
        // An empty name leaves the text view unchanged.
        if (!StringUtil.isEmpty(oScene.getSceneName())) {
            views.name.setText(oScene.getSceneName());
        }
        holder.itemView.setTag(R.id.scene, scene);

        if (scene.showProgress) {
            views.progressBar.setVisibility(View.VISIBLE);
            views.icon.setVisibility(View.GONE);
            // 0 starts the spinning bar; any other state shows its result icon.
            if (scene.progressState == 0) {
                views.progressBar.startProgress(1);
            } else {
                views.progressBar.showStateIcon(scene.progressState, 1);
            }
        } else {
            views.progressBar.setVisibility(View.GONE);
            views.progressBar.stopProgress();
            views.icon.setVisibility(View.VISIBLE);
            //onOffFlag为0或1时使用默认图标
            if (oScene.getOnOffFlag() == 1) {
                views.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.scene_icon_full_lights));
            } else if (oScene.getOnOffFlag() == 0) {
                views.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.scene_icon_light_closed));
            } else {
                views.icon.setImageDrawable(context.getResources().getDrawable(
                        SceneUtils.getSceneIconRes(oScene.getPic())));
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class SceneViewHolder extends RecyclerView.ViewHolder {

        SceneItemViews views = null;

        public SceneViewHolder(View convertView) {
            super(convertView);
            // 初始化视图
            int width = ((WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                    .getWidth();
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // A 1080 px wide display gives 270 px tiles, so four tiles fill one row.
            params.width = width / 4;
            itemView.setLayoutParams(params);

            // 设置
            views = new SceneItemViews();
            views.icon = (ImageView) convertView.findViewById(R.id.drag_grid_item_image);
            views.name = (TextView) convertView
                    .findViewById(R.id.drag_grid_item_text);
            views.progressBar = (SceneItemProgressBar) convertView.findViewById(R.id.scene_progress);
            // 设置点击事件
            itemView.setOnClickListener(clickListener);
        }

    }

    class SceneItemViews {
        private TextView name;
        private ImageView icon;
        private SceneItemProgressBar progressBar;
    }


    @Override
    public void onItemMove(int startPosition, int endPosition) {

        // Adjacent swaps shift the tiles in between: moving 0 to 2 turns A, B, C into B, C, A.
        if (startPosition < endPosition) {
            for (int i = startPosition; i < endPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = startPosition; i > endPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        notifyItemMoved(startPosition, endPosition);
        //调整顺序后在排序规范化
        List<Scene> scenes = new ArrayList<>();
        int l = items.size();
        for (int i = 0; i < l; i++) {
            Scene scene = items.get(i).scene;
            // Sequences are reset to 0 to n-1 in the new order, and all scenes are saved, not only
            // the moved ones.
            scene.setSceneSequence(i);
            scenes.add(scene);
        }
        clickListener.saveRoomScenes(scenes, UserPrefs.getCurrentUserId
                (context));

    }

    @Override
    public void onItemSwiped(int position) {
        // Removed from the adapter only; nothing is deleted from storage here.
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void observeSceneChanges() {
        //监听执行场景结果
        if (clickListener.getSceneManager() != null) {
            clickListener.getSceneManager().setChangeListener(new SceneControlManager.SceneChangeListener() {

                @Override
                public void onSceneStarted(String sceneNo) {
                    showProgress(sceneNo);
                }

                @Override
                public void onSceneResult(boolean isSuccess, final String sceneNo, int
                        errorCode) {
                    if (isSuccess) {
                        // Success maps to state 1 and failure to state 2; errorCode is not used.
                        updateProgress(sceneNo, 1);
                    } else {
                        updateProgress(sceneNo, 2);
                    }
                }
            });
        }
    }


}
