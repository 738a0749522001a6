/*
 * Hosts the music player for one device, read from the "device" intent extra, with a song list
 * page and a play page shown in turn inside fl_main. A MusicController sends the playback commands
 * that the pages trigger through this activity's public methods, and reports device state back
 * through the callback methods, which are each passed on to whichever page is current. Pages are
 * switched by hiding one and showing or adding the other, and each switch, each resume and
 * creation re-query the device status so the newly visible page is filled. The controller is
 * released when the activity is destroyed.
 */
package com.zenlavex.homemate.device.music;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.device.setting.BaseDeviceSettingActivity;
import com.zenlavex.homemate.model.device.music.Song;

public class HMMusicActivity extends BaseActivity implements MusicCallbacks.MusicControlCallback {
    private HMSongListFragment songListFragment;
    private HMSongPlayFragment songPlayFragment;
    private BaseMusicFragment currentFragment;
    private MusicController playbackController;
    private Device device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        // Any failure while reading the extra or setting up the pages is logged and ends the
        // activity.
        try {
            device = (Device) getIntent().getSerializableExtra("device");
            Bundle bundle = new Bundle();
            bundle.putSerializable("device", device);
            // After recreation the fragment manager has restored the pages under their tags, so
            // they are looked up rather than added a second time.
            if (savedInstanceState != null) {
                songListFragment = (HMSongListFragment) getFragmentManager().findFragmentByTag("song_list");
                songPlayFragment = (HMSongPlayFragment) getFragmentManager().findFragmentByTag("song_play");
            }
            // The play page is only created here; it is added to the container the first time
            // switchFragment shows it.
            if (songPlayFragment == null) {
                songPlayFragment = new HMSongPlayFragment();
                songPlayFragment.setArguments(bundle);
            }
            if (songListFragment == null) {
                songListFragment = new HMSongListFragment();
                songListFragment.setArguments(bundle);
                // Only the list page is added at start, making it the first visible page.
                getFragmentManager().beginTransaction().add(R.id.fl_main, songListFragment, "song_list").commit();
            }
            // After a restore the play page counts as current only if it is added and not hidden;
            // in every other case the list page is current.
            currentFragment = songPlayFragment.isAdded() && !songPlayFragment.isHidden() ? songPlayFragment : songListFragment;
            // This activity is the controller's callback, so status replies reach the current page
            // through the forwarding methods below.
            playbackController = new MusicController(mContext, device, this);
            playbackController.queryStatus();
        } catch (Exception e) {
            DebugLog.getCommAlt().errorTrace(e);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The controller is null when onCreate failed before creating it.
        if (playbackController != null) {
            playbackController.queryStatus();
        }
    }

    public void playSong(Song song, int position) {
        playbackController.playSong(song, position);
    }

    public void loadSong(Song song) {
        playbackController.playCurrentSong(song);
    }

    public void pausePlayback() {
        playbackController.resumePlay();
    }

    public void startPlayback() {
        playbackController.resumePlay();
    }

    public void playPrevious() {
        playbackController.playPrevious();
    }

    public void playNext() {
        playbackController.playNext();
    }

    public void toggleMute() {
        playbackController.toggleMute();
    }

    public void setAudioEffect(int effect) {
        playbackController.setAudioEffect(effect);
    }

    public void setAudioSource(int source) {
        playbackController.setAudioSource(source);
    }

    public void setPlayMode(int mode) {
        playbackController.setPlayMode(mode);
    }

    public void setVolume(int volume) {
        playbackController.setVolume(volume);
    }

    public void selectSongIndex(int index) {
        playbackController.setPlayStyle(index);
    }

    public void seekTo(long progress) {
        playbackController.seekTo(progress);
    }

    @Override
    public void onCommandResult(int errorCode) {
        if (getCurrentFragment() != null) {
            getCurrentFragment().onCommandResult(errorCode);
        }
    }

    @Override
    public void onPlayModeChanged(int mode) {
        if (getCurrentFragment() != null) {
            getCurrentFragment().onPlayModeChanged(mode);
        }
    }

    @Override
    public void onCurrentSongChanged(Song song, int position) {
        if (getCurrentFragment() != null) {
            getCurrentFragment().onCurrentSongChanged(song, position);
        }
    }

    @Override
    public void onVolumeChanged(boolean mute, int volume) {
        if (getCurrentFragment() != null) {
            getCurrentFragment().onVolumeChanged(mute, volume);
        }
    }

    @Override
    public void onAudioSourceChanged(int source) {
        if (getCurrentFragment() != null) {
            getCurrentFragment().onAudioSourceChanged(source);
        }
    }

    @Override
    public void onAudioEffectChanged(int effect) {
        if (getCurrentFragment() != null) {
            getCurrentFragment().onAudioEffectChanged(effect);
        }
    }

    @Override
    public void onPlayStatusChanged(int status) {
        if (getCurrentFragment() != null) {
            getCurrentFragment().onPlayStatusChanged(status);
        }
    }


    private BaseMusicFragment getCurrentFragment() {
        return currentFragment;
    }

    public void openDeviceSettings() {
        Intent intent = new Intent();
        // Opens the device settings screen with the same device and is_home_click set to false.
        intent.setClassName(mAppContext, BaseDeviceSettingActivity.class.getName());
        intent.putExtra("device", device);
        intent.putExtra("is_home_click", false);
        startActivity(intent);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handed to the current page and super.onKeyDown is not reached for it, so the
        // page decides: the list page finishes the activity, the play page returns to the list.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentFragment != null) {
                currentFragment.handleBack();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showPlayPage() {
        if (songPlayFragment != null) {
            // Hides the list page and shows the play page, then asks for the status so it is
            // filled at once.
            switchFragment(songListFragment, songPlayFragment);
            playbackController.queryStatus();
        }
    }

    public void showSongListPage() {
        if (songListFragment != null) {
            // Hides the play page and shows the list page, then asks for the status.
            switchFragment(songPlayFragment, songListFragment);
            playbackController.queryStatus();
        }
    }

    /**
     * Does nothing when either page is null.
     */
    public void switchFragment(BaseMusicFragment from, BaseMusicFragment to) {
        if (from != null && to != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (!to.isAdded()) {
                // On first show the page is added with the same tag onCreate searches for, so it
                // can be found again after recreation.
                transaction.hide(from).add(R.id.fl_main, to, to == songPlayFragment ? "song_play" : "song_list").commit();
            } else {
                transaction.hide(from).show(to).commit();
            }
            // Updating the current page makes later controller callbacks follow the visible page.
            currentFragment = to;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playbackController != null) {
            // The controller is null when onCreate failed before creating it.
            playbackController.release();
        }
    }
}
