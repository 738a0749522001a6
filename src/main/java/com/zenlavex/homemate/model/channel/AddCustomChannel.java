/*
 * Adds one custom channel on the server and mirrors it into the local CustomChannelDao.
 * request(...) reads the per-session token from TipStore; with none it fetches one through
 * getToken and calls itself again, otherwise it fills the request parameters and sends the call.
 * An error code 2 leads to one token refresh and a full retry, tracked by the inherited
 * isInValidToken flag, before failures reach the caller. The caller's CustomChannel object is
 * updated in place with the server's id and a new sequence.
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
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.CustomChannelDao;
import com.zenlavex.homemate.prefs.SessionPrefs;
import com.zenlavex.homemate.prefs.TipStore;
import com.zenlavex.homemate.util.StringUtil;

@HttpMethod("GET")
@RestMethodExtUrlParam("channel")
class AddCustomChannel extends BaseChannelApi<CustomChannel> {
    @RequiredParam("m")
    private String m = "addCustomChannel";
    @RequiredParam("channel")
    private int channel;
    @RequiredParam("channelName")
    private String channelName;
    @RequiredParam("deviceId")
    private String deviceId;


    /**
     * A null customChannel is only logged, and callBack is not called in that case.
     */
    public void request(final CustomChannel customChannel, final HttpCallBack<CustomChannel> callBack) {
        if (customChannel == null) {
            DebugLog.getChannelLog().error("the param customChannel is null");
            return;
        }
        // The token is keyed by the current server session id, as ChannelTokenRequest stores it;
        // an empty value sends control to getToken, which re-enters this method once a token has
        // been stored.
        this.token = TipStore.getTip(SessionPrefs.getServerSessionId(ViHomeApplication.getContext()));
        if (StringUtil.isEmpty(this.token)) {//无token，重新获取
            getToken(customChannel, callBack);
        } else {
            // These assignments fill the annotated parameter fields used by the inherited
            // request(...); they are set only on this branch because the no-token branch comes
            // back through this method.
            this.channel = customChannel.getChannel();
            this.channelName = customChannel.getChannelName();
            this.deviceId = customChannel.getDeviceId();
            request(new HttpCallBack<CustomChannel>() {
                @Override
                public void onSuccess(HttpResult<CustomChannel> result) {
                    isInValidToken = false;
                    if (result.getStatus() == 0) {
                        CustomChannel customChannel1 = result.getData();
                        // The new channel goes after the device's existing ones: with a stored
                        // maximum sequence of 4 it gets 5.
                        int maxSequence = CustomChannelDao.getInstance().getMaxSequence(customChannel.getDeviceId());
                        customChannel.setSequence(maxSequence + 1);
                        // When the server returns data, its id, deviceId and channel replace the
                        // caller's values, so the caller sees them in its own object.
                        if (customChannel1 != null) {
                            customChannel.setCustomChannelId(customChannel1.getCustomChannelId());
                            customChannel.setDeviceId(customChannel1.getDeviceId());
                            customChannel.setChannel(customChannel1.getChannel());
                        }
                        // Without an id from the server the row is not saved locally, but
                        // onSuccess is still passed on below, whatever the status.
                        if (!StringUtil.isEmpty(customChannel.getCustomChannelId())) {
                            CustomChannelDao.getInstance().saveCustomChannel(customChannel);
                        } else {
                            DebugLog.getChannelLog().warn("the CustomChannelId is null");
                        }
                    }
                    isInValidToken = false;
                    if (callBack != null) {
                        callBack.onSuccess(result);
                    }
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    if (isInValidToken) {
                        if (callBack != null) {
                            callBack.onFail(errCode, errMsg);
                        }
                    } else {
                        // Error code 2 gets one token refresh and retry; the flag is set first, so
                        // a failure of the retried call goes to the caller instead of starting
                        // another refresh.
                        if (errCode == 2) {
                            isInValidToken = true;
                            getToken(customChannel, callBack);
                        } else {
                            if (callBack != null) {
                                callBack.onFail(errCode, errMsg);
                            }
                        }
                    }
                }
            });
        }
    }

    // 通过sessionId 去服务器换取当前行为的token
    private void getToken(final CustomChannel customChannel, final HttpCallBack<CustomChannel> callBack) {
        getToken(new HttpCallBack<MagicToken>() {
            @Override
            public void onSuccess(HttpResult<MagicToken> result) {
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
