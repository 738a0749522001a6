/*
 * Registers an account together with the user's country, state and city, then logs it in. start
 * hashes the password with MD5 and registers straight away if all three location fields are
 * already known. Otherwise it subscribes to EventBus, starts LocationService and waits for a
 * LocationResultEvent, whose handler stores the location and starts registration. The registration
 * callback branches on result: 0 leads to login through LoginManager and saving the name in the
 * user list, and anything else is passed to onLoginDone. onLoginResult saves an Account and
 * reports 0 or 314 to onLoginDone; subclasses supply both callbacks, and cancel undoes the
 * registrations.
 */
package com.zenlavex.homemate.model.thirdaccount;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.Account;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.AccountDao;
import com.zenlavex.homemate.event.LocationResultEvent;
import com.zenlavex.homemate.model.LocationRegisterModel;
import com.zenlavex.homemate.model.login.LoginCallback;
import com.zenlavex.homemate.model.login.LoginManager;
import com.zenlavex.homemate.model.login.LoginParam;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.service.LocationService;
import com.zenlavex.homemate.service.ServiceStarter;
import com.zenlavex.homemate.util.Md5Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class LocationLogin implements LoginCallback {
    private Context context;
    private LocationRegisterModel locationSender;
    private AccountDao accountDao;
    /**
     * Volatile because start writes from the caller's thread and the event handler from the main
     * thread; the location stays set across calls, so a second start skips the location request.
     */
    private volatile String country;
    private volatile String state;
    private volatile String city;
    private volatile String userName;
    private volatile String email;
    private volatile String password;


    public LocationLogin(Context context) {
        this.context = context;
        initLocationSender();
        accountDao = AccountDao.getInstance();
    }

    private void initLocationSender() {
        locationSender = new LocationRegisterModel(context) {
            @Override
            public void onRegisterFailed(int result) {
                //定位结束
                onLocationDone(result);//不关心是否成功
                if (result == 0) {
                    // userName wins over email when both are set, matching the choice made in
                    // loginServer.
                    if (!TextUtils.isEmpty(userName)) {
                        accountDao.setLoginAccount(userName);
                    } else {
                        accountDao.setLoginAccount(email);
                    }
                    //登陆服务器
                    loginServer();
                    //完成后保存用户
                    List<String> userList = UserPrefs.getUserList(context);
                    if (!TextUtils.isEmpty(userName)) {
                        if (!userList.contains(userName)) {
                            userList.add(0, userName);
                            UserPrefs.saveUserList(context, userList);
                        }
                    } else {
                        if (!TextUtils.isEmpty(email)) {
                            if (!userList.contains(email)) {
                                userList.add(0, email);
                                UserPrefs.saveUserList(context, userList);
                            }
                        }
                    }
                } else {//定位注册完成,注册失败(onRegisterFailed)
                    onLoginDone(result);//同定位返回结果
                }
            }
        };
    }

    public final void onEventMainThread(LocationResultEvent event) {
        try {
            // Unsubscribing first means only the first location event per request starts a
            // registration.
            EventBus.getDefault().unregister(this);
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.getComm().errorTrace(ex);
        }
        country = event.getCountry();
        state = event.getState();
        city = event.getCity();
        DebugLog.getComm().debug("onEventMainThread()-mCountry:" + country + ",mState:" + state + ",mCity:" + city);
        // 中文转编码-----------
        if ("中国".equals(country)) {
            country = "cn";
        }
        locationSender.startRegister(userName, email, password, country, state, city);
    }

    private void loginServer() {
        LoginManager.getInstance(context).addLoginListener(this);
        if (!TextUtils.isEmpty(userName)) {
            LoginManager.getInstance(context).login(LoginParam.getLoginServerParam(userName, password, null, false));
        } else {
            LoginManager.getInstance(context).login(LoginParam.getLoginServerParam(email, password, null, false));
        }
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

    public abstract void onLocationDone(int result);

    public abstract void onLoginDone(int result);

    public final void start(String userName, String email, String password) {
        this.userName = userName;
        this.email = email;
        // The stored and sent password is the MD5 hash, used for both registration and login.
        this.password = Md5Utils.md5(password);
        if (TextUtils.isEmpty(country) || TextUtils.isEmpty(state) || TextUtils.isEmpty(city)) {
            //请求信息
            requestLocation();
        } else {
            locationSender.startRegister(this.userName, email, this.password, country, state, city);
        }
    }


    private void requestLocation() {
        // The isRegistered check avoids registering twice when start is called again before a
        // location arrives.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ServiceStarter.startServiceByClass(context, LocationService.class);
    }

    /**
     * Cancels the event subscription, the login listener and any login in flight, and all
     * registration requests.
     */
    public final void cancel() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        LoginManager.getInstance(context).removeLoginListener(this);
        LoginManager.getInstance(context).cancelLogin();
        if (locationSender != null) {
            locationSender.cancelAll();
        }
    }

    @Override
    public void onLoginResult(int result) {
        DebugLog.getCommAlt().debug("result:" + result);
        String userId = UserPrefs.getCurrentUserId(context);
        // Any non-zero login result is reported to onLoginDone as 314.
        int error = (result == 0 ? 0 :
                314);
        // The account is saved only when login succeeded and a current user id is stored; userName
        // is written as "" and familyId as the user id.
        if (result == 0 && !TextUtils.isEmpty(userId)) {
            DebugLog.getCommAlt().error("Start to update account info:");
            Account account = new Account();
            account.setUserId(userId);
            account.setEmail(email);
            account.setCountry(country);
            account.setState(state);
            account.setCity(city);
            account.setUserName("");
            account.setFamilyId(userId);
            
            List<Account> accounts = new ArrayList<>();
            accounts.add(account);
            accountDao.saveAccounts(accounts);
        }
        onLoginDone(error);
    }
}
