/*
 * Shows live video from one camera on the Danale cloud platform. It makes sure a platform session
 * exists (logging in when needed), fetches the account's device list, picks the entry whose id
 * equals the local device's uid and opens its Connection, which streams into a DanalePlayer. Every
 * device request carries a request id from 33 to 37, and the shared videoHandler uses that id to
 * choose the follow-up action. A TimeoutCountdown and the uiHandler message codes move the
 * DanaleVideoLoadState view between loading, failed, offline and not-found. Sound, two-way talk,
 * snapshot, recording, definition and home-drift controls all act on the same connection; received
 * audio goes to an AudioTrack under audioLock, and microphone capture runs on a background task
 * under recordLock. onStop tears the stream down and the next onResume rebuilds it through
 * refreshVideo, which a pending firmware upgrade can hold back.
 */
package com.zenlavex.homemate.device.danale;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.danale.video.jni.DanaDevSession;
import com.danale.video.sdk.Danale;
import com.danale.video.sdk.cloud.storage.constant.CloudState;
import com.danale.video.sdk.cloud.storage.constant.UseType;
import com.danale.video.sdk.cloud.storage.entity.CloudStateInfo;
import com.danale.video.sdk.cloud.storage.entity.UserCloudInfo;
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
import com.danale.video.sdk.platform.entity.Device;
import com.danale.video.sdk.platform.handler.PlatformResultHandler;
import com.danale.video.sdk.platform.result.GetDeviceListResult;
import com.danale.video.sdk.player.DanalePlayer;
import com.danale.video.view.opengl.DanaleGlSurfaceView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.camera.danale.DanaleSharePreference;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.common.SdkManager;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.device.danale.romupgrade.RomUpdateInfo;
import com.zenlavex.homemate.device.danale.secondstage.CloudStateListener;
import com.zenlavex.homemate.device.danale.secondstage.DanaleSessionSaver;
import com.zenlavex.homemate.device.danale.secondstage.SecondStageListener;
import com.zenlavex.homemate.device.ys.VideoPlaybackController;
import com.zenlavex.homemate.permission.PermissionErrorListener;
import com.zenlavex.homemate.permission.RecordPermissionListener;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.event.danale.DanaleQueryShareUsersEvent;
import com.zenlavex.homemate.image.ImageLoader;
import com.zenlavex.homemate.model.danale.DeviceShareBean;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.HomeDriftPrefs;
import com.zenlavex.homemate.user.family.invite.FamilyInviteActivity;
import com.zenlavex.homemate.user.family.member.FamilyMemberActivity;
import com.zenlavex.homemate.util.ActivityJumper;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.DensityUtil;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.PermissionUtil;
import com.zenlavex.homemate.util.PopupUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.custom.VoiceLevelView;
import com.videogo.widget.CheckTextButton;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 大拿云平台视频播放主界面
 */
public class DanaleDeviceVideoActivity extends DanaleNeedLoginBaseActivity implements DanalePlayer.OnPlayerStateChangeListener {

    private static final String TAG = DanaleDeviceVideoActivity.class.getSimpleName();
    private NavigationBar titleBar;
    private DanaleGlSurfaceView glSurfaceView;
    private SurfaceView surfaceView;
    private DanalePlayer player;
    /**
     * Portrait height of the video surface in pixels. observeVideoLayout captures it once at the
     * first layout, and applyOrientationLayout reuses it to restore the portrait size when leaving
     * landscape.
     */
    private int videoViewHeight;
    private RelativeLayout titleBarLandscape;
    /**
     * Duration in milliseconds of the landscape title bar slide-in and slide-out animations.
     */
    private static int animDuration = 500;
    private TextView definitionTextView;
    private TextView definitionTextViewLandscape;
    private PopupWindow definitionPopup;
    private View definitionPopupView;
    private TextView soundTextView;
    private ImageView soundImageViewLandscape;
    private TextView talkTextView;
    private ImageView talkImageView;
    private VoiceLevelView voiceLevelView;
    private VoiceLevelView voiceLevelViewLandscape;
    private TextView photoTextView;
    private ImageView photoImageView;
    private TextView recordTextView;
    private ImageView recordImageView;
    private Chronometer chronometer;
    private Chronometer chronometerLandscape;
    private TextView securityVideoView;
    private TextView recordVideoCheckView;
    private LinearLayout operateLayout;
    private CheckTextButton fullScreenButton;
    private CheckTextButton fullScreenButtonLandscape;
    private RelativeLayout chronometerLayout;
    /**
     * Both locks are fair. audioLock makes the player's audio-callback writes to audioTrack take
     * turns with stopping or replacing the track. recordLock makes microphone reads in the talk
     * task take turns with releaseRecorder, so neither object is released while the other thread
     * is using it.
     */
    private ReentrantLock audioLock = new ReentrantLock(true);
    private ReentrantLock recordLock = new ReentrantLock(true);
    private PermissionListener permissionListener;
    private PermissionRequestErrorListener permissionErrorListener;
    /**
     * Set only by onVideoPlaying, and cleared by stops, failures, timeouts and connection errors.
     * It gates snapshots, the sound toggle path, saving the cover in onPause and the loading
     * timeout.
     */
    private boolean videoOpened;
    private Connection connection;
    private AudioTrack audioTrack;
    private AudioRecord audioRecord;
    private DanaleSessionSaver secondStageManager;
    /**
     * Camera channel passed to every live video, audio, quality and talk request.
     */
    private int channel = 1;
    private WeakReference<VideoPlaybackController> controllerRef;
    private VideoPlaybackController videoController;
    /**
     * Current definition value. It defaults to 60, which updateDefinitionText shows as normal, and
     * is replaced by the saved preference before each stream start.
     */
    private int videoQuality = 60;
    private boolean audioEnabled = false;
    /**
     * Talk state. talking means the talk is treated as open and keeps the recording loop alive.
     * talkStarting is set once the start request has succeeded and recording begins. talkPending
     * is set when a stop succeeds and cleared by the next startTalk, so a start reply that arrives
     * after a stop does not mark talking again.
     */
    private boolean talking;
    private boolean talkStarting = false;
    private boolean talkPending = false;
    boolean recording = false;
    private ImageView coverImage;
    /**
     * Holds Configuration.orientation: it starts at 1 (portrait), and 2 (landscape) is the value
     * the layout, auto-hide and back handling test for.
     */
    private int orientation = 1;
    private FirmwareUpgradeReceiver firmwareReceiver;
    /**
     * Set in onStop and consumed by refreshVideo on the next onResume, so the stream is only
     * rebuilt after it was actually torn down.
     */
    private boolean stopped = false;
    /**
     * Set only when leaving through back press or the title bar's left button, so onPause saves a
     * cover screenshot then and not when the app is merely backgrounded.
     */
    private boolean needSaveCover = false;
    private DanaleVideoLoadState loadStateView;
    private DanaleVideoLoadState.TryAgainListener tryAgainListener;
    private DeviceResultHandler videoHandler;
    private DeviceResultHandler audioHandler;
    private TimeoutCountdown loadingTimer;
    private TimeoutCountdown.TimeoutListener timerListener;
    /**
     * Main-thread dispatcher for load and UI state. Code 1 means device not found, 2 loading timed
     * out, 3 auto-hide the landscape controls, 4 login or token failure, and 5 a delayed stream
     * restart. Every message is dropped once the activity is finishing or destroyed.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isFinishingOrDestroyed()) {
                switch (msg.what) {
                    case 1:
                        dismissDialog();
                        loadingTimer.stop();
                        loadStateView.setFirmWareUpgradeState(getString(R.string.DEVICE_NOT_FOUND));
                        break;
                    case 2:
                        dismissDialog();
                        loadingTimer.stop();
                        loadStateView.setLoadFailState();
                        break;
                    // Code 3 is always posted with a 3000 ms delay by the landscape paths, and it
                    // closes the definition popup together with the title bar.
                    case 3:
                        dismissPopup(definitionPopup);
                        slideTitleOut();
                        break;
                    case 4:
                        loadingTimer.stop();
                        loadStateView.setLoadFailState();
                        dismissDialog();
                        break;
                    case 5:
                        startLiveStream();
                        break;
                }
            }
        }
    };
    private View surfaceViewButton;
    private TextView controlView;
    private TextView coverTipView;
    private PtzTouchController talkController;
    private TextView driftView;
    /**
     * Handed to DanaleSessionSaver in connectDevice. It only logs whether the device has cloud
     * service and whether the account has a free one, and it ignores notices and messages.
     */
    CloudStateListener cloudStateListener = new CloudStateListener() {
        @Override
        public void onCloudStateChanged(CloudStateInfo cloudStateInfo) {
            if (cloudStateInfo != null && cloudStateInfo.getCloudState() == CloudState.OPENED) {
                DebugLog.getCommAlt().info("该设备已开通云服务");
            } else {
                DebugLog.getCommAlt().info("该设备未开通云服务");
            }
        }

        @Override
        public void onUserCloudChanged(UserCloudInfo userCloudInfo) {
            if (UseType.UNUSED == userCloudInfo.getUseType()) {
                DebugLog.getCommAlt().info("账号有空闲的云服务");
            } else if (UseType.USED == userCloudInfo.getUseType()) {
                DebugLog.getCommAlt().info("账号没有空闲的云服务");
            }
        }

        @Override
        public void onCloudNotice(String s) {
        }

        @Override
        public void onCloudMessage(String s) {
        }
    };

    /**
     * Order matters here. The timer and views must exist before checkSessionAndLoad can show a
     * fail state. createResultHandler, called inside bindListeners, must run before connectDevice
     * uses videoHandler. The login callback must be set before a login can start. The loading
     * timeout is armed last so it covers the whole load chain.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as the live view is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_danale_device_video);
        SdkManager.getInstance().initDanale(getApplication());
        // Members who are not the current family's admin see the device as shared: initViews hides
        // the settings icon, talk and the cloud and alarm entries.
        sharedDevice = !FamilyManager.isCurrentFamilyAdmin();
        initTimer();
        initViews();
        bindListeners();
        initLoginCallback();
        checkSessionAndLoad();
        loadingTimer.start(10);
    }

    /**
     * Entry to the load chain, also used by retry. With no network the fail state shows at once;
     * with no platform session a login starts, and its success callback comes back here; otherwise
     * the device list is fetched.
     */
    private void checkSessionAndLoad() {
        if (!NetUtils.isNetworkAvailable(mAppContext)) {
            dismissDialog();
            loadStateView.setLoadFailState();
        } else {
            if (Danale.getSession() == null) {
                DebugLog.getVideo().info("no danale session need login");
                loginDanale();
            }else {
                fetchDeviceList();
            }
        }
    }

    /**
     * Requests the account's own devices and looks for the entry whose device id equals the local
     * device's uid. That platform Device supplies the Connection used for all streaming.
     */
    private void fetchDeviceList() {
        DebugLog.getVideo().info(" get danale device list ");
        Danale.getSession().getDeviceList(0,
                GetType.MINE,
                1,
                30,
                new PlatformResultHandler() {
                    @Override
                    public void onSuccess(PlatformResult result) {
                        // Results can arrive after the user has left, so each callback returns
                        // before touching any view.
                        if (isFinishingOrDestroyed()) {
                            DebugLog.getComm().error("onSuccess()-Activity is FinishingOrDestroyed");
                            return;
                        }
                        DebugLog.getVideo().info(" get danale device success ");
                        // The cloud record and alarm buttons become usable as soon as the list
                        // call succeeds, even if the device then turns out to be missing or
                        // offline.
                        setCloudButtonsEnabled(true);
                        GetDeviceListResult getDeviceListResult = (GetDeviceListResult) result;
                        if (getDeviceListResult != null && getDeviceListResult.getDeviceList() != null && getDeviceListResult.getDeviceList().size() > 0) {
                            dismissDialog();
                            // The loop has no break, so if several entries share the uid, the last
                            // one wins.
                            for (int i = 0; i < getDeviceListResult.getDeviceList().size(); i++) {
                                if (getDeviceListResult.getDeviceList().get(i).getDeviceId().equals(device.getUid())) {
                                    platformDevice = getDeviceListResult.getDeviceList().get(i);
                                }
                            }
                            // The match is published to the application for the screens opened
                            // from here. An offline device stops the loading timer and shows the
                            // offline notice instead of connecting.
                            if (platformDevice != null) {
                                ((ViHomeProApp) getApplication()).setDevice(platformDevice);
                                if (platformDevice.getOnlineType() == OnlineType.OFFLINE) {
                                    loadStateView.setFirmWareUpgradeState(getString(R.string.OFFLINE_DEVICE));
                                    DebugLog.getCamera().info("摄像头：" + device.getUid() + " 离线");
                                    loadingTimer.stop();
                                } else {
                                    connectDevice();
                                }
                            } else {
                                // Message 1 stops the timer and shows the not-found notice; it is
                                // sent both when nothing matches and when the list is empty.
                                uiHandler.sendEmptyMessage(1);
                            }
                        } else {
                            uiHandler.sendEmptyMessage(1);
                        }
                    }

                @Override
                public void onCommandExecFailure(PlatformResult result, int errorCode) {
                    if (isFinishingOrDestroyed()) {
                        DebugLog.getComm().error("onCommandExecFailure()-Activity is FinishingOrDestroyed");
                        return;
                    }
                    DebugLog.getVideo().info("get danale Device fail i = " + errorCode);
                    // Error 1005 starts a new login, and its success reruns checkSessionAndLoad.
                    // Other command errors only log, which leaves the loading timer to report the
                    // failure.
                    if (errorCode == 1005) {
                        loginDanale();
                    }
                }

                @Override
                public void onOtherFailure(PlatformResult result, HttpException e) {
                    if (isFinishingOrDestroyed()) {
                        DebugLog.getComm().error("onOtherFailure()-Activity is FinishingOrDestroyed");
                        return;
                    }
                    HttpException.ExceptionType exceptionType = e.getType();
                    // A client-side login status error also forces a re-login; every other
                    // transport error is only logged.
                    if (exceptionType == HttpException.ExceptionType.client) {
                        HttpClientException httpClientException = (HttpClientException) e;
                        HttpClientException.ClientException clientException = httpClientException.getExceptionType();
                        if (clientException == HttpClientException.ClientException.LoginStatusError) {
                            DebugLog.getVideo().info("get danale device fail clientException = " + clientException.reason);
                            loginDanale();
                            return;
                        }
                    }
                    DebugLog.getVideo().warn("get danale device fail exception = " + exceptionType.toString());
                }
            }
       );
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes the playback controller that onStop paused.
        if (videoController != null) {
            videoController.resume();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the local device record when coming back from another screen so that a changed
        // name shows in the title. The title is only updated if the record still exists.
        if (device != null) {
            device = DeviceDao.getInstance().getDeviceById(device.getDeviceId());
            if (device != null) {
                titleBar.setCenterTitleText(device.getDeviceName() == null ? "" : device.getDeviceName());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDriftState();
        // refreshVideo only does something after an earlier onStop; with no device record there is
        // nothing to play, so the screen closes.
        if (device != null) {
            refreshVideo();
        } else {
            finish();
        }
    }

    /**
     * Rebuilds a stream torn down by onStop, unless a firmware upgrade is in progress. The first
     * onResume after onCreate does nothing because stopped is still false. It recreates the
     * recorder released in onStop, disables the controls until onVideoPlaying, and reapplies the
     * saved sound state. It then shows the cover and the loading state and posts message 5, which
     * calls startLiveStream after 1000 ms. An offline device only gets the offline notice.
     */
    private void refreshVideo() {
        if (stopped && !upgrading) {
            stopped = false;
            if (audioRecord == null) {
                createAudioRecord();
            }
            // platformDevice is null until the device list has matched, so before that nothing is
            // restarted here and the load chain started in onCreate stays in charge.
            if (platformDevice != null) {
                setControlsEnabled(false);
                if (platformDevice.getOnlineType() == OnlineType.OFFLINE) {
                    loadStateView.setFirmWareUpgradeState(getString(R.string.OFFLINE_DEVICE));
                } else {
                    audioEnabled = DanaleSharePreference.getDanaleCameraAudioState(this);
                    setAudioEnabled(audioEnabled, false);
                    coverImage.setVisibility(View.VISIBLE);
                    loadStateView.setLoadingState();
                    uiHandler.sendEmptyMessageDelayed(5, 1000);
                }
            }
        }
    }

    /**
     * Reopen path after a resume. It prepares the existing player again and starts live video with
     * request id 33: success is ignored, and failure shows the fail state through
     * onStartLiveRetryFailure. The quality is read again from preferences, keyed by the uid and by
     * whether the network state equals 1.
     */
    private void startLiveStream() {
        if (player != null) {
            player.preStart(true,DeviceType.IPC);
        }
        // Without a connection, because the list never matched, nothing can be restarted, so the
        // fail state offers a retry.
        if (connection == null) {
            loadStateView.setLoadFailState();
            return;
        }
        videoQuality = DanaleSharePreference.getVideoQuality(this, device.getUid(), NetUtils.getNetworkState(this) == 1);
        connection.startLiveVideo(33, channel, videoQuality, player, videoHandler);
    }

    /**
     * Success of request 33 needs no action, because onVideoPlaying reacts once frames actually
     * play.
     */
    private void onStartLiveSuccess() {
        // nothing to do
    }

    /**
     * Failure of request 33 clears videoOpened, so snapshots, the sound toggle and the timeout
     * treat the video as closed.
     */
    private void onStartLiveRetryFailure() {
        if (isFinishingOrDestroyed()) {
            return;
        }
        DebugLog.getVideo().warn("重新打开画面失败");
        videoOpened = false;
        loadStateView.setLoadFailState();
    }

    /**
     * A running recording is toggled off first, so the recording state and chronometers end before
     * the screen leaves. A cover screenshot is saved under the device uid only when all three
     * hold: the user is leaving deliberately (needSaveCover), the video is open, and the player
     * reports playing. initViews shows that file as the cover next time.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (recording) {
            toggleRecord();
        }
        DebugLog.getVideo().info("保存图片前");
        if (player!=null){
            DebugLog.getVideo().info("isVideoOpened="+videoOpened+"; danalePlayer.isPlay="+player.isPlay+"; needSaveCover="+needSaveCover);
            if (videoOpened && player.isPlay && needSaveCover) {
                DanalePlayerCapture.saveScreenshot(this,device.getUid(),player);
            }
        }
        DebugLog.getVideo().info("保存图片后");
    }

    /**
     * Stops and releases the microphone recorder under recordLock, so the talk task cannot read
     * from it while it is being released. It stops the recorder only when its state is non-zero,
     * does nothing when there is no recorder, logs errors and always releases the lock.
     */
    private void releaseRecorder(){
        try {
            recordLock.lock();
            if (audioRecord != null && audioRecord.getState() != 0) {
                audioRecord.stop();
            }
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.getComm().errorTrace(ex);
        } finally {
            recordLock.unlock();
        }
    }

    /**
     * Tears the session down in a fixed order: pause the controller, stop local sound playback,
     * close an open talk, release the microphone, then stop live audio, the player and live video
     * on the connection. Setting stopped tells refreshVideo to rebuild all of this on the next
     * resume.
     */
    @Override
    protected void onStop() {
        DebugLog.getVideo().info(TAG+":before super.onStop()");
        super.onStop();
        DebugLog.getVideo().info(TAG+":onStop()");
        stopped = true;
        if (videoController != null) {
            videoController.pause();
        }
        stopAudioTrack();
        // startTalk toggles, so with talking set it sends the stop-talk request.
        if (talking) {
            //正在对讲时关闭对讲
            startTalk();
        }
        releaseRecorder();
        // These stop requests pass no handler, so their results are not observed and videoOpened
        // is cleared right away.
        if (connection != null) {
            connection.stopLiveAudio(0, 1, null);
            player.stop(true);
            videoOpened = false;
            connection.stopLiveVideo(0, channel,player, null);
        }
    }

    /**
     * Stops and releases the playback track under audioLock. The player's audio callback writes
     * under the same lock, so it never touches a released track. Used by onStop and by both paths
     * that leave the screen.
     */
    private void stopAudioTrack() {
        try {
            audioLock.lock();
            DebugLog.getVideo().info("获取音频锁");
            if (audioTrack != null) {
                DebugLog.getVideo().info("停止音频");
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.getComm().errorTrace(ex);
        } finally {
            audioLock.unlock();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    /**
     * Callbacks for the platform login flow. Success reruns checkSessionAndLoad to fetch the
     * device list; a token or login failure posts message 4, which stops the timer and shows the
     * fail state.
     */
    private void initLoginCallback() {
        loginCallback = new LoginCallback() {
            @Override
            public void onAccessTokenFailure() {
                DebugLog.getVideo().info(" get danale accessToken fail ");
                uiHandler.sendEmptyMessage(4);
            }

            @Override
            public void onLoginSuccess() {
                checkSessionAndLoad();
            }

            @Override
            public void onLoginFailure() {
                DebugLog.getVideo().info(" login danale server fail ");
                uiHandler.sendEmptyMessage(4);
            }
        };
    }


    /**
     * Expiry only matters while no frame has played yet; in that case message 2 stops the timer
     * and shows the load failure.
     */
    private void initTimer() {
        timerListener = new TimeoutCountdown.TimeoutListener() {
            @Override
            public void timerTimeOut() {
                DebugLog.getVideo().info("倒计时时间到");
                if (!videoOpened) {
                    uiHandler.sendEmptyMessage(2);
                }
            }
        };
        loadingTimer = new TimeoutCountdown(timerListener);
    }

    /**
     * Finds the views, shows the last saved screenshot as a cover, and restores the saved sound
     * and drift icons. It also prepares the definition popup and creates the full-screen
     * controller. All controls start disabled until video plays, and the cloud buttons until the
     * device list arrives.
     */
    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setCenterTitleText(device.getDeviceName());
        if (sharedDevice) {
            titleBar.setRightImageVisibilityState(View.GONE);
        } else {
            titleBar.setRightImageVisibilityState(View.VISIBLE);
        }
        glSurfaceView = findViewById(R.id.gl_sv);
        glSurfaceView.init();
        surfaceView = findViewById(R.id.sv);
        coverImage = findViewById(R.id.iv_video_pic);
        surfaceViewButton = findViewById(R.id.v_surfaceView_button);
        // A non-empty path means onPause saved a cover earlier; it is loaded as a file URI.
        String path = DanalePlayerCapture.getScreenshotPath(this, device.getUid());
        if (!TextUtils.isEmpty(path)) {
            coverImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().display("file://" + path, coverImage);
        }
        loadStateView = findViewById(R.id.danale_load_state);
        titleBarLandscape = findViewById(R.id.titleBarLS);
        chronometerLayout = findViewById(R.id.rl_chronometer);
        chronometer = findViewById(R.id.chronometer);

        chronometerLandscape = findViewById(R.id.chronometerLS);
        // Both chronometers start with an hour prefix, and the tick listener set in bindListeners
        // keeps that prefix current.
        chronometer.setFormat("00:%s");
        chronometerLandscape.setFormat("00:%s");
        operateLayout = findViewById(R.id.operate2);
        definitionTextView = findViewById(R.id.definition);
        definitionTextViewLandscape = findViewById(R.id.definitionLS);
        soundTextView = findViewById(R.id.sound);
        soundImageViewLandscape = findViewById(R.id.soundLS);
        inset1View = findViewById(R.id.v_danale_video_inset1);
        inset2View = findViewById(R.id.v_danale_video_inset2);
        controlView = findViewById(R.id.control);
        coverTipView = findViewById(R.id.cover_tip);
        audioEnabled = DanaleSharePreference.getDanaleCameraAudioState(this);
        setAudioEnabled(audioEnabled, false);
        fullScreenButton = findViewById(R.id.fullScreenIV);
        fullScreenButtonLandscape = findViewById(R.id.fullScreenIVLS);
        driftView = findViewById(R.id.tv_homepage_drift);
        refreshDriftState();
        photoTextView = findViewById(R.id.tv_photo);
        photoImageView = findViewById(R.id.photoLS);
        talkTextView = findViewById(R.id.tv_talk);
        talkImageView = findViewById(R.id.talkLS);
        voiceLevelView = findViewById(R.id.vlv_anim);
        voiceLevelViewLandscape = findViewById(R.id.vlv_anim_ls);
        recordTextView = findViewById(R.id.tv_record);
        recordImageView = findViewById(R.id.recordLS);
        recordVideoCheckView = findViewById(R.id.tv_record_video_check);
        securityVideoView = findViewById(R.id.tv_security_video);
        definitionPopupView = View.inflate(this, R.layout.ys_definition_pop, null);
        // Measured up front so showDefinitionPopup can use the popup's measured height when
        // placing it above the portrait button.
        definitionPopupView.measure(getResources().getDimensionPixelSize(R.dimen.ys_camera_definition_width), WindowManager.LayoutParams.WRAP_CONTENT);
        definitionPopup = new PopupWindow(definitionPopupView, getResources().getDimensionPixelSize(R.dimen.ys_camera_definition_width), WindowManager.LayoutParams.WRAP_CONTENT);
        PopupUtil.initPopup(definitionPopup, new BitmapDrawable());
        observeVideoLayout();
        videoController = new VideoPlaybackController(this, fullScreenButton, fullScreenButtonLandscape);
        videoController.init();
        controllerRef = new WeakReference<>(videoController);
        setControlsEnabled(false);
        setCloudButtonsEnabled(false);
        setDisplayMode(sharedDevice);
        // SC20/SC30 models use press-and-hold talk and get a touch controller over the video.
        // connection is still null at this point, so connectDevice hands it over later with
        // setConnection. Clicks the controller reports toggle the landscape title bar.
        if (DeviceCapabilities.isSc20OrSc30Model(device != null ? device.getModel() : "")) {
            talkTextView.setText(R.string.press_to_talk);
            controlView.setVisibility(View.VISIBLE);
            talkController = new PtzTouchController(mContext, device.getUid(), connection, coverTipView, controlView, new PtzTouchController.ViewClickListener() {
                @Override
                public void onViewClick() {
                    toggleTitleBar();
                }
            });
        } else {
            controlView.setVisibility(View.GONE);
        }
    }

    /**
     * Records the surface height after the first layout pass, then removes itself so later
     * layouts, such as landscape full screen, cannot overwrite the portrait height.
     */
    private void observeVideoLayout() {
        surfaceView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                surfaceView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                videoViewHeight = surfaceView.getHeight();
                DebugLog.getVideo().info("videoViewHeight PX = " + videoViewHeight + " ; videoViewHeight DIP = " + DensityUtil.pxToDip(mContext, videoViewHeight));
                surfaceView.getWidth();
            }
        });
    }

    /**
     * Builds the streaming pipeline once the platform device is known and online. It takes the
     * device's Connection, picks the saved definition, recreates the microphone recorder, creates
     * the player over both surfaces, routes received audio to audioTrack and starts live video
     * with request id 34. It then listens for connection errors and firmware broadcasts, and binds
     * the cloud-state session saver to the device uid.
     */
    private void connectDevice() {
        connection = platformDevice.getConnection();
        // Without network only a toast is shown; the connection is still attempted with the
        // current quality.
        if (!NetUtils.isNetworkAvailable(this)) {
            ToastUtil.showToastResId(R.string.NET_DISCONNECT);
        } else {
            videoQuality = DanaleSharePreference.getVideoQuality(this, device.getUid(), NetUtils.getNetworkState(this) == 1);
        }
        updateDefinitionText(videoQuality);
        releaseRecorder();
        createAudioRecord();
        player = new DanalePlayer(mAppContext, surfaceView, glSurfaceView);
        //注册状态通知
        player.setOnPlayerStateChangeListener(this);
        //start() 之前的预处理
        player.preStart(true,DeviceType.IPC);
        // Buffering is switched off for the live stream.
        player.useBuffer(false);
        player.setAudioDataCallback(new Connection.LiveAudioReceiver() {
            @Override
            public void onReceiveAudio(byte[] audioData) {
                try {
                    audioLock.lock();
                    // Audio is written only when sound is on and the track exists and is
                    // initialized; otherwise received frames are dropped.
                    if (audioEnabled && audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED && audioTrack != null) {
                        audioTrack.write(audioData, 0, audioData.length);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DebugLog.getComm().errorTrace(ex);
                } finally {
                    audioLock.unlock();
                }
            }
        });
        // Request id 34 marks the first open: success passes the video info to the player, and
        // failure shows the fail state.
        connection.startLiveVideo(34, channel,videoQuality,player, videoHandler);
        // A broken connection clears videoOpened and shows the fail state, which offers a retry.
        connection.setOnConnectionErrorListener(new Connection.OnConnectionErrorListener() {
            @Override
            public void onConnectionError() {
                if (!isFinishingOrDestroyed()) {
                    videoOpened = false;
                    loadStateView.setLoadFailState();
                }
            }
        });
        // Registered at most once per activity, even when retries call connectDevice again;
        // releaseResources unregisters it.
        registerFirmwareReceiver();
        secondStageManager = new DanaleSessionSaver(cloudStateListener);
        secondStageManager.setSession(Danale.getSession());
        SecondStageListener secondStageListener = new SecondStageListener(mContext);
        secondStageManager.addListener(device.getUid(), secondStageListener);
        secondStageManager.bindListener(device.getUid(), secondStageListener);
        if (talkController != null) {
            talkController.setConnection(connection);
        }
    }

    /**
     * Passes the video info from the start result to the player. Frames becoming visible is
     * reported separately through onVideoPlaying.
     */
    private void onLiveVideoStarted(DeviceResult returnResult) {
        if (!isFinishingOrDestroyed()) {
            DebugLog.getVideo().info("初始打开画面成功");
            if (player!=null){
                player.setVideoInfo(((StartLiveVideoResult)returnResult).getVideoInfo());
            }
        }
    }

    private void onStartLiveFailure() {
        if (isFinishingOrDestroyed()) {
            return;
        }
        DebugLog.getVideo().warn("初始打开画面失败");
        videoOpened = false;
        loadStateView.setLoadFailState();
    }

    /**
     * Creates the microphone recorder at 8000 Hz with the smallest buffer the platform allows for
     * that format; the talk task reads from it in 320-byte chunks.
     */
    private void createAudioRecord() {
        int bufferSize = AudioRecord.getMinBufferSize(8000, 16, 2);
        audioRecord = new AudioRecord(1, 8000, 16, 2, bufferSize);
    }

    /**
     * Wires clicks to onClick, builds the shared result handler, and sets up the retry listener,
     * chronometer ticks and permission listeners.
     */
    private void bindListeners() {
        definitionTextView.setOnClickListener(this);
        definitionTextViewLandscape.setOnClickListener(this);
        soundTextView.setOnClickListener(this);
        soundImageViewLandscape.setOnClickListener(this);
        driftView.setOnClickListener(this);
        photoTextView.setOnClickListener(this);
        photoImageView.setOnClickListener(this);
        recordTextView.setOnClickListener(this);
        recordImageView.setOnClickListener(this);
        bindTalkTouch();
        recordVideoCheckView.setOnClickListener(this);
        securityVideoView.setOnClickListener(this);
        surfaceView.setOnClickListener(this);
        glSurfaceView.setOnClickListener(this);
        //实例化调用结果监听
        createResultHandler();
        // Retry runs unless the device is already known to be offline, but it is allowed even for
        // an offline device while a firmware upgrade is flagged. It shows the loading state,
        // rearms the timer and reruns the whole load chain.
        tryAgainListener = new DanaleVideoLoadState.TryAgainListener() {
            @Override
            public void tryAgain() {
                //重新初始化设备
                if (platformDevice == null || platformDevice.getOnlineType() != OnlineType.OFFLINE || upgrading) {
                    loadStateView.setLoadingState();
                    loadingTimer.start(10);
                    checkSessionAndLoad();
                }
            }
        };
        loadStateView.setTryAgainPlayVideo(tryAgainListener);
        Chronometer.OnChronometerTickListener onChronometerTickListener = new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer tickingChronometer) {
                // Rebuilds the format with the elapsed hours as a prefix. For example, after 125
                // s, 125000/1000/60/60 is 0, which gives 00:%s and shows 00:02:05.
                String t = "0" + (int) ((SystemClock.elapsedRealtime() - tickingChronometer.getBase()) / 1000 / 60 / 60) + ":%s";
                tickingChronometer.setFormat(t); //设置计时时间显示
            }
        };
        chronometer.setOnChronometerTickListener(onChronometerTickListener);
        chronometerLandscape.setOnChronometerTickListener(onChronometerTickListener);
        // Permission results come back through showPermissionGranted and showPermissionDenied.
        permissionListener = new RecordPermissionListener(this, "", "");
        permissionErrorListener = new PermissionErrorListener();
    }

    /**
     * SC20/SC30 models get press-and-hold talk: a long press starts talk, asking for microphone
     * permission first, and lifting or cancelling the touch stops it. Other models get a plain
     * click that toggles talk through onClick.
     */
    private void bindTalkTouch() {
        if (isTalkSupported(device)) {
            View.OnTouchListener onTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            DebugLog.getVideo().info("-----action up-------");
                            if (DeviceCapabilities.isSc20OrSc30Model(device != null ? device.getModel() : ""))
                                onTalkStopUi(false);
                            // Stops a talk that is open or already recording, because startTalk
                            // switches to the stop request when either flag is set.
                            if (talking || talkStarting) {
                                startTalk();
                            }
                            break;
                        case MotionEvent.ACTION_DOWN:
                        default:
                            break;
                    }
                    // Returning false leaves the touch stream to the view, so long-click detection
                    // still works.
                    return false;
                }
            };
            View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DebugLog.getVideo().info("--talk longclick--");
                    // Ignored while a talk is already recording, so repeated long presses do not
                    // send a second start.
                    if (!talkStarting) {
                        if (PermissionUtil.hasAppPermission("android.permission.RECORD_AUDIO")) {
                            startTalk();
                        } else {
                            Dexter.withActivity(DanaleDeviceVideoActivity.this)
                                    .withPermission("android.permission.RECORD_AUDIO")
                                    .withListener(permissionListener)
                                    .withErrorListener(permissionErrorListener)
                                    .check();
                        }
                    }
                    // Consuming the long click stops a normal click from firing as well.
                    return true;
                }
            };
            talkTextView.setOnTouchListener(onTouchListener);
            talkImageView.setOnTouchListener(onTouchListener);
            talkTextView.setOnLongClickListener(onLongClickListener);
            talkImageView.setOnLongClickListener(onLongClickListener);
        } else {
            talkTextView.setOnClickListener(this);
            talkImageView.setOnClickListener(this);
        }
    }

    /**
     * Handles every click this activity registers, including the definition popup's entries.
     * Photo, sound, talk and record also restart the landscape auto-hide timer.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.definition: //清晰度设置
            case R.id.definitionLS:
                showDefinitionPopup(view == definitionTextView ? definitionTextView : definitionTextViewLandscape);
                break;
            case R.id.definitionNormal:
                // The definition entries map to 60 for normal, 90 for high and 30 for low, each
                // inside one of updateDefinitionText's ranges.
                setVideoQuality(60);
                break;
            case R.id.definitionHigh:
                setVideoQuality(90);
                break;
            case R.id.definitionLow:
                setVideoQuality(30);
                break;
            case R.id.gl_sv:   //显示或隐藏头部
            case R.id.sv:
                toggleTitleBar();
                break;
            case R.id.photoLS:
            case R.id.tv_photo: //拍照
                capturePhoto();
                resetHideTimer();
                break;
            case R.id.sound:
            case R.id.soundLS:  //开关声音
                toggleSound();
                resetHideTimer();
                break;
            case R.id.tv_talk:
            case R.id.talkLS: //点击进行对讲
                // Click-to-talk path for models without press-and-hold. Without microphone
                // permission a request is made, and showPermissionGranted starts talk once it is
                // granted.
                if (PermissionUtil.hasAppPermission("android.permission.RECORD_AUDIO")) {
                    DebugLog.getVideo().info("--触发点击对讲---");
                    startTalk();
                } else {
                    Dexter.withActivity(this)
                            .withPermission("android.permission.RECORD_AUDIO")
                            .withListener(permissionListener)
                            .withErrorListener(permissionErrorListener)
                            .check();
                }
                resetHideTimer();
                break;
            case R.id.tv_record:
            case R.id.recordLS:   //录像开关
                toggleRecord();
                resetHideTimer();
                break;
            case R.id.tv_homepage_drift:
                toggleDrift();
                break;
            case R.id.tv_record_video_check:
                // The cloud record and alarm screens both receive the local device record.
                Intent intent = new Intent(this, DanaleVideoRecordActivity.class);
                intent.putExtra("device", device);
                startActivity(intent);
                break;
            case R.id.tv_security_video:
                Intent alarmListIntent = new Intent(this, DanaleAlarmMsgListActivity.class);
                alarmListIntent.putExtra("device", device);
                startActivity(alarmListIntent);
                break;

        }
    }

    /**
     * In landscape, back first leaves full screen through the landscape full-screen button.
     * Otherwise the screen finishes and needSaveCover is set; onPause runs after this, so it still
     * sees the flag and saves the cover.
     */
    @Override
    public void onBackPressed() {
        if (orientation == 2) {
            fullScreenButtonLandscape.performClick();
        } else {
            super.onBackPressed();
            needSaveCover = true;
            stopAudioTrack();
        }
    }

    /**
     * Only landscape uses auto-hide: any pending hide is replaced by a fresh one 3000 ms out.
     */
    private void resetHideTimer() {
        if (orientation == 2) {
            uiHandler.removeMessages(3);
            uiHandler.sendEmptyMessageDelayed(3, 3000);
        }
    }

    /**
     * Skips the dismiss when there is no popup or the activity is already finishing.
     */
    private void dismissPopup(PopupWindow popupWindow) {
        if (popupWindow == null || isFinishing()) {
            return;
        }
        popupWindow.dismiss();
    }

    /**
     * Portrait ignores taps on the video. In landscape a visible bar slides out, and a hidden one
     * slides in and schedules its own hide after 3000 ms.
     */
    private void toggleTitleBar() {
        if (orientation != 1) {
            uiHandler.removeMessages(3);
            if (titleBarLandscape.getVisibility() == View.VISIBLE) {
                slideTitleOut();
            } else {
                slideTitleIn();
                uiHandler.sendEmptyMessageDelayed(3, 3000);
            }
        }
    }

    /**
     * The activity handles rotation itself: it stores the new orientation, closes the definition
     * popup (whose anchor button changes between layouts) and rebuilds the layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DebugLog.getComm().debug("onConfigurationChanged:" + newConfig.orientation);
        orientation = newConfig.orientation;
        dismissPopup(definitionPopup);
        applyOrientationLayout();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Landscape hides the portrait title and controls, makes the video, cover and control overlay
     * fill the parent (-1 is MATCH_PARENT) and schedules auto-hide. Portrait restores them,
     * cancels auto-hide and sizes the video to the saved portrait height, centred vertically. The
     * chronometers are swapped last so that a running timer stays visible.
     */
    private void applyOrientationLayout() {
        if (orientation == 2) {
            setFullScreenWindow(true);
            titleBar.setVisibility(View.GONE);
            operateLayout.setVisibility(View.GONE);
            titleBarLandscape.setVisibility(View.VISIBLE);
            chronometerLayout.setVisibility(View.GONE);
            surfaceViewButton.setVisibility(View.GONE);
            surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
            glSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
            coverImage.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
            controlView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
            uiHandler.removeMessages(3);
            uiHandler.sendEmptyMessageDelayed(3, 3000);
        } else {
            setFullScreenWindow(false);
            titleBar.setVisibility(View.VISIBLE);
            operateLayout.setVisibility(View.VISIBLE);
            titleBarLandscape.setVisibility(View.GONE);
            chronometerLayout.setVisibility(View.VISIBLE);
            surfaceViewButton.setVisibility(View.VISIBLE);
            uiHandler.removeMessages(3);
            DebugLog.getVideo().info("切换成竖屏 videoViewHeight = " + videoViewHeight);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, videoViewHeight);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, R.id.surfaceView_layout);
            surfaceView.setLayoutParams(layoutParams);
            glSurfaceView.setLayoutParams(layoutParams);
            coverImage.setLayoutParams(layoutParams);
            controlView.setLayoutParams(layoutParams);
        }
        syncChronometers();
    }

    /**
     * Sets or clears the window's full-screen and no-limits flags together, so that in landscape
     * the video can also cover the status bar area and in portrait the normal insets return.
     */
    private void setFullScreenWindow(boolean full) {
        if (isFinishingOrDestroyed()) {
            return;
        }
        if (full) { //设置全屏
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {    //设置半屏
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(params);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Greys all three entries, then highlights the one whose range holds videoQuality: (0,30] is
     * low, (30,60] normal, (60,100] high. It uses the configured font colour, or green when none
     * is set. A value outside those ranges highlights none.
     */
    private void showDefinitionPopup(View view) {
        if (surfaceView != null) {
            TextView high = definitionPopupView.findViewById(R.id.definitionHigh);
            high.setOnClickListener(this);
            high.setTextColor(getResources().getColor(R.color.gray));
            TextView normal = definitionPopupView.findViewById(R.id.definitionNormal);
            normal.setOnClickListener(this);
            normal.setTextColor(getResources().getColor(R.color.gray));
            TextView low = definitionPopupView.findViewById(R.id.definitionLow);
            low.setOnClickListener(this);
            low.setTextColor(getResources().getColor(R.color.gray));
            String definitionColor = AppSettingUtil.getFontColor();
            if (videoQuality > 0 && videoQuality <= 30) {
                if (!TextUtils.isEmpty(definitionColor)) {
                    low.setTextColor(Color.parseColor(definitionColor));
                } else {
                    low.setTextColor(getResources().getColor(R.color.green));
                }
            } else if (videoQuality > 30 && videoQuality <= 60) {
                if (!TextUtils.isEmpty(definitionColor)) {
                    normal.setTextColor(Color.parseColor(definitionColor));
                } else {
                    normal.setTextColor(getResources().getColor(R.color.green));
                }
            } else if (videoQuality > 60 && videoQuality <= 100) {
                if (!TextUtils.isEmpty(definitionColor)) {
                    high.setTextColor(Color.parseColor(definitionColor));
                } else {
                    high.setTextColor(getResources().getColor(R.color.green));
                }
            }
            // In landscape the popup drops below the button by one margin; in portrait it is
            // lifted above the button. For example, with a 300 px popup, a 100 px button and a 20
            // px margin the offset is -420, so the popup's bottom sits 20 px above the button's
            // top.
            int yOff = 0;

            if (view == definitionTextViewLandscape) {
                yOff = getResources().getDimensionPixelSize(R.dimen.margin_x2);
            } else {
                yOff = -(definitionPopupView.getMeasuredHeight() + view.getMeasuredHeight() + getResources().getDimensionPixelSize(R.dimen.margin_x2));
            }
            definitionPopup.showAsDropDown(view, 0, yOff);
        }
    }

    /**
     * Closes the popup and asks the device for the new quality. The local value, the label and the
     * saved preference change only when the device confirms. The preference is saved with true for
     * network state 1 and with false for state 2; other states are not saved. A failure keeps the
     * old quality.
     */
    private void setVideoQuality(final int quality) {

        definitionPopup.dismiss();
        if (!NetUtils.isNetworkAvailable(mAppContext)) {
            ToastUtil.showToastResIdWithLength(R.string.network_canot_work, 3, 0);
        } else {
            if (connection != null) {
                //连接大拿设备之后，调节视屏质量
                connection.setVideoQuality(0,channel, quality, new DeviceResultHandler() {
                            @Override
                            public void onSuccess(DeviceResult returnResult) {
                                videoQuality = quality;
                                updateDefinitionText(quality);
                                if (NetUtils.getNetworkState(mContext) == 1) {
                                    DanaleSharePreference.setVideoQuality(mContext, device.getUid(), quality, true);
                                } else if (NetUtils.getNetworkState(mContext) == 2) {
                                    DanaleSharePreference.setVideoQuality(mContext, device.getUid(), quality, false);
                                }
                            }

                            @Override
                            public void onFailure(DeviceResult returnResult, int errorCode) {
                            }
                        }
                );
            }
        }
    }

    /**
     * Maps a quality to its label, so 30 shows low, 60 normal and 90 high; values at or below 0 or
     * above 100 leave the label unchanged.
     */
    private void updateDefinitionText(int quality) {
        if (quality > 0 && quality <= 30) {
            definitionTextView.setText(R.string.ys_definition_low);
            definitionTextViewLandscape.setText(R.string.ys_definition_low);
        } else if (quality > 30 && quality <= 60) {
            definitionTextView.setText(R.string.ys_definition_normal);
            definitionTextViewLandscape.setText(R.string.ys_definition_normal);
        } else if (quality > 60 && quality <= 100) {
            definitionTextView.setText(R.string.ys_definition_high);
            definitionTextViewLandscape.setText(R.string.ys_definition_high);
        }
    }

    @Override
    public void onBarRightClick(View view) {
        super.onBarRightClick(view);
        openSettings();
    }

    /**
     * Publishes the platform device to the application object, then opens the settings screen with
     * the settings fragment name and the local device record.
     */
    private void openSettings() {
        ((ViHomeProApp) getApplication()).setDevice(platformDevice);
        Intent intent = new Intent();
        intent.setClass(this, DanaleSettingActivity.class);
        intent.putExtra("fragment_name", DanaleSettingFragment.class.getSimpleName());
        intent.putExtra("device", device);
        ActivityJumper.jump(this, DanaleSettingActivity.class, intent);
    }

    /**
     * Listens for firmware upgrade broadcasts. The null check means a retry that reaches
     * connectDevice again does not register a second receiver.
     */
    private void registerFirmwareReceiver() {
        if (firmwareReceiver == null) {
            firmwareReceiver = new FirmwareUpgradeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("FIRMWARE_UPGRADE_ACTION");
            registerReceiver(firmwareReceiver, intentFilter);
        }
    }

    /**
     * The left title-bar button leaves the same way back does: it marks the cover for saving and
     * stops sound playback at once.
     */
    @Override
    public void onBarLeftClick(View view) {
        super.onBarLeftClick(view);
        needSaveCover = true;
        stopAudioTrack();
    }

    /**
     * Handles the share-users query result, command 198. A successful result with at least one
     * share account opens the member list with that data; a failure or an empty list opens the
     * invite screen for this device's uid.
     */
    @Override
    public void onResultReturn(BaseEvent event) {
        super.onResultReturn(event);
        if (isFinishingOrDestroyed()) {
            return;
        }
        if (198 == event.getCmd()) {
            if (event.isSuccess()) {
                DanaleQueryShareUsersEvent danaleQueryShareUsersEvent = (DanaleQueryShareUsersEvent) event;
                DeviceShareBean deviceShareBean = danaleQueryShareUsersEvent.getDeviceShareBean();
                if (deviceShareBean != null && deviceShareBean.getShareAccoutBeenList() != null && deviceShareBean.getShareAccoutBeenList().size() > 0) {
                    //如果成功并且有结果,则跳转到共享成员管理页面,
                    Intent intent = new Intent(mAppContext, FamilyMemberActivity.class);
                    intent.putExtra("share_device_users", deviceShareBean);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mAppContext, FamilyInviteActivity.class);
                    intent.putExtra("uid", device.getUid());
                    startActivity(intent);
                }
            } else {
                //否则就跳转到邀请成员页面
                Intent intent = new Intent(mAppContext, FamilyInviteActivity.class);
                intent.putExtra("uid", device.getUid());
                startActivity(intent);
            }
        }
    }


    /**
     * Player callback once frames play. It hides the cover, enables the controls, cancels the
     * loading timeout and requests live audio if the saved sound state is on.
     */
    @Override
    public void onVideoPlaying(int arg0) {
        //播放成功回调,隐藏封面图片
        coverImage.setVisibility(View.GONE);
        videoOpened = true;
        setControlsEnabled(true);
        loadingTimer.stop();
        loadStateView.setLoadSuccessState();
        if (audioEnabled) {
            startLiveAudio();
        }
    }

    @Override
    public void onVideoSizeChange(int arg0, int arg1, int arg2) {
        //视频分辨率变化回调
    }

    /**
     * Player timeout: shows the failure, stops local playback and stops live video on the device,
     * so a retry starts fresh.
     */
    @Override
    public void onVideoTimout() {
        DebugLog.getVideo().info("onVideoTimeOut");
        //超时回调
        if (!isFinishingOrDestroyed()) {
            DebugLog.getCamera().info("danale camera connection timeout,please try again later");
            loadingTimer.stop();
            loadStateView.setLoadFailState();
            videoOpened = false;
            if (player != null) {
                player.stop(true);
            }
            if (connection != null) {
                connection.stopLiveVideo(0, channel, player, null);
            }
        }
    }

    /**
     * Snapshots are taken only while the video is open, and each is named with the current epoch
     * milliseconds.
     */
    private void capturePhoto() {
        if (videoOpened) {
            DanalePlayerCapture.captureScreenshot(this, "HomeMate_" + System.currentTimeMillis(), player);
        }
    }

    /**
     * Toggles talk on the connection. When neither talking nor talkStarting is set, it clears
     * talkPending and sends start request 36. SC20/SC30 models also mark talking, show the release
     * hint and voice animation at once, and cancel landscape auto-hide. Otherwise it clears
     * talking and sends stop request 35. Without a connection nothing happens.
     */
    private void startTalk() {
        if (connection != null) {
            if (!talking && !talkStarting) {
                talkPending = false;
                if (DeviceCapabilities.isSc20OrSc30Model(device != null ? device.getModel() : "")) {
                    DebugLog.getVideo().info("开对讲");
                    talking = true;
                    talkTextView.setText(R.string.release_stop_talk);
                    voiceLevelView.setVisibility(View.VISIBLE);
                    voiceLevelView.startAnimation();
                    voiceLevelViewLandscape.setVisibility(View.VISIBLE);
                    voiceLevelViewLandscape.startAnimation();
                    if (orientation == 2) {
                        uiHandler.removeMessages(3);
                    }
                }
                //开启大拿对讲
                connection.startTalkBack(36, channel, 101, 8000, 16, 1, new DanaDevSession.TalkBackInfo(), videoHandler);
            } else {
                //关闭大拿对讲
                DebugLog.getVideo().info("------onClickStartOrStopTalkBtn ---关对讲-----");
                // Clearing talking first makes the recording loop exit at its next check, before
                // the device has confirmed the stop.
                talking = false;
                connection.stopTalkBack(35, channel, videoHandler);
            }
        }
    }

    /**
     * 关闭对讲后重置界面，不释放对讲的资源
     *
     * @param onlyResetCoverText 为true时不重置对讲按钮文字
     */
    private void onTalkStopUi(boolean onlyResetCoverText) {
        // Resets the talk UI and restarts the 3000 ms auto-hide. Passing true keeps the button
        // text, as the recording-failure path does.
        DebugLog.getVideo().info("关对讲");
        if (!onlyResetCoverText) {
            talkTextView.setText(R.string.press_to_talk);
        }
        voiceLevelView.stopAnimation();
        voiceLevelView.setVisibility(View.INVISIBLE);
        voiceLevelViewLandscape.stopAnimation();
        voiceLevelViewLandscape.setVisibility(View.GONE);
        uiHandler.removeMessages(3);
        uiHandler.sendEmptyMessageDelayed(3, 3000);
    }

    /**
     * 关闭对讲成功后停止录音并重置对讲状态
     */
    private void stopTalkRelease() {
        // Runs when stop request 35 succeeds. talkPending stays set until the next startTalk, so a
        // start reply still in flight cannot turn talking back on; the recorder is stopped if it
        // was ever initialized.
        talkStarting = false;
        talkPending = true;
        if (audioRecord != null && audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
            audioRecord.stop();
        }
        talking = false;
        talkTextView.setActivated(false);
        talkImageView.setActivated(false);
    }

    private void onTalkFailedRelease() {
        // Stop request 35 failed, so the talk is treated as still open and the next toggle sends
        // the stop again.
        talking = true;
    }

    /**
     * Runs when start request 36 succeeds. With a usable recorder it sets talkStarting, and unless
     * a stop has already completed (talkPending), also marks talking and activates the buttons. It
     * then starts a background task that records and sends audio. Without a usable recorder it
     * only shows the microphone failure toast.
     */
    private void startTalkRecording() {
        if (isFinishingOrDestroyed()) {
            return;
        }
        if (audioRecord != null && audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
            talkStarting = true;
            if (!talkPending) {
                talking = true;
                talkTextView.setActivated(true);
                talkImageView.setActivated(true);
            }
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    return recordInBackground((Void[]) objects);
                }

                protected Integer recordInBackground(Void... unused) {
                    if (isFinishingOrDestroyed()) {
                        return 0;
                    }
                    // A startRecording failure is logged and the loop still runs; its reads then
                    // fail and end the task with result 1.
                    if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                        try {
                            audioRecord.startRecording();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            DebugLog.getComm().errorTrace(ex);
                            DebugLog.getVideo().info("开启录音失败");
                        }
                    }
                    // While talking is set, reads 320-byte chunks under recordLock and sends each
                    // one to the channel. A read of 0 or less while still talking returns 1, which
                    // the main thread reports as a microphone failure.
                    byte[] audioData = new byte[320];
                    while (talking) {
                        try {
                            recordLock.lock();
                            if (audioRecord != null && audioRecord.read(audioData, 0, audioData.length) <= 0 && talking) {
                                return 1;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            DebugLog.getComm().errorTrace(ex);
                        } finally {
                            recordLock.unlock();
                        }
                        if (connection != null) {
                            connection.sendTalkBackData(channel, audioData);
                        }
                    }
                    // Normal end after talking was cleared: the recorder is stopped, errors are
                    // ignored, and 0 is returned.
                    try {
                        if (audioRecord != null) {
                            audioRecord.stop();
                        }
                    } catch (Exception ignored) {
                    }
                    return 0;
                }

                @Override
                protected void onPostExecute(Object obj) {
                    this.handleRecordResult((Integer) obj);
                }

                // Only result 1 counts as a failure. It clears talking, resets the buttons and
                // voice animation but keeps the button text, and shows the microphone toast.
                protected void handleRecordResult(Integer result) {
                    if (result != null && result.intValue() == 1 && !isFinishingOrDestroyed()) {
                        talking = false;
                        talkTextView.setActivated(false);
                        talkImageView.setActivated(false);
                        onTalkStopUi(true);
                        ToastUtil.showToastResId(R.string.get_record_perssiom_fail);
                    }
                }
            }.execute(new Void[0]);
        } else {
            ToastUtil.showToastResId(R.string.get_record_perssiom_fail);
        }
    }

    /**
     * Start request 36 failed, so the talk stays closed.
     */
    private void onTalkFailure() {
        talking = false;
    }

    /**
     * Flips the local recording flag, updates both record buttons and asks DanalePlayerCapture to
     * start or stop recording from the player, then starts or stops the chronometers.
     */
    private void toggleRecord() {
        if (!recording) {
            recording = true;
            recordTextView.setActivated(true);
            recordImageView.setActivated(true);
            DanalePlayerCapture.toggleRecording(this, true,player);
        } else {
            recording = false;
            recordTextView.setActivated(false);
            recordImageView.setActivated(false);
            DanalePlayerCapture.toggleRecording(this, false,player);
        }
        updateTimers(recording);
    }

    /**
     * Starting resets both chronometers to now and shows the one that matches the orientation;
     * stopping stops and hides both.
     */
    private void updateTimers(boolean recording) {
        if (recording) {
            chronometer.setBase(SystemClock.elapsedRealtime());//计时器清零
            chronometerLandscape.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
            chronometerLandscape.start();
        } else {
            chronometer.stop();
            chronometerLandscape.stop();
            chronometer.setVisibility(View.GONE);
            chronometerLandscape.setVisibility(View.GONE);
        }

        if (orientation == 2) {
            if (recording) {
                chronometer.setVisibility(View.GONE);
                chronometerLandscape.setVisibility(View.VISIBLE);
            }
        } else {
            if (recording) {
                chronometer.setVisibility(View.VISIBLE);
                chronometerLandscape.setVisibility(View.GONE);
            }
        }
    }

    /**
     * After a rotation, moves a visible chronometer to the other orientation's slot; chronometers
     * that are hidden stay hidden.
     */
    private void syncChronometers() {
        if (orientation == 2) {
            if (chronometer.getVisibility() == View.VISIBLE) {
                chronometer.setVisibility(View.GONE);
                chronometerLandscape.setVisibility(View.VISIBLE);
            }
        } else if (chronometerLandscape.getVisibility() == View.VISIBLE) {
            chronometer.setVisibility(View.VISIBLE);
            chronometerLandscape.setVisibility(View.GONE);
        }
    }

    /**
     * Before the video is open, only the saved preference and the icon flip, and onVideoPlaying
     * applies them later. With the video open, the device request is sent and the state changes in
     * its callback, audioHandler or onAudioStopped.
     */
    private void toggleSound() {
        if (!videoOpened) {
            switchSoundState();
        } else if (audioEnabled) {
            stopLiveAudio();
        } else {
            startLiveAudio();
        }
    }

    private void switchSoundState() {
        if (audioEnabled) {
            audioEnabled = false;
            setAudioEnabled(audioEnabled, true);
        } else {
            audioEnabled = true;
            setAudioEnabled(audioEnabled, true);
        }
    }

    /**
     * save persists the value; initViews and refreshVideo pass false because they only reapply the
     * value already saved.
     */
    private void setAudioEnabled(boolean enabled, boolean save) {
        if (save) {
            DanaleSharePreference.saveDanaleCameraAudioState(mContext, enabled);
        }
        updateSoundIcon(enabled);
    }

    /**
     * Request id 37 routes success to onAudioStopped and failure to onAudioFailure.
     */
    private void stopLiveAudio() {
        if (connection != null) {
            connection.stopLiveAudio(37, channel, videoHandler);
        }
    }

    /**
     * Stop confirmed: saves sound as off and stops the track, leaving its release to
     * stopAudioTrack or to the next start.
     */
    private void onAudioStopped() {
        audioEnabled = false;
        DanaleSharePreference.saveDanaleCameraAudioState(mContext, audioEnabled);
        if (audioTrack != null) {
            audioTrack.stop();
        }
        if (!isFinishingOrDestroyed()) {
            updateSoundIcon(false);
        }
    }

    /**
     * The stop failed, so sound is still treated as on.
     */
    private void onAudioFailure() {
        audioEnabled = true;
    }

    /**
     * Asks the connection for live audio; the result handler is created once and reused. On
     * success it saves sound as on and, under audioLock, replaces any previous track with a new
     * streaming AudioTrack. The track is built from audioInfo (stereo or mono, 8-bit or 16-bit
     * PCM, minimal buffer) and then starts playing. If the track cannot be built, sound is turned
     * off and saved as off, and the icon follows the final state.
     */
    private void startLiveAudio() {
        if (connection != null) {
            final DanaDevSession.AudioInfo audioInfo = new DanaDevSession.AudioInfo();
            if (audioHandler == null) {
                audioHandler = new DeviceResultHandler() {
                    @Override
                    public void onSuccess(DeviceResult returnResult) {
                        audioEnabled = true;
                        DanaleSharePreference.saveDanaleCameraAudioState(mContext, audioEnabled);
                        try {
                            audioLock.lock();
                            if (audioTrack != null) { //先停掉前一个音频对象
                                audioTrack.stop();
                                audioTrack.release();
                                audioTrack = null;
                            }
                            int n = AudioTrack.getMinBufferSize(audioInfo.sampleRate,
                                    (audioInfo.getAudioTrack() == DanaDevSession.AudioTrack.STEREO) ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO,
                                    audioInfo.sampleBit == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT);
                            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioInfo.sampleRate,
                                    (audioInfo.getAudioTrack() == DanaDevSession.AudioTrack.STEREO) ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO,
                                    audioInfo.sampleBit == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT,
                                    n, AudioTrack.MODE_STREAM);
                            audioTrack.play();
                            DebugLog.getVideo().info("开声音");
                        } catch (IllegalStateException ex) {
                            ex.printStackTrace();
                            DebugLog.getComm().errorTrace(ex);
                            audioEnabled = false;
                            DanaleSharePreference.saveDanaleCameraAudioState(mContext, audioEnabled);
                        } catch (IllegalArgumentException ex) {
                            ex.printStackTrace();
                            DebugLog.getComm().errorTrace(ex);
                            audioEnabled = false;
                            DanaleSharePreference.saveDanaleCameraAudioState(mContext, audioEnabled);
                        } finally {
                            audioLock.unlock();
                        }
                        updateSoundIcon(audioEnabled);
                    }

                    @Override
                    public void onFailure(DeviceResult returnResult, int errorCode) {
                        // A failed start turns sound off locally without changing the saved
                        // preference.
                        audioEnabled = false;
                    }
                };
            }
            connection.startLiveAudio(0, channel, audioInfo, player, audioHandler);
        }
    }

    /**
     * Talk, photo and record buttons are enabled only while the video plays.
     */
    private void setControlsEnabled(boolean enabled) {
        talkTextView.setEnabled(enabled);
        talkImageView.setEnabled(enabled);
        photoTextView.setEnabled(enabled);
        photoImageView.setEnabled(enabled);
        recordTextView.setEnabled(enabled);
        recordImageView.setEnabled(enabled);
    }

    private void setCloudButtonsEnabled(boolean enabled) {
        DebugLog.getVideo().info("云录像和告警录像按钮状态更新，是否点亮：" + enabled);
        recordVideoCheckView.setEnabled(enabled);
        securityVideoView.setEnabled(enabled);
    }

    /**
     * Shared mode hides talk and the cloud and alarm entries and shows the two inset views
     * instead; passing false changes nothing.
     */
    private void setDisplayMode(boolean sharedMode) {
        if (sharedMode) {
            talkImageView.setVisibility(View.GONE);
            talkTextView.setVisibility(View.GONE);
            recordVideoCheckView.setVisibility(View.GONE);
            securityVideoView.setVisibility(View.GONE);
            inset1View.setVisibility(View.VISIBLE);
            inset2View.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Slides the landscape title bar up by its own height over animDuration and hides it when the
     * animation ends.
     */
    private void slideTitleOut() {
        if (titleBarLandscape != null) {
            int translateHeight = titleBarLandscape.getHeight();
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -translateHeight);
            translateAnimation.setDuration(animDuration);
            translateAnimation.setRepeatCount(0);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    titleBarLandscape.setVisibility(View.GONE);
                }
            });
            titleBarLandscape.startAnimation(translateAnimation);
        }
    }

    /**
     * Slides the bar down from above. It becomes visible only when the animation ends, and only if
     * the screen is still landscape, so a rotation during the slide leaves it hidden.
     */
    private void slideTitleIn() {
        if (titleBarLandscape != null) {
            int translateHeight = titleBarLandscape.getHeight();
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -translateHeight, 0);
            translateAnimation.setDuration(animDuration);
            translateAnimation.setRepeatCount(0);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    if (orientation == 2) {
                        titleBarLandscape.setVisibility(View.VISIBLE);
                    }
                }
            });
            titleBarLandscape.startAnimation(translateAnimation);
        }
    }

    /**
     * A single handler serves video, talk and audio-stop requests, and the request id selects the
     * action: 33 reopen, 34 first open, 35 stop talk, 36 start talk, 37 stop audio. Successes are
     * ignored once the activity is finishing; among the failure paths, only the two video-open
     * handlers check for that, because they touch views.
     */
    private void createResultHandler() {
        videoHandler = new DeviceResultHandler() {
            @Override
            public void onSuccess(DeviceResult returnResult) {
                if (returnResult != null && !isFinishingOrDestroyed()) {
                    int cmd = returnResult.getRequestId();
                    if (cmd == 33) {
                        onStartLiveSuccess();
                    } else if (cmd == 34) {
                        onLiveVideoStarted(returnResult);
                    } else if (cmd == 35) {
                        stopTalkRelease();
                        DebugLog.getVideo().info("关闭对讲成功");
                    } else if (cmd == 36) {
                        startTalkRecording();
                        DebugLog.getVideo().info("开启对讲成功");
                    } else if (cmd == 37) {
                        onAudioStopped();
                    }
                }
            }

            @Override
            public void onFailure(DeviceResult returnResult, int errorCode) {
                if (returnResult != null) {
                    int cmd = returnResult.getRequestId();
                    if (cmd == 33) {
                        onStartLiveRetryFailure();
                    } else if (cmd == 34) {
                        onStartLiveFailure();
                    } else if (cmd == 35) {
                        onTalkFailedRelease();
                    } else if (cmd == 36) {
                        onTalkFailure();
                    } else if (cmd == 37) {
                        onAudioFailure();
                    }
                }
            }
        };
    }

    private boolean sharedDevice = false;
    private View inset1View;
    private View inset2View;
    /**
     * Set while a firmware upgrade is waiting. It blocks refreshVideo and allows a retry even for
     * an offline device.
     */
    private boolean upgrading = false;

    /**
     * 接收固件升级进度广播
     */
    private class FirmwareUpgradeReceiver extends BroadcastReceiver {
        /**
         * WAITING_FOR_UPDATE sets the upgrade flag; with a positive countdown while resumed, it
         * also disables the controls and shows the progress. UPDATE_SUCCESS clears the flag and
         * calls refreshVideo, which still needs stopped to be set. UPDATE_TIMEOUT only clears the
         * flag.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("FIRMWARE_UPGRADE_ACTION".equals(intent.getAction())) {
                RomUpdateInfo.RomUpdateState romUpdateState = (RomUpdateInfo.RomUpdateState) intent
                        .getSerializableExtra("FIRMWARE_UPGRADE_PROGRESS");
                int percent = intent.getIntExtra(
                        "FIRMWARE_UPGRADE_PROGRESS_COUNTDOWN", -1);
                if (romUpdateState == RomUpdateInfo.RomUpdateState.WAITING_FOR_UPDATE) {
                    if (percent > 0 && isResumed) {
                        setControlsEnabled(false);
                        loadStateView.setFirmWareUpgradeState(getString(
                                R.string.line_video_fireware_upgrade, "" + percent));
                    }
                    upgrading = true;
                } else if (romUpdateState == RomUpdateInfo.RomUpdateState.UPDATE_SUCCESS) {
                    upgrading = false;
                    refreshVideo();
                } else if (romUpdateState == RomUpdateInfo.RomUpdateState.UPDATE_TIMEOUT) {
                    upgrading = false;
                }
            }
        }
    }

    /**
     * Called from onDestroy. It drops references to views, player and handlers, swaps in an empty
     * layout and unregisters the firmware receiver. It also asks the talk controller to save its
     * hidden state and clears the device published to the application.
     */
    private void releaseResources() {
        videoController = null;
        talking = false;
        if (controllerRef != null) {
            controllerRef.clear();
            controllerRef = null;
        }
        player = null;
        platformDevice = null;
        glSurfaceView = null;
        surfaceView = null;
        titleBar = null;
        definitionPopup = null;
        definitionPopupView = null;
        titleBarLandscape = null;
        setContentView(R.layout.view_null);
        if (videoHandler != null) {
            videoHandler = null;
        }
        if (audioHandler != null) {
            audioHandler = null;
        }
        if (firmwareReceiver != null) {
            unregisterReceiver(firmwareReceiver);
            firmwareReceiver = null;
        }
        if (talkController != null) {
            talkController.saveHidden(mContext, true);
        }
        ((ViHomeProApp) getApplication()).setDevice(null);
        System.gc();
    }

    /**
     * Picks the sound or mute drawables for both layouts; the text is set to the same string
     * either way.
     */
    private void updateSoundIcon(boolean enabled) {
        if (enabled) {
            soundTextView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.danale_icon_sound_vertical_selector), null, null);
            soundImageViewLandscape.setImageResource(R.drawable.danale_icon_sound_landscape_selector);
        } else {
            soundTextView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.danale_icon_mute_vertical_selector), null, null);
            soundImageViewLandscape.setImageResource(R.drawable.danale_icon_mute_landscape_selector);
        }
        soundTextView.setText(R.string.danale_mute);
    }

    /**
     * Press-and-hold talk is limited to SC20/SC30 models, and a null device counts as unsupported.
     */
    private boolean isTalkSupported(com.zenlavex.homemate.bo.Device camera) {
        return camera != null && DeviceCapabilities.isSc20OrSc30Model(camera.getModel());
    }

    /**
     * Once microphone permission is granted, the recorder is rebuilt so talk uses one created with
     * the permission in place. Click-talk models then start talk, while press-and-hold models wait
     * for the next long press.
     */
    @Override
    public void showPermissionGranted(String permission) {
        if ("android.permission.RECORD_AUDIO".equals(permission)) {
            DebugLog.getVideo().info("--触发点击对讲---");
            releaseRecorder();
            createAudioRecord();
            if (!isTalkSupported(device)) {
                startTalk();
            }
        }
    }

    @Override
    public void showPermissionDenied(String permission, boolean permanentlyDenied) {
        if ("android.permission.RECORD_AUDIO".equals(permission)) {
            ToastUtil.showToastResId(R.string.get_record_perssiom_fail);
        }
    }

    /**
     * 设置悬浮
     */
    private void toggleDrift() {
        // Flips the per-device home drift preference and shows the new state's icon. Turning drift
        // on clears it from other drift-capable devices in the same room. A "device" view event is
        // posted afterwards.
        if (device != null) {
            boolean isDrift = HomeDriftPrefs.isHomeDrift(device.getDeviceId());
            if (!isDrift) {
                driftView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.homepage_drift_open_select), null, null);
            } else {
                driftView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.homepage_drift_cloase_select), null, null);
            }
            HomeDriftPrefs.setHomeDrift(device.getDeviceId(), !isDrift);
            //每个房间只有一个设备可以设置悬浮
            if (isDrift == false) {
                clearOtherDrifts();
            }
            ViewEvent.postViewEvent("device");
        }
    }

    /**
     * 清除同房间其他可悬浮设备的悬浮状态
     */
    private void clearOtherDrifts() {
        // Only SC10/SN10 devices in this room of the current family, other than this one, are
        // switched off; the query passes device type 3.
        DeviceDao deviceDao = DeviceDao.getInstance();
        String roomId = device.getRoomId();
        List<com.zenlavex.homemate.bo.Device> devices = deviceDao.queryDevicesByType(FamilyManager.getCurrentFamilyId(), roomId, 3);
        for (com.zenlavex.homemate.bo.Device roomDevice : devices) {
            //如果不是当前设备，且可以设置悬浮的设备，且该设备当前处于悬浮状态，则要置为非悬浮状态
            if (!roomDevice.getDeviceId().equals(device.getDeviceId()) && DeviceCapabilities.isSc10OrSn10Device(roomDevice)
                    && HomeDriftPrefs.isHomeDrift(roomDevice.getDeviceId())) {
                HomeDriftPrefs.setHomeDrift(roomDevice.getDeviceId(), false);
            }
        }
    }

    /**
     * 刷新/初始化悬浮图标显示状态
     */
    private void refreshDriftState() {
        // Shows the stored drift state. It is called from initViews and onResume, so changes made
        // elsewhere appear on return.
        if (device != null) {
            boolean drift = HomeDriftPrefs.isHomeDrift(device.getDeviceId());
            DebugLog.getVideo().info(device.getDeviceId() + " 查询到的悬浮为=" + drift);
            if (drift) {
                driftView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.homepage_drift_open_select), null, null);
            } else {
                driftView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.homepage_drift_cloase_select), null, null);
            }
        }
    }
}
