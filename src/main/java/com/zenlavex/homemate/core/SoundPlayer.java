/*
 * Plays preloaded sound effects for home-mode changes, alarms and touch feedback through one
 * SoundPool, and vibrates for one touch feedback type. The lazily created singleton loads every
 * clip in its constructor and keeps the pool ids in maps keyed by the caller's type codes. Each
 * play call scales volume by the music stream's current-to-max ratio and pauses whatever is
 * playing. It then stores the new stream id so release can stop it.
 */
package com.zenlavex.homemate.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.prefs.AppPrefs;
import com.zenlavex.homemate.util.VibratorHelper;
import com.zenlavex.homemate.util.VibratorUtil;
import com.zenlavex.anxinzhineng.R;

import java.util.HashMap;

/**
 * 音效与触摸反馈提示类
 */
public class SoundPlayer {

    private Context context;
    private SoundPool soundPool;
    private int streamId;
    private static volatile SoundPlayer instance = null;
    /**
     * Group 2 is the only group loaded and holds home sounds under keys 0, 1 and 2; alarm keys run
     * from 2 to 7 and control keys from 1 to 4.
     */
    private HashMap<Integer, HashMap<Integer, Integer>> soundIdsByGroup = new HashMap<Integer, HashMap<Integer, Integer>>();
    private HashMap<Integer, Integer> alarmSoundIds = new HashMap<Integer, Integer>();
    private HashMap<Integer, Integer> controlSoundIds = new HashMap<Integer, Integer>();
    /**
     * Gates only playSound and playAlarm; playTouchFeedback follows AppPrefs instead.
     */
    public static boolean enabled = true;
    public AudioManager audioManager;

    private SoundPlayer(Context context) {
        this.context = context;

        // At most five streams play at once, on the music stream, so media volume governs them.
        soundPool = new SoundPool(5, android.media.AudioManager.STREAM_MUSIC, 0);

        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);

        HashMap<Integer, Integer> homeSoundIds = new HashMap<Integer, Integer>();
        homeSoundIds.put(1, soundPool.load(this.context, R.raw.outhome, 1));
        homeSoundIds.put(0, soundPool.load(this.context, R.raw.inhome, 1));
        homeSoundIds.put(2, soundPool.load(this.context, R.raw.disarm, 1));

        soundIdsByGroup.put(2, homeSoundIds);

        alarmSoundIds.put(2, soundPool.load(this.context, R.raw.alarm1, 1));
        alarmSoundIds.put(3, soundPool.load(this.context, R.raw.alarm2, 1));
        alarmSoundIds.put(4, soundPool.load(this.context, R.raw.alarm3, 1));
        alarmSoundIds.put(5, soundPool.load(this.context, R.raw.alarm4, 1));
        alarmSoundIds.put(6, soundPool.load(this.context, R.raw.alarm5, 1));
        alarmSoundIds.put(7, soundPool.load(this.context, R.raw.alarm6, 1));

        controlSoundIds.put(1, soundPool.load(this.context, R.raw.switch_on, 1));
        controlSoundIds.put(2, soundPool.load(this.context, R.raw.switch_off, 1));
        controlSoundIds.put(3, soundPool.load(this.context, R.raw.scene_scale, 1));
        controlSoundIds.put(4, soundPool.load(this.context, R.raw.device_control, 1));

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                DebugLog.getMedia().info("音效加载完成");
            }
        });
    }

    public static SoundPlayer getInstance() {
        if (instance == null) {
            synchronized (SoundPlayer.class) {
                if (instance == null) {
                    // Built from the application's context, so getInstance needs no argument; the
                    // volatile field and the second null check under the lock keep two pools from
                    // being created.
                    instance = new SoundPlayer(ViHomeApplication.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * 播放音效
     *
     * @param groupId
     * @param soundId
     */
    public void playSound(int groupId, int soundId) {
        if (soundPool == null || !enabled) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Example: current volume 6 of a maximum of 15 gives 0.4 for both channels.
        float volumeRatio = streamVolumeCurrent / streamMaxVolume;
        // autoPause pauses every active stream in the pool, so a new sound cuts off the previous
        // one rather than mixing with it.
        soundPool.autoPause();
        try {
            // An unknown group or sound id makes a map lookup return null, and the resulting
            // NullPointerException is swallowed, so nothing plays.
            streamId = soundPool.play(soundIdsByGroup.get(groupId).get(soundId), volumeRatio, volumeRatio, 1,
                    0, 1);
        } catch (Exception ignore) {
        }
    }

    public void playAlarm(int alarmType, boolean... loop) {
        if (soundPool == null || !enabled) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float volumeRatio = streamVolumeCurrent / streamMaxVolume;
        soundPool.autoPause();
        try {
            // Passing true loops until stopped (-1); anything else plays once. An unknown alarm
            // type is caught and logged.
            if (loop.length > 0 && loop[0]) {
                streamId = soundPool.play(alarmSoundIds.get(alarmType), volumeRatio, volumeRatio, 1, -1, 1);
            } else {
                streamId = soundPool.play(alarmSoundIds.get(alarmType), volumeRatio, volumeRatio, 1, 0, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
    }

    public void playTouchFeedback(int feedbackType) {
        float volumeRatio = 0;
        if (AppPrefs.isVoiceEnabled()) {
            if (soundPool != null) {
                // With no AudioManager both values stay 1, so the ratio gives full volume.
                float streamMaxVolume = 1;
                if (audioManager != null) {
                    streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                }
                float streamVolumeCurrent = 1;
                if (audioManager != null) {
                    streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                volumeRatio = streamVolumeCurrent / streamMaxVolume;
                soundPool.autoPause();
                try {
                    streamId = soundPool.play(controlSoundIds.get(feedbackType), volumeRatio, volumeRatio, 1, 0, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace(e);
                }
            }
        } else DebugLog.getTouch().info("关闭了触摸提示音");
        // Vibration happens only for type 4 with vibration enabled, and that path returns before
        // the closing log line.
        if (feedbackType == 4) {
            if (AppPrefs.isVibrateEnabled()) {
                VibratorUtil.vibrateTap(ViHomeApplication.getContext());
                return;
            }
        }
        DebugLog.getTouch().info("关闭了触摸震动");
    }


    public void release() {
        if (soundPool != null) {
            soundPool.autoPause();
            // Only the last stream started is stopped; the pool stays loaded for later calls.
            soundPool.stop(streamId);
        }
        VibratorHelper.cancelVibrator();
    }
}
