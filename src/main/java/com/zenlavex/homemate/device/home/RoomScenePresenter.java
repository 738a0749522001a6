/*
 * Loads the scenes of one room for the current user and hands at most four of them, wrapped as
 * SceneItemInfo, to a SceneListCallback. On/off scenes are those with onOffFlag 0 or 1. They are
 * removed from lists, or deleted from storage by trimScenes, only when isDefaultSceneIncluded is
 * false. Clicks on scene tiles arrive in onClick, which runs the scene through
 * SceneControlManager. Ordering and deletions are written back through SceneDao. saveRoomScenes
 * writes to the room remembered by the last loadScenes call, so that call must come first.
 */
package com.zenlavex.homemate.device.home;

import android.app.FragmentManager;
import android.content.Context;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Scene;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.FamilySceneDao;
import com.zenlavex.homemate.dao.SceneDao;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.SceneSortPrefs;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.scenelinkage.SceneItemInfo;
import com.zenlavex.homemate.smartscene.manager.SceneControlManager;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class RoomScenePresenter implements View.OnClickListener {

    private Context context;
    private SceneDao sceneDao;

    private String roomId;

    private SceneListCallback callback;
    private SceneControlManager sceneManager;

    public RoomScenePresenter(Context context) {
        this.context = context;
        sceneDao = new SceneDao();
    }

    /**
     * Only this constructor creates the SceneControlManager; with the one-argument form it is
     * created later by runScene.
     */
    public RoomScenePresenter(Context context, SceneListCallback callback, FragmentManager fragmentManager) {
        this(context);
        this.callback = callback;
        sceneManager = new SceneControlManager(context);
    }

    /**
     * 可视化场景
     */
    public static boolean canShowScene(DeviceDao deviceDao, String familyId) {
        // Returns true for any device DAO and family id.
        return true;
    }

    public SceneControlManager getSceneManager() {
        return sceneManager;
    }

    public void loadScenes(String roomId) {
        // Remembered so saveRoomScenes can write sequences for the same room.
        this.roomId = roomId;
        String userId = UserPrefs.getCurrentUserId(context);
        List<Scene> scenes = sceneDao.listByRoom(userId, roomId);
        removeOnOffScenes(scenes);
        List<SceneItemInfo> items = new ArrayList<>();
        if (!scenes.isEmpty()) {
            int size = 0;
            for (Scene scene : scenes) {
                // Keeps the first four scenes in DAO order; a room with 6 scenes yields 4 items,
                // and an empty room yields an empty list.
                if (size < 4) {
                    SceneItemInfo info = new SceneItemInfo();
                    info.scene = scene;
                    items.add(info);
                    size++;
                }
            }
        }
        if (callback != null) {
            callback.onSceneItemsLoaded(items);
        }
    }

    public List<Scene> queryScenes(String roomId) {
        final String userId = UserPrefs.getCurrentUserId(context);
        List<Scene> list = sceneDao.listByRoom(userId, roomId);
        removeOnOffScenes(list);
        // Never returns null; a null DAO result becomes an empty list.
        return list == null ? new ArrayList<Scene>() : list;
    }

    private void removeOnOffScenes(List<Scene> scenes) {
        //不显示默认场景时，移除全开全关场景
        boolean isDefault5Scene = isDefaultSceneIncluded();
        if (!CollectionUtil.isEmpty(scenes) && !isDefault5Scene) {
            DebugLog.getSceneLog().info("remove on/off scenes since the default scenes can not be seen in smartscene");
            List<Scene> tempList = filterOnOffScenes(scenes);
            // Edits the caller's list in place; removeAll matches entries with Scene.equals.
            scenes.removeAll(tempList);
        }
    }

    private List<Scene> filterOnOffScenes(List<Scene> scenes) {
        List<Scene> tempList = new ArrayList<>();
        if (!CollectionUtil.isEmpty(scenes)) {
            for (Scene temp : scenes) {
                // onOffFlag 0 and 1 mark the all-off and all-on scenes; other values are kept out
                // of the result.
                if (temp.getOnOffFlag() == 0 || temp.getOnOffFlag() == 1) {
                    tempList.add(temp);
                }
            }
        }
        return tempList;
    }

    public void runScene(Scene scene) {
        if (sceneManager == null) {
            sceneManager = new SceneControlManager(context);
        }
        if (sceneManager != null && scene != null) {
            // Scenes are executed under the last login user name, not the user id used for
            // queries.
            String currentUserName = UserPrefs.getLastLoginUserName(context);
            sceneManager.executeScene(currentUserName, scene);
        }
    }

    public List<Scene> getDefaultScenes() {
        String familyId = FamilyManager.getCurrentFamilyId();
        FamilySceneDao familySceneDao = new FamilySceneDao();
        DeviceDao deviceDao = DeviceDao.getInstance();
        List<Scene> tempScenes = new ArrayList<>();
        // Without a current family id, an empty list is returned and the DAO is not queried.
        if (!StringUtil.isEmpty(familyId)) {
            tempScenes = familySceneDao.listByFamily(familyId, canShowScene(deviceDao, familyId), SceneSortPrefs.isSceneSorted());
            tempScenes = familySceneDao.sortScenes(tempScenes, SceneSortPrefs
                    .isSceneSorted());
        }
        return tempScenes;
    }

    /**
     * 判断列表是否有显示全开全关场景
     */
    private boolean isDefaultSceneIncluded() {
        DeviceDao deviceDao = DeviceDao.getInstance();
        String familyId = FamilyManager.getCurrentFamilyId();
        return canShowScene(deviceDao, familyId);
    }

    public void saveScenes(List<Scene> scenes, String roomId) {
        String userId = UserPrefs.getCurrentUserId(context);
        sceneDao.saveRoomScenes(scenes, userId, roomId);
    }

    public void updateScenes(List<Scene> scenes, String roomId) {
        // Deletes the given scenes from the room; nothing is saved.
        sceneDao.deleteScenes(scenes, roomId);
    }

    public void saveRoomScenes(List<Scene> scenes, String userId) {
        // The userId comes from the caller, but the room is the one stored by the last loadScenes.
        sceneDao.updateSequences(scenes, userId, this.roomId);

    }

    /**
     * 房间场景个数大于4时，从数据库删除全开全关场景
     */
    public void trimScenes(String roomId) {
        if (StringUtil.isEmpty(roomId)) {
            DebugLog.getSceneLog().warn("the roomid must not be null");
            return;
        }
        if (isDefaultSceneIncluded()) {
            DebugLog.getSceneLog().info("the default scene is included in the list, it's unnecessary to check again");
            return;
        }
        String userId = UserPrefs.getCurrentUserId(context);
        List<Scene> scenes = sceneDao.listByRoom(userId, roomId);
        //只处理场景个数大于4的情况
        if (CollectionUtil.isEmpty(scenes) || scenes.size() <= 4) {
            return;
        }
        //从数据库删除全开全关场景
        List<Scene> deleteScenes = filterOnOffScenes(scenes);
        if (!CollectionUtil.isEmpty(deleteScenes)) {
            sceneDao.deleteScenes(deleteScenes, roomId);
        }
    }

    /**
     * 房间场景点击事件
     */
    @Override
    public void onClick(View v) {
        // 场景执行
        SceneItemInfo sceneItem = (SceneItemInfo) v.getTag(R.id.scene);
        // The tag is set by SceneItemAdapter.onBindViewHolder on each tile.
        Scene scene = sceneItem.scene;
        // While a tile shows progress, further clicks are ignored, so a scene already sent is not
        // sent again.
        if (!sceneItem.showProgress) {
            runScene(scene);
        }
    }


    public void release() {
        DebugLog.getLifecycleLog().info("释放了RoomScenePresenter");
        callback = null;
        sceneDao = null;
        sceneManager = null;
    }
}
