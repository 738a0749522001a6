/*
 * Feeds the device widget's grid and carries out its taps. One factory holds the chosen devices
 * with their status, built at creation. It is rebuilt on a WidgetUpdateEvent or a deviceStatus
 * table change, and every widget of this provider is then told to reload. A start intent with
 * "deviceId" toggles that device through DeviceControl.
 */
package com.zenlavex.homemate.common.appwidget.app;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.RemoteViewsService;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.WidgetItem;
import com.zenlavex.homemate.common.appwidget.WidgetUpdateEvent;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.dao.WidgetItemDao;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.control.DeviceControl;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 设备小部件的列表与控制：列表为设置页（WidgetSettingActivity）选定的设备及其状态，
 * WidgetUpdateEvent 或设备状态表变化时刷新；带 "deviceId" 启动时开关该设备
 */
public class DeviceWidgetManageService extends RemoteViewsService {

    /**
     * The same factory serves every widget of this kind, because onGetViewFactory returns it
     * whatever the intent.
     */
    private DeviceWidgetFactory factory;
    private DeviceControl deviceControl;

    @Override
    public void onCreate() {
        super.onCreate();
        factory = new DeviceWidgetFactory(getApplicationContext());
        // Items are loaded before any widget can ask for the factory, so the first draw already
        // has data.
        factory.setItems(loadItems());
        deviceControl = DeviceControl.newInstance();
        // Registration makes the two onEventMainThread handlers receive events on the main thread.
        // onDestroy unregisters, so the bus does not keep a dead service.
        EventBus.getDefault().register(this);
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return factory;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a sticky restart the intent may be null. That case, a missing id, or an unknown
        // device all lead to no toggle.
        String deviceId = intent == null ? null : intent.getStringExtra("deviceId");
        Device device = deviceId == null ? null : DeviceDao.getInstance().getDeviceById(deviceId);
        if (device != null) {
            // The device's uid is passed together with the id to DeviceControl.toggle.
            deviceControl.toggle(device.getUid(), deviceId);
        }
        // START_STICKY asks the system to recreate the service if it is killed. The event
        // registration then comes back through onCreate.
        return START_STICKY;
    }

    public void onEventMainThread(WidgetUpdateEvent event) {
        refresh();
    }

    public void onEventMainThread(ViewEvent event) {
        // Only changes to the deviceStatus table reload the list. Other table events are ignored.
        if (event.tableNames != null && event.tableNames.contains("deviceStatus")) {
            refresh();
        }
    }

    private void refresh() {
        factory.setItems(loadItems());
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        // Takes the ids of every placed widget of this provider, not just the one that was tapped.
        int[] ids = manager.getAppWidgetIds(new ComponentName(this, DeviceWidgetProvider.class));
        // The notice makes each widget's grid ask the shared factory for its data again.
        manager.notifyAppWidgetViewDataChanged(ids, R.id.gv_widget_devices);
    }

    /**
     * The chosen devices, each with its current on/off value (value1, "1" when not known).
     */
    private List<WidgetItem> loadItems() {
        List<WidgetItem> items = WidgetItemDao.getInstance().getWidgetItems();
        for (WidgetItem item : items) {
            DeviceStatus status = DeviceStatusDao.getInstance().getStatusByDeviceId(item.getDeviceId());
            // The status is value1 as text. With no status row it stays "1".
            item.setStatus(status == null ? "1" : String.valueOf(status.getValue1()));
        }
        return items;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
