/*
 * Loads a device's custom channels from the server and replaces the locally stored ones for that
 * device. request(...) reads the session token; when it is empty, it fetches one through getToken
 * and re-enters, otherwise it sends the query. On status 0 the device's stored channels are
 * deleted and the returned list is saved with its index as sequence. An error code 2 leads to one
 * token refresh and retry.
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
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.StringUtil;

import java.util.List;

@HttpMethod("GET")
@RestMethodExtUrlParam("channel")
class QueryCustomChannel extends BaseChannelApi<List<CustomChannel>> {
    @RequiredParam("m")
    private String m = "queryCustomChannel";
    @RequiredParam("deviceId")
    private String deviceId;


    public void request(final String deviceId, final HttpCallBack<List<CustomChannel>> callBack) {
        // Stored before the token check, so the deviceId parameter is set on both branches.
        this.deviceId = deviceId;
        this.token = TipStore.getTip(SessionPrefs.getServerSessionId(ViHomeApplication.getContext()));
        if (StringUtil.isEmpty(this.token)) {//无token，重新获取
            getToken(deviceId, callBack);
        } else {
            request(new HttpCallBack<List<CustomChannel>>() {
                @Override
                public void onSuccess(HttpResult<List<CustomChannel>> result) {
                    if (result.getStatus() == 0) {
                        List<CustomChannel> customChannels = result.getData();
                        //先删除之前的数据，再保存
                        CustomChannelDao.getInstance().deleteCustomChannels(deviceId);
                        if (!CollectionUtil.isEmpty(customChannels)) {
                            for (int i = 0; i < customChannels.size(); i++) {
                                CustomChannel customChannel = customChannels.get(i);
                                // Sequence follows the server order: the first channel gets 0, the
                                // third gets 2.
                                customChannel.setSequence(i);
                            }
                            CustomChannelDao.getInstance().saveAll(customChannels);
                        }
                    }
                    // Cleared so a later error code 2 can start a fresh refresh.
                    isInValidToken = false;
                    if (callBack != null) {
                        callBack.onSuccess(result);
                    }
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    // This is the second failure in a refresh chain. The flag is reset before the
                    // failure is handed on, so the next call on this instance may refresh once
                    // more.
                    if (isInValidToken) {
                        isInValidToken = false;
                        if (callBack != null) {
                            callBack.onFail(errCode, errMsg);
                        }
                    } else {
                        // Error code 2 starts one refresh; getToken clears the stored token and
                        // re-enters request(...) with the same arguments.
                        if (errCode == 2) {
                            isInValidToken = true;
                            getToken(deviceId, callBack);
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
    private void getToken(final String deviceId, final HttpCallBack<List<CustomChannel>> callBack) {
        getToken(new HttpCallBack<MagicToken>() {
            @Override
            public void onSuccess(HttpResult<MagicToken> result) {
                request(deviceId, callBack);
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
