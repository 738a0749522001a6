package com.zenlavex.homemate.model.gateway;

import android.app.Application;
import android.content.Context;

import com.zenlavex.searchgateway.bo.GatewayInfo;
import com.zenlavex.searchgateway.cache.GatewayIpCache;
import com.zenlavex.searchgateway.cache.GatewayModelCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.StandInsRule;

import static org.junit.Assert.assertEquals;

/**
 * D1: the hub search the hub add runs (UDP and mDNS side by side) finds the hub on the LAN, with
 * its model and service port, and remembers where it is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GatewaySearcherTest {
    @Rule
    public StandInsRule servers = new StandInsRule();

    @Test
    public void searchFindsTheHubAndRemembersItsAddress() {
        Context context = RuntimeEnvironment.getApplication();
        // A final one-element array lets the anonymous listener hand its result back to the test
        // method.
        final Object[] found = new Object[1];
        GatewaySearcher searcher = new GatewaySearcher(context);
        searcher.setListener(new GatewaySearcher.GatewaySearchListener() {
            @Override
            public void onGatewaysFound(List<GatewayInfo> gatewayInfoList) {
                found[0] = gatewayInfoList;
            }
        });
        searcher.startSearch();
        // Polls until the listener has run. The string names what is being waited for.
        StandInsRule.await(() -> found[0] != null, "search result");

        @SuppressWarnings("unchecked")
        List<GatewayInfo> hubs = (List<GatewayInfo>) found[0];
        assertEquals(1, hubs.size());
        GatewayInfo hub = hubs.get(0);
        assertEquals(servers.get().hubUid(), hub.uid);
        assertEquals("VIH1-STANDIN", hub.model);
        assertEquals(servers.get().hubTcpPort(), hub.port);
        assertEquals("127.0.0.1", hub.ip);
        // After the search, both caches hold the hub's ip and model under its uid.
        assertEquals("127.0.0.1", GatewayIpCache.getGatewayIp(context, hub.uid));
        assertEquals("VIH1-STANDIN", GatewayModelCache.getGatewayModel(context, hub.uid));
    }
}
