/*
 * Runs one login attempt at a time and delivers exactly one result code on the main thread to
 * every registered LoginCallback and to an optional EventDataListener. login clears the cached
 * gateway password, arms a 60-second timeout, then either posts result 319 at once when there is
 * no network or restarts LoginProcess with this object as its listener. Results from LoginProcess
 * and the timeout both become messages on a main-looper handler, which cancels all pending work
 * before notifying. A result of 0 also triggers a phone token report, starts ViCenterService and
 * sets the energy reminder alarm; the keep-alive job is scheduled for every result.
 */
package com.zenlavex.homemate.model.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.danale.video.sdk.Danale;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.dao.AppSettingDao;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.bo.AppSetting;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.ble.core.GatewayPasswordCache;
import com.zenlavex.homemate.ble.record.DeviceRecordScheduler;
import com.zenlavex.homemate.callback.EventDataListener;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.core.keeplive.KeepLiveManager;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.PhoneTokenReporter;
import com.zenlavex.homemate.model.base.ServerKeyManager;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.service.EnergyRemindAlarms;
import com.zenlavex.homemate.service.ServiceStarter;
import com.zenlavex.homemate.service.ViCenterService;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.NetUtils;

import java.util.List;

import org.apache.mina.util.ConcurrentHashSet;

/**
 * 登录控制类，处理登录超时并把登录结果返回给登录监听
 */
public class LoginManager implements LoginListener {
    /**
     * Shared by every caller; created once in getInstance.
     */
    private static LoginManager sInstance;
    /**
     * 登录监听集合
     */
    private ConcurrentHashSet<LoginCallback> loginListeners = new ConcurrentHashSet<>();
    /**
     * 登录超时时间
     */
    private int loginTimeoutDelay = 60 * 1000;
    /**
     * login message what when handle login
     */
    private static final int WHAT_LOGIN = 0x01;
    /**
     * login timeout message what
     */
    private static final int WHAT_LOGIN_TIMEOUT = 12;
    private Context context;
    private LoginProcess loginProcess;
    private Handler handler;
    /**
     * Never assigned in the code shown, so notifyLoginResult skips it while it stays null.
     */
    private EventDataListener callback;
    /**
     * 登录开始时间
     */
    private long startTime;

    private LoginManager(Context context) {
        if (context != null) {
            // The application context is kept so the singleton does not hold an Activity.
            this.context = context.getApplicationContext();
        } else {
            DebugLog.getCommAlt().error("Could not get context by param");
            this.context = ViHomeApplication.getAppContext();
        }
        initHandler();
        // LoginProcess receives the context argument as passed, not the application context stored
        // above.
        loginProcess = new LoginProcess(context);
    }

    public static LoginManager getInstance(Context context) {
        if (sInstance == null) {
            // Synchronizes on an interned string literal, so any other code locking on the same
            // literal shares this lock. The context argument matters only on the first call; later
            // calls ignore it.
            synchronized ("loginLock") {
                if (sInstance == null) {
                    sInstance = new LoginManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 登录接口
     */
    public void login(LoginParam loginParam) {
        GatewayPasswordCache.clearPassword();
        startTime = System.currentTimeMillis();
        DebugLog.getCommAlt().debug("loginParam:" + loginParam);

        // The timeout is armed before the network check, so isLoginPending is true even when the
        // no-network result is about to be delivered.
        startLoginTimeout();
        if (!NetUtils.isNetworkAvailable(context)) {
            sendResultMessage(319);
        } else {
            // Stopping the running process first means a new login replaces any attempt still in
            // progress.
            loginProcess.stopLogin();
            loginProcess.setLoginListener(this);
            loginProcess.login(loginParam);
            // Clears the Danale session so tokens from an earlier account are not reused; Errors
            // as well as Exceptions are caught so a login is never aborted here.
            if (isDanaleSupported()) {
                try {
                    if (Danale.getContext() != null && Danale.getSession() != null) {
                        DebugLog.getWei().info("登录账号，清除大拿SDK缓存的token和session信息");
                        Danale.getSession().logout(0, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace(e);
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 版本是否支持大拿
     */
    private boolean isDanaleSupported(){
        // Zhijia builds always count as supported; other builds need a stored Android app setting
        // with a non-empty getDaLaCoreCode value, and a missing setting means unsupported.
        boolean supported = true;
        if (!AppUtils.isZhiJiaBuild()) {
            AppSettingDao appSettingDao = new AppSettingDao();
            AppSetting appSettingInfo = appSettingDao.getAppSetting(AppConfig.AppConfig, "Android");
            if (appSettingInfo != null) {
                if (TextUtils.isEmpty(appSettingInfo.getDaLaCoreCode())) {
                    supported = false;
                }

                DebugLog.getCommAlt().debug(AppConfig.AppConfig + " is support danale ? "+supported);
            } else {
                supported = false;
                DebugLog.getCommAlt().warn("Could get appSettingInfo by source:" + AppConfig.AppConfig);
            }
        }

        return supported;
    }
    public boolean isLoginPending() {
        // True only between arming the timeout and cancelLogin, which removes every queued
        // message.
        return handler != null && handler.hasMessages(WHAT_LOGIN_TIMEOUT);
    }

    public void cancelLogin() {
        DebugLog.getCommAlt().error("Cancel login");
        // Also removes result messages still queued, so a second result posted before this one is
        // handled is dropped and listeners hear only once.
        handler.removeCallbacksAndMessages(null);
        loginProcess.stopLogin();
        ServerKeyManager.getInstance(context).cancelAllRequests();
    }

    @Override
    public void onLoginFailed(int result) {
        DebugLog.getCommAlt().warn("Fail to login server.result:" + result);
        sendResultMessage(result);
    }
    @Override
    public void onLoginSuccess(String userId) {
    }

    @Override
    public void onFamilyFailed(int result) {
        // Posts result 0 whatever value is passed in; only when result itself is 0 does it also
        // schedule record checks for controllable devices of the current family matched by the id
        // list {107}.
        sendResultMessage(0);
        if (result == 0){
            String familyId = FamilyManager.getCurrentFamilyId();
            List<Device> reportRecordDeviceList = DeviceDao.getInstance().queryDevicesByIds(familyId, new int[]{107});
            if (CollectionUtil.isNotEmpty(reportRecordDeviceList)){
                for (Device reportRecordDevice : reportRecordDeviceList) {
                    if (DeviceCapabilities.getInstance().isControllableModelUid(reportRecordDevice.getUid())){
                        DeviceRecordScheduler.getInstance().scheduleCheck(familyId, reportRecordDevice);
                    }
                }
            }
        }
    }

    private void initHandler() {
        if (context == null) {
            DebugLog.getCommAlt().error("context is null");
        }
        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // Runs on the main looper, so listener callbacks below always execute on the UI
                // thread.
                super.handleMessage(msg);
                if (msg.what == WHAT_LOGIN) {
                    int result = msg.arg1;
                    if(result == 0){
                        reportToken();
                    }
                    // Cancelling before notifying means a listener that starts a new login from
                    // its callback gets a clean handler and a stopped process.
                    cancelLogin();
                    notifyLoginResult(result);
                }else if(msg.what == WHAT_LOGIN_TIMEOUT){
                    cancelLogin();
                    // A timeout is reported as result 322 through the same path as a normal
                    // result.
                    notifyLoginResult(322);
                }
            }
        };
    }

    /**
     * 上报App客户端手机token
     */
    private void reportToken(){
        new PhoneTokenReporter(context) {
            @Override
            public void onTokenReportResult(int result) {
                DebugLog.getCommAlt().debug("result:" + result);
            }
        }.startTokenReport();
    }

    /**
     * 启动登陆超时
     */
    private void startLoginTimeout() {
        // Removing first keeps a single timeout queued; loginTimeoutDelay is 60 * 1000 = 60000 ms.
        cancelLoginTimeout();
        handler.sendEmptyMessageDelayed(WHAT_LOGIN_TIMEOUT, loginTimeoutDelay);
    }

    /**
     * 取消登陆超时
     */
    private void cancelLoginTimeout() {
        handler.removeMessages(WHAT_LOGIN_TIMEOUT);
    }

    private void sendResultMessage(int result) {
        // Results go through the handler rather than straight to listeners, which moves delivery
        // to the main thread and orders it with the timeout message.
        Message message = handler.obtainMessage(WHAT_LOGIN);
        message.arg1 = result;
        handler.sendMessage(message);
    }

    /**
     * Listeners are notified in set iteration order, with no fixed sequence between them. The
     * keep-alive job at the end is scheduled for every result, success or not.
     */
    private void notifyLoginResult(int result) {
        DebugLog.getCommAlt().info("Login cost " + (System.currentTimeMillis() - startTime) + "ms");
        if (CollectionUtil.isNotEmpty(loginListeners)) {
            for (LoginCallback listener : loginListeners) {
                if (listener != null) {
                    listener.onLoginResult(result);
                }
            }
        }

        if (callback != null) {
            callback.onResultReturn(new BaseEvent(null, 0L, result));
        }

        if (result == 0) {
            //开启vicenterService
            DebugLog.getCommAlt().debug("Start VicenterService");
            Intent intent = new Intent(context, ViCenterService.class);
            intent.putExtra("intentSourcce", getClass().getSimpleName());
            ServiceStarter.startServiceSafely(context, intent);
            EnergyRemindAlarms.setEnergyRemindAlarm(context, true);
        }

        // 设置最新的保活任务
        KeepLiveManager.scheduleJob(context);
    }


    public void addLoginListener(LoginCallback loginListener) {
        if (loginListener != null) {
            // The set ignores duplicates, so adding the same callback twice still yields one
            // notification.
            loginListeners.add(loginListener);
        }
    }

    public void removeLoginListener(LoginCallback loginListener) {
        if (CollectionUtil.isNotEmpty(loginListeners)) {
            if (loginListener != null) {
                loginListeners.remove(loginListener);
            }
        }
    }

}
