package com.zenlavex.homemate.device.light.action;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.view.custom.NavigationBar;

/**
 * A dimmable light's action for a scene or timer: its brightness (ActionDimmingLightFragment). The
 * right bar button returns the action chosen.
 */
public class SingleActionLightActivity extends BaseActivity {
    private ActionDimmingLightFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_light);
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.nbTitle);
        navigationBar.setCenterTitleText(getString(R.string.device_set_action_tip));
        navigationBar.setRightText(getString(R.string.finish));
        // A recreated screen gets its fragment back from the saved state.
        fragment = (ActionDimmingLightFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = new ActionDimmingLightFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onBarRightClick(View v) {
        if (fragment.action != null) {
            setResult(RESULT_OK, new Intent().putExtra("action", fragment.action));
        }
        finish();
    }
}
