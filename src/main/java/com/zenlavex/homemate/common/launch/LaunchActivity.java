/*
 * Runs the splash screen: it starts background setup, asks for storage permissions, optionally
 * shows an ad with a skip countdown, then opens the login, main or family-join screen. Every step
 * after the permission result travels as a message on one main-looper handler. Message 1 enters
 * the app, 3 is a countdown tick, 4 opens login and finishes, and 5 only finishes. The Dexter
 * callbacks and the ad image loader post these messages, and enterApp chooses the next screen from
 * the session state and the data version read in onCreate. Handler messages are cleared before
 * each exit, so a late countdown or timeout cannot call enterApp a second time.
 */
package com.zenlavex.homemate.common.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.common.ad.ADInfo;
import com.zenlavex.homemate.common.ad.AdInfoStore;
import com.zenlavex.homemate.common.ad.AdLoader;
import com.zenlavex.homemate.common.log.LogFileWriter;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.location.LocationResultHandler;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.common.main.MainPresenter;
import com.zenlavex.homemate.core.SessionManager;
import com.zenlavex.homemate.device.home.InitBgIntentService;
import com.zenlavex.homemate.permission.PermissionErrorListener;
import com.zenlavex.homemate.image.ImageLoadListener;
import com.zenlavex.homemate.image.ImageLoader;
import com.zenlavex.homemate.model.AdvClickReporter;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.heartbeat.HeartbeatTimeStore;
import com.zenlavex.homemate.model.login.LoginParam;
import com.zenlavex.homemate.prefs.AppBackgroundTime;
import com.zenlavex.homemate.prefs.AppPrefs;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.roomfloor.util.RoomImageUtil;
import com.zenlavex.homemate.service.ServiceStarter;
import com.zenlavex.homemate.service.ViCenterService;
import com.zenlavex.homemate.uart.UartManager;
import com.zenlavex.homemate.update.AppUpdateManager;
import com.zenlavex.homemate.user.LoginActivity;
import com.zenlavex.homemate.user.family.join.FamilyJoinActivity;
import com.zenlavex.homemate.user.store.StoreActivity;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.LoginNotifier;
import com.zenlavex.homemate.util.StringUtil;
import com.tencent.stat.StatService;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户启动APP（闪屏界面）页面
 */
public class LaunchActivity extends Activity implements View.OnClickListener {

    /**
     * Application context from ViHomeProApp, used for prefs, stats, ad lookup and session checks
     * instead of the activity.
     */
    private Context appContext;
    private LinearLayout adLayout;
    private ImageView adImageView;
    private TextView countdownTextView;
    /**
     * Set first thing in onCreate; goToMain logs the time elapsed since then as the splash cost.
     */
    private long startTime;
    // the data version stored before this start (onPause stores the running one, and the permission
    // screen over the splash pauses it before enterApp reads it)
    private int storedDataVersion;

    /**
     * Message code that triggers enterApp; the other codes (3, 4, 5) are written as literals in
     * handleMessage and startCountdown.
     */
    private final int enterMessage = 1;
    private MultiplePermissionsListener permissionListener;
    /**
     * Bound to the main looper, so every branch runs on the UI thread and may touch views and
     * start activities directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == enterMessage) {
                // 进入应用
                DebugLog.getFlowLog().debug("========enter========");
                enterApp();
            } else if (what == 3) {
                // arg1 holds the seconds left before this tick. Example: a chain started with 3
                // shows 2, then 1, then 0, and enters on the third tick.
                int countdownCounter = msg.arg1;
                // 倒计时
                DebugLog.getFlowLog().debug("========countdown========" + countdownCounter);
                // Pre-decrement, so a chain started with 0 becomes -1, skips the text update and
                // enters at once; startCountdown(0, 0L) relies on this.
                if (--countdownCounter >= 0) {
                    // 更新倒计时
                    updateCountdownText(countdownCounter);
                }
                // At zero the text view is already hidden by updateCountdownText(0); the countdown
                // stops and entry goes through skipCountdown rather than rescheduling.
                if (countdownCounter <= 0) {
                    cancelCountdown();
                    // 秒数耗尽后进入应用
                    skipCountdown();
                } else {
                    startCountdown(countdownCounter, 1000L);
                }
            } else if (what == 4) {
                // 跳转到登录页，不自动登录
                goToLogin(false, false);
                // goToLogin(false, ...) does not finish the activity, so this branch finishes it
                // after clearing whatever is still queued.
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                finish();
            } else if (what == 5) {
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.getComm().info("=====================Start App=====================");
        // The stored version is read before super.onCreate and before any onPause, because onPause
        // overwrites it with the running version.
        startTime = System.currentTimeMillis();
        appContext = ViHomeProApp.getAppContext();
        storedDataVersion = AppPrefs.getAppDataVersion(appContext);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        // The launching intent's extras and data string are only logged here; goToMain reads
        // "message" and "data" again when it builds the main screen intent.
        Intent fcmIntent = getIntent();
        if (fcmIntent.hasExtra("data")) {
            DebugLog.getCommAlt().info("data is " + fcmIntent.getStringExtra("data"));
        }
        if (fcmIntent.hasExtra("notification")) {
            DebugLog.getCommAlt().info("notification is " + fcmIntent.getStringExtra("notification"));
        }
        Bundle fcmBundle = fcmIntent.getExtras();
        String dataStr = fcmIntent.getDataString();
        DebugLog.getCommAlt().debug("fcmIntent:" + fcmIntent + "\nfcmBundle:" + fcmBundle + "\ndataStr:" + dataStr);

        UartManager.getInstance().init();

        // Starts InitBgIntentService right away, in parallel with the permission request, so its
        // work does not wait for the splash flow.
        startService(new Intent(this, InitBgIntentService.class));
        initViews();
        // Everything that follows starts from a Dexter callback; onCreate itself never navigates.
        requestPermissions();
        StatService.trackCustomEvent(this, "onLaunch");
    }

    /**
     * 初始化布局。
     */
    private void initViews() {
        adLayout = (LinearLayout) findViewById(R.id.ll_ad_layout);
        adImageView = (ImageView) findViewById(R.id.iv_launch_ad);
        countdownTextView = (TextView) findViewById(R.id.tv_countdown);
    }

    /**
     * 检测手机SDCard读写权限
     */
    private void requestPermissions() {
        permissionListener = new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // If either storage permission is denied, the app enters at once and skips the ad,
                // log rotation and image preload.
                if (report.getDeniedPermissionResponses() != null
                        && report.getDeniedPermissionResponses().size() > 0) {
                    DebugLog.getCommAlt().warn("没有SDCard权限");
                    handler.sendEmptyMessage(enterMessage);
                } else {
                    // Log file rotation runs only on the granted branch, where file writes to
                    // external storage are permitted.
                    if (DebugLog.isDebugEnabled()) {
                        LogFileWriter.getInstance(appContext).clearAndRotate();
                    }
                    DebugLog.getCommAlt().info("有SDCard权限");
                    showAd();

                    String roomImageCachePath = RoomImageUtil.getDefaultImagePath(RoomImageUtil.ImageType.ROOM_BG);
                    ImageLoader.getInstance().loadImage("file://" + roomImageCachePath);
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                           PermissionToken permissionToken) {
                DebugLog.getCommAlt().debug(permissions + ",permissionToken:" + permissionToken);
                // Continuing the request lets the system permission dialog appear; a null token
                // falls back to entering directly.
                if (permissionToken != null) {
                    permissionToken.continuePermissionRequest();
                } else {
                    handler.sendEmptyMessage(enterMessage);
                }
            }
        };

        // The check is asynchronous; on a Dexter error the default handling runs first, then the
        // app enters without an ad.
        Dexter.withActivity(this)
                .withPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .withListener(permissionListener).withErrorListener(new PermissionErrorListener() {
                     @Override
                     public void onError(DexterError error) {
                         super.onError(error);
                         handler.sendEmptyMessage(enterMessage);
                     }
                 }
                ).check();
    }

    /**
     * 展示广告栏
     */
    private void showAd() {
        // Each branch ends in exactly one entry path: the image loader callbacks, a direct zero
        // countdown, or the 5-second fallback.
        if (AdLoader.shouldShowAd(this)) {
            ADInfo adInfo = AdInfoStore.loadAdInfo(appContext,
                    UserPrefs.getCurrentUserId(appContext));
            if (adInfo != null && adInfo.isTarget()) {
                // 上报广告展示
                StatService.trackCustomKVEvent(appContext, getString(R.string.MTAClick_Ad_show), null);
                // 加载广告信息
                String image = adInfo.getImage();
                //初始化
                ImageLoader.getInstance().init(appContext);
                // 图片加载超过5秒则直接进入
                handler.sendEmptyMessageDelayed(enterMessage, 5 * 1000L);
                // Every loader callback first removes the 5-second fallback message, so entry only
                // follows the countdown it starts.
                ImageLoader.getInstance().display(image, adImageView, new ImageLoadListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // 无处理
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, Throwable throwable) {
                        // 加载图片失败
                        handler.removeMessages(enterMessage);
                        // 不倒计时，直接进入
                        startCountdown(0, 0L);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        handler.removeMessages(enterMessage);
                        // 显示跳过布局
                        adLayout.setVisibility(View.VISIBLE);
                        // 给控件添加点击事件
                        adImageView.setOnClickListener(LaunchActivity.this);
                        countdownTextView.setOnClickListener(LaunchActivity.this);
                        AdLoader adLoader = new AdLoader(LaunchActivity.this);
                        if (adLoader != null) {
                            // getAdTime gives the countdown in seconds. Example: with 5, ticks at
                            // 1 to 5 seconds show 4, 3, 2, 1, then hide the text and enter.
                            int countdown = adLoader.getAdTime(LaunchActivity.this);
                            // 秒数减一后延时1秒执行
                            startCountdown(countdown, 1000L);
                        } else {
                            DebugLog.getAdLog().error("无法查询到广告持续时间，默认1s");
                            // 秒数减一后延时1秒执行
                            startCountdown(0, 1000L);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        // 加载图片取消
                        handler.removeMessages(enterMessage);
                        // 不倒计时，直接进入
                        startCountdown(0, 0L);
                    }
                });
            } else {
                // 广告信息不存在或者不是目标广告，直接进入
                startCountdown(0, 0L);
            }
        } else {
            DebugLog.getAdLog().info("showAdInfo() false");
            // 不显示广告，直接进入
            startCountdown(0, 0L);
        }
    }

    /**
     * 根据登录状态进入主界面或登录页
     */
    private void enterApp() {
        DebugLog.getCommAlt().debugCaller();
        long enterTime = System.currentTimeMillis();
        // The session state decides the branch below: main screen with a background re-login, or
        // the login page.
        boolean logined = SessionManager.getInstance(appContext).checkLogined();

        // First-install and upgrade detection are only logged here; the family upgrade rule below
        // uses storedDataVersion instead.
        if (AppUtils.isVersionUnavailable(appContext)) {
            DebugLog.getCommAlt().debug("第一次启动app");
        } else if (AppUtils.isVersionOlder(appContext)) {// 升级app后第一次打开app。
            DebugLog.getCommAlt().debug("升级app后第一次打开app");
        }
        HeartbeatTimeStore.initPreferences();
        if (logined) {
            DebugLog.getCommAlt().info("用户登录过，进入首页");
            // 从不支持家庭的低版本升级时，跳转到登录页重新登录
            int lastAppVerCode = storedDataVersion;
            int curAppVerCode = AppUtils.getVersionCode(appContext);
            DebugLog.getCommAlt().debug("curAppVerCode:" + curAppVerCode + ",lastAppVerCode:" + lastAppVerCode);
            // Example: a stored 22000000 with a current 23000400 sends the user to login, which
            // finishes the splash. The return skips setIsActive, the static resets and
            // checkUpdate.
            if (lastAppVerCode < 23000300 && lastAppVerCode < curAppVerCode) {
                DebugLog.getCommAlt().warn("用户从低版本升级，低版本不支持家庭，跳转到登录页面重新登录。");
                goToLogin(true, false);
                return;
            }
            //重置前后台时间记录
            AppBackgroundTime.clearBackgroundTime(appContext);

            String userName = UserPrefs.getLastLoginUserName(appContext);
            // Login runs as a background service using the last user name, its stored MD5 password
            // and the current family id, while goToMain opens the main screen.
            LoginParam param = LoginParam.getLoginServerParam(userName, UserPrefs.getMd5Password(appContext, userName), FamilyManager.getCurrentFamilyId());
            param.needSaveLastLoginUserName = true;
            param.startApp = true;
            LoginNotifier.startLoginService(appContext, param, LaunchActivity.class.getSimpleName());
            // Passes 1, which goToMain writes as the bottom tab and both login result extras.
            goToMain(1);
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            finish();
        } else {
            // No session: starts ViCenterService, then posts message 4 instead of navigating here,
            // so the rest of enterApp runs before the login screen opens.
            Intent intent = new Intent(this, ViCenterService.class);
            intent.putExtra("intentSourcce", getClass().getSimpleName());
            ServiceStarter.startServiceSafely(this, intent);
            // 未登录进入登录页
            handler.sendEmptyMessage(4);
        }

        // Runs for the logged-in branch and the not-logged-in branch; it marks the app active and
        // resets the static unbind and locating flags.
        ViHomeApplication.getInstance().setIsActive(true);

        MainPresenter.hasCheckedUnbind = false;
        LocationResultHandler.locating = false;
        checkUpdate();
        DebugLog.getCommAlt().info("Cost " + (System.currentTimeMillis() - enterTime) + "ms");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with decrementLock in onStop so the lock count stays balanced while the splash is
        // visible.
        ActivityStack.getInstance().incrementLock();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityStack.getInstance().decrementLock();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Validity is checked again against freshly loaded ad info, so a click after the ad
            // expires does nothing and the countdown keeps running.
            case R.id.iv_launch_ad:
                // ---------广告有效期内 点击有效----------------------------------------
                ADInfo info = AdInfoStore.loadAdInfo(
                        appContext, UserPrefs.getCurrentUserId(appContext));
                if (AdLoader.isShowAd(info)) {
                    // 上报广告点击
                    StatService.trackCustomKVEvent(appContext, getString(R.string.MTAClick_Ad_Click), null);
                    DebugLog.getCommAlt().info("用户点击了广告，进入广告页面。");
                    // 点击广告记录
                    AdvClickReporter.reportAdvClick("1", "1");
                    // The countdown is stopped and goToMain runs first, so the main or family-join
                    // screen is started before the store page.
                    cancelCountdown();

                    goToMain(1);
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    // 进入广告页面
                    Intent intent = new Intent(this, StoreActivity.class);
                    // The ad info is loaded again for the store page rather than reusing the
                    // checked copy.
                    intent.putExtra("adInfo", AdInfoStore.loadAdInfo(appContext,
                            UserPrefs.getCurrentUserId(appContext)));
                    startActivity(intent);
                    finish();
                } else {
                    //--------广告有效期外点击无效----------------------------------------------------------
                    DebugLog.getCommAlt().warn("不处理点击广告事件或者不显示广告");
                }
                break;
            // Tapping the countdown skips the rest of it and enters right away.
            case R.id.tv_countdown:
                // 界面跳转
                cancelCountdown();
                // 跳过倒计时，直接进入
                skipCountdown();
                break;
            default:
                break;
        }

    }

    /**
     * 开始倒计时
     *
     * @param countdown         剩余秒数
     * @param updateDelayMillis 延时毫秒数
     */
    private void startCountdown(int countdown, long updateDelayMillis) {
        try {
            // 先移除已有的倒计时消息
            handler.removeMessages(3);
            Message countdownMsg = handler.obtainMessage(3);
            // 剩余秒数
            countdownMsg.arg1 = countdown;
            // Errors are only logged; if scheduling fails, no tick is posted and nothing in this
            // method enters the app.
            handler.sendMessageDelayed(countdownMsg, updateDelayMillis);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getFlowLog().errorTrace(e);
        }
    }

    /**
     * 取消倒计时
     */
    private void cancelCountdown() {
        DebugLog.getCommAlt().debugCaller();
        handler.removeMessages(3);
    }

    /**
     * 更新跳过界面文字描述
     *
     * @param countdown 剩余秒数
     */
    private void updateCountdownText(int countdown) {
        // Hidden when the count reaches zero, so the last tick before entry does not show "0".
        countdownTextView.setVisibility(countdown > 0 ? View.VISIBLE : View.GONE);
        countdownTextView.setText(String.format(getString(R.string.launch_countdown), countdown));
    }

    /**
     * 跳过倒计时
     */
    private void skipCountdown() {
        // 立即进入
        handler.removeMessages(enterMessage);
        // Any pending entry message, such as the 5-second ad fallback, is removed first so this
        // path calls enterApp only once.
        handler.sendEmptyMessage(enterMessage);
    }

    /**
     * 删除旧版本安装包
     */
    private void checkUpdate() {
        // 删除旧版文件
        AppUpdateManager.deleteApkFile(getApplicationContext(), AppUtils.getVersionCode(getApplicationContext()));
    }

    /**
     * 进入主界面
     *
     * @param type 底部标签类型及登录结果
     */
    private void goToMain(int type) {
        // With no family list and no current family id, the family-join screen opens instead, and
        // the tab and push message extras are dropped.
        if (FamilyManager.isFamilyListEmpty(appContext) && TextUtils.isEmpty(FamilyManager.getCurrentFamilyId())) {
            DebugLog.getCommAlt().debug(UserPrefs.getCurrentUserId(appContext) + " has none family,go to empty family view.");
            startActivity(new Intent(this, FamilyJoinActivity.class));
            finish();
        } else {
            // Voice-control and tab values are forwarded from the launching intent, defaulting to
            // false and 0.
            boolean isVoiceControl = getIntent().getBooleanExtra("is_voice_control", false);
            int tab = getIntent().getIntExtra("tab", 0);
            // 跳转到主界面
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("bottomTabType", type);
            // The same type value is also written under the login-result keys.
            intent.putExtra("loginResult", type);
            intent.putExtra("loginServerResult", type);
            intent.putExtra("startApp", true);
            intent.putExtra("toMainSource", LaunchActivity.class.getSimpleName());
            intent.putExtra("is_voice_control", isVoiceControl);
            intent.putExtra("tab", tab);
            Intent fcmIntent = getIntent();
            if (fcmIntent != null) {
                Bundle extra = fcmIntent.getExtras();
                if (extra != null) {
                    // A plain "message" extra is preferred. Otherwise the "data" extra is parsed
                    // as JSON and its "message" field forwarded, with optString giving an empty
                    // string when absent.
                    if (!StringUtil.isEmpty(extra.getString("message"))) {
                        intent.putExtra("message", extra.getString("message"));
                    } else if (extra.containsKey("data")) {
                        String data = extra.getString("data");
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String message = jsonObject.optString("message");
                            intent.putExtra("message", message);
                        } catch (JSONException e) {
                            // Invalid JSON is only printed; the main screen then starts without a
                            // message extra.
                            e.printStackTrace();
                        }
                    }
                }
            }
            startActivity(intent);
            finish();
        }
        DebugLog.getComm().debug("cost " + (System.currentTimeMillis() - startTime) + "ms");
    }

    /**
     * 进入用户登陆页
     *
     * @param remove     是否结束当前activity
     * @param autoLogin  是否自动登录
     */
    private void goToLogin(boolean remove, boolean autoLogin) {
        // Clearing every pending message stops a queued countdown or timeout from calling enterApp
        // after login opens.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        Intent goIntent = new Intent(this, LoginActivity.class);
        goIntent.putExtra("login_entry", "GuideActivity");
        goIntent.putExtra("launch", true);
        // The caller decides auto-login; both call sites here pass false.
        goIntent.putExtra("isAutoLogin", autoLogin);
        goIntent.putExtra("toMainSource", LaunchActivity.class.getSimpleName());
        startActivity(goIntent);
        // The same animation is used for enter and exit.
        overridePendingTransition(R.anim.login_enter, R.anim.login_enter);
        // The upgrade path finishes here; the message 4 path finishes in the handler instead.
        if (remove) {
            finish();
        }
    }

	@Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including when the permission dialog covers the splash, so only the
        // onCreate copy holds the value from before this start.
        AppPrefs.saveAppDataVersion(appContext);
		DebugLog.getCommAlt().debugCaller();
        
    }
	
	/**
	 * Back is ignored, so the splash leaves only through the handler and click paths.
	 */
	@Override
	public void onBackPressed() {
		// 屏蔽返回键
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.getCommAlt().debugCaller();
        // Clears queued ticks and entry messages so none run against the destroyed activity, then
        // detaches the click listeners and swaps in an empty layout.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        adImageView.setOnClickListener(null);
        countdownTextView.setOnClickListener(null);
        permissionListener = null;
        setContentView(R.layout.view_null);
    }
}
