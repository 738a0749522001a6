/*
 * Lets the user tick which of the family's scenes a room shows, and saves the choice. onCreate
 * seeds the selected scene numbers from the room's current scenes and lists every scene the
 * presenter returns, with those ones checked. As items are toggled, the selection list keeps them
 * in tap order. Saving splits all scenes into selected and unselected, has the presenter store
 * both for the room, posts a "scene" view event and closes the page.
 */
package com.zenlavex.homemate.device.home;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.bo.Scene;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.view.custom.NavigationBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a room's common scenes (the scene tiles on the home page) from the family's scenes. The
 * right bar button stores the picks in the local room-scene table (the order picked is kept).
 * Extras: "room" (Room), "room_common_scene_list" (the room's scenes now).
 */
public class EditCommonSceneActivity extends BaseActivity {
    private RoomScenePresenter presenter;
    private Room room;
    private List<Scene> scenes;
    /**
     * Scene numbers in the order they were picked; the saved list follows this order, not the
     * list's order.
     */
    private final List<String> selectedSceneNos = new ArrayList<>();
    private ListView sceneListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_common_scene);
        room = (Room) getIntent().getSerializableExtra("room");
        // An unchecked cast of the serialized list; if the extra is missing, nothing is
        // preselected.
        List<Scene> roomScenes = (List<Scene>) getIntent().getSerializableExtra("room_common_scene_list");
        if (roomScenes != null) {
            for (Scene scene : roomScenes) {
                selectedSceneNos.add(scene.getSceneNo());
            }
        }
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setCenterTitleText(getString(R.string.home_menu_item2_edit_common_scene));
        navigationBar.setRightText(getString(R.string.save));
        presenter = new RoomScenePresenter(this);
        scenes = presenter.getDefaultScenes();
        List<String> names = new ArrayList<>();
        for (Scene scene : scenes) {
            names.add(scene.getSceneName());
        }
        sceneListView = (ListView) findViewById(R.id.sceneListView);
        // In multiple-choice mode the list keeps the check marks itself, and the click listener
        // copies them into the selected numbers.
        sceneListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        sceneListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < scenes.size(); i++) {
            // Preselected numbers that are not among the presenter's scenes stay in the selection
            // but get no row.
            sceneListView.setItemChecked(i, selectedSceneNos.contains(scenes.get(i).getSceneNo()));
        }
        sceneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String sceneNo = scenes.get(position).getSceneNo();
                // Removing first and adding back only when checked avoids duplicates and moves a
                // re-ticked scene to the end. Example: with picks A, B, unticking A and ticking it
                // again gives B, A.
                selectedSceneNos.remove(sceneNo);
                if (sceneListView.isItemChecked(position)) {
                    selectedSceneNos.add(sceneNo);
                }
            }
        });
    }

    @Override
    public void onBarRightClick(View v) {
        // Without a room there is nothing to save the scenes under, so the page just closes.
        if (room == null) {
            finish();
            return;
        }
        List<Scene> selected = new ArrayList<>();
        List<Scene> removed = new ArrayList<>();
        // Walks the picks in order so that selected keeps the pick order; a number with no
        // matching scene adds nothing.
        for (String sceneNo : selectedSceneNos) {
            for (Scene scene : scenes) {
                if (sceneNo.equals(scene.getSceneNo())) {
                    selected.add(scene);
                }
            }
        }
        // Every listed scene that was not picked goes into removed, whether or not the room had it
        // before.
        for (Scene scene : scenes) {
            if (!selectedSceneNos.contains(scene.getSceneNo())) {
                removed.add(scene);
            }
        }
        // Removals are passed before saves, and both lists go to the presenter with the same room
        // id.
        presenter.updateScenes(removed, room.getRoomId());
        presenter.saveScenes(selected, room.getRoomId());
        ViewEvent.postViewEvent("scene");
        finish();
    }
}
