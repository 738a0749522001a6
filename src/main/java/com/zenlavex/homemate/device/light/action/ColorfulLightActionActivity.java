/*
 * Hosts the colorful-light control fragment in an action-editing mode and hands the edited action
 * back to the caller. The device and action arrive as intent extras and are passed on to the
 * fragment with an is_action flag. Tapping the bar's right "finish" text notifies right-click
 * listeners with the fragment's current page, reads the fragment's action and finishes with
 * RESULT_OK. Back presses and the left bar button notify back listeners first. postLoadProgress
 * and cancelLoadProgress give callers a spinner that only shows for slow work.
 */
package com.zenlavex.homemate.device.light.action;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.device.light.colorfullight.ColorfulLightFragment;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;

import java.util.ArrayList;
import java.util.List;

public class ColorfulLightActionActivity extends BaseActivity {

    private Device device;
    private Action action;
    private ColorfulLightFragment fragment;

    protected NavigationBar navigationBar;

    /**
     * Shows the spinner only after a delay, so work that ends and calls cancelLoadProgress within
     * that time never shows it.
     */
    private Handler handler;
    private final int messageWhat = 1;
    /**
     * Delay in milliseconds before the spinner appears; the message code is only used to find and
     * remove this pending message.
     */
    private final int delayMillis = 1000;


    private List<BackListener> backListeners = new ArrayList<>();
    private List<RightClickListener> rightClickListeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_light);
        initNavigationBar();

        initFragment();

        initHandler();
    }

    private void initHandler() {
        // The handler is built in onCreate, so the callback runs on the main thread and may touch
        // the navigation bar.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                navigationBar.showLoadProgressBar();
                return false;
            }
        });
    }

    protected void initNavigationBar() {
        navigationBar = (NavigationBar) findViewById(R.id.nbTitle);
        if (navigationBar != null) {
            navigationBar.setRightImageVisibilityState(View.GONE);
            navigationBar.setRightText(getResources().getString(R.string.finish));
            navigationBar.setCenterTitleText(getResources().getString(R.string.action_open_color_control));
        }
        // Called even when the bar is missing, because setRightEnable checks for null itself.
        setRightEnable(true);
    }

    protected void initFragment() {
        // Reads the extras that ColorfulPopActionActivity puts in its intent.
        device = (Device) getIntent().getSerializableExtra("device");
        action = (Action) getIntent().getSerializableExtra("action");
        Bundle extras = new Bundle();
        extras.putSerializable("device", device);
        extras.putSerializable("action", action);
        extras.putSerializable("is_action", true);
        // Only device type 116 gets a fragment; for any other type fragment stays null and nothing
        // is added to the container.
        switch (device.getDeviceType()) {
            // colorful light
            case 116:
                fragment = new ColorfulLightFragment();
                break;

        }
        if (fragment != null) {
            fragment.setArguments(extras);
            // After recreation the fragment manager already holds the earlier fragment in the
            // container; reusing it avoids adding a second copy, and the new instance with its
            // arguments is dropped.
            Fragment restored = getFragmentManager().findFragmentById(R.id.fragment_container);
            if (restored instanceof ColorfulLightFragment) {
                fragment = (ColorfulLightFragment) restored;
            } else {
                // commitAllowingStateLoss lets the add go through even after state has been saved,
                // at the cost of the add being lost if the activity is later restored.
                getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitAllowingStateLoss();
            }
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Each listener gets the current page before the activity is closed.
        for (BackListener backListener : backListeners) {
            backListener.onBack(fragment.getCurrentPage());
        }
        super.onBackPressed();
    }


    @Override
    public void onBarLeftClick(View v) {
        for (BackListener backListener : backListeners) {
            backListener.onBack(fragment.getCurrentPage());
        }
        super.onBarLeftClick(v);
    }

    @Override
    public void onBarRightClick(View v) {
        // Listeners run before getAction, so anything they write into the fragment is part of the
        // returned action.
        for (RightClickListener rightClickListener : rightClickListeners) {
            rightClickListener.onRightClick(fragment.getCurrentPage());
        }
        action = fragment.getAction();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("action", action);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void addBackListener(BackListener backListener) {
        backListeners.add(backListener);
    }

    public void addRightClickListener(RightClickListener rightClickListener) {
        rightClickListeners.add(rightClickListener);
    }

    /**
     * Each call queues another delayed message; cancelLoadProgress removes all pending ones at
     * once.
     */
    public void postLoadProgress() {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(messageWhat, delayMillis);
        }
    }

    public void cancelLoadProgress() {
        // removeMessages drops every queued message with this code, and the bar's spinner is
        // cancelled whether or not it was shown.
        if (handler != null && handler.hasMessages(messageWhat)) {
            handler.removeMessages(messageWhat);
        }
        navigationBar.cancelLoadProgressBar(true);
    }

    public void setRightEnable(boolean enable) {
        AppSettingUtil.getFontColor();
        if (navigationBar != null) {
            navigationBar.setRightTextViewEnable(enable);
        }
    }

    public interface BackListener {
        void onBack(int page);
    }

    public interface RightClickListener {
        void onRightClick(int page);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending spinner message so it cannot fire after the activity is destroyed.
        if (handler != null) {
            handler.removeMessages(messageWhat);
        }
        if (backListeners != null) {
            backListeners.clear();
        }
        // Clearing and nulling the lists releases the listeners this activity holds.
        backListeners = null;
        if (rightClickListeners != null) {
            rightClickListeners.clear();
        }
        rightClickListeners = null;
    }
}
