/*
 * Shows the music device's current song and relays the user's playback controls to the hosting
 * activity. When the view is created, and each time the fragment is shown again, it reads cached
 * device properties from DevicePropertyStatusDao. It passes them into the same
 * MusicControlCallback methods that live device updates use. Those callbacks only post numbered
 * messages to MusicHandler, so every view change happens in handleMessage. Selections in the
 * popups and drags on the progress bar come back through sendCmd and onProgressChange, and
 * handleCmd turns them into getMusicActivity() calls. SongTimerManager reports playback ticks
 * through playProgress and playFinish.
 */
package com.zenlavex.homemate.device.music;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.device.DevicePropertyStatus;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.DevicePropertyStatusDao;
import com.zenlavex.homemate.device.HopeMusic.Bean.HopeCmd;
import com.zenlavex.homemate.device.HopeMusic.ImageBlurManager;
import com.zenlavex.homemate.device.HopeMusic.PlayerStatus;
import com.zenlavex.homemate.device.HopeMusic.SongTimerManager;
import com.zenlavex.homemate.device.HopeMusic.listener.OnCmdSendListener;
import com.zenlavex.homemate.device.HopeMusic.util.CommonUtil;
import com.zenlavex.homemate.device.HopeMusic.util.GsonUtils;
import com.zenlavex.homemate.device.HopeMusic.widget.BasePopupWindow;
import com.zenlavex.homemate.device.HopeMusic.widget.CircleImageView;
import com.zenlavex.homemate.device.HopeMusic.widget.DragProgressBar;
import com.zenlavex.homemate.device.HopeMusic.widget.SelectEffectPopupWindow;
import com.zenlavex.homemate.device.HopeMusic.widget.SelectModelPopupWindow;
import com.zenlavex.homemate.device.HopeMusic.widget.SelectSourcePopupWindow;
import com.zenlavex.homemate.device.HopeMusic.widget.SelectVoicePopupWindow;
import com.zenlavex.homemate.model.device.music.Song;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.StatusBarHelper;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.MarqueeTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放界面
 */
public class HMSongPlayFragment extends BaseMusicFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, SongTimerManager.OnPlayProgress,
        OnCmdSendListener, DragProgressBar.OnDragProgressListener, MusicCallbacks.MusicControlCallback {

    private MarqueeTextView titleView;
    private TextView subTitleView;
    private DragProgressBar progressBar;
    private FrameLayout rootLayout;
    private View rootView;
    private CircleImageView coverImage;
    private ImageButton playPauseButton;
    private ImageButton modeButton;
    private ImageButton effectButton;
    private ImageButton sourceButton;
    private ImageButton voiceButton;

    /**
     * Built once in onCreate, before any view exists, and reused by every start and stop of the
     * cover rotation.
     */
    private RotateAnimation coverRotateAnimation;
    /**
     * The most recently opened selector popup. Handler messages 4 to 7 push new device values into
     * it, so an open popup follows changes reported by the device.
     */
    private BasePopupWindow popupWindow;

    /**
     * currentSong holds the last parsed music_current_song value. lastSong holds the last non-null
     * song passed to onCurrentSongChanged, which the play button reloads when playback is stopped.
     */
    private CurrentSongValue currentSong;
    private Song lastSong;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The animation is created here rather than in onCreateView, so it already exists when
        // status callbacks start it.
        initAnimation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not resolved
        // against the container.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_music_play, null);
        rootLayout = (FrameLayout) rootView.findViewById(R.id.root);

        coverImage = (CircleImageView) rootView.findViewById(R.id.cover_img);
        playPauseButton = (ImageButton) rootView.findViewById(R.id.play_pause_btn);
        modeButton = (ImageButton) rootView.findViewById(R.id.mode_ibtn);
        effectButton = (ImageButton) rootView.findViewById(R.id.effect_ibtn);
        sourceButton = (ImageButton) rootView.findViewById(R.id.source_iBtn);
        voiceButton = (ImageButton) rootView.findViewById(R.id.voice_ibtn);

        voiceButton.setOnClickListener(this);
        rootView.findViewById(R.id.pre_ibtn).setOnClickListener(this);
        rootView.findViewById(R.id.next_ibtn).setOnClickListener(this);
        rootView.findViewById(R.id.effect_ibtn).setOnClickListener(this);
        rootView.findViewById(R.id.source_iBtn).setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);

        // Progress ticks go to this fragment until onDestroy clears the listener. onHiddenChanged
        // registers it again when the fragment is shown.
        SongTimerManager.getInstance().setOnPlayProgress(this);

        // The tag stores the last play status. onPlayStatusChanged overwrites it, and onClick
        // reads 1 as playing and any other value as not playing.
        playPauseButton.setTag(0);

        //handle head controls
        rootView.findViewById(R.id.back).setOnClickListener(this);
        ViewGroup headerView = (ViewGroup) rootView.findViewById(R.id.heard);
        View headRightButton = headerView.findViewById(R.id.head_right_ibtn);
        headRightButton.setBackgroundResource(0);

        titleView = (MarqueeTextView) rootView.findViewById(R.id.title);
        subTitleView = (TextView) rootView.findViewById(R.id.sub_title);
        progressBar = (DragProgressBar) rootView.findViewById(R.id.dragBar);
        progressBar.setOnDragProgressListener(this);

        // syncDeviceStatus runs last because onPlayStatusChanged touches playPauseButton directly,
        // and the posted messages update the views found above.
        setData(getArguments());
        syncDeviceStatus();
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // The status bar colour and the music background are set again on every resume, and
        // onHiddenChanged also restores the background.
        StatusBarHelper.setStatusBarColor(getActivity(), getActivity().getResources().getColor(R.color.tran), false);
        rootLayout.setBackgroundResource(R.drawable.bg_music);
    }

    @Override
    public void onCommandResult(int result) {
        // A result of 0 counts as success. Any other code is shown as an error toast.
        if (result != 0) {
            ToastUtil.showErrorCode(result);
        }
    }

    @Override
    public void handleBack() {
        ((HMMusicActivity) getActivity()).showSongListPage();
    }

    public void initAnimation() {
        // Rotates around the view's own centre from 0 to 360 degrees once every 18 seconds. The
        // linear interpolator keeps the speed constant, Integer.MAX_VALUE repeats keep it turning,
        // and RESTART begins each turn again at 0.
        coverRotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        coverRotateAnimation.setInterpolator(new LinearInterpolator());
        coverRotateAnimation.setDuration(18000);
        coverRotateAnimation.setRepeatCount(Integer.MAX_VALUE);
        coverRotateAnimation.setRepeatMode(Animation.RESTART);
        // The listener keeps rotating in step with the animation, so startAnimation does not
        // restart a rotation that is already running and jump the cover back to 0 degrees.
        coverRotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rotating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rotating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                rotating = true;
            }
        });
    }

    public void stopAnimation() {
        if (coverRotateAnimation != null) {
            // Cancelling a started animation reports its end to the listener, which clears
            // rotating so a later startAnimation can run.
            coverRotateAnimation.cancel();
        }
    }

    /**
     * True from the start of a rotation until it ends or is cancelled.
     */
    private boolean rotating = false;

    public void startAnimation(View v) {
        // Repeated play-status messages therefore do not reset the rotation. For example, two
        // status-1 updates start it only once.
        if (coverRotateAnimation != null && !rotating) {
            v.setAnimation(coverRotateAnimation);
            coverRotateAnimation.startNow();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When hidden, only the rotation stops. When shown again, the progress listener is
        // registered again, the cached status is read again and the background is restored.
        if (hidden) {
            stopAnimation();
        } else {
            SongTimerManager.getInstance().setOnPlayProgress(this);
            syncDeviceStatus();
            rootLayout.setBackgroundResource(R.drawable.bg_music);
        }
    }

    private void syncDeviceStatus() {
        // music_audio_source is not requested, so the source icon changes only through
        // onAudioSourceChanged.
        List<String> properties = new ArrayList<>();
        properties.add("music_current_song");
        properties.add("music_play_status");
        properties.add("music_play_mode");
        properties.add("music_audio_effect");
        properties.add("volume");
        List<DevicePropertyStatus> params = DevicePropertyStatusDao.getInstance().findByUidAndProperties(device.getUid(), properties);
        // Properties are applied in the order the DAO returns them, not the order requested.
        // A non-numeric or null value is skipped, and later properties are still applied.
        if (CollectionUtil.isNotEmpty(params)) {
            for (DevicePropertyStatus param : params) {
                String property = param.getProperty();
                try {
                switch (property) {
                    case "music_play_status":
                        onPlayStatusChanged(Integer.parseInt(param.getValue()));
                        break;
                    case "music_play_mode":
                        onPlayModeChanged(Integer.parseInt(param.getValue()));
                        break;
                    case "music_current_song":
                        String songJson = param.getValue();
                        if (songJson != null) {
                            // A value wrapped in double quotes loses only its first and last
                            // character before it is parsed as JSON.
                            if (songJson.startsWith("\"") && songJson.endsWith("\"")) {
                                songJson = songJson.substring(1, songJson.length() - 1);
                            }
                            // A failed parse leaves currentSong null, and then no song callback is
                            // made.
                            currentSong = GsonUtils.parseJson(songJson, CurrentSongValue.class);
                            if (currentSong != null) {
                                onCurrentSongChanged(currentSong.getSong(), currentSong.getPosition());
                            }
                        }
                        break;
                    case "music_audio_effect":
                        onAudioEffectChanged(Integer.parseInt(param.getValue()));
                        break;
                    case "volume":
                        int value = Integer.parseInt(param.getValue());
                        // A volume of 0 is reported as muted, so the voice icon switches to the
                        // mute image.
                        onVolumeChanged(value == 0, value);
                        break;
                }
                } catch (NumberFormatException e) {
                    // Only number-format errors are caught. The whole property is logged and the
                    // loop moves on.
                    DebugLog.getCommAlt().info("Invalid property value." + param);
                }
            }
        }
    }

    private MusicHandler handler = new MusicHandler();

    /**
     * Null checks allow calls before onCreateView has found the text views.
     */
    public void setSongInfo(String title, String artist) {
        if (titleView != null) {
            titleView.setText(title);
        }

        if (subTitleView != null) {
            subTitleView.setText(artist);
        }
    }

    /**
     * Mode codes map to icons: 3 single, 2 cycle, 1 random, 4 order. Any other value leaves the
     * icon as it is. The handler passes toast as false, so device updates change the icon without
     * a toast.
     */
    private void updateModeView(int mode, boolean toast) {
        switch (mode) {
            case 3:
                if (toast) {
                    ToastUtil.showToastResId(R.string.single);
                }
                modeButton.setImageResource(R.drawable.single_style_selector);
                break;
            case 2:
                if (toast) {
                    ToastUtil.showToastResId(R.string.circle);
                }
                modeButton.setImageResource(R.drawable.cycle_style_selector);
                break;
            case 1:
                if (toast) {
                    ToastUtil.showToastResId(R.string.random);
                }
                modeButton.setImageResource(R.drawable.random_style_selector);
                break;
            case 4:
                if (toast) {
                    ToastUtil.showToastResId(R.string.order);
                }
                modeButton.setImageResource(R.drawable.order_style_selector);
                break;
        }
    }

    /**
     * Effect codes 0 and 2 to 12 each pick an icon. Values without a case, such as 1, leave the
     * current icon.
     */
    private void updateEffectIcon(int effect) {
        switch (effect) {
            case 12:
                effectButton.setImageResource(R.drawable.music_effect_custom_selector);
                break;
            case 5:
                effectButton.setImageResource(R.drawable.music_effect_original_selector);
                break;
            case 0:
                effectButton.setImageResource(R.drawable.music_effect_classical_selector);
                break;
            case 6:
                effectButton.setImageResource(R.drawable.music_effect_jazziness_selector);
                break;
            case 7:
                effectButton.setImageResource(R.drawable.music_effect_hip_selector);
                break;
            case 11:
                effectButton.setImageResource(R.drawable.music_effect_booster_selector);
                break;
            case 8:
                effectButton.setImageResource(R.drawable.music_effect_metal_selector);
                break;
            case 2:
                effectButton.setImageResource(R.drawable.music_effect_rock_selector);
                break;
            case 9:
                effectButton.setImageResource(R.drawable.music_effect_ballad_selector);
                break;
            case 10:
                effectButton.setImageResource(R.drawable.music_effect_wave_selector);
                break;
            case 4:
                effectButton.setImageResource(R.drawable.music_effect_dance_selector);
                break;
            case 3:
                effectButton.setImageResource(R.drawable.music_effect_popular_selector);
                break;
        }
    }

    /**
     * Source codes 1, 3 and 2 pick the local, blueteeth and external icons. Other values leave the
     * icon as it is.
     */
    private void updateSourceIcon(int source) {
        switch (source) {
            case 1:
                sourceButton.setImageResource(R.drawable.music_source_local_selector);
                break;
            case 3:
                sourceButton.setImageResource(R.drawable.music_source_blueteeth_selector);
                break;
            case 2:
                sourceButton.setImageResource(R.drawable.music_source_external_selector);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            handleBack();
        } else {
            switch (v.getId()) {
                // Raises the cached volume by 5, so a cached 40 becomes setVolume(45). With no
                // cached value the volume is set to 5. No upper bound is applied here.
                case R.id.voice_add:
                    DevicePropertyStatus volumeStatus = DevicePropertyStatusDao.getInstance().findByUidAndProperty(device.getUid(), "volume");
                    if (volumeStatus != null) {
                        int volume = Integer.parseInt(volumeStatus.getValue());
                        getMusicActivity().setVolume(volume + 5);
                    } else {
                        getMusicActivity().setVolume(5);
                    }
                    break;
                case R.id.mute_ibtn:
                    getMusicActivity().toggleMute();
                    break;
                case R.id.pre_ibtn:
                    getMusicActivity().playPrevious();
                    break;
                case R.id.play_pause_btn:
                    // The tag is the Integer stored by setTag, so status 1 sends a pause.
                    int status = (int) v.getTag();
                    if (status == 1) {
                        getMusicActivity().pausePlayback();
                    } else {
                        // When not playing, the last reported song is reloaded. Nothing happens
                        // until a current song has been read.
                        if (lastSong != null) {
                            getMusicActivity().loadSong(lastSong);
                        }
                    }
                    break;
                case R.id.next_ibtn:
                    getMusicActivity().playNext();
                    break;
                case R.id.mode_ibtn:
                    // The popup is prefilled with the cached mode so it opens on the device's
                    // current value. Passing this as the listener sends its selection back through
                    // sendCmd.
                    PlayerStatus microphoneStatus = new PlayerStatus();
                    DevicePropertyStatus modeStatus = DevicePropertyStatusDao.getInstance().findByUidAndProperty(device.getUid(), "music_play_mode");
                    if (modeStatus != null) {
                        microphoneStatus.setModel(Integer.parseInt(modeStatus.getValue()));
                    }

                    SelectModelPopupWindow modeWindow = new SelectModelPopupWindow(getActivity(), microphoneStatus, this);
                    popupWindow = modeWindow;
                    modeWindow.showAtLocation((View) rootView.findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.voice_ibtn:
                    PlayerStatus voicePlayerStatus = new PlayerStatus();
                    DevicePropertyStatus voicePlayerStatusParam = DevicePropertyStatusDao.getInstance().findByUidAndProperty(device.getUid(), "volume");
                    if (voicePlayerStatusParam != null) {
                        voicePlayerStatus.setSetvol(Integer.parseInt(voicePlayerStatusParam.getValue()));
                    }

                    // The popup starts from the cached volume. The device type is also passed, as
                    // it is for the effect popup.
                    SelectVoicePopupWindow voicePopupWindow = new SelectVoicePopupWindow(getActivity(), voicePlayerStatus, device.getDeviceType(), this, this);
                    popupWindow = voicePopupWindow;
                    voicePopupWindow.showAtLocation((View) rootView.findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.effect_ibtn:
                    PlayerStatus playerStatus = new PlayerStatus();
                    DevicePropertyStatus effectParam = DevicePropertyStatusDao.getInstance().findByUidAndProperty(device.getUid(), "music_audio_effect");
                    if (effectParam != null) {
                        // When nothing is cached, the effect explicitly falls back to 0.
                        playerStatus.setEffect(Integer.parseInt(effectParam.getValue()));
                    } else {
                        playerStatus.setEffect(0);
                    }
                    SelectEffectPopupWindow pop = new SelectEffectPopupWindow(getActivity(), playerStatus, device.getDeviceType(), this);
                    popupWindow = pop;
                    pop.showAtLocation((View) rootView.findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                    break;
                case R.id.source_iBtn:
                    PlayerStatus sourceStatus = new PlayerStatus();
                    // The source comes from music_audio_source, a property that syncDeviceStatus
                    // never reads into the views.
                    DevicePropertyStatus audioSourceStatus = DevicePropertyStatusDao.getInstance().findByUidAndProperty(device.getUid(), "music_audio_source");
                    if (audioSourceStatus != null) {
                        sourceStatus.setSource(Integer.parseInt(audioSourceStatus.getValue()));
                    }

                    // This local variable shadows the field, so the field is assigned through
                    // this.popupWindow.
                    SelectSourcePopupWindow popupWindow = new SelectSourcePopupWindow(getActivity(), sourceStatus, this);
                    this.popupWindow = popupWindow;
                    popupWindow.showAtLocation((View) rootView.findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
            }
        }
    }

    /**
     * Turns popup and drag commands into calls on the music activity. Unknown commands are
     * ignored, and volumeInc does nothing. The payload type depends on the command:
     * music_play_position expects a boxed Long, soundEffect and changeSource expect digit strings,
     * changeMode expects an Integer passed to selectSongIndex, and volumeset acts only on an
     * Integer.
     */
    private void handleCmd(HopeCmd data) {
        if (data != null) {
            switch (data.getCmd()) {
                case "volumeInc":
                    break;
                case "setMute":
                    getMusicActivity().toggleMute();
                    break;
                case "music_play_position":
                    Object obj = data.getObject();
                    if (obj != null) {
                        long progress = (long) obj;
                        getMusicActivity().seekTo(progress);
                    }
                    break;
                case "soundEffect":
                    obj = data.getObject();
                    if (obj != null) {
                        int effect = Integer.parseInt((String) obj);
                        getMusicActivity().setAudioEffect(effect);
                    }
                    break;
                case "changeMode":
                    obj = data.getObject();
                    if (obj != null) {
                        int index = (int) obj;
                        getMusicActivity().selectSongIndex(index);
                    }
                    break;
                case "changeSource":
                    obj = data.getObject();
                    if (obj != null) {
                        int source = Integer.parseInt((String) obj);
                        getMusicActivity().setAudioSource(source);
                    }
                    break;
                case "volumeset":
                    obj = data.getObject();
                    if (obj instanceof Integer) {
                        int volume = (int) obj;
                        getMusicActivity().setVolume(volume);
                    }
                    break;
            }
        }
    }

    @Override
    public void sendCmd(HopeCmd data) {
        handleCmd(data);
    }

    /**
     * Runs every view update from posted messages. 1 means playing, 2 paused, 3 new song, 4 mode,
     * 5 effect, 6 source, 7 volume, 8 progress tick, 9 finished, 16 song start position and 17
     * device offline.
     */
    class MusicHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // While playing, the timer resumes, the cover turns and the button shows the
                    // pause image. Message 2 does the reverse.
                    SongTimerManager.getInstance().reStart();
                    startAnimation(coverImage);
                    if (playPauseButton != null) {
                        playPauseButton.setImageResource(R.drawable.pause_selector);
                    }
                    break;
                case 2:
                    SongTimerManager.getInstance().pausePlay();
                    stopAnimation();
                    if (playPauseButton != null) {
                        playPauseButton.setImageResource(R.drawable.play_selector);
                    }
                    break;
                case 3:
                    Song song = (Song) msg.obj;
                    if (song != null) {
                        setSongInfo(song.getName(), song.getSinger());
                        // The bar's maximum and right-hand label come from the song duration, and
                        // the timer is reset to 0. Message 16, posted right after this one, then
                        // sets the real position. For example, a song reported at 30000 is first
                        // reset to 0 and then moved to 30000.
                        progressBar.setMax(song.getDuration());
                        progressBar.setRight_title(CommonUtil.timeTran(song.getDuration()));
                        SongTimerManager.getInstance().setMaxAndCurrentProgress(song.getDuration(), 0L);
                        ImageBlurManager.downloadFile(coverImage, song.getImgPath());
                    }
                    break;
                case 4:
                    int mode = msg.arg1;
                    updateModeView(mode, false);
                    if (popupWindow != null) {
                        // Mode changes update the open popup after the icon. Effect, source and
                        // volume update the popup first.
                        popupWindow.initModel(mode);
                    }
                    break;
                case 5:
                    int effect = msg.arg1;
                    if (popupWindow != null) {
                        popupWindow.initEffect(effect);
                    }
                    updateEffectIcon(effect);
                    break;
                case 6:
                    int source = msg.arg1;
                    if (popupWindow != null) {
                        popupWindow.initSource(source);
                    }
                    updateSourceIcon(source);
                    break;
                case 7:
                    int voice = msg.arg1;
                    if (popupWindow != null) {
                        popupWindow.initVoice(voice);
                    }
                    // Volume 0 shows the mute image. onVolumeChanged sends 0 whenever mute is set.
                    voiceButton.setBackgroundResource(voice == 0 ? R.drawable.bt_mute_selector : R.drawable.music_voice_selector);
                    break;
                case 8:
                    // The Long boxed by playProgress.
                    long p = (long) msg.obj;
                    progressBar.setProgress(p);
                    break;
                case 9:
                    //播放完毕
                    progressBar.setProgress(0L);
                    break;
                case 16:
                    // The Integer boxed from onCurrentSongChanged's int position. It moves both
                    // the bar and the timer, so later ticks continue from there.
                    int progress = (int) msg.obj;
                    DebugLog.getLogger().info("progress=" + progress);
                    progressBar.setProgress(progress);
                    SongTimerManager.getInstance().setcurrentProgress(progress);
                    break;
                case 17:
                    ToastUtil.showToastResId(R.string.device_offline);
                    break;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Rotation also stops on detach, because the fragment may be detached without being
        // destroyed.
        stopAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAnimation();
        // Clearing the listener stops the timer from posting ticks to a destroyed fragment.
        SongTimerManager.getInstance().setOnPlayProgress(null);
    }

    @Override
    public void onProgressChange(long progress) {
        // After a drag, the timer jumps at once, and then the device is asked to seek. The long is
        // boxed as a Long, matching what handleCmd casts.
        SongTimerManager.getInstance().setcurrentProgress(progress);
        handleCmd(new HopeCmd("music_play_position", progress));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // When a volume drag ends, the final position is sent. getProgress is boxed as an Integer,
        // so the volumeset check passes.
        handleCmd(new HopeCmd("volumeset", seekBar.getProgress()));
    }

    @Override
    public void playProgress(long progress) {
        // Ticks are posted rather than applied directly, so the bar changes only inside
        // handleMessage.
        Message msg = handler.obtainMessage(8);
        msg.obj = progress;
        handler.sendMessage(msg);
    }

    @Override
    public void playFinish() {
        handler.sendEmptyMessage(9);  //播放完毕
    }

    @Override
    public void onAudioSourceChanged(int source) {
        Message msg = handler.obtainMessage(6);
        if (msg != null) {
            msg.arg1 = source;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onAudioEffectChanged(int effect) {
        Message msg = handler.obtainMessage(5);
        if (msg != null) {
            msg.arg1 = effect;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onPlayModeChanged(int mode) {
        Message msg = handler.obtainMessage(4);
        if (msg != null) {
            msg.arg1 = mode;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onVolumeChanged(boolean mute, int volume) {
        Message msg = handler.obtainMessage(7);
        // Mute overrides the level, so mute with volume 30 still posts 0.
        msg.arg1 = mute ? 0 : volume;
        handler.sendMessage(msg);
    }

    @Override
    public void onPlayStatusChanged(int status) {
        // The tag is set at once, before the message is handled, so a tap right after this call
        // already sees the new status. Any status other than 1 is treated as paused.
        playPauseButton.setTag(status);
        if (status == 1) {
            Message msg = handler.obtainMessage(1);
            handler.sendMessage(msg);
        } else {
            Message msg = handler.obtainMessage(2);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onCurrentSongChanged(Song song, int progress) {
        // A null song keeps lastSong and the displayed info, but the position in message 16 is
        // still posted.
        if (song != null) {
            lastSong = song;
            Message msg = handler.obtainMessage(3);
            msg.obj = song;
            handler.sendMessage(msg);
        }

        Message msg = handler.obtainMessage(16);
        msg.obj = progress;
        handler.sendMessage(msg);
    }
}
