/*
 * Loads a device's public channel numbers from the server and stores them after the device's
 * remaining channels. request(...) resets the paging fields. When no token is stored it fetches
 * one and re-enters itself; otherwise it sends the query. On status 0, deleteStbChannels runs for
 * the device, and the returned channels are appended with sequences after the rows still stored.
 * Failures, including error code 2, go straight to the caller without a token refresh.
 */
package com.zenlavex.homemate.model.channel;

import com.zenlavex.common.http.HttpCallBack;
import com.zenlavex.common.http.HttpResult;
import com.zenlavex.common.http.annotations.HttpMethod;
import com.zenlavex.common.http.annotations.IgnoreValue;
import com.zenlavex.common.http.annotations.OptionalParam;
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
class QueryPublicChannel extends BaseChannelApi<List<CustomChannel>> {
    @RequiredParam("m")
    private String m = "queryChannelNumberPublic";
    @IgnoreValue(-1L)
    @OptionalParam("start")
    //可选，从offset开始算，-1就是忽略不计
            private int start = -1;
    @IgnoreValue(-1L)
    @OptionalParam("deviceId")
    //查询的条目数，-1就是忽略不计
            private int limit = -1;
    @RequiredParam("deviceId")
    private String deviceId;


    public void request(final String deviceId, final HttpCallBack<List<CustomChannel>> callBack) {
        this.deviceId = deviceId;
        // Both are reset on every call, so a reused instance does not send paging values from an
        // earlier call.
        this.start = -1;
        this.limit = -1;
        this.token = TipStore.getTip(SessionPrefs.getServerSessionId(ViHomeApplication.getContext()));
        if (StringUtil.isEmpty(this.token)) {//无token，重新获取
            getToken(new HttpCallBack<MagicToken>() {
                @Override
                public void onSuccess(HttpResult<MagicToken> result) {
                    request(deviceId, callBack);
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    if (callBack != null) {
                        callBack.onFail(errCode, errMsg);
                    }
                }
            });
        } else {
            request(new HttpCallBack<List<CustomChannel>>() {
                @Override
                public void onSuccess(HttpResult<List<CustomChannel>> result) {
                    if (result.getStatus() == 0) {
                        List<CustomChannel> customChannels = result.getData();
                        //在删除之前的数据，再保存
                        CustomChannelDao.getInstance().deleteStbChannels(deviceId);
                        // Counted after the delete, so the count covers only the rows still stored
                        // for the device.
                        int customChannelSize = CustomChannelDao.getInstance().getCustomChannels(deviceId).size();
                        if (!CollectionUtil.isEmpty(customChannels)) {
                            //给每个频道添加一个deviceID和一个顺序
                            for (int i = 0; i < customChannels.size(); i++) {
                                CustomChannel customChannel = customChannels.get(i);
                                // New rows are numbered after the remaining ones: with 3 remaining
                                // and 2 returned, the new channels get sequences 3 and 4.
                                customChannel.setSequence(i + customChannelSize);
                                // Each returned channel is tagged with the requested device id
                                // before saving, so the saved rows carry the device they were
                                // queried for.
                                customChannel.setDeviceId(deviceId);
                            }
                            CustomChannelDao.getInstance().saveAll(customChannels);
                        }
                    }
                    // Reached for every reply, whatever the status; only status 0 changes stored
                    // data.
                    if (callBack != null) {
                        callBack.onSuccess(result);
                    }
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    if (callBack != null) {
                        callBack.onFail(errCode, errMsg);
                    }
                }
            });
        }
    }
}
