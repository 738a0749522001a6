/*
 * Chooses the light's controls once in onCreate from deviceType. A colour light hands the whole
 * page to ColorfulLightFragment, which gets the device under "device". Any other light wires its
 * on and off buttons and its brightness bar to this activity. Every command from those controls
 * shows the bar's progress, and onControlResult hides it again whatever the error code.
 */
package com.zenlavex.homemate.device.light;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.device.control.BaseControlActivity;
import com.zenlavex.homemate.device.light.colorfullight.ColorfulLightFragment;
import com.zenlavex.homemate.view.custom.NavigationBar;

/**
 * A light's page: a colour light (type 116) gets the colour, temperature, theme and music tabs; other
 * lights get on, off and a brightness bar. The bar's progress shows while a command is out.
 */
public class SingleLightActivity extends BaseControlActivity implements SeekBar.OnSeekBarChangeListener {
    private NavigationBar navigationBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_light);
        isShouldFinish = true;
        navigationBar = (NavigationBar) findViewById(R.id.nbTitle);
        // Only type 116 gets the fragment; the on, off and brightness controls are then hidden and
        // never wired.
        if (deviceType == 116) {
            findViewById(R.id.ll_single_light).setVisibility(View.GONE);
            ColorfulLightFragment fragment = new ColorfulLightFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("device", device);
            bundle.putBoolean("is_action", false);
            fragment.setArguments(bundle);
            // A recreated screen gets its fragment back from the saved state.
            if (savedInstanceState == null) {
                // commitAllowingStateLoss lets the add go through even after state was saved, at
                // the cost of the add being lost if the activity is then restored.
                getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitAllowingStateLoss();
            }
        } else {
            findViewById(R.id.btn_light_on).setOnClickListener(this);
            findViewById(R.id.btn_light_off).setOnClickListener(this);
            ((SeekBar) findViewById(R.id.seekBar_level)).setOnSeekBarChangeListener(this);
        }
    }

    @Override
    protected NavigationBar getNavigationBar() {
        return navigationBar;
    }

    public void showLoadProgress() {
        navigationBar.showLoadProgressBar();
    }

    public void hideLoadProgress() {
        navigationBar.cancelLoadProgressBar(true);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; ids not matched below do nothing more here.
        super.onClick(v);
        if (v.getId() == R.id.btn_light_on) {
            showLoadProgress();
            control.on(uid, deviceId);
        } else if (v.getId() == R.id.btn_light_off) {
            showLoadProgress();
            control.off(uid, deviceId);
        }
    }

    @Override
    protected boolean onControlResult(String uid, String deviceId, int errorCode) {
        // Returns false after hiding the bar; the error code is not checked here.
        hideLoadProgress();
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Brightness is sent only when the finger lifts, so a drag sends one command and not one
        // per step; the bar's progress goes out as the level unchanged.
        showLoadProgress();
        control.dimmingLight(uid, deviceId, seekBar.getProgress(), false);
    }
}
