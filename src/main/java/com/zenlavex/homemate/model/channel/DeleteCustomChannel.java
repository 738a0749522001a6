/*
 * Deletes one custom channel on the server and, on a status 0 reply, removes the local row with
 * the same customChannelId. It reads the session token from TipStore; when the token is empty, it
 * fetches one through getToken and re-enters request(...). On error code 2 it refreshes the token
 * once and retries before passing the failure on.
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

@HttpMethod("GET")
@RestMethodExtUrlParam("channel")
class DeleteCustomChannel extends BaseChannelApi<CustomChannel> {
    @RequiredParam("m")
    private String m = "deleteCustomChannel";
    @RequiredParam("customChannelId")
    private String customChannelId;

    public void request(String customChannelId, HttpCallBack<CustomChannel> callBack) {
        // Set before the token check so the parameter is filled on either branch; the re-entry
        // after a token fetch sets it again with the same value.
        this.customChannelId = customChannelId;
        this.token = TipStore.getTip(SessionPrefs.getServerSessionId(ViHomeApplication.getContext()));
        if (StringUtil.isEmpty(this.token)) {//无token，重新获取
            getToken(customChannelId, callBack);
        } else {
            request(new HttpCallBack<CustomChannel>() {
                @Override
                public void onSuccess(HttpResult<CustomChannel> result) {
                    // The local row is removed only when the server reports status 0; any other
                    // status still reaches the caller's onSuccess.
                    if (result.getStatus() == 0) {
                        CustomChannelDao customChannelDao = CustomChannelDao.getInstance();
                        customChannelDao.deleteByColumn("customChannelId", customChannelId);
                    }
                    // Cleared on success so a later error code 2 on this instance can start a new
                    // refresh.
                    isInValidToken = false;
                    if (callBack != null) {
                        callBack.onSuccess(result);
                    }
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    // After one refresh, the retried call's failure is handed on. The flag stays
                    // set here, so this instance does not refresh again until a call succeeds.
                    if (isInValidToken) {
                        if (callBack != null) {
                            callBack.onFail(errCode, errMsg);
                        }
                    } else {
                        if (errCode == 2) {
                            isInValidToken = true;
                            getToken(customChannelId, callBack);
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
    private void getToken(final String customChannelId, final HttpCallBack<CustomChannel> callBack) {
        getToken(new HttpCallBack<MagicToken>() {
            @Override
            public void onSuccess(HttpResult<MagicToken> result) {
                request(customChannelId, callBack);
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
