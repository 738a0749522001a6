package com.zenlavex.homemate.device.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Scene;

import java.util.List;

/**
 * The family's scenes to pick from, each row tagged with its scene (R.id.tag_scene) and a box ticked
 * when the scene is among the selected ones (matched by scene number). For a remote binding only
 * one scene is picked; the box then shows that one.
 */
public class SceneAdapter extends BaseAdapter {
    private final Context context;
    private final boolean singleSelect;
    private final List<Scene> scenes;
    private final List<Scene> selectedScenes;

    public SceneAdapter(Context context, boolean singleSelect, List<Scene> scenes, List<Scene> selectedScenes) {
        this.context = context;
        this.singleSelect = singleSelect;
        this.scenes = scenes;
        this.selectedScenes = selectedScenes;
    }

    @Override
    public int getCount() {
        return scenes == null ? 0 : scenes.size();
    }

    @Override
    public Object getItem(int position) {
        return scenes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_select_scene, parent, false);
        Scene scene = scenes.get(position);
        ((TextView) view.findViewById(R.id.tv_scene_name)).setText(scene.getSceneName());
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_select_scene);
        checkBox.setChecked(isSelected(scene));
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        checkBox.setVisibility(singleSelect && !isSelected(scene) ? View.INVISIBLE : View.VISIBLE);
        view.setTag(R.id.tag_scene, scene);
        return view;
    }

    private boolean isSelected(Scene scene) {
        for (Scene selected : selectedScenes) {
            if (selected.getSceneNo().equals(scene.getSceneNo())) {
                return true;
            }
        }
        return false;
    }
}
