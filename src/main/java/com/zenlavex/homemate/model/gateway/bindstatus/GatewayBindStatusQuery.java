/*
 * Finds gateways on the network and asks the server which user and family each one is bound to.
 * startSearch lazily creates a searcher whose callback either fails at once when nothing is found
 * or passes the found uids to queryBindStatus. queryBindStatus fills bindStatusList with one
 * unsuccessful placeholder per uid, then sends the bind-status command. On success, a
 * background-thread handler copies ids from matching "bindList" entries into the placeholders and
 * posts the list as message 1, so the listener gets result 0. On failure the listener gets the
 * event's result and the placeholders unchanged.
 */
package com.zenlavex.homemate.model.gateway.bindstatus;

import android.content.Context;
import android.os.Message;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.util.json.JsonConverter;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.searchgateway.BaseGatewaySearcher;
import com.zenlavex.searchgateway.bo.GatewayInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GatewayBindStatusQuery extends BaseRequest {
    /**
     * Created once by ensureSearcher and reused by later startSearch and stopSearch calls.
     */
    private BaseGatewaySearcher searcher;
    private BindStatusListener listener;
    /**
     * Rebuilt by each queryBindStatus call and handed as this same instance to the listener on
     * both paths. A new query clears it in place, so a list kept by a listener changes too.
     */
    private List<HubBindStatus> bindStatusList = new ArrayList<>();

    public GatewayBindStatusQuery(Context mContext) {
        this.mContext = mContext;
        cmd = 233;
    }

    /**
     * Searches gateways and then queries the bind status of the found ones.
     */
    public void startSearch() {
        ensureSearcher();
        searcher.startSearch();
    }

    private void ensureSearcher() {
        if (searcher == null) {
            searcher = new BaseGatewaySearcher(mContext) {
                @Override
                public void onSearchResult(List<GatewayInfo> gatewayInfoList) {
                    // An empty search result goes through callbackFail and sends no bind-status
                    // request.
                    if (CollectionUtil.isEmpty(gatewayInfoList)) {
                        GatewayBindStatusQuery.this.callbackFail(-1, -1, 369);
                    } else {
                        List<String> uidList = new ArrayList<>();
                        for (GatewayInfo gateway : gatewayInfoList) {
                            uidList.add(gateway.uid);
                        }
                        GatewayBindStatusQuery.this.queryBindStatus(uidList);
                    }
                }
            };
        }
    }

    /**
     * Queries the bind status of the given gateways.
     *
     * @param uidList gateway uids
     */
    public void queryBindStatus(List<String> uidList) {
        // Clearing first drops entries from any earlier query, so the list matches the current
        // uidList, one entry per uid in the same order.
        bindStatusList.clear();
        if (CollectionUtil.isEmpty(uidList)) {
            callbackFail(-1, -1, 1);
        } else {
            for (String uid : uidList) {
                HubBindStatus bindStatus = new HubBindStatus();
                // Starting as unsuccessful means a gateway reported on the fail path yields 5 from
                // HubBindStatus.getBindStatus().
                bindStatus.setSuccess(false);
                bindStatus.setUid(uid);
                bindStatusList.add(bindStatus);
            }
            Command command = RequestFactory.createBindStatusCommand(mContext, uidList);
            doRequestAsync(mContext, this, command);
        }
    }

    @Override
    protected final void onBackgroundThreadSuccessResult(BaseEvent event) {
        unregisterEvent(this);
        // Length stays 0 when "bindList" is absent or empty. The loop below then still marks every
        // entry successful but leaves its ids null, so each reports status 0.
        JSONArray jsonArray = event.getPayloadJson().optJSONArray("bindList");
        int length = 0;
        if (jsonArray != null && jsonArray.length() > 0) {
            length = jsonArray.length();
        }

        // For each placeholder, the reply is scanned for an entry with the same uid, and break
        // stops at the first match. Every reply entry is parsed again for each placeholder, so 3
        // gateways and 4 entries take up to 12 parses.
        for (HubBindStatus bindStatus : bindStatusList) {
            bindStatus.setSuccess(true);
            for (int i = 0; i < length; i++) {
                JSONObject bindStatusObj = jsonArray.optJSONObject(i);
                if (bindStatusObj != null) {
                    // A parse failure on one entry is logged and skipped, and the scan moves on to
                    // the next entry.
                    try {
                        HubBindStatus bindStatus1 = JsonConverter.getInstance().fromJson(bindStatusObj.toString(), HubBindStatus.class);
                        if (StringUtil.isEqual(bindStatus.getUid(), bindStatus1.getUid())) {
                            bindStatus.setUserId(bindStatus1.getUserId());
                            bindStatus.setFamilyId(bindStatus1.getFamilyId());
                            bindStatus.setBindId(bindStatus1.getBindId());
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.getComm().errorTrace(e);
                    }
                }
            }
        }
        // The list is handed over as message 1 instead of calling the listener directly from this
        // background thread.
        sendMessage(1, bindStatusList);
    }

    @Override
    protected void onHandleMessage(Message msg) {
        if (msg.what == 1) {
            if (listener != null) {
                // Success is always reported as result 0, whatever code the event carried.
                listener.onBindStatusResult(0, (List<HubBindStatus>) msg.obj);
            }
        }
    }

    @Override
    protected final void onMainThreadFailResult(BaseEvent event) {
        // On failure the list still holds the placeholders from queryBindStatus with success false
        // and no ids.
        unregisterEvent(this);
        if (listener != null) {
            listener.onBindStatusResult(event.getResult(), bindStatusList);
        }
    }

    public void stopSearch() {
        // Result processing is stopped as well as the search. A searcher that was never created is
        // skipped.
        stopProcessResult();
        if (searcher != null) {
            searcher.stopSearch();
        }
    }

    public void setListener(BindStatusListener listener) {
        this.listener = listener;
    }

    public interface BindStatusListener {
        /**
         * @param result        query result
         * @param bindStatuses  bind status of each queried gateway
         */
        void onBindStatusResult(int result, List<HubBindStatus> bindStatuses);
    }
}
