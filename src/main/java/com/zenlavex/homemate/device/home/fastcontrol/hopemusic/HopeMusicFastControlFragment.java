/*
 * Shows a blurred quick-control dialog for a music player device, with song name, artist and
 * cover, a draggable song progress bar, a volume bar, and buttons for previous, next, play or
 * pause, play mode, volume up and mute. onCreateDialog picks a layout by screen size, sets this
 * fragment as MusicContext's status and control listener, logs in to the server and attaches to
 * SongTimerManager's progress ticks. Buttons send HopeCmd commands through MusicContext. Replies
 * arrive in the listener callbacks, which store state in PlayerStatus and post numbered messages
 * to messageHandler, where the views are updated. onDismiss drops pending messages and clears the
 * listeners.
 */
package com.zenlavex.homemate.device.home.fastcontrol.hopemusic;

import android.app.Dialog;
import android.content.DialogInterface;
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
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.constant.MusicConstants;
import com.zenlavex.homemate.core.SoundPlayer;
import com.zenlavex.homemate.device.HopeMusic.Bean.HopeCmd;
import com.zenlavex.homemate.device.HopeMusic.Bean.MusicStatus;
import com.zenlavex.homemate.device.HopeMusic.HopeMusicHelper;
import com.zenlavex.homemate.device.HopeMusic.MusicActivity;
import com.zenlavex.homemate.device.HopeMusic.MusicContext;
import com.zenlavex.homemate.device.HopeMusic.PlayerStatus;
import com.zenlavex.homemate.device.HopeMusic.SongTimerManager;
import com.zenlavex.homemate.device.HopeMusic.util.CommonUtil;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.device.HopeMusic.widget.DragProgressBar;
import com.zenlavex.homemate.device.home.fastcontrol.BaseFastControlFragment;
import com.zenlavex.homemate.device.setting.BaseDeviceSettingActivity;
import com.zenlavex.homemate.event.DeviceStateChangedEvent;
import com.zenlavex.homemate.image.ImageLoader;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.MarqueeTextView;

import de.greenrobot.event.EventBus;

public class HopeMusicFastControlFragment extends BaseFastControlFragment implements SeekBar.OnSeekBarChangeListener, HopeMusicHelper.OnControlListener, MusicContext.IServerStatusListener, SongTimerManager.OnPlayProgress, DragProgressBar.OnDragProgressListener {

    private MarqueeTextView songNameView, albumView;

    private TextView  playStatusView;
    private ImageButton preButton, playPauseButton, nextButton, playStyleButton;
    private MusicContext musicContext;
    private DragProgressBar progressBar;
    /**
     * Local player state filled in by the callbacks: status (1 after start, 0 after pause or going
     * offline), play mode and volume. The button handlers read it to choose which command to send.
     */
    private PlayerStatus playerStatus;
    private SongTimerManager songTimer;
    private ImageView moreIcon, songImage;
    private View bottomView, topView;
    private SeekBar volumeSeekBar;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout depends on the second value from getScreenSize. A value of 2960 or more uses
        // the big-phone layout and 800 or less uses the small one; anything between, for example
        // 1920, uses the regular layout.
        int[] screenSizes = PhoneInfo.getScreenSize(getActivity());
        View contentView;
        if(screenSizes[1] >= 2960) {
            contentView = View.inflate(getActivity(), R.layout.activity_hope_music_fast_control_for_big_phone, null);
        }else if(screenSizes[1] <= 800) {
            contentView = View.inflate(getActivity(), R.layout.activity_hope_music_fast_control_for_small_phone, null);
        }else {
            contentView = View.inflate(getActivity(), R.layout.activity_hope_music_fast_control, null);
        }
        initViews(contentView);
        playerStatus = new PlayerStatus();
        musicContext = MusicContext.getInstance();
        // The listeners and the device are set before loginHopeServer, so replies to the login
        // reach this fragment.
        musicContext.setServerStatusListener(this);
        musicContext.setOnControlListener(this);
        musicContext.setDevice(device);
        musicContext.loginHopeServer();
        songTimer = SongTimerManager.getInstance();
        // Timer ticks come back through playProgress, which moves the song bar; onDismiss pauses
        // the timer and removes this listener.
        songTimer.initPlay();
        songTimer.setOnPlayProgress(this);
        return createBlurDialog(contentView);
    }

    protected void initViews(View contentView) {
        songNameView = (MarqueeTextView) contentView.findViewById(R.id.tv_songname);
        albumView = (MarqueeTextView) contentView.findViewById(R.id.tv_album);
        // nameText, deviceIcon, timerIcon and setupIcon are not declared in this class; they are
        // inherited from BaseFastControlFragment.
        nameText = (TextView) contentView.findViewById(R.id.tv_device_name);
        deviceIcon = (ImageView) contentView.findViewById(R.id.iv_device_icon);
        timerIcon = (ImageView) contentView.findViewById(R.id.iv_bottom_timer);
        moreIcon = (ImageView) contentView.findViewById(R.id.ivMore);
        songImage = (ImageView) contentView.findViewById(R.id.ivSongImg);
        volumeSeekBar = (SeekBar) contentView.findViewById(R.id.voice_seekbar);

        timerIcon.setOnClickListener(this);
        timerIcon.setVisibility(View.GONE);
        setupIcon = (ImageView) contentView.findViewById(R.id.iv_bottom_setup);
        setupIcon.setOnClickListener(this);

        bottomView = contentView.findViewById(R.id.view_bottom);
        topView = contentView.findViewById(R.id.view_top);
        playStatusView = (TextView) contentView.findViewById(R.id.tv_play_status);
        preButton = (ImageButton) contentView.findViewById(R.id.btn_pre_song);
        playPauseButton = (ImageButton) contentView.findViewById(R.id.btn_play_or_pause);
        nextButton = (ImageButton) contentView.findViewById(R.id.btn_next_song);
        playStyleButton = (ImageButton) contentView.findViewById(R.id.btn_play_style);
        progressBar = (DragProgressBar) contentView.findViewById(R.id.dragBar);

        progressBar.setBarLineColor(getResources().getColor(R.color.gray_deep), getResources().getColor(R.color.yellow_line_color));
        progressBar.setThumbBitmap(R.drawable.icon_voice_circle);
        progressBar.setRightTextColor(getResources().getColor(R.color.gray_deep));

        bottomView.setOnClickListener(this);
        topView.setOnClickListener(this);
        preButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playStyleButton.setOnClickListener(this);
        progressBar.setOnDragProgressListener(this);
        moreIcon.setOnClickListener(this);

        contentView.findViewById(R.id.mute_ibtn).setOnClickListener(this);
        contentView.findViewById(R.id.voice_add).setOnClickListener(this);

        songImage.setImageResource(R.drawable.pic_music);

        initVolumeSeekBar();

        //只有管理员可以设置
        if(!FamilyManager.isCurrentFamilyAdmin()) {
            setupIcon.setVisibility(View.GONE);
        }
    }

    private void initVolumeSeekBar(){
        // Tints the second layer of the progress drawable with the app's theme color from
        // AppSettingUtil. Color.parseColor throws IllegalArgumentException if that string is not a
        // valid color.
        int color = Color.parseColor(AppSettingUtil.getTopicColor());
        LayerDrawable drawable = (LayerDrawable) volumeSeekBar.getProgressDrawable();
        Drawable clipDrawbale = drawable.getDrawable(1);
        clipDrawbale.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        Drawable thumb = getResources().getDrawable(R.drawable.icon_voice_circle);
        volumeSeekBar.setThumb(thumb);
        volumeSeekBar.setThumbOffset(0);
        volumeSeekBar.invalidate();
        // The bar runs from 0 to 150 in tenths of the device volume. The device level is
        // multiplied by 10 for display, and the bar value is divided by 10 when sent, so the bar
        // covers device levels 0 to 15.
        volumeSeekBar.setMax(150);
        volumeSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The device is handed to MusicContext again each time the dialog resumes; the name falls
        // back to an empty string when device is null.
        if (musicContext != null) {
            musicContext.setDevice(device);
        }
        nameText.setText(device != null ? device.getDeviceName() : "");
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first, and then the cases below act on it.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_bottom_setup:
                Intent intent = new Intent();
                intent.putExtra("device", device);
                intent.setClass(getActivity(), BaseDeviceSettingActivity.class);
                startActivity(intent);
                dismissAllowingStateLoss();
                break;
            case R.id.ivMore:
                Intent enterIntent = new Intent();
                enterIntent.setClassName(getActivity(), MusicActivity.class.getName());
                enterIntent.putExtra("device", device);
                enterIntent.putExtra("is_home_click", true);
                getActivity().startActivity(enterIntent);
                dismissAllowingStateLoss();
                break;
            // Clicks on the top and bottom views only close the dialog.
            case R.id.view_top:
            case R.id.view_bottom:
                dismissAllowingStateLoss();
                break;
            //下一曲
            case R.id.btn_next_song:
                SoundPlayer.getInstance().playTouchFeedback(4);
                sendCommand(new HopeCmd("next"));
                break;
            //上一曲
            case R.id.btn_pre_song:
                SoundPlayer.getInstance().playTouchFeedback(4);
                sendCommand(new HopeCmd("prev"));
                break;
            //播放或者暂停
            case R.id.btn_play_or_pause:
                SoundPlayer.getInstance().playTouchFeedback(4);
                // The status is used as an index into PLAY_STATUS_VALUES, so it must be a valid
                // position in that array. With status 1 the command is "pause"; otherwise it is
                // "play".
                int status = playerStatus.getStatus();
                sendCommand(new HopeCmd(status == 1 ? "pause" : "play", MusicConstants.PLAY_STATUS_VALUES[status]));
                break;
            //播放风格
            case R.id.btn_play_style:
                SoundPlayer.getInstance().playTouchFeedback(4);
                // The current mode indexes PLAY_MODE_VALUES. The button image changes only when
                // the device reports the new mode through model().
                int model = playerStatus.getModel();
                sendCommand(new HopeCmd("changeMode", MusicConstants.PLAY_MODE_VALUES[model]));
                break;
            case R.id.voice_add:
                sendCommand(new HopeCmd("volumeInc"));
                break;
            case R.id.mute_ibtn:
                // Mute moves the bar to 0 locally at once and sends volume 0, without waiting for
                // setvol to report back.
                volumeSeekBar.setProgress(0);
                sendCommand(new HopeCmd("volumeset", 0));
                break;
            default:
                break;
        }
    }

    /**
     * Commands are dropped while musicContext is null, which is the case before onCreateDialog has
     * run.
     */
    private void sendCommand(HopeCmd hopeCmd) {
        if (musicContext != null) {
            musicContext.sendCmd(hopeCmd);
        }
    }

    /**
     * 更新播放风格
     * @param style
     */
    private void updatePlayStyle(int style, boolean isToast) {
        // Each of modes 1 to 4 sets its own button image and, when isToast is true, shows a toast
        // with the mode's name; any other value changes nothing.
        switch (style) {
            case 1:
                if (isToast) {
                    ToastUtil.showToastResId(R.string.random);
                }
                playStyleButton.setImageResource(R.drawable.btn_random_selector);
                break;
            case 2:
                if (isToast) {
                    ToastUtil.showToastResId(R.string.circle);
                }
                playStyleButton.setImageResource(R.drawable.btn_cycle_selector);
                break;
            case 3:
                if (isToast) {
                    ToastUtil.showToastResId(R.string.single);
                }
                playStyleButton.setImageResource(R.drawable.btn_repeat_selector);
                break;
            case 4:
                if (isToast) {
                    ToastUtil.showToastResId(R.string.order);
                }
                playStyleButton.setImageResource(R.drawable.btn_order_style_selector);
                break;
            default:
                break;
        }
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Removing pending messages, including the delayed status query, and clearing the
        // listeners on the MusicContext and SongTimerManager instances stops later updates from
        // reaching views after the dialog is gone.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (songTimer != null) {
            songTimer.pausePlay();
            songTimer.setOnPlayProgress(null);
        }
        if (musicContext != null) {
            musicContext.setServerStatusListener(null);
            musicContext.setOnControlListener(null);
        }
    }

    /**
     * All view updates happen here: the callbacks only store data and post a message, so views are
     * touched only on the thread whose Looper this no-argument Handler was created with.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages can still be queued after the fragment is no longer added, so they are
            // dropped with a warning.
            if (!isAdded() || isDetached()) {
                DebugLog.getComm().warn("Fragment is destory or isDetached");
                return;
            }

            switch (msg.what) {
                // Case 1 follows start(): the local timer resumes and the button shows pause. Case
                // 2 follows pause() or going offline and does the opposite.
                case 1:
                    SongTimerManager.getInstance().reStart();
                    playStatusView.setText(getResources().getString(R.string.pause));
                    playPauseButton.setImageResource(R.drawable.btn_pause);
                    break;
                case 2:
                    SongTimerManager.getInstance().pausePlay();
                    playStatusView.setText(getResources().getString(R.string.play));
                    playPauseButton.setImageResource(R.drawable.btn_play);
                    break;
                // Case 5 comes from a timer tick and moves the bar; case 6 comes from playFinish
                // and resets the bar to 0.
                case 5:
                    long position = (long) msg.obj;
                    progressBar.setProgress(position);
                    break;
                case 6:
                    progressBar.setProgress(0);
                    break;
                case 3:
                    MusicStatus musicStatus = (MusicStatus) msg.obj;

                    if (musicStatus != null) {
                        // A status that arrives cancels the retry query (message 9) scheduled in
                        // loginCheckSuccess.
                        messageHandler.removeMessages(9);
                        songNameView.setText(musicStatus.getMusName());
                        if (!StringUtil.isEmpty(musicStatus.getMusImg())) {
                            ImageLoader.getInstance().display(musicStatus.getMusImg(), songImage);
                        } else {
                            songImage.setImageResource(R.drawable.music_default);
                        }

                        // The PlayerStatus volume is scaled by 10 for the 0–150 bar; for example,
                        // 7 gives 70.
                        volumeSeekBar.setProgress(playerStatus.getSetvol() * 10);
                        albumView.setText(musicStatus.getMusAut());

                        // The song length becomes both the bar maximum and the timer maximum, and
                        // the timer restarts from 0 for the new song.
                        progressBar.setRight_title(CommonUtil.timeTran(musicStatus.getMusTime()));
                        progressBar.setMax(musicStatus.getMusTime());
                        SongTimerManager.getInstance().setMaxAndCurrentProgress(musicStatus.getMusTime(), 0);
                        SongTimerManager.getInstance().reStart();
                    }

                    break;
                case 4:
                    updatePlayStyle(playerStatus.getModel(), false);
                    break;
                case 7:
                    ToastUtil.showToast(getActivity().getString(R.string.device_offline));
                    break;
                case 9:
                    MusicContext.getInstance().queryMusicStatus();
                    break;
                case 16:
                    volumeSeekBar.setProgress(playerStatus.getSetvol() * 10);
                    break;
                // Case 8 carries the device's reported position into the local timer, which then
                // drives the bar through playProgress.
                case 8:
                    long playProcess = (long) msg.obj;
                    SongTimerManager.getInstance().setcurrentProgress(playProcess);
                default:
                    break;
            }
        }
    };

    @Override
    public void loginCheckSuccess(long times) {
        //请求
        MusicContext.getInstance().queryMusicStatus();
        // If no status has been handled within 1000 ms, message 9 queries again; a status handled
        // in case 3 removes the pending message first.
        messageHandler.sendEmptyMessageDelayed(9, 1000);
    }

    @Override
    public void deviceNoExist(String MusicKey) {
        // Nothing happens when the fragment is not added, since the toast below needs getActivity.
        if (!isAdded()) {
            return;
        }
        dismissAllowingStateLoss();
        DebugLog.getLogger().info("背景音乐不存在退出界面");
        // Posts a DeviceStateChangedEvent on the default EventBus so other subscribers can react
        // to the device no longer being bound.
        EventBus.getDefault().post(new DeviceStateChangedEvent());
        ToastUtil.showToast(getActivity().getResources().getString(R.string.device_no_bind));
    }

    @Override
    public void netError() {

    }

    @Override
    public void musicStatus(MusicStatus musicStatus) {
        Message msg = messageHandler.obtainMessage(3);
        msg.obj = musicStatus;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void start() {
        // start, pause, model and setvol write to playerStatus before posting, so the handler
        // reads the new value when the message runs.
        playerStatus.setStatus(1);
        Message message = messageHandler.obtainMessage(1);
        messageHandler.sendMessage(message);
    }

    @Override
    public void pause() {
        playerStatus.setStatus(0);
        Message message = messageHandler.obtainMessage(2);
        messageHandler.sendMessage(message);
    }

    @Override
    public void play(int index) {
        // Only the playing index is recorded; no view changes.
        if (playerStatus != null) {
            playerStatus.setPlay(index);
        }
    }

    @Override
    public void pre() {

    }

    @Override
    public void next() {

    }

    @Override
    public void progress(long progress) {
        Message msg = messageHandler.obtainMessage(8);
        msg.obj = progress;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void volumnInc() {

    }

    @Override
    public void volumnDesc() {

    }

    @Override
    public void mute(boolean isMute) {

    }

    @Override
    public void setvol(int setVol) {
        if (playerStatus != null) {
            playerStatus.setSetvol(setVol);
        }
        messageHandler.sendEmptyMessage(16);
    }

    @Override
    public void source(int source) {

    }

    @Override
    public void effect(int effect) {

    }

    @Override
    public void model(int model) {
        if (playerStatus != null) {
            playerStatus.setModel(model);
        }
        Message message = messageHandler.obtainMessage(4);
        messageHandler.sendMessage(message);
    }

    @Override
    public void locale(int locale) {

    }

    @Override
    public void deviceOffline(String MusicKey) {
        // Going offline shows the paused state first and then the offline toast.
        playerStatus.setStatus(0);
        Message message = messageHandler.obtainMessage(2);
        messageHandler.sendMessage(message);
        messageHandler.sendEmptyMessage(7);
    }

    @Override
    public void playProgress(long playProgress) {
        Message msg = messageHandler.obtainMessage(5);
        msg.obj = playProgress;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void playFinish() {
        messageHandler.sendEmptyMessage(6);
    }

    /**
     * Runs after the user drags the song bar: the local timer jumps to the new position at once,
     * and the device is told to seek there with music_play_position.
     */
    @Override
    public void onProgressChange(long progress) {
        if (playerStatus != null) {
            SongTimerManager.getInstance().setcurrentProgress(progress);
            sendCommand(new HopeCmd("music_play_position", progress));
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
        // Only the final position is sent, when the touch ends. For example, 87 becomes volume 8
        // through integer division, and if the device reports 8 back, the bar is redrawn at 80.
        sendCommand(new HopeCmd("volumeset", seekBar.getProgress()/10));
    }
}
