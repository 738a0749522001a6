/*
 * Counts reconnect attempts per command code under this object's monitor, so a caller can tell
 * whether a command is already being reconnected. Its static helpers choose which connected hub
 * UIDs to reconnect and test network conditions while ignoring a device AP Wi-Fi.
 */
package com.zenlavex.homemate.core.reconnect;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.SocketModeStore;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.NetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ReconnectCounter {
    /**
     * Keys are the command code as decimal text, so every Command with the same code shares one
     * counter.
     */
    private ConcurrentHashMap<String, Integer> reconnectCounts = new ConcurrentHashMap<>();

    /**
     * True once recordReconnect has run for this command code at least once, until removeReconnect
     * or clearAll resets it. The command must not be null, because keyOf dereferences it.
     */
    public boolean isReconnecting(Command command) {
        synchronized (this) {
            String key = keyOf(command);
            Integer count = reconnectCounts.get(key);
            boolean reconnecting = (count != null) && (count >= 1);
            if (reconnecting) {
                DebugLog.getCommAlt().error("reconnectCounts:" + reconnectCounts + "\ncommand:" + command);
            }
            return reconnecting;
        }
    }

    public void recordReconnect(Command command) {
        synchronized (this) {
            String key = keyOf(command);
            Integer count = reconnectCounts.get(key);
            if (count == null) {
                count = 0;
            }
            // A code that has not been seen yet starts at 0, so the first call stores 1 and the
            // second stores 2.
            count++;
            reconnectCounts.put(key, count);
            DebugLog.getCommAlt().debug(key + " do " + count + " reconnect");
        }
    }

    /**
     * Unlike the other instance methods, this one accepts null and does nothing with it.
     */
    public void removeReconnect(Command command) {
        if (command != null) {
            synchronized (this) {
                String key = keyOf(command);
                DebugLog.getCommAlt().debug("Remove reconnect key " + key);
                reconnectCounts.remove(key);
            }
        }
    }

    public void clearAll() {
        DebugLog.getCommAlt().warn("");
        synchronized (this) {
            reconnectCounts.clear();
        }
    }

    /**
     * Command code 0x115 gives the key "277".
     */
    private String keyOf(Command command) {
        return command.getCmd() + "";
    }

    /**
     * Returns a new list that can be empty but never null. With onlyLocal true it keeps only UIDs
     * that SocketModeStore reports as in direct mode; with false it copies every connected UID.
     */
    public static List<String> getLocalHubUids(Context context, boolean onlyLocal) {
        List<String> reconnectUids = new ArrayList<>();
        List<String> allUids = FamilyManager.getCurrentConnectedUids();
        if (CollectionUtil.isNotEmpty(allUids)) {
            for (String uid : allUids) {
                if (onlyLocal) {
                    boolean isDirect = SocketModeStore.isDirectMode(context, uid);
                    if (isDirect) {
                        reconnectUids.add(uid);
                    }
                } else {
                    reconnectUids.add(uid);
                }
            }
            DebugLog.getCommAlt().debug("All hub uids are : " + allUids
                    + "\nNeed reconnect or do heartbeat hub uids are " + reconnectUids
                    + "\nisOnlyLocalSocketMode:" + onlyLocal);
        }
        return reconnectUids;
    }

    /**
     * 是否有网络.
     * 如果是连接上了其他设备的AP wifi则任然返回是false.
     *
     * @return true:有网络连接.
     */
    public static boolean isOnLocalNetwork(Context context) {
        return NetUtils.isNetworkAvailable(context)
                && !NetUtils.isZenlavexApWifi(context);
    }

    /**
     * True only while Wi-Fi is connected and that Wi-Fi is not a device's AP.
     */
    public static boolean isMobileConnected(Context context) {
        return NetUtils.isWifiConnected(context) && !NetUtils.isZenlavexApWifi(context);
    }
}
