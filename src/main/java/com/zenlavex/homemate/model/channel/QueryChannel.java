/*
 * Looks up channels by name through the channel service. request stores the name, then reads the
 * token kept for the current server session. With a token it sends the query at once; without one
 * it fetches a token and then calls itself again. The CustomChannel list or the service's error
 * goes to the caller's HttpCallBack, and a failed token fetch is passed straight on.
 */
package com.zenlavex.homemate.model.channel;

import com.zenlavex.common.http.HttpCallBack;
import com.zenlavex.common.http.HttpResult;
import com.zenlavex.common.http.annotations.HttpMethod;
import com.zenlavex.common.http.annotations.RequiredParam;
import com.zenlavex.common.http.annotations.RestMethodExtUrlParam;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.CustomChannel;
import com.zenlavex.homemate.bo.MagicToken;
import com.zenlavex.homemate.prefs.SessionPrefs;
import com.zenlavex.homemate.prefs.TipStore;
import com.zenlavex.homemate.util.StringUtil;

import java.util.List;

/**
 * The channels whose name matches a spoken or typed name (the service's spelling of it first).
 */
@HttpMethod("GET")
@RestMethodExtUrlParam("channel")
class QueryChannel extends BaseChannelApi<List<CustomChannel>> {
    @RequiredParam("m")
    private String m = "queryChannel";
    @RequiredParam("channelName")
    private String channelName;

    public void request(final String channelName, final HttpCallBack<List<CustomChannel>> callBack) {
        this.channelName = channelName;
        // The token is looked up by the current server session id on every call, so a new session
        // uses its own stored token.
        this.token = TipStore.getTip(SessionPrefs.getServerSessionId(ViHomeApplication.getContext()));
        if (StringUtil.isEmpty(this.token)) {
            getToken(new HttpCallBack<MagicToken>() {
                @Override
                public void onSuccess(HttpResult<MagicToken> result) {
                    // Re-entering reads TipStore again, so it relies on the fetch having stored a
                    // token; if the store still reads empty, another fetch starts.
                    request(channelName, callBack);
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    if (callBack != null) {
                        callBack.onFail(errCode, errMsg);
                    }
                }
            });
        } else {
            request(callBack);
        }
    }
}
