/*
 * A configuration screen opened for one app widget id, where the user picks a single device for a
 * single-device widget. It first records a cancelled result and then builds a drop-down filter
 * menu. The menu has floor and room tabs, and the floor tab is left out when the family has
 * exactly one floor. Under the menu is a list of the current family's devices read through
 * DeviceDao. Picking a floor or a room sets selectedFloor or selectedRoom, and refreshDevices then
 * requeries devices and updates the adapter. Tapping a device toggles it in selectedDevices and
 * selectedStates, then notifyWidgetAndFinish returns RESULT_OK, broadcasts the first selected
 * device to SingleDeviceWidgetProvider and closes the screen.
 */
package com.zenlavex.homemate.common.appwidget.app;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Floor;
import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.FloorDao;
import com.zenlavex.homemate.dao.RoomDao;
import com.zenlavex.homemate.device.bind.adapter.DeviceSelectAdapter;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.roomfloor.manager.RoomFloorManager;
import com.zenlavex.homemate.user.family.authority.device.FilterMenuAdapter;
import com.zenlavex.homemate.util.DeviceSorter;
import com.zenlavex.homemate.util.DeviceTypeUtil;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.view.custom.DeviceFilterMenu;
import com.zenlavex.homemate.view.custom.NavigationBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class WidgetSelectDeviceActivity extends BaseActivity implements DeviceSelectAdapter.OnDeviceClickListener {

    NavigationBar navigationBar;
    DeviceFilterMenu deviceFilterMenu;

    private boolean hasFloors = true;// 是否显示楼层菜单
    private String familyId;

    private Device device;
    /**
     * Tab titles and tabViews are filled in the same order, so index 0 is the floor tab only when
     * hasFloors is true.
     */
    private ArrayList<String> tabTitles = new ArrayList<>();
    private List<View> tabViews = new ArrayList<>();
    /**
     * Handed to the adapter unchanged on every refresh.
     */
    private LinkedHashMap<String, List<Device>> groupedDevices = new LinkedHashMap<>();
    /**
     * Its order matters: notifyWidgetAndFinish sends only element 0.
     */
    private ArrayList<Device> selectedDevices = new ArrayList<>();
    /**
     * Keyed by device id, where true means selected. Unselecting stores false instead of removing
     * the key.
     */
    private HashMap<String, Boolean> selectedStates = new HashMap<>();
    /**
     * The list currently shown, replaced by each refreshDevices call.
     */
    private List<Device> devices;
    private List<Device> allDevices;

    private List<Integer> authorityList;

    private Floor selectedFloor;
    private Room selectedRoom;

    private List<Floor> floors;
    private List<Room> rooms;

    private FilterMenuAdapter floorAdapter; //楼层列表适配器
    private FilterMenuAdapter roomAdapter; //房间列表适配器
    private ListView roomListView;
    private DeviceSelectAdapter deviceAdapter; //设备列表适配器
    private RelativeLayout showListLayout;
    private TextView emptyText;
    private TextView deviceCountText;
    private DeviceDao deviceDao;
    private int appWidgetId;
    private Intent resultIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cancelled result is set before anything else. Backing out, or any early finish
        // below, then tells the widget host the setup was cancelled, and the host drops the
        // widget.
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        resultIntent = new Intent();
        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_CANCELED, resultIntent);
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        setContentView(R.layout.device_authority_setting_activity);
        // An optional Device passed in the intent is marked as preselected by id.
        Serializable serializableDevice = getIntent().getSerializableExtra("family_authroity_device_list_key");
        if (serializableDevice != null && serializableDevice instanceof Device) {
            device = (Device) serializableDevice;
            if (device != null) {
                selectedStates.put(device.getDeviceId(), true);
            }
        }
        // Without a current family there is nothing to list, so the screen closes with the
        // cancelled result.
        familyId = FamilyManager.getCurrentFamilyId();
        if (StringUtil.isEmpty(familyId)) {
            finish();
            return;
        }
        authorityList = DeviceTypeUtil.getAuthorityDeviceTypes();
        initViews();
    }

    private void initViews() {
        deviceDao = DeviceDao.getInstance();
        floors = FloorDao.getInstance().findByFamilyId(familyId);
        // With exactly one floor the floor tab is hidden and that floor is preselected, so
        // loadRooms and refreshDevices filter by it. With null or several floors, hasFloors stays
        // true and selectedFloor stays null.
        if (floors != null && floors.size() == 1) {
            hasFloors = false;
            selectedFloor = floors.get(0);
        }
        if (hasFloors) {
            tabTitles.add(getString(R.string.family_device_authority_type_floor));
        }
        tabTitles.add(getString(R.string.family_device_authority_type_room));

        deviceFilterMenu = (DeviceFilterMenu) findViewById(R.id.dropDownMenu);
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setCenterTitleText(getResources().getString(R.string.key_select_device));

        //init floor list view
        ListView floorListView = new ListView(this);
        floorListView.setDividerHeight(0);
        floorAdapter = new FilterMenuAdapter<Floor>(this, floors);
        floorListView.setAdapter(floorAdapter);

        //init room list view
        roomListView = new ListView(this);
        roomListView.setDividerHeight(0);
        // Must come after the floor setup above, because loadRooms reads selectedFloor.
        loadRooms(); //init  room list view : roomAdapter

        if (hasFloors) {
            tabViews.add(floorListView);
        }
        tabViews.add(roomListView);

        floorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                floorAdapter.setSelectedPosition(position);
                if (floors != null && floors.size() > 0) {
                    Floor floor = floors.get(position);
                    if (floor != null) {
                        // A new floor invalidates the chosen room, so the room is cleared and its
                        // tab reset. Index 1 is the room tab here, since this listener only fires
                        // when the floor tab exists.
                        if (selectedRoom != null) {
                            selectedRoom = null;
                            resetTab(1);
                        }
                        selectedFloor = floor;
                        deviceFilterMenu.setTabText(floor.getFloorName());
                        // Passing true also reloads the room list for the new floor.
                        refreshDevices(true);
                    }
                }
                deviceFilterMenu.closeMenu();
            }
        });

        roomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                roomAdapter.setSelectedPosition(position);
                if (rooms != null && rooms.size() > 0) {
                    Room room = rooms.get(position);
                    if (room != null) {
                        selectedRoom = room;
                        deviceFilterMenu.setTabText(room.getRoomName());
                        // Passing false keeps the current room list.
                        refreshDevices(false);
                    }
                }
                deviceFilterMenu.closeMenu();
            }
        });

        //init device list
        List<String> roomIds = RoomDao.getInstance().getRoomIdsByFamily(familyId);
        devices = queryDevicesForRooms(roomIds, null);
        allDevices = queryDevicesForRooms(roomIds, null);
        // Adds any preselected device found in the first list to selectedDevices.
        loadSelectedDevices(devices);
        View devicelistView = getLayoutInflater().inflate(R.layout.device_authority_devicelist_activity, null);
        ListView deviceListView = (ListView) devicelistView.findViewById(R.id.devices_lv);
        showListLayout = (RelativeLayout) devicelistView.findViewById(R.id.show_list_layout);
        emptyText = (TextView) devicelistView.findViewById(R.id.empty_text);
        deviceCountText = (TextView) devicelistView.findViewById(R.id.device_count);

        if (devices != null && devices.size() > 0) {
            showListLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            deviceCountText.setText(getResources().getString(R.string.family_device_authority_device_count, String.valueOf(devices.size())));
            // The adapter is created only here, when the first list is non-empty. Single-select
            // mode means only one checkbox is meant to be active.
            deviceAdapter = new DeviceSelectAdapter(this, devices, selectedDevices, null, "", groupedDevices, this, 2);
            deviceAdapter.setMultiSelect(false);
            deviceListView.setAdapter(deviceAdapter);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            showListLayout.setVisibility(View.GONE);
        }
        // The menu takes the titles and tab views in matching order, plus the device list view as
        // its content.
        deviceFilterMenu.setDeviceFilterMenu(tabTitles, tabViews, devicelistView);
    }

    /**
     * Adds every device whose id maps to true in selectedStates. Null entries and unknown ids are
     * skipped.
     */
    public void loadSelectedDevices(List<Device> devices) {
        if (devices != null && devices.size() > 0) {
            for (Device device : devices) {
                if (device != null) {
                    if (selectedStates.containsKey(device.getDeviceId())) {
                        boolean temp = selectedStates.get(device.getDeviceId());
                        if (temp) {
                            selectedDevices.add(device);
                        }
                    }
                }
            }
        }
    }

    /**
     * index is a tab position. A selected position of -1 clears the highlight in that tab's list.
     */
    public void resetTab(int index) {
        deviceFilterMenu.resetTabText(tabTitles, index);
        switch (index) {
            case 0: //重置楼层菜单
                floorAdapter.setSelectedPosition(-1);
                floorAdapter.notifyDataSetChanged();
                break;
            case 1: //重置房间菜单
                roomAdapter.setSelectedPosition(-1);
                roomAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When the drop-down is open, back only closes it; otherwise the activity finishes with
        // the result already set.
        if (deviceFilterMenu.isShowing()) {
            deviceFilterMenu.closeMenu();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 返回匹配 此房间Id,设备类型的 device 列表
     */
    private List<Device> queryDevices(String roomId, String deviceType) {
        // Each call returns one room's devices sorted by sequence.
        List<Device> list = deviceDao.queryDevicesWhere(familyId, roomId, deviceType, DeviceTypeUtil.getExtraCondition(), true);
        list = DeviceSorter.sortBySequence(list);
        return list;
    }

    /**
     * 返回匹配 这些房间Id,设备类型的 device 列表
     */
    private List<Device> queryDevicesForRooms(List<String> roomIds, String deviceType) {
        // Returns null for null or empty roomIds, and an empty list when no room has devices.
        // Blank room ids are skipped. Results are joined in room order, each room sorted on its
        // own.
        List<Device> list = null;
        if (roomIds != null && roomIds.size() > 0) {
            list = new ArrayList<>();
            for (String roomId : roomIds) {
                if (!StringUtil.isEmpty(roomId)) {
                    List<Device> devList = queryDevices(roomId, deviceType);
                    if (devList != null && devList.size() > 0) {
                        list.addAll(devList);
                    }
                }
            }
        }
        return list;
    }

    /**
     * 更新设备列表
     *
     * @param isFloor 设备列表对应的是否是楼层
     */
    private void refreshDevices(boolean isFloor) {
        // A chosen room wins. With only a floor, every room of that floor is used, e.g. a
        // single-floor family with no room picked sees all rooms on that floor. With neither,
        // devices becomes null and the empty text is shown.
        if (selectedFloor != null) {
            if (selectedRoom != null && !StringUtil.isEmpty(selectedRoom.getRoomId())) {
                devices = queryDevices(selectedRoom.getRoomId(), null);
            } else {
                List<String> roomIds = RoomDao.getInstance().getRoomIds(selectedFloor.getFloorId());
                devices = queryDevicesForRooms(roomIds, null);
            }
        } else {
            if (selectedRoom != null && !StringUtil.isEmpty(selectedRoom.getRoomId())) {
                devices = queryDevices(selectedRoom.getRoomId(), null);
            } else {
                devices = null;
            }
        }

        if (devices != null && devices.size() > 0) {
            showListLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            deviceCountText.setText(getResources().getString(R.string.family_device_authority_device_count, String.valueOf(devices.size())));
            deviceAdapter.refresh(true, devices, selectedDevices, null, "allRoom", groupedDevices);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            showListLayout.setVisibility(View.GONE);
        }

        // After a floor change the room menu is rebuilt, so it only offers rooms of that floor.
        if (isFloor) { //选择楼层之后刷新菜单视图
            loadRooms();
        }
    }

    /**
     * 加载房间列表
     */
    public void loadRooms() {
        // selectedFloor may be null here. The adapter is created on the first call, and later
        // calls only swap its data.
        rooms = RoomFloorManager.getInstance().getRooms(selectedFloor, familyId);
        if (roomAdapter == null) {
            roomAdapter = new FilterMenuAdapter<Room>(this, rooms);
            roomListView.setAdapter(roomAdapter);
        } else {
            roomAdapter.setData(rooms);
        }
    }

    @Override
    public void onDeviceClick(View cView, Device device) {
        DebugLog.getDeviceLogger().info("" + device.getDeviceName());
        toggleDevice(cView, device, R.id.cbDevice);
    }

    @Override
    public void onSubDeviceClick(View cView, Device subDevice) {
        DebugLog.getDeviceLogger().info("点击子设备：" + subDevice.getDeviceName());
        toggleDevice(cView, subDevice, R.id.cbSubDevice);
    }

    private void toggleDevice(View cView, Device device, int cbId) {
        CheckBox cb = (CheckBox) cView.findViewById(cbId);
        // Flips the visible checkbox first. The lists below are then brought in line with it.
        cb.performClick();
        boolean isChecked = false;
        int lastid = -1;
        final String deviceId = device.getDeviceId();
        int size = selectedDevices.size();
        // Linear search by device id. At most one match is expected, because entries are removed
        // here when unselected.
        for (int i = 0; i < size; i++) {
            final String checkedDeviceId = selectedDevices.get(i).getDeviceId();
            if (deviceId.equals(checkedDeviceId)) {
                isChecked = true;
                lastid = i;
                break;
            }
        }
        // A selected device is removed and marked false; any other device is added and marked
        // true. For example, tapping a device that was preselected empties the list, so
        // notifyWidgetAndFinish does nothing and the screen stays open.
        if (isChecked) {
            selectedDevices.remove(lastid);
            selectedStates.put(device.getDeviceId(), false);
        } else {
            selectedStates.put(device.getDeviceId(), true);
            selectedDevices.add(device);
        }
        deviceAdapter.refresh(false, devices, selectedDevices, null, "allRoom", groupedDevices);
        notifyWidgetAndFinish();
    }

    /**
     * The extras are present here because onCreate already read a valid widget id from them.
     * Nothing happens unless at least one device is selected after the toggle.
     */
    private void notifyWidgetAndFinish() {
        //更新小部件,并且本页销毁
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            Intent updateIntent = new Intent();
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            if (selectedDevices != null && selectedDevices.size() > 0) {
                setResult(RESULT_OK, updateIntent);
                Intent intent = new Intent();
                // The broadcast goes explicitly to SingleDeviceWidgetProvider. It carries the
                // action string, the first selected device and the widget id, so the provider can
                // draw that widget.
                intent.setClass(mContext, SingleDeviceWidgetProvider.class);
                intent.setAction("action_single_device_update_ui");
                intent.putExtra("device", selectedDevices.get(0));
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                mContext.sendBroadcast(intent);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
