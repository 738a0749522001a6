/*
 * Holds the device list for the other-devices screen and drives the screen through
 * OtherDeviceContract.DeviceListView. With type 0 the list is queried for the current family and
 * the given room on every load or refresh. Any other type reuses the list handed to the
 * constructor. Either way the list passes through DeviceSorter.groupWithSeparators before the view
 * is told to bind or redraw. The presenter is also the list's click handler, and it receives
 * OoReport events from loadDevices until unregisterListener.
 */
package com.zenlavex.homemate.device.home.otherdevice;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.event.OOReportEvent;
import com.zenlavex.homemate.model.OoReportManager;
import com.zenlavex.homemate.model.family.FamilyCache;
import com.zenlavex.homemate.util.DeviceDisplayUtil;
import com.zenlavex.homemate.util.DeviceSorter;

import java.util.List;

/**
 * 其它设备
 */
public class OtherDevicePresenter implements AdapterView.OnItemClickListener, OoReportManager.OoReportListener {
    private int type;
    private OtherDeviceContract.DeviceListView listener;
    private Context context;
    private Room room;
    private List<Device> devices;


    /**
     * Room path: devices stays null until loadDevices runs, so getDevices must not be used before
     * that.
     */
    public OtherDevicePresenter(OtherDeviceContract.DeviceListView listener, Context context, Room room, int type) {
        this.listener = listener;
        this.context = context;
        this.room = room;
        this.type = type;
    }

    /**
     * List path: room stays null, so type must be non-zero here, because the type 0 branches read
     * room.getRoomId().
     */
    public OtherDevicePresenter(OtherDeviceContract.DeviceListView listener, Context context, List<Device> devices, int type) {
        this.listener = listener;
        this.context = context;
        this.devices = devices;
        this.type = type;
    }

    public List<Device> getDevices() {
        return devices;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same list the adapter draws, since both read the devices field.
        Device device = devices.get(position);
        DebugLog.general().log(device);
        // Only rows with a uid or a device id open a settings screen. Other rows are logged as
        // separators.
        if (device != null && (!TextUtils.isEmpty(device.getUid()) || !TextUtils.isEmpty(device.getDeviceId()))) {
            // The target screen is chosen by class name from DeviceDisplayUtil, and the device
            // goes with it as the "device" extra.
            String activityName = DeviceDisplayUtil.getSettingActivityName(device);
            Intent intent = new Intent();
            intent.putExtra("device", device);
            intent.setClassName(context, activityName);
            context.startActivity(intent);
        }else{
            DebugLog.general().e("点击到分割线，不处理点击事件");
        }
    }


    /**
     * 获取设备
     * Load devices from database.
     */
    public void loadDevices() {
        if (type == 0) {
            devices = DeviceDao.getInstance().queryControllableDevices(
                    FamilyCache.getCurrentFamilyId(), room.getRoomId());
        }
        // Reassigns the field, and the adapter picks up the grouped list through getDevices().
        devices = DeviceSorter.groupWithSeparators(devices, true);
        // Order matters: the view builds its adapter only after devices is set, and the OoReport
        // listener is added last.
        listener.setupAdapter();
        // Added on the application context, the same context unregisterListener uses to remove it.
        OoReportManager.getInstance(context.getApplicationContext()).addListener(this);
    }

    /**
     * 更新设备
     * Refresh devices.
     */
    public void refreshDevices() {
        if (type == 0) {
            devices = DeviceDao.getInstance().queryControllableDevices(
                    FamilyCache.getCurrentFamilyId(), room.getRoomId());
        }
        devices = DeviceSorter.groupWithSeparators(devices, true);
        // Only asks the view to redraw; the view closes itself if the list ends up empty.
        listener.refreshList();
    }

    /**
     * ooreport通知刷新数据
     *
     * @param event event
     */
    @Override
    public void onOoReport(OOReportEvent event) {
        DebugLog.verbose().log("event:" + event);
        // Redraws the current list without querying again, which is enough because the adapter
        // reads each row's status afresh.
        listener.refreshList();
    }

    /**
     * 注销ooreport
     * Unregister listener.
     */
    public void unregisterListener() {
        OoReportManager.getInstance(context.getApplicationContext()).removeListener(this);
    }
}
