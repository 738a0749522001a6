/*
 * Keeps the candidate networks shown during setup. Networks reported by the device are kept unique
 * by SSID and sorted by descending RSSI, and the phone's own scan results are split into 2.4 GHz
 * and 5 GHz lists by frequency. Device hotspot names and empty SSIDs are filtered out of both
 * sources. getWifiList flattens the chosen source into Section headers followed by entries, and
 * each device report and each non-empty phone scan pushes that list to the callback registered
 * through setSortAndCallback.
 */
package com.zenlavex.homemate.device.ap;

import android.net.wifi.ScanResult;

import com.zenlavex.homemate.ap.ApConstants;
import com.zenlavex.homemate.ap.EntityWifi;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WifiListManager {

    /**
     * SSIDs already held in wifiList; it decides whether a report is added or replaces an entry,
     * and only clear empties it.
     */
    private List<String> addedSsids = new ArrayList<>();
    private List<EntityWifi> wifiList = new ArrayList<>();
    private List<ScanResult> scanResults = new ArrayList<>();
    private List<ScanResult> scanResults5G = new ArrayList<>();
    /**
     * 0 selects the device-reported list and 1 the phone's scan; it is used whenever an update
     * pushes the list to the callback.
     */
    private int sortMode;
    private ApConfigManager.WifiListCallback callback;

    /**
     * Substrings that mark a setup hotspot; any SSID containing one of them is dropped.
     */
    private List<String> preferredSsids = new ArrayList<>();

    public WifiListManager() {
        preferredSsids.add(ApConstants.DEVICE_AP_SSID);
        preferredSsids.add("alink_ZENLAVEX");
    }

    /**
     * Example: with strategy 0, three reported networks and two 5 GHz results, the list is
     * [Section(0), w1, w2, w3, Section(1), s1, s2]. Strategy 1 sorts the phone's list in place
     * first. Any other strategy, or an empty source, yields only the 5 GHz part, and the list may
     * end up empty.
     */
    public ArrayList<Object> getWifiList(int strategy) {
        ArrayList<Object> list = new ArrayList<>();

        if (strategy == 0 && !CollectionUtil.isEmpty(wifiList)) {
            DebugLog.getDevLogger().info("获取设备上传的WiFi列表 列表长度" + wifiList.size());
            list.add(new Section(0));
            list.addAll(wifiList);
        } else if (strategy == 1 && !CollectionUtil.isEmpty(scanResults)) {
            sortByLevel(scanResults);
            list.add(new Section(0));
            list.addAll(scanResults);
        }
        //处理5G的WiFi列表
        if (!CollectionUtil.isEmpty(scanResults5G)) {
            sortByLevel(scanResults5G);
            list.add(new Section(1));
            list.addAll(scanResults5G);
        }
        return list;
    }

    public void setSortAndCallback(int mode, ApConfigManager.WifiListCallback callback) {
        this.sortMode = mode;
        this.callback = callback;
    }

    /**
     * Strongest signal first: a level of -40 sorts ahead of -70. Collections.sort is stable, so
     * equal levels keep their scan order.
     */
    private void sortByLevel(List<ScanResult> list) {
        if (!CollectionUtil.isEmpty(list)) {
            Collections.sort(list, new Comparator() {

                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByLevel((ScanResult) lhs, (ScanResult) rhs);
                }

                public int compareByLevel(ScanResult lhs, ScanResult rhs) {
                    if (lhs.level > rhs.level) {
                        return -1;
                    } else if (lhs.level < rhs.level) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
        }
    }

    /**
     * An empty input leaves the previous lists as they are and sends no callback. Otherwise both
     * phone lists are rebuilt from scratch.
     */
    public void updateScanResults(List<ScanResult> list) {
        if (!CollectionUtil.isEmpty(list)) {
            scanResults5G.clear();
            scanResults.clear();
            for (ScanResult result : list) {
                if (!isDeviceApSsid(result.SSID)) {
                    if (is5GHz(result)) {
                        scanResults5G.add(result);
                    } else {
                        scanResults.add(result);
                    }
                }
            }
            if (callback != null) {
                ArrayList<Object> listArray = getWifiList(sortMode);
                callback.onListReady(listArray);
            }
        }
    }

    public static boolean is5GHz(ScanResult sr) {
        return sr != null ? isFiveGhzFrequency(sr.frequency) : false;
    }

    public static boolean isFiveGhzFrequency(int frequency) {
        // Both bounds are exclusive: 5180 returns true and 2437 returns false.
        return frequency > 4900 && frequency < 5900;
    }

    public boolean isDeviceApSsid(String ssid) {
        // Empty SSIDs are treated as device hotspots, so hidden networks are left out of both
        // lists.
        if (StringUtil.isEmpty(ssid)) {
            return true;
        } else {
            for (String s : preferredSsids) {
                if (ssid.contains(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否包含已扫描到wifi。
     */
    public boolean containsWifi(String ap) {
        // An exact, case-sensitive match against device-reported networks only; the phone's scan
        // results are not searched.
        if (!CollectionUtil.isEmpty(wifiList)) {
            for (EntityWifi entityWifi : wifiList) {
                if (entityWifi.getSsid().equals(ap)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Example: "Home" is stored at -70. A report at -60 replaces it in place, and the list is
     * sorted again; a report at -80 leaves index at -1 and is ignored. A new SSID is appended,
     * recorded in addedSsids and sorted. The callback fires even when the report was filtered out
     * or ignored.
     */
    public void addOrUpdateWifi(EntityWifi wifi) {
        String ssid = wifi.getSsid();
        if (ssid != null && !isDeviceApSsid(ssid)) {
            boolean exitOfaddedSsids = addedSsids.contains(ssid);
            int rssi = wifi.getRssi();
            int index = -1;
            for (int i = 0; i < wifiList.size(); i++) {
                EntityWifi entityWifi = wifiList.get(i);
                if (entityWifi.getSsid().equals(wifi.getSsid())) {
                    if (rssi > entityWifi.getRssi()) {
                        index = i;
                    }
                    // Stops at the first match, since addedSsids keeps each SSID in wifiList only
                    // once.
                    break;
                }
            }
            if (!exitOfaddedSsids) {
                DebugLog.getComm().debug("addEntityWifi()-rssi:" + rssi + "ssid" + ssid + " index:" + index);
                wifiList.add(wifi);
                addedSsids.add(ssid);
                sortByRssi(wifiList);
            } else {
                if (index >= 0 && index < wifiList.size()) {
                    wifiList.remove(index);
                    wifiList.add(index, wifi);
                    sortByRssi(wifiList);
                }
            }
        }
        if (callback != null) {
            ArrayList<Object> listArray = getWifiList(sortMode);
            callback.onListReady(listArray);
        }
    }

    private void sortByRssi(List<EntityWifi> list) {
        if (!CollectionUtil.isEmpty(list)) {
            Collections.sort(list, new Comparator() {

                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByRssi((EntityWifi) lhs, (EntityWifi) rhs);
                }

                public int compareByRssi(EntityWifi lhs, EntityWifi rhs) {
                    if (lhs.getRssi() > rhs.getRssi()) {
                        return -1;
                    } else if (lhs.getRssi() < rhs.getRssi()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
        }
    }

    /**
     * Empties all four lists but keeps the callback and the sort mode.
     */
    public void clear() {
        if (addedSsids != null) {
            addedSsids.clear();
        }
        if (wifiList != null) {
            wifiList.clear();
        }
        if (scanResults != null) {
            scanResults.clear();
        }
        if (scanResults5G != null) {
            scanResults5G.clear();
        }
    }

}
