/*
 * Shows a live camera preview: once a Device is set and the view is attached, it gets an access
 * token, logs in to the video platform, finds the matching platform device in the account's device
 * list and starts a live stream that a DanalePlayer draws on two surfaces. A load-state overlay, a
 * countdown and a Handler turn each step's success, timeout or failure into loading, failed or
 * playing states. A title bar with play/pause, mute, more and hide buttons drives the stream, and
 * live PCM audio goes to an AudioTrack guarded by a fair lock. The layout is inflated on every
 * attach and its views are dropped on detach, so most callbacks check mViewIsAttache first. Views
 * that are playing are registered by device uid in the static ViHomeProApp.driftCameraViews map,
 * and stopOtherVideo uses that map to halt them.
 */
package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.danale.video.comm.entity.AppType;
import com.danale.video.jni.DanaDevSession;
import com.danale.video.sdk.Danale;
import com.danale.video.sdk.device.entity.Connection;
import com.danale.video.sdk.device.handler.DeviceResultHandler;
import com.danale.video.sdk.device.result.DeviceResult;
import com.danale.video.sdk.device.result.StartLiveVideoResult;
import com.danale.video.sdk.http.exception.HttpClientException;
import com.danale.video.sdk.http.exception.HttpException;
import com.danale.video.sdk.platform.base.PlatformResult;
import com.danale.video.sdk.platform.constant.DeviceType;
import com.danale.video.sdk.platform.constant.GetType;
import com.danale.video.sdk.platform.constant.OnlineType;
import com.danale.video.sdk.platform.entity.Session;
import com.danale.video.sdk.platform.handler.PlatformResultHandler;
import com.danale.video.sdk.platform.result.GetDeviceListResult;
import com.danale.video.sdk.player.DanalePlayer;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.api.ClotheShorseControl;
import com.zenlavex.homemate.callback.ResultListener;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.camera.danale.DanaleSharePreference;
import com.zenlavex.homemate.common.SdkManager;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.device.danale.DanaleDeviceVideoActivity;
import com.zenlavex.homemate.device.danale.DanalePlayerCapture;
import com.zenlavex.homemate.device.danale.DanaleVideoLoadState;
import com.zenlavex.homemate.device.danale.PtzTouchController;
import com.zenlavex.homemate.device.danale.TimeoutCountdown;
import com.zenlavex.homemate.device.danale.secondstage.DanaleSessionSaver;
import com.zenlavex.homemate.device.energysavingremind.EnergySavingRemindActivity;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.danale.DanaleGetTokenEvent;
import com.zenlavex.homemate.model.danale.DanaleGetTokenBean;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.util.BitmapUtils;
import com.zenlavex.homemate.util.ClickUtil;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.ToastUtil;

import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The view is its own click listener for every button, the player's state listener
 * (onVideoPlaying, onVideoTimout) and the ResultListener that receives the token request result in
 * onResultReturn.
 */
public class DriftCameraView extends RelativeLayout implements View.OnClickListener, DanalePlayer.OnPlayerStateChangeListener, ResultListener {

    private static final String TAG = DriftCameraView.class.getSimpleName();
    /**
     * Sets the length in milliseconds of the slide-out in hideTitleBar only; showTitleBar takes
     * its timing from an XML animation instead. The field is static and not final, so all
     * instances share one value.
     */
    private static int ANIMATION_DURATION = 500;
    private Context mContext;

    /**
     * 设置摄像是否隐藏的回调
     */
    private HideCameraDriftView mHideCameraDriftView;
    /**
     * 是否打开声音
     */
    private boolean isAudioOpened = false;
    /**
     * 直播音频播放器
     */
    private AudioTrack audioTrack;
    /**
     * 音频播放锁
     */
    private ReentrantLock audioTrackLock = new ReentrantLock(true);
    /**
     * 视图是否已附加到窗口
     */
    private volatile boolean mViewIsAttache = false;
    /**
     * 直接返回的设备信息
     */
    private Device currentHomeMateDevice;
    /**
     * 大拿直播连接
     */
    private Connection mDanaleConnection;
    /**
     * 视频通道
     **/
    private int channel = 1;
    /**
     * 视频清晰度
     **/
    private int videoQuality = 60;
    /**
     * 上一次设置的设备
     */
    private Device lastHomeDevice;
    /**
     * 大拿设备
     */
    private com.danale.video.sdk.platform.entity.Device mDanaleDevice;
    /**
     * 大拿播放器
     */
    private DanalePlayer danalePlayer;
    /**
     * 获取设备列表请求监听
     */
    private PlatformResultHandler mPlatformResultHandler;
    /**
     * 用于直播时渲染视频的SurfaceView
     */
    private RoundDanaleGLSurfaceView mGlSurfaceView;
    /**
     * 用于直播时渲染视频的SurfaceView
     */
    private RoundRectangleSurfaceView mSurfaceView;
    /**
     * 直播界面的封面图
     */
    private ImageView mIvVideoPic;
    /**
     * 是否暂停了播放
     */
    private boolean mIsPlayPause = false;
    /**
     * PTZ touch surface. It is shown only for SC20/SC30 models, and setHomeMateDevice attaches a
     * PtzTouchController to it.
     */
    private TextView mTVControl;
    /**
     * Becomes true only in onVideoPlaying. Failure, timeout, connection error and stopPlay clear
     * it. It decides whether a timeout counts as a failure, whether the play button pauses or
     * resumes, and whether the mute button talks to the stream or only flips the saved preference.
     */
    private boolean isVideoOpened;
    /**
     * 直播已请求但尚未停止
     */
    private boolean isLiveStarting = false;
    private ImageView mIvMute;
    private ImageView mIvMore;
    /**
     * Overlay showing the initial, loading, failed and success states. It also hosts the try-again
     * action wired in initListener.
     */
    private DanaleVideoLoadState mDanaleLoadState;
    /**
     * 隐藏cameraView
     */
    private ImageView mIvHideDriftView;
    private TextView mTvCameraName;
    private RelativeLayout mRlCameraInfo;
    private RelativeLayout mRlCamera;
    private TextView energyRemindTextView;
    /**
     * 播放/暂停按钮
     */
    private ImageView mIvPlayOrStop;
    /**
     * 倒计时定时器
     */
    private TimeoutCountdown mCountDownTimer;
    /**
     * 倒计时的时间到了
     */
    private TimeoutCountdown.TimeoutListener mTimeOutListener;
    /**
     * 重新播放监听
     */
    private DanaleVideoLoadState.TryAgainListener mTryAgainPlayVideo;
    /**
     * Set on detach so that the first play tap after the view is attached again runs the full
     * lookup in getDanaleDeivce instead of resuming on the old connection and player. onClick
     * clears it after any play tap.
     */
    private boolean needResetDanalePlayer = false;

    /**
     * 节能提醒是否显示
     */
    private boolean isNergyRemindTextViewshow = false;
    /**
     * 打开的灯的数量
     */
    private int mOnLightCount = 0;
    /**
     * PTZ控制
     */
    private PtzTouchController ptzTouchController;

    /**
     * 隐藏drift接口回调
     */
    public interface HideCameraDriftView {
        void hideDriftView();
    }

    /**
     * handler 消息
     * 处理直播的回调结果
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The countdown is stopped first so that its later timeout cannot replace the
                    // device-not-found text with the generic failure state.
                    mCountDownTimer.stop();
                    //设备连接失败
                    mDanaleLoadState.setFirmWareUpgradeState(mContext.getString(R.string.DEVICE_NOT_FOUND));
                    break;
                case 2:
                    //加载超时
                    loadingFail();
                    break;
                case 3:
                    hideTitleBar();
                    break;
                case 4:
                    //获取token或登陆失败
                    loadingFail();
                    break;
                case 5:
                    //重新开始播放
                    resumeLiveVideo();
                    break;
            }
        }
    };

    public DriftCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * 停止所有正在播放的直播视频
     */
    public static void stopOtherVideo() {
        synchronized (ViHomeProApp.driftCameraViews) {
            Set sets = ViHomeProApp.driftCameraViews.entrySet();
            Iterator iterator = sets.iterator();
            while (iterator.hasNext()) {
                Map.Entry map = (Map.Entry) iterator.next();
                Object value = map.getValue();
                if (value != null) {
                    DriftCameraView driftCameraView = (DriftCameraView) value;
                    com.danale.video.sdk.platform.entity.Device danaleDevice = driftCameraView.getmDanaleDevice();
                    DebugLog.getDefault().info(danaleDevice != null ? danaleDevice.getDeviceId() : "danaleDevice为空");
                    // Passing (false, false) shows the play button and the initial overlay on the
                    // other view but takes no screenshot.
                    driftCameraView.stopPlay(false, false);
                }
            }
        }
    }

    /**
     * Toggles the title bar on taps on either surface. Taps that ClickUtil reports as fast double
     * clicks are ignored. When the bar opens during playback, the button first shows the stop icon
     * so the user can pause.
     */
    private void hideAndShowCameraInfoView() {
        if (ClickUtil.isFastDoubleClick()) {
            return;
        }
        if (mRlCameraInfo.getVisibility() == View.VISIBLE) {
            hideTitleBar();
        } else {
            if (isVideoOpened) {
                mIvPlayOrStop.setImageResource(R.drawable.drift_camera_stop_btn_selector);
                //先显示暂停按钮
                mIvPlayOrStop.setVisibility(View.VISIBLE);
            }
            showTitleBar();
            //3秒后隐藏标题栏
            mHandler.removeMessages(3);
            mHandler.sendEmptyMessageDelayed(3, 3000);
        }
    }

    /**
     * The bar is made VISIBLE before the animation starts, otherwise the slide-in would run on a
     * hidden view. toYDelta is only logged here.
     */
    private void showTitleBar() {
        if (mRlCameraInfo != null) {
            mRlCameraInfo.setVisibility(View.VISIBLE);
            int toYDelta = mRlCameraInfo.getHeight();
            DebugLog.getDefault().info("show cameraInfo anim toYDelta = " + toYDelta);
            Animation topInAnim = AnimationUtils.loadAnimation(mContext, R.anim.tips_top_in);
            topInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    DebugLog.getDefault().info("cameraInfo anim end start");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    DebugLog.getDefault().info("cameraInfo anim end to show cameraInfo");
                    mRlCameraInfo.setVisibility(View.VISIBLE);
                }
            });
            mRlCameraInfo.startAnimation(topInAnim);
            // mIsPlayPause is set by stopPlay(false, ...). The play icon is offered only when the
            // platform device is known and not OFFLINE, so an offline camera never shows a play
            // button from this path.
            if (mIsPlayPause && mDanaleDevice != null && mDanaleDevice.getOnlineType() != OnlineType.OFFLINE) {
                mIvPlayOrStop.setImageResource(R.drawable.drift_camera_play_btn_selector);
                mIvPlayOrStop.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Cancels any pending auto-hide, slides the bar up by its own height, and sets it GONE only
     * when the animation ends. During playback the play/stop button is hidden too; while paused it
     * stays visible so the stream can be resumed.
     */
    private void hideTitleBar() {
        if (mRlCameraInfo != null) {
            if (mHandler != null) {
                mHandler.removeMessages(3);
            }
            int toYDelta = mRlCameraInfo.getHeight();
            // The slide ends one bar height above its start. For example, a 120 px bar moves from
            // 0 to -120 over ANIMATION_DURATION (500 ms).
            TranslateAnimation topOutAnim = new TranslateAnimation(0.0F, 0.0F, 0.0F, -toYDelta);
            topOutAnim.setDuration(ANIMATION_DURATION);
            topOutAnim.setRepeatCount(0);
            topOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mRlCameraInfo.setVisibility(View.GONE);
                    if (isVideoOpened) {
                        //视频播放时隐藏 播放/暂停图标
                        mIvPlayOrStop.setVisibility(View.GONE);
                    }
                }
            });
            mRlCameraInfo.startAnimation(topOutAnim);
        }
    }

    /**
     * 设置摄像头隐藏的回调
     */
    public void setHideCameraDriftView(HideCameraDriftView hideCameraDriftView) {
        mHideCameraDriftView = hideCameraDriftView;
    }

    /**
     * 设置直接返回的设备信息
     */
    public void setHomeMateDevice(Device homeMateDevice, boolean shouldStartLive) {
        String deviceName = homeMateDevice != null ? homeMateDevice.getDeviceName() : "";
        DebugLog.getDefault().info("--setHomeMateDevice device = " + deviceName);
        if (homeMateDevice != null) {
            SdkManager.getInstance().initDanale(mContext.getApplicationContext());
            currentHomeMateDevice = homeMateDevice;
            // Runs before lastHomeDevice is replaced, because setCameraTitleName compares the new
            // name with the previous device's name.
            setCameraTitleName();
            if (lastHomeDevice == null || !currentHomeMateDevice.getUid().equals(lastHomeDevice.getUid())) {
                lastHomeDevice = currentHomeMateDevice;
                // Clearing it makes the next play tap take the full lookup path, since onClick
                // treats a null platform device as not yet loaded.
                mDanaleDevice = null;
                //设置ptz控制显示或隐藏
                String deviceModel = currentHomeMateDevice != null ? currentHomeMateDevice.getModel() : "";
                boolean isSC20 = DeviceCapabilities.isSc20OrSc30Model(deviceModel);
                if (isSC20) {
                    if (mTVControl != null) {
                        mTVControl.setVisibility(View.VISIBLE);
                        // The controller gets whatever connection is held now, which may be null
                        // or the previous device's. setDanaleCameraData passes in the new
                        // connection once the device list resolves. It is built only when
                        // mTVControl exists, which means the layout has been inflated by
                        // onAttachedToWindow.
                        ptzTouchController = new PtzTouchController(mContext, currentHomeMateDevice.getUid(),
                                mDanaleConnection, null, mTVControl, new PtzTouchController.ViewClickListener() {
                            @Override
                            public void onViewClick() {
                                DebugLog.getDefault().info("show cameraInfo view anim");
                                hideAndShowCameraInfoView();
                            }
                        });
                    }
                } else {
                    if (mTVControl != null) {
                        mTVControl.setVisibility(View.GONE);
                    }
                }
                // Passing true for isHideDrfitView stops the old device's stream without switching
                // the UI to the paused state, because initData sets the UI next.
                if (isVideoOpened) {
                    //如果正在视频
                    stopPlay(true, false);
                }
                initData(shouldStartLive);
            }
        }
    }

    public com.danale.video.sdk.platform.entity.Device getmDanaleDevice() {
        return mDanaleDevice;
    }

    /**
     * A new countdown is built on every attach. On timeout it posts message 2 only if the video
     * never started, so loadingFail runs on the Handler instead of on the timer's callback.
     */
    private void initCountDownTimer() {
        mTimeOutListener = new TimeoutCountdown.TimeoutListener() {

            @Override
            public void timerTimeOut() {
                DebugLog.getDefault().info("倒计时时间到");
                if (!isVideoOpened) {//如果播放失败
                    mHandler.sendEmptyMessage(2);
                }
            }
        };
        mCountDownTimer = new TimeoutCountdown(mTimeOutListener);
    }

    /**
     * 获取设备
     */
    private void getDanaleDeivce(boolean shouldStartLive) {
        if (mViewIsAttache) {
            // The old countdown is stopped before the new one starts, so a timeout from an earlier
            // attempt cannot fire during this one.
            mCountDownTimer.stop();
            if (mIvPlayOrStop != null) {
                mIvPlayOrStop.setVisibility(View.GONE);
            }
            mCountDownTimer.start(10);
            mDanaleLoadState.setLoadingState();
            //判断网络 如果可用，开启计时，登陆；否则显示错误图片，提示连接失败
            if (!NetUtils.isNetworkAvailable(mContext)) {
                mDanaleLoadState.setLoadFailState();
                mCountDownTimer.stop();
            } else {
                if (Danale.getSession() == null) {
                    getUerInfo();
                } else {
                    getDanaleDeviceList(shouldStartLive);
                }
            }
        }
    }

    /**
     * 获取用户信息
     */
    protected void getUerInfo() {
        getDanaleAccessToken();
    }

    /**
     * 获取大拿AccessToken
     */
    protected void getDanaleAccessToken() {
        ClotheShorseControl.getDanaleToken(FamilyManager.getCurrentFamilyId(), "", this);
    }

    /**
     * 获取设备列表
     */
    private void getDanaleDeviceList(final boolean shouldStartLive) {
        mPlatformResultHandler = new PlatformResultHandler() {
            @Override
            public void onSuccess(PlatformResult platformResult) {
                if (mViewIsAttache) {
                    GetDeviceListResult getDeviceListResult = (GetDeviceListResult) platformResult;
                    if (getDeviceListResult != null
                            && getDeviceListResult.getDeviceList() != null
                            && getDeviceListResult.getDeviceList().size() > 0) {
                        if (currentHomeMateDevice == null) {
                            mHandler.sendEmptyMessage(1);
                        } else {
                            for (int i = 0; i < getDeviceListResult.getDeviceList().size(); i++) {
                                com.danale.video.sdk.platform.entity.Device device = getDeviceListResult.getDeviceList().get(i);
                                if (device.getDeviceId().equals(currentHomeMateDevice.getUid())) {
                                    mDanaleDevice = getDeviceListResult.getDeviceList().get(i);
                                }
                            }
                            if (mDanaleDevice != null) {
                                if (mDanaleDevice.getOnlineType() == OnlineType.OFFLINE) {
                                    //设备离线
                                    mDanaleLoadState.setLoadFailState(R.string.OFFLINE_DEVICE);
                                    DebugLog.getDevice().info("摄像头：" + currentHomeMateDevice.getUid() + " 离线");
                                    mCountDownTimer.stop();
                                } else {
                                    setDanaleCameraData(shouldStartLive);
                                }
                            } else {
                                //设备信息为空
                                mHandler.sendEmptyMessage(1);
                            }
                        }
                    } else {
                        //设备信息为空
                        mHandler.sendEmptyMessage(1);
                    }
                }
            }

            @Override
            public void onCommandExecFailure(PlatformResult platformResult, int errorStatus) {
                // Only status 1005 leads to a new token and login. Other statuses do nothing here,
                // so the countdown's timeout reports the failure.
                if (mViewIsAttache && errorStatus == 1005) {
                    getUerInfo();
                }
            }

            @Override
            public void onOtherFailure(PlatformResult platformResult, HttpException e) {
                // Only a client-side exception whose client type is LoginStatusError triggers a
                // new login. The cast depends on client-type exceptions being HttpClientException
                // instances.
                if (mViewIsAttache && e.getType() == HttpException.ExceptionType.client) {
                    if (((HttpClientException) e).getExceptionType() == HttpClientException.ClientException.LoginStatusError) {
                        getUerInfo();
                    }
                }
            }
        };
        Danale.getSession().getDeviceList(0, GetType.MINE, 1, 30, mPlatformResultHandler);
    }

    /**
     * 初始化大拿播放器
     */
    private void initDanalePlayer() {
        if (mSurfaceView != null) {
            danalePlayer = new DanalePlayer(mContext, mSurfaceView, mGlSurfaceView);
            danalePlayer.setOnPlayerStateChangeListener(this);
            danalePlayer.preStart(true, DeviceType.IPC);
            danalePlayer.useBuffer(false);
            danalePlayer.setAudioDataCallback(new Connection.LiveAudioReceiver() {
                @Override
                public void onReceiveAudio(byte[] bytes) {
                    if (isAudioOpened && audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                        try {
                            // The null check is repeated under the lock because releaseAudioTrack
                            // may have released and nulled the track after the outer check passed.
                            audioTrackLock.lock();
                            if (audioTrack != null) {
                                audioTrack.write(bytes, 0, bytes.length);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            DebugLog.getComm().errorTrace(e);
                        } finally {
                            audioTrackLock.unlock();
                        }
                    }
                }
            });
        }
    }

    /**
     * 设置摄像头的数据信息并开启直播
     */
    private void setDanaleCameraData(boolean shouldStartLive) {
        mDanaleConnection = mDanaleDevice.getConnection();
        // 视频的声音状态从sharepreference中获取
        isAudioOpened = DanaleSharePreference.getDanaleCameraAudioState(mContext);
        mIsPlayPause = false;
        //判断有没有网络
        if (NetUtils.isNetworkAvailable(mContext)) {
            //初始化播放器
            initDanalePlayer();
            //连接断开监听
            mDanaleConnection.setOnConnectionErrorListener(new Connection.OnConnectionErrorListener() {
                @Override
                public void onConnectionError() {
                    if (mViewIsAttache) {
                        DebugLog.getDefault().info("mDanaleConnection setOnConnectionErrorListener");
                        isVideoOpened = false;
                        mDanaleLoadState.setLoadFailState();
                        mIvPlayOrStop.setVisibility(View.GONE);
                    }
                }
            });
            if(ptzTouchController != null){
                ptzTouchController.setConnection(mDanaleConnection);
            }
            if (shouldStartLive) {
                DebugLog.getDefault().info("初始加载大拿摄像头视频");
                isLiveStarting = true;
                // Uses channel 1 and quality 60. Success only hands the video info to the player;
                // isVideoOpened becomes true later in onVideoPlaying, when frames actually play.
                mDanaleConnection.startLiveVideo(0, channel, videoQuality, danalePlayer, new DeviceResultHandler() {

                    @Override
                    public void onSuccess(DeviceResult result) {
                        init_startLiveVideo_onSuccess(result);
                    }

                    @Override
                    public void onFailure(DeviceResult result, int errorStatus) {
                        init_startLiveVideo_onFailure();
                    }
                });
            }
        } else {
            ToastUtil.showToastResId(R.string.NET_DISCONNECT);
        }
    }

    /**
     * The result is cast to StartLiveVideoResult because this handler is attached only to
     * startLiveVideo requests.
     */
    private void init_startLiveVideo_onSuccess(DeviceResult result) {
        if (mViewIsAttache) {
            if (danalePlayer != null) {
                danalePlayer.setVideoInfo(((StartLiveVideoResult) result).getVideoInfo());
            }
        }
    }

    /**
     * showTryAgainView shows the failure only while the countdown is started, so a failure after
     * the countdown has stopped changes nothing on screen.
     */
    private void init_startLiveVideo_onFailure() {
        if (mViewIsAttache) {
            DebugLog.getDefault().info("init_startLiveVideo_onFailure");
            isVideoOpened = false;
            //如果播放失败, 打开大图,显示 try again
            showTryAgainView();
        }
    }

    /**
     * Runs from message 5, 1000 ms after a play tap. It prepares the existing player again and
     * restarts the stream on the existing connection instead of repeating the device lookup. Its
     * failure handler does nothing if playback started in the meantime.
     */
    private void resumeLiveVideo() {
        if (danalePlayer != null) {
            danalePlayer.preStart(true, DeviceType.IPC);
        }
        if (mDanaleConnection == null) {
            DebugLog.getDefault().info("resumeLiveVideo");
            //连接为空
            mDanaleLoadState.setLoadFailState();
        } else {
            isLiveStarting = true;
            mDanaleConnection.startLiveVideo(0, channel, videoQuality,
                    danalePlayer, new DeviceResultHandler() {
                        @Override
                        public void onSuccess(DeviceResult result) {
                            init_startLiveVideo_onSuccess(result);
                        }

                        @Override
                        public void onFailure(DeviceResult result, int errorStatus) {
                            if (mViewIsAttache && !isVideoOpened) {
                                DebugLog.getDefault().info("mDanaleConnection startLiveVideo onFailure");
                                isVideoOpened = false;
                                showTryAgainView();
                            }
                        }
                    });
        }
    }

    /**
     * 设置摄像机名字
     */
    private void setCameraTitleName() {
        //如果设备名称相同 则不刷新
        if (lastHomeDevice == null
                || !currentHomeMateDevice.getDeviceName().equals(lastHomeDevice.getDeviceName())) {
            if (mTvCameraName != null) {
                mTvCameraName.setText(currentHomeMateDevice != null ? currentHomeMateDevice.getDeviceName() : "");
            }
        }
    }

    /**
     * 初始化数据
     *
     * @param shouldStartLive 是否默认初始化，播放直播视频
     */
    private void initData(boolean shouldStartLive) {
        setCoverImage();
        if (shouldStartLive) {
            if (mDanaleLoadState != null) {
                mDanaleLoadState.setLoadingState();
            }
            getDanaleDeivce(shouldStartLive);
        } else {
            if (mIvPlayOrStop != null && mDanaleLoadState != null) {
                mIvPlayOrStop.setImageResource(R.drawable.drift_camera_play_btn_selector);
                mIvPlayOrStop.setVisibility(View.VISIBLE);
                mDanaleLoadState.setLoadSuccessState();
            }
        }
    }

    /**
     * Loads the last screenshot saved for this uid by DanalePlayerCapture, scaled down by
     * loadSampledBitmap, as a cover that onVideoPlaying hides. An empty path or a missing file
     * leaves the current image, and the missing file is only logged.
     */
    private void setCoverImage() {
        if (currentHomeMateDevice != null) {
            String path = DanalePlayerCapture.getScreenshotPath(mContext, currentHomeMateDevice.getUid());
            if (!TextUtils.isEmpty(path)) {
                try {
                    // 从本地路径获取Bitmap图片
                    Bitmap bitmap = BitmapUtils.loadSampledBitmap(path);
                    if (bitmap != null && mIvVideoPic != null) {
                        mIvVideoPic.setVisibility(View.VISIBLE);
                        mIvVideoPic.setImageDrawable(new BitmapDrawable(bitmap));
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace(e);
                }
            }
        }
    }


    /**
     * 初始化视图中的监听点击事件
     */
    private void initListener() {
        mGlSurfaceView.setOnClickListener(this);
        mSurfaceView.setOnClickListener(this);
        mIvHideDriftView.setOnClickListener(this);
        mIvMute.setOnClickListener(this);
        mIvMore.setOnClickListener(this);
        energyRemindTextView.setOnClickListener(this);
        mIvPlayOrStop.setOnClickListener(this);

        mTryAgainPlayVideo = new DanaleVideoLoadState.TryAgainListener() {
            @Override
            public void tryAgain() {
                if (currentHomeMateDevice != null) {
                    getDanaleDeivce(true);
                }
            }
        };
        mDanaleLoadState.setTryAgainPlayVideo(mTryAgainPlayVideo);
    }

    /**
     * Play decides between a full reload and a simple toggle. More pauses without a screenshot and
     * opens the full video screen with the Device as the "device" extra. Hide stops the stream,
     * drops all device and player references, and then asks the owner to hide the view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.energyRemindTextView:
                Intent intent = new Intent(getContext(), EnergySavingRemindActivity.class);
                getContext().startActivity(intent);
                break;
            case R.id.gl_sv:
            case R.id.sv:
                hideAndShowCameraInfoView();
                break;
            case R.id.iv_hide_drift_view:
                // releaseResourse clears lastHomeDevice after the stop, so the next
                // setHomeMateDevice reloads even for the same uid.
                stopPlay(true, false);
                releaseResourse();
                //回调隐藏drift视图
                if (mHideCameraDriftView != null) {
                    mHideCameraDriftView.hideDriftView();
                }
                break;
            case R.id.iv_more:
                stopPlay(false, false);
                Intent intentMore = new Intent();
                intentMore.setClass(mContext, DanaleDeviceVideoActivity.class);
                intentMore.putExtra("device", currentHomeMateDevice);
                mContext.startActivity(intentMore);
                break;
            case R.id.iv_mute:
                startOrStopAudio();
                break;
            case R.id.iv_play:
                if (mDanaleDevice == null || needResetDanalePlayer) {
                    DebugLog.getDefault().info("当前点击播放,需要重新登陆");
                    getDanaleDeivce(true);
                } else {
                    DebugLog.getDefault().info("当前点击播放或者暂停，直接加载视频流或者直接暂停");
                    stopOrPlayVideo();
                }
                // Cleared after either branch, so only the first play tap after the view is
                // attached again forces the lookup.
                needResetDanalePlayer = false;
                break;
        }
    }

    //获取token成功后用token去登陆大拿
    @Override
    public void onResultReturn(BaseEvent event) {
        if (mViewIsAttache) {
            int cmd = event.getCmd();
            if (148 == cmd) {
                if (event.isSuccess()) {
                    DanaleGetTokenEvent ev = (DanaleGetTokenEvent) event;
                    DanaleGetTokenBean bean = ev.getDanaleGetTokenBean();
                    if (bean != null && bean.getAccessToken() != null && bean.getTokenSecret() != null) {
                        loginByAccessToken(bean.getAccessToken(), bean.getTokenSecret());
                    } else {
                        loginDanaleFail();
                    }
                } else {
                    loginDanaleFail();
                }
            }
        }
    }

    /**
     * 获取accesstoke后去登陆大拿账号
     */
    protected void loginByAccessToken(final String accessToken, final String tokenSecret) {
        //用token去登陆大拿
        Session.loginWithTokenAuth(0, accessToken, tokenSecret, AppType.ANDROID, null, null, new PlatformResultHandler() {
            @Override
            public void onSuccess(PlatformResult platformResult) {
                //把登陆结果保存
                new DanaleSessionSaver().save(Danale.getSession());
                getDanaleDeivce(true);
            }

            @Override
            public void onCommandExecFailure(PlatformResult platformResult, int errorStatus) {
                //登陆失败的情况
                loginDanaleFail();
            }

            @Override
            public void onOtherFailure(PlatformResult platformResult, HttpException exception) {
                //登陆失败的情况
                loginDanaleFail();
            }
        });
    }

    /**
     * Posts message 4 only while attached. The Handler then calls loadingFail, which ignores it if
     * the video is already playing.
     */
    private void loginDanaleFail() {
        if (mViewIsAttache) {
            mHandler.sendEmptyMessage(4);
        }
    }

    @Override
    public void onVideoPlaying(int i) {
        DebugLog.getDefault().info("--video playing--");
        if (!mViewIsAttache) {
            DebugLog.getDefault().info(" DriftCameraView mViewIsAttache = " + mViewIsAttache);
        } else if (mIvVideoPic == null) {
            DebugLog.getDefault().warn(" DriftCameraView had releaseAllView ");
        } else {
            mIvVideoPic.setVisibility(View.GONE);
            isVideoOpened = true;
            mCountDownTimer.stop();
            mDanaleLoadState.setLoadSuccessState();
            mIvPlayOrStop.setVisibility(View.GONE);
            if (isAudioOpened) {
                startAudio();
            }
            if (currentHomeMateDevice != null) {
                synchronized (ViHomeProApp.driftCameraViews) {
                    // Removing before putting replaces any entry for this uid, including one left
                    // by a different view instance of the same device.
                    ViHomeProApp.driftCameraViews.remove(currentHomeMateDevice.getUid());
                    ViHomeProApp.driftCameraViews.put(currentHomeMateDevice.getUid(), DriftCameraView.this);
                }
            }
        }
    }

    @Override
    public void onVideoSizeChange(int i, int i1, int i2) {
        DebugLog.getDefault().info("onVideoSizeChange i = " + i + "; i1 = " + i1 + "; i2" + " = " + i2);
    }

    @Override
    public void onVideoTimout() {
        if (mViewIsAttache) {
            DebugLog.getDefault().info("danale camera connection timeout,please try again later");
            if (!isVideoOpened) {//如果播放失败, 打开大图,显示 try again
                showTryAgainView();
            }
            mCountDownTimer.stop();
            isVideoOpened = false;
            //停止视频流播放
            if (danalePlayer != null) {
                danalePlayer.stop(true);
            }
            if (mDanaleConnection != null) {
                //停止直播
                mDanaleConnection.stopLiveVideo(0, channel, danalePlayer, null);
            }
        }
    }

    /**
     * 开启直播音频
     */
    private void startAudio() {
        if (mDanaleConnection != null) {
            final DanaDevSession.AudioInfo audioInfo = new DanaDevSession.AudioInfo();
            mDanaleConnection.startLiveAudio(0, channel, audioInfo, danalePlayer, new DeviceResultHandler() {
                @Override
                public void onSuccess(DeviceResult result) {
                    if (mViewIsAttache) {
                        isAudioOpened = true;
                        DanaleSharePreference.saveDanaleCameraAudioState(mContext, isAudioOpened);

                        try {
                            // Releases the previous track under the lock first, so the incoming
                            // audio callback never writes to a track that is about to be replaced.
                            releaseAudioTrack();
                            int buffSize = AudioTrack.getMinBufferSize(audioInfo.sampleRate,
                                    audioInfo.getAudioTrack() == DanaDevSession.AudioTrack.STEREO ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO,
                                    audioInfo.sampleBit == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT);
                            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioInfo.sampleRate,
                                    audioInfo.getAudioTrack() == DanaDevSession.AudioTrack.STEREO ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO,
                                    audioInfo.sampleBit == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT,
                                    buffSize, AudioTrack.MODE_STREAM);
                            audioTrack.play();
                            DebugLog.getDefault().info("开声音");
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            DebugLog.getComm().errorTrace(e);
                            isAudioOpened = false;
                            DanaleSharePreference.saveDanaleCameraAudioState(mContext, isAudioOpened);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            DebugLog.getComm().errorTrace(e);
                            isAudioOpened = false;
                            DanaleSharePreference.saveDanaleCameraAudioState(mContext, isAudioOpened);
                        }
                        // If building the track threw, audio is marked off and the icon shows
                        // mute.
                        setSoundIcon(isAudioOpened);
                    }
                }

                @Override
                public void onFailure(DeviceResult result, int errorStatus) {
                    // Only the flag is cleared. The icon and the saved choice keep their previous
                    // values.
                    isAudioOpened = false;
                }
            });
        }
    }

    /**
     * On success it clears and saves the audio choice and stops, but does not release, the track;
     * the next startAudio releases it before building a new one. The icon is updated only while
     * attached. On failure the flag stays true, so the next tap tries to stop audio again.
     */
    private void stopAudio() {
        if (mDanaleConnection != null) {
            mDanaleConnection.stopLiveAudio(0, channel, new DeviceResultHandler() {
                @Override
                public void onSuccess(DeviceResult result) {
                    isAudioOpened = false;
                    DanaleSharePreference.saveDanaleCameraAudioState(mContext, isAudioOpened);
                    if (audioTrack != null) {
                        audioTrack.stop();
                    }
                    if (mViewIsAttache) {
                        setSoundIcon(false);
                    }
                }

                @Override
                public void onFailure(DeviceResult result, int errorStatus) {
                    isAudioOpened = true;
                }
            });
        }
    }

    /**
     * Saves the choice only when asked to, and always updates the icon to match.
     */
    private void setAudioState(boolean isAudioOpen, boolean shouldSaveState) {
        if (shouldSaveState) {
            DanaleSharePreference.saveDanaleCameraAudioState(mContext, isAudioOpen);
        }
        setSoundIcon(isAudioOpen);
    }

    private void setSoundIcon(boolean isautoOpen) {
        if (mIvMute != null) {
            if (isautoOpen) {
                mIvMute.setImageResource(R.drawable.drift_camera_sound_btn_selector);
            } else {
                mIvMute.setImageResource(R.drawable.drift_camera_mute_btn_selector);
            }
        }
    }

    /**
     * 从保存在sharepreference中获取音频状态
     */
    private void showIvMuteBySetting() {
        boolean audioState = DanaleSharePreference.getDanaleCameraAudioState(mContext);
        setSoundIcon(audioState);
    }

    /**
     * 提供对象给摄像机设置信息刷新
     */
    public void refreshView() {
        showIvMuteBySetting();
        setCoverImage();
    }

    /**
     * With no video playing, the tap only flips and saves the preference. setDanaleCameraData and
     * stopOrPlayVideo read that preference again, and onVideoPlaying then starts audio from it.
     */
    private void startOrStopAudio() {
        if (!isVideoOpened) {//没有视频 也可以点击声音图标
            videoCloudClickAudio();
        } else {//有视频
            if (isAudioOpened) {//如果开声音 则关闭
                stopAudio();
            } else {
                startAudio();
            }
        }
    }

    /**
     * While playing, it pauses and saves a screenshot for the cover. Otherwise it hides the
     * button; an OFFLINE device shows the offline text, while an online device reloads the audio
     * choice, shows the cover and loading, and resumes through message 5 after 1000 ms. With no
     * platform device it only hides the button.
     */
    private void stopOrPlayVideo() {
        if (isVideoOpened) {
            stopPlay(false, true);
        } else {
            mIsPlayPause = false;
            mIvPlayOrStop.setVisibility(View.GONE);
            if (mDanaleDevice != null) {
                if (mDanaleDevice.getOnlineType() == OnlineType.OFFLINE) {
                    mDanaleLoadState.setLoadFailState(R.string.OFFLINE_DEVICE);
                } else {
                    isAudioOpened = DanaleSharePreference.getDanaleCameraAudioState(mContext);
                    mIvVideoPic.setVisibility(View.VISIBLE);
                    mDanaleLoadState.setLoadingState();
                    //1秒后重新开始播放
                    mHandler.sendEmptyMessageDelayed(5, 1000);
                }
            }
        }
    }

    /**
     * 停止视频
     *
     * @param isHideDrfitView 是否仅仅隐藏drfitView
     * @param needCaptue      是否需要截屏，只有点击暂停才需要截屏
     */
    public void stopPlay(boolean isHideDrfitView, boolean needCaptue) {
        DebugLog.getDefault().debug(" stop video isHideDrfitView = " + isHideDrfitView);
        if (!isHideDrfitView) {
            if (mIvPlayOrStop != null) {
                mIvPlayOrStop.setImageResource(R.drawable.drift_camera_play_btn_selector);
                mIvPlayOrStop.setVisibility(View.VISIBLE);
            }
            mIsPlayPause = true;
            if (mDanaleLoadState != null) {
                mDanaleLoadState.setIntState();
            }
            if (currentHomeMateDevice != null && needCaptue) {
                DanalePlayerCapture.saveScreenshot(mContext, currentHomeMateDevice.getUid(),
                        danalePlayer);
            }
        }
        releaseAudioTrack();

        // The 200 ms pause sits between saving the screenshot and setCoverImage reading that same
        // path, so the cover can show the paused frame.
        if (needCaptue) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            }
        }
        if (!isHideDrfitView) {
            setCoverImage();
        }
        // The stream is stopped while a video is open or still loading. Both flags are cleared
        // here so a second stopPlay does nothing to the connection.
        if (mDanaleConnection != null && (isVideoOpened || isLiveStarting)) {
            //停止音频流播放
            mDanaleConnection.stopLiveAudio(0, 1, null);
            danalePlayer.stop(true);
            isVideoOpened = false;
            isLiveStarting = false;
            //停止直播
            mDanaleConnection.stopLiveVideo(0, channel, danalePlayer, null);
        }
        // Once removed, stopOtherVideo no longer reaches this view until onVideoPlaying registers
        // it again.
        if (currentHomeMateDevice != null) {
            synchronized (ViHomeProApp.driftCameraViews) {
                ViHomeProApp.driftCameraViews.remove(currentHomeMateDevice.getUid());
            }
        }
    }

    /**
     * 释放声音
     */
    private void releaseAudioTrack() {
        try {
            audioTrackLock.lock();
            DebugLog.getDefault().info("获取音频锁");
            if (audioTrack != null) {
                DebugLog.getDefault().info("停止音频");
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        } finally {
            audioTrackLock.unlock();
        }
    }

    /**
     * Flips the flag and saves it. For example, false becomes true, the preference is saved as
     * true and the icon shows sound.
     */
    private void videoCloudClickAudio() {
        if (isAudioOpened) {
            isAudioOpened = false;
            setAudioState(isAudioOpened, true);
        } else {
            isAudioOpened = true;
            setAudioState(isAudioOpened, true);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LayoutInflater.from(mContext).inflate(R.layout.drift_camera_view, this);
        DebugLog.getDefault().info("--创建 DriftCameraView 布局--");
        initView();
        setCoverImage();
        mGlSurfaceView.setVisibility(View.VISIBLE);
        mSurfaceView.setVisibility(View.VISIBLE);
        initCountDownTimer();
        initListener();
        mViewIsAttache = true;
        DebugLog.getDefault().info("onAttachedToWindow");
        DebugLog.getDefault().info(currentHomeMateDevice != null ? currentHomeMateDevice.getDeviceName() : "空设备DriftView被创建");
        stopOtherVideo();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mRlCamera = (RelativeLayout) findViewById(R.id.rl_camera);
        energyRemindTextView = (TextView) findViewById(R.id.energyRemindTextView);
        mGlSurfaceView = (RoundDanaleGLSurfaceView) findViewById(R.id.gl_sv);
        mSurfaceView = (RoundRectangleSurfaceView) findViewById(R.id.sv);
        mGlSurfaceView.init();
        mGlSurfaceView.setVisibility(View.GONE);
        mSurfaceView.setVisibility(View.GONE);

        // For example, if the reminder was visible at detach and refreshEnergyLight last stored 3,
        // the text is the tips4 format filled with 3.
        if (isNergyRemindTextViewshow && mOnLightCount > 0) {
            energyRemindTextView.setVisibility(View.VISIBLE);
            energyRemindTextView.setText(String.format(getResources().getString(R.string.energy_remind_tips4), mOnLightCount));
        } else {
            energyRemindTextView.setVisibility(View.GONE);
        }
        mIvVideoPic = (ImageView) findViewById(R.id.iv_video_pic);
        mTVControl = (TextView) findViewById(R.id.control);
        mDanaleLoadState = (DanaleVideoLoadState) findViewById(R.id.danale_load_state);
        mDanaleLoadState.setIntState();//初始化时候显示黑色加载界面
        mTvCameraName = (TextView) findViewById(R.id.tv_camera_name);
        mIvHideDriftView = (ImageView) findViewById(R.id.iv_hide_drift_view);
        mRlCameraInfo = (RelativeLayout) findViewById(R.id.rl_camera_info);
        mIvMute = (ImageView) findViewById(R.id.iv_mute);//音频状态
        showIvMuteBySetting();//根据sharepreference 配置静音信息
        mIvMore = (ImageView) findViewById(R.id.iv_more);
        mIvPlayOrStop = (ImageView) findViewById(R.id.iv_play);
        // Covers a device set before attach, when setCameraTitleName found no text view to write
        // to.
        if (currentHomeMateDevice != null) {
            mTvCameraName.setText(currentHomeMateDevice.getDeviceName());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DebugLog.getDefault().info("onDetachedFromWindow");
        DebugLog.getDefault().info(currentHomeMateDevice != null ? currentHomeMateDevice.getDeviceName() : "空设备DriftView被隐藏");
        mPlatformResultHandler = null;
        mViewIsAttache = false;

        //是否显示节电模式
        if(energyRemindTextView != null && energyRemindTextView.getVisibility() == View.VISIBLE){
              isNergyRemindTextViewshow  = true ;
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.stop();
        }
        mHandler.removeMessages(5);
        //界面隐藏时停止播放
        stopPlay(false, false);
        removeAllViews();//移除在该地方加载的所有view
        releaseViews();//把界面相关的View置为空
        //需要重新切换回drift界面时需要设置这个标志位
        needResetDanalePlayer = true;
    }

    /**
     * 加载失败，提示用户
     */
    private void loadingFail() {
        if (mCountDownTimer != null && mDanaleLoadState != null && !isVideoOpened) {
            mCountDownTimer.stop();
            mDanaleLoadState.setLoadFailState();
        }
    }

    /**
     * 设置打开的灯的数量
     */
    public void refreshEnergyLight(int size ) {
        mOnLightCount = size;
        if (energyRemindTextView != null) {
            if (mOnLightCount <= 0) {
                energyRemindTextView.setVisibility(View.GONE);
            } else {
                energyRemindTextView.setText(String.format(getResources().getString(R.string.energy_remind_tips4), mOnLightCount));
                energyRemindTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Drops the device, connection and player references. Clearing lastHomeDevice makes the next
     * setHomeMateDevice reload even for the same uid.
     */
    private void releaseResourse() {
        lastHomeDevice = null;
        currentHomeMateDevice = null;
        mDanaleDevice = null;
        mDanaleConnection = null;
        danalePlayer = null;
    }

    /**
     * 释放用户界面相关的应用
     */
    private void releaseViews() {
        mRlCamera = null;
        energyRemindTextView = null ;
        mGlSurfaceView = null;
        mSurfaceView = null;
        mIvVideoPic = null;
        mTVControl = null;
        mDanaleLoadState = null;
        mTvCameraName = null;
        mIvHideDriftView = null;
        mRlCameraInfo = null;
        mIvMute = null;
        mIvMore = null;
        mIvPlayOrStop = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int[] loction = new int[2];
        mRlCamera.getLocationOnScreen(loction);
        //触摸点在摄像头视图区域内时，禁止父布局拦截事件
        if (event.getRawY() > loction[1]) {
            this.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Shows the failure only while the countdown reports itself started, so a failure reported
     * after the countdown stopped leaves the overlay as it is.
     */
    private void showTryAgainView() {
        if (mCountDownTimer != null && mCountDownTimer.isStarted()) {
            mDanaleLoadState.setLoadFailState();
        }
    }
}
