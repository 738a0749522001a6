/*
 * Runs one timed mDNS discovery at a time: search() stops any earlier run, starts NsdManager
 * discovery and schedules finishTask on the main thread after SEARCH_TIME. Each service found is
 * queued in pending and resolved one by one. A resolved service with a uid TXT entry becomes a
 * GatewayInfo, is added to found and is reported at once through onMdnsFound. When the timer
 * fires, discovery stops and the whole found list goes to onMdnsFinished. The object's monitor
 * guards found, pending, resolving and the NSD fields, since NSD callbacks arrive on other
 * threads.
 */
package com.zenlavex.searchgateway.mdns;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;

import com.zenlavex.searchgateway.bo.GatewayInfo;
import com.zenlavex.searchgateway.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Looks for gateways that announce themselves by mDNS (DNS-SD, TXT keys uid and model) for a short
 * while, then reports every one found. Where the phone offers no mDNS, it reports an empty list.
 */
public class MdnsSearcher {
    private static final String TAG = MdnsSearcher.class.getSimpleName();
    private static final String SERVICE_TYPE = "_homemate._tcp.";
    /**
     * Milliseconds the discovery runs before results are reported.
     */
    private static final long SEARCH_TIME = 1200;

    /**
     * Main-looper handler, so the finish timer and every onMdnsFound callback run on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NsdManager nsdManager;
    private NsdManager.DiscoveryListener discoveryListener;
    private MdnsListener listener;
    private final List<GatewayInfo> found = new ArrayList<>();
    private final List<NsdServiceInfo> pending = new ArrayList<>();
    /**
     * True while one resolveService call is outstanding; resolveNext starts another only when it
     * is false.
     */
    private boolean resolving;

    public interface MdnsListener {
        void onMdnsFound(GatewayInfo gatewayInfo);

        void onMdnsFinished(List<GatewayInfo> gatewayInfos);
    }

    public synchronized void search(Context context, MdnsListener listener) {
        stop();
        this.listener = listener;
        found.clear();
        try {
            nsdManager = (NsdManager) context.getApplicationContext().getSystemService(Context.NSD_SERVICE);
            discoveryListener = new Discovery();
            nsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
        } catch (Exception e) {
            Logger.warn(TAG, "search()-mDNS is not available:" + e);
            discoveryListener = null;
        }
        // Scheduled even when discovery could not start, so the listener still gets
        // onMdnsFinished, with an empty list in that case.
        handler.postDelayed(finishTask, SEARCH_TIME);
    }

    public synchronized void stop() {
        // Cancels a pending finish, so a stop() called from outside ends the run with no
        // onMdnsFinished call.
        handler.removeCallbacks(finishTask);
        if (nsdManager != null && discoveryListener != null) {
            try {
                nsdManager.stopServiceDiscovery(discoveryListener);
            } catch (Exception e) {
                Logger.warn(TAG, "stop()-" + e);
            }
        }
        // Services found but not yet resolved are dropped; found is kept until the next search()
        // clears it.
        pending.clear();
        discoveryListener = null;
    }

    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            MdnsListener l;
            List<GatewayInfo> result;
            synchronized (MdnsSearcher.this) {
                stop();
                l = listener;
                // Copy taken under the lock and the listener called outside it, so NSD threads
                // adding to found are not held up by the listener's work.
                result = new ArrayList<>(found);
            }
            if (l != null) {
                l.onMdnsFinished(result);
            }
        }
    };

    private void onResolved(NsdServiceInfo info) {
        Map<String, byte[]> attributes = info.getAttributes();
        // A service without a uid TXT entry is skipped: it is neither added nor reported.
        byte[] uid = attributes.get("uid");
        if (uid == null) {
            return;
        }
        byte[] model = attributes.get("model");
        // TXT values decode with the platform default charset; a missing model or host becomes
        // null.
        final GatewayInfo gatewayInfo = new GatewayInfo(new String(uid), model == null ? null : new String(model),
                info.getHost() == null ? null : info.getHost().getHostAddress(), info.getPort());
        synchronized (this) {
            found.add(gatewayInfo);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onMdnsFound(gatewayInfo);
                }
            }
        });
    }

    private void resolveNext() {
        NsdManager manager;
        NsdServiceInfo next;
        synchronized (this) {
            // Returns when a resolve is already running (its completion calls back here), when
            // nothing is queued, or before any search() has set the manager. E.g. three services
            // found together: the first is resolved, the other two wait in pending and are taken
            // one per completion.
            if (resolving || pending.isEmpty() || nsdManager == null) {
                return;
            }
            manager = nsdManager;
            next = pending.remove(0);
            resolving = true;
        }
        // Called outside the lock; both outcomes clear resolving before moving on, so the queue
        // keeps draining after a failure.
        manager.resolveService(next, new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Logger.warn(TAG, "onResolveFailed()-" + serviceInfo + ",errorCode:" + errorCode);
                synchronized (MdnsSearcher.this) {
                    resolving = false;
                }
                resolveNext();
            }

            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                synchronized (MdnsSearcher.this) {
                    resolving = false;
                }
                onResolved(serviceInfo);
                resolveNext();
            }
        });
    }

    private class Discovery implements NsdManager.DiscoveryListener {
        @Override
        public void onServiceFound(NsdServiceInfo serviceInfo) {
            synchronized (MdnsSearcher.this) {
                pending.add(serviceInfo);
            }
            resolveNext();
        }

        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            Logger.warn(TAG, "onStartDiscoveryFailed()-errorCode:" + errorCode);
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
        }

        @Override
        public void onDiscoveryStarted(String serviceType) {
        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
        }

        /**
         * Lost services stay in found.
         */
        @Override
        public void onServiceLost(NsdServiceInfo serviceInfo) {
        }
    }
}
