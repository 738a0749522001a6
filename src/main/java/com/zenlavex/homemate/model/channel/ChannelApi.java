/*
 * Fetches the channel list for a province and city and replaces the locally stored channels with
 * it. request() uses the callback set through setCallBack, so setCallBack must be called first. If
 * no token is stored, request() fetches one and calls itself again; otherwise it sends the query.
 * Storing happens in onCallbackResponse, apart from the callback the caller gets. Unlike the
 * custom channel calls, error code 2 is not retried with a new token here.
 */
package com.zenlavex.homemate.model.channel;

import com.zenlavex.common.http.HttpCallBack;
import com.zenlavex.common.http.HttpResult;
import com.zenlavex.common.http.annotations.HttpMethod;
import com.zenlavex.common.http.annotations.OptionalParam;
import com.zenlavex.common.http.annotations.RequiredParam;
import com.zenlavex.common.http.annotations.RestMethodExtUrlParam;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Channel;
import com.zenlavex.homemate.dao.ChannelDao;
import com.zenlavex.homemate.prefs.SessionPrefs;
import com.zenlavex.homemate.prefs.TipStore;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.StringUtil;

import java.util.List;

@HttpMethod("GET")
@RestMethodExtUrlParam("channel")
public class ChannelApi extends BaseChannelApi<List<Channel>> {
    @RequiredParam("m")
    private String m = "queryChannelByProvinceCity";
    @OptionalParam("province")
    private String province;
    @OptionalParam("city")
    private String city;
    @OptionalParam("support")
    private int support = -1;

    /**
     * Used both for the query and for reporting a failed token fetch; when it is null, a failed
     * token fetch is not reported to anyone.
     */
    private HttpCallBack<List<Channel>> callBack;

    public void request() {
        this.token = TipStore.getTip(SessionPrefs.getServerSessionId(ViHomeApplication.getContext()));
        if (StringUtil.isEmpty(this.token)) {//无token，重新获取
            getToken(new HttpCallBack() {
                @Override
                public void onSuccess(HttpResult result) {
                    // The token fetch reports success only after storing a non-empty token, so
                    // this call takes the sending branch.
                    request();
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    if (callBack != null) {
                        callBack.onFail(errCode, errMsg);
                    }
                }
            });
        } else {//有token直接请求数据
            request(callBack);
        }
    }

    @Override
    protected void onCallbackResponse(HttpResult<List<Channel>> result) {
        super.onCallbackResponse(result);
        if (result != null) {
            if (result.getStatus() == 0) {
                List<Channel> channelList = result.getData();
                // An empty or missing list leaves the stored channels untouched. A non-empty one
                // replaces them all, with each sequence set to its list index (0, 1, 2, ...) so
                // the server order is kept.
                if (!CollectionUtil.isEmpty(channelList)) {
                    //先删除所有的数据，再保存
                    ChannelDao.getInstance().deleteAll();
                    for (int i = 0; i < channelList.size(); i++) {
                        Channel channel = channelList.get(i);
                        channel.setSequence(i);
                    }
                    ChannelDao.getInstance().saveAll(channelList);
                }
            }
        }
    }


    public HttpCallBack<List<Channel>> getCallBack() {
        return callBack;
    }

    public void setCallBack(HttpCallBack<List<Channel>> callBack) {
        this.callBack = callBack;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

}
