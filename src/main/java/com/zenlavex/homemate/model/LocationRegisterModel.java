/*
 * Registers an account with location details and sends the request again when needed.
 * startRegister stores the account, the fallback phone, the zone and the location, and resetCount
 * then builds and sends the register command. A location result replaces country, state and city
 * and sends again. A register reply with cmd 51 and an accepted serial stops the request, saves
 * the user's id and login state on result 0, and reports the result to onRegisterFailed and the
 * listener. A failure either restarts the request while idle or is posted as a RegisterEvent, so
 * it reaches the same handler.
 */
package com.zenlavex.homemate.model;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.LocationResultEvent;
import com.zenlavex.homemate.event.RegisterEvent;
import com.zenlavex.homemate.model.base.CountedRequestModel;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.StringUtil;

import de.greenrobot.event.EventBus;

/**
 * 使用国家等信息注册。
 * <p>收到定位结果后更新国家、省、市信息，并重新发送注册请求。</p>
 */
public abstract class LocationRegisterModel extends CountedRequestModel {

    private Context context;
    /**
     * The fields are volatile; startRegister and the location handler write them, and every resend
     * reads them.
     */
    private volatile String account;
    private volatile String fallbackAccount;
    private volatile String zone;
    private volatile String country;
    private volatile String state;
    private volatile String city;

    public LocationRegisterModel(Context context) {
        super(context);
        this.context = context;
    }

    public void startRegister(String email, String phone, String zone
            , String country, String state, String city) {
        this.account = email;
        this.fallbackAccount = phone;
        this.zone = zone;
        this.country = country;
        this.state = state;
        this.city = city;
        resetCount();
    }

    /**
     * Builds a register command from the stored fields, sets its config state to 2 and sends it;
     * each call sends a new request with whatever location fields are current.
     */
    private void resetCount() {
        Command command = RequestFactory.createRegisterRequest(context, account, fallbackAccount,
                zone, country, state, city);
        command.getRequestConfig().state = 2;
        doRequestAsync(context, this, command);
    }

    public final void onEventMainThread(LocationResultEvent locationResultEvent) {
        unregisterEvent(this);
        country = locationResultEvent.getCountry();
        state = locationResultEvent.getState();
        city = locationResultEvent.getCity();
        DebugLog.getComm().debug("onEventMainThread()-mCountry:" + country + ",mState:" + state + ",mCity:" + city);
        resetCount();
    }

    public final void onEventMainThread(RegisterEvent registerEvent) {
        final long serial = registerEvent.getSerial();
        if (needProcess(serial) && registerEvent.getCmd() == 51) {
            stopRequest(serial);
            unregisterEvent(this);
            final int result = registerEvent.getResult();
            if (result == 0) {
                String registeredAccount = this.account;
                // An empty email falls back to the phone number as the account that is saved on
                // the device.
                if (TextUtils.isEmpty(this.account)) {
                    registeredAccount = fallbackAccount;
                }
                final String userId = registerEvent.getUserId();
                // The user id is stored only when the server returned one; the login user and
                // status are saved either way.
                if (!StringUtil.isEmpty(userId)) {
                    UserPrefs.saveUserId(context, registeredAccount, userId);
                    UserPrefs.saveCurrentUserId(context, userId);
                }
                //成功后，设置用户状态
                UserPrefs.setUserStatus(context, registeredAccount, 0);
                UserPrefs.saveLoginUser(context, registeredAccount, zone, true);
            }
            // Called for every result, including 0 for success.
            onRegisterFailed(result);
            if (eventDataListener != null) {
                eventDataListener.onResultReturn(registerEvent);
            }
        } else {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal.reSerial:" + serial + ",serial:" + mSerials);
        }
    }

    @Override
    protected void onRequestFinished(int requestCount) {
        // A finished count of 0 sends the request again; any other count is passed to
        // onRegisterFailed.
        if (requestCount == 0) {
            resetCount();
        } else {
            onRegisterFailed(requestCount);
        }
    }

    @Override
    protected final void onAsyncException(String uid, long serial, int errorCode) {
        if (isIdle()) {
            startRequest();
        } else {
            EventBus.getDefault().post(new RegisterEvent(51, serial, errorCode, null));
        }
    }

    /**
     * 注册结果回调
     *
     * @param requestResult 执行结果，0为成功
     */
    public abstract void onRegisterFailed(int requestResult);
}
