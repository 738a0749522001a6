/*
 * Builds horizontal slide animations: each factory returns a new TranslateAnimation that moves a
 * view by its own width, left or right, over 500 ms and holds the final position afterwards.
 */
package com.zenlavex.homemate.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {

    public static Animation createSlideLeftAnimation(View view) {
        // Relative-to-self X from 0 to -1.0 moves the view one full width of itself to the left,
        // while Y stays at absolute 0.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        return animation;
    }

    public static Animation createSlideRightAnimation(View view) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        return animation;
    }

}
