/*
 * Lists the current family's scenes and returns the chosen ones when the screen is left. In remote
 * bind mode one scene can be chosen, the first tap returns it under "scene", and a scene from the
 * intent starts out selected. Otherwise rows toggle checkboxes, and all checked scenes are
 * returned as "selectScenes". With bindActionType 3, the checked scenes plus bind_size cannot
 * reach 16. Leaving through back or the left bar always sets RESULT_OK.
 */
package com.zenlavex.homemate.device.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Scene;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.FamilySceneDao;
import com.zenlavex.homemate.device.home.RoomScenePresenter;
import com.zenlavex.homemate.device.home.SceneAdapter;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.SceneSortPrefs;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:选择场景界面
 *
 */
public class SelectSceneActivity extends BaseActivity {
    private List<Scene> scenes;

    private Scene selectedScene;
    private ListView sceneListView;
    private LinearLayout emptyView;
    private SceneAdapter sceneAdapter;
    private int bindActionType;
    private int bindSize;
    /**
     * Shared with SceneAdapter to mark rows; it is cleared and refilled in place rather than
     * reassigned.
     */
    private ArrayList<Scene> selectedScenes = new ArrayList<>();
    private boolean isRemoteBind = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_scene);
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 2; only 3 turns on the 16-scene limit in isSceneLimitReached.
            bindActionType = intent.getIntExtra("bindActionType", 2);
            // Number of scenes already bound elsewhere, counted toward the limit.
            bindSize = intent.getIntExtra("bind_size", 0);
            isRemoteBind = intent.getBooleanExtra("isRemoteBind", false);
            if (isRemoteBind) {
                selectedScene = (Scene) intent.getSerializableExtra("scene");
                if (selectedScene != null) {
                    selectedScenes.add(selectedScene);
                }
            }
        }
        sceneListView = (ListView) findViewById(R.id.lv_scene);
        emptyView = (LinearLayout) findViewById(R.id.ll_select_empty_scene);
        refreshSceneList();
        bindItemClick();
    }

    private void refreshSceneList() {
        scenes = loadScenes();
        sceneAdapter = new SceneAdapter(this, isRemoteBind, scenes, selectedScenes);
        sceneListView.setAdapter(sceneAdapter);
        // A null or empty result hides the list and shows the empty view instead.
        if (scenes == null || scenes.size() == 0) {
            sceneListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            sceneListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void bindItemClick() {
        sceneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Scene comes from the row view's tag, not from the position.
                Scene scene = (Scene) view.getTag(R.id.tag_scene);
                if (isRemoteBind) {
                    selectedScenes.clear();
                    selectedScene = scene;
                    selectedScenes.add(selectedScene);
                    sceneAdapter.notifyDataSetChanged();
                    // Remote bind returns as soon as one scene is tapped.
                    onBackPressed();
                } else {
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_select_scene);
                    // Unchecking is always allowed; checking is allowed only below the limit, and
                    // isSceneLimitReached shows its own toast when it blocks.
                    if (checkBox.isChecked() || !isSceneLimitReached()) {
                        // The checkbox is toggled first, and its new state decides whether the
                        // scene is added or removed; matching is by sceneNo through indexOfScene.
                        checkBox.performClick();
                        if (checkBox.isChecked()) {
                            if (indexOfScene(selectedScenes, scene) < 0) {
                                selectedScenes.add(scene);
                            }
                        } else {
                            int index = indexOfScene(selectedScenes, scene);
                            if (index >= 0) {
                                selectedScenes.remove(index);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onBarLeftClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        if (isRemoteBind) {
            // With nothing selected, the result carries no "scene" extra but is still RESULT_OK.
            if (!CollectionUtil.isEmpty(selectedScenes)) {
                intent.putExtra("scene", selectedScene);
            }
        } else {
            intent.putExtra("selectScenes", selectedScenes);
        }
        DebugLog.getComm().log("onBackPressed() - selectedScenes" + selectedScenes);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private List<Scene> loadScenes() {
        String familyId = FamilyManager.getCurrentFamilyId();
        FamilySceneDao sceneDao = new FamilySceneDao();
        DeviceDao deviceDao = DeviceDao.getInstance();
        List<Scene> scenes = new ArrayList<>();
        if (!StringUtil.isEmpty(familyId)) {
            // Without a current family the list stays empty; otherwise the family's scenes are
            // listed using RoomScenePresenter.canShowScene and the saved sort flag, then sorted.
            scenes = sceneDao.listByFamily(familyId, RoomScenePresenter.canShowScene(deviceDao, familyId), SceneSortPrefs.isSceneSorted());
            scenes = sceneDao.sortScenes(scenes, SceneSortPrefs.isSceneSorted());
        }
        return scenes;
    }

    private int indexOfScene(List<Scene> list, Scene scene) {
        // Matches by sceneNo; a null or empty list, a null scene or an empty sceneNo all give -1.
        if (list != null && !list.isEmpty() && scene != null) {
            String sceneNo = scene.getSceneNo();
            if (!StringUtil.isEmpty(sceneNo)) {
                for (int index = 0; index < list.size(); index++) {
                    if (sceneNo.equals(list.get(index).getSceneNo())) {
                        return index;
                    }
                }
            }
        }
        return -1;
    }


    private boolean isSceneLimitReached() {
        boolean isSceneLimit = false;
        // For example, with bind_size 10 and 6 scenes checked, 6 + 10 = 16 blocks a seventh, so at
        // most 16 minus bind_size can be checked.
        if (bindActionType == 3 && selectedScenes.size() + bindSize >= 16) {
            ToastUtil.showErrorCode(365);
            isSceneLimit = true;
        }
        return isSceneLimit;
    }
}
