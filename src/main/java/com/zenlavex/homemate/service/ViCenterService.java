/*
 * Runs as a sticky background Android service that ties together login, heartbeat, reconnection,
 * data loading and message queries. onCreate builds the login manager, handler, receivers,
 * heartbeat manager and shake listener. onStartCommand hands the slower startup work (app
 * settings, an optional login from intent extras, tips, the push service) to ThreadManager; in the
 * meantime it starts the heartbeat, restarts MoonService when a user is logged in, and starts the
 * widget services. Local broadcasts go through one receiver that starts loads, logins and message
 * or family queries, and the service registers itself as listener so that results come back
 * through its own callbacks. onDestroy releases listeners and receivers, then starts the service
 * again while a user is still logged in.
 */
package com.zenlavex.homemate.service;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.AppNaviTab;
import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.bo.MessageCommon;
import com.zenlavex.homemate.bo.MessageLast;
import com.zenlavex.homemate.bo.MessageSecurity;
import com.zenlavex.homemate.broadcastreceiver.PhoneScreenReceiver;
import com.zenlavex.homemate.common.util.ThreadManager;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.NetChangeHelper;
import com.zenlavex.homemate.core.SessionManager;
import com.zenlavex.homemate.core.keeplive.KeepLiveManager;
import com.zenlavex.homemate.core.load.LoadParam;
import com.zenlavex.homemate.core.load.LoadTarget;
import com.zenlavex.homemate.core.load.loader.DataLoader;
import com.zenlavex.homemate.core.load.loader.LoadListener;
import com.zenlavex.homemate.core.load.table.LoadTableManager;
import com.zenlavex.homemate.core.reconnect.NetReconnector;
import com.zenlavex.homemate.core.reconnect.ReconnectAction;
import com.zenlavex.homemate.core.reconnect.ReconnectListener;
import com.zenlavex.homemate.core.reconnect.ReconnectManager;
import com.zenlavex.homemate.dao.AppNaviTabDao;
import com.zenlavex.homemate.dao.AppSettingDao;
import com.zenlavex.homemate.dao.DaoSupport;
import com.zenlavex.homemate.dao.DeviceDescDao;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.HomeViewRefreshEvent;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.event.login.Login365Event;
import com.zenlavex.homemate.image.ImageLoader;
import com.zenlavex.homemate.model.AppSettingLoader;
import com.zenlavex.homemate.model.DeviceDescLoader;
import com.zenlavex.homemate.model.automation.GeofenceManager;
import com.zenlavex.homemate.model.base.InFlightSet;
import com.zenlavex.homemate.model.family.FamilyChangeManager;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.family.QueryFamilyModel;
import com.zenlavex.homemate.model.heartbeat.HeartbeatListener;
import com.zenlavex.homemate.model.heartbeat.HeartbeatManager;
import com.zenlavex.homemate.model.login.LoginCallback;
import com.zenlavex.homemate.model.login.LoginManager;
import com.zenlavex.homemate.model.login.LoginParam;
import com.zenlavex.homemate.model.main.MainEvent;
import com.zenlavex.homemate.model.message.LastMessageManager;
import com.zenlavex.homemate.model.message.UserMessageManager;
import com.zenlavex.homemate.model.thirdaccount.RegisterTypeCache;
import com.zenlavex.homemate.prefs.AppBackgroundTime;
import com.zenlavex.homemate.prefs.AppFlagPrefs;
import com.zenlavex.homemate.prefs.AppPrefs;
import com.zenlavex.homemate.prefs.TipVersionStore;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.BroadcastSender;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.LoginNotifier;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.ServerApi;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.VibratorUtil;
import com.zenlavex.homemate.util.WifiUtil;
import com.zenlavex.homemate.voice.ShakeListener;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service implements each listener interface it registers for, so every manager calls back
 * into this one instance. Reconnect and single-load callbacks only log, and the failure callbacks
 * are empty. Login, table-load, message, family, heartbeat, net-change and shake callbacks post
 * events, reconnect, restart the heartbeat or launch activities.
 */
public class ViCenterService extends Service implements Handler.Callback, NetChangeHelper.NetChangeListener, ReconnectListener, LoadListener, LoadTableManager.LoadTableListener, FamilyChangeManager.OnFamilyChangedListener, HeartbeatListener, LoginCallback, LastMessageManager.LastMessageListener, UserMessageManager.UserMessageListener, ShakeListener.OnShakeListener {

    /**
     * Built in initBroadcastReceiver, registered with LocalBroadcastManager in registerReceivers
     * and unregistered in unregisterReceivers. Because it is local, it only sees intents sent
     * through LocalBroadcastManager.
     */
    private BroadcastReceiver viCenterReceiver;
    /**
     * Registered with the system rather than locally, so it receives the real screen-off
     * broadcast.
     */
    private PhoneScreenReceiver screenReceiver;
    /**
     * Tracks whether a login started by onStartCommand is still waiting for its result. The key is
     * LoginManager's simple class name. onLoginResult notifies only while the key is present and
     * removes it, so each such login is reported once.
     */
    private InFlightSet actionManager;
    /**
     * Created lazily by the first reconnect() call and reused for later reconnects.
     */
    private NetReconnector netReconnector;
    /**
     * System receiver that triggers a reconnect when the phone language changes while a user is
     * logged in.
     */
    private LocaleReceiver localeReceiver;
    private LoginManager loginManager;
    /**
     * Heartbeat manager. onStartCommand starts it with a reset flag, the "hb" broadcast and
     * table-load results start it without reset, and onDestroy stops it.
     */
    private HeartbeatManager moonController;
    private FamilyChangeManager familyManager;
    /**
     * Built in onCreate, which for a Service runs on the main thread, so delayed login-result
     * messages are handled there by handleMessage.
     */
    private Handler handler;
    /**
     * Set by the startup task just before any login starts; onLoginResult subtracts it to get the
     * elapsed time.
     */
    private long startTime;
    /**
     * Copied from the startApp flag of the LoginParam passed in the start intent; onLoginResult
     * only reads it.
     */
    private boolean startApp;
    private ShakeListener shakeListener;

    /**
     * Builds the login manager and handler before registering receivers, because the receiver
     * branches call into loginManager. The logged cost covers only those two steps, not the
     * managers created afterwards.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        long start = System.currentTimeMillis();
        DebugLog.getComm().debug("mAppContext:" + getAppContext());
        initComponents();
        registerReceivers();
        DebugLog.getCommAlt().info("Cost " + (System.currentTimeMillis() - start) + "ms");
        // Must exist before the startup task in onStartCommand marks a pending login in it.
        actionManager = new InFlightSet();
        moonController = new HeartbeatManager(getApplicationContext());
        moonController.setListener(this);
        familyManager = FamilyChangeManager.getInstance();
        familyManager.addListener(this);
        // Created but not started here; onStartCommand starts it on each start command.
        shakeListener=new ShakeListener(this);
        shakeListener.setOnShakeListener(this);
    }

    /**
     * 获取全局上下文对象
     */
    private Context getAppContext() {
        // Prefers the application's static context and falls back to this service's application
        // context when that is still null.
        Context context = ViHomeApplication.getAppContext();
        return context == null ? getApplicationContext() : context;
    }

    /**
     * 初始化各种组件
     */
    private void initComponents() {
        // Storage is initialised before the login manager is obtained.
        AppUtils.initStorage(getAppContext());
        initLoginManager();
        initHandler();
    }

    /**
     * 注册所有广播
     */
    private void registerReceivers() {
        // The receiver object has to be built before it can be registered below.
        initBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Only the LOAD_DATA, tableName and Login365 branches test the action. Intents sent with
        // viCenter_action are routed by their boolean or type extras instead.
        intentFilter.addAction("viCenter_action");
        intentFilter.addAction("LOAD_DATA");
        intentFilter.addAction("tableName");
        intentFilter.addAction("Login365");
        // Through LocalBroadcastManager this branch fires only for screen-off intents that the app
        // sends locally. The system broadcast goes to screenReceiver.
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(viCenterReceiver, intentFilter);
        //注册屏幕关闭广播
        screenReceiver = new PhoneScreenReceiver();
        IntentFilter screenOffFilter = new IntentFilter();
        screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
        localeReceiver = new LocaleReceiver();
        IntentFilter localeFilter = new IntentFilter();
        localeFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        // Registration failures are logged and swallowed so that service creation continues. If
        // the screen receiver throws, the locale receiver is not registered.
        try {
            registerReceiver(screenReceiver, screenOffFilter);
            registerReceiver(localeReceiver, localeFilter);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
    }

    /**
     * 判断服务是否已启动
     */
    public static boolean isServiceRunning(Context context, String packageName) {
        // Compares each running service's class name with the given string, even though the
        // parameter is named packageName. Callers therefore have to pass a fully qualified class
        // name. An empty list returns false.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(Integer.MAX_VALUE);
        if (runningServices.size() > 0) {
            int size = runningServices.size();
            for (int i = 0; i < size; i++) {
                if (runningServices.get(i).service.getClassName().toString().equals(packageName)) {
                    return true;
                }
            }

            return false;
        }
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (shakeListener!=null) {
            shakeListener.start();
        }else{
            shakeListener=new ShakeListener(this);
            shakeListener.setOnShakeListener(this);
        }
        // The extra key is used exactly as spelled. The source stays empty when the extra is
        // absent, which later decides whether the heartbeat is reset.
        String source = "";
        if (intent != null && intent.hasExtra("intentSourcce")) {
            source = intent.getStringExtra("intentSourcce");
        }
        final String finalSource = source;
        // The task does startup logging, app settings, an optional login, tips and the push
        // service. onStartCommand does not wait for it before returning.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // App settings are requested before the diagnostic line is built, so their load is
                // under way as early as possible.
                loadAppSetting(getAppContext());
                boolean isAppOnForeground = AppUtils.isAppOnForeground(getAppContext());
                String brand = Build.BRAND;
                String model = Build.MODEL;
                int versionCode = AppUtils.getVersionCode(getAppContext());
                String versionName = AppUtils.getVersionName(getAppContext());
                String network;
                boolean networkAvailable = NetUtils.isNetworkAvailable(getAppContext());
                // Network label for the log: the Wi-Fi SSID when Wi-Fi is connected, the
                // mobile-network text when another network is available, and the no-network text
                // otherwise.
                if (networkAvailable) {
                    boolean wifiConnected = NetUtils.isWifiConnected(getAppContext());
                    if (wifiConnected) {
                        String ssid = WifiUtil.getSsid(getAppContext());
                        network = ssid;
                    } else {
                        network = "移动网络";
                    }
                } else {
                    network = "无网络";
                }
                DebugLog.getComm().info("onStartCommand()-Start init. app是否在前台:" + isAppOnForeground + ",手机网络：" + network +
                    ",version:v" + versionName + "_" + versionCode + ",phone:" + brand + "_" + model +
                    ",uuid:" + AppPrefs.getAppUuid() + "," +
                    "service:" + ViCenterService.this + ",android sdk:" + PhoneInfo.getSdkVersion(ViCenterService.this));
                long start = System.currentTimeMillis();
                // startTime is taken right before the login step, so onLoginResult measures time
                // from this point.
                startTime = System.currentTimeMillis();
                // Tells other components through a global broadcast that the service has started
                // initialising its state.
                initStartFinish();
                ReconnectManager instance = ReconnectManager.getInstance();
                // Drops queued reconnect actions left from before this start, so they do not run
                // alongside the fresh login.
                instance.clearQueue();
                DebugLog.getCommAlt().debug(finalSource + " start VicenterService");
                // A login happens only when the "login" extra is true. If "loginConfig" is
                // missing, loginParam stays null, userName is null and the current user is logged
                // out instead.
                if (intent != null && intent.hasExtra("login")) {
                    boolean isLogin = intent.getBooleanExtra("login", false);
                    LoginParam loginParam = null;
                    if (intent.hasExtra("loginConfig")) {
                        loginParam = (LoginParam) intent.getSerializableExtra("loginConfig");
                        startApp = loginParam.startApp;
                    }
                    if (isLogin) {
                        String userName = loginParam == null ? null : loginParam.userName;
                        String md5Password = loginParam == null ? null : loginParam.md5Password;
                        // A login needs a user name plus either an md5 password or a cached
                        // register type of 8. For example, a user name with an empty password and
                        // any other register type falls through to logout.
                        if (!StringUtil.isEmpty(userName) && (!StringUtil.isEmpty(md5Password)
                            || RegisterTypeCache.getRegisterType(userName) == 8)) {
                            // Order matters here: cancel any pending login and the reconnect
                            // manager, reset load state, then mark the login in actionManager
                            // before it starts, so that onLoginResult recognises this login's
                            // result.
                            if (loginManager.isLoginPending()) {
                                loginManager.cancelLogin();
                                DebugLog.getCommAlt().error("正在登陆，取消上一次登陆操作。");
                            }
                            instance.cancel();
                            LoginNotifier.resetLoad(getAppContext());
                            actionManager.addIfAbsent(LoginManager.class.getSimpleName());
                            loginManager.addLoginListener(ViCenterService.this);
                            loginManager.login(loginParam);
                        } else {
                            SessionManager.getInstance(getAppContext()).logout(UserPrefs.getCurrentUserId(getAppContext()));
                        }
                    }
                }
                DebugLog.getComm().debug("Finish init.Cost " + (System.currentTimeMillis() - start) + "ms");

                // Tips are fetched only after login has been started, and this service registers
                // for network changes only at the end of the task. Net-change reconnects therefore
                // begin after startup completes.
                loadTips();
                ServiceStarter.startServiceByClass(ViCenterService.this, InfoPushService.class);

                NetChangeHelper.getInstance(getAppContext()).addListener(ViCenterService.this);
            }
        };
        ThreadManager.getInstance().submitTask(runnable);
        // Runs on the calling thread right after the task is submitted, so the login check can see
        // the session as it was before the task's login or logout.
        boolean login = SessionManager.getInstance(getAppContext()).checkLogined();
        if (login) {
            boolean noLogin = intent == null || !intent.hasExtra("login");
            boolean automatic = TextUtils.isEmpty(source);
            // The heartbeat is reset only when the intent carries no "login" extra and no source.
            // A null intent, as delivered to a sticky service the system restarts, gives noLogin
            // true and automatic true, so reset is true. The restart from onDestroy sets a source,
            // so it gives false.
            boolean reset = noLogin && automatic;
            moonController.start(reset);

            // MoonService is stopped and then started again, so each start command gets a fresh
            // instance.
            Intent moonIntent = new Intent(this, MoonService.class);
            stopService(moonIntent);
            ServiceStarter.startServiceSafely(this, moonIntent);
            KeepLiveManager.scheduleJob(getApplicationContext());
        } else {
            DebugLog.getCommAlt().warn("User is logout,don't start moonService.");
            // The heartbeat still runs without a logged-in user, just never reset.
            moonController.start(false);
        }
        startWidgetServices();
        loginManager.addLoginListener(this);
        // START_STICKY asks the system to recreate the service after it is killed, usually with a
        // null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service is only used in its started form.
        return null;
    }

    /**
     * 加载AppSetting
     */
    public void loadAppSetting(Context context) {
        // The image loader is initialised first. The app settings are then loaded with the stored
        // last update time. Only result 0 refreshes the static app setting from the database and
        // announces it with a local "init_appsetting" broadcast; other results are only logged.
        ImageLoader.getInstance().init(context);
        AppSettingLoader loader = new AppSettingLoader();
        loader.setOnAppSettingLoadedListener(new AppSettingLoader.OnAppSettingLoadedListener() {

            @Override
            public void onAppSettingLoaded(int result, String serverVersionCode) {
                // The log labels the result as an error code and the server version code as an
                // error message.
                DebugLog.getCommAlt().warn("errorCode:" + result + ",errorMessage:" + serverVersionCode);
                if (result == 0) {
                    AppSettingDao appSettingDao = new AppSettingDao();
                    ViHomeApplication.sAppSetting = appSettingDao
                            .getAppSetting(AppConfig.AppConfig, "Android");
                    DebugLog.getDevLog().debug("Get AppSetting is "+ViHomeApplication.sAppSetting);
                    Intent intent = new Intent("init_appsetting");
                    BroadcastSender.sendLocalBroadcast(getAppContext(), intent);
                }
            }
        });
        String dataField = AppUtils.getDataField(ViHomeApplication.getAppContext());
        AppSettingDao appSettingDao = new AppSettingDao();
        loader.load(dataField, appSettingDao.getLastUpdateTime());

    }

    /**
     * 获取小秘书
     */
    private void loadTips() {
        // Has two parts. First, device descriptions are loaded with an empty result callback. Then
        // tips are fetched for the phone language and stored with their version. A null response
        // stores nothing. If either "tipsVersion" or "tipsList" is missing, the JSONException is
        // thrown before any setter runs, so the stored version and list stay as they were.
        DeviceDescDao deviceDescDao = new DeviceDescDao();
        long lastUpdateTime = deviceDescDao.getLastUpdateTime();
        new DeviceDescLoader(getAppContext()) {
            @Override
            public void onLoadResult(int result, String serverVersionCode) {
            }
        }.load(AppUtils.getDataField(getAppContext()), lastUpdateTime);//获取设备描述，小秘书等内容

        String language = PhoneInfo.getLanguage(getAppContext());
        // The stored tip version is keyed by language, so each language keeps its own version and
        // list.
        int tipVersion = TipVersionStore.getTipVersion(language);
        JSONObject result = ServerApi.getTips(language, tipVersion);
        if (result != null) {
            try {
                int serverTipsVersion = result.getInt("tipsVersion");
                JSONArray serverTipsArray = result.getJSONArray("tipsList");
                TipVersionStore.setTipVersion(language, serverTipsVersion);
                TipVersionStore.setTip(language, serverTipsArray.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            }
        }

    }

    @Override
    public void onNetChanged() {
        int netState = NetUtils.getNetworkState(getAppContext());
        DebugLog.getComm().debug("Current net status is " + NetUtils.getNetTypeName(netState));
        if (SessionManager.getInstance(getAppContext()).checkLogined()) {
            reconnect();
        } else {
            DebugLog.getCommAlt().warn("User is logout,don't reconnect.");
        }
    }

    /**
     * 重连服务器。
     * 如果手机连接的是设备AP热点，则不重连。
     */
    private void reconnect() {
        // No reconnect happens when there is no network or when the phone is on the device's own
        // access-point Wi-Fi, since the server cannot be reached through it.
        if (NetUtils.isNetworkAvailable(getAppContext())) {
            if (NetUtils.isZenlavexApWifi(getAppContext())) {
                DebugLog.getComm().warn("Phone connect homemate's ap,don't reconnect.");
            } else {
                if (netReconnector == null) {
                    // The anonymous subclass only forwards to the superclass and adds no
                    // behaviour.
                    netReconnector = new NetReconnector(getAppContext()) {
                        @Override
                        public void onReconnectFinish(ReconnectAction action, int result, boolean isLocal) {
                            super.onReconnectFinish(action, result, isLocal);
                        }
                    };
                }
                netReconnector.reconnectToServer();
            }
        } else {
            DebugLog.getComm().warn("Net disconnect,do not reconnect.");
        }
    }

    /**
     * Dispatch runs as one if/else chain: action checks first, then extras in a fixed order, and
     * the first match wins. An intent carrying both cancelLogin365=true and
     * queryLatestMessage=true therefore only cancels the login.
     */
    private void initBroadcastReceiver() {
        viCenterReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    DebugLog.getComm().debug("action:" + action + ",receiver:" + this + ",service:" + ViCenterService.this);
                    if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        DebugLog.getComm().debug("Screen off.");
                        if (AppUtils.isAppOnForeground(getAppContext())) {
                            DebugLog.getComm().warn("Screen off.User lock the phone.");
                            AppBackgroundTime.saveBackgroundStartTime(getAppContext());
                        }
                    } else if ("LOAD_DATA".equals(action)) {
                        // A LOAD_DATA intent without "loadParam" is ignored silently, while the
                        // tableName branch logs an error in that case.
                        if (intent.hasExtra("loadParam")) {
                            LoadParam loadParam = (LoadParam) intent.getSerializableExtra("loadParam");
                            DebugLog.getCommAlt().debug("Ready to load " + loadParam);
                            DataLoader loader = DataLoader.getInstance(getAppContext());
                            // This service is registered as load listener on every request, so its
                            // onLoadResult logs each result.
                            loader.addLoadListener(ViCenterService.this);
                            loader.load(loadParam);
                        }
                    } else if ("tableName".equals(action)) {
                        if (intent.hasExtra("loadParam")) {
                            LoadParam loadParam = (LoadParam) intent.getSerializableExtra("loadParam");
                            DebugLog.getCommAlt().debug("Ready to load " + loadParam);
                            LoadTableManager loadTableManager = LoadTableManager.getInstance(getAppContext());
                            // Table-load results come back through onLoadFinished, which may
                            // restart the heartbeat.
                            loadTableManager.addLoadListener(ViCenterService.this);
                            loadTableManager.loadTable(loadParam);
                        } else {
                            DebugLog.getCommAlt().error("Could not get load param");
                        }
                    } else if ("Login365".equals(action)) {
                        // Logs in again with the last login user's stored md5 password and the
                        // current family. Only the password is masked in the log. This login is
                        // not marked in actionManager, so onLoginResult skips the result event and
                        // broadcast for it.
                        String userName = UserPrefs.getLastLoginUserName(context);
                        String password = UserPrefs.getMd5Password(context, userName);
                        String familyId = FamilyManager.getCurrentFamilyId();
                        DebugLog.getCommAlt().debug("Ready to login homemate\n"
                                + "userName:" + userName + "\n"
                                + "password:******\n"
                                + "familyId:" + familyId);
                        loginManager.addLoginListener(ViCenterService.this);
                        LoginParam loginParam = LoginParam.getLoginServerParam(userName, password, familyId);
                        loginManager.login(loginParam);
                    } else if (intent.hasExtra("cancelLogin365")
                            && intent.getBooleanExtra("cancelLogin365", false)) {
                        DebugLog.getComm().warn("Cancel login365.");
                        // loginManager is set in onCreate before the receiver is registered, so
                        // this null check normally passes.
                        if (loginManager != null) {
                            loginManager.cancelLogin();
                        }
                    } else if (intent.hasExtra("queryLatestMessage")
                            && intent.getBooleanExtra("queryLatestMessage", false)) {
                        String familyId = intent.getStringExtra("familyId");
                        LastMessageManager manager = LastMessageManager.getInstance(getAppContext());
                        // Results come back through onSuccess(List) or onLatestMessagesFailure.
                        manager.addListener(ViCenterService.this);
                        manager.loadLatestMessages(familyId);
                    } else if (intent.hasExtra("queryUserMessageType")) {
                        String familyId = intent.getStringExtra("familyId");
                        UserMessageManager manager = UserMessageManager.getInstance(getAppContext());
                        manager.addListener(ViCenterService.this);
                        // Type 0 loads common messages for the current user, type 1 loads security
                        // messages, and any other value, including the default -1 when the extra
                        // cannot be read as an int, loads nothing.
                        int type = intent.getIntExtra("queryUserMessageType", -1);
                        if (type == 0) {
                            manager.loadCommonMessages(UserPrefs.getCurrentUserId(getAppContext()), familyId);
                        } else if (type == 1) {
                            manager.loadSecurityMessages(familyId);
                        }
                    } else if (intent.hasExtra("doubleClickExitApp")
                            && intent.getBooleanExtra("doubleClickExitApp", false)) {
                        //双击退出程序，释放监听器。
                        DebugLog.getCommAlt().warn("Double click exit app.");
                        // Only listeners and the shake listener are released. The service keeps
                        // running and its receivers stay registered, so later broadcasts are still
                        // received.
                        releaseListeners();
                    } else if (intent.hasExtra("getUserFamilyInfo")
                            && intent.getBooleanExtra("getUserFamilyInfo", false)) {
                        String currentUserId = UserPrefs.getCurrentUserId(context);
                        DebugLog.getCommAlt().debug("Get user(" + currentUserId + ") family info.");
                        queryFamilyInfo(currentUserId);
                    } else if (intent.hasExtra("hb") && intent.getBooleanExtra("hb", false)
                            && moonController != null) {
                        moonController.start(false);
                    }
                }
            }
        };
    }

    /**
     * 查询用户的家庭信息并刷新家庭界面。
     */
    private void queryFamilyInfo(String userId) {
        // A successful family query posts a home-view refresh event with code 2. A failed or null
        // result is dropped silently.
        QueryFamilyModel model = new QueryFamilyModel() {
            @Override
            public void onFamilyResult(BaseEvent event) {
                if (event != null && event.isSuccess()) {
                    EventBus.getDefault().post(new HomeViewRefreshEvent(2));
                }
            }
        };
        model.queryFamily(userId, 0);
    }

    /**
     * 初始化登录管理器
     */
    private void initLoginManager() {
        // LoginManager is a shared instance, so listeners added here stay attached to it until
        // releaseListeners removes them.
        loginManager = LoginManager.getInstance(getAppContext());
    }


    /**
     * 初始化Handler
     */
    private void initHandler() {
        // Passing this service as callback sends every message to handleMessage below.
        handler = new Handler(this);
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Only what == 1, the delayed login result, is handled, and arg1 carries the login result
        // code. Returning false lets Handler's own handleMessage run, which does nothing by
        // default.
        switch (msg.what) {
            case 1:
                EventBus.getDefault().post(new MainEvent(new Login365Event(msg.arg1)));
                break;
        }
        return false;
    }


    /**
     * 发送服务初始化完成的广播
     */
    private void initStartFinish() {
        // Sent through Context.sendBroadcast, so the init-finish action reaches receivers outside
        // LocalBroadcastManager.
        DebugLog.getComm().debugCaller();
        Intent intent = new Intent("com.zenlavex.vihometv.service_init_finish_action");
        sendBroadcast(intent);
    }


    @Override
    public void onLoginResult(int result) {
        if (result == 0) {
            DebugLog.getCommAlt().debug("Login success,ready to check location automation.");
            GeofenceManager.getInstance().checkPositionAutomation();
            EventBus.getDefault().post(new MainEvent(15));
        }
        String action = LoginManager.class.getSimpleName();
        if (actionManager.isAbsent(action)) {
            DebugLog.getCommAlt().debug("Login action is removed or not start.");
        } else {
            actionManager.removeKey(action);
            // The absolute value keeps time at zero or above, so the delayed path runs only when
            // exactly 0 ms has passed. Example: startApp true, result 12 and elapsed 0 ms give
            // delay 0 + 1000 = 1000 ms. Any other case posts the event immediately.
            long time = System.currentTimeMillis() - startTime;
            time = Math.abs(time);
            if (startApp && time <= 0L && result == 12) {
                long delay = 0L - time;
                DebugLog.getComm().warn("还在Launch界面已经回调登录密码错误结果，等待" + delay + "ms时间后通知主界面");
                // Any earlier delayed result still waiting is dropped, so only the latest one
                // reaches the main screen.
                handler.removeMessages(1);
                Message msg = handler.obtainMessage(1);
                msg.arg1 = result;
                delay += 1000;
                handler.sendMessageDelayed(msg, delay);
            } else {
                EventBus.getDefault().post(new MainEvent(new Login365Event(result)));
            }
            // Both broadcast extras receive the same value here.
            sendLoginResultBroadcast(result, result);
        }
    }

    /**
     * 发送登录结果的广播
     *
     * @param result            登录结果
     * @param serverLoginResult 服务器登录结果
     */
    private void sendLoginResultBroadcast(int result, int serverLoginResult) {
        // Sent system-wide, not locally, with the result under both "loginResult" and
        // "loginServerResult".
        DebugLog.getComm().debug("result:" + result + " " + "serverLoginResult:" + serverLoginResult);
        Intent loginAction = new Intent("com.zenlavex.vihometv.login_finish_action");
        loginAction.putExtra("loginResult", result);
        loginAction.putExtra("loginServerResult", serverLoginResult);
        sendBroadcast(loginAction);
    }


    @Override
    public void onLoadResult(LoadTarget loadTarget, boolean hasData, int result) {
        DebugLog.getComm().debug("loadTarget:" + loadTarget + ",hasData:" + hasData + ",result:" + result);
    }

    @Override
    public void onReconnectFinish(ReconnectAction action, int result, boolean isLocal) {
        DebugLog.getComm().debug("action:" + action + ",result:" + result + ",isLocal:" + isLocal);
    }

    @Override
    public void onReconnectProgress(ReconnectAction action, int result) {
        DebugLog.getComm().debug("action:" + action + ",result:" + result);
    }

    @Override
    public void onLoadFinished(List<String> tableNames, int result) {
        DebugLog.getComm().debug("tableNames:" + tableNames + ",result:" + result + ",this:" + this);
        if (result != 12 && moonController != null) {
            moonController.start(false);
        }
    }

    @Override
    public void onSuccess(List<MessageLast> list) {
        // The latest-message view event is posted only for a non-empty list.
        if (list != null && list.size() > 0) {
            EventBus.getDefault().post(new ViewEvent(FamilyManager.getCurrentFamilyId(), 6, "messageLast", 0));
        }
    }

    @Override
    public void onLatestMessagesFailure(int result) {

    }

    @Override
    public void onFamilyListChanged(List<Family> families) {
        DebugLog.getCommAlt().debug("familyList:" + families);
        // With no families at all, the user is sent to the family-join screen.
        if (CollectionUtil.isEmpty(families)) {
            FamilyManager.startFamilyJoinActivity(this);
        }
    }

    /**
     * 反注册所有广播
     */
    private void unregisterReceivers() {
        // Each step is guarded on its own, so one failure does not stop the others. The screen and
        // locale receivers share one try, so if the first unregister throws, the locale receiver
        // stays registered. The database is released even after such a failure.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(viCenterReceiver);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
        try {
            try {
                unregisterReceiver(screenReceiver);
                unregisterReceiver(localeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            }
            DaoSupport.releaseDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
    }

    /**
     * 释放监听器
     */
    private void releaseListeners() {
        // Detaches this service from the login, table-load, data-load, latest-message and
        // user-message managers and stops shake detection. Network and family listeners are
        // removed only in onDestroy.
        if (loginManager != null) {
            loginManager.removeLoginListener(this);
        }
        if (shakeListener != null) {
            shakeListener.stop();
        }
        LoadTableManager.getInstance(getAppContext()).removeLoadListener(this);
        DataLoader.getInstance(getAppContext()).removeLoadListener(this);
        LastMessageManager.getInstance(getAppContext()).removeListener(this);
        UserMessageManager.getInstance(getAppContext()).removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (moonController != null) {
            moonController.stop();
        }
        releaseListeners();
        ReconnectManager.getInstance().cancel();
        NetChangeHelper.getInstance(getAppContext()).removeListener(this);
        FamilyChangeManager.getInstance().removeListener(this);
        GeofenceManager.getInstance().release();
        unregisterReceivers();
        if (!AppUtils.isNotLoggedIn(this)) {
            DebugLog.getComm().error("Restart VicenterService.");
            Intent intent = new Intent(this, ViCenterService.class);
            intent.putExtra("intentSourcce", ViCenterService.class.getSimpleName());
            ServiceStarter.startServiceSafely(this, intent);
        }
        DebugLog.getCommAlt().error("ViCenterService destroy" + this);
    }

    @Override
    public void onSuccess(List<MessageSecurity> securities, List<MessageCommon> commons) {
        // Only the security list is checked; the common messages are not used here.
        if (CollectionUtil.isNotEmpty(securities)) {
            EventBus.getDefault().post(new ViewEvent(FamilyManager.getCurrentFamilyId(), 10, "messageSecurity", 0));
        }
    }

    @Override
    public void onFailure(int result) {

    }


    /**
     * 是否为精灵Tab
     */
    private boolean isVoiceTab(AppNaviTab naviTab) {
        // A tab counts as the voice tab when its viewId splits on "|" into exactly "id" and a
        // value equal to voice_default, ignoring case. "id|Voice_Default" matches; "voice_default"
        // alone or "id|voice_default|x" does not. A null viewId or any exception gives false.
        String value = "";
        try {
            String viewId = naviTab.getViewId();
            if (viewId != null) {
                String[] split = viewId.split("\\|");
                if (split.length == 2 && "id".equals(split[0])) {
                    value = split[1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
        return "voice_default".equalsIgnoreCase(value);
    }

    /**
     * 判断是否有精灵Tab
     */
    private boolean hasVoiceNavi() {
        // Stops at the first voice tab among the tabs for the current version code. The result is
        // true only if such a tab exists and the phone language is Chinese.
        AppNaviTabDao appNaviTabDao = new AppNaviTabDao();
        boolean result = false;
        List<AppNaviTab> appNaviTabs = appNaviTabDao.getAppNaviTabs(AppConfig.AppConfig, AppUtils.getVersionCode(getAppContext()));
        if (!CollectionUtil.isEmpty(appNaviTabs)) {
            for (int i = 0; i < appNaviTabs.size(); i++) {
                if (isVoiceTab(appNaviTabs.get(i))) {
                    if (PhoneInfo.isChinese()) {
                        result = true;
                    }
                    break;
                }
            }
        }

        return result;

    }

    /**
     * 摇一摇
     */
    @Override
    public void onShake() {
        // Requires a logged-in user and Chinese language. A shake is accepted when the stored flag
        // allows it, or else when the screen is on and the app is in the foreground. It then also
        // needs the voice tab, which re-checks the language.
        DebugLog.getCommAlt().debug("摇一摇");
        if (SessionManager.getInstance(getApplication()).checkLogined() && PhoneInfo.isChinese()) {
            boolean isAcceptShake = AppFlagPrefs.isAcceptShake(getApplication());
            if (!isAcceptShake) {
                if (AppFlagPrefs.isScreenOn(getApplication())) {
                    if (AppUtils.isAppOnForeground(getAppContext())) {
                        isAcceptShake = true;
                    }
                }
            }
            if (hasVoiceNavi() && isAcceptShake) {
                VibratorUtil.vibratePattern(getApplication());
                // When the main activity is running, the voice screen opens directly. Otherwise
                // the launch screen opens with is_voice_control set. FLAG_ACTIVITY_NEW_TASK is
                // needed because the activity starts from a service context.
                boolean activityRunning = ActivityStack.getInstance().isActivityRunning("com.zenlavex.homemate.common.main.MainActivity");
                if (activityRunning) {
                    ComponentName componentName = new ComponentName(this, "com.zenlavex.homemate.voice.VoiceActivity");
                    Intent intent = new Intent();
                    intent.setComponent(componentName);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    try {
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                        DebugLog.getComm().errorTrace(e);
                    }
                } else {
                    ComponentName componentName = new ComponentName(this, "com.zenlavex.homemate.common.launch.LaunchActivity");
                    Intent intent = new Intent();
                    intent.putExtra("is_voice_control", true);
                    intent.setComponent(componentName);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    try {
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                        DebugLog.getComm().errorTrace(e);
                    }
                }
            }

        }
    }

    /**
     * 心跳回调
     *
     * @param firstTrick 是否为设置定时器后第一次跳动
     */
    @Override
    public void onHeartbeat(boolean firstTrick) {
        // The first tick after the timer is set is ignored. Every later tick makes sure
        // MoonService is alive, with this class name as the caller.
        DebugLog.getCommAlt().debug("firstTrick:" + firstTrick);
        if (!firstTrick) {
            KeepLiveManager.ensureMoonService(getAppContext(), ViCenterService.class.getSimpleName());
        }
    }

    /**
     * 启动小组件的Service
     */
    private void startWidgetServices() {
        // Each of the four widget services is started only if it is not already running. The check
        // compares class names with these action strings, so it only works while each action
        // equals the service's class name. setPackage limits each action intent to this app.
        if (!isServiceRunning(ViHomeApplication.context, "com.zenlavex.homemate.common.appwidget.app.DeviceWidgetManageService")) {
            Intent intent = new Intent();
            intent.setAction("com.zenlavex.homemate.common.appwidget.app.DeviceWidgetManageService");
            intent.setPackage(getPackageName());
            ServiceStarter.startServiceSafely(ViHomeApplication.context, intent);
        }

        if (!isServiceRunning(ViHomeApplication.context, "com.zenlavex.homemate.common.appwidget.app.SceneWidgetManageService")) {
            Intent intent = new Intent();
            intent.setAction("com.zenlavex.homemate.common.appwidget.app.SceneWidgetManageService");
            intent.setPackage(getPackageName());
            ServiceStarter.startServiceSafely(ViHomeApplication.context, intent);

        }
        if (!isServiceRunning(ViHomeApplication.context, "com.zenlavex.homemate.common.appwidget.app.SecurityWidgetManageService")) {
            Intent intent = new Intent();
            intent.setAction("com.zenlavex.homemate.common.appwidget.app.SecurityWidgetManageService");
            intent.setPackage(getPackageName());
            ServiceStarter.startServiceSafely(ViHomeApplication.context, intent);

        }
        if (!isServiceRunning(ViHomeApplication.context, "com.zenlavex.homemate.common.appwidget.app.SingleDeviceWidgetManageService")) {
            Intent intent = new Intent();
            intent.setAction("com.zenlavex.homemate.common.appwidget.app.SingleDeviceWidgetManageService");
            intent.setPackage(getPackageName());
            ServiceStarter.startServiceSafely(ViHomeApplication.context, intent);
        }

    }


    /**
     * Inner receiver tied to this service instance, so it can call the private reconnect.
     */
    class LocaleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                DebugLog.getCommAlt().info("onReceive Action=" + intent.getAction());
            } else {
                DebugLog.getCommAlt().info("onReceive Action=null");
            }
            // Reacts only to the locale-change action and reconnects only while a user is logged
            // in.
            if (intent != null && intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                DebugLog.getCommAlt().info("Phone Lnguage Change");
                if (SessionManager.getInstance(context).checkLogined()) {
                    ViCenterService.this.reconnect();
                } else {
                    DebugLog.getCommAlt().warn("User is logout");
                }
            }
        }
    }


}
