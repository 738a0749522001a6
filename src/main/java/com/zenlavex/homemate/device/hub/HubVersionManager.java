/*
 * Singleton that runs version checks through a DeviceVersionChecker and keeps the latest list of
 * new-version entries for its listeners. Each successful query replaces the stored list and
 * broadcasts it with its count. HubUpgradeManager calls removeVersionInfo when an upgrade
 * finishes, which drops the entry and broadcasts the smaller count. Until the first successful
 * query the stored list is null.
 */
package com.zenlavex.homemate.device.hub;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.model.device.queryDeviceVersion.DeviceNewVersionInfo;
import com.zenlavex.homemate.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 硬件升级管理类
 */
public class HubVersionManager implements HubVersionCallback {

    private List<VersionListener> listeners;
    private DeviceVersionChecker versionChecker;
    private static volatile HubVersionManager instance;
    /**
     * Null until the first successful query; each later success replaces it as a whole rather than
     * merging into it.
     */
    private ArrayList<DeviceNewVersionInfo> deviceNewVersionInfos;
    private HubVersionManager() {
        listeners = new ArrayList<>();
        versionChecker = new DeviceVersionChecker(this);
    }

    public static HubVersionManager getInstance() {
        if (instance == null) {
            synchronized (HubVersionManager.class) {
                if (instance == null) {
                    instance = new HubVersionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false when nothing was collected, and then no listener callback follows.
     */
    public boolean checkVersions() {
        return versionChecker.checkUpgrades();
    }

    /**
     * Returns the internal list itself, which is null before any successful query.
     */
    public List<DeviceNewVersionInfo> getNewVersionInfos() {
        DebugLog.getVersionLog().info("deviceNewVersionInfos=" +
                (deviceNewVersionInfos != null ? deviceNewVersionInfos.size() : 0));
        return deviceNewVersionInfos;
    }

    public void addListener(VersionListener listener) {
        // Null and already-registered listeners are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(VersionListener listener) {
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void removeVersionInfo(String target,int type) {
        DebugLog.getVersionLog().info("target="+target+" type="+type);
        boolean needInform=false;
        if (CollectionUtil.isNotEmpty(deviceNewVersionInfos)) {
            int size=deviceNewVersionInfos.size();
            DebugLog.getVersionLog().info("deviceNewVersionInfos.size()="+size);
            Iterator<DeviceNewVersionInfo> iterator = deviceNewVersionInfos.iterator();
            DeviceNewVersionInfo info;
            while (iterator.hasNext()) {
                info = iterator.next();
                // Removes only the first entry matching both target and type; with no match,
                // needInform stays false and listeners are not called.
                if (info != null && info.getTarget().equals(target)&&info.getType()==type) {
                    needInform=true;
                    DebugLog.getVersionLog().info("移除掉了成功");
                    iterator.remove();
                    break;
                }
            }
        }
        if (needInform&&listeners != null) {
            // Every listener receives the same count, the list size after removal.
            for (VersionListener versionListener : listeners) {
                int count=0;
                if(deviceNewVersionInfos!=null){
                    count=deviceNewVersionInfos.size();
                }
                DebugLog.getVersionLog().info("after remove deviceNewVersionInfos.size()="+count);
                versionListener.onVersionCountChanged(count);
            }
        }
    }

    @Override
    public void onVersionInfos(List<DeviceNewVersionInfo> infos) {
        // Stores a copy so later removals do not change the caller's list; a null result becomes
        // an empty list.
        deviceNewVersionInfos = infos != null ? new ArrayList<>(infos) : new ArrayList<DeviceNewVersionInfo>();
        int count = CollectionUtil.isNotEmpty(infos) ? infos.size() : 0;
        if (listeners != null) {
            for (VersionListener listener : listeners) {
                listener.onVersionCountChanged(count);
                // Listeners get the original infos rather than the stored copy, so they may
                // receive null together with a count of 0.
                listener.onVersionInfos(infos);
            }
        }
    }

    @Override
    public void onVersionError(int errorCode) {
        if (listeners != null) {
            for (VersionListener listener : listeners) {
                listener.onVersionError(errorCode);
            }
        }
    }

    public interface VersionListener {
        void onVersionError(int errorCode);

        void onVersionInfos(List<DeviceNewVersionInfo> infos);


        void onVersionCountChanged(int count);
    }
}
