/*
 * Logs in to the camera service in two steps. loginDanale asks the HomeMate server for the current
 * family's camera token (cmd 148), and the reply arrives in onResultReturn because this activity
 * is the ResultListener. A valid token then logs the Session in. Each outcome is reported to
 * loginCallback, which subclasses set before calling loginDanale.
 */
package com.zenlavex.homemate.device.danale;

import com.danale.video.comm.entity.AppType;
import com.danale.video.sdk.http.exception.HttpException;
import com.danale.video.sdk.platform.base.PlatformResult;
import com.danale.video.sdk.platform.entity.Session;
import com.danale.video.sdk.platform.handler.PlatformResultHandler;
import com.zenlavex.homemate.api.ClotheShorseControl;
import com.zenlavex.homemate.callback.ResultListener;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.danale.DanaleGetTokenEvent;
import com.zenlavex.homemate.model.danale.DanaleGetTokenBean;
import com.zenlavex.homemate.model.family.FamilyManager;

/**
 * A camera screen that logs in to the camera service first: the family's camera token comes from
 * the HomeMate server (cmd 148), the session logs in with it, and the outcome goes to loginCallback.
 */
public class DanaleNeedLoginBaseActivity extends DanaleBaseActivity implements ResultListener {

    /**
     * Can be null. Each report checks it first, so with no callback set the login still runs but
     * its outcome goes nowhere.
     */
    protected LoginCallback loginCallback;

    public interface LoginCallback {
        void onAccessTokenFailure();

        void onLoginSuccess();

        void onLoginFailure();
    }

    protected void loginDanale() {
        // The current family's id selects the token. The reply comes back through onResultReturn.
        ClotheShorseControl.getDanaleToken(FamilyManager.getCurrentFamilyId(), "", this);
    }

    @Override
    public void onResultReturn(BaseEvent event) {
        // Replies to other commands are ignored, and so are replies that arrive after the activity
        // is finishing or destroyed.
        if (event.getCmd() != 148 || isFinishingOrDestroyed()) {
            return;
        }
        // A failed event, or a successful one missing the token or its secret, counts as a token
        // failure, and no login is tried.
        DanaleGetTokenBean bean = event.isSuccess() ? ((DanaleGetTokenEvent) event).getDanaleGetTokenBean() : null;
        if (bean == null || bean.getAccessToken() == null || bean.getTokenSecret() == null) {
            if (loginCallback != null) {
                loginCallback.onAccessTokenFailure();
            }
            return;
        }
        // The login result comes back on the handler. Both failure callbacks are reported the same
        // way, as onLoginFailure, so callers cannot tell a refused command from a network error.
        Session.loginWithTokenAuth(0, bean.getAccessToken(), bean.getTokenSecret(), AppType.ANDROID, null, null,
                new PlatformResultHandler() {
                    @Override
                    public void onSuccess(PlatformResult result) {
                        if (loginCallback != null) {
                            loginCallback.onLoginSuccess();
                        }
                    }

                    @Override
                    public void onCommandExecFailure(PlatformResult result, int errorCode) {
                        if (loginCallback != null) {
                            loginCallback.onLoginFailure();
                        }
                    }

                    @Override
                    public void onOtherFailure(PlatformResult result, HttpException e) {
                        if (loginCallback != null) {
                            loginCallback.onLoginFailure();
                        }
                    }
                });
    }
}
