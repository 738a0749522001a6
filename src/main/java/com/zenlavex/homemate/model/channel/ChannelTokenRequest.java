/*
 * Exchanges the session id for an access token and stores it in TipStore under the server session
 * id, where the channel API calls read it. request() wraps the inherited request with a callback
 * that stores the token, or an empty string when none came back. That callback then reports to the
 * callback set through setHttpCallBack. Success is reported only when a non-empty token is stored,
 * so callers can re-issue their call knowing a token is there.
 */
package com.zenlavex.homemate.model.channel;

import com.zenlavex.common.http.HttpCallBack;
import com.zenlavex.common.http.HttpResult;
import com.zenlavex.common.http.annotations.HttpMethod;
import com.zenlavex.common.http.annotations.OptionalParam;
import com.zenlavex.common.http.annotations.RestMethodExtUrlParam;
import com.zenlavex.common.http.annotations.RestMethodUrl;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.MagicToken;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.model.base.HMHttpRequest;
import com.zenlavex.homemate.prefs.SessionPrefs;
import com.zenlavex.homemate.prefs.TipStore;
import com.zenlavex.homemate.util.StringUtil;

/**
 * 自定义频道token获取类
 */
@HttpMethod("GET")
@RestMethodExtUrlParam("getOauthToken")
@RestMethodUrl("https://api.example/")
public class ChannelTokenRequest extends HMHttpRequest<MagicToken> {
    @OptionalParam(value = "sessionId")
    private String sessionId;

    private HttpCallBack<MagicToken> httpCallBack;

    public ChannelTokenRequest(String sessionId) {
        this.sessionId = sessionId;
    }

    public void request() {
        request(new HttpCallBack<MagicToken>() {
            @Override
            public void onSuccess(HttpResult<MagicToken> result) {
                // The key is read again at reply time rather than taken from the sessionId field,
                // so the token goes under whichever session is current when the reply arrives.
                String sessionId = SessionPrefs.getServerSessionId(ViHomeApplication.getContext());
                if (result != null) {
                    MagicToken magicToken = result.getData();
                    if (magicToken != null) {
                        // A reply without a result or without data stores an empty string, so an
                        // older token is not left in place after a failed exchange.
                        TipStore.setTip(sessionId, magicToken.getAccess_token());
                    } else {
                        TipStore.setTip(sessionId, "");
                    }
                } else {
                    TipStore.setTip(sessionId, "");
                }
                if (httpCallBack != null) {
                    // A success with no token is turned into onFail with code 1, so the caller's
                    // onSuccess path finds a non-empty token in TipStore.
                    if (!StringUtil.isEmpty(TipStore.getTip(sessionId))) {
                        httpCallBack.onSuccess(result);
                    } else {
                        httpCallBack.onFail(1,"token is null");
                    }
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                if (httpCallBack != null) {
                    httpCallBack.onFail(errCode, errMsg);
                }
            }
        });
    }

    @Override
    protected void onCallbackResponse(HttpResult<MagicToken> result) {
        super.onCallbackResponse(result);
        // Only the status is logged so the access token stays out of the log
        DebugLog.getChannelLog().verbose("the token response status is:"
                + (result == null ? "null" : String.valueOf(result.getStatus())));
    }

    public HttpCallBack getHttpCallBack() {
        return httpCallBack;
    }

    public void setHttpCallBack(HttpCallBack httpCallBack) {
        this.httpCallBack = httpCallBack;
    }
}
