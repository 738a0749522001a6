/*
 * Keeps one process-wide registry of listeners for reports the device sends on its own, and fans
 * each report out by command code. Callers register PropertyCallback objects, which are filed into
 * one of four sets by their concrete interface. The singleton subscribes itself to the default
 * EventBus, whose onEventMainThread convention delivers each BlePropertyEvent on the main thread.
 * That handler sends an ack when one is asked for, parses the JSON payload into the report
 * subclass for the command, and passes it to every listener in the matching set. Sets are changed
 * only while holding the instance monitor, and dispatch iterates under that same monitor.
 */
package com.zenlavex.homemate.ble;

import com.zenlavex.homemate.ble.listener.AddFingerReportListener;
import com.zenlavex.homemate.ble.listener.PropertyCallback;
import com.zenlavex.homemate.ble.listener.ScanSsidReportListener;
import com.zenlavex.homemate.ble.listener.SetSsidReportListener;
import com.zenlavex.homemate.bo.lock.BlePropertyEvent;
import com.zenlavex.homemate.bo.lock.response.AddFingerReport;
import com.zenlavex.homemate.bo.lock.response.PropertyReport;
import com.zenlavex.homemate.bo.lock.response.ScanSsidReport;
import com.zenlavex.homemate.bo.lock.response.SetSsidReport;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.util.json.JsonConverter;
import com.zenlavex.homemate.util.CollectionUtil;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;

/**
 * 属性上报监听器管理类。
 */
public class PropertyReportManager {
    /**
     * volatile is what makes the double-checked locking in createSingleton work: other threads see
     * a fully constructed instance, never a half-built one.
     */
    private static volatile PropertyReportManager instance;
    /**
     * HashSet equality means registering an equal listener twice keeps one entry, so it is
     * notified once per report.
     */
    private Set<AddFingerReportListener> mOnAddFingerReportListeners = new HashSet<AddFingerReportListener>();
    private Set<ScanSsidReportListener> mOnScanSsidReportListeners = new HashSet<ScanSsidReportListener>();
    private Set<SetSsidReportListener> mOnSetSsidReportListeners = new HashSet<SetSsidReportListener>();
    /**
     * Catch-all set for listeners that are none of the three specific types; it receives the
     * generically parsed PropertyReport codes.
     */
    private Set<PropertyCallback> mOnPropertyReportListeners = new HashSet<PropertyCallback>();


    /**
     * Only createSingleton calls this, so it runs once per process, and the isRegistered check
     * prevents a second EventBus registration of the same object.
     */
    private PropertyReportManager() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public static PropertyReportManager getInstance() {
        return createSingleton();
    }

    /**
     * The outer null check skips locking after the first call; the inner check stops two threads
     * that both saw null from each constructing an instance.
     */
    private static PropertyReportManager createSingleton() {
        if (instance == null) {
            synchronized (PropertyReportManager.class) {
                if (instance == null) {
                    instance = new PropertyReportManager();
                }
            }
        }
        return instance;
    }

    /**
     * 注册属性上报监听器。
     *
     * @param listener BLE命令回调[参见{@link PropertyCallback}]
     */
    public void registerPropertyReportListener(PropertyCallback<? extends PropertyReport> listener) {
        DebugLog.getBle().info("registerPropertyReport()-listener:" + listener);
        // A null listener is ignored. The instanceof chain is tested in this order, so an object
        // implementing several of the specific interfaces is filed only into the first matching
        // set.
        if (listener != null) {
            synchronized (this) {
                if (listener instanceof AddFingerReportListener) {
                    mOnAddFingerReportListeners.add((AddFingerReportListener) listener);
                    logListeners("mOnAddFingerReportListeners", mOnAddFingerReportListeners);
                } else if (listener instanceof ScanSsidReportListener) {
                    mOnScanSsidReportListeners.add((ScanSsidReportListener) listener);
                    logListeners("mOnScanSsidReportListeners", mOnScanSsidReportListeners);
                } else if (listener instanceof SetSsidReportListener) {
                    mOnSetSsidReportListeners.add((SetSsidReportListener) listener);
                    logListeners("mOnSetSsidReportListeners", mOnSetSsidReportListeners);
                } else {
                    // Removing first makes the set hold the object just passed when an equal one
                    // is already stored; HashSet.add alone would keep the old instance.
                    mOnPropertyReportListeners.remove(listener);
                    mOnPropertyReportListeners.add(listener);
                    logListeners("mOnPropertyReportListeners", mOnPropertyReportListeners);
                }
            }
        }
    }

    /**
     * 取消注册属性上报监听器。
     *
     * @param listener BLE命令回调[参见{@link PropertyCallback}]
     */
    public void unregisterPropertyReportListener(PropertyCallback<? extends PropertyReport> listener) {
        DebugLog.getBle().info("unregisterPropertyReport()-listener:" + listener);
        if (listener != null) {
            synchronized (this) {
                // Uses the same instanceof order as registration, so the listener is looked up in
                // the set it was filed into.
                if (listener instanceof AddFingerReportListener) {
                    mOnAddFingerReportListeners.remove(listener);
                    logListeners("mOnAddFingerReportListeners", mOnAddFingerReportListeners);
                } else if (listener instanceof ScanSsidReportListener) {
                    mOnScanSsidReportListeners.remove(listener);
                    logListeners("mOnScanSsidReportListeners", mOnScanSsidReportListeners);
                } else if (listener instanceof SetSsidReportListener) {
                    mOnSetSsidReportListeners.remove(listener);
                    logListeners("mOnSetSsidReportListeners", mOnSetSsidReportListeners);
                } else {
                    mOnPropertyReportListeners.remove(listener);
                    logListeners("mOnPropertyReportListeners", mOnPropertyReportListeners);
                }
            }
        }
    }

    /**
     * Verbose-logs every member of a set after a change; an empty set logs nothing.
     */
    private <T> void logListeners(String tag, Set<T> listeners) {
        if (!CollectionUtil.isEmpty(listeners)) {
            for (T listener : listeners) {
                DebugLog.getBle().verbose(tag + "::" + listener);
            }
        }
    }


    /**
     * 在主线程接收BLE主动上报事件并分发给对应的监听器。
     *
     * @param requestEvent 主动上报事件
     */
    @SuppressWarnings("unused")
    public final void onEventMainThread(BlePropertyEvent requestEvent) {
        // A null event is logged and dropped without any ack.
        if (requestEvent == null) {
            DebugLog.getBle().error("the event is null");
            return;
        }
        PropertyReport propertyReport;
        String payload = requestEvent.getPayloadJson();
        DebugLog.getBle().info("收到主动上报请求:" + requestEvent.toString());
        // The ack goes out before parsing, so it is sent even for a command code no case handles
        // or whose listener set is empty.
        if (requestEvent.getAckRequire() == 1) {//需要确认回复，需要回复
            AckSender ackSender = new AckSender();
            ackSender.sendAck(requestEvent.getCmd(), requestEvent.getSerial());
        }
        int cmd = requestEvent.getCmd();
        // Each code is parsed into the report class its listener set expects; unlisted codes are
        // acked if required but otherwise ignored.
        switch (cmd) {
            // Both codes share the generic PropertyReport parse and the catch-all set.
            case 164:
            case 244:
                //主动上报监听
                propertyReport = JsonConverter.getInstance().fromJson(payload, PropertyReport.class);
                dispatchReport(mOnPropertyReportListeners, propertyReport);
                break;
            case 161:
                propertyReport = JsonConverter.getInstance().fromJson(payload, AddFingerReport.class);
                dispatchReport(mOnAddFingerReportListeners, propertyReport);
                break;
            case 162:
                propertyReport = JsonConverter.getInstance().fromJson(payload, ScanSsidReport.class);
                dispatchReport(mOnScanSsidReportListeners, propertyReport);
                break;
            case 163:
                propertyReport = JsonConverter.getInstance().fromJson(payload, SetSsidReport.class);
                dispatchReport(mOnSetSsidReportListeners, propertyReport);
                break;

        }
    }

    /**
     * 分发上报信息。
     *
     * @param listeners       回调接口
     * @param propertyReport  上报信息
     * @param <K>             回调
     * @param <V>             上报
     */
    private <K extends PropertyCallback, V extends PropertyReport> void dispatchReport(Set<K> listeners, V propertyReport) {
        // Holding the same monitor as register and unregister makes a listener change from another
        // thread wait until the whole report is delivered; null entries are skipped.
        if (!CollectionUtil.isEmpty(listeners)) {
            synchronized (this) {
                for (K listener : listeners) {
                    DebugLog.getBle().info("onPropertyReport:"+listener);
                    if (listener != null) {
                        listener.onReport(propertyReport);
                    }
                }
            }
        }
    }


}
