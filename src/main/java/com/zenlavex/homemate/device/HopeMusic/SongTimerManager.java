/*
 * Runs one main-thread ticker that adds one to the position each second while playing and reports
 * each value through OnPlayProgress. Callers seed the length and position with
 * setMaxAndCurrentProgress or setcurrentProgress, start counting with reStart, and stop it with
 * pausePlay. initPlay also zeroes both values, and release drops the listener. The shared instance
 * is created on the first getInstance call.
 */
package com.zenlavex.homemate.device.HopeMusic;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts the playing song's position (seconds) between the player's reports, once a second, and
 * tells the page shown; at the end of the song it says so once.
 */
public class SongTimerManager {
    private static SongTimerManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPlayProgress onPlayProgress;
    private long max;
    private long current;
    private boolean playing;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            // Counting stops on reaching max. With max 200 and current 198, ticks report 199 and
            // 200, then the next tick calls playFinish once and posts no more. After initPlay (max
            // 0), the first tick finishes at once.
            if (current < max) {
                current++;
                if (onPlayProgress != null) {
                    onPlayProgress.playProgress(current);
                }
                handler.postDelayed(this, 1000);
            } else {
                playing = false;
                if (onPlayProgress != null) {
                    onPlayProgress.playFinish();
                }
            }
        }
    };

    public static synchronized SongTimerManager getInstance() {
        if (instance == null) {
            instance = new SongTimerManager();
        }
        return instance;
    }

    public void setOnPlayProgress(OnPlayProgress onPlayProgress) {
        this.onPlayProgress = onPlayProgress;
    }

    /**
     * A new page starts counting from nothing.
     */
    public void initPlay() {
        pausePlay();
        max = 0;
        current = 0;
    }

    public void setMaxAndCurrentProgress(long max, long current) {
        this.max = max;
        this.current = current;
    }

    public void setcurrentProgress(long current) {
        this.current = current;
    }

    /**
     * Counts on from the current position.
     */
    public void reStart() {
        // Removing any pending tick first keeps a single chain running when reStart is called
        // repeatedly.
        handler.removeCallbacks(tick);
        playing = true;
        handler.postDelayed(tick, 1000);
    }

    public void pausePlay() {
        playing = false;
        handler.removeCallbacks(tick);
    }

    public void release() {
        pausePlay();
        onPlayProgress = null;
    }

    public interface OnPlayProgress {
        void playProgress(long progress);

        void playFinish();
    }
}
