/*
 * Base for the channel API calls: holds the access token sent as the optional token parameter and
 * fetches a new one through ChannelTokenRequest.
 */
package com.zenlavex.homemate.model.channel;

import com.zenlavex.common.http.HttpCallBack;
import com.zenlavex.common.http.annotations.OptionalParam;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.MagicToken;
import com.zenlavex.homemate.prefs.SessionPrefs;
import com.zenlavex.homemate.prefs.TipStore;

abstract class BaseChannelApi<T> extends BaseChannelRequest<T> {
    protected ChannelTokenRequest tokenRequest;
    @OptionalParam("token")
    protected String token;
    /**
     * Set when a call fails with error code 2 and a token refresh starts; subclasses use it to
     * allow only one refresh per retry chain.
     */
    protected boolean isInValidToken = false;


    /**
     * Any earlier token fetch is cancelled and the stored token cleared first, so an older fetch
     * is not left running and a failed fetch leaves the stored token empty.
     */
    protected void getToken(HttpCallBack<MagicToken> callBack) {
        if (tokenRequest != null) {
            tokenRequest.cancelRequest();
            tokenRequest = null;
        }
        TipStore.setTip(SessionPrefs.getServerSessionId(ViHomeApplication.getContext()), "");
        String sessionId = SessionPrefs.getServerSessionId(ViHomeApplication.getContext());
        tokenRequest = new ChannelTokenRequest(sessionId);
        tokenRequest.setHttpCallBack(callBack);
        tokenRequest.request();
    }
}
