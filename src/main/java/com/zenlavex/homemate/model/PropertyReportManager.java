/*
 * Keeps one process-wide receiver of device property reports and fans each report out to two sets
 * of listeners. The single instance is made on the first getInstance call and registers itself on
 * the event bus when it is constructed. Listeners are then added to or removed from either set.
 * Every PropertyReportEvent with a non-empty uid is delivered on the main thread to all
 * PropertyListener entries with its unpacked fields, and to all PropertyReportListener entries
 * with the device, its status and the payload. Both sets are guarded by the instance's own
 * monitor.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.callback.listener.PropertyListener;
import com.zenlavex.homemate.callback.PropertyReportListener;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.event.PropertyReportEvent;
import com.zenlavex.homemate.model.base.BaseRequestModel;
import com.zenlavex.homemate.util.StringUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * 设备属性上报管理，收到属性上报事件后分发给已注册的监听器
 */
public class PropertyReportManager extends BaseRequestModel {

    private Set<PropertyReportListener> newPropertyListeners;
    private static PropertyReportManager instance = null;
    private Set<PropertyListener> propertyListeners;

    /**
     * Private, so instances come only through getInstance.
     */
    private PropertyReportManager(Context context) {
        propertyListeners = new HashSet<PropertyListener>();
        newPropertyListeners = new HashSet<PropertyReportListener>();
        init(context);
    }

    private void init(Context context) {
        // A null context is accepted only when mContext is already set; otherwise a
        // NullPointerException stops construction.
        if (context == null && mContext == null) {
            throw new NullPointerException("Context is null.Please call resetContext(Context context) first.");
        }
        if (context != null) {
            mContext = context;
        }
        registerEvent(this);
    }

    public static PropertyReportManager getInstance(Context context) {
        // The context matters only on the first call; once the instance exists, later contexts are
        // ignored.
        return obtainInstance(context);
    }

    private static PropertyReportManager obtainInstance(Context context) {
        if (instance == null) {
            createInstance(context);
        }
        return instance;
    }

    /**
     * Checked again under the class lock, so two threads racing past the first null check build
     * only one instance.
     */
    private static synchronized void createInstance(Context context) {
        if (instance == null) {
            instance = new PropertyReportManager(context);
        }
    }

    public void registerPropertyReportListener(PropertyListener propertyListener) {
        DebugLog.getComm().debug("registerPropertyReport()-listener:" + propertyListener);
        synchronized (this) {
            // Unlike the other register method, there is no null check here; null entries are
            // skipped at dispatch.
            propertyListeners.add(propertyListener);
        }
    }

    public void unregisterPropertyReportListener(PropertyListener propertyListener) {
        if (propertyListener != null) {
            synchronized (this) {
                propertyListeners.remove(propertyListener);
            }
        }
    }

    public void registerNewPropertyReportListener(PropertyReportListener propertyListener) {
        DebugLog.getComm().debug("registerNewPropertyReport()-listener:" + propertyListener);
        if (propertyListener != null) {
            synchronized (this) {
                newPropertyListeners.add(propertyListener);
            }
        }
    }

    public void unregisterNewPropertyReportListener(PropertyReportListener propertyListener) {
        if (propertyListener != null) {
            synchronized (this) {
                newPropertyListeners.remove(propertyListener);
            }
        }
    }

    public final void onEventMainThread(PropertyReportEvent propertyReportEvent) {
        final String uid = propertyReportEvent.getUid();
        // Reports without a uid reach no listener.
        if (StringUtil.isEmpty(uid)) {
            return;
        }
        final String deviceId = propertyReportEvent.getDeviceId();
        final Device device = propertyReportEvent.getDevice();
        // Dispatch runs while holding the monitor, so registration from other threads waits until
        // every listener has been called.
        synchronized (this) {
            for (PropertyListener propertyReportListener : propertyListeners) {
                if (propertyReportListener != null) {
                    propertyReportListener.onPropertyReport(uid, deviceId, propertyReportEvent.getDeviceType(),
                            propertyReportEvent.getAppDeviceId(), propertyReportEvent.getStatusType(),
                            propertyReportEvent.getValue1(), propertyReportEvent.getValue2(),
                            propertyReportEvent.getValue3(), propertyReportEvent.getValue4(),
                            propertyReportEvent.getAlarmType(), propertyReportEvent.getPayloadData());
                }
            }
            for (PropertyReportListener propertyReportListener : newPropertyListeners) {
                if (propertyReportListener != null) {
                    propertyReportListener.onNewPropertyReport(device, propertyReportEvent.getDeviceStatus(), propertyReportEvent.getPayloadData());
                }
            }
        }
    }
}
