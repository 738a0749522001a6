/*
 * Base class for the music screen's pages: it gives empty defaults for the device-control
 * callbacks so each page overrides only what it uses, a default back action that returns to the
 * song list page, and a typed lookup of the host activity that yields null when detached or hosted
 * elsewhere.
 */
package com.zenlavex.homemate.device.music;

import android.app.Activity;

import com.zenlavex.homemate.common.BaseFragment;
import com.zenlavex.homemate.model.device.music.Song;

public abstract class BaseMusicFragment extends BaseFragment implements MusicCallbacks.MusicControlCallback {

    @Override
    public void onCommandResult(int result) {
    }

    @Override
    public void onPlayModeChanged(int mode) {
    }

    @Override
    public void onCurrentSongChanged(Song song, int position) {
    }

    @Override
    public void onVolumeChanged(boolean mute, int volume) {
    }

    @Override
    public void onAudioSourceChanged(int source) {
    }

    @Override
    public void onAudioEffectChanged(int effect) {
    }

    /**
     * Used by the play page; the list page overrides it to close the activity.
     */
    public void handleBack() {
        getMusicActivity().showSongListPage();
    }

    protected HMMusicActivity getMusicActivity() {
        Activity activity = getActivity();
        return (activity == null || !(activity instanceof HMMusicActivity)) ? null : (HMMusicActivity) activity;
    }
}
