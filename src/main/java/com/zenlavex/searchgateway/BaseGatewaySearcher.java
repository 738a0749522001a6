/*
 * Finds gateways over two channels at once, a UDP broadcast search and an mDNS search, and merges
 * their results into one map keyed by gateway uid. startSearch clears state on a background
 * thread, starts UDP, then starts mDNS 50 ms later. Per-gateway callbacks from both channels share
 * a uid set, so onGatewayAdded hears each uid once. Each channel's finish callback sets its own
 * flag, and the one that finishes second hands the merged list to onSearchResult and stops both
 * searches.
 */
package com.zenlavex.searchgateway;

import android.content.Context;

import com.zenlavex.searchgateway.bo.GatewayInfo;
import com.zenlavex.searchgateway.search.GatewaySearcher;
import com.zenlavex.searchgateway.search.UdpSearcher;
import com.zenlavex.searchgateway.util.ByteUtils;
import com.zenlavex.searchgateway.util.Logger;
import com.zenlavex.searchgateway.mdns.MdnsSearcher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseGatewaySearcher implements GatewaySearchCallback, MdnsSearcher.MdnsListener {

    private static final String TAG = BaseGatewaySearcher.class.getSimpleName();
    private Context context;

    /**
     * mdns方式搜索器
     */
    private MdnsSearcher mdnsSearcher;
    /**
     * udp广播搜索器
     */
    private UdpSearcher searcher;
    /**
     * Legacy UDP searcher. The constructor creates exactly one of searcher and udpSearcher,
     * depending on useNewSearcher, and leaves the other null.
     */
    private GatewaySearcher udpSearcher;

    /**
     * UDP方式是否已完成搜索，使用volatile关键字确保在线程间的可见性
     */
    private volatile boolean searching = true;
    /**
     * 是否完成mdns发现网关工作
     */
    private volatile boolean mdnsFinished = true;
    /**
     * 搜索到的网关列表
     */
    private ConcurrentHashMap<String, GatewayInfo> gateways = new ConcurrentHashMap<>();
    /**
     * Uids already passed to onGatewayAdded. This plain set is guarded by this object's monitor,
     * unlike the concurrent gateways map.
     */
    private HashSet<String> foundUids = new HashSet<>();
    private boolean useNewSearcher = false;

    public BaseGatewaySearcher(Context context, boolean useNewSearcher) {
        this.context = context;
        mdnsSearcher = new MdnsSearcher();
        this.useNewSearcher = useNewSearcher;
        if (useNewSearcher) {
            searcher = new UdpSearcher(context);
            searcher.setListener(this);
        } else {
            udpSearcher = new GatewaySearcher(context);
        }
    }

    public BaseGatewaySearcher(Context context) {
        this(context, false);
    }

    public void startSearch() {
        Logger.debug(TAG, "search()-Start to search gateways.");
        // Both completion flags are cleared on the caller's thread before the worker starts. The
        // result is delivered only after both flags are set again.
        setSearching(false);
        setMdnsFinished(false);
        //先开启udp搜索器，然后再开启mdns搜索器
        new Thread() {
            @Override
            public void run() {
                // Stops any running mDNS search and empties the stored gateways and reported uids
                // before new callbacks can arrive.
                resetSearch();
                try {
                    if (useNewSearcher) {
                        searcher.sendSearchBroadcast();
                    } else {
                        if (udpSearcher != null) {
                            udpSearcher.stopSearch();
                        }
                        udpSearcher.startSearch(BaseGatewaySearcher.this);
                    }
                    //等待50ms后再启动mdns搜索器
                    Thread.sleep(50);
                    mdnsSearcher.search(context, BaseGatewaySearcher.this);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Stops both channels and discards all collected state. finishSearch calls this right after
     * delivering results, which is why it passes onSearchResult a copied list.
     */
    public void stopSearch() {
        Logger.debug(TAG, "stopSearch()-Stop search gateways.");
        mdnsSearcher.stop();
        if (udpSearcher != null) {
            udpSearcher.stopSearch();
        }
        if (searcher != null) {
            searcher.stop();
        }
        gateways.clear();
        synchronized (BaseGatewaySearcher.this) {
            foundUids.clear();
        }
    }

    private void resetSearch() {
        mdnsSearcher.stop();
        gateways.clear();
        synchronized (BaseGatewaySearcher.this) {
            foundUids.clear();
        }
    }

    private synchronized void setMdnsFinished(boolean mdnsFinished) {
        this.mdnsFinished = mdnsFinished;
    }

    /**
     * The searching flag means the opposite of its name: startSearch sets it false and
     * onSearchFinished sets it true. So true means the UDP search has finished.
     */
    public synchronized boolean isSearching() {
        return searching;
    }

    public synchronized void setSearching(boolean searching) {
        this.searching = searching;
    }

    public synchronized boolean isMdnsFinished() {
        return mdnsFinished;
    }

    /**
     * 在搜索过程中找到了网关时回调此函数.
     *
     * @param gatewayInfo 网关信息对象.
     */
    @Override
    public final void onMdnsFound(GatewayInfo gatewayInfo) {
        Logger.debug(TAG, "onMDNSFound()-gatewayInfo:" + gatewayInfo);
        handleFoundGateway(gatewayInfo);
    }

    /**
     * 搜索完成时回调此函数
     *
     * @param gatewayInfos 搜索完成后找到的网关列表
     */
    @Override
    public final void onMdnsFinished(List<GatewayInfo> gatewayInfos) {
        Logger.info(TAG, "onMDNSFinish()-gatewayInfos:" + gatewayInfos);

        handleGatewayList(gatewayInfos);
        boolean udpDone;
        // Setting this channel's flag and reading the other's under one lock matches the block in
        // onSearchFinished. If each channel finishes once, exactly one of the two calls
        // finishSearch, whatever their order.
        synchronized (BaseGatewaySearcher.this) {
            setMdnsFinished(true);
            udpDone = isSearching();
        }
        if (udpDone) {
            finishSearch(0);
        }
    }


    /**
     * 在搜索过程中找到了网关时回调此函数.
     *
     * @param gatewayInfo 网关信息对象.
     */
    @Override
    public final void onGatewayFound(GatewayInfo gatewayInfo) {
        Logger.debug(TAG, "onUdpSearch()-gatewayInfo:" + gatewayInfo);
        handleFoundGateway(gatewayInfo);
    }

    /**
     * 搜索完成时回调此函数
     *
     * @param gatewayInfos 搜索完成后找到的网关列表
     */
    @Override
    public final void onSearchFinished(List<GatewayInfo> gatewayInfos) {
        Logger.info(TAG, "onUdpSearchGatewayResult()-gatewayInfos:" + gatewayInfos);
        handleGatewayList(gatewayInfos);
        boolean mdnsDone;
        // Mirrors onMdnsFinished. If mDNS has not finished yet, its own finish callback will
        // deliver the result.
        synchronized (BaseGatewaySearcher.this) {
            setSearching(true);
            mdnsDone = isMdnsFinished();
        }
        if (mdnsDone) {
            finishSearch(0);
        } else {
            Logger.warn(TAG, "onUdpSearchGatewayResult()-Waitting for mdns finish.");
        }
    }

    private void handleFoundGateway(GatewayInfo gatewayInfo) {
        synchronized (BaseGatewaySearcher.this) {
            // Gateways that are null or have an empty uid are dropped. Check, store and notify run
            // under one lock, so if both channels report uid A at once, the first call stores and
            // notifies and the second does nothing.
            if (gatewayInfo == null || ByteUtils.isEmpty(gatewayInfo.uid)) {
                return;
            }
            String uid = gatewayInfo.uid;
            if (!foundUids.contains(uid)) {
                foundUids.add(uid);
                storeGateway(gatewayInfo);
                notifyGatewayFound(gatewayInfo);
            }
        }
    }

    private void handleGatewayList(List<GatewayInfo> gatewayInfos) {
        // Finish lists are stored but never passed to onGatewayAdded. A gateway seen only in a
        // final list appears in the result without an add notification.
        if (gatewayInfos != null && !gatewayInfos.isEmpty()) {
            for (GatewayInfo gatewayInfo : gatewayInfos) {
                storeGateway(gatewayInfo);
            }
        }
    }

    private void storeGateway(GatewayInfo gatewayInfo) {
        if (gatewayInfo == null || ByteUtils.isEmpty(gatewayInfo.uid)) {
            return;
        }
        String uid = gatewayInfo.uid;
        // A gateway with a model replaces any stored entry for its uid. One without a model is
        // stored only as a first sighting. For example, if A arrives with a model and then again
        // without, the first entry stays. In the reverse order, the entry with the model
        // overwrites.
        if (!ByteUtils.isEmpty(gatewayInfo.model)) {
            gateways.put(uid, gatewayInfo);
        } else if (!gateways.containsKey(uid)) {//model为空时，仅在未存过该网关时存下
            gateways.put(uid, gatewayInfo);
        }
    }

    private void finishSearch(int what) {
        // The what argument is not read. The map values are copied into a new list before
        // stopSearch clears the map.
        onSearchResult(new ArrayList<>(gateways.values()));
        stopSearch();
    }

    private void notifyGatewayFound(GatewayInfo gatewayInfo) {
        onGatewayAdded(gatewayInfo);
    }

    /**
     * Called from whichever channel's finish callback completes second, so it runs on that
     * channel's thread.
     */
    public abstract void onSearchResult(List<GatewayInfo> gatewayInfos);

    /**
     * Does nothing by default. It is called while this object's lock is held, once for each newly
     * seen uid.
     */
    protected void onGatewayAdded(GatewayInfo gatewayInfo) {
    }
}
