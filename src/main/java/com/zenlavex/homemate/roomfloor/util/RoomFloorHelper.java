/*
 * Static helpers for floors, rooms and their devices. They look up rooms and floors through the
 * DAOs, build and recognise the add-room picker item, and turn a floor index into a floor name
 * made of numeral words from string resources plus Chinese place units. They also build "floor
 * room" display names, pick room icons, and fetch, filter and order devices by floor and room.
 * Several methods treat a room id equal to the family id as the family's default room and resolve
 * it through RoomDao.getFloorRoom. Device retrieval runs getDevicesOfRooms, removeExcludedRoomIds,
 * getDevicesInRoom, filterDevices and DeviceSorter in that order, and both list filters edit the
 * lists passed in.
 */
package com.zenlavex.homemate.roomfloor.util;

import android.text.TextUtils;

import android.content.Context;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Floor;
import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.FloorDao;
import com.zenlavex.homemate.dao.RoomDao;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.roomfloor.widget.tip.RoomItemTip;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.DeviceSorter;
import com.zenlavex.homemate.util.DeviceTypeUtil;
import com.zenlavex.homemate.util.ObjectUtils;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 楼层帮助类
 */
public class RoomFloorHelper {


    /**
     * 检测当前的tag是否是添加房间的标识
     *
     * @return
     */
    public static boolean isAddRoomTag(String roomId) {
        boolean result = false;
        // Matches the fixed id that createAddRoomItem gives the add-room entry, so callers can
        // tell that entry apart from real rooms.
        if (!StringUtil.isEmpty(roomId) && "is_add_room".equals(roomId)) {
            result = true;
        }
        return result;
    }


    /**
     * 获取room信息
     *
     * @param roomId
     * @return
     */
    public static Room getRoomById(String roomId) {
        // Methods in this class also pass a family id here to find that family's default room.
        return RoomDao.getInstance().getFloorRoom(roomId);
    }

    /**
     * 通过楼层id获取楼层信息
     *
     * @param floorId
     * @return
     */
    public static Floor getFloorById(String floorId) {
        return FloorDao.getInstance().findDefaultFloor(floorId);
    }

    /**
     * 通过房间id或家庭id，将room的id返回
     *
     * @param familyOrRoomId
     * @return
     */
    public static String getRoomIdById(String familyOrRoomId) {
        // Returns null when no room is found, otherwise the stored room's own id.
        // sortDevicesByRoomAndFloor passes the family id here to map a device filed under the
        // family to a real room id.
        String roomId = null;
        Room room = getRoomById(familyOrRoomId);
        if (room != null) {
            roomId = room.getRoomId();
        }
        return roomId;
    }

    /**
     * 生成添加房间item
     *
     * @return
     */
    public static RoomItemTip createAddRoomItem() {
        RoomItemTip roomItemTip = new RoomItemTip();
        // isAddRoomTag checks for this id, and toRoomItems appends this item to every list it
        // builds.
        roomItemTip.setRoomId("is_add_room");
        roomItemTip.setRoomName(ViHomeApplication.getContext().getString(R.string.floor_add_room));
        roomItemTip.setAddRoom(true);
        return roomItemTip;
    }

    /**
     * 查看floors中是否包含floorId
     *
     * @param floors
     * @param floorId
     * @return
     */
    public static boolean containsFloor(List<Floor> floors, String floorId) {
        if (floors == null || floors.isEmpty()) {
            return false;
        }

        String id;
        for (Floor floor : floors) {
            if (floor != null) {
                id = floor.getFloorId();
                // Floors with an empty id never match, and a null or empty floorId can never equal
                // a non-empty id, so those inputs give false.
                if (!StringUtil.isEmpty(id) && id.equals(floorId)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 得到楼层名称
     *
     * @param index
     * @return
     */
    public static String getFloorName(int index) {
        //格式化楼层索引
        String number = formatFloorNumber(index);
        // formatFloorNumber turns the index into numeral words, which are substituted into the
        // floor-name pattern resource.
        return String.format(FeedbackAPI.mContext.getString(R.string.floor_floor_name_pattern), number);
    }

    /**
     * 将数字转换为中文数字
     *
     * @param number
     * @return
     */
    public static String formatFloorNumber(int number) {

        Context context = ViHomeProApp.getGlobalContext();
        // Digit words indexed by digit value, so format[a] is the word for digit a.
        String[] format = new String[]{context.getResources().getString(R.string.zero),
                context.getResources().getString(R.string.one),
                context.getResources().getString(R.string.two),
                context.getResources().getString(R.string.three),
                context.getResources().getString(R.string.four),
                context.getResources().getString(R.string.five),
                context.getResources().getString(R.string.six),
                context.getResources().getString(R.string.seven),
                context.getResources().getString(R.string.eight),
                context.getResources().getString(R.string.nine),
        };
        // units[i - 1] names the place of digit i counted from the right: index 0 is tens and
        // index 4 is hundred-thousands.
        String[] units = {"十", "百", "千", "万", "十万"};
        // The digit count comes from the decimal string. str[i] ends up holding digit i from the
        // right, plus its unit when the digit is non-zero.
        int n = String.valueOf(number).length(); //位数
        String[] str = new String[n];
        for (int i = 0; i < n; i++) {
            // Each pass takes the lowest remaining digit and shifts number one place right.
            int a = number % 10;

            number = number / 10;
            str[i] = "";
            str[i] = str[i] + format[a];
            //0不在首末拼接单位
            if (a != 0 && i > 0) {
                //类如：14楼显示为一十四，应该为十四
                if (a == 1 && i == n - 1 && (i == 1 || i == 5)) {//十位、十万位显示特殊处理
                    // A leading 1 in the tens or hundred-thousands place drops its digit word. For
                    // 14, str[1] becomes 十 and str[0] the word for four, so the result reads 十四
                    // rather than 一十四.
                    str[i] = "" + units[i - 1];
                } else {
                    // Other non-zero digits get their digit word plus unit. For 105, str[2]
                    // becomes the word for one followed by 百, and str[1] stays the bare zero word.
                    str[i] = str[i] + units[i - 1];
                }
            }
        }

        StringBuilder sb = new StringBuilder();
        boolean isOverZero = false;//用来标记是否已经处理过0 ；true处理过
        // Builds the result from the highest place down. A zero only sets a flag, and a single
        // zero word is written before the next non-zero part, so runs of zeros collapse and
        // trailing zeros vanish. Traced: 105 gives one-百-zero-five, 1000 gives one-千 with nothing
        // after, and 0 alone gives an empty string.
        for (int i = str.length - 1; i >= 0; i--) {
            // Only zero digits hold the bare zero word, because zero digits never receive a unit.
            if (str[i].equals(context.getResources().getString(R.string.zero))) {
                isOverZero = true;
                continue;
            } else {//数字不为0
                if (isOverZero) {
                    sb.append(context.getResources().getString(R.string.zero));
                    isOverZero = false;
                }
                sb.append(str[i]);
            }

        }
        return sb.toString();
    }


    /**
     * 计算房间设备数量
     *
     * @param familyId
     * @param roomId
     * @return
     */
    public static int countDevicesInRoom(String familyId, String roomId) {
        String sql = null;
        // The default room, whose id equals the family id, goes through the shared SQL value
        // helper. Other ids are wrapped in single quotes with each embedded quote doubled, so a'b
        // becomes 'a''b' and can sit in the DAO query as a string literal.
        if (StringUtil.isEqual(roomId, familyId)) {
            sql = ObjectUtils.toSqlValue(familyId);
        } else {
            sql = "'" + String.valueOf(roomId).replace("'", "''") + "'";
        }
        return DeviceDao.getInstance().countDevices(familyId, sql);
    }


    /**
     * 得到楼层和房间信息-->显示时使用
     *
     * @param roomId
     * @param familyId
     * @return
     */
    public static String getFloorAndRoomName(String roomId, String familyId) {
        // Fallback name returned when no usable room name is found.
        String defaultRoomName = ViHomeApplication.getAppContext().getResources().getString(R.string.floor_default_room);
        String result = defaultRoomName;
        // Default-room path: the room name comes from the family's default room, and the floor
        // from the family's default floor.
        if (StringUtil.isEqual(roomId, familyId)) {//默认房间
            Room room = getRoomById(familyId);
            Floor floor = getFloorById(familyId);
            if (room != null) {
                result = room.getRoomName();
            } else {
                DebugLog.getLong().error("getFloorNameAndRoomName() defaultRoom is null ~");
            }

            if (floor == null) {
                DebugLog.getLong().error("getFloorNameAndRoomName()  defaultFloor is null ~");
            }

            // The floor name is prefixed only when the family has more than one floor and the
            // default floor exists. A two-floor family gives "floorName roomName"; a single floor
            // gives the room name alone.
            List<Floor> floors = FloorDao.getInstance().findByFamilyOrFloorId(familyId);
            if (floors != null && floors.size() > 1 && floor != null) {//多个楼层时加上楼层名称
                result = floor.getFloorName() + " " + result;
            } else {
                DebugLog.getLong().error("getFloorNameAndRoomName()  room init is error ~");
            }
            return result;
        }
        String floorName;
        // The lookup is expected to return [floorName, roomName]. A null array or any other length
        // falls through to the default room name.
        String[] names = RoomDao.getInstance().getFloorAndRoomNames(roomId, familyId);
        if (names != null && names.length == 2) {
            floorName = names[0];
            String roomName = names[1];
            // When roomId is the family's default room, its stored name replaces the one from the
            // lookup.
            String realRoomName = getRoomNameOrDefault(familyId, roomId, roomName);
            DebugLog.getLong().debug("getFloorNameAndRoomName()->floorName:" + floorName + ",roomName:" + realRoomName);
            List<Floor> floors = FloorDao.getInstance().findByFamilyOrFloorId(familyId);
            // With several floors, a present floor name is always prefixed, using the default room
            // name if the room name is empty. A missing floor name leaves the room name alone, and
            // if both are empty the method falls through to the default name.
            if (floors != null && floors.size() > 1) {
                if (!StringUtil.isEmpty(floorName)) {
                    if (!StringUtil.isEmpty(realRoomName)) {
                        return floorName + " " + realRoomName;
                    } else {
                        return floorName + " " + defaultRoomName;
                    }
                } else if (!StringUtil.isEmpty(realRoomName)) {
                    return realRoomName;
                }
            } else if (!StringUtil.isEmpty(realRoomName)) {
                return realRoomName;
            }
        }
        return result;
    }

    /**
     * 得到正常的房间名称
     *
     * @param familyId
     * @param roomId
     * @param roomName
     * @return
     */
    public static String getRoomNameOrDefault(String familyId, String roomId, String roomName) {
        // getFloorRoom with the family id gives the default room. A null or empty roomId, or a
        // different id, returns roomName unchanged.
        Room room = RoomDao.getInstance().getFloorRoom(familyId);
        if (!StringUtil.isEmpty(roomId) && room != null && roomId.equals(room.getRoomId())) {//默认房间ID
            return room.getRoomName();
        }
        return roomName;
    }


    /**
     * 房间是否经过修改
     *
     * @param room
     * @return
     */
    public static boolean isRoomChanged(Room room) {
        boolean roomChanged = false;
        if (room != null) {
            // Compared with the stored copy fetched by id. A null room or one not yet stored
            // counts as unchanged.
            Room storedRoom = RoomDao.getInstance().getRoom(room.getRoomId());
            if (storedRoom != null) {
                //房间的名字、所属楼层或房间类型是否有变化
                if (!storedRoom.getRoomName().equals(room.getRoomName()) || !storedRoom.getFloorId().equals(room.getFloorId())
                        || storedRoom.getRoomType() != room.getRoomType()) {
                    roomChanged = true;
                }
            }
        }
        return roomChanged;
    }

    /**
     * 房间名称或图片是否经过修改
     *
     * @param room
     * @return
     */
    public static boolean isRoomImageChanged(Room room) {
        boolean roomChanged = false;
        if (room != null) {
            Room storedRoom = RoomDao.getInstance().getRoom(room.getRoomId());
            if (storedRoom != null) {
                //房间的名字或图片是否有变化
                if (!storedRoom.getRoomName().equals(room.getRoomName())
                        || (storedRoom.getImgUrl() != null && !storedRoom.getImgUrl().equals(room.getImgUrl()))
                        || (storedRoom.getImgUrl() == null && room.getImgUrl() != null)) {
                    roomChanged = true;
                }
            }
        }
        return roomChanged;
    }


    public static int getRoomIcon(int roomType, boolean isCheck) {
        // isCheck picks the checked or normal drawable. Any room type not listed leaves 0, so no
        // drawable id is returned.
        int source = 0;
        switch (roomType) {
            case 10000://全屋
                source = isCheck ? R.drawable.icon_all_room_checked : R.drawable.icon_all_room_normal;
                break;
            case 0://客厅
                source = isCheck ? R.drawable.icon_living_room_checked : R.drawable.icon_living_room_normal;
                break;

            case 1://主卧
                source = isCheck ? R.drawable.icon_the_master_bedroom_checked : R.drawable.icon_the_master_bedroom_normal;
                break;
            case 2://卧室
                source = isCheck ? R.drawable.icon_bedroom_checked : R.drawable.icon_bedroom_normal;
                break;
            case 3://餐厅
                source = isCheck ? R.drawable.icon_dining_checked : R.drawable.icon_dining_normal;
                break;
            case 4://厨房
                source = isCheck ? R.drawable.icon_kitchen_checked : R.drawable.icon_kitchen_normal;
                break;
            case 5://洗手间
                source = isCheck ? R.drawable.icon_toilet_checked : R.drawable.icon_toilet_normal;
                break;
            case 6://书房
                source = isCheck ? R.drawable.icon_reading_room_checked : R.drawable.icon_reading_room_normal;
                break;
            case 7://小孩房
                source = isCheck ? R.drawable.icon_children_checked : R.drawable.icon_children_normal;
                break;

            case 8://阳台
                source = isCheck ? R.drawable.icon_balcony_checked : R.drawable.icon_balcony_normal;
                break;
            case 9://走廊
                source = isCheck ? R.drawable.icon_corridor_checked : R.drawable.icon_corridor_normal;
                break;
            case 10://花园
                source = isCheck ? R.drawable.icon_garden_checked : R.drawable.icon_garden_normal;
                break;
            case 11://衣帽间
                source = isCheck ? R.drawable.icon_cloakroom_checked : R.drawable.icon_cloakroom_normal;
                break;
            case 12://洗衣房
                source = isCheck ? R.drawable.icon_washing_room_checked : R.drawable.icon_washing_room_normal;
                break;
            case 13://车库
                source = isCheck ? R.drawable.icon_garage_checked : R.drawable.icon_garage_normal;
                break;

            case 14://其它
                source = isCheck ? R.drawable.icon_other_checked : R.drawable.icon_other_normal;
                break;

            default:
                break;
        }

        return source;
    }

    /**
     * 对设备列表进行排序-->先按楼层、按房间,设备排序
     *
     * @param deviceList
     * @return
     */
    public static List<Device> sortDevicesByRoomAndFloor(List<Device> deviceList, boolean... excludeSlideUsed) {
        // A null or empty list is returned as given. Otherwise a new ordered list replaces it, and
        // null devices are left out.
        if (CollectionUtil.isNotEmpty(deviceList)) {
            List<Device> sortDeviceList = new ArrayList<>();
            RoomDao roomDao = RoomDao.getInstance();
            FloorDao floorDao = FloorDao.getInstance();

            List<Room> sortRoomList = new ArrayList<>();//排序后的房间
            List<Device> otherDeviceList = new ArrayList<>();//其它设备

            List<String> hadAddedRoomIdList = new ArrayList<>();
            List<Floor> floorList = new ArrayList<>();//排序后的楼层
            List<String> hadAddedFloorIdList = new ArrayList<>();

            Map<String, List<Device>> roomDeviceMap = new HashMap<>();//用于设备排序
            Map<String, List<Room>> floorRoomMap = new HashMap<>();//用于房间排序

            // One pass groups devices by room and records floors in first-seen order. Each room is
            // added once under its floor; the hadAdded lists keep floor and room entries unique.
            for (Device device : deviceList) {
                if (device != null) {
                    String roomId = device.getRoomId();
                    String familyId = FamilyManager.getCurrentFamilyId();
                    // Devices filed under the family id belong to the default room, so they are
                    // remapped to its real room id before the room lookup.
                    if (StringUtil.isEqual(roomId, familyId)) {//默认房间
                        roomId = RoomFloorHelper.getRoomIdById(familyId);
                    }
                    Room room = roomDao.getRoom(roomId);
                    if (room != null) {
                        List<Device> list = roomDeviceMap.get(roomId);
                        if (list == null) {
                            list = new ArrayList<>();
                            roomDeviceMap.put(roomId, list);
                        }
                        list.add(device);

                        Floor floor = floorDao.findById(room.getFloorId());
                        if (floor != null) {//先获取楼层列表-->按楼层排序
                            String floorId = floor.getFloorId();
                            if (!hadAddedFloorIdList.contains(floorId)) {
                                hadAddedFloorIdList.add(floorId);
                                floorList.add(floor);
                            }
                            if (!hadAddedRoomIdList.contains(roomId)) {
                                hadAddedRoomIdList.add(roomId);
                                List<Room> roomsOfFloor = floorRoomMap.get(floorId);
                                if (roomsOfFloor == null) {
                                    roomsOfFloor = new ArrayList<>();
                                    floorRoomMap.put(floorId, roomsOfFloor);
                                }
                                roomsOfFloor.add(room);
                            }
                        } else {
                            otherDeviceList.add(device);
                        }
                    } else {
                        otherDeviceList.add(device);
                    }
                }
            }
            // Devices without a stored room or floor come first in the result, ahead of all floor
            // and room groups.
            if (!otherDeviceList.isEmpty()) {
                sortDeviceList.addAll(DeviceSorter.sortBySequence(otherDeviceList));
            }


            // Floors are sorted first, then each floor's rooms, then each room's devices by
            // sequence. After the ungrouped devices, the result runs in floor, room, device order.
            Collections.sort(floorList, new FloorComparator());//楼层排序

            for (Floor floor : floorList) {
                List<Room> roomsOfFloor = floorRoomMap.get(floor.getFloorId());
                if (!CollectionUtil.isEmpty(roomsOfFloor)) {
                    Collections.sort(roomsOfFloor, new RoomComparator());//房间排序
                    sortRoomList.addAll(roomsOfFloor);
                }
            }

            // Rooms come from floorRoomMap, so only rooms whose floor was found contribute devices
            // here.
            for (Room room : sortRoomList) {
                List<Device> devices = roomDeviceMap.get(room.getRoomId());
                if (!CollectionUtil.isEmpty(devices)) {
                    sortDeviceList.addAll(DeviceSorter.sortBySequence(devices));//设备排序
                }
            }
            deviceList = sortDeviceList;
        }
        return deviceList;
    }


    public static Map<String, String> getRoomDisplayNames(final List<Device> deviceList) {
        // Each distinct room id is resolved once for the current family, and devices sharing a
        // room reuse that name.
        final Map<String, String> roomMap = new HashMap<>();
        if (deviceList != null && !deviceList.isEmpty()) {
            String roomName;
            for (Device device : deviceList) {
                if (!roomMap.containsKey(device.getRoomId())) {//未处理过的房间
                    roomName = RoomFloorHelper.getFloorAndRoomName(device.getRoomId(), FamilyManager.getCurrentFamilyId());
                    roomMap.put(device.getRoomId(), roomName);
                }
            }
        }
        return roomMap;
    }


    /**
     * 获取roomIds里面的所有设备数据
     *
     * @param familyId
     * @param roomIds
     * @param addressCompany
     * @param removeRoomIds  要去掉的房间列表
     * @param deviceTypes    不接受的设备类型
     * @param getUsable      是否获取可用设备数据：即是否过滤不可用的设备
     * @param filterSubType  是否过滤子设备
     * @return
     */
    public static List<Device> getDevicesOfRooms(final String familyId, List<String> roomIds, String addressCompany,
                                                 ArrayList<String> removeRoomIds, List<Integer> deviceTypes,
                                                 boolean getUsable, boolean filterSubType) {
        List<Device> deviceList = null;
        // A null or empty roomIds returns null rather than an empty list. Otherwise the result is
        // a new list, possibly empty, with devices appended room by room in roomIds order.
        if (roomIds != null && roomIds.size() > 0) {
            // This edits roomIds in place, so the caller's list also loses the excluded ids.
            List<String> roomIdList = removeExcludedRoomIds(roomIds, removeRoomIds);//去掉要过滤掉的房间
            deviceList = new ArrayList<>();
            List<Device> list;
            for (String roomId : roomIdList) {
                if (!StringUtil.isEmpty(roomId)) {
                    // Each room's devices are already filtered and sorted by sequence before they
                    // are appended.
                    list = getDevicesInRoom(familyId, roomId, addressCompany, deviceTypes, getUsable, filterSubType);
                    if (list != null && list.size() > 0) {
                        deviceList.addAll(list);
                    }
                }
            }
        }
        return deviceList;
    }

    /**
     * 过滤掉需要去除的房间
     *
     * @param roomIdList  房间ID列表
     * @param removeRooms 需要去掉的房间列表
     * @return
     */
    public static List<String> removeExcludedRoomIds(List<String> roomIdList, ArrayList<String> removeRooms) {
        // Removing an item shifts later ones left, so i steps back to recheck the same index. For
        // example, [a, b, a] with removeRooms [a] ends as [b]. Earlier matches are already gone,
        // so remove(roomId) takes the item at i. Empty ids are always kept.
        if (roomIdList != null && roomIdList.size() > 0) {
            String roomId;
            for (int i = 0; i < roomIdList.size(); i++) {
                roomId = roomIdList.get(i);
                if (removeRooms != null && !StringUtil.isEmpty(roomId) && removeRooms.contains(roomId)) {
                    roomIdList.remove(roomId);
                    i--;
                }
            }
        }
        return roomIdList;
    }

    /**
     * 获取某个房间内的所有的设备
     *
     * @param familyId
     * @param roomId
     * @param addressCompany
     * @param deviceTypes
     * @param getUsable
     * @param filterSubType
     * @return
     */
    public static List<Device> getDevicesInRoom(final String familyId, String roomId, String addressCompany,
                                                 List<Integer> deviceTypes, boolean getUsable, boolean filterSubType) {
        List<Device> deviceList;
        List<Integer> controlTypes = DeviceTypeUtil.getControllableTypes();//可直接控制的设备类型
        // The query is limited to directly controllable types, passed as a comma-joined list, and
        // a null addressCompany is sent as an empty string. The results are then filtered and
        // sorted by sequence.
        deviceList = DeviceDao.getInstance().queryDevicesWhere(familyId, roomId, TextUtils.join(",", controlTypes),
                addressCompany == null ? "" : addressCompany, true);
        deviceList = filterDevices(deviceList, deviceTypes, getUsable, filterSubType);
        deviceList = DeviceSorter.sortBySequence(deviceList);
        return deviceList;
    }


    /**
     * 过滤掉不需要的设备类型
     *
     * @param deviceList     设备列表
     * @param removeType     要移出的设备类型
     * @param getUsable      是否获取可用设备数据：即是否过滤不可用的设备
     * @param exceptSubTypes 是否过滤子设备
     * @return
     */
    public static List<Device> filterDevices(List<Device> deviceList, List<Integer> removeType, boolean getUsable,
                                             boolean exceptSubTypes) {
        // Works in place; add being true means the device is removed. The checks run in order: a
        // type listed in removeType, then DeviceCapabilities.canUseDevice with getUsable, then the
        // sub-type test only when exceptSubTypes is set.
        if (deviceList != null && deviceList.size() > 0) {
            Device mDevice;
            for (int i = 0; i < deviceList.size(); i++) {
                mDevice = deviceList.get(i);

                boolean add = false;
                List<Integer> types = removeType;
                if (mDevice != null && types != null && types.contains(mDevice.getDeviceType())) {
                    add = true;
                } else if (!DeviceCapabilities.canUseDevice(mDevice, getUsable)) {//将不可用设备去除
                    add = true;
                } else if (exceptSubTypes) {//是否拆包设备子类
                    if (DeviceCapabilities.getInstance().isSubTypeDevice(mDevice)) {//子类设备
                        add = true;
                    }
                }
                if (add) {
                    deviceList.remove(mDevice);
                    // Step back so the item that shifted into slot i is not skipped.
                    i--;
                }
            }
        }
        return deviceList;
    }

}
