/*
 * Toggles the device of a single-device widget when started with "deviceId". On a
 * WidgetUpdateEvent, or on a change to the deviceStatus table, it redraws every single-device
 * widget through SingleDeviceWidgetProvider.updateAll. The service cannot be bound and only
 * handles start intents and bus events.
 */
package com.zenlavex.homemate.common.appwidget.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.appwidget.WidgetUpdateEvent;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.control.DeviceControl;

import de.greenrobot.event.EventBus;

/**
 * 单设备小部件的控制与刷新：带 "deviceId" 启动时开关该设备；设备状态表变化或 WidgetUpdateEvent 时重画小部件
 */
public class SingleDeviceWidgetManageService extends Service {

    private DeviceControl deviceControl;

    @Override
    public void onCreate() {
        super.onCreate();
        deviceControl = DeviceControl.newInstance();
        // The bus delivers the two event handlers on the main thread until onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart gives a null intent. An unknown device id is also dropped without a
        // toggle.
        String deviceId = intent == null ? null : intent.getStringExtra("deviceId");
        Device device = deviceId == null ? null : DeviceDao.getInstance().getDeviceById(deviceId);
        if (device != null) {
            // DeviceControl's first argument is the uid the command goes to
            deviceControl.toggle(device.getUid(), deviceId);
        }
        return START_STICKY;
    }

    public void onEventMainThread(WidgetUpdateEvent event) {
        SingleDeviceWidgetProvider.updateAll(this);
    }

    public void onEventMainThread(ViewEvent event) {
        // Other tables' changes leave the widgets untouched.
        if (event.tableNames != null && event.tableNames.contains("deviceStatus")) {
            SingleDeviceWidgetProvider.updateAll(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A null binder means clients can only start this service, never bind to it.
        return null;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
