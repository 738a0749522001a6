/*
 * Runs one gesture screen in two modes, chosen by whether LockPrefs already holds a password:
 * checking a drawn gesture against it, or setting a new one. GestureContentView gets the mode, the
 * stored password and this activity as its callback. In setting mode, input arrives in
 * onGestureCodeInput, while checkedSuccess and checkedFail end or repeat a check.
 */
package com.zenlavex.homemate.device.smartlock;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.prefs.LockPrefs;
import com.zenlavex.homemate.view.gesturelock.GestureContentView;
import com.zenlavex.homemate.view.gesturelock.GestureDrawline;

/**
 * Checks the user's gesture before the lock's unlock-rights grant page opens (result OK); the first
 * time the gesture is set by drawing it twice. A passed check holds for a minute.
 */
public class GestureActivity extends BaseActivity implements GestureDrawline.GestureCallBack {
    private TextView tipText;
    private GestureContentView gestureView;
    private String firstGesture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture);
        tipText = (TextView) findViewById(R.id.tv_gesture_tip);
        boolean verify = LockPrefs.hasPassword();
        tipText.setText(verify ? R.string.gesture_draw : R.string.gesture_set);
        gestureView = new GestureContentView(this, verify, LockPrefs.getPassword(), this);
        gestureView.setParentView((ViewGroup) findViewById(R.id.fl_gesture_container));
    }

    @Override
    public void onGestureCodeInput(String inputCode) {
        gestureView.clearDrawlineState(300);
        // A code shorter than four points is refused and keeps any first gesture. A first valid
        // code is held, a matching second one is saved, and a mismatch drops the first so the user
        // starts over: "1235" then "1235" saves, while "1235" then "1236" restarts.
        if (inputCode.length() < 4) {
            tipText.setText(R.string.gesture_too_short);
        } else if (firstGesture == null) {
            firstGesture = inputCode;
            tipText.setText(R.string.gesture_again);
        } else if (firstGesture.equals(inputCode)) {
            LockPrefs.savePassword(inputCode);
            checkedSuccess();
        } else {
            firstGesture = null;
            tipText.setText(R.string.gesture_not_same);
        }
    }

    @Override
    public void checkedSuccess() {
        // Stores when the check passed, in milliseconds, before returning RESULT_OK to the caller.
        LockPrefs.saveLockPasswordTime(System.currentTimeMillis());
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void checkedFail() {
        gestureView.clearDrawlineState(300);
        // Each failed check adds one to the stored error count; nothing here resets it.
        LockPrefs.savePassErrorCount(LockPrefs.getPassErrorCount() + 1);
        tipText.setText(R.string.gesture_wrong);
    }
}
