/*
 * Sends one custom channel's id, number and name to the channel service. On a zero status, it
 * saves the same CustomChannel object through CustomChannelDao. Each call first reads the
 * session's token; without one, the private getToken fetches a token and re-enters request. The
 * inherited isInValidToken flag allows one token refresh after error 2 before the error is passed
 * on. The caller's callback sees the raw HttpResult on any answer, whatever its status, and the
 * error code otherwise.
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
import com.zenlavex.homemate.dao.CustomChannelDao;
import com.zenlavex.homemate.prefs.SessionPrefs;
import com.zenlavex.homemate.prefs.TipStore;
import com.zenlavex.homemate.util.StringUtil;

/**
 * Changes the name and number of a custom channel, then the stored row.
 */
@HttpMethod("GET")
@RestMethodExtUrlParam("channel")
class UpdateCustomChannel extends BaseChannelApi<CustomChannel> {
    @RequiredParam("m")
    private String m = "updateCustomChannel";
    @RequiredParam("customChannelId")
    private String customChannelId;
    @RequiredParam("channel")
    private int channel;
    @RequiredParam("channelName")
    private String channelName;

    /**
     * As AddCustomChannel: without a token one is fetched first; error 2 (token no longer valid)
     * fetches a new one and tries once more.
     */
    public void request(final CustomChannel customChannel, final HttpCallBack<CustomChannel> callBack) {
        this.token = TipStore.getTip(SessionPrefs.getServerSessionId(ViHomeApplication.getContext()));
        if (StringUtil.isEmpty(this.token)) {
            getToken(customChannel, callBack);
            return;
        }
        // The request fields are set only once a token is known, because the early return skips
        // them; the retry through getToken fills them again.
        customChannelId = customChannel.getCustomChannelId();
        channel = customChannel.getChannel();
        channelName = customChannel.getChannelName();
        request(new HttpCallBack<CustomChannel>() {
            @Override
            public void onSuccess(HttpResult<CustomChannel> result) {
                // Clearing the flag on any answer lets a later error 2 trigger a fresh refresh.
                isInValidToken = false;
                // The local row is written from the object the caller passed, not from the reply.
                // A non-zero status skips the save but is still delivered through onSuccess.
                if (result.getStatus() == 0) {
                    CustomChannelDao.getInstance().saveCustomChannel(customChannel);
                }
                if (callBack != null) {
                    callBack.onSuccess(result);
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // Example: a first error 2 sets the flag and refreshes the token. If the retry
                // fails with 2 again, the flag is already set, so the error goes to the caller
                // instead of looping.
                if (!isInValidToken && errCode == 2) {
                    isInValidToken = true;
                    getToken(customChannel, callBack);
                } else if (callBack != null) {
                    callBack.onFail(errCode, errMsg);
                }
            }
        });
    }

    private void getToken(final CustomChannel customChannel, final HttpCallBack<CustomChannel> callBack) {
        getToken(new HttpCallBack<MagicToken>() {
            @Override
            public void onSuccess(HttpResult<MagicToken> result) {
                // Re-enters the public request with the same channel, which rereads the token from
                // TipStore and resends the whole update.
                request(customChannel, callBack);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                if (callBack != null) {
                    callBack.onFail(errorCode, errorMsg);
                }
            }
        });
    }
}
