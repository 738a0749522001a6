/*
 * Passes device-deleted reports on to registered listeners. Each DeviceDeletedReportEvent is first
 * acknowledged to the reporting uid with result 0 under cmd 162. Then every non-null listener gets
 * the uid and deviceId on the main thread. The instance is created eagerly, and listeners are kept
 * in a concurrent set.
 */
package com.zenlavex.homemate.model.device;

import com.zenlavex.homemate.callback.device.OnDeviceDeletedListener;
import com.zenlavex.homemate.model.base.BaseRequestModel;

import org.apache.mina.util.ConcurrentHashSet;

public class DeviceDeletedManager extends BaseRequestModel {

    private static DeviceDeletedManager instance = new DeviceDeletedManager();
    private ConcurrentHashSet<OnDeviceDeletedListener> listeners = new ConcurrentHashSet<>();

    private DeviceDeletedManager() {
    }

    public static DeviceDeletedManager getInstance() {
        return instance;
    }

    /**
     * 注册监听器
     *
     * @param listener 监听器
     */
    public void registerListener(OnDeviceDeletedListener listener) {
        // The bus subscription is requested on every call, even for a null listener. Removing
        // listeners never unsubscribes.
        registerEvent(this);
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * 注销监听器
     *
     * @param listener 监听器
     */
    public void unregisterListener(OnDeviceDeletedListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    private void notifyDeviceDeleted(String uid, String deviceId) {
        if (listeners == null || listeners.isEmpty())
            return;
            for (OnDeviceDeletedListener listener : listeners) {
                if (listener != null) {
                    listener.onDeviceDeleted(uid, deviceId);
                }
            }
    }

    public final void onEventMainThread(DeviceDeletedReportEvent event) {
        /**
         * 回复设备删除上报
         */
        returnResult(event.getUid(), 162, event.getSerial(), 0);
        // The acknowledgement is sent before listeners run, so it goes out even when no listener
        // is registered.
        notifyDeviceDeleted(event.getUid(), event.getDeviceId());
    }

}
