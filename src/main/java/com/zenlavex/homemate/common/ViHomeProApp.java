/*
 * Application class that fixes the build flags and, when isHomeMateProcess() holds, sets up
 * logging, statistics, HTTP, social platform keys, the Kookong SDK, feedback, push, skins and
 * location keys in onCreate. Third-party keys start from built-in defaults and are replaced by
 * values from the stored AppSetting row. The same setup routine runs again whenever a local
 * "init_appsetting" broadcast arrives. A counter of resumed activities turns HMS and FCM
 * notifications off while the app is in front and back on once no activity is resumed.
 */
package com.zenlavex.homemate.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.ErrorCode;
import com.alibaba.sdk.android.feedback.util.FeedbackErrorCallback;
import com.danale.cloud.activity.base.BaseActivity.OnBaseActivityCallback;
import com.danale.video.sdk.platform.entity.Device;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.huawei.android.hms.agent.HMSAgent;
import com.hzy.tvmao.KookongSDK;
import com.lib.smartlib.HopeSDK;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.ap.PacketCodec;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.log.LogFileWriter;
import com.zenlavex.homemate.core.SessionManager;
import com.zenlavex.homemate.dao.AppSettingDao;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.image.ImageLoader;
import com.zenlavex.homemate.model.PhoneTokenReporter;
import com.zenlavex.homemate.prefs.AppNamePrefs;
import com.zenlavex.homemate.prefs.PushTokenPrefs;
import com.zenlavex.homemate.push.fcm.GooglePlayChecker;
import com.zenlavex.homemate.push.huawei.HmsPushHelper;
import com.zenlavex.homemate.skin.SkinManager;
import com.zenlavex.homemate.user.family.position.LocationKeyHelper;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.DanaleInitPrefs;
import com.zenlavex.homemate.util.LocaleUtil;
import com.zenlavex.homemate.util.RomUtil;
import com.zenlavex.homemate.view.custom.DriftCameraView;
import com.umeng.socialize.PlatformConfig;
import com.videogo.constant.Config;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.yanzhenjie.nohttp.NoHttp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViHomeProApp extends ViHomeApplication implements OnBaseActivityCallback {
    /**
     * Set only in onCreate when isHomeMateProcess() holds; it stays null before that and in other
     * processes.
     */
    private static Context appContext;
    private Device device;
    private BroadcastReceiver appSettingReceiver;
    /**
     * Public and static, so any class can share camera views by key; this class never reads or
     * writes it.
     */
    public static Map<String,DriftCameraView> driftCameraViews = new HashMap<>();
    /**
     * Resumed activities minus paused ones, changed only in the lifecycle callbacks, which run on
     * the main thread.
     */
    private int activityCount;

    /**
     * 获得全局的Context
     */
    public static Context getGlobalContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping here, before super, gives every resource lookup the locale chosen by
        // LocaleUtil.
        super.attachBaseContext(LocaleUtil.wrapContext(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the app locale after each configuration change, such as a system language
        // switch.
        LocaleUtil.refreshLocale(getApplicationContext());
    }

    @Override
    public void onCreate() {
        // Registered first and in every process, ahead of the counter callbacks added later in
        // onCreate.
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        // The flags are set before super.onCreate, so the superclass already runs with releaseMode
        // and the DebugLog switches decided.
        initFlags();
        super.onCreate();
        // Everything below runs only in this process; other processes of the app get just the
        // flags and the tracker.
        if (isHomeMateProcess()) {
            appContext = getApplicationContext();
            context = appContext;
            // The SharedPrefs caches (FamilyCache and the like) read and write nothing until given it.
            com.zenlavex.homemate.common.config.SharedPrefs.setContext(appContext);
            DebugLog.getDefault().setTag(AppConfig.AppConfig);
            boolean enable = DebugLog.isDebugEnabled();
            // With debug logging on, each launch starts with a cleared and rotated log file.
            if (enable) {
                LogFileWriter.getInstance(appContext).clearAndRotate();
            }
            DebugLog.getDefault().debug("Start init app.isLogEnable:" + enable);
            boolean toUpgrade = false;
            if (!AppConfig.releaseMode) {
                toUpgrade = true;
            }
            // Times the steps from statistics setup through the image cache clear, and logs the
            // result below.
            long startTime = System.currentTimeMillis();
            StatInit.initStatistics(this);
            NoHttp.initialize(this);
            // The video SDK logging flag is set to true in every build mode, separately from
            // DebugLog.
            Config.LOGGING = true;
            if (toUpgrade) {
            } else {
            }
            initThirdPartyConfig();
            initFeedback();
            initPush();
            ImageLoader.getInstance().clearMemory();
            DebugLog.getDefault().info("Cost " + (System.currentTimeMillis() - startTime) + "ms");
            SkinManager.init(this);
            // The receiver is only built here and is registered on the next lines. It listens on
            // LocalBroadcastManager, so only broadcasts sent inside this process with the action
            // init_appsetting trigger it.
            registerAppSettingReceiver();
            IntentFilter paramIntentFilter = new IntentFilter();
            paramIntentFilter.addAction("init_appsetting");
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(appSettingReceiver, paramIntentFilter);
            HopeSDK.init(appContext, "YOUR_HOPE_APP_ID", "YOUR_HOPE_PRODUCT_ID", "YOUR_HOPE_APP_SECRET");
            // HopeSDK debug output follows the build mode: on in test or beta, off in release.
            HopeSDK.setDebug(!AppConfig.releaseMode);
            registerActivityCallbacks();

            LocationKeyHelper.initApiKey(getGlobalContext());
        }
    }

    private void registerActivityCallbacks() {
        try {
            activityCount = 0;
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                // Example: the first activity resumes with the count at 0, so notifications go off
                // and the count becomes 1. Moving from A to B pauses A (0), resumes B (off again,
                // 1), then stops A with the count at 1, so nothing changes. Leaving the app pauses
                // B (0) and stops it at 0, which turns notifications back on. A locked
                // ActivityStack keeps them off in both places.
                @Override
                public void onActivityResumed(Activity activity) {
                    //进入app
                    if (activityCount <= 0 || ActivityStack.getInstance().isLocked()) {
                        HmsPushHelper.setNotifyEnabled(false);
                        PushTokenPrefs.setFcmNotifyEnabled(false);
                    }
                    activityCount++;
                    DebugLog.getAppLog().info("onActivityResumed activityCount = " + activityCount);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // The count drops on pause, but the check that re-enables notifications waits
                    // for stop. By then Android has already resumed the next activity of the same
                    // app, so moving between screens keeps the count above zero.
                    activityCount--;
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    //退出app
                    DebugLog.getAppLog().info("onActivityStopped activityCount = " + activityCount);
                    // Notifications come back on when no activity is resumed and ActivityStack is
                    // not locked.
                    if (activityCount <= 0 && !ActivityStack.getInstance().isLocked()) {
                        HmsPushHelper.setNotifyEnabled(true);
                        PushTokenPrefs.setFcmNotifyEnabled(true);
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        } catch (Exception e) {
            // If registration fails, the error is logged and notifications are never toggled.
            DebugLog.getAppLog().errorTrace(e);
        }
    }

    /**
     * The Danale activity callbacks are all no-ops; activities are tracked with the lifecycle
     * callbacks above.
     */
    @Override
    public void onCreateCallback(Activity activity) {

    }

    @Override
    public void onResumeCallback(Activity activity) {

    }

    @Override
    public void onPauseCallback(Activity activity) {

    }

    @Override
    public void onStopCallback(Activity activity) {

    }

    @Override
    public void onDestroyCallback(Activity activity) {

    }

    /**
     * 创建AppSetting更新的广播接收器
     */
    private void registerAppSettingReceiver() {
        // Built here and registered in onCreate; a null intent or any other action is ignored.
        appSettingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null){
                    String action = intent.getAction();
                    DebugLog.getComm().debug("action:" + action + ",receiver:" + this);
                    if ("init_appsetting".equals(action)) {
                        // Reads the AppSetting row again and re-applies every third-party key,
                        // including the Danale check in setXiaoOuAppKey.
                        initThirdPartyConfig();
                    }
                }
            }
        };
    }

    private void initFlags() {
        // Test and beta are fixed to false, so releaseMode is always true and DebugLog is switched
        // off together with its debug level.
        AppConfig.testMode = false;
        AppConfig.betaMode = false;
        AppConfig.releaseMode = !AppConfig.testMode && !AppConfig.betaMode;
        AppConfig.debugEnabled = false;
        AppConfig.crashReportEnabled = false;
        AppConfig.verboseLogEnabled = false;
        DebugLog.setEnabled(!AppConfig.releaseMode);
        DebugLog.setDebugEnabled(AppConfig.debugEnabled);
    }

    private void initThirdPartyConfig() {
        try {
            com.umeng.socialize.Config.IsToastTip = false;// 是否显示授权提示Toast
            com.umeng.socialize.Config.dialogSwitch = false;// 是否显示dialog提示
            // The app source selects which AppSetting row is loaded and which Seldeno channel is used.
            PacketCodec.setAddress(getString(R.string.ap_other_default_ssid));
            // When this is null, every key below keeps its built-in default.
            sAppSetting = new AppSettingDao().getAppSetting(AppConfig.AppConfig, "Android");
            DebugLog.getDefault().debug("sAppSetting:" + sAppSetting);
            String wechatAppKey = "YOUR_WECHAT_APP_ID";
            String wechatAppId = "YOUR_WECHAT_APP_SECRET";
            String weiboAppKey = "YOUR_WEIBO_APP_KEY";
            String weiboAppSecret = "YOUR_WEIBO_APP_SECRET";
            String qqAppKey = "YOUR_QQ_APP_ID";
            String qqAppSecret = "YOUR_QQ_APP_KEY";
            String xiaoOuChannel;
            String xiaoOuAppKey;
            // The configured app decides the channel and key: ZhiJia365 gets the android channel,
            // and every other value gets oem_android.
            if (!"ZhiJia365".equals(AppConfig.AppConfig)) {
                xiaoOuChannel = "oem_android";
                xiaoOuAppKey = "YOUR_SELDENO_OEM_APP_KEY";
            } else {
                xiaoOuChannel = "android";
                xiaoOuAppKey = "YOUR_SELDENO_APP_KEY";
            }
            String xiaoOuLicence = "YOUR_XIAOOU_LICENSE";
            if (sAppSetting != null) {
                String wechatKeyAndSecret = sAppSetting.getWechatAuth();
                if (!TextUtils.isEmpty(wechatKeyAndSecret)) {
                    // split takes a regex, so the pipe is escaped. Only exactly two parts replace
                    // the defaults. "k|s" gives key k and secret s. "k", "k|s|x" and "k|" keep the
                    // defaults; in the last case the trailing empty part is dropped, leaving one
                    // part.
                    String[] keyAndSecret = wechatKeyAndSecret.split("\\|");
                    if (keyAndSecret.length == 2) {
                        wechatAppKey = keyAndSecret[0];
                        wechatAppId = keyAndSecret[1];
                    }
                }
                String weiboKeyAndSecret = sAppSetting.getWeiboAuth();
                if (!TextUtils.isEmpty(weiboKeyAndSecret)) {
                    String[] keyAndSecret = weiboKeyAndSecret.split("\\|");
                    if (keyAndSecret.length == 2) {
                        weiboAppKey = keyAndSecret[0];
                        weiboAppSecret = keyAndSecret[1];
                    }
                }
                String qqKeyAndSecret = sAppSetting.getQqAuth();
                if (!TextUtils.isEmpty(qqKeyAndSecret)) {
                    String[] keyAndSecret = qqKeyAndSecret.split("\\|");
                    if (keyAndSecret.length == 2) {
                        qqAppKey = keyAndSecret[0];
                        qqAppSecret = keyAndSecret[1];
                    }
                }
                // A non-empty stored licence replaces the built-in one. It goes to
                // setXiaoOuAppKey, not to the init call below.
                String license = sAppSetting.getDaLaCoreCode();
                if (!TextUtils.isEmpty(license)) {
                    DebugLog.getAppLog().debug("AppSetting xiaoOuAppKey is " + license);
                    xiaoOuLicence = license;
                }
            }
            PlatformConfig.setWeixin(wechatAppKey, wechatAppId);
            PlatformConfig.setSinaWeibo(weiboAppKey, weiboAppSecret);
            PlatformConfig.setQQZone(qqAppKey, qqAppSecret);
            // Initialized with the channel and key chosen above, plus the configured app name.
            boolean isSuccess = KookongSDK.init(appContext, xiaoOuChannel, xiaoOuAppKey, AppConfig.AppConfig);
            String resultMsg = "Success";
            // A failed Seldeno init is only logged; the steps after it still run.
            if (!isSuccess) {
                resultMsg = "Fail -> " + xiaoOuAppKey;
            }
            DebugLog.getDefault().debug("初始化小方结果：" + resultMsg);
            setXiaoOuAppKey(xiaoOuLicence);
        } catch (Exception e) {
            DebugLog.getAppLog().errorTrace(e);
        }
    }

    /**
     * 设置小方内的AppKey
     */
    private void setXiaoOuAppKey(String xiaoOuAppKey) {
        try {
            DebugLog.getAppLog().debug("xiaoOuAppKey is " + xiaoOuAppKey);
            // Writes the licence into the app_key entry of the metaData bundle of the
            // ApplicationInfo just fetched, then reads it back for the log. If the manifest has no
            // meta-data, the bundle is null; the exception that follows is caught below, and the
            // Danale step is skipped.
            ApplicationInfo info = getAppContext().getPackageManager().getApplicationInfo(getAppContext().getPackageName(), PackageManager.GET_META_DATA);
            info.metaData.putString("app_key", xiaoOuAppKey);
            DebugLog.getAppLog().debug("get xiaoOuAppKey is " + info.metaData.getString("app_key"));
            //Danale SDK 初始化
            if (DanaleInitPrefs.isInitialized() && !SdkManager.getInstance().isDanaleInitialized()) {
                // Sets Danale up again only when an earlier initDanale marked it done and this
                // process has not set it up yet.
                SdkManager.getInstance().initDanale(this);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        } catch (Error e) {
            // Errors as well as exceptions are caught, so nothing thrown in this method reaches
            // initThirdPartyConfig.
            e.printStackTrace();
        }
    }

    private void initFeedback() {
        FeedbackAPI.addErrorCallback(new FeedbackErrorCallback() {

            @Override
            public void onError(Context context, String errMsg, ErrorCode errCode) {
                DebugLog.getAppLog().debug("ErrorCode is " + errCode + "ErrMsg is: " + errMsg);

            }

        });
        FeedbackAPI.init(this, "YOUR_FEEDBACK_APP_KEY");
    }

    /**
     * 初始化推送
     */
    private void initPush() {
        // The app name is saved before the main-process check.
        AppNamePrefs.setAppName(getAppContext().getResources().getString(R.string.app_name));
        if (isMainProcess()) {
            // Starts one push service at most, in this order: MIUI push, then HMS when RomUtil
            // reports it available, then FCM when Google Play is available. None starts if no
            // service is available.
            if (MiPushClient.shouldUseMIUIPush(getAppContext())) {
                //初始化push推送服务
                MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            } else if (RomUtil.isHuaweiPushAvailable()) {//检测HMS是否可用
                HMSAgent.init(this);
            } else if (GooglePlayChecker.isGooglePlayAvailable(getGlobalContext())) {//检测GooglePlay是否可用
                initFcmToken();
            }
        }
    }

    //判断是否为主进程
    private boolean isMainProcess() {
        // True only when the running-process list has an entry with this pid whose name equals the
        // package name. A missing service or an empty list gives false.
        ActivityManager am = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            if (CollectionUtil.isNotEmpty(processInfos)) {
                String mainProcessName = getPackageName();
                int myPid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                    if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Holds a Danale device for other code; nothing in this class sets it.
     */
    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    private void initFcmToken() {
        // The token arrives later in the listener; onCreate does not wait for it.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {

                        String fcmToken;
                        // Any failure, including a null task or result, leaves the token null, and
                        // the null is still saved to PushTokenPrefs.
                        try {
                            if (task != null) {
                                InstanceIdResult result = task.getResult();
                                if (result != null) {
                                    fcmToken = result.getToken();
                                } else {
                                    fcmToken = null;
                                    DebugLog.getDefault().warn("result is null.");
                                }
                            } else {
                                fcmToken = null;
                                DebugLog.getDefault().warn("task is null.");
                            }
                        } catch (Exception e) {
                            fcmToken = null;
                            DebugLog.getDefault().errorTrace(e);
                        } catch (Error e) {
                            fcmToken = null;
                            DebugLog.getDefault().error(e);
                        }
                        DebugLog.getSdkLog().debug("fcmToken: " + fcmToken);
                        PushTokenPrefs.saveFcmToken(fcmToken);
                        // If you want to send messages to this application instance or
                        // manage this apps subscriptions on the server side,
                        // send the Instance ID token to your app server.
                        if (!TextUtils.isEmpty(fcmToken) && SessionManager.getInstance(getGlobalContext()).checkLogined()) {
                            // The token is reported only when it is non-empty and a user is logged
                            // in; otherwise it stays only in PushTokenPrefs.
                            reportFcmToken(fcmToken);
                        }
                    }
                });
    }

    private void reportFcmToken(String fcmToken){
        new PhoneTokenReporter(this) {
            @Override
            public void onTokenReportResult(int result) {

            }
        }.startTokenReport(fcmToken);
    }
}
