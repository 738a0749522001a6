/*
 * Finds the families that own gateways on the local network. searchGateways requires Wi-Fi; with
 * it, a LAN gateway search runs and the uids it finds are passed to FamilyListModel.queryFamilies.
 * The families, or an error code, then reach the BroadcastSender listener. The searcher and the
 * model are created on first use and reused by later searches, and stopSearch halts whichever of
 * them exists. Each callback checks the listener at the moment it fires, so it should be set
 * before searching.
 */
package com.zenlavex.homemate.model.family;

import android.content.Context;

import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.searchgateway.BaseGatewaySearcher;
import com.zenlavex.searchgateway.bo.GatewayInfo;

import java.util.ArrayList;
import java.util.List;

public class FamilySearchManager {

    private FamilyListModel familyListModel;
    private BaseGatewaySearcher gatewaySearcher;
    private BroadcastSender listener;
    private Context context;

    public FamilySearchManager(Context context) {
        this.context = context;
    }

    public void searchGateways() {
        // The model is created before the search starts because the searcher's result callback
        // calls queryFamilies on it directly.
        initFamilyListModel();
        if (NetUtils.isWifiConnected(context)) {
            initGatewaySearcher();
            gatewaySearcher.startSearch();
        } else {
            if (listener != null) {
                int errorCode;
                // Example: with mobile data but no Wi-Fi, the network is available, so the code is
                // 316; with no connection at all, it is 319.
                if (!NetUtils.isNetworkAvailable(context)) {
                    errorCode = 319;
                } else {
                    errorCode = 316;
                }
                listener.onFail(errorCode);
            }
        }
    }

    public void stopSearch() {
        if (gatewaySearcher != null) {
            gatewaySearcher.stopSearch();
        }
        if (familyListModel != null) {
            familyListModel.stopProcessResult();
        }
    }

    private void initGatewaySearcher() {
        if (gatewaySearcher == null) {
            gatewaySearcher = new BaseGatewaySearcher(context) {
                @Override
                public void onSearchResult(List<GatewayInfo> gatewayInfos) {
                    List<String> uids = new ArrayList<String>();
                    // A null or empty search result still triggers a query, with an empty uid
                    // list.
                    if (CollectionUtil.isNotEmpty(gatewayInfos)) {
                        for (GatewayInfo gatewayInfo : gatewayInfos) {
                            uids.add(gatewayInfo.uid);
                        }
                    }
                    familyListModel.queryFamilies(uids);
                }
            };
        }
    }

    private void initFamilyListModel() {
        if (familyListModel == null) {
            familyListModel = new FamilyListModel() {

                @Override
                protected void onFamiliesLoaded(List<Family> familyList) {
                    if (listener != null) {
                        listener.onResult(familyList);
                    }
                }

                @Override
                protected void onMainThreadFailResult(BaseEvent event) {
                    DebugLog.getCommAlt().warn("Fail:" + event);
                    if (listener != null) {
                        // The failed event's result is forwarded unchanged, including the 1 that
                        // FamilyListModel uses for an empty or unparsable family list.
                        listener.onFail(event.getResult());
                    }
                }
            };
        }
    }

    public void setListener(BroadcastSender listener) {
        this.listener = listener;
    }
}
