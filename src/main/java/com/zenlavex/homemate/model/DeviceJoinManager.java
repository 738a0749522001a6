/*
 * Handles reports that a new device or camera has joined. The event bus delivers each
 * DeviceJoinEvent on the main thread. The manager acknowledges it through returnResult, records a
 * key for it in joinedKeys and then hands the device or camera to the registered
 * OnNewDeviceListener. register must run first: it subscribes the manager and starts it with an
 * empty key set. unregister stops delivery and empties the set. Device keys join the external
 * address and the device id, while camera keys use the camera uid with an empty second part.
 */
package com.zenlavex.homemate.model;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.callback.OnNewDeviceListener;
import com.zenlavex.homemate.bo.CameraInfo;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.CameraInfoDao;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.LinkageConditionDao;
import com.zenlavex.homemate.event.DeviceJoinEvent;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.base.BaseRequestModel;
import com.zenlavex.homemate.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;

/**
 * 处理设备添加事件，包括摄像机设备
 */
public class DeviceJoinManager extends BaseRequestModel {

    private static final String TAG = DeviceJoinManager.class.getSimpleName();
    /**
     * Holds the keys of joins already seen since the last register. Every access goes through a
     * synchronized(this) block in the helpers below.
     */
    private Set<String> joinedKeys = new HashSet<>();
    private OnNewDeviceListener callback;//设备添加回调
    private DeviceDao deviceDao = DeviceDao.getInstance();
    private LinkageConditionDao linkageConditionDao = LinkageConditionDao.getInstance();

    public void register(Context context) {
        this.mContext = context;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Because the set is cleared here, a repeat report from before a re-register is treated as
        // new.
        clearJoinedKeys();
    }

    public void unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        synchronized (this) {
            if (joinedKeys != null) {
                joinedKeys.clear();
            }
        }
    }


    public final void onEventMainThread(DeviceJoinEvent event) {
        synchronized ("NEWDEVICE_LOCK") {
            final String uid = event.getUid();
            // Events without a uid are dropped before any reply, storage or notification.
            if (StringUtil.isEmpty(uid)) {
                return;
            }
            String joinedKey = "";
            Device device = event.getDevice();
            boolean isCamera = false;
            // A null device marks the report as a camera. The camera info is saved, but a camera
            // whose key is already recorded is dropped before saving or replying.
            if (device == null) {
                isCamera = true;
                CameraInfo cameraInfo = event.getCameraInfo();
                if (cameraInfo != null) {
                    joinedKey = joinKey(cameraInfo.getCameraUid(), "");
                    if (isJoined(joinedKey)) {
                        DebugLog.getComm().error("onEventMainThread()-This camera(" + joinedKey + ") has been join in.");
                        return;
                    }
                    CameraInfoDao dao = new CameraInfoDao();
                    dao.save(cameraInfo);
                }
            } else {
                // Devices are not rejected when their key is already recorded, so a repeated
                // device report is still acknowledged and notified.
                joinedKey = joinKey(device.getExtAddr(), device.getDeviceId());
            }

            //回复设备已添加信息
            returnResult(uid, 37, event.getResult(), 0);
            if (!isJoined(joinedKey)) {//防止模块重复上报多次设备已添加信息
                addJoinedKey(joinedKey);
            }

            if (isCamera) {
                notifyCamera(event.getCameraInfo());
            } else {
                // A device with an empty device id is acknowledged and recorded, but it is only
                // logged and not passed on.
                if (device != null && !TextUtils.isEmpty(device.getDeviceId())) {
                    notifyDevice(device);
                    DebugLog.getComm().info("callBack-device" + device);
                } else {
                    DebugLog.getCommAlt().warn("device is error.");
                }
            }
        }
    }


    private void addJoinedKey(String key) {
        synchronized (this) {
            joinedKeys.add(key);
        }
    }

    private void clearJoinedKeys() {
        synchronized (this) {
            joinedKeys.clear();
        }
    }

    private boolean isJoined(String key) {
        synchronized (this) {
            return joinedKeys.contains(key);
        }
    }

    private String joinKey(String extAddr, String deviceId) {
        return extAddr + "_" + deviceId;
    }


    private void notifyDevice(Device device) {
        // Posts a view event before the listener runs, whether or not a listener is set.
        ViewEvent.postViewEvent("device");
        if (null != callback) {
            callback.onNewDevice(device);
        }
    }

    private void notifyCamera(CameraInfo cameraInfo) {
        if (null != callback) {
            callback.onNewCamera(cameraInfo);
        }
    }

    public void setCallback(OnNewDeviceListener callback) {
        this.callback = callback;
    }
}
