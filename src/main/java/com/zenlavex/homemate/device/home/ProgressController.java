/*
 * Drives one title-bar ProgressBar from room-page callbacks. Every visibility request first
 * cancels any pending delayed hide, so the most recent request always decides the final state.
 */
package com.zenlavex.homemate.device.home;

import android.view.View;
import android.widget.ProgressBar;

/**
 * Shows or hides the home title's progress bar, a hide optionally after a short delay.
 */
public class ProgressController implements RoomPositionCallback {
    /**
     * The delay, in milliseconds, before a delayed hide takes effect.
     */
    private static final long HIDE_DELAY = 500;

    public final ProgressBar progressBar;
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.GONE);
        }
    };

    public ProgressController(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setVisibility(int visibility) {
        setVisibility(visibility, false);
    }

    public void setVisibility(int visibility, boolean delay) {
        if (progressBar == null) {
            return;
        }
        // Cancelling first means a VISIBLE request that arrives within 500 ms of a delayed hide
        // keeps the bar shown, instead of it being hidden afterwards.
        progressBar.removeCallbacks(hideTask);
        // Only hiding can be delayed, and a delayed VISIBLE is applied at once. The posted task
        // always sets GONE, even when INVISIBLE was asked for.
        if (visibility != View.VISIBLE && delay) {
            progressBar.postDelayed(hideTask, HIDE_DELAY);
        } else {
            progressBar.setVisibility(visibility);
        }
    }

    @Override
    public void onPositionChanged(int visibility) {
        setVisibility(visibility);
    }
}
