/*
 * Runs the main screen's startup, resume, new-intent and teardown work for a BaseActivity and
 * reports results to a MainContract.DeviceAddListener view. init checks network and login state,
 * then queues work on one Handler: an upgrade check, a debounced refresh, an unbind-device check
 * and a repeating countdown query. Slow checks run on ThreadManager workers and post their results
 * back through that Handler, so view updates happen on the Handler's thread. EventBus events
 * (MainEvent, FeedBackEvent, GatewayServerEvent) drive navigation, progress and tips. The expected
 * order is constructor, init, onResume (repeatable), onNewIntent, then onDestroy; the logout paths
 * also run the same exitApp teardown.
 */
package com.zenlavex.homemate.common.main;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.danale.video.sdk.Danale;
import com.danale.video.sdk.service.DanaleService;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.infopush.SetLocationAutomationMsg;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.LoadDataActivity;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.common.ad.AdLoader;
import com.zenlavex.homemate.common.ad.ScreenRatioHelper;
import com.zenlavex.homemate.common.appwidget.WidgetUpdateEvent;
import com.zenlavex.homemate.common.infopush.InfoPushManager;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.util.ThreadManager;
import com.zenlavex.homemate.common.launch.GuideActivity;
import com.zenlavex.homemate.common.launch.GuidePageActivity;
import com.zenlavex.homemate.common.launch.LaunchActivity;
import com.zenlavex.homemate.core.SessionManager;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.core.load.LoadManager;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.data.ErrorMessageResolver;
import com.zenlavex.homemate.device.ChinatelecomDialogActivity;
import com.zenlavex.homemate.device.HopeMusic.MusicContext;
import com.zenlavex.homemate.device.home.fastcontrol.FastControlEvent;
import com.zenlavex.homemate.device.hub.HubEvent;
import com.zenlavex.homemate.device.magiccube.MagicCubeRefreshEvent;
import com.zenlavex.homemate.device.unbind.UnbindChecker;
import com.zenlavex.homemate.device.hub.HubUpdateActivity;
import com.zenlavex.homemate.event.FeedBackEvent;
import com.zenlavex.homemate.event.GatewayServerEvent;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.event.gateway.HubUpgradeEvent;
import com.zenlavex.homemate.event.login.Login365Event;
import com.zenlavex.homemate.event.main.LoadDataEvent;
import com.zenlavex.homemate.prefs.AppBackgroundTime;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.prefs.VersionPrefs;
import com.zenlavex.homemate.feedback.FeedBackService;
import com.zenlavex.homemate.core.message.ConnectionManager;
import com.zenlavex.homemate.model.ErrorReporter;
import com.zenlavex.homemate.model.device.status.DeviceStatusManager;
import com.zenlavex.homemate.model.family.FamilyCache;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.login.LoginManager;
import com.zenlavex.homemate.model.login.LoginParam;
import com.zenlavex.homemate.model.main.MainEvent;
import com.zenlavex.homemate.model.push.InfoPushMsg;
import com.zenlavex.homemate.model.push.PushNotificationManager;
import com.zenlavex.homemate.push.fcm.PushMessageParser;
import com.zenlavex.homemate.scenelinkage.locationTip.ActivityLauncher;
import com.zenlavex.homemate.scenelinkage.locationTip.LocationAutomationChecker;
import com.zenlavex.homemate.scenelinkage.locationTip.LocationFetcher;
import com.zenlavex.homemate.security.SecurityHelper;
import com.zenlavex.homemate.update.ApkDownloadCallback;
import com.zenlavex.homemate.update.InstallChecker;
import com.zenlavex.homemate.update.UpdateInfo;
import com.zenlavex.homemate.update.AppUpdateManager;
import com.zenlavex.homemate.update.UpdateInfoCache;
import com.zenlavex.homemate.update.UpdateChecker;
import com.zenlavex.homemate.user.LoginActivity;
import com.zenlavex.homemate.user.RegisterEmailActivity;
import com.zenlavex.homemate.user.RegisterEmailVerficationfActivity;
import com.zenlavex.homemate.util.ActivityStateUtil;
import com.zenlavex.homemate.util.SPUtils;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.LoginNotifier;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.RomUtil;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.wxapi.WXEntryActivity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

/**
 * Implements UpdateListener so that checkUpdate can register this presenter with AppUpdateManager;
 * the result arrives in onUpdateResult, and exitApp removes the listener again.
 */
public class MainPresenter implements AppUpdateManager.UpdateListener {

    /**
     * Stays null until the first CHECK_UPGRADE message runs checkUpdate, which is why exitApp
     * checks it before removing the listener.
     */
    private AppUpdateManager updateManager;
    private BaseActivity activity;
    /**
     * The application context, assigned in init rather than in the constructor, so every method
     * that reads it depends on init having run first.
     */
    private Context mContext;
    private InfoPushManager mInfoPush;
    private LocationAutomationChecker locationTipManager;
    private LocationFetcher locationTipHelper;
    private MainContract.DeviceAddListener view;

    /**
     * Writes the error number and message to the push log; sendErrorReport hands this reporter the
     * device's push token.
     */
    ErrorReporter errorCallback = new ErrorReporter() {
        @Override
        public void onResult(int errorNo, String error) {
            DebugLog.getPush().debug("errorCode:" + errorNo + " errorMessage:" + error);
        }
    };

    private UnbindChecker unbindChecker;
    /**
     * Static, so it is shared by every MainPresenter instance. init resets it to false and
     * checkUnbindDevices sets it to true, which allows at most one queued unbind check per init.
     */
    public static volatile boolean hasCheckedUnbind = false;
    /**
     * True until the first onResume. That call starts mInfoPush; later resumes only show pending
     * push messages and refresh the display.
     */
    private boolean isFirstLaunch = true;
    /**
     * Simple class name of the screen that opened the main screen, read from the "toMainSource"
     * extra. isLoginActivity and scheduleAdLoad both test it, and null makes both tests fail.
     */
    private String toMainSource = null;
    /**
     * Set to true in exitApp and reset in init. While it is true, JUDGE_LOAD replies are ignored,
     * so the countdown retry loop cannot start again.
     */
    private volatile boolean countDownStopped = false;

    /**
     * A Handler built with no Looper argument binds to the looper of the thread that constructs
     * the presenter. Every message code handled here is declared as a constant further down.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK_UPGRADE:
                    checkUpdate();
                    break;
                case UPDATE_DISPLAY:
                    // arg1 carries the refresh type passed to updateDisplay.
                    int what = msg.arg1;
                    view.refreshByType(what);
                    break;
                case LOAD_AD_INFO:
                    DebugLog.getCommAlt().debug("Start to get AD info.");
                    loadAdInfo();
                    break;
                case CHECK_UNBIND_DEVICES:
                    DebugLog.getCommAlt().debug("Start to check unbind device");
                    // Created lazily on the first unbind check. CHECK_PENDING_DEVICES and the
                    // onResume pending check only act once this object exists.
                    if (unbindChecker == null) {
                        unbindChecker = new UnbindChecker(activity);
                    }
                    // Runs on a worker thread. A missing user id or family id ends the check with
                    // only a log entry. A family with no devices shows the unbind tip instead of
                    // querying devices.
                    ThreadManager.getInstance().submitTask(new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.isEmpty(UserPrefs.getCurrentUserId(mContext))) {
                                DebugLog.getCommAlt().error("userId is null.");
                                return;
                            } else if (TextUtils.isEmpty(FamilyManager.getCurrentFamilyId())) {
                                DebugLog.getCommAlt().error("curFamilyId is null.");
                                return;
                            }
                            if (!FamilyManager.hasCurrentFamilyDevices()) {
                                unbindChecker.showUnbindTip(true);
                                return;
                            }
                            unbindChecker.checkUnbindDevices();
                        }

                    });

                    break;
                case CHECK_PENDING_DEVICES:
                    // Does nothing until an unbind check has created the checker.
                    if (unbindChecker != null) {
                        unbindChecker.checkPendingDevices();
                    }
                    break;
                case REFRESH_DATA:
                    // Reached 1500 ms after scheduleRefresh. It hides the location tip and then
                    // queues the delayed ad load.
                    hideLocationTip();
                    scheduleAdLoad(false);
                    break;
                case COUNT_DOWN_RETRY_LOAD:
                    loadCountDownInfo(mContext, FamilyCache.getCurrentFamilyId());
                    break;
                case JUDGE_LOAD:
                    // msg.obj is the map built by SecurityHelper.getCountDownInfo. The unboxing
                    // casts below expect the "isMustShow" key to hold a Boolean and the
                    // "countDownMax" key to hold a Long.
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> module = (HashMap<String, Object>) msg.obj;
                    if (module != null && !countDownStopped) {
                        boolean isMustShow = (boolean) module.get("isMustShow");
                        long countDownMax = (long) module.get("countDownMax");
                        view.setSecureDefaultTipVisible(isMustShow);
                        // Example: isMustShow true with countDownMax 5000 shows the tip and runs
                        // the query again 5000 ms later. isMustShow false, or a countDownMax of 0,
                        // ends the loop after this reply. removeMessages keeps at most one retry
                        // pending.
                        if (isMustShow && countDownMax != 0) {
                            handler.removeMessages(COUNT_DOWN_RETRY_LOAD);
                            handler.sendEmptyMessageDelayed(COUNT_DOWN_RETRY_LOAD, countDownMax);
                        }
                    }
                    break;
            }
        }
    };

    private void hideLocationTip() {
        // Passing false runs the location-automation check without showing the tip.
        locationTipManager.checkLocationAutomation(false /* not show location tip */);
    }

    /**
     * Stores only the activity and the view and creates the location checker. mContext and
     * mInfoPush stay null until init runs.
     */
    public MainPresenter(BaseActivity activity, MainContract.DeviceAddListener listener) {
        this.activity = activity;
        this.view = listener;
        locationTipManager = new LocationAutomationChecker(activity);

    }

    /**
     * 初始化相关数据或参数
     */
    public void init(Intent intent) {
        DebugLog.getCommAlt().debugCaller();

        // Every later call through mContext uses this application-wide context.
        mContext = ViHomeApplication.getContext();
        // Resetting the shared flag lets this screen instance run its own unbind check.
        hasCheckedUnbind = false;
        isFirstLaunch = true;

        try {
            // registerSticky delivers the most recent sticky events at once. The catch covers
            // EventBus's exception when this subscriber is already registered.
            EventBus.getDefault().registerSticky(this);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }

        if (intent != null && intent.hasExtra("toMainSource")) {
            toMainSource = intent.getStringExtra("toMainSource");
        } else {
            toMainSource = null;
        }

        // Stays 0 unless a login is pending, in which case the upgrade check is pushed back to
        // 4000 ms.
        int runTime = 0;
        DeviceStatusManager.getInstance().setContext(mContext.getApplicationContext());

        if (NetUtils.isNetworkAvailable(mContext)) {
            // While a login is still pending, only the progress indicator is shown. The refresh
            // and unbind checks wait for the login-result events handled below.
            if (LoginManager.getInstance(mContext).isLoginPending()) {
                DebugLog.getCommAlt().debug("\u6b63\u5728\u767b\u5f55...\uff0c\u663e\u793a\u8fdb\u5ea6");
                view.showProgress(true);
                runTime = 4000;
            } else {
                String lastLoginUserName = UserPrefs.getLastLoginUserName(mContext);
                if (!TextUtils.isEmpty(lastLoginUserName) &&
                        UserPrefs.getUserStatus(mContext, lastLoginUserName) == 12) {
                    DebugLog.getCommAlt().error("Username or password wrong,pls check your userName or password");
                    logoutAndExit();
                    view.exitApplication();
                    goToLogin();

                } else {
                    DebugLog.getCommAlt().info("\u5df2\u5b8c\u6210\u767b\u5f55\uff0c\u67e5\u8be2\u672a\u7ed1\u5b9a\u8bbe\u5907");
                    // The unbind check runs only when the main screen was opened from a login,
                    // launch, guide, registration or WXEntry screen.
                    if (isLoginActivity(toMainSource)) {
                        checkUnbindDevices();
                    }
                    checkNetwork();
                    refreshData();
                    scheduleRefresh();
                }
            }
        } else {
            // Offline, the method only shows a toast. The upgrade check is still queued, but
            // checkUpdate skips the request when there is no network.
            ToastUtil.showErrorCode(319);
        }

        // Both branches cancel any pending upgrade check before posting, so calling init again
        // cannot leave two checks queued. Only the delay differs: 4000 ms or 0.
        if (runTime == 4000) {
            handler.removeMessages(CHECK_UPGRADE);
            handler.sendEmptyMessageDelayed(CHECK_UPGRADE, runTime);
        } else {
            handler.removeMessages(CHECK_UPGRADE);
            handler.sendEmptyMessageDelayed(CHECK_UPGRADE, 0);
        }

        // The subclass adds one behaviour on top of the default push handling. A message with info
        // type 53 that is a SetLocationAutomationMsg aimed at the current phone re-runs the
        // location check with the tip shown.
        mInfoPush = new InfoPushManager(activity) {
            @Override
            public void onPushMessage(InfoPushMsg msg) {
                super.onPushMessage(msg);
                DebugLog.getCommAlt().debug("Receive info msg:" + msg);
                if (msg != null) {
                    if (msg.getInfoType() == 53) {
                        if (msg instanceof SetLocationAutomationMsg) {
                            SetLocationAutomationMsg locationAutoSwitchMsg = (SetLocationAutomationMsg) msg;
                            if (locationAutoSwitchMsg.isCurrentPhone() && locationTipManager != null) {
                                locationTipManager.checkLocationAutomation(true);
                            }
                        }
                    }
                }
            }
        };

        // A stored new-version flag already forces the tip to show, so the unread-feedback check
        // runs only when there is no such flag.
        if (VersionPrefs.isNewVersion(mContext)) {
            view.setMyDefaultTipVisible(true);
        } else {
            checkFeedUnread();
        }

        // Must come after mInfoPush is created, because processIntent may call into it.
        processIntent(intent);

        // This starts the countdown query at once. Its JUDGE_LOAD reply then decides whether to keep
        // retrying.
        countDownStopped = false;
        handler.sendEmptyMessageDelayed(COUNT_DOWN_RETRY_LOAD, 0);
    }

    /*
    判断是否从登录、启动、引导或注册相关界面进入
     */
    private boolean isLoginActivity(String currentActivity) {
        // Returns true only when the name equals the simple class name of one of the listed
        // screens. For example, "LoginActivity" gives true, while null, an empty string or any
        // other name gives false.
        boolean isLogin = false;
        if (TextUtils.isEmpty(currentActivity)) {
            return isLogin;
        }
        if (currentActivity.equals(LoginActivity.class.getSimpleName())
                || currentActivity.equals(LaunchActivity.class.getSimpleName())
                || currentActivity.equals(GuideActivity.class.getSimpleName())
                || currentActivity.equals(GuidePageActivity.class.getSimpleName())
                || currentActivity.equals(RegisterEmailActivity.class.getSimpleName())
                || currentActivity.equals(RegisterEmailVerficationfActivity.class.getSimpleName())
                || currentActivity.equals(WXEntryActivity.class.getSimpleName())) {
            isLogin = true;
        }
        return isLogin;
    }

    private void checkNetwork() {
        // The server-connection toast is shown only when the network is up, the server is not
        // connected, a last user name exists and the session reports no logged-in user. In every
        // other online case the method stays silent.
        if (!NetUtils.isNetworkAvailable(mContext)) {
            view.showToast(ErrorMessageResolver.getMessage(mContext, 319));
        } else {
            String lastLoginUsername = UserPrefs
                    .getLastLoginUserName(mContext);
            if (!ConnectionManager.isServerConnected()) {
                if (!StringUtil.isBlank(lastLoginUsername)) {
                    if (!SessionManager.getInstance(mContext).isCurrentUserLoggedIn()) {
                        DebugLog.getCommAlt().error("Can't connect server");
                        view.showToast(ErrorMessageResolver.getMessage(mContext, 319));
                    }
                }
            }
        }
    }

    private void checkUnbindDevices() {
        //避免多次检测未绑定设备
        if (FamilyManager.isCurrentFamilyAdmin()) {
            DebugLog.getCommAlt().debugCaller();

            if (hasCheckedUnbind) {
                DebugLog.getCommAlt().warn("Has been check unbind devices.");
            } else {
                hasCheckedUnbind = true;
                handler.removeMessages(CHECK_UNBIND_DEVICES);
                // If the session is not logged in yet, the check is posted with an 800 ms delay.
                // removeMessages above keeps only a single queued check.
                if (SessionManager.getInstance(mContext).isCurrentUserLoggedIn()) {
                    handler.sendEmptyMessage(CHECK_UNBIND_DEVICES);
                } else {
                    handler.sendEmptyMessageDelayed(CHECK_UNBIND_DEVICES, 800);
                }
            }
        }
    }

    private void loadAdInfo() {
        // Skipped once the activity is finishing or destroyed. The request is sized from the
        // screen's ratio type.
        if (activity != null && !activity.isFinishingOrDestroyed()) {
            if (AdLoader.isAdEnabled(activity)) {
                AdLoader adLoader = new AdLoader(activity);
                adLoader.requestAd(ScreenRatioHelper.getScreenSizeType(activity));
            } else {
                DebugLog.getAd().info("\u4e0d\u9700\u8981\u67e5\u8be2\u5e7f\u544a");
            }
        }
    }

    private void checkUpdate() {
        // Registers this presenter as a listener and sets the download callback each time the
        // check runs. The request itself is sent only while the network is available.
        updateManager = AppUpdateManager.getInstance(mContext);
        updateManager.addUpdateListener(this);
        AppUpdateManager.setDownloadListener(new ApkDownloadCallback(mContext));

        if (NetUtils.isNetworkAvailable(mContext)) {
            updateManager.requestUpgradeInfo();
        }
    }

    public void startUpdate(UpdateInfo updateInfo) {
        // Checks again that the update applies before downloading or installing; otherwise the
        // update info is only logged.
        if (UpdateChecker.isUpdateAvailable(mContext, updateInfo)) {
            updateManager.downloadOrInstallApk(updateInfo);
        } else {
            DebugLog.getCommAlt().error(updateInfo);
        }
    }

    @Override
    public void onUpdateResult(int result, UpdateInfo updateInfo) {
        // The result code is only logged; the decision rests on updateInfo alone.
        DebugLog.getCommAlt().debug("result:" + result + ",updateInfo:" + updateInfo);
        // If an update is available, the flag is set and the tip shown. Then, on Wi-Fi with
        // InstallChecker agreeing, the app downloads or installs directly. Otherwise, if
        // shouldShowUpdate agrees, the prompt times are saved and the view asks the user. In any
        // remaining case it only logs.
        if (UpdateChecker.isUpdateAvailable(mContext, updateInfo)) {
            VersionPrefs.setNewVersion(mContext, true);
            view.setMyDefaultTipVisible(true);

            if (NetUtils.isWifiConnected(mContext) && InstallChecker.shouldInstallUpdate(mContext, updateInfo)) {
                DebugLog.getCommAlt().debug("\u9700\u8981\u5347\u7ea7\uff0c\u4f46\u4e0a\u6b21\u6ca1\u6709\u4e0b\u8f7d\u5b8c\u6210\uff0c\u7ee7\u7eed\u65ad\u70b9\u4e0b\u8f7d...");
                startUpdate(updateInfo);
            } else if (UpdateChecker.shouldShowUpdate(mContext, updateInfo)) {
                DebugLog.getCommAlt().info("\u5f39\u6846\u63d0\u793a\u7528\u6237\u7528\u65b0\u7248\u672c");
                AppBackgroundTime.saveVersionTime(mContext);
                UpdateInfoCache.saveUpdateTime(updateInfo);
                view.onUpdateAvailable(updateInfo);
            } else {
                DebugLog.getCommAlt().warn("\u9700\u8981\u5347\u7ea7app\uff0c\u4f46\u6ca1\u6709\u81ea\u52a8\u4e0b\u8f7d\u3002\u53ef\u80fd\u8fde\u63a5\u975ewifi\u6216\u8005\u7528\u6237\u70b9\u51fb\u4e86\u4ee5\u540e\u518d\u8bf4");
            }
        } else {
            // No update: the flag is cleared and the tip hidden, which can hide a tip that unread
            // feedback had turned on.
            VersionPrefs.setNewVersion(mContext, false);
            view.setMyDefaultTipVisible(false);
        }
    }

    private void checkFeedUnread() {
        // The unread count comes from the "key_feed_unread" preference and defaults to 0.
        int unreadCount = (int) SPUtils.get(ViHomeProApp.getGlobalContext(), "key_feed_unread", 0);
        // The tip shows only when PhoneInfo.isChinese() is true and the count is above zero. For
        // example, a count of 3 on a phone where that check is false hides the tip.
        if (PhoneInfo.isChinese() && unreadCount > 0) {
            view.setMyDefaultTipVisible(true);
        } else {
            view.setMyDefaultTipVisible(false);
        }
    }

    public void onResume() {
        // Uses plain register, not registerSticky; the isRegistered check avoids registering twice
        // after init.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (!isFirstLaunch) {
            // The family-device lookup runs on a worker thread, and CHECK_PENDING_DEVICES takes
            // the result back to the handler.
            ThreadManager.getInstance().submitTask(new Runnable() {
                @Override
                public void run() {
                    if (unbindChecker != null && handler != null) {
                        if (FamilyManager.hasFamilyDevices(FamilyManager.getCurrentFamilyId())) {
                            handler.sendEmptyMessage(CHECK_PENDING_DEVICES);
                        }
                    }
                }
            });
            // Refresh type 2 is sent only on resumes after the first one.
            updateDisplay(2);
            mInfoPush.showPendingMsgs();
        } else {
            mInfoPush.start();
        }

        // Cleared after the branch above, so only the first onResume starts the push manager.
        isFirstLaunch = false;

        FeedBackService.refreshUnreadCount();
    }

    public void onPause() {
    }

    public void onViewEvent(ViewEvent viewEvent) {
        // Asks for refresh type 4 through the same 200 ms debounce.
        updateDisplay(4);
    }

    /**
     * 更新显示
     *
     * @param what 更新类型
     */
    public void updateDisplay(int what) {
        // Debounces refreshes: only the last type requested within 200 ms reaches the view. For
        // example, calling updateDisplay(2) and then updateDisplay(4) inside that window produces
        // a single refreshByType(4).
        handler.removeMessages(UPDATE_DISPLAY);
        Message message = handler.obtainMessage(UPDATE_DISPLAY);
        message.arg1 = what;
        handler.sendMessageDelayed(message, 200);
    }

    public void onNewIntent(Intent intent) {
        try {
            // Re-registers for sticky events. The exception raised when this subscriber is already
            // registered is swallowed here.
            EventBus.getDefault().registerSticky(this);
        } catch (Exception e) {
        }

        String source = null;
        if (intent != null && intent.hasExtra("toMainSource")) {
            source = intent.getStringExtra("toMainSource");
        }

        // Returning from LoginActivity only hides the progress indicator. Otherwise a
        // "login365Result" extra is handled as a login result, "loadImportantData" asks for
        // refresh type 4, and anything else asks for type 0.
        if (LoginActivity.class.getSimpleName().equals(source)) {
            view.showProgress(false);
        } else {
            if (intent.hasExtra("login365Result")) {
                try {
                    Login365Event login365Event = (Login365Event) intent.getSerializableExtra("login365Result");
                    handleLogin365Result(login365Event);
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace(e);
                }
            } else if (intent.hasExtra("loadImportantData")) {
                DebugLog.getCommAlt().info("Load hub important data finish.");
                updateDisplay(4);
            } else {
                updateDisplay(0);
            }
        }

        //更新快控列表
        EventBus.getDefault().post(new FastControlEvent());
        // The intent is checked for a tab switch and push extras on every new intent, whichever
        // branch ran above.
        processIntent(intent);
    }


    private void processIntent(Intent intent) {
        if (intent != null) {
            // A non-empty "selectMainTab" extra switches the view to that tab.
            String selectTab = intent.getStringExtra("selectMainTab");
            if (!TextUtils.isEmpty(selectTab)) {
                view.switchToTab(selectTab, true);
            }
            String message = intent.getStringExtra("message");
            // The "message" extra is parsed and saved. If its family differs from the current one,
            // the push manager switches family. If it is the same family, the message is shown as
            // a dialog or jumps straight to its screen, as the message's flags decide.
            if (!StringUtil.isBlank(message)) {
                InfoPushMsg infoPushMsg = PushMessageParser.getInstance().parseAndSave(mContext, message);
                DebugLog.getPush().debug("processCommonIntent fcmData is called. \n" + message + "\n" + infoPushMsg);
                if (infoPushMsg != null && !TextUtils.isEmpty(infoPushMsg.getFamilyId())) {
                    if (!StringUtil.isEqual(FamilyManager.getCurrentFamilyId(), infoPushMsg.getFamilyId())) {
                        DebugLog.getCommAlt().debug("User click other family message by notification,start to login and switch to " + infoPushMsg.getFamilyId() + " family.");
                        mInfoPush.switchFamilyFor(infoPushMsg);
                    } else {
                        DebugLog.getCommAlt().debug("User click same family");
                        if (infoPushMsg.isShowDialogAfterEnterApp() || infoPushMsg.isShowDialogOnApp()) {
                            mInfoPush.showDialogMsg(infoPushMsg);
                        } else {
                            mInfoPush.jumpToActivity(infoPushMsg, false);
                        }
                    }
                }
            }

            // Handled separately from the "message" extra, so one intent can trigger both paths.
            boolean isFromNotification = intent.getBooleanExtra("isFromNotification", false);
            if (isFromNotification) {
                InfoPushMsg infoPushMsg = (InfoPushMsg) intent.getSerializableExtra("infoPushMsg");
                DebugLog.getCommAlt().debug("User enter main view by click notification.\ninfoPushMsg:" + infoPushMsg);
                handleNotificationMsg(infoPushMsg);
            }
        }
    }

    /**
     * 处理通知栏进入的界面,直接登录
     */
    private void handleNotificationMsg(InfoPushMsg infoPushMsg) {
        // A null message or one without a family id is ignored. For the current family, the login
        // service is started with the current server login parameters, tagged with this class's
        // simple name.
        if (infoPushMsg != null && !TextUtils.isEmpty(infoPushMsg.getFamilyId())) {
            if (!StringUtil.isEqual(FamilyManager.getCurrentFamilyId(), infoPushMsg.getFamilyId())) {
                DebugLog.getCommAlt().debug("User click other family message by notification,start to login and switch to " + infoPushMsg.getFamilyId() + " family.");
                mInfoPush.switchFamilyFor(infoPushMsg);
            } else {
                DebugLog.getCommAlt().debug("User click same family");
                LoginParam loginParam = LoginParam.getCurrentLoginServerParam(mContext);
                LoginNotifier.startLoginService(mContext, loginParam, MainPresenter.class.getSimpleName());
            }
        }
    }

    /**
     * 登录家居帐号返回
     */
    private void handleLogin365Result(Login365Event result) {
        DebugLog.getCommAlt().debug(result);
        // Returns before reading the result when the activity is already finishing.
        if (activity == null || activity.isFinishingOrDestroyed()) {
            return;
        }

        int resultCode = result.getResult();
        int serverLoginResult = result.getServerLoginResult();
        view.showProgress(false);

        // && binds tighter than ||. This reads as (resultCode == 12 && serverLoginResult != 0) ||
        // serverLoginResult == 12, so a server result of 12 alone is enough.
        if (resultCode == 12 && serverLoginResult != 0
                || serverLoginResult == 12) {
            // Posts a MainEvent built with true, which this presenter's own MainEvent handler also
            // receives.
            MainEvent mainEvent = new MainEvent(true);
            EventBus.getDefault().post(mainEvent);
        } else if (!SessionManager.getInstance(mContext).checkLogined()) {
            DebugLog.getCommAlt().error("User is not login.");
            MainEvent mainEvent = new MainEvent(true);
            EventBus.getDefault().post(mainEvent);
        } else {
            // Logged-in path: refresh, check the network, show the error toast when needed, then
            // post a widget update.
            DebugLog.getCommAlt().info("Finish login homemate,start to refresh data.");
            //重新刷新界面
            updateDisplay(4);
            String lastLoginUsername = UserPrefs
                    .getLastLoginUserName(mContext);
            if (!NetUtils.isNetworkAvailable(mContext)) {
                view.showToast(ErrorMessageResolver.getMessage(mContext,
                        319));
            } else {

                int currentUserStatus = UserPrefs.getUserStatus(mContext, lastLoginUsername);
                // Example: serverLoginResult 5, server not connected, a last user name present and
                // a stored status that is not 0 give the toast for error 258. Failing that,
                // non-zero values for both result codes give the same toast. When both codes are
                // 0, no toast is shown.
                if (serverLoginResult != 0
                        && !ConnectionManager.isServerConnected()
                        && !StringUtil.isBlank(lastLoginUsername)
                        && currentUserStatus != 0) {
                    String error = ErrorMessageResolver.getMessage(mContext, 258);
                    view.showToast(error);
                } else if (resultCode != 0
                        && serverLoginResult != 0) {
                    String error = ErrorMessageResolver.getMessage(
                            mContext, 258);
                    view.showToast(error);
                }
            }
            EventBus.getDefault()
                    .post(new WidgetUpdateEvent(0));
        }
    }

    /**
     * Message codes for the handler above; each case in its switch uses a distinct value.
     */
    private static final int CHECK_UPGRADE = 0x01;
    private static final int UPDATE_DISPLAY = 0x02;
    private static final int LOAD_AD_INFO = 0x03; // 加载广告
    private static final int CHECK_UNBIND_DEVICES = 0x04;
    private static final int CHECK_PENDING_DEVICES = 0x05;
    private static final int REFRESH_DATA = 0x06;

    private static final int COUNT_DOWN_RETRY_LOAD = 33;//查询倒计时
    private static final int JUDGE_LOAD = 34;//显示Loading

    /**
     * Action codes compared with MainEvent.getMainActionType(). They are never sent to the
     * handler, so values shared with handler codes (for example 2 and UPDATE_DISPLAY) do not
     * clash.
     */
    private static final int ACTION_LOAD_DATA = 2;
    private static final int ACTION_HUB_UPGRADE = 4;
    private static final int ACTION_REFRESH_DEVICES = 6;
    private static final int ACTION_LOGOUT = 8;
    private static final int MSG_SHOW_PROGRESS = 9;
    private static final int MSG_HIDE_PROGRESS = 10;
    private static final int MSG_FAMILY_CHANGED = 12;
    private static final int MSG_CHINATELECOM_LOGIN = 13;
    private static final int ACTION_SHOW_LOCATION_TIP = 14;
    private static final int ACTION_REFRESH_DATA = 15;

    /**
     * 处理event参数传递过来的动作
     *
     * @param event event参数
     */
    public final void onEventMainThread(MainEvent event) {
        // EventBus's onEventMainThread naming delivers this on the main thread. The checks run in
        // order: the go-to-login flag, then an attached login result, then the action code. An
        // unknown action only logs a warning.
        DebugLog.getCommAlt().debug(event);
        if (activity == null || activity.isFinishingOrDestroyed()) {
            DebugLog.getCommAlt().error("Activity isFinishingOrDestroyed");
            return;
        }

        final String userName = UserPrefs.getLastLoginUserName(mContext);
        int action = event.getMainActionType();
        if (event.isToLoginActivity()) {
            //先隐藏进度条
            view.showProgress(false);

            DebugLog.getCommAlt().debug("Go to login view.");
            // Logout and exitApp run before the jump to the login screen. exitApp also unregisters
            // this presenter from EventBus.
            logoutAndExit();
            EventBus.getDefault().post(new MagicCubeRefreshEvent(1));
            ActivityStateUtil.toLoginActivity(activity, userName, "mainActivity", 12);
            view.exitApplication();
        } else if (event.getLogin365Event() != null) {
            DebugLog.getCommAlt().debug("Start to process login result.");
            //先隐藏进度条
            view.showProgress(false);
            handleLogin365Result(event.getLogin365Event());
            // After a login result, the admin unbind check and the data refresh both run.
            // hasCheckedUnbind still stops a second unbind check after init.
            checkUnbindDevices();
            //刷新数据
            refreshData();
        } else if (action == ACTION_LOAD_DATA) {
            LoadDataEvent loadDataEvent = event.getLoadDataEvent();
            // In the foreground, LoadDataActivity is opened with the uid, goToMain and
            // loadDataType extras. In the background, a notification is posted instead.
            if (ActivityStateUtil.isAppForeground(activity)) {
                Intent intent = new Intent(activity, LoadDataActivity.class);
                intent.putExtra("uid", loadDataEvent.getUid());
                intent.putExtra("goToMain", loadDataEvent.isToMain());
                intent.putExtra("loadDataType", loadDataEvent.getLoadType());
                activity.startActivity(intent);
            } else {//应用处于后台时，以通知提示登录中
                DebugLog.getCommAlt().debug("App not on foreground,login at background.");
                LoginNotifier.sendAutoLoginNotice(mContext);
            }
        } else if (action == ACTION_HUB_UPGRADE) {
            HubUpgradeEvent hubUpgradeEvent = event.getHubUpgradeEvent();
            DebugLog.getCommAlt().debug(hubUpgradeEvent);
            // Acts only on a successful upgrade while the app is in the foreground and the hub's
            // uid belongs to the current family. Status 0 opens HubUpdateActivity; any other
            // status posts a HubEvent for that uid.
            if (hubUpgradeEvent != null && hubUpgradeEvent.isSuccess()) {
                if (AppUtils.isAppOnForeground(mContext) && FamilyManager.isUidInFamily(FamilyManager.getCurrentFamilyId(), hubUpgradeEvent.getUid())) {
                    if (hubUpgradeEvent.getUpgradeStatus() == 0) {
                        Intent intent = new Intent(activity, HubUpdateActivity.class);
                        intent.putExtra("hubUpgradeEvent", hubUpgradeEvent);
                        activity.startActivity(intent);
                    } else {
                        EventBus.getDefault().post(new HubEvent(hubUpgradeEvent.getUid(), 16, 1));
                    }
                }
            }
        } else if (action == ACTION_REFRESH_DEVICES) {
            // This action only logs; MSG_FAMILY_CHANGED below does the same.
            DebugLog.getCommAlt().info("Start to refresh data.");
        } else if (action == ACTION_LOGOUT) {//退出账号
            DebugLog.getCommAlt().debug("Exit account, go to login view.");
            // Same teardown as the go-to-login branch, plus MusicContext's exit-login call before
            // the application exits.
            logoutAndExit();
            view.showProgress(false);
            EventBus.getDefault().post(new MagicCubeRefreshEvent(1));
            goToLogin();
            MusicContext.getInstance().exitLogin();
            view.exitApplication();
        } else if (action == MSG_SHOW_PROGRESS) {
            DebugLog.getCommAlt().debug("Show progress...");
            if (view != null) {
                view.showProgress(true);
            }
        } else if (action == MSG_HIDE_PROGRESS) {
            DebugLog.getCommAlt().debug("Hide progress");
            if (view != null) {
                view.showProgress(false);
            }
        } else if (action == MSG_FAMILY_CHANGED) {
            DebugLog.getCommAlt().debug("Family chaged.");
        } else if (action == MSG_CHINATELECOM_LOGIN) {

            if (activity != null) {
                activity.startActivity(new Intent(activity, ChinatelecomDialogActivity.class));
            } else {
                DebugLog.getCommAlt().warn("mActivity is null.");
            }
        } else if (action == ACTION_SHOW_LOCATION_TIP) {
            // Created once and reused by later events. A failed location opens the location tip
            // screen with argument 1.
            if (locationTipHelper == null) {
                locationTipHelper = new LocationFetcher(activity) {
                    @Override
                    public void onLocateFinished(boolean locateSuccess) {
                        if (!locateSuccess) {
                            ActivityLauncher.startLocationTip(activity, 1);
                        }
                    }
                };
            }
            locationTipHelper.requestPermissionsAndLocate();
        } else if (action == ACTION_REFRESH_DATA) {
            // Goes through the same 1500 ms debounce used by init.
            scheduleRefresh();
        } else {
            DebugLog.getCommAlt().warn("Do nothing.mainActionType:" + action);
        }
    }

    public final void onEventMainThread(FeedBackEvent event) {
        // A count of 0 hides the tip only when no new version is flagged, so a pending update
        // keeps the tip visible.
        if (event.getUnreadCount() > 0) {
            view.setMyDefaultTipVisible(true);
        } else {
            if (!VersionPrefs.isNewVersion(ViHomeProApp.getGlobalContext())) {
                view.setMyDefaultTipVisible(false);
            }
        }
    }

    public final void onEventMainThread(GatewayServerEvent gatewayServerEvent) {
        Device device = gatewayServerEvent.getDevice();
        // Only sensor-hub devices whose uid is among the current family's gateway uids open the
        // add-device dialog; devices of other families are only logged.
        if (device != null && DeviceCapabilities.isSensorHubDevice(device)) {
            List<String> uids = FamilyManager.getGatewayUids(FamilyManager.getCurrentFamilyId());
            if (CollectionUtil.isNotEmpty(uids) && uids.contains(device.getUid())) {
                view.showAddDeviceDialog(device);
            } else {
                DebugLog.getCommAlt().warn("Other family's vrv device,don't process.");
            }
        }
    }

    private void refreshData() {
        //检查主机升级
        DebugLog.getCommAlt().info("");
        // Asks the view to check hub upgrades and then sends the query-user message with 0 for the
        // current family id.
        view.onHubUpgradeCheck();
        LoginNotifier.sendQueryUserMessage(0, FamilyManager.getCurrentFamilyId());
    }

    private void scheduleRefresh() {
        // Cancelling any pending REFRESH_DATA first means repeated calls within 1500 ms run the
        // refresh once, timed from the last call.
        handler.removeMessages(REFRESH_DATA);
        handler.sendEmptyMessageDelayed(REFRESH_DATA, 1500);
    }

    private void goToLogin() {
        // The intent is built with the application context but started from the activity, which
        // has to be non-null here.
        Intent intent = new Intent(mContext, LoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 在后台查询倒计时信息
     *
     * @param context  上下文
     * @param familyId 要查询的familyId
     */
    public void loadCountDownInfo(final Context context, final String familyId) {
        // Together with the handler this forms the countdown loop: COUNT_DOWN_RETRY_LOAD calls
        // this method, the worker posts JUDGE_LOAD, and JUDGE_LOAD may schedule the next
        // COUNT_DOWN_RETRY_LOAD.
        ThreadManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> module = SecurityHelper.getCountDownInfo(familyId);
                Message message = new Message();
                message.obj = module;
                message.what = JUDGE_LOAD;
                // Drops any unhandled older reply, so only the newest countdown result reaches
                // JUDGE_LOAD.
                handler.removeMessages(JUDGE_LOAD);
                handler.sendMessage(message);
            }
        });
    }

    public void onDestroy() {
        exitApp();
    }

    /**
     * 退出登录
     */
    private void logoutAndExit() {
        // Services are stopped and the session logged out before push notifications are cleared
        // and connections closed. exitApp then releases this presenter, and onDestroy can run
        // exitApp a second time.
        AppUtils.stopCoreServices(mContext);
        SessionManager.getInstance(mContext).logout(UserPrefs.getCurrentUserId(mContext));
        PushNotificationManager.getInstance(mContext).cancelAllNotifications();
        ConnectionManager.closeAll();
        exitApp();
    }

    private void disableMiuiPush() {
        // Push is disabled only when Xiaomi push is available and MiPushClient says MIUI push
        // should be used.
        if (RomUtil.isXiaomiPushAvailable()) {
            if (com.xiaomi.mipush.sdk.MiPushClient.shouldUseMIUIPush(mContext)) {
                DebugLog.getPush().debug("shouldUseMIUIPush\uff1a" + com.xiaomi.mipush.sdk.MiPushClient.shouldUseMIUIPush(mContext));
                com.xiaomi.mipush.sdk.MiPushClient.disablePush(mContext);
            }
        }
    }

    /**
     * 退出App,清除相关资源
     */
    private void exitApp() {
        DebugLog.getCommAlt().error("Exit app");
        disableMiuiPush();

        // The flag is set before the queue is cleared. A worker thread still running can post
        // JUDGE_LOAD after the clear, and the flag stops that reply from scheduling another retry.
        countDownStopped = true;
        if (handler != null) {
            // Clears every queued upgrade check, refresh, ad load, unbind check and countdown
            // retry.
            handler.removeCallbacksAndMessages(null);
        }

        if (mInfoPush != null) {
            mInfoPush.stop();
        }

        LoadManager.getInstance().cancelAll();

        logoutDanale();

        try {
            // The try block catches any exception thrown while unregistering, which may happen
            // when exitApp runs twice.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
        if (updateManager != null) {
            updateManager.removeUpdateListener(this);
        }

        // The null checks let teardown run even if init or the unbind check never created these
        // objects.
        if (unbindChecker != null) {
            unbindChecker.release();
        }

        if (locationTipManager != null) {
            locationTipManager.unregisterLoadListener();
        }
    }

    private void logoutDanale() {
        try {
            // Logs out of the Danale session when its context and session exist; otherwise stops
            // DanaleService. Exceptions are only logged.
            if (Danale.getContext() != null && Danale.getSession() != null) {
                Danale.getSession().logout(0, null);
            } else {
                mContext.stopService(new Intent(mContext, DanaleService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
    }

    private void scheduleAdLoad(boolean now) {
        DebugLog.getCommAlt().debug("now:" + now);
        // Runs only for the app flavor named here and never when the main screen came from
        // LaunchActivity. A delay of 0 applies when now is true, otherwise 1500 ms.
        if (AppConfig.APP_FLAVOR.equals("ZhiJia365") && !StringUtil.isEqual(LaunchActivity.class.getSimpleName(), toMainSource)) {
            handler.removeMessages(LOAD_AD_INFO);
            handler.sendEmptyMessageDelayed(LOAD_AD_INFO, now ? 0 : 1500);
        }
    }

    public void sendErrorReport() {
        errorCallback.report(PhoneInfo.getPushToken(mContext));
    }
}
