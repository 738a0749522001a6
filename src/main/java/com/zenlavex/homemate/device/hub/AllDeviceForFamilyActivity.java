/*
 * Lists the current family's devices and lets the user narrow them by floor and room through a
 * DeviceFilterMenu whose tabs are a floor list and a room list. When nothing is selected, onResume
 * rebuilds a whole-home list room by room from door locks, controllable devices and security
 * devices. Choosing a floor reloads its rooms and shows every device on it, and choosing a room
 * shows that room only. Item clicks index into the devices field, so every reload must update it
 * together with the adapter.
 */
package com.zenlavex.homemate.device.hub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.base.FloorWithRooms;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Floor;
import com.zenlavex.homemate.bo.LocalSecuritySort;
import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.FloorDao;
import com.zenlavex.homemate.dao.LocalSecuritySortDao;
import com.zenlavex.homemate.dao.RoomDao;
import com.zenlavex.homemate.device.danale.DanaleDeviceConnector;
import com.zenlavex.homemate.device.danale.DanaleSettingActivity;
import com.zenlavex.homemate.device.danale.DanaleSettingFragment;
import com.zenlavex.homemate.device.setting.BaseDeviceSettingActivity;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.roomfloor.manager.RoomFloorManager;
import com.zenlavex.homemate.security.dialog.SecurityDialogs;
import com.zenlavex.homemate.user.family.authority.device.SelectableListAdapter;
import com.zenlavex.homemate.util.ActivityJumper;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.DeviceSorter;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.view.custom.DeviceFilterMenu;
import com.zenlavex.homemate.view.custom.NavigationBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 全宅设备界面
 */
public class AllDeviceForFamilyActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    DeviceFilterMenu filterMenu;
    NavigationBar navigationBar;
    private String currentFamilyId;
    private ListView roomListView;
    private List<Floor> floors;
    private List<Room> rooms;
    private SelectableListAdapter floorAdapter;//楼层列表
    private SelectableListAdapter roomAdapter;//房间列表
    /**
     * False when the family has exactly one floor; that floor is then preselected and only the
     * room tab is built.
     */
    private boolean showFloorTab = true;
    /**
     * filterTitles and filterViews must line up index for index: with the floor tab, 0 is floor
     * and 1 is room; without it, 0 is room.
     */
    private ArrayList<String> filterTitles = new ArrayList<>();
    private List<View> filterViews = new ArrayList<>();
    /**
     * Given to deviceAdapter at construction and later swapped in through setDevices; onItemClick
     * reads this field, so it must match what the adapter holds.
     */
    private List<Device> devices = new ArrayList<>();
    private RelativeLayout emptyLayout;
    private ListView deviceListView;
    private HubDeviceAdapter deviceAdapter;
    private DeviceDao deviceManager;
    private Floor floor;
    private Room room;
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_device);
        initView();
    }

    private void initView() {
        currentFamilyId = FamilyManager.getCurrentFamilyId();
        deviceManager = DeviceDao.getInstance();

        floors = FloorDao.getInstance().findByFamilyId(currentFamilyId);
        if (floors != null) {
            // Preselecting the only floor makes refreshRoomList load its rooms; with zero or
            // several floors, floor stays null until the user picks one.
            if (floors.size() == 1) {
                showFloorTab = false;
                floor = floors.get(0);
            }
        }
        if (showFloorTab) {
            filterTitles.add(getString(R.string.family_device_authority_type_floor));
        }
        filterTitles.add(getString(R.string.family_device_authority_type_room));
        filterMenu = (DeviceFilterMenu) findViewById(R.id.dropDownMenu);
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        ListView floorListView = new ListView(this);
        floorListView.setDividerHeight(0);

        floorAdapter = new SelectableListAdapter<>(this, floors);
        floorListView.setAdapter(floorAdapter);
        roomListView = new ListView(this);
        roomListView.setDividerHeight(0);

        // Must come after roomListView is created and floor is set, since the rooms are loaded for
        // the current floor.
        refreshRoomList();//设置房间tab

        if (showFloorTab) {
            filterViews.add(floorListView);
        }
        filterViews.add(roomListView);

        floorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                floorAdapter.setSelectedPosition(i);
                if (floors != null && floors.size() > 0) {
                    Floor floor = floors.get(i);
                    if (floor != null) {
                        // Changing floor drops the room choice and resets tab 1, the room tab;
                        // this listener can only fire when the floor tab is shown, which puts the
                        // room tab at index 1.
                        if (room != null) {
                            room = null;
                            resetTab(1);
                        }

                        AllDeviceForFamilyActivity.this.floor = floor;
                        filterMenu.setTabText(floor.getFloorName());
                        // true also reloads the room list for the new floor once the devices are
                        // shown.
                        refreshDevices(true);
                    }
                }
                filterMenu.closeMenu();
            }
        });

        roomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                roomAdapter.setSelectedPosition(i);

                if (rooms != null && rooms.size() > 0) {
                    Room room = rooms.get(i);
                    if (room != null) {
                        AllDeviceForFamilyActivity.this.room = room;
                        filterMenu.setTabText(room.getRoomName());
                        // false: the floor is unchanged, so the room list stays as it is.
                        refreshDevices(false);
                    }
                }
                filterMenu.closeMenu();
            }
        });

        contentView = getLayoutInflater().inflate(R.layout.view_devicelist, null);
        deviceListView = (ListView) contentView.findViewById(R.id.lvAllDevice);
        emptyLayout = (RelativeLayout) contentView.findViewById(R.id.rlEmpty);

        deviceAdapter = new HubDeviceAdapter(AllDeviceForFamilyActivity.this, devices);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(this);


        // Titles, tab views and the content list are handed over together, and their orders must
        // match.
        filterMenu.setDeviceFilterMenu(filterTitles, filterViews, contentView);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A kept selection wins: the filtered list is reloaded and the whole-home build below is
        // skipped. On a single-floor home floor is preset but showFloorTab is false, so only a
        // room choice takes this path.
        if (room != null || (showFloorTab && floor != null)) {
            refreshDevices(false);
            return;
        }

        // Cleared in place rather than replaced, since this may be the very list the adapter
        // holds.
        if (devices != null) {
            devices.clear();
        } else {
            devices = new ArrayList<>();
        }

        List<FloorWithRooms> floorsWithRooms = RoomFloorManager.getInstance().getFloorWithRooms(familyId, true);
        if (floorsWithRooms != null) {
            // Whole-home order follows getFloorWithRooms; inside each room it is door locks by
            // sequence, then controllable devices grouped with separators, then security devices
            // in their resorted order.
            for (FloorWithRooms floorWithRooms : floorsWithRooms) {
                List<Room> floorRooms = floorWithRooms.getRooms();
                for (Room floorRoom : floorRooms) {
                    List<Device> doorLocks = DeviceDao.getInstance().queryDevicesByType(familyId, floorRoom.getRoomId(), 1);
                    doorLocks = DeviceSorter.sortBySequence(doorLocks);
                    List<Device> controllableDevices = DeviceDao.getInstance().queryControllableDevices(familyId, floorRoom.getRoomId());
                    controllableDevices = DeviceSorter.groupWithSeparators(controllableDevices, false);
                    // The security sort order is read for this family and user once per room, and
                    // resortDisplayDevices reorders that room's security devices with it.
                    LocalSecuritySortDao sortDao = new LocalSecuritySortDao();
                    List<LocalSecuritySort> sortAll = sortDao.queryValidSorts(familyId, userId);
                    ArrayList<Device> securityDevices = DeviceDao.getInstance().queryDevicesWithSubTypes(familyId, floorRoom.getRoomId());
                    SecurityDialogs.resortDisplayDevices(familyId, sortAll, securityDevices);
                    // Security devices equal to a listed door lock are dropped from securityDevices.
                    // The controllable list is not checked.
                    removeDuplicates(doorLocks, securityDevices);
                    devices.addAll(doorLocks);
                    devices.addAll(controllableDevices);
                    devices.addAll(securityDevices);
                }

                // Runs once per floor over everything gathered so far, so type 114 devices from
                // earlier floors are already gone.
                devices = removeHiddenDevices(devices);
            }
        }
        // The filter menu is hidden when the whole-home list is empty, while the list stays
        // visible and the empty layout stays hidden on this path.
        filterMenu.setVisibility(CollectionUtil.isEmpty(devices) ? View.GONE : View.VISIBLE);
        deviceAdapter.setDevices(devices);
        deviceListView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Removes every type 114 entry in place and returns the same list. Matches are gathered first
     * and removed after the index loop, because removing inside it would shift indexes and skip
     * entries. Example: [A(114), B, C(114)] collects [A, C] and leaves [B]. remove(Object) goes by
     * Device.equals and drops the first equal entry for each match.
     */
    private List<Device> removeHiddenDevices(List<Device> devices) {
        List<Device> hiddens = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(devices)) {
            for (int i = 0, j = devices.size(); i < j; i++) {
                Device device = devices.get(i);
                if (device.getDeviceType() == 114) {
                    hiddens.add(device);
                }
            }
            if (CollectionUtil.isNotEmpty(hiddens)) {
                for (Device device : hiddens) {
                    devices.remove(device);
                }
                hiddens.clear();
            }
        }
        return devices;
    }

    /**
     * 过滤重复数据
     *
     * @param devices      原有数据.
     * @param subTypeDatas 安防子设备
     */
    private void removeDuplicates(List<Device> devices, ArrayList<Device> subTypeDatas) {
        if (CollectionUtil.isNotEmpty(devices) && CollectionUtil.isNotEmpty(subTypeDatas)) {
            for (Iterator<Device> iterator = subTypeDatas.iterator(); iterator.hasNext(); ) {
                Device device = iterator.next();
                if (devices.contains(device)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * type is the tab index, 0 for floor and 1 for room; the tab title is restored from
     * filterTitles and the selection set to -1 so no row stays highlighted.
     */
    public void resetTab(int type) {
        filterMenu.resetTabText(filterTitles, type);
        switch (type) {
            case 0:
                floorAdapter.setSelectedPosition(-1);//清除选中项
                floorAdapter.notifyDataSetChanged();
                break;
            case 1:
                roomAdapter.setSelectedPosition(-1);//清除选中项
                roomAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 更新房间列表
     */
    public void refreshRoomList() {
        // Loads the rooms of the current floor; the first call creates roomAdapter, and later
        // calls keep the same adapter and swap its data.
        rooms = RoomFloorManager.getInstance().getRooms(floor, currentFamilyId);

        if (roomAdapter == null) {
            roomAdapter = new SelectableListAdapter<>(this, rooms);
            roomListView.setAdapter(roomAdapter);
        } else {
            roomAdapter.setData(rooms);
        }
    }

    /**
     * Floor with room shows that room, floor without room shows all rooms on the floor, and no
     * floor with a room shows that room; with neither, devices is left as it was. A null or empty
     * result shows the empty layout and leaves the adapter's previous list in place.
     */
    private void refreshDevices(boolean needrefresh) {
        if (floor != null) {
            if (room != null && !StringUtil.isEmpty(room.getRoomId())) {
                devices = getDevicesInRoom(room.getRoomId());
            } else {
                List<String> roomids = RoomDao.getInstance().getRoomIds(floor.getFloorId());
                devices = getDevicesInFloors(roomids);
            }
        } else {
            if (room != null && !StringUtil.isEmpty(room.getRoomId())) {
                devices = getDevicesInRoom(room.getRoomId());
            }
        }

        //去掉类型为114的设备
        if (devices != null && devices.size() > 0) {
            devices = removeHiddenDevices(devices);
            deviceListView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            deviceAdapter.setDevices(devices);
        } else {
            deviceListView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

        if (needrefresh) {
            refreshRoomList();
        }
    }

    /**
     * Returns a new list without type 114, sorted by sequence, then clears the queried list; the
     * loop expects queryDevicesByRoom to return a list, not null.
     */
    private List<Device> getDevicesInRoom(String roomId) {
        List<Device> devices = deviceManager.queryDevicesByRoom(currentFamilyId, roomId);
        List<Device> visibleDevices = new ArrayList<>();//过滤类型为114的设备
        for (Device d : devices) {
            if (d.getDeviceType() != 114) {
                visibleDevices.add(d);
            }
        }
        visibleDevices = DeviceSorter.sortBySequence(visibleDevices);
        devices.clear();
        return visibleDevices;
    }

    /**
     * Returns null rather than an empty list when there are no room ids, and refreshDevices treats
     * that as empty. Blank ids are skipped, and the per-room lists are joined in roomsIds order.
     */
    private List<Device> getDevicesInFloors(List<String> roomsIds) {
        List<Device> devices = null;
        if (roomsIds != null && roomsIds.size() > 0) {
            devices = new ArrayList<Device>();
            List<Device> roomDevices = null;
            for (String roomId : roomsIds) {
                if (!StringUtil.isEmpty(roomId)) {
                    roomDevices = getDevicesInRoom(roomId);
                    if (roomDevices != null && roomDevices.size() > 0) {
                        devices.addAll(roomDevices);
                    }
                }
            }
        }
        return devices;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open filter menu before it leaves the screen.
        if (filterMenu.isShowing()) {
            filterMenu.closeMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // i indexes the devices field, which must be the list the adapter is showing.
        final Device device = devices.get(i);
        //SC1系列摄像头 走Danale
        if (device != null) {
            // For SC1-series models a progress dialog is shown while DanaleDeviceConnector looks
            // the device up; both callbacks dismiss it, and only a found device opens settings.
            if (DeviceCapabilities.isSc1xxModel(device.getModel())) {
                showDialog();
                DanaleDeviceConnector danaleDeviceConnector = new DanaleDeviceConnector();
                danaleDeviceConnector.connect(device, new DanaleDeviceConnector.DeviceCallback() {

                    @Override
                    public void onDeviceFound(com.danale.video.sdk.platform.entity.Device danaleDevice) {
                        dismissDialog();
                        openDanaleSetting(danaleDevice, device);
                    }

                    @Override
                    public void onDeviceNotFound() {
                        dismissDialog();
                    }
                });
            } else {
                // Every other device opens BaseDeviceSettingActivity with the device as the
                // "device" extra.
                Intent intent = new Intent();
                intent.putExtra("device", device);
                intent.setClass(this, BaseDeviceSettingActivity.class);
                startActivity(intent);

            }
        }
    }

    private void openDanaleSetting(com.danale.video.sdk.platform.entity.Device danaleDevice, Device device) {
        // The SDK device is stored on the application object, while the intent carries only the
        // app's own Device and the fragment's simple class name as "fragment_name".
        ViHomeProApp viHomeProApp = (ViHomeProApp) getApplication();
        viHomeProApp.setDevice(danaleDevice);
        Intent intent = new Intent();
        intent.setClass(this, DanaleSettingActivity.class);
        intent.putExtra("fragment_name", DanaleSettingFragment.class.getSimpleName());
        intent.putExtra("device", device);
        ActivityJumper.jump(this, DanaleSettingActivity.class, intent);
    }

}
