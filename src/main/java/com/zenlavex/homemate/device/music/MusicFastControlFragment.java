/*
 * Quick-control dialog for one music device: play and pause, previous and next, volume, mute, play
 * mode, and a draggable progress bar. onCreateDialog picks a layout by screen size and binds the
 * views. It registers this fragment with SongTimerManager for progress ticks and creates a
 * MusicController with this fragment as its callback. onResume asks the device for fresh status
 * and at once fills the views from cached DevicePropertyStatus rows through the same callback
 * methods. Later device reports arrive through those methods too. Timer ticks reach the bar
 * through progressHandler, and dragging the bar seeks both the local timer and the device. onPause
 * stores the last known position, and onDestroyView releases the controller and detaches the timer
 * and handler.
 */
package com.zenlavex.homemate.device.music;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.device.DevicePropertyStatus;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.DevicePropertyStatusDao;
import com.zenlavex.homemate.device.HopeMusic.SongTimerManager;
import com.zenlavex.homemate.device.HopeMusic.util.CommonUtil;
import com.zenlavex.homemate.device.HopeMusic.util.GsonUtils;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.device.HopeMusic.widget.DragProgressBar;
import com.zenlavex.homemate.device.home.fastcontrol.BaseFastControlFragment;
import com.zenlavex.homemate.device.setting.BaseDeviceSettingActivity;
import com.zenlavex.homemate.image.ImageLoader;
import com.zenlavex.homemate.model.device.music.Song;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.MarqueeTextView;

import java.util.ArrayList;
import java.util.List;

public class MusicFastControlFragment extends BaseFastControlFragment
        implements SongTimerManager.OnPlayProgress, DragProgressBar.OnDragProgressListener, MusicCallbacks.MusicControlCallback {

    /**
     * Created at the end of onCreateDialog and released in onDestroyView; click handlers use it
     * without a null check, so they rely on onCreateDialog having run.
     */
    private MusicController musicController;

    private ImageButton preSongButton;
    private ImageButton playPauseButton;
    private ImageButton nextSongButton;
    private ImageButton muteButton;
    private ImageButton volumeUpButton;
    private ImageButton playStyleButton;
    private SeekBar volumeSeekBar;
    private ImageView songImageView;
    private MarqueeTextView songNameView;
    private MarqueeTextView albumNameView;
    private DragProgressBar progressBar;
    private TextView playStatusView;

    /**
     * Assigned only in onResume from the cached row; device updates through onCurrentSongChanged
     * do not change it. The play button uses it to restart the song while paused.
     */
    private CurrentSongValue currentSong;
    /**
     * The next mode to send on a style click. It cycles 1, 2, 3, 4, then back to 1, starting at 1,
     * and onPlayModeChanged does not change it.
     */
    private int playStyle = 1;
    /**
     * The last position given to onCurrentSongChanged; onPause saves it. Timer ticks and drags do
     * not update it.
     */
    private long currentProgress = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView;
        int[] screenPixels = PhoneInfo.getScreenSize(getActivity());
        // The layout is chosen from the second value of getScreenSize: 2960 or more gives the big
        // layout, 800 or less the small one, anything else the default. For example, 1920 uses the
        // default layout.
        if (screenPixels[1] >= 2960) {
            contentView = View.inflate(getActivity(), R.layout.activity_hope_music_fast_control_for_big_phone, null);
        } else if (screenPixels[1] <= 800) {
            contentView = View.inflate(getActivity(), R.layout.activity_hope_music_fast_control_for_small_phone, null);
        } else {
            contentView = View.inflate(getActivity(), R.layout.activity_hope_music_fast_control, null);
        }
        // nameText, deviceIcon and timerIcon are fields of the base fragment; the timer icon is
        // hidden in this dialog but still gets the click listener.
        nameText = (TextView) contentView.findViewById(R.id.tv_device_name);
        deviceIcon = ((ImageView) contentView.findViewById(R.id.iv_device_icon));

        preSongButton = ((ImageButton) contentView.findViewById(R.id.btn_pre_song));
        playPauseButton = ((ImageButton) contentView.findViewById(R.id.btn_play_or_pause));
        playStatusView = ((TextView) contentView.findViewById(R.id.tv_play_status));
        nextSongButton = ((ImageButton) contentView.findViewById(R.id.btn_next_song));
        muteButton = ((ImageButton) contentView.findViewById(R.id.mute_ibtn));
        volumeUpButton = ((ImageButton) contentView.findViewById(R.id.voice_add));
        playStyleButton = ((ImageButton) contentView.findViewById(R.id.btn_play_style));
        volumeSeekBar = (SeekBar) contentView.findViewById(R.id.voice_seekbar);
        progressBar = ((DragProgressBar) contentView.findViewById(R.id.dragBar));
        progressBar.setBarLineColor(getResources().getColor(R.color.gray_deep), getResources().getColor(R.color.yellow_line_color));
        progressBar.setThumbBitmap(R.drawable.icon_anniu);
        progressBar.setRightTextColor(getResources().getColor(R.color.gray_deep));
        progressBar.setOnDragProgressListener(this);
        songImageView = (ImageView) contentView.findViewById(R.id.ivSongImg);
        songNameView = (MarqueeTextView) contentView.findViewById(R.id.tv_songname);
        albumNameView = (MarqueeTextView) contentView.findViewById(R.id.tv_album);

        timerIcon = (ImageView) contentView.findViewById(R.id.iv_bottom_timer);
        timerIcon.setOnClickListener(this);
        timerIcon.setVisibility(View.GONE);

        // 默认为暂停
        playPauseButton.setTag(0);

        preSongButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        nextSongButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        volumeUpButton.setOnClickListener(this);
        playStyleButton.setOnClickListener(this);
        // These four views have no field of their own, so onClick tells them apart by view id
        // rather than by reference.
        contentView.findViewById(R.id.iv_bottom_setup).setOnClickListener(this);
        contentView.findViewById(R.id.ivMore).setOnClickListener(this);
        contentView.findViewById(R.id.view_top).setOnClickListener(this);
        contentView.findViewById(R.id.view_bottom).setOnClickListener(this);

        songImageView.setImageResource(R.drawable.pic_music);

        // The shared timer is re-initialised for this dialog, and this fragment becomes its
        // progress listener, before any song data is known.
        SongTimerManager.getInstance().initPlay();
        SongTimerManager.getInstance().setOnPlayProgress(this);

        setupVolumeBar();

        // The controller is created after every view is bound, because its callbacks write to
        // these views as soon as status updates arrive.
        musicController = new MusicController(getActivity().getApplicationContext(), device, this);

        return createBlurDialog(contentView);
    }

    private void setupVolumeBar() {
        int topicColor = Color.parseColor(AppSettingUtil.getTopicColor());
        // Only layer index 1 of the progress drawable is tinted with the app's topic colour; the
        // cast requires the seek bar's progress drawable to be a LayerDrawable with at least two
        // layers.
        LayerDrawable layerDrawable = (LayerDrawable) volumeSeekBar.getProgressDrawable();
        Drawable progressDrawable = layerDrawable.getDrawable(1);
        progressDrawable.setColorFilter(topicColor, PorterDuff.Mode.SRC_ATOP);

        Drawable thumbDrawable = getResources().getDrawable(R.drawable.icon_voice_circle);
        volumeSeekBar.setThumb(thumbDrawable);
        volumeSeekBar.setThumbOffset(0);// 设置thumb  周围始终有值，如不需要可设置为0
        volumeSeekBar.invalidate();
        // A range of 0 to 100, matching the cap the volume-up button applies before sending.
        volumeSeekBar.setMax(100);

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags send a volume command. Progress set by onVolumeChanged is not
                // echoed back to the device.
                if (fromUser) {
                    musicController.setVolume(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The query reply arrives later through the callbacks, so the cached values below fill the
        // views in the meantime.
        if (musicController != null) {
            musicController.queryStatus();
        }

        nameText.setText(device != null ? device.getDeviceName() : "");

        // "mute" is not among the cached properties read here, so muting is inferred from a volume
        // of 0 further down.
        List<String> properties = new ArrayList<>();
        properties.add("music_current_song");
        properties.add("music_play_status");
        properties.add("music_play_mode");
        properties.add("music_audio_effect");
        properties.add("volume");

        List<DevicePropertyStatus> propertyStatusList = DevicePropertyStatusDao.getInstance().findByUidAndProperties(device.getUid(), properties);
        if (CollectionUtil.isNotEmpty(propertyStatusList)) {
            for (DevicePropertyStatus devicePropertyStatus : propertyStatusList) {
                try {
                switch (devicePropertyStatus.getProperty()) {
                    case "music_current_song":
                        String currentSongVal = devicePropertyStatus.getValue();
                        if (currentSongVal != null) {
                            // A cached song value wrapped in a pair of double quotes has them
                            // removed before JSON parsing; any other value is parsed as it is.
                            if (currentSongVal.startsWith("\"") && currentSongVal.endsWith("\"")) {
                                currentSongVal = currentSongVal.substring(1, currentSongVal.length() - 1);
                            }
                            currentSong = GsonUtils.parseJson(currentSongVal, CurrentSongValue.class);
                            if (currentSong != null) {
                                onCurrentSongChanged(currentSong.getSong(), currentSong.getPosition());
                            }
                        }
                        break;

                    case "music_play_status":
                        // parseInt throws on a null or non-numeric cached value; that entry is
                        // skipped and the rest are still applied.
                        int playStatus = Integer.parseInt(devicePropertyStatus.getValue());
                        onPlayStatusChanged(playStatus);
                        break;

                    case "music_play_mode":
                        int playMode = Integer.parseInt(devicePropertyStatus.getValue());
                        onPlayModeChanged(playMode);
                        break;

                    case "music_audio_effect":
                        int audioEffect = Integer.parseInt(devicePropertyStatus.getValue());
                        onAudioEffectChanged(audioEffect);
                        break;

                    case "volume":
                        int volumeVal = Integer.parseInt(devicePropertyStatus.getValue());
                        // With no mute row read, a volume of 0 is shown as muted and any other
                        // value as not muted.
                        onVolumeChanged(volumeVal == 0, volumeVal);
                        break;
                }
                } catch (NumberFormatException e) {
                    DebugLog.getCommAlt().info("Invalid property value." + devicePropertyStatus);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == preSongButton) {
            musicController.playPrevious();

        } else if (v == playPauseButton) {
            // Tag 1, playing, sends the pause command. Tag 0 asks the device to play the cached
            // current song. If no song was cached, nothing is sent.
            Integer isSongPlaying = (Integer) v.getTag();
            if (isSongPlaying == 1) {
                musicController.resumePlay();
            } else {
                if (currentSong != null) {
                    musicController.playCurrentSong(currentSong.getSong());
                }
            }

        } else if (v == nextSongButton) {
            musicController.playNext();

        } else if (v == muteButton) {
            musicController.toggleMute();

        } else if (v == volumeUpButton) {
            // Raises the cached volume by 5, e.g. 40 becomes 45. The value is capped at 100, so
            // 100 sends 100. With no cached value, 5 is sent.
            DevicePropertyStatus devicePropertyStatus = DevicePropertyStatusDao.getInstance().findByUidAndProperty(device.getUid(), "volume");
            if (devicePropertyStatus != null) {
                int volumeVal = Integer.parseInt(devicePropertyStatus.getValue());
                // This parse of the cached value is not inside a NumberFormatException guard.
                musicController.setVolume(Math.min(volumeVal + 5, 100));

            } else {
                musicController.setVolume(5);
            }

        } else if (v == playStyleButton) {
            // The icon and toast show the style being sent, then the counter advances. For
            // example, the first click sends 1 and shows random, and the next sends 2.
            updatePlayStyle(playStyle, true);
            musicController.setPlayStyle(playStyle);
            if (playStyle >= 4) {
                playStyle = 1;
            } else {
                playStyle++;
            }

        } else if (v.getId() == R.id.iv_bottom_setup) {
            // The device is passed as an extra. The dialog is dismissed with state loss allowed,
            // so it closes even after its state has been saved.
            Intent intent = new Intent();
            intent.putExtra("device", device);
            intent.setClass(getActivity(), BaseDeviceSettingActivity.class);
            startActivity(intent);
            dismissAllowingStateLoss();

        } else if (v.getId() == R.id.ivMore) {
            // Opens the full music screen for the device, with is_home_click set to true, then
            // dismisses the dialog.
            Intent intent = new Intent();
            intent.setClassName(getActivity(), HMMusicActivity.class.getName());
            intent.putExtra("device", device);
            intent.putExtra("is_home_click", true);
            getActivity().startActivity(intent);
            dismissAllowingStateLoss();

        } else if (v.getId() == R.id.view_bottom || v.getId() == R.id.view_top) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Values 1 to 4 each set an icon and, when toast is true, show a toast; 2 and 4 use the same
     * icon and text. Any other value leaves the button unchanged.
     */
    private void updatePlayStyle(int playStyle, boolean toast) {
        switch (playStyle) {
            case 1:
                if (toast) {
                    ToastUtil.showToastResId(R.string.random);
                }
                playStyleButton.setImageResource(R.drawable.btn_random_selector);
                break;
            case 2:
                if (toast) {
                    ToastUtil.showToastResId(R.string.order);
                }
                playStyleButton.setImageResource(R.drawable.btn_order_style_selector);
                break;
            case 3:
                if (toast) {
                    ToastUtil.showToastResId(R.string.single);
                }
                playStyleButton.setImageResource(R.drawable.btn_repeat_selector);
                break;
            case 4:
                if (toast) {
                    ToastUtil.showToastResId(R.string.order);
                }
                playStyleButton.setImageResource(R.drawable.btn_order_style_selector);
                break;
        }
    }

    @Override
    public void onPlayModeChanged(int playMode) {
        updatePlayStyle(playMode, false);
    }

    @Override
    public void onCurrentSongChanged(Song song, int position) {
        // Stored even when song is null, so onPause can save a position for an update that carried
        // no song.
        currentProgress = position;
        if (song != null) {
            // playProgress only posts a message, so the bar's progress is set when progressHandler
            // handles it, after the setMax call below.
            playProgress(position);
            progressBar.setMax(song.getDuration());
            progressBar.setRight_title(CommonUtil.timeTran(song.getDuration()));
            songNameView.setText(song.getName());
            albumNameView.setText(song.getSinger());
            // Resets the shared timer to this song's duration and position, so later ticks count
            // on from the reported point.
            SongTimerManager.getInstance().setMaxAndCurrentProgress(song.getDuration(), position);
            if (!StringUtil.isEmpty(song.getImgPath())) {
                ImageLoader.getInstance().display(song.getImgPath(), songImageView);
            } else {
                songImageView.setImageResource(R.drawable.pic_music);
            }

        } else {
            DebugLog.getCommAlt().error("没有歌曲");
        }
    }

    @Override
    public void onVolumeChanged(boolean mute, int volume) {
        // When muted, the bar shows 0 without sending anything, since fromUser is false for this
        // change.
        if (mute) {
            volumeSeekBar.setProgress(0);
        } else {
            volumeSeekBar.setProgress(volume);
        }
    }

    @Override
    public void onAudioSourceChanged(int audioSource) {
        DebugLog.getCommAlt().debug("audioSource:" + audioSource);
    }

    @Override
    public void onAudioEffectChanged(int audioEffect) {
        DebugLog.getCommAlt().debug("audioEffect:" + audioEffect);
    }

    @Override
    public void onPlayStatusChanged(int playStatus) {
        // 0 pauses the local timer and shows the play button; 1 restarts it and shows the pause
        // button. Any other status changes nothing.
        if (playStatus == 0) {
            SongTimerManager.getInstance().pausePlay();
            playPauseButton.setTag(0);
            playPauseButton.setImageResource(R.drawable.btn_play);
            playStatusView.setText(getResources().getString(R.string.play));

        } else if (playStatus == 1) {
            SongTimerManager.getInstance().reStart();
            playPauseButton.setTag(1);
            playPauseButton.setImageResource(R.drawable.btn_pause);
            playStatusView.setText(getResources().getString(R.string.pause));
        }
    }

    @Override
    public void onCommandResult(int result) {
        // Any non-zero result shows the error code as a toast; code 8 also switches the view to
        // paused, through the same path as a device report of status 0.
        if (result != 0) {
            if (result == 8) {
                onPlayStatusChanged(0);
            }
            ToastUtil.showErrorCode(result);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the last device-reported position, not the timer's running position.
        musicController.saveProgress(currentProgress);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (musicController != null) {
            musicController.release();
        }
        SongTimerManager.getInstance().setOnPlayProgress(null);
        // Drops any queued progress messages, so none reach the bar after the view is destroyed.
        progressHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Timer callbacks reach the bar only through this handler: what 1 sets the progress to the
     * long in obj, and what 2 resets it to 0 when a song finishes.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    long progress = (long) msg.obj;
                    progressBar.setProgress(progress);
                    break;

                case 2:
                    progressBar.setProgress(0L);
                    break;
            }
        }
    };

    @Override
    public void playProgress(long progress) {
        Message message = progressHandler.obtainMessage(1);
        message.obj = progress;
        progressHandler.sendMessage(message);
    }

    @Override
    public void playFinish() {
        Message message = progressHandler.obtainMessage(2);
        progressHandler.sendMessage(message);
    }

    @Override
    public void onProgressChange(long progress) {
        // The local timer jumps at once and a seek command is sent; the bar does not wait for the
        // device to confirm.
        SongTimerManager.getInstance().setcurrentProgress(progress);
        if (musicController != null) {
            musicController.seekTo(progress);
        }
    }

}
