/*
 * Front for the custom channel calls that keeps at most one of them running. Each public method
 * cancels the call held in api through stopRequest, creates a new request object for its operation
 * and starts it. Starting any operation therefore cancels the one before it, and each call runs on
 * a fresh instance with its own token-retry state.
 */
package com.zenlavex.homemate.model.channel;

import com.zenlavex.common.http.HttpCallBack;
import com.zenlavex.homemate.bo.CustomChannel;
import com.zenlavex.homemate.common.log.DebugLog;

import java.util.List;

/**
 * 自定义频道相关Api封装类
 */
public class CustomChannelApi {


    /**
     * The call started last, or null after stopRequest; this is what stopRequest cancels.
     */
    private BaseChannelApi api;

    /**
     * 查询自定义频道
     *
     * @param deviceId 设备ID
     */

    public void queryChannels(final String deviceId, HttpCallBack<List<CustomChannel>> callBack) {
        stopRequest();
        api = new QueryCustomChannel();
        ((QueryCustomChannel) api).request(deviceId, callBack);
    }

    /**
     * 删除一个自定义频道按钮
     *
     * @param customChannelId 自定义频道id
     */

    public void deleteChannel(String customChannelId, HttpCallBack<CustomChannel> callBack) {
        stopRequest();
        api = new DeleteCustomChannel();
        ((DeleteCustomChannel) api).request(customChannelId, callBack);
    }

    /**
     * 添加一个自定义频道按钮
     *
     * @param customChannel 一个CustomChannel对象
     */

    public void addChannel(CustomChannel customChannel, HttpCallBack<CustomChannel> callBack) {
        // The null check comes before stopRequest, so a null argument leaves the running call
        // alone, and the caller's callback is not called.
        if (customChannel == null) {
            DebugLog.getChannelLog().error("the param customChannel is null");
            return;
        }
        stopRequest();
        api = new AddCustomChannel();
        ((AddCustomChannel) api).request(customChannel, callBack);
    }

    /**
     * 更新一个自定义频道按钮
     *
     * @param customChannel 一个CustomChannel对象
     */
    public void updateChannel(CustomChannel customChannel, HttpCallBack<CustomChannel> callBack) {
        if (customChannel == null) {
            DebugLog.getChannelLog().error("the param customChannel is null");
            return;
        }
        stopRequest();
        api = new UpdateCustomChannel();
        ((UpdateCustomChannel) api).request(customChannel, callBack);
    }

    /**
     * 查询公共频道数据接口
     *
     * @param deviceId 设备ID
     */
    public void queryPublicChannels(String deviceId, HttpCallBack<List<CustomChannel>> callBack) {
        stopRequest();
        api = new QueryPublicChannel();
        ((QueryPublicChannel) api).request(deviceId, callBack);
    }

    /**
     * 查询频道接口
     *
     * @param deviceId 设备ID
     */
    public void queryChannel(String deviceId, HttpCallBack<List<CustomChannel>> callBack) {
        stopRequest();
        api = new QueryChannel();
        ((QueryChannel) api).request(deviceId, callBack);
    }


    /**
     * 停止当前请求
     */
    public void stopRequest() {
        // Clearing the field lets a second stopRequest, or the next operation, skip the cancel.
        if (api != null) {
            api.cancelRequest();
            api = null;
        }
    }
}
