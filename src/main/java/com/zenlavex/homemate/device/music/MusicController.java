/*
 * Connects one music device to a MusicControlCallback in both directions. Commands go out through
 * a single MusicControlRequest, each tagged with the device's uid and device id. Every reply event
 * is forwarded to onCommandResult. Property updates come in from DeviceStatusManager through
 * onStatusChanged and are turned into the matching callback calls. The constructor registers this
 * object as a status listener and builds the request, so commands work as soon as it returns.
 * Results and state changes arrive later, not as return values. release undoes the registration
 * and stops the request, and saveProgress writes the playback position off the calling thread.
 */
package com.zenlavex.homemate.device.music;

import android.content.Context;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.device.DevicePropertyStatus;
import com.zenlavex.homemate.common.util.ThreadManager;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.DevicePropertyStatusDao;
import com.zenlavex.homemate.device.HopeMusic.util.GsonUtils;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.model.device.music.MusicControlRequest;
import com.zenlavex.homemate.model.device.music.Song;
import com.zenlavex.homemate.model.device.status.DeviceStatusListener;
import com.zenlavex.homemate.model.device.status.DeviceStatusManager;
import com.zenlavex.homemate.util.StringUtil;

import java.util.List;

/**
 * 音乐控制器。
 */
public class MusicController implements DeviceStatusListener {

    /**
     * Kept only to hand its application context to DeviceStatusManager during construction.
     */
    private Context context;
    private Device device;
    /**
     * May be null; every callback site checks it, and with no listener a status update causes no
     * work at all.
     */
    private MusicCallbacks.MusicControlCallback listener;
    /**
     * The one request object used by every command method; it is built in initMusicCallback and
     * passed to BaseRequest.stopRequests in release.
     */
    private MusicControlRequest musicRequest;


    public MusicController(Context context, Device device, MusicCallbacks.MusicControlCallback listener) {
        this.context = context;
        this.device = device;
        this.listener = listener;
        // The shared manager is given the application context, not the context passed in, and
        // keeps this controller as a listener until release removes it.
        DeviceStatusManager.getInstance().setContext(this.context.getApplicationContext()).addListener(this);
        initMusicCallback();
    }

    /**
     * The anonymous subclass is where command replies come back: each event's result code is
     * passed unchanged to onCommandResult, where 0 means success by the callback contract, and
     * nothing happens when no listener was given.
     */
    private void initMusicCallback() {
        musicRequest = new MusicControlRequest() {
            @Override
            public void handleEvent(BaseEvent event) {
                DebugLog.getCommAlt().debug("Receive music control result." + event);
                if (listener != null) {
                    listener.onCommandResult(event.getResult());
                }
            }
        };
    }

    /**
     * 播放歌曲
     *
     * @param song     歌曲
     * @param position 播放进度
     */
    public void playSong(Song song, int position) {
        musicRequest.playSong(device.getUid(), device.getDeviceId(), song);
    }

    /**
     * 播放当前
     *
     * @param song 歌曲信息
     */
    public void playCurrentSong(Song song) {
        musicRequest.playSongNext(device.getUid(), device.getDeviceId(), song);
    }

    /**
     * 暂停与继续播放
     */
    public void resumePlay() {
        musicRequest.pause(device.getUid(), device.getDeviceId());
    }

    /**
     * 设置播放进度
     *
     * @param position 播放进度
     */
    public void seekTo(long position) {
        musicRequest.seekTo(device.getUid(), device.getDeviceId(), position);
    }

    /**
     * 获取设备状态
     */
    public void queryStatus() {
        musicRequest.queryStatus(device.getUid(), device.getDeviceId());
    }

    /**
     * 设置播放方式
     *
     * @param style 播放模式
     */
    public void setPlayStyle(int style) {
        // Sends the same setPlayMode command as setPlayMode below; the two methods differ only in
        // name.
        musicRequest.setPlayMode(device.getUid(), device.getDeviceId(), style);
    }

    /**
     * 设置播放模式
     *
     * @param playMode 播放模式
     */
    public void setPlayMode(int playMode) {
        musicRequest.setPlayMode(device.getUid(), device.getDeviceId(), playMode);
    }

    /**
     * 设置音效模式
     *
     * @param mode 音效模式
     */
    public void setAudioEffect(int mode) {
        musicRequest.setAudioEffect(device.getUid(), device.getDeviceId(), mode);
    }

    /**
     * 设置音源
     *
     * @param source 音源
     */
    public void setAudioSource(int source) {
        musicRequest.setAudioSource(device.getUid(), device.getDeviceId(), source);
    }

    /**
     * 切换静音
     */
    public void toggleMute() {
        musicRequest.toggleMute(device.getUid(), device.getDeviceId());
    }

    /**
     * 设置音量
     *
     * @param volume 音量
     */
    public void setVolume(int volume) {
        musicRequest.setVolume(device.getUid(), device.getDeviceId(), volume);
    }


    /**
     * 播放下一首
     */
    public void playNext() {
        musicRequest.next(device.getUid(), device.getDeviceId());
    }

    /**
     * 播放上一首
     */
    public void playPrevious() {
        musicRequest.previous(device.getUid(), device.getDeviceId());
    }


    /**
     * Updates are matched on uid only; deviceId is not compared. Each recognised property is
     * parsed and forwarded to its own callback, except mute and volume, which are merged into a
     * single onVolumeChanged call.
     */
    @Override
    public void onStatusChanged(String uid, String deviceId, List<DevicePropertyStatus> propertyStatusList) {
        // 只处理该账号下对应的设备状态
        if (device != null && StringUtil.isEqual(uid, device.getUid())) {
            DebugLog.getCommAlt().info("收到" + device.getDeviceName() + "设备的属性状态。" + propertyStatusList);
            if (propertyStatusList != null) {
                // Set when a mute or volume entry is seen; it alone decides whether
                // onVolumeChanged fires after the loop.
                boolean needUpdate = false;
                Integer volume = null;
                Boolean isMute = null;
                // Mute and volume are gathered across the whole list and reported in one
                // onVolumeChanged after the loop. If only one arrives, the other is passed as last
                // stored for the device: volume 0 or not muted only when none is stored.
                for (DevicePropertyStatus devicePropertyStatus : propertyStatusList) {
                    // Null entries are skipped. With no listener every entry is skipped, so
                    // needUpdate stays false and no callback or DAO lookup happens.
                    if (devicePropertyStatus != null && listener != null) {
                        String val = devicePropertyStatus.getValue();
                        try {
                        switch (devicePropertyStatus.getProperty()) {
                            case "music_current_song":
                                if (val != null) {
                                    // The value is JSON for a CurrentSongValue; if it parses to
                                    // null, no callback is made for this entry.
                                    CurrentSongValue currentSongValue = GsonUtils.parseJson(val, CurrentSongValue.class);
                                    if (currentSongValue != null) {
                                        listener.onCurrentSongChanged(currentSongValue.getSong(), currentSongValue.getPosition());
                                    }
                                }
                                break;
                            case "music_audio_effect":
                                // parseInt throws on null or non-numeric values. Such an entry is
                                // skipped and the rest of the list is still handled.
                                int audioEffect = Integer.parseInt(val);
                                listener.onAudioEffectChanged(audioEffect);
                                break;
                            case "mute":
                                // A value of 0 means muted, so "0" gives true and "1" gives false;
                                // the DAO fallback below reads the stored string "0" the same way.
                                isMute = Integer.parseInt(val) == 0;
                                needUpdate = true;
                                break;
                            case "volume":
                                // If several volume entries arrive in one list, the last one wins,
                                // and the same holds for mute.
                                volume = Integer.parseInt(val);
                                needUpdate = true;
                                break;
                            case "music_play_mode":
                                int playMode = Integer.parseInt(val);
                                listener.onPlayModeChanged(playMode);
                                break;
                            case "music_play_status":
                                int playStatus = Integer.parseInt(val);
                                listener.onPlayStatusChanged(playStatus);
                                break;
                            case "music_audio_source":
                                int audioSource = Integer.parseInt(val);
                                listener.onAudioSourceChanged(audioSource);
                                break;

                            // 有些属性不处理
                            default:
                                break;
                        }
                        } catch (NumberFormatException e) {
                            DebugLog.getCommAlt().info("Invalid property value." + devicePropertyStatus);
                        }
                    }
                }
                if (needUpdate) {
                    if (isMute == null) {
                        // Fallbacks read the stored rows by uid and property name, so an update
                        // with only volume still reports the mute state the app last stored.
                        DevicePropertyStatus muteStatus = DevicePropertyStatusDao.getInstance().findByUidAndProperty(uid, "mute");
                        isMute = muteStatus != null && "0".equals(muteStatus.getValue());
                    }
                    if (volume == null) {
                        DevicePropertyStatus volumeStatus = DevicePropertyStatusDao.getInstance().findByUidAndProperty(uid, "volume");
                        // A stored volume string is parsed here without the NumberFormatException
                        // guard used inside the loop.
                        volume = volumeStatus != null ? Integer.parseInt(volumeStatus.getValue()) : 0;
                    }
                    listener.onVolumeChanged(isMute, volume);
                }

            }
        }
    }

    /**
     * Runs the DAO write as a task on ThreadManager, so the caller does not wait on storage; the
     * row is keyed by the device uid, and the position is captured as a final value when the task
     * is created.
     */
    public void saveProgress(final long currentProgress) {
        ThreadManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                DevicePropertyStatusDao.getInstance().updatePosition(device.getUid(), currentProgress);
            }
        });
    }

    /**
     * After this the manager no longer calls onStatusChanged on this object; the fragment calls it
     * from onDestroyView.
     */
    public void release() {
        DeviceStatusManager.getInstance().removeListener(this);
        BaseRequest.stopRequests(musicRequest);
    }
}
