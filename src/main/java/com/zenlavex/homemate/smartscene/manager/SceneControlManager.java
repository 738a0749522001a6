package com.zenlavex.homemate.smartscene.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenlavex.homemate.bo.Scene;
import com.zenlavex.homemate.model.control.DeviceControl;

/**
 * Runs scenes through the server ("scene control" with the scene number) and reports the start
 * and the result of each run to one listener. A run starts after the set delay; cancel() drops
 * runs not yet started and, when cancelable, also the answers of the ones sent.
 */
public class SceneControlManager {

    public interface SceneChangeListener {
        void onSceneResult(boolean success, String sceneNo, int errorCode);

        void onSceneStarted(String sceneNo);
    }

    private final DeviceControl deviceControl;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SceneChangeListener listener;
    private long delay;
    private boolean cancelable = true;

    public SceneControlManager(Context context) {
        deviceControl = new DeviceControl(context) {
            @Override
            public void onControlDeviceResult(String uid, String sceneNo, int result) {
                if (listener != null) {
                    listener.onSceneResult(result == 0, sceneNo, result);
                }
            }
        };
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setChangeListener(SceneChangeListener listener) {
        this.listener = listener;
    }

    public void executeScene(final String userName, Scene scene) {
        final String sceneNo = scene.getSceneNo();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSceneStarted(sceneNo);
                }
                deviceControl.controlScene(userName, 0, sceneNo, null);
            }
        }, delay);
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
        if (cancelable) {
            deviceControl.stopRequest();
        }
    }
}
