/*
 * Wraps a BaseGatewaySearcher to find hubs and passes each result list to the listener. The client
 * is created on the first startSearch and reused afterward; stopSearch does nothing before that.
 */
package com.zenlavex.homemate.model.gateway;

import android.content.Context;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.searchgateway.BaseGatewaySearcher;
import com.zenlavex.searchgateway.bo.GatewayInfo;

import java.util.List;

/**
 * 搜索hub
 */
public class GatewaySearcher {

    private Context context;

    private BaseGatewaySearcher searchClient;
    private GatewaySearchListener listener;

    public GatewaySearcher(Context context) {
        this.context = context;
    }

    public void startSearch() {
        DebugLog.getCommAlt().debugCaller();
        // The listener is read when results arrive, so setListener may be called before or after
        // starting.
        initSearchClient();
        searchClient.startSearch();
    }

    public void stopSearch() {
        DebugLog.getCommAlt().warn("Cancel check hub bind.");
        if (searchClient != null) {
            searchClient.stopSearch();
        }
    }

    private void initSearchClient() {
        if (searchClient == null) {
            searchClient = new BaseGatewaySearcher(this.context) {
                @Override
                public void onSearchResult(List<GatewayInfo> gatewayInfoList) {
                    // Results that arrive with no listener set are dropped.
                    if (listener != null) {
                        listener.onGatewaysFound(gatewayInfoList);
                    }
                }
            };
        }
    }

    public void setListener(GatewaySearchListener listener) {
        this.listener = listener;
    }

    public interface GatewaySearchListener {
        void onGatewaysFound(List<GatewayInfo> gatewayInfoList);
    }

}
