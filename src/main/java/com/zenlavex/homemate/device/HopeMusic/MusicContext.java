/*
 * Keeps one process-wide session with the music server across activities. It logs in through
 * HopeMusicHelper, checks that the device is still bound on the server, turns command names from
 * the UI into TCP requests, and relays server and song list callbacks to the registered listeners.
 * Two login flags decide whether sendCmd may send, and toasts are queued through a Handler so
 * callbacks can raise them. A device must be set before login or commands, because every request
 * carries the numeric id parsed from it. exitLogin tears the session down and drops the singleton,
 * so the next getInstance starts fresh.
 */
package com.zenlavex.homemate.device.HopeMusic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.callback.EventDataListener;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.device.HopeMusic.Bean.DeviceSongBean;
import com.zenlavex.homemate.device.HopeMusic.Bean.HopeCmd;
import com.zenlavex.homemate.device.HopeMusic.Bean.MediaSource;
import com.zenlavex.homemate.device.HopeMusic.Bean.SoundEffect;
import com.zenlavex.homemate.device.HopeMusic.factory.TcpRequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.model.DeleteDeviceRequest;
import com.zenlavex.homemate.util.NetworkUtil;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;

/**
 * 背景音乐的上下文，因为跨Activity获取变量，所以使用这个类
 */

public class MusicContext implements EventDataListener, HopeMusicHelper.LoginHopeServerListener, HopeMusicHelper.OnSongListListener {
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile MusicContext instance;
    private DeleteDeviceRequest mDeleteDevice;
    private Context mContext;
    private static final int TOAST_WHAT = 1;
    private Device mDevice;
    /**
     * Numeric id parsed from the device's IR device id; it stays 0 until setDevice parses a valid
     * value.
     */
    private long mDeviceId;
    private HopeMusicHelper mHopeMusicHelper;
    /**
     * Set when a login starts; with isLoginSuccess it lets sendCmd refuse commands while a login
     * has begun but not yet succeeded. Only loginFail clears it.
     */
    private boolean isStartLoging;
    private boolean isLoginSuccess;
    private ILoadSongListener onloadSongListener;
    private HopeMusicHelper.OnControlListener onControlListener;
    private IServerStatusListener serverStatusListener;
    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * toasts queued from callbacks run there. Only TOAST_WHAT messages with a String payload are
     * shown.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TOAST_WHAT:
                    Object object = msg.obj;
                    if (object != null && object instanceof String) {
                        ToastUtil.showToast((String) object);
                    }
                    break;

            }
        }
    };


    /**
     * Built with the application context, so the singleton holds no activity. It registers itself
     * with the helper for login results and song list events, and with the delete request for its
     * outcome.
     */
    private MusicContext(Context context) {
        mContext = context;
        mHopeMusicHelper = HopeMusicHelper.getInstance();
        mDeleteDevice = new DeleteDeviceRequest(mContext);
        mDeleteDevice.setEventDataListener(this);
        mHopeMusicHelper.setLoginHopeServerListener(this);
        mHopeMusicHelper.registerListener(this);
    }

    public static MusicContext getInstance() {
        if (instance == null) {
            synchronized (MusicContext.class) {
                // The second check inside the lock stops two threads that both saw null from
                // building two instances.
                if (instance == null) {
                    instance = new MusicContext(ViHomeApplication.getContext());
                }
            }
        }
        return instance;
    }

    public void setDevice(Device device) {
        mDevice = device;
        String irDeviceId = mDevice.getIrDeviceId();
        // An empty or non-numeric id leaves mDeviceId at its previous value; for example "abc"
        // throws NumberFormatException, which is swallowed.
        if (!StringUtil.isEmpty(irDeviceId)) {
            try {
                mDeviceId = Long.parseLong(irDeviceId);

            } catch (NumberFormatException e) {
            }
        }
    }

    public void setOnloadSongListener(ILoadSongListener onloadSongListener) {
        this.onloadSongListener = onloadSongListener;
    }

    public void setServerStatusListener(IServerStatusListener serverStatusListener) {
        this.serverStatusListener = serverStatusListener;
    }


    /**
     * Passed straight to the helper; the field is kept so that loginHopeServer can register it
     * again.
     */
    public void setOnControlListener(HopeMusicHelper.OnControlListener onControlListener) {
        this.onControlListener = onControlListener;
        if (mHopeMusicHelper != null) {
            mHopeMusicHelper.setOnControlListener(onControlListener);
        } else {
            DebugLog.getLogger().info("mHopeMusicHelper is null");
        }
    }

    /**
     * Order matters: release the helper, drop this object's references, then clear the singleton
     * so the next getInstance builds a new context with a fresh helper.
     */
    public void exitLogin() {
        if (mHopeMusicHelper != null) {
            mHopeMusicHelper.release();
        }
        release();
        instance = null;
    }

    public boolean sendCmd(HopeCmd hopeCmd) {
        boolean isSend = true;
        // When offline, a toast is queued and false is returned without touching the helper.
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            if (mHandler != null) {
                Message message = mHandler.obtainMessage(TOAST_WHAT);
                message.obj = mContext.getResources().getString(R.string.network_canot_work);
                mHandler.sendMessage(message);
            }
            isSend = false;
        } else if (hopeCmd != null && mHopeMusicHelper != null) {
            // A login in progress blocks commands. Before any login both flags are false, so
            // commands are still attempted.
            if (isStartLoging && !isLoginSuccess) {
                DebugLog.getLogger().info("正在登陆服务器，还没有回来结果");
                Message message = mHandler.obtainMessage(TOAST_WHAT);
                message.obj = mContext.getResources().getString(R.string.connect_server_out);
                mHandler.sendMessage(message);
                isSend = false;
            } else {
                try {
                    // Command names are first mapped to local case numbers and then dispatched. A
                    // name not listed keeps -1, matches no case and sends nothing, yet the method
                    // still returns true. For example "pause" becomes 2 and sends pauseRequest for
                    // mDeviceId.
                    String cmdName = hopeCmd.getCmd();
                    int cmd = -1;
                    switch (cmdName) {
                        case "play":
                            cmd = 0;
                            break;
                        case "playex":
                            cmd = 1;
                            break;
                        case "pause":
                            cmd = 2;
                            break;
                        case "prev":
                            cmd = 3;
                            break;
                        case "next":
                            cmd = 4;
                            break;
                        case "volumeset":
                            cmd = 5;
                            break;
                        case "changeSource":
                            cmd = 6;
                            break;
                        case "changeMode":
                            cmd = 7;
                            break;
                        case "soundEffect":
                            cmd = 8;
                            break;
                        case "music_play_position":
                            cmd = 9;
                            break;
                        case "volumeInc":
                            cmd = 10;
                            break;
                        case "setMute":
                            cmd = 11;
                            break;
                    }
                    switch (cmd) {
                        case 0:
                            mHopeMusicHelper.commondSend(TcpRequestFactory.playRequest(mDeviceId));
                            break;
                        case 1:
                            // The song id is sent only when the payload is an Integer; otherwise
                            // nothing goes out.
                            Object songIdPayload = hopeCmd.getObject();
                            if (songIdPayload instanceof Integer) {
                                mHopeMusicHelper.commondSend(TcpRequestFactory.playWithIdRequest(mDeviceId, (int) songIdPayload));
                            }
                            break;
                        case 2:
                            mHopeMusicHelper.commondSend(TcpRequestFactory.pauseRequest(mDeviceId));
                            break;
                        case 3:
                            mHopeMusicHelper.commondSend(TcpRequestFactory.prevRequest(mDeviceId));
                            break;
                        case 4:
                            mHopeMusicHelper.commondSend(TcpRequestFactory.nextRequest(mDeviceId));
                            break;
                        case 5:
                            Object volumePayload = hopeCmd.getObject();
                            if (volumePayload instanceof Integer) {
                                mHopeMusicHelper.commondSend(TcpRequestFactory.setVolRequest(mDeviceId, (int) volumePayload));
                            }
                            break;
                        case 6:
                            Object sourcePayload = hopeCmd.getObject();
                            if (sourcePayload != null) {
                                // The source arrives as a numeric String: "3" gives 3 and then
                                // MediaSource.code(3). A non-numeric string throws, the exception
                                // is caught below, and the method still returns true.
                                int code = Integer.parseInt((String) sourcePayload);
                                mHopeMusicHelper.commondSend(TcpRequestFactory.setSourceRequest(mDeviceId, MediaSource.code(code)));
                            }
                            break;
                        case 7:
                            Object modePayload = hopeCmd.getObject();
                            if (modePayload != null) {
                                int mode = (int) modePayload;
                                mHopeMusicHelper.commondSend(TcpRequestFactory.setPlayModeRequest(mDeviceId, mode));
                            }
                            break;
                        case 8:
                            Object effectPayload = hopeCmd.getObject();
                            if (effectPayload != null) {
                                int effect = Integer.parseInt((String) effectPayload);
                                mHopeMusicHelper.commondSend(TcpRequestFactory.setSoundEffectRequest(mDeviceId, SoundEffect.code(effect)));
                            }
                            break;
                        case 9:
                            Object positionPayload = hopeCmd.getObject();
                            if (positionPayload instanceof Object) {
                                mHopeMusicHelper.commondSend(TcpRequestFactory.skinProgressRequest(mDeviceId, (long) positionPayload));
                            }
                            break;
                        case 10:
                            mHopeMusicHelper.commondSend(TcpRequestFactory.inVolRequest(mDeviceId));
                            break;
                        case 11:
                            // Always asks for mute on; the command's payload is not read.
                            mHopeMusicHelper.commondSend(TcpRequestFactory.setMuteRequest(mDeviceId, true));
                            break;
                    }
                } catch (Exception e) {
                    // Any exception from parsing, casting or sending is only printed, and isSend
                    // stays true.
                    e.printStackTrace();
                }
            }
        } else {
            // Reached when the command or the helper is null, for example after release.
            DebugLog.getLogger().info("cmd=" + hopeCmd + ";mHopeMusicHelper=" + mHopeMusicHelper);
            isSend = false;
        }
        return isSend;
    }

    /**
     * Uses the id set by setDevice.
     */
    public void queryMusicStatus() {
        mHopeMusicHelper.queryMusicStatus(mDeviceId);
    }

    /**
     * position and size are passed through unchanged to the helper, together with the device id.
     */
    public void getSong(int position, int size) {
        mHopeMusicHelper.loadSongList(mDeviceId, position, size);
    }

    /**
     * 判断当前是否绑定此设备
     */
    private void judgeIsHaveDevcie() {
        // Asks the helper whether the server still binds this id. If it does not, the device is
        // deleted for the last logged-in user and onResultReturn reports the outcome. If it does,
        // the status listener is told the login check passed. Errors are ignored.
        mHopeMusicHelper.judgeIsHaveDevice(mDeviceId + "", new HopeMusicHelper.JudgeIsHaveListener() {
            @Override
            public void isHave(boolean result) {
                if (!result) {
                    String userName = UserPrefs.getLastLoginUserName(mContext);
                    mDeleteDevice.deleteDevice(mDevice.getUid(), userName);
                } else {
                    if (serverStatusListener != null) {
                        DebugLog.getLogger().info("isHave is " + result);
                        serverStatusListener.loginCheckSuccess(mDeviceId);
                    } else {
                        DebugLog.getLogger().info("serverStatusListener is null");
                    }
                }
            }

            @Override
            public void error(String error) {
            }
        });
    }

    /**
     * Registers all three listeners again on each call, because release or exitLogin may have
     * dropped the helper, and then starts login. isStartLoging is set first, so sendCmd refuses
     * commands until a result arrives.
     */
    public void loginHopeServer() {
        if (mHopeMusicHelper != null) {
            DebugLog.getLogger().info("直接登陆");
        } else {
            mHopeMusicHelper = HopeMusicHelper.getInstance();
            DebugLog.getLogger().info("重新初始化");
        }
        isStartLoging = true;
        mHopeMusicHelper.setLoginHopeServerListener(this);
        mHopeMusicHelper.registerListener(this);
        mHopeMusicHelper.setOnControlListener(onControlListener);
        mHopeMusicHelper.loginHopeServer();
    }


    @Override
    public void loginSuccess() {
        // A successful login is not reported on its own; the binding check runs first, and only
        // its positive result reaches the listener.
        isLoginSuccess = true;
        judgeIsHaveDevcie();
    }


    @Override
    public void loginFail(String result) {
        // Both flags are reset so that sendCmd tries again instead of waiting.
        isStartLoging = false;
        isLoginSuccess = false;
        if (mHandler != null) {
            Message message = mHandler.obtainMessage(TOAST_WHAT);
            message.obj = mContext.getResources().getString(R.string.network_canot_work);
            mHandler.sendMessage(message);
        }

    }


    @Override
    public void netError() {
        if (serverStatusListener != null) {
            serverStatusListener.netError();
        }
    }

    @Override
    public void onResultReturn(BaseEvent result) {
        // Outcome of the delete started in judgeIsHaveDevcie. On success the listener is told the
        // device no longer exists, using the uid from the event; on failure a toast is shown.
        if (result.isSuccess()) {
            String uid = result.getUid();
            if (serverStatusListener != null) {
                serverStatusListener.deviceNoExist(uid);
            }
        } else {
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(TOAST_WHAT);
                msg.obj = mContext.getResources().getString(R.string.device_delete_failure);
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * onControlListener stays set here. Only the helper reference, the song listener and the
     * status listener are dropped, so sendCmd takes its null branch afterwards.
     */
    public void release() {
        onloadSongListener = null;
        serverStatusListener = null;
        mHopeMusicHelper = null;
    }


    @Override
    public void onDeviceStateChange(DeviceSongBean songBean) {
        if (onloadSongListener != null) {
            onloadSongListener.onDeviceStateChange(songBean);
        }
    }

    @Override
    public void loadError(String error) {
        if (onloadSongListener != null) {
            onloadSongListener.onLoadSongError(error);
        }
    }

    /**
     * Implemented by the screen to receive song list changes and load errors.
     */
    public interface ILoadSongListener {
        void onDeviceStateChange(DeviceSongBean songBean);

        void onLoadSongError(String cmd);
    }

    /**
     * Implemented by the screen to receive login check results, unbound devices and network
     * errors.
     */
    public interface IServerStatusListener {
        void loginCheckSuccess(long deviceId);

        void deviceNoExist(String uid);

        void netError();
    }


}
