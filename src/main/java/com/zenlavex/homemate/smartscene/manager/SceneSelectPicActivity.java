/*
 * Lets the user pick a scene picture from a grid and sends the choice back to the caller. The
 * current number comes from the "pic" extra (-1 when absent) and is highlighted by the adapter; a
 * tap changes the highlight, and the right bar button returns RESULT_OK with "pic", while the left
 * one closes with no result set.
 */
package com.zenlavex.homemate.smartscene.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.smartscene.adapter.SceneTypeAdapter;
import com.zenlavex.homemate.view.custom.NavigationBar;

/**
 * 情景选择图片
 */
public class SceneSelectPicActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = SceneSelectPicActivity.class.getSimpleName();
    /**
     * 顶部导航栏
     */
    private NavigationBar navigationBar;
    /**
     * 被选中的图标
     */
    private int selectedPic;
    private SceneTypeAdapter picAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_select_pic);
        navigationBar = (NavigationBar) findViewById(R.id.navigationCocoBar);
        selectedPic = getIntent().getIntExtra("pic", -1);
        DebugLog.getComm().verbose("onCreate()-pic:" + selectedPic);
        GridView picGridView = (GridView) findViewById(R.id.gridView);
        picGridView.setOnItemClickListener(this);
        picAdapter = new SceneTypeAdapter(mContext, selectedPic);
        picGridView.setAdapter(picAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 图片编号从3开始
        selectedPic = position + 3;
        // The adapter is told the new number so that it can move the highlight.
        picAdapter.setSelectedType(selectedPic);
    }

    @Override
    public void onBarLeftClick(View v) {
        // No result is set here, so the caller receives RESULT_CANCELED and no "pic" extra.
        finish();
    }

    @Override
    public void onBarRightClick(View v) {
        Intent data = new Intent();
        data.putExtra("pic", selectedPic);
        setResult(RESULT_OK, data);
        finish();
    }
}
