/*
 * Base fragment for Danale screens that loads shared device data and runs the token-then-login
 * sequence. onCreate takes the app's device record from the "device" argument, and takes the
 * platform Device and its Connection from the application object. A subclass starts login with
 * requestDanaleTokenIfAttached. The token answer comes back through onResultReturn, and a complete
 * token leads to loginWithToken and Session.loginWithTokenAuth. Each outcome is reported to the
 * optional loginListener: a failed or incomplete token as onTokenFailed, and the login result as
 * onLoginSuccess or onLoginFailed.
 */
package com.zenlavex.homemate.device.danale;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.danale.video.comm.entity.AppType;
import com.danale.video.sdk.device.entity.Connection;
import com.danale.video.sdk.http.exception.HttpClientException;
import com.danale.video.sdk.http.exception.HttpException;
import com.danale.video.sdk.platform.base.PlatformResult;
import com.danale.video.sdk.platform.entity.Device;
import com.danale.video.sdk.platform.entity.Session;
import com.danale.video.sdk.platform.handler.PlatformResultHandler;
import com.zenlavex.homemate.api.ClotheShorseControl;
import com.zenlavex.homemate.callback.ResultListener;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.danale.DanaleGetTokenEvent;
import com.zenlavex.homemate.model.danale.DanaleGetTokenBean;
import com.zenlavex.homemate.model.family.FamilyManager;

/**
 * 大拿的基类
 *
 */

public class DanaleBaseFragment extends Fragment implements View.OnClickListener, ResultListener {
    protected Device device;
    protected com.zenlavex.homemate.bo.Device deviceInfo;
    protected Context context;
    protected int retryCount = 0;
    protected Connection connection;
    protected LoginListener loginListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = ViHomeProApp.getGlobalContext();
        // The host must set arguments that carry the device under "device", as
        // DanaleAlarmMsgListActivity.switchFragment does.
        deviceInfo = (com.zenlavex.homemate.bo.Device) getArguments().getSerializable("device");
        device = ((ViHomeProApp) (getActivity().getApplication())).getDevice();
        // When the application holds no platform device, connection stays null.
        if ((device != null)) {
            connection = device.getConnection();
        }
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * The host activity must be a BaseActivity and the fragment must be attached; unlike
     * hideLoading, there is no null check here.
     */
    protected void showLoading() {
        ((BaseActivity) getActivity()).showDialogNow();
    }

    protected void hideLoading() {
        // May run after the fragment has detached, so a missing activity is skipped.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).dismissDialog();
        }
    }

    protected void requestDanaleTokenIfAttached() {
        // The token result is delivered to this fragment, so it is only requested while the
        // fragment is attached.
        if (getActivity() != null) {
            requestDanaleToken();
        }
    }

    /**
     * 请求Danale的token
     */
    private void requestDanaleToken() {
        // This fragment is passed as the ResultListener, so the reply arrives in onResultReturn.
        ClotheShorseControl.getDanaleToken(FamilyManager.getCurrentFamilyId(), "", this);
    }

    /**
     * 登录大拿
     *
     * @param tokenId 拿去的 Danale 的token id
     * @param tokenSecret 拿去的 Danale 的token
     */
    protected void loginWithToken(String tokenId, String tokenSecret) {
        // There is no retry here; every outcome only goes to loginListener, and it is lost if no
        // listener is set.
        Session.loginWithTokenAuth(0, tokenId, tokenSecret, AppType.ANDROID, null, null, new PlatformResultHandler() {
            @Override
            public void onSuccess(PlatformResult platformResult) {
                if (loginListener != null) {
                    loginListener.onLoginSuccess();
                }
            }

            @Override
            public void onCommandExecFailure(PlatformResult platformResult, int errId) {
                if (loginListener != null) {
                    loginListener.onLoginFailed();
                }
            }

            @Override
            public void onOtherFailure(PlatformResult platformResult, HttpException e) {
                if (loginListener != null) {
                    loginListener.onLoginFailed();
                }
            }
        });
    }

    @Override
    public void onResultReturn(BaseEvent event) {
        // Results that arrive after detach are dropped without notifying loginListener.
        if (getActivity() == null) {
            return;
        }
        switch (event.getCmd()) {
            // Only command 148 is handled, and on success the event is cast to
            // DanaleGetTokenEvent; other commands fall through.
            case 148:
                //获取大拿的 token
                if (event.isSuccess()) {
                    DanaleGetTokenBean danaleGetTokenBean = ((DanaleGetTokenEvent) event).getDanaleGetTokenBean();
                    //成功
                    if (danaleGetTokenBean != null && danaleGetTokenBean.getAccessToken() != null && danaleGetTokenBean.getTokenSecret() != null) {
                        //登陆
                        loginWithToken(danaleGetTokenBean.getAccessToken(), danaleGetTokenBean.getTokenSecret());
                    } else {
                        // A token missing either its access token or its secret counts as a token
                        // failure, the same as a failed request.
                        if (loginListener != null) {
                            loginListener.onTokenFailed();
                        }
                    }

                } else {
                    //请求大拿的 token 失败
                    if (loginListener != null) {
                        loginListener.onTokenFailed();
                    }
                }
                break;

        }
    }
    /**
     * Implemented by subclasses and stored in the loginListener field; while that field is null,
     * every outcome is silently dropped.
     */
    public interface LoginListener {
        void onTokenFailed();

        void onLoginSuccess();

        void onLoginFailed();
    }

    protected boolean isLoginStatusError(HttpException e) {
        // The && short-circuits, so the HttpClientException cast only happens for client-type
        // exceptions; any other type returns false.
        return e.getType() == HttpException.ExceptionType.client &&
                ((HttpClientException) e).getExceptionType()
                        == HttpClientException.ClientException.LoginStatusError;
    }


}
