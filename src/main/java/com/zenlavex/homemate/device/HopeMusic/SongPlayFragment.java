/*
 * Drives a music-player screen. Device callbacks from the OnCmdSendListener interface update a
 * shared PlayerStatus and post messages to a Handler, which then changes the views, the rotating
 * cover and the SongTimerManager. User actions go the other way: button taps, drags on the
 * progress bar, volume-slider releases and selections made in the popup windows all become HopeCmd
 * objects. Those commands are forwarded through senCmdMethod to the listener set with
 * setOnCmdSendListener. playerStatus is created in onCreate and the views are bound in
 * onCreateView, so both must happen before callbacks or clicks arrive.
 */
package com.zenlavex.homemate.device.HopeMusic;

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
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.constant.MusicConstants;
import com.zenlavex.homemate.device.HopeMusic.Bean.HopeCmd;
import com.zenlavex.homemate.device.HopeMusic.Bean.MusicStatus;
import com.zenlavex.homemate.device.HopeMusic.listener.OnCmdSendListener;
import com.zenlavex.homemate.device.HopeMusic.util.CommonUtil;
import com.zenlavex.homemate.device.HopeMusic.widget.BasePopupWindow;
import com.zenlavex.homemate.device.HopeMusic.widget.CircleImageView;
import com.zenlavex.homemate.device.HopeMusic.widget.DragProgressBar;
import com.zenlavex.homemate.device.HopeMusic.widget.SelectEffectPopupWindow;
import com.zenlavex.homemate.device.HopeMusic.widget.SelectModelPopupWindow;
import com.zenlavex.homemate.device.HopeMusic.widget.SelectSourcePopupWindow;
import com.zenlavex.homemate.device.HopeMusic.widget.SelectVoicePopupWindow;
import com.zenlavex.homemate.util.StatusBarHelper;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.MarqueeTextView;

public class SongPlayFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
        , OnCmdSendListener, DragProgressBar.OnDragProgressListener {

    /**
     * Inflated layout, kept so onClick can find the popup anchor view later.
     */
    private View parentView;
    private ImageButton play_pause_btn, mode_ibtn, effect_iBtn, source_iBtn;
    private CircleImageView cover_img;
    private RotateAnimation animation;
    private MarqueeTextView title_tv;
    private TextView sub_title_tv;
    private DragProgressBar dragProgressBar;
    private OnCmdSendListener onCmdSendListener;
    /**
     * The most recently opened popup; handler cases refresh it so an open popup shows state
     * changes reported by the device.
     */
    private BasePopupWindow basePopupWindow;
    /**
     * Local copy of device state, written by the callbacks below and read by onClick, the popups
     * and the handler.
     */
    private PlayerStatus playerStatus;

    /**
     * Message codes for mHandler; each callback posts one so view changes run on the handler's
     * thread rather than the caller's.
     */
    private static final int START_WHAT = 1;
    private static final int PAUSE_WHAT = 2;
    private static final int MUSIC_WHAT = 3;
    private static final int MODEL_WHAT = 4;
    private static final int EFFECT_WHAT = 5;
    private static final int SOURCE_WHAT = 6;
    private static final int VOICE_WHAT = 7;
    private static final int PLAYING_WHAT = 8;
    private static final int FINISH_WHAT = 9;
    private static final int PROGRESS_WHAT = 16;
    private static final int OFFLINE_WHAT = 17;

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * every message below is handled there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PLAYING_WHAT:
                    // msg.obj is a boxed Long from playProgress; it is unboxed here, so any other
                    // object type would throw ClassCastException.
                    long progress = (long) msg.obj;
                    dragProgressBar.setProgress(progress);
                    break;
                case FINISH_WHAT:
                    // A finished track resets the bar to zero but leaves its maximum in place.
                    dragProgressBar.setProgress(0L);
                    break;
                case START_WHAT:
                    // The timer is resumed before the cover starts spinning; the icon switches to
                    // the pause image because the next tap should pause.
                    SongTimerManager.getInstance().reStart();
                    startRoatAnimation(cover_img);
                    if (play_pause_btn != null)
                        play_pause_btn.setImageResource(R.drawable.pause_selector);
                    break;
                case PAUSE_WHAT:
                    SongTimerManager.getInstance().pausePlay();
                    stopRoatAnimation();
                    if (play_pause_btn != null)
                        play_pause_btn.setImageResource(R.drawable.play_selector);
                    break;
                case MUSIC_WHAT:
                    // A null status is ignored, so the title, length and cover stay as they were.
                    MusicStatus param = (MusicStatus) msg.obj;
                    if (param != null) {
                        setTitle(param.getMusName(), param.getMusAut());
                        dragProgressBar.setMax(param.getMusTime());
                        dragProgressBar.setRight_title(CommonUtil.timeTran(param.getMusTime()));
                        // A new track resets the timer to its full length with position 0 and
                        // starts it again, so counting begins from the start of the song.
                        SongTimerManager.getInstance().setMaxAndCurrentProgress(param.getMusTime(), 0L);
                        SongTimerManager.getInstance().reStart();
                        ImageBlurManager.downloadFile(cover_img,param.getMusImg());
                    }
                    break;
                case MODEL_WHAT:
                    // false suppresses the mode toast, since this change came from the device and
                    // not from a tap.
                    initMode(playerStatus.getModel(),false);
                    if(basePopupWindow != null)
                        basePopupWindow.initModel(playerStatus.getModel());
                    break;
                case EFFECT_WHAT:
                    if(basePopupWindow != null)
                        basePopupWindow.initEffect(playerStatus.getEffect());
                    setEffect(playerStatus.getEffect());
                    break;
                case SOURCE_WHAT:
                    if(basePopupWindow != null)
                        basePopupWindow.initSource(playerStatus.getSource());
                    setSource(playerStatus.getSource());
                    break;
                case VOICE_WHAT:
                    if(basePopupWindow != null)
                        basePopupWindow.initVoice(playerStatus.getSetvol());
                    break;
                case PROGRESS_WHAT:
                    // Unlike PLAYING_WHAT, this also pushes the position into SongTimerManager so
                    // its count continues from the reported value.
                    long progress2 = (long) msg.obj;
                    DebugLog.getLogger().info("progress=" + progress2);
                    dragProgressBar.setProgress(progress2);
                    SongTimerManager.getInstance().setcurrentProgress(progress2);
                    break;
                case OFFLINE_WHAT:
                    // OFFLINE_WHAT is posted after PAUSE_WHAT in offline(), so the screen has
                    // already paused when the toast appears.
                    ToastUtil.showToastResId(R.string.device_offline);
                    break;
            }
        }
    };
    private FrameLayout root;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playerStatus = new PlayerStatus();
        // The rotation is built once per fragment instance and reused on every start and stop.
        initAnimation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.activity_music_play, container, false);
        root = (FrameLayout) parentView.findViewById(R.id.root);
        cover_img = (CircleImageView) parentView.findViewById(R.id.cover_img);
        play_pause_btn = (ImageButton) parentView.findViewById(R.id.play_pause_btn);
        mode_ibtn = (ImageButton) parentView.findViewById(R.id.mode_ibtn);
        effect_iBtn = (ImageButton) parentView.findViewById(R.id.effect_ibtn);
        source_iBtn = (ImageButton) parentView.findViewById(R.id.source_iBtn);

        parentView.findViewById(R.id.voice_ibtn).setOnClickListener(this);
        parentView.findViewById(R.id.pre_ibtn).setOnClickListener(this);
        parentView.findViewById(R.id.next_ibtn).setOnClickListener(this);
        parentView.findViewById(R.id.effect_ibtn).setOnClickListener(this);
        parentView.findViewById(R.id.source_iBtn).setOnClickListener(this);
        play_pause_btn.setOnClickListener(this);
        mode_ibtn.setOnClickListener(this);
        parentView.findViewById(R.id.back).setOnClickListener(this);
        ViewGroup heard = (ViewGroup) parentView.findViewById(R.id.heard);
        // A background resource of 0 removes the header button's background.
        heard.findViewById(R.id.head_right_ibtn).setBackgroundResource(0);
        title_tv = (MarqueeTextView) parentView.findViewById(R.id.title);
        sub_title_tv = (TextView) parentView.findViewById(R.id.sub_title);
        dragProgressBar = (DragProgressBar) parentView.findViewById(R.id.dragBar);
        dragProgressBar.setOnDragProgressListener(this);
        return parentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The background is reapplied on resume and again whenever the fragment is shown, in
        // onHiddenChanged.
        root.setBackgroundResource(R.drawable.bg_music);
        StatusBarHelper.setStatusBarColor(getActivity(), getActivity().getResources().getColor(R.color.tran),false);
    }

    /**
     * Only asks MusicContext for a status query; the answer reaches this fragment through the
     * callbacks below.
     */
    public void refreshMusicStatus(){
        MusicContext.getInstance().queryMusicStatus();
    }

    public void initAnimation() {
        // One full turn about the view's centre, at a constant speed, every 18000 ms, repeating
        // practically without end.
        animation = new RotateAnimation(0, 360F, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(18000);
        animation.setRepeatCount(Integer.MAX_VALUE);
        animation.setRepeatMode(Animation.RESTART);
        // The listener keeps isStartAnim in step with the animation so startRoatAnimation does not
        // restart a rotation that is already running.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isStartAnim = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isStartAnim = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                isStartAnim = true;
            }
        });
    }

    /**
     * cancel ends the running animation; its end callback clears isStartAnim, which lets the next
     * start go ahead.
     */
    public void stopRoatAnimation() {
        if (animation != null) {
            animation.cancel();
        }
    }

    /**
     * Written only by the animation listener; true between a start or repeat and the end.
     */
    private boolean isStartAnim = false;

    /**
     * Attaches the shared animation to the given view and starts it immediately, but only when it
     * is not already spinning.
     */
    public void startRoatAnimation(View view) {
        if (animation != null && !isStartAnim) {
            view.setAnimation(animation);
            animation.startNow();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding stops the rotation; showing resumes it only if the last known status is 1, which
        // is what start() sets.
        if (hidden) {
            stopRoatAnimation();
        } else {
            if(playerStatus != null){
                if(playerStatus.getStatus() == 1)
                    startRoatAnimation(cover_img);
            }
            root.setBackgroundResource(R.drawable.bg_music);
        }
    }

    public void setTitle(String title, String sub_title) {
        if (title_tv != null)
            title_tv.setText(title);
        if (sub_title_tv != null)
            sub_title_tv.setText(sub_title);
    }

    /**
     * Modes 1 to 4 each pick a toast text and an icon; any other value leaves the icon unchanged.
     * The toast is shown only when isclick is true.
     */
    private void initMode(int mode, boolean isclick) {
        switch (mode) {
            case 1:
                if (isclick) {
                    ToastUtil.showToastResId(R.string.random);
                }
                mode_ibtn.setImageResource(R.drawable.random_style_selector);
                break;
            case 2:
                if (isclick) {
                    ToastUtil.showToastResId(R.string.circle);
                }
                mode_ibtn.setImageResource(R.drawable.cycle_style_selector);
                break;
            case 3:
                if (isclick) {
                    ToastUtil.showToastResId(R.string.single);
                }
                mode_ibtn.setImageResource(R.drawable.single_style_selector);
                break;
            case 4:
                if (isclick) {
                    ToastUtil.showToastResId(R.string.order);
                }
                mode_ibtn.setImageResource(R.drawable.order_style_selector);
                break;
        }
    }

    /**
     * Effects 0 to 5 map to icons; any other value keeps the current icon.
     */
    private void setEffect(int effect) {
        switch (effect) {
            case 0:
                effect_iBtn.setImageResource(R.drawable.music_effect_classical_selector);
                break;
            case 1:
                effect_iBtn.setImageResource(R.drawable.music_effect_modern_selector);
                break;
            case 2:
                effect_iBtn.setImageResource(R.drawable.music_effect_rock_selector);
                break;
            case 3:
                effect_iBtn.setImageResource(R.drawable.music_effect_popular_selector);
                break;
            case 4:
                effect_iBtn.setImageResource(R.drawable.music_effect_dance_selector);
                break;
            case 5:
                effect_iBtn.setImageResource(R.drawable.music_effect_original_selector);
                break;
        }
    }

    /**
     * Sources 1 to 3 map to icons; any other value keeps the current icon.
     */
    private void setSource(int source) {
        switch (source) {
            case 1:
                source_iBtn.setImageResource(R.drawable.music_source_local_selector);
                break;
            case 2:
                source_iBtn.setImageResource(R.drawable.music_source_external_selector);
                break;
            case 3:
                source_iBtn.setImageResource(R.drawable.music_source_blueteeth_selector);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Back is handled before the playerStatus check, so leaving the screen always works.
        if (v.getId() == R.id.back) {
            onBack();
            return;
        }
        if (playerStatus == null) {
            DebugLog.getLogger().info("devicePlayState=null return");
            return;
        }
        switch (v.getId()) {
            case R.id.pre_ibtn:
                // These buttons only send a command; the icons change later, when the device
                // reports the new state through the callbacks.
                senCmdMethod(new HopeCmd("prev"));
                break;
            case R.id.next_ibtn:
                senCmdMethod(new HopeCmd("next"));
                break;
            case R.id.voice_add:
                senCmdMethod(new HopeCmd("volumeInc"));
                break;
            case R.id.mute_ibtn:
                senCmdMethod(new HopeCmd("setMute"));
                break;
            case R.id.play_pause_btn:
                // The command is the opposite of the current state. status also indexes
                // MusicConstants.PLAY_STATUS_VALUES, so it must be a valid index (this class only
                // sets 0 or 1).
                int status = playerStatus.getStatus();
                senCmdMethod(new HopeCmd(status == 1 ? "pause" : "play",MusicConstants.PLAY_STATUS_VALUES[status]));
                break;
            case R.id.voice_ibtn:
                // Each tap builds a new popup and replaces basePopupWindow. The fragment is passed
                // twice; it implements both OnCmdSendListener and SeekBar.OnSeekBarChangeListener.
                basePopupWindow = new SelectVoicePopupWindow(getActivity(), playerStatus, 57, this,this);
                basePopupWindow.showAtLocation((View) parentView.findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.effect_ibtn:
                basePopupWindow = new SelectEffectPopupWindow(getActivity(), playerStatus, 57,this);
                basePopupWindow.showAtLocation((View) parentView.findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.source_iBtn:
                // The source and mode popups get the fragment once, as their command listener;
                // their selections come back through sendCmd below.
                basePopupWindow = new SelectSourcePopupWindow(getActivity(), playerStatus,this);
                basePopupWindow.showAtLocation((View) parentView.findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.mode_ibtn:
                basePopupWindow = new SelectModelPopupWindow(getActivity(), playerStatus,this);
                basePopupWindow.showAtLocation((View) parentView.findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
        }
    }

    /**
     * The receiver of every outgoing command; until it is set, commands are dropped silently.
     */
    public void setOnCmdSendListener(OnCmdSendListener onCmdSendListener) {
        this.onCmdSendListener = onCmdSendListener;
    }

    /**
     * Single exit point for commands from buttons, drags, the slider and the popups.
     */
    private void senCmdMethod(HopeCmd hopeCmd) {
        if(onCmdSendListener != null){
            onCmdSendListener.sendCmd(hopeCmd);
        }
    }

    @Override
    public void sendCmd(HopeCmd hopeCmd) {
        senCmdMethod(hopeCmd);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The rotation is stopped on detach and again on destroy, so no animation keeps running
        // after the view is gone.
        stopRoatAnimation();
    }

    @Override
    public void onBack() {
        ((MusicActivity)getActivity()).geToListFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRoatAnimation();
    }

    @Override
    public void onProgressChange(long progress) {
        // The local timer jumps to the dragged position first, then the device is told to seek;
        // nothing happens while playerStatus is null.
        if (playerStatus != null) {
            SongTimerManager.getInstance().setcurrentProgress(progress);
            senCmdMethod(new HopeCmd("music_play_position",progress));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Integer division scales the slider value, so a progress of 75 sends volume 7 and 79 also
        // sends 7.
        senCmdMethod(new HopeCmd("volumeset",seekBar.getProgress() / 10));
    }

    @Override
    public void playProgress(long progress) {
        Message msg = mHandler.obtainMessage(PLAYING_WHAT);
        msg.obj = progress;
        mHandler.sendMessage(msg);
    }

    @Override
    public void playFinish() {
        mHandler.sendEmptyMessage(FINISH_WHAT);
    }

    @Override
    public void start() {
        // Status is set before posting, so a click handled before the message runs already sees
        // the new state.
        playerStatus.setStatus(1);
        Message msg = mHandler.obtainMessage(START_WHAT);
        mHandler.sendMessage(msg);
    }

    @Override
    public void pause() {
        playerStatus.setStatus(0);
        Message msg = mHandler.obtainMessage(PAUSE_WHAT);
        mHandler.sendMessage(msg);
    }

    @Override
    public void musicStatus(MusicStatus status) {
        Message msg = mHandler.obtainMessage(MUSIC_WHAT);
        msg.obj = status;
        mHandler.sendMessage(msg);
    }

    @Override
    public void play(int play) {
        // The play and mute values are only stored; no view is refreshed for them here.
        if (playerStatus != null)
            playerStatus.setPlay(play);
    }

    @Override
    public void progress(long progress) {
        Message msg = mHandler.obtainMessage(PROGRESS_WHAT);
        msg.obj = progress;
        mHandler.sendMessage(msg);
    }

    @Override
    public void mute(boolean mute) {
        if (playerStatus != null)
            playerStatus.setMute(mute);
    }

    @Override
    public void setvol(int setvol) {
        // The value is stored first and VOICE_WHAT is posted even when playerStatus is null, so
        // the open popup then reads the stored volume.
        if (playerStatus != null)
            playerStatus.setSetvol(setvol);
        mHandler.sendEmptyMessage(VOICE_WHAT);
    }

    @Override
    public void source(int source) {
        if (playerStatus != null)
            playerStatus.setSource(source);
        // Same order as setvol: store the value, then let the handler update the icon and any open
        // popup.
        mHandler.sendEmptyMessage(SOURCE_WHAT);
    }

    @Override
    public void effect(int effect) {
        if (playerStatus != null)
            playerStatus.setEffect(effect);
        mHandler.sendEmptyMessage(EFFECT_WHAT);
    }

    @Override
    public void model(int model) {
        // MODEL_WHAT reads playerStatus.getModel(), so the value stored here is what the icon and
        // the popup then show.
        if (playerStatus != null)
            playerStatus.setModel(model);
        mHandler.sendEmptyMessage(MODEL_WHAT);
    }

    @Override
    public void netError() {
        // A network error is treated like a pause: status 0, timer paused, rotation stopped and
        // the play icon shown.
        if (playerStatus != null)
            playerStatus.setStatus(0);
        Message msg = mHandler.obtainMessage(PAUSE_WHAT);
        mHandler.sendMessage(msg);
    }

    @Override
    public void offline() {
        // Same as netError, with an extra device-offline toast queued after the pause.
        if (playerStatus != null)
            playerStatus.setStatus(0);
        Message msg = mHandler.obtainMessage(PAUSE_WHAT);
        mHandler.sendMessage(msg);
        mHandler.sendEmptyMessage(OFFLINE_WHAT);
    }
}
