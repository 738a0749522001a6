package com.zenlavex.searchgateway;

import com.zenlavex.searchgateway.bo.GatewayInfo;

import java.util.List;

/**
 * Receives UDP search results; BaseGatewaySearcher merges them with mDNS results by gateway uid.
 */
public interface GatewaySearchCallback {
    /**
     * 在搜索过程中找到了网关时回调此函数.
     *
     * @param gatewayInfo 网关信息对象.
     */
    void onGatewayFound(GatewayInfo gatewayInfo);
    /**
     * 搜索完成时回调此函数
     *
     * @param gatewayInfos 搜索完成后找到的网关列表
     */
    void onSearchFinished(List<GatewayInfo> gatewayInfos);
}
