/*
 * Runs a looping ripple on three image views. start gives each ring the same drawable, a
 * grow-and-fade set and a staggered start; stop clears them all.
 */
package com.zenlavex.homemate.device.smartlock.ble.status;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * Waves spreading from the lock status icon: three rings that grow and fade one after another.
 */
public class AlarmWaveAnimator {
    private static final long DURATION = 3000;
    private final ImageView[] waves;

    public AlarmWaveAnimator(ImageView wave1, ImageView wave2, ImageView wave3) {
        waves = new ImageView[]{wave1, wave2, wave3};
    }

    /**
     * @param drawableRes the ring's drawable (its colour tells the state)
     */
    public void start(int drawableRes) {
        for (int i = 0; i < waves.length; i++) {
            waves[i].setImageResource(drawableRes);
            waves[i].setVisibility(View.VISIBLE);
            AnimationSet set = new AnimationSet(true);
            // Each ring doubles in size around its own centre while its alpha falls from 1 to 0.
            set.addAnimation(new ScaleAnimation(1f, 2f, 1f, 2f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f));
            set.addAnimation(new AlphaAnimation(1f, 0f));
            // The infinite repeat is set on both child animations, so the scale and the fade both
            // loop.
            for (Animation animation : set.getAnimations()) {
                animation.setRepeatCount(Animation.INFINITE);
            }
            set.setDuration(DURATION);
            // With three rings of 3000 ms, the offsets are 0, 1000 and 2000 ms, which spaces the
            // rings' starts evenly.
            set.setStartOffset(i * DURATION / waves.length);
            waves[i].startAnimation(set);
        }
    }

    public void stop() {
        for (ImageView wave : waves) {
            wave.clearAnimation();
            // INVISIBLE hides the rings but keeps their space in the layout.
            wave.setVisibility(View.INVISIBLE);
        }
    }
}
