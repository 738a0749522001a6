/*
 * Sets the activity's requested orientation from two full-screen buttons and from the phone's
 * physical rotation. A button press records the orientation it asked for in buttonLandscape. The
 * orientation listener then ignores readings that disagree with that record until the phone
 * reaches the same orientation, which clears the record and hands control back to the sensor. init
 * must run before resume and pause, which enable and disable the listener.
 */
package com.zenlavex.homemate.device.ys;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;
import android.view.View;

import com.videogo.widget.CheckTextButton;

/**
 * Fullscreen control of a video screen: the portrait button turns the screen to landscape, the
 * landscape one back to portrait, and while the screen is shown turning the phone does the same.
 */
public class VideoPlaybackController implements View.OnClickListener {
    private final Activity activity;
    private final CheckTextButton fullScreenButton;
    private final CheckTextButton fullScreenButtonLandscape;
    private OrientationEventListener orientationListener;
    /**
     * Null while the sensor leads. True or false while a button's choice waits for the phone to
     * match it.
     */
    private Boolean buttonLandscape;

    public VideoPlaybackController(Activity activity, CheckTextButton fullScreenButton,
                                   CheckTextButton fullScreenButtonLandscape) {
        this.activity = activity;
        this.fullScreenButton = fullScreenButton;
        this.fullScreenButtonLandscape = fullScreenButtonLandscape;
    }

    public void init() {
        fullScreenButton.setOnClickListener(this);
        fullScreenButtonLandscape.setOnClickListener(this);
        orientationListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Readings between the bands, such as 45 degrees, count as neither and change
                // nothing, so the screen does not flip near a diagonal.
                boolean landscape = (degrees > 60 && degrees < 120) || (degrees > 240 && degrees < 300);
                boolean portrait = degrees < 30 || degrees > 330;
                if (landscape || portrait) {
                    // For example, after the portrait-screen button asks for landscape (true), a
                    // reading of 10 degrees is portrait and is ignored. A reading of 90 matches,
                    // clears the record and keeps landscape.
                    if (buttonLandscape != null && buttonLandscape != landscape) {
                        return;
                    }
                    buttonLandscape = null;
                    setLandscape(landscape);
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // The button on the portrait screen asks for landscape, and the other button asks for
        // portrait.
        buttonLandscape = v == fullScreenButton;
        setLandscape(buttonLandscape);
    }

    private void setLandscape(boolean landscape) {
        int requested = landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // The orientation is requested only when it changes, so repeated sensor readings do not
        // set the same value again.
        if (activity.getRequestedOrientation() != requested) {
            activity.setRequestedOrientation(requested);
        }
    }

    public void resume() {
        // On a device that cannot detect orientation, the listener stays off and only the buttons
        // work.
        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    public void pause() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }
}
