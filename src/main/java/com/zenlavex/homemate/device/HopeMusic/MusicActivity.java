/*
 * Hosts the music player screen for one device. It registers itself with the shared MusicContext
 * and SongTimerManager singletons as their listener, shows a song list fragment and a play
 * fragment in one container, and forwards each server, control and timer callback to whichever
 * fragment is current. Both fragments send commands back through one OnCmdSendListener, which
 * checks the network and hands them to MusicContext. Login starts in onResume after the device is
 * reloaded, and onDestroy detaches the listeners so the singletons stop calling this activity.
 */
package com.zenlavex.homemate.device.HopeMusic;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.device.HopeMusic.Bean.DeviceSongBean;
import com.zenlavex.homemate.device.HopeMusic.Bean.HopeCmd;
import com.zenlavex.homemate.device.HopeMusic.Bean.MusicStatus;
import com.zenlavex.homemate.device.HopeMusic.listener.OnCmdSendListener;
import com.zenlavex.homemate.device.setting.BaseDeviceSettingActivity;
import com.zenlavex.homemate.util.NetworkUtil;
import com.zenlavex.homemate.util.ToastUtil;

public class MusicActivity extends BaseActivity implements HopeMusicHelper.OnControlListener, MusicContext.ILoadSongListener, MusicContext.IServerStatusListener, SongTimerManager.OnPlayProgress {

    private SongListFragment songListFragment;
    private SongPlayFragment songPlayFragment;
    private Device device;
    private MusicContext mMusicContext;
    private SongTimerManager songTimerManager;

    @Override
    protected boolean userDefaultStatusBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        // The device arrives as a serializable extra and may be null, in which case onResume never
        // sets it on MusicContext or starts a login.
        device = (Device) getIntent().getSerializableExtra("device");
        mMusicContext = MusicContext.getInstance();
        // These listeners live on a process-wide singleton, so a later registration replaces them;
        // onDestroy clears them again.
        mMusicContext.setOnloadSongListener(this);
        mMusicContext.setServerStatusListener(this);
        mMusicContext.setOnControlListener(this);

        songTimerManager = SongTimerManager.getInstance();
        songTimerManager.setOnPlayProgress(this);
        songTimerManager.initPlay();

        songListFragment = new SongListFragment();
        songPlayFragment = new SongPlayFragment();
        // Both fragments receive the same Bundle holding the device.
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", device);
        songListFragment.setArguments(bundle);
        songPlayFragment.setArguments(bundle);
        songListFragment.setOnCmdSendListener(onCmdSendListener);
        songPlayFragment.setOnCmdSendListener(onCmdSendListener);

        // Only the list fragment is added now; the play fragment is added on the first switch.
        // baseFragment must be set here because every forwarded callback dereferences it.
        getFragmentManager().beginTransaction().add(R.id.fl_main, songListFragment).commit();
        baseFragment = songListFragment;
    }


    /**
     * Shared by both fragments. When the phone is offline it only shows a toast; otherwise it
     * passes the command to MusicContext, which repeats its own network and login checks.
     */
    private OnCmdSendListener onCmdSendListener = new OnCmdSendListener() {
        @Override
        public void sendCmd(HopeCmd hopeCmd) {
            if (!NetworkUtil.isNetworkConnected(MusicActivity.this)) {
                ToastUtil.showToast(mContext.getString(R.string.net_not_connect));
            } else if (mMusicContext != null) {
                mMusicContext.sendCmd(hopeCmd);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (device != null) {
            // Reloads the device from the local store by id, so login uses the stored record
            // rather than the copy from the intent; the result is null-checked again before login.
            device = DeviceDao.getInstance().getDeviceById(device.getDeviceId());
        }
        if (device != null) {
            mMusicContext.setDevice(device);
            // setDevice must run before login because it fixes the numeric id that every later
            // request carries.
            mMusicContext.loginHopeServer();
        }
    }

    public void goToPlayFragment() {
        if (songPlayFragment != null) {
            // The play fragment refreshes before it is shown, while the list fragment refreshes
            // after it is switched in.
            songPlayFragment.refreshMusicStatus();
            switchFragment(songListFragment, songPlayFragment);
        }
    }

    public void geToListFragment() {
        if (songListFragment != null) {
            switchFragment(songPlayFragment, songListFragment);
            songListFragment.refreshStatusBar();
            songListFragment.refreshMusicStatus();
        }
    }


    public void goToSetDeviceActivity() {
        Intent intent = new Intent();
        intent.setClassName(mAppContext, BaseDeviceSettingActivity.class.getName());
        intent.putExtra("device", device);
        intent.putExtra("is_home_click", false);
        startActivity(intent);
    }


    /**
     * The fragment currently shown; control callbacks, timer ticks and back presses go to it.
     */
    private BaseFragment baseFragment;

    public void switchFragment(BaseFragment from, BaseFragment to) {
        if (from != null && to != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // The first switch to a fragment adds it; later switches only toggle visibility, so
            // each fragment keeps its state.
            if (!to.isAdded()) {
                transaction.hide(from).add(R.id.fl_main, to).commit();
            } else {
                transaction.hide(from).show(to).commit();
            }
            baseFragment = to;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back skips super, so the activity's default back handling does not run here; the current
        // fragment's onBack decides what happens, and false is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (baseFragment != null) {
                baseFragment.onBack();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listeners on the singleton so it keeps no reference to this finished
        // activity; the control listener is also cleared on HopeMusicHelper through
        // setOnControlListener.
        if (mMusicContext != null) {
            mMusicContext.setServerStatusListener(null);
            mMusicContext.setOnloadSongListener(null);
            mMusicContext.setOnControlListener(null);
        }
        if (songTimerManager != null) {
            songTimerManager.release();
        }
    }

    @Override
    public void loginCheckSuccess(long deviceId) {
        // Tells the visible fragment first, then asks the server for the player state.
        baseFragment.onLoginSuccess();
        MusicContext.getInstance().queryMusicStatus();

    }

    @Override
    public void deviceNoExist(String uid) {
        ToastUtil.showToast(mContext.getResources().getString(R.string.device_no_bind));
        finish();
    }

    @Override
    public void netError() {
        // Fragments are told only when the phone itself has no connection; a network error
        // reported while the phone is online is ignored here.
        if (!NetworkUtil.isNetworkConnected(this)) {
            if (songListFragment != null) {
                songListFragment.netError();
            }
            if (songPlayFragment != null) {
                songPlayFragment.netError();
            }
        }


    }

    @Override
    public void onDeviceStateChange(DeviceSongBean songBean) {
        // Song list updates and load errors reach only the list fragment and are dropped while the
        // play fragment is shown.
        if (baseFragment instanceof SongListFragment) {
            ((SongListFragment) baseFragment).onDeviceStateChange(songBean);
        }
    }

    @Override
    public void onLoadSongError(String cmd) {
        if (baseFragment instanceof SongListFragment) {
            ((SongListFragment) baseFragment).onLoadSongError();
        }
    }

    @Override
    public void musicStatus(MusicStatus musicStatus) {
        baseFragment.musicStatus(musicStatus);
    }

    @Override
    public void start() {
        baseFragment.start();
    }

    @Override
    public void pause() {
        baseFragment.pause();
        // Pause also stops the local progress timer, so the shown position stops advancing.
        SongTimerManager.getInstance().pausePlay();
    }

    @Override
    public void play(int id) {
        baseFragment.play(id);
    }

    @Override
    public void pre() {
        baseFragment.pre();
    }

    @Override
    public void next() {
        baseFragment.next();
    }

    @Override
    public void progress(long position) {
        baseFragment.progress(position);
    }

    @Override
    public void volumnInc() {
        baseFragment.volumnInc();
    }

    @Override
    public void volumnDesc() {
        baseFragment.volumnDesc();
    }

    @Override
    public void mute(boolean mute) {
        baseFragment.mute(mute);
    }

    @Override
    public void setvol(int vol) {
        baseFragment.setvol(vol);
    }

    @Override
    public void source(int source) {
        baseFragment.source(source);
    }

    @Override
    public void effect(int effect) {
        baseFragment.effect(effect);
    }

    @Override
    public void model(int model) {
        baseFragment.model(model);
    }

    @Override
    public void locale(int local) {
        baseFragment.locale(local);
    }

    @Override
    public void deviceOffline(String deviceId) {
        // Offline is pushed to both fragments, shown or hidden, so whichever is shown next already
        // reflects it.
        if (songListFragment != null) {
            songListFragment.offline();
        }
        if (songPlayFragment != null) {
            songPlayFragment.offline();
        }
    }

    @Override
    public void playProgress(long progress) {
        // Progress ticks from SongTimerManager go to the current fragment.
        baseFragment.playProgress(progress);
    }

    @Override
    public void playFinish() {
        baseFragment.playFinish();
    }
}
