/*
 * Supplies a list adapter base that holds a device list plus an on/off flag per device id, and
 * leaves row views to subclasses. The constructor and refresh both go through updateDeviceData,
 * which replaces the list and rebuilds the flag map together under one lock. updateStatus takes
 * the same lock to record a reported status and copy it to related devices. Related devices are
 * found first among listed devices sharing the reported device's extAddr, otherwise through
 * DeviceDao queries.
 */
package com.zenlavex.homemate.device;

import android.app.Activity;
import android.database.DataSetObserver;
import android.widget.BaseAdapter;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.util.DeviceTypeUtil;
import com.zenlavex.homemate.util.StringUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseDeviceAdapter extends BaseAdapter {
    /**
     * 当前环境的设备操作管理类
     */
    protected DeviceDao deviceManager;

    /**
     * 设备列表
     */
    protected List<Device> devices;

    /**
     * 当前环境的activity
     */
    protected Activity activity;

    /**
     * 设备状态集合
     */
    private Map<String, Boolean> deviceStatusMap = new ConcurrentHashMap<String, Boolean>();

    /**
     * 构造函数
     *
     * @param activity     当前环境
     * @param devices      设备列表
     * @param deviceStatus 设备的状态数据集
     */
    public BaseDeviceAdapter(Activity activity, List<Device> devices, List<DeviceStatus> deviceStatus) {
        this.activity = activity;
        // The DeviceDao singleton, used only by updateStatus to look up the reported device and
        // the devices related to it.
        deviceManager = DeviceDao.getInstance();
        // Builds the first list and status map before any subclass code runs, so both are ready
        // from the start.
        updateDeviceData(devices, deviceStatus);
    }

    /**
     * 刷新数据
     *
     * @param devices
     * @param status
     */
    protected void refresh(List<Device> devices, List<DeviceStatus> status) {
        // Only swaps the data; views redraw only after notifyDataSetChanged is called separately.
        updateDeviceData(devices, status);
    }

    /**
     * 更新设备数据
     *
     * @param devices  设备集合
     * @param statuses 设备状态集合
     */
    private void updateDeviceData(List<Device> devices, List<DeviceStatus> statuses) {
        // The list and the map are replaced as a pair under the lock updateStatus also takes, so a
        // status write never interleaves with a rebuild.
        synchronized ("DeviceLock") {
            this.devices = devices;
            // A new map replaces the old one, so flags written by updateStatus are kept only if
            // buildDeviceStatusMap rebuilds them from statuses.
            deviceStatusMap = DeviceTypeUtil.buildDeviceStatusMap(devices, statuses);
        }
    }


    /**
     * 同步设备状态
     *
     * @param deviceId
     * @param status
     */
    public void updateStatus(String uid, String deviceId, int status) {
        // A null deviceId is ignored, and uid is not used by this method.
        if (deviceId != null) {
            // The database lookup runs before the lock is taken; its result is only used when no
            // listed device with this id has an extAddr.
            Device device = deviceManager.getDeviceById(deviceId);
            synchronized ("DeviceLock") {
                // Only status 1 means on; any other value, such as 0 or 2, is stored as false.
                boolean sta = (status == 1);
                // The reported device's own entry is always set, even if it is not in the list or
                // the list is empty.
                deviceStatusMap.put(deviceId, sta);

                if (devices != null && !devices.isEmpty()) {
                    String extAddr = null;
                    // Takes the extAddr of the first listed device with this id.
                    for (Device tmpDevice : devices) {
                        if (deviceId.equals(tmpDevice.getDeviceId())) {
                            extAddr = tmpDevice.getExtAddr();
                            break;
                        }
                    }
                    if (!StringUtil.isEmpty(extAddr)) {
                        // Every listed device with that extAddr, the reported one included, gets
                        // the same flag; for example, three devices sharing one extAddr all turn
                        // on when one of them reports 1.
                        for (Device tmpDevice : devices) {
                            if (extAddr.equals(tmpDevice.getExtAddr())) {
                                deviceStatusMap.put(tmpDevice.getDeviceId(), sta);
                            }
                        }
                    } else {
                        // With no extAddr to go on, a type 30 device copies its flag to every
                        // device under its uid that the DAO returns excluding type 30.
                        if (device != null && device.getDeviceType() == 30) {
                            List<Device> devices = deviceManager.queryDevicesExceptType(device.getUid(), 30);
                            if (devices != null && !devices.isEmpty()) {
                                for (Device relatedDevice : devices) {
                                    deviceStatusMap.put(relatedDevice.getDeviceId(), sta);
                                }
                            }
                        } else {
                            // Any other device copies its flag to whatever devices
                            // queryDevicesSameExtAddr returns for this id.
                            List<Device> devices = deviceManager.queryDevicesSameExtAddr(deviceId);
                            if (devices != null && !devices.isEmpty()) {
                                for (Device relatedDevice : devices) {
                                    deviceStatusMap.put(relatedDevice.getDeviceId(), sta);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list gives null; an out-of-range position throws from List.get.
        return devices == null ? null : devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change when the list is reordered.
        return position;
    }


    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // A null observer is skipped instead of being passed to the superclass.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
