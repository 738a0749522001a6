/*
 * Registers a third-party account with the server and then logs in with the account it returns.
 * startThirdRegister stores the request fields. When the cached country, state or city is empty,
 * it subscribes to EventBus and starts LocationService, and the LocationResultEvent handler fills
 * in the location and sends the registration. A successful ThirdRegisterEvent replaces the local
 * account and third-party rows, writes user preferences and starts a login, and the login's
 * outcome is what onThirdRegisterResult finally receives. A failed one reports the server's result
 * directly.
 */
package com.zenlavex.homemate.model;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.AccountDao;
import com.zenlavex.homemate.dao.ThirdAccountDao;
import com.zenlavex.homemate.event.LocationResultEvent;
import com.zenlavex.homemate.event.ThirdRegisterEvent;
import com.zenlavex.homemate.model.base.CountedRequestModel;
import com.zenlavex.homemate.model.login.LoginCallback;
import com.zenlavex.homemate.model.login.LoginManager;
import com.zenlavex.homemate.model.login.LoginParam;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.service.LocationService;
import com.zenlavex.homemate.service.ServiceStarter;

import de.greenrobot.event.EventBus;

public abstract class ThirdRegisterRequest extends CountedRequestModel implements LoginCallback {
    private Context context;
    private volatile String userName;
    private volatile String longitude;
    private volatile String latitude;
    private volatile int timeOffset;
    private volatile String token;
    /**
     * country, state and city survive between calls, so later registrations on the same instance
     * skip the location step.
     */
    private volatile String country;
    private volatile String state;
    private volatile String city;
    private String familyId;
    private String password;

    private AccountDao userDao;
    private ThirdAccountDao thirdAccountDao;

    public ThirdRegisterRequest(Context context) {
        super(context);
        this.context = context;
        userDao = AccountDao.getInstance();
        thirdAccountDao = new ThirdAccountDao();
    }

    public String getCountry() {
        return country;
    }

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }

    public void startThirdRegister(String userName, String longitude, String latitude,
                                   int timeOffset, String token, String familyId) {
        this.userName = userName;
        this.longitude = longitude;
        this.latitude = latitude;
        this.timeOffset = timeOffset;
        this.token = token;
        this.familyId = familyId;
        if (TextUtils.isEmpty(country) || TextUtils.isEmpty(state) || TextUtils.isEmpty(city)) {
            requestLocation();
        } else {
            //有缓存直接注册
            requestThirdRegister();
        }
    }

    /**
     * Also drops the login listener, so a login started by a successful registration no longer
     * reaches onLoginResult.
     */
    public final void cancel() {
        unregisterEvent(this);
        stopRequest();
        LoginManager.getInstance(mContext).removeLoginListener(this);
    }

    /**
     * 第三方注册
     */
    private void requestThirdRegister() {
        Command command = RequestFactory.createThirdRegister(mContext, userName, longitude, latitude,
                timeOffset, token, country, state, city, familyId);
        command.getParam().state = 2;

        doRequestAsync(mContext, this, command);
    }

    /**
     * 请求定位
     */
    private void requestLocation() {
        // This guard keeps a second call from registering this object twice on EventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ServiceStarter.startServiceByClass(mContext, LocationService.class);
    }

    /**
     * Not filtered by serial: every LocationResultEvent received while registered overwrites the
     * cached location and sends a new registration.
     */
    public final void onEventMainThread(LocationResultEvent event) {
        country = event.getCountry();
        state = event.getState();
        city = event.getCity();
        DebugLog.getComm().debug("onLocation()-mCountry:" + country + ",mState:" + state + ",mCity:" + city);
        requestThirdRegister();
    }

    /**
     * 第三方注册事件回调
     *
     * @param event
     */
    public final void onEventMainThread(ThirdRegisterEvent event) {
        long reSerial = event.getSerial();
        if (needProcess(reSerial) && event.getCmd() == 121) {
            stopRequest(reSerial);
            unregisterEvent(this);
            int result = event.getResult();
            if (result == 0) {
                String userId = event.account.getUserId();
                String password = event.account.getPassword();
                //设置默认familyId
                if (TextUtils.isEmpty(event.account.getFamilyId())) {
                    DebugLog.getComm().error("onEventMainThread()-account table not set family value.User current account userId " + userId + "\\n" + event.account);
                    event.account.setFamilyId(userId);
                }
                //删除旧的本地账号及第三方账号信息
                userDao.deleteByUserId(userId);
                thirdAccountDao.deleteByThirdId(event.thirdAccount.getThirdId());
                //注册成功后自动登录
                login(userId, password);
                this.password = event.account.getPassword();
                userDao.save(event.account);
                thirdAccountDao.updateAccount(event.thirdAccount);
                UserPrefs.saveUserId(mContext, userId, userId);
                UserPrefs.saveCurrentUserId(mContext, userId);
                UserPrefs.setUserStatus(mContext, userId, 0);
                UserPrefs.saveLoginUser(mContext, userId, password, false);
            } else {
                // On failure the subclass gets the server result now; on success it waits for
                // onLoginResult.
                onThirdRegisterResult(event.getResult());
            }

            if (eventDataListener != null) {
                eventDataListener.onResultReturn(event);
            }

        } else {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal.reSerial:" + reSerial + ",serial:" + mSerials);
        }
    }

    /**
     * 注册成功后直接登入
     */
    private void login(String userId, String password) {
        LoginManager loginManager = LoginManager.getInstance(mContext);
        loginManager.addLoginListener(this);
        loginManager.login(LoginParam.getLoginServerParam(userId, password, null));
    }

    @Override
    public void onLoginResult(int result) {
        // The listener is removed before reporting, so a later login started elsewhere does not
        // call this request again.
        LoginManager.getInstance(mContext).removeLoginListener(this);
        result = result == 0 ? 0 : result;
        onThirdRegisterResult(result);
    }

    /**
     * 注册结果
     *
     * @param result
     */
    public abstract void onThirdRegisterResult(int result);

    /**
     * 成功时重新发起注册，否则回调结果
     *
     * @param result
     */
    @Override
    protected void onRequestFinished(int result) {
        // Result 0 resends the registration with the fields stored by startThirdRegister; any
        // other result is reported as the registration result.
        if (result == 0) {
            requestThirdRegister();
        } else {
            onThirdRegisterResult(result);
        }
    }

    @Override
    protected final void onAsyncException(String tag, long serial, int result) {
        // When isIdle is true, startRequest is called instead of reporting. Otherwise the failure
        // is posted as a ThirdRegisterEvent with null account data, so the event handler reports
        // it.
        if (isIdle()) {
            startRequest();
        } else {
            ThirdRegisterEvent event = new ThirdRegisterEvent(121, serial, result, null, null);
            EventBus.getDefault().post(event);
        }
    }
}
