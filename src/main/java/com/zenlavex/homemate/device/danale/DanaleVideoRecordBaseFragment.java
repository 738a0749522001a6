/*
 * Base fragment for the cloud video screens. In onCreate it stores the host activity, reads the
 * serialized "device" argument, and takes the platform device and its connection from the
 * application object, so subclasses can use these fields from onCreate on. It also offers helpers
 * to toggle the full-screen window flags and to close the host's loading dialog.
 */
package com.zenlavex.homemate.device.danale;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.WindowManager;

import com.danale.video.sdk.device.entity.Connection;
import com.danale.video.sdk.platform.entity.Device;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.ViHomeProApp;

/**
 * 功能：云看视频
 */
public class DanaleVideoRecordBaseFragment extends Fragment {
    protected Activity activity;
    protected Device danaleDevice;
    protected com.zenlavex.homemate.bo.Device device;
    protected Connection connection;
    protected long timeMillis;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // getArguments() must carry a "device" entry; if the fragment was created without
        // arguments, this line throws.
        device = (com.zenlavex.homemate.bo.Device) getArguments().getSerializable("device");
        danaleDevice = ((ViHomeProApp) getActivity().getApplication()).getDevice();
        // connection stays null when the application holds no current device, so subclasses must
        // check it before use.
        if (danaleDevice != null) {
            connection = danaleDevice.getConnection();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 设置全屏
     */
    protected void setFullScreen(boolean enable) {
        // Uses the activity field set in onCreate, so call only after that. Both branches edit
        // FLAG_FULLSCREEN through the attributes and add or clear FLAG_LAYOUT_NO_LIMITS, so
        // passing false undoes what true set.
        if (enable) {
            WindowManager.LayoutParams params = activity
                    .getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(params);
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams params = activity
                    .getWindow().getAttributes();
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(params);
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * 关闭加载界面
     */
    protected void hideDialog() {
        // Checks the host first because this can run after the fragment is detached; the host must
        // be a BaseActivity or the cast fails.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).dismissDialog();
        }
    }
}
