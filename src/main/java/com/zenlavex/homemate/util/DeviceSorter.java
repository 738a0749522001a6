/*
 * Reorders device lists for display by putting each Device into a bucket keyed on its device type
 * and then joining the buckets in a fixed order. Some buckets also look at the app device id,
 * model, sub type, host-link, router or sensor-hub status. arrangeDevices builds the main list; it
 * can move a set of types into caller-supplied group lists, and it uses categoryItem to put a
 * blank Device after each block as a separator. It calls itself once for unsupported devices that
 * have no room, and uses isSpecialDeviceType to decide which of those are set aside.
 * sortBySequence orders devices by their sequence field, and falls back to a fixed type order when
 * every sequence is zero. All methods are static and keep no state; apart from sortBySequence on
 * an empty input, each returns a newly built list.
 */
package com.zenlavex.homemate.util;

import android.text.TextUtils;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.DeviceDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 类似设备整理，用于归组在一起
 */

public class DeviceSorter {


    /**
     * @param deviceList 源数据
     * @param group      按照不同房间设备重组
     * @param separator  插入空的Device，用于标识两个组间的分隔符
     * @param noShowNoRoomDevice 不显示没有房间的设备
     * @param hideMyself 为true时只显示type 30设备的关联设备，不显示设备本身
     * @return
     */
    public static List<Device> arrangeDevices(List<Device> deviceList, List<List<Device>> group
            , boolean separator, boolean noShowNoRoomDevice, boolean hideMyself) {
        // Result list: type blocks are appended to it in a fixed order, and blank Device objects
        // are added as separators when asked for.
        List<Device> sortedDevices = new ArrayList<>();
        // On null or empty input any stale groups from an earlier call are cleared, so the caller
        // never sees old groups next to an empty result.
        if (deviceList == null || deviceList.isEmpty()) {
            if (group != null) {
                group.clear();
            }
            return sortedDevices;
        }
        // type 20
        List<Device> type20Devices = new ArrayList<>();
        // type 57
        List<Device> type57Devices = new ArrayList<>();
        // type 120
        List<Device> type120Devices = new ArrayList<>();
        // type 1, 102
        List<Device> type1Devices = new ArrayList<>();
        // type 0
        List<Device> type0Devices = new ArrayList<>();
        // type 38
        List<Device> type38Devices = new ArrayList<>();
        // type 19
        List<Device> type19Devices = new ArrayList<>();
        // type 116
        List<Device> type116Devices = new ArrayList<>();
        // type 2
        List<Device> type2Devices = new ArrayList<>();
        // type 5, 6, 32, 33, 11 合并后的列表
        List<Device> type32n33List = new ArrayList<>();
        // type 11
        List<Device> type11Devices = new ArrayList<>();
        // type 5
        List<Device> type5Devices = new ArrayList<>();
        // type 6
        List<Device> type6Devices = new ArrayList<>();
        // type 32
        List<Device> type32Devices = new ArrayList<>();
        // type 33
        List<Device> type33Devices = new ArrayList<>();
        // type 107
        List<Device> type107Devices = new ArrayList<>();
        // type 21
        List<Device> type21Devices = new ArrayList<>();
        // 遥控设备
        List<Device> remoteDevices = new ArrayList<>();
        // type 9, 10, 17
        List<Device> type9Devices = new ArrayList<>();
        // type 66
        List<Device> type66Devices = new ArrayList<>();
        // type 65
        List<Device> type65Devices = new ArrayList<>();
        // type 26
        List<Device> type26Devices = new ArrayList<>();
        // type 46, 47, 48, 49
        List<Device> type46Devices = new ArrayList<>();
        // type 22
        List<Device> type22Devices = new ArrayList<>();
        // type 23
        List<Device> type23Devices = new ArrayList<>();
        // type 27
        List<Device> type27Devices = new ArrayList<>();
        // type 55
        List<Device> type55Devices = new ArrayList<>();
        // type 25
        List<Device> type25Devices = new ArrayList<>();
        // type 54
        List<Device> type54Devices = new ArrayList<>();
        // type 56
        List<Device> type56Devices = new ArrayList<>();
        // type 14
        List<Device> type14Devices = new ArrayList<>();
        // type 16
        List<Device> type16Devices = new ArrayList<>();
        // type 15
        List<Device> type15Devices = new ArrayList<>();
        // 其他设备
        List<Device> otherDevices = new ArrayList<>();
        // type 43
        List<Device> type43Devices = new ArrayList<>();
        // type 29
        List<Device> type29Devices = new ArrayList<>();
        // type 29，wfg/wfu型号
        List<Device> type29WfDevices = new ArrayList<>();
        // type 52
        List<Device> type52Devices = new ArrayList<>();
        // type 30
        List<Device> type30Devices = new ArrayList<>();
        // 不支持且没有房间的设备
        List<Device> noBrandDevices = new ArrayList<>();
        // type 36
        List<Device> type36Devices = new ArrayList<>();
        // type 108
        List<Device> type108Devices = new ArrayList<>();
        // type 112
        List<Device> type112Devices = new ArrayList<>();

        // Both singletons are fetched once before the loop; deviceDao is only used later, to find
        // the devices linked to each type-30 device.
        DeviceCapabilities deviceCapabilities = DeviceCapabilities.getInstance();
        DeviceDao deviceDao = DeviceDao.getInstance();
        // Each device lands in at most one bucket. The if/else chain is checked top to bottom and
        // the first matching branch wins, so a device matching several tests goes to the earliest
        // one.
        for (Device device : deviceList) {
            int deviceType = device.getDeviceType();
            int appDeviceType = device.getAppDeviceId();
            String model = device.getModel();
            // All four tests must hold: not supported, not one of the isSpecialDeviceType types,
            // an empty room id, and noShowNoRoomDevice false. When noShowNoRoomDevice is true,
            // such devices skip this test and go to the normal type buckets below.
            if (!DeviceCapabilities.getInstance().isSupportedDevice(device)
                    && !isSpecialDeviceType(deviceType) && TextUtils.isEmpty(device.getRoomId())
                    && !noShowNoRoomDevice) {
                // 不支持、不是特殊类型且没有房间的设备单独归类
                noBrandDevices.add(device);
                // The device skips the host-link check below, so a host-linked device can still
                // end up in noBrandDevices; the later recursive call drops it there.
                continue;
            }
            // Host-linked devices are left out of every bucket. They are still counted in
            // deviceCount, which starts from deviceList.size().
            if (DeviceCapabilities.isHostLinkedDevice(device)) {
                // 主机联动设备不加入列表
                continue;
            }
            // Either the device type or the app device id can select a bucket. For example, a
            // device with type 11 and app id 13 goes here, not to type11Devices, because this test
            // runs first.
            if (deviceType == 20 || appDeviceType == 13) {
                type20Devices.add(device);
            } else if (deviceType == 11 || appDeviceType == 10) {
                type11Devices.add(device);
            } else if (deviceType == 5 && device.getAppDeviceId() != 65533) {
                type5Devices.add(device);
            } else if (DeviceTypeUtil.isRemoteDeviceType(deviceType)) {
                remoteDevices.add(device);
            } else if (deviceType == 16 || appDeviceType == 6) {
                type16Devices.add(device);
            } else if (deviceType == 15 || appDeviceType == 4) {
                type15Devices.add(device);
            } else if (deviceCapabilities.isType29Code(deviceType)) {
                // WiFi震动感应设备 特殊处理
                if (deviceCapabilities.isWfgModel(model)
                        || deviceCapabilities.isWfuModel(model)) {
                    // Type-29 devices are split by model. The wfg/wfu ones are appended after the
                    // other type-29 devices, which follow the type-43 devices in the merged list
                    // built later.
                    type29WfDevices.add(device);
                } else {
                    type29Devices.add(device);
                }
            } else if (deviceCapabilities.isType52Code(deviceType)) {
                // Matched through the capability check instead of a literal type number, so
                // type52Devices gets whatever codes isType52Code accepts.
                type52Devices.add(device);
            } else if (deviceType == 36
                    || (deviceType == 5 && device.getAppDeviceId() == 65533)) {
                // Type 36 shares a bucket with the type-5 / app-id-65533 devices that were kept
                // out of type5Devices above.
                type36Devices.add(device);
            } else {
                // Only devices not caught by the chain above reach this switch. Types 1/102 share
                // a bucket, as do 9/10/17 and 46–49.
                switch (deviceType) {
                    case 0:
                        type0Devices.add(device);
                        break;
                    case 1:
                    case 102: {
                        type1Devices.add(device);
                        break;
                    }
                    case 2:
                        type2Devices.add(device);
                        break;
                    case 6:
                        type6Devices.add(device);
                        break;
                    case 9:
                    case 10:
                    case 17: {
                        type9Devices.add(device);
                        break;
                    }
                    case 14:
                        type14Devices.add(device);
                        break;
                    case 19: {
                        type19Devices.add(device);
                        break;
                    }
                    case 21: {
                        type21Devices.add(device);
                        break;
                    }
                    case 22:
                        type22Devices.add(device);
                        break;
                    case 23:
                        type23Devices.add(device);
                        break;
                    case 25:
                        type25Devices.add(device);
                        break;
                    case 26:
                        type26Devices.add(device);
                        break;
                    case 27:
                        type27Devices.add(device);
                        break;
                    // Type-30 devices are not emitted as one block; the tail of the method gives
                    // each of them its own block together with its linked devices.
                    case 30:
                        type30Devices.add(device);
                        break;
                    case 32:
                        type32Devices.add(device);
                        break;
                    case 33:
                        type33Devices.add(device);
                        break;
                    case 38: {
                        type38Devices.add(device);
                        break;
                    }
                    case 43:
                        type43Devices.add(device);
                        break;
                    case 46:
                    case 47:
                    case 48:
                    case 49:
                        type46Devices.add(device);
                        break;
                    case 54:
                        type54Devices.add(device);
                        break;
                    case 55:
                        type55Devices.add(device);
                        break;
                    case 56:
                        type56Devices.add(device);
                        break;
                    case 57:
                        type57Devices.add(device);
                        break;
                    case 65:
                        type65Devices.add(device);
                        break;
                    case 66:
                        type66Devices.add(device);
                        break;
                    case 107: {
                        type107Devices.add(device);
                        break;
                    }
                    case 108:
                        type108Devices.add(device);
                        break;
                    case 112:
                        type112Devices.add(device);
                        break;
                    case 116: {
                        type116Devices.add(device);
                        break;
                    }
                    case 120:
                        type120Devices.add(device);
                        break;
                    // Any type not listed lands in otherDevices, which is emitted as the very last
                    // block.
                    default: {
                        otherDevices.add(device);
                        break;
                    }
                }
            }
        }
        // 把这些类型的设备放到group中单独分组
        int deviceCount = deviceList.size();
        // With a group list, the 13 types 65, 66, 22, 23, 107, 21, 46–49, 26, 27, 55, 25, 54 and
        // 56 become inner lists of group, in that order, one per non-empty bucket. The bucket
        // objects themselves are added, not copies. These types then stay out of sortedDevices,
        // because they are only emitted there when group is null.
        if (group != null) {
            group.clear();
            if (!type65Devices.isEmpty()) {
                group.add(type65Devices);
                // deviceCount ends up as the number of devices not moved into group. Host-linked
                // and no-room devices are still included, because they were never subtracted.
                deviceCount -= type65Devices.size();
            }
            if (!type66Devices.isEmpty()) {
                group.add(type66Devices);
                deviceCount -= type66Devices.size();
            }
            if (!type22Devices.isEmpty()) {
                group.add(type22Devices);
                deviceCount -= type22Devices.size();
            }
            if (!type23Devices.isEmpty()) {
                group.add(type23Devices);
                deviceCount -= type23Devices.size();
            }
            if (!type107Devices.isEmpty()) {
                group.add(type107Devices);
                deviceCount -= type107Devices.size();
            }
            if (!type21Devices.isEmpty()) {
                group.add(type21Devices);
                deviceCount -= type21Devices.size();
            }
            if (!type46Devices.isEmpty()) {
                group.add(type46Devices);
                deviceCount -= type46Devices.size();
            }
            if (!type26Devices.isEmpty()) {
                group.add(type26Devices);
                deviceCount -= type26Devices.size();
            }
            if (!type27Devices.isEmpty()) {
                group.add(type27Devices);
                deviceCount -= type27Devices.size();
            }
            if (!type55Devices.isEmpty()) {
                group.add(type55Devices);
                deviceCount -= type55Devices.size();
            }
            if (!type25Devices.isEmpty()) {
                group.add(type25Devices);
                deviceCount -= type25Devices.size();
            }
            if (!type54Devices.isEmpty()) {
                group.add(type54Devices);
                deviceCount -= type54Devices.size();
            }
            if (!type56Devices.isEmpty()) {
                group.add(type56Devices);
                deviceCount -= type56Devices.size();
            }
        }
        // 剩余设备少于三个时，type 43/29设备排在最前面，否则与type 2设备归为一组
        List<Device> device43n2List = new ArrayList<Device>();
        // The type-2 devices always go into this merged list; whether the type-43/29 devices join
        // them depends on the count test below.
        device43n2List.addAll(type2Devices);
        // type43Devices is extended in place to hold type 43, then plain type 29, then the wfg/wfu
        // type-29 devices, in that order.
        type43Devices.addAll(type29Devices);
        type43Devices.addAll(type29WfDevices);
        // With no group, or with 3 or more devices left, the 43/29 devices follow type 2 in one
        // block. Example: 5 input devices, 3 of them type 22 and moved into group, leaves
        // deviceCount 2, so the 43/29 devices go to the very front of sortedDevices instead.
        if (group == null || deviceCount >= 3) {
            device43n2List.addAll(type43Devices);
        } else {
            if (group.isEmpty()) {
                // sortedDevices is still empty here, so when nothing was moved into group the list
                // starts with a blank Device ahead of the 43/29 devices. This happens whatever the
                // separator flag is.
                sortedDevices.add(new Device());
            }
            sortedDevices.addAll(type43Devices);
        }

        // type5、type6、type32、type33、type11 归为一组
        type32n33List.addAll(type5Devices);
        // Types 5, 6, 32, 33 and 11 are joined into one block in that order, so they get a single
        // separator between them and the next block.
        type32n33List.addAll(type6Devices);
        type32n33List.addAll(type32Devices);
        type32n33List.addAll(type33Devices);
        type32n33List.addAll(type11Devices);

        List<Device> noBrandDeviceList = noBrandDevices;
        // noBrandDevices can only be filled when noShowNoRoomDevice is false, so the recursive
        // call is reached only in that case.
        if (!noBrandDevices.isEmpty() && !noShowNoRoomDevice) {
            // The recursion runs with no group, no separators and noShowNoRoomDevice true. Nothing
            // can be set aside again, so it goes only one level deep. Group-only types are emitted
            // inline, 43/29 follow type 2, and host-linked devices are dropped there.
            noBrandDeviceList = arrangeDevices(noBrandDevices, null, false, true, hideMyself);
        }

        // The no-room block, if any, comes first as a single block with one trailing separator;
        // inside it there are no separators.
        categoryItem(sortedDevices, noBrandDeviceList, separator);
        categoryItem(sortedDevices, type20Devices, separator);
        categoryItem(sortedDevices, type57Devices, separator);
        categoryItem(sortedDevices, type120Devices, separator);

        categoryItem(sortedDevices, type1Devices, separator);
        categoryItem(sortedDevices, type0Devices, separator);
        categoryItem(sortedDevices, type38Devices, separator);
        categoryItem(sortedDevices, type19Devices, separator);
        categoryItem(sortedDevices, type116Devices, separator);
        // The type-2 block sits after type 116; when the count test above merged them in, the
        // 43/29 devices come in this same block.
        categoryItem(sortedDevices, device43n2List, separator);

        categoryItem(sortedDevices, type52Devices, separator);
        categoryItem(sortedDevices, type32n33List, separator);
        categoryItem(sortedDevices, type36Devices, separator);
        categoryItem(sortedDevices, type108Devices, separator);
        categoryItem(sortedDevices, type112Devices, separator);

        // Types 107 and 21 appear in the main list only when no group list was given; otherwise
        // they already live in group.
        if (group == null) {
            categoryItem(sortedDevices, type107Devices, separator);
            categoryItem(sortedDevices, type21Devices, separator);
        }
        categoryItem(sortedDevices, remoteDevices, separator);
        categoryItem(sortedDevices, type9Devices, separator);
        // The rest of the group-only types follow the remote and type 9/10/17 blocks, again only
        // when there is no group list.
        if (group == null) {
            categoryItem(sortedDevices, type65Devices, separator);
            categoryItem(sortedDevices, type66Devices, separator);
            categoryItem(sortedDevices, type46Devices, separator);
            categoryItem(sortedDevices, type26Devices, separator);
            categoryItem(sortedDevices, type22Devices, separator);
            categoryItem(sortedDevices, type23Devices, separator);
            categoryItem(sortedDevices, type27Devices, separator);
            categoryItem(sortedDevices, type55Devices, separator);
            categoryItem(sortedDevices, type25Devices, separator);
            categoryItem(sortedDevices, type54Devices, separator);
            categoryItem(sortedDevices, type56Devices, separator);
        }

        categoryItem(sortedDevices, type14Devices, separator);

        // type 30设备与其关联设备放在同一组
        for (Device device30 : type30Devices) {
            // Each type-30 device gets its own block and its own separator, so N type-30 devices
            // add N blocks and not one.
            List<Device> linkedDevices = new ArrayList<>();
            // The devices linked to this type-30 device come first in its block, in the order the
            // DAO query returns them.
            linkedDevices.addAll(deviceDao.queryGroupedDevices(device30));
            // With hideMyself true the block holds only the linked devices. If the query returns
            // none, the block is empty and categoryItem adds nothing, not even a separator.
            if (!hideMyself) {
                linkedDevices.add(device30);
            }
            categoryItem(sortedDevices, linkedDevices, separator);
        }

        categoryItem(sortedDevices, type16Devices, separator);
        categoryItem(sortedDevices, type15Devices, separator);

        // Devices whose type matched no case in the switch always come last.
        categoryItem(sortedDevices, otherDevices, separator);
        // With separator true, the list ends with a blank Device whenever at least one block was
        // non-empty.
        return sortedDevices;
    }

    /**
     * Appends one block to target and, when separator is set, a blank Device right after it.
     */
    private static void categoryItem(List<Device> target, List<Device> source, boolean separator) {
        // Empty blocks are skipped entirely, so two separators never appear next to each other for
        // a missing type.
        if (!source.isEmpty()) {
            target.addAll(source);
            if (separator) {
                target.add(new Device());
            }
        }
    }

    /**
     * 按照sequence进行排序
     *
     * @param devices 设备
     * @return 按照sequence的设备列表
     */
    public static List<Device> sortBySequence(List<Device> devices) {
        // When CollectionUtil reports the list empty, the same list object is returned unchanged.
        if (!CollectionUtil.isEmpty(devices)) {
            //1. 对设备进行分组
            List<Device> sequenceDevices = new ArrayList<>();// sequence=0的设备
            List<Device> otherDevices = new ArrayList<>();// sequence<>0的设备
            // Splits devices only on whether sequence equals zero; their order within each part is
            // fixed by the sorts below.
            for (Device device : devices) {
                if (device.getSequence() == 0) {
                    sequenceDevices.add(device);
                } else {
                    otherDevices.add(device);
                }
            }
            //2. 重置排序
            List<Device> sortDevices = new ArrayList<>();
            // The fixed type order applies only when every device has sequence 0. One non-zero
            // device is enough to switch to the two-sort branch below.
            if (otherDevices.isEmpty()) {
                // 全部设备sequence=0时按照设备类型进行默认排序
                List<Device> device22List = new ArrayList<>();
                List<Device> device23List = new ArrayList<>();
                List<Device> device65List = new ArrayList<>();
                List<Device> device66List = new ArrayList<>();
                List<Device> device18List = new ArrayList<>();
                List<Device> device14Sc10List = new ArrayList<>();
                List<Device> device14OtherList = new ArrayList<>();
                List<Device> device14CameraUidDevices = new ArrayList<>();
                List<Device> device1List = new ArrayList<>();
                List<Device> device0List = new ArrayList<>();
                List<Device> device38List = new ArrayList<>();
                List<Device> device19List = new ArrayList<>();
                List<Device> device116List = new ArrayList<>();
                List<Device> device43List = new ArrayList<>();
                List<Device> device29List = new ArrayList<>();
                List<Device> device2List = new ArrayList<>();
                List<Device> deviceRemoteList = new ArrayList<>();
                List<Device> device52List = new ArrayList<>();
                List<Device> device77n78List = new ArrayList<>();
                List<Device> device119List = new ArrayList<>();
                List<Device> device5List = new ArrayList<>();
                List<Device> device7List = new ArrayList<>();
                List<Device> device58List = new ArrayList<>();
                List<Device> device32List = new ArrayList<>();
                List<Device> device6List = new ArrayList<>();
                List<Device> device59List = new ArrayList<>();
                List<Device> device60List = new ArrayList<>();
                List<Device> device67List = new ArrayList<>();
                List<Device> device119RouterList = new ArrayList<>();
                List<Device> device5RouterList = new ArrayList<>();
                List<Device> device7RouterList = new ArrayList<>();
                List<Device> device58RouterList = new ArrayList<>();
                List<Device> device32RouterList = new ArrayList<>();
                List<Device> device6RouterList = new ArrayList<>();
                List<Device> device59RouterList = new ArrayList<>();
                List<Device> device60RouterList = new ArrayList<>();
                List<Device> device33List = new ArrayList<>();
                List<Device> device30List = new ArrayList<>();
                List<Device> deviceSensorHubList = new ArrayList<>();
                List<Device> otherDevice5List = new ArrayList<>();
                List<Device> otherDevice6List = new ArrayList<>();
                List<Device> otherDevice32List = new ArrayList<>();
                List<Device> otherDevice33List = new ArrayList<>();
                List<Device> device11List = new ArrayList<>();
                List<Device> deviceOtherList = new ArrayList<>();
                List<Device> device42List = new ArrayList<>();
                List<Device> device4List = new ArrayList<>();
                List<Device> device37List = new ArrayList<>();
                List<Device> device3List = new ArrayList<>();
                List<Device> device39List = new ArrayList<>();
                List<Device> device118List = new ArrayList<>();
                List<Device> device101List = new ArrayList<>();
                List<Device> device57List = new ArrayList<>();
                List<Device> device120List = new ArrayList<>();
                List<Device> device36List = new ArrayList<>();
                List<Device> device52NoCodeList = new ArrayList<>();
                List<Device> deviceBrandList = new ArrayList<>();
                List<Device> device9List = new ArrayList<>();
                List<Device> device108List = new ArrayList<>();
                List<Device> device112List = new ArrayList<>();
                List<Device> device107List = new ArrayList<>();
                List<Device> newDevices = new ArrayList<>();
                // Collections.sort is stable, so after this sort each bucket keeps the
                // comparator's order among its own devices.
                Collections.sort(sequenceDevices, new DeviceSequenceComparator());
                // Bucket priority follows this chain. The explicit types 22 through 2 are tested
                // before the host-link check, so a host-linked device of one of those types still
                // goes to its type bucket.
                for (Device tempDevice : sequenceDevices) {
                    int deviceType = tempDevice.getDeviceType();
                    if (deviceType == 22) {
                        device22List.add(tempDevice);
                    } else if (deviceType == 23) {
                        device23List.add(tempDevice);
                    } else if (deviceType == 65) {
                        device65List.add(tempDevice);
                    } else if (deviceType == 66) {
                        device66List.add(tempDevice);
                    } else if (deviceType == 18) {
                        device18List.add(tempDevice);
                    } else if (deviceType == 14) {
                        // Type 14 is split three ways. Sc10 models come first, then the camera-UID
                        // check; in the output the camera-UID devices come after the other type-14
                        // devices, even though they are tested earlier here.
                        if (DeviceCapabilities.isSc10Model(tempDevice.getModel())) {
                            device14Sc10List.add(tempDevice);
                        } else if (DeviceCapabilities.getInstance().isCameraUidDevice(tempDevice)) {
                            device14CameraUidDevices.add(tempDevice);
                        } else {
                            device14OtherList.add(tempDevice);
                        }
                    } else if (deviceType == 1 || deviceType == 102) {
                        device1List.add(tempDevice);
                    } else if (deviceType == 0) {
                        device0List.add(tempDevice);
                    } else if (deviceType == 38) {
                        device38List.add(tempDevice);
                    } else if (deviceType == 19) {
                        device19List.add(tempDevice);
                    } else if (deviceType == 116) {
                        device116List.add(tempDevice);
                    } else if (deviceType == 43) {
                        device43List.add(tempDevice);
                    } else if (deviceType == 29) {
                        device29List.add(tempDevice);
                    } else if (deviceType == 2) {
                        device2List.add(tempDevice);
                    } else if (DeviceCapabilities.isHostLinkedDevice(tempDevice)) {
                        if (DeviceTypeUtil.isRemoteDeviceType(deviceType)) {
                            deviceRemoteList.add(tempDevice);
                        } else if (deviceType == 52) {
                            device52List.add(tempDevice);
                        } else if (deviceType == 77 || deviceType == 78) {
                            device77n78List.add(tempDevice);
                        } else if (deviceType == 5) {
                            // For host-linked types 5, 58, 7, 32, 6, 59, 60 and 119, router
                            // devices go to a separate list, and all router lists are emitted
                            // after all non-router lists.
                            if (DeviceCapabilities.isRouterDevice(tempDevice)) {
                                device5RouterList.add(tempDevice);
                            } else {
                                device5List.add(tempDevice);
                            }
                        } else if (deviceType == 58) {
                            if (DeviceCapabilities.isRouterDevice(tempDevice)) {
                                device58RouterList.add(tempDevice);
                            } else {
                                device58List.add(tempDevice);
                            }
                        } else if (deviceType == 7) {
                            if (DeviceCapabilities.isRouterDevice(tempDevice)) {
                                device7RouterList.add(tempDevice);
                            } else {
                                device7List.add(tempDevice);
                            }
                        } else if (deviceType == 32) {
                            if (DeviceCapabilities.isRouterDevice(tempDevice)) {
                                device32RouterList.add(tempDevice);
                            } else {
                                device32List.add(tempDevice);
                            }
                        } else if (deviceType == 6) {
                            if (DeviceCapabilities.isRouterDevice(tempDevice)) {
                                device6RouterList.add(tempDevice);
                            } else {
                                device6List.add(tempDevice);
                            }
                        } else if (deviceType == 59) {
                            if (DeviceCapabilities.isRouterDevice(tempDevice)) {
                                device59RouterList.add(tempDevice);
                            } else {
                                device59List.add(tempDevice);
                            }
                        } else if (deviceType == 60) {
                            if (DeviceCapabilities.isRouterDevice(tempDevice)) {
                                device60RouterList.add(tempDevice);
                            } else {
                                device60List.add(tempDevice);
                            }
                        } else if (deviceType == 119) {
                            if (DeviceCapabilities.isRouterDevice(tempDevice)) {
                                device119RouterList.add(tempDevice);
                            } else {
                                device119List.add(tempDevice);
                            }
                        } else if (deviceType == 33) {
                            device33List.add(tempDevice);
                        } else if (deviceType == 30) {
                            device30List.add(tempDevice);
                        } else if (deviceType == 67) {
                            device67List.add(tempDevice);
                        } else {
                            // Host-linked devices of any type not named above share
                            // deviceOtherList with the plain type 8/34 devices.
                            deviceOtherList.add(tempDevice);
                        }
                    } else if (DeviceCapabilities.isSensorHubDevice(tempDevice)) {
                        // Tested only for devices that are not host-linked and are not one of the
                        // earlier explicit types.
                        deviceSensorHubList.add(tempDevice);
                    } else if (deviceType == 5) {
                        otherDevice5List.add(tempDevice);
                    } else if (deviceType == 6) {
                        otherDevice6List.add(tempDevice);
                    } else if (deviceType == 32) {
                        otherDevice32List.add(tempDevice);
                    } else if (deviceType == 33) {
                        otherDevice33List.add(tempDevice);
                    } else if (deviceType == 11) {
                        device11List.add(tempDevice);
                    } else if (deviceType == 8 || deviceType == 34) {
                        // Types 8 and 34 go into deviceOtherList, the same list as unmatched
                        // host-linked devices, so both groups appear together in the output.
                        deviceOtherList.add(tempDevice);
                    } else if (deviceType == 42 || deviceType == 35) {
                        device42List.add(tempDevice);
                    } else if (deviceType == 4) {
                        device4List.add(tempDevice);
                    } else if (deviceType == 37) {
                        device37List.add(tempDevice);
                    } else if (deviceType == 110) {
                        // Type 110 shares the type-37 list, so both types form one run in the
                        // output, in comparator order.
                        device37List.add(tempDevice);
                    } else if (deviceType == 3 || deviceType == 109) {
                        device3List.add(tempDevice);
                    } else if (deviceType == 39) {
                        device39List.add(tempDevice);
                    } else if (deviceType == 118) {
                        device118List.add(tempDevice);
                    } else if (deviceType == 101) {
                        device101List.add(tempDevice);
                    } else if (deviceType == 57) {
                        device57List.add(tempDevice);
                    } else if (deviceType == 120) {
                        device120List.add(tempDevice);
                    } else if (deviceType == 36) {
                        device36List.add(tempDevice);
                    } else if (deviceType == 52) {
                        // This branch catches only type-52 devices without a host link;
                        // host-linked type 52 went to device52List and is emitted much earlier.
                        device52NoCodeList.add(tempDevice);
                    } else if (DeviceTypeUtil.isBrandDevice(tempDevice)) {// 品牌
                        // The brand check runs only for devices whose type matched none of the
                        // branches above, so a type-9 or type-10 brand device lands in
                        // deviceBrandList and not in device9List.
                        deviceBrandList.add(tempDevice);
                    } else if (deviceType == 9 || deviceType == 10) {
                        device9List.add(tempDevice);
                    } else if (deviceType == 108) {
                        device108List.add(tempDevice);
                    } else if (deviceType == 112) {
                        device112List.add(tempDevice);
                    } else if (deviceType == 107) {
                        device107List.add(tempDevice);
                    } else {
                        // 除上述产品品类以外，排在最后
                        newDevices.add(tempDevice);
                    }
                }
                // The emission order here differs from the classification order. Every bucket is
                // appended exactly once, so the result holds each input device exactly once.
                sortDevices.addAll(device22List);
                sortDevices.addAll(device23List);
                sortDevices.addAll(device65List);
                sortDevices.addAll(device66List);
                sortDevices.addAll(device18List);
                sortDevices.addAll(device14Sc10List);
                sortDevices.addAll(device14OtherList);
                sortDevices.addAll(device14CameraUidDevices);
                // Type 107 is classified near the end of the chain but emitted right after the
                // type-14 devices.
                sortDevices.addAll(device107List);
                sortDevices.addAll(device1List);
                sortDevices.addAll(device0List);
                sortDevices.addAll(device38List);
                sortDevices.addAll(device19List);
                sortDevices.addAll(device116List);
                sortDevices.addAll(device43List);
                sortDevices.addAll(device29List);
                sortDevices.addAll(device2List);
                sortDevices.addAll(deviceRemoteList);
                sortDevices.addAll(device52List);
                sortDevices.addAll(device77n78List);
                sortDevices.addAll(device119List);
                sortDevices.addAll(device5List);
                sortDevices.addAll(device58List);
                sortDevices.addAll(device7List);
                sortDevices.addAll(device32List);
                sortDevices.addAll(device6List);
                sortDevices.addAll(device59List);
                sortDevices.addAll(device60List);
                sortDevices.addAll(device67List);
                // All router lists for the host-linked types follow all their non-router lists.
                // For example, a host-linked type-5 router comes after a host-linked type-60
                // non-router device.
                sortDevices.addAll(device119RouterList);
                sortDevices.addAll(device5RouterList);
                sortDevices.addAll(device58RouterList);
                sortDevices.addAll(device7RouterList);
                sortDevices.addAll(device32RouterList);
                sortDevices.addAll(device6RouterList);
                sortDevices.addAll(device59RouterList);
                sortDevices.addAll(device60RouterList);
                sortDevices.addAll(device33List);
                sortDevices.addAll(device30List);
                sortDevices.addAll(deviceSensorHubList);
                sortDevices.addAll(otherDevice5List);
                sortDevices.addAll(otherDevice6List);
                sortDevices.addAll(otherDevice32List);
                sortDevices.addAll(otherDevice33List);
                sortDevices.addAll(device11List);
                sortDevices.addAll(deviceOtherList);
                sortDevices.addAll(device42List);
                sortDevices.addAll(device4List);
                sortDevices.addAll(device37List);
                sortDevices.addAll(device3List);
                sortDevices.addAll(device39List);
                sortDevices.addAll(device118List);
                sortDevices.addAll(device101List);
                sortDevices.addAll(device57List);
                sortDevices.addAll(device120List);
                sortDevices.addAll(device36List);
                sortDevices.addAll(device108List);
                sortDevices.addAll(device112List);
                // Non-host-linked type 52 follows types 108 and 112, then come brand devices, type
                // 9/10, and finally the unmatched types.
                sortDevices.addAll(device52NoCodeList);
                sortDevices.addAll(deviceBrandList);
                sortDevices.addAll(device9List);
                sortDevices.addAll(newDevices);
            } else {
                // sequence=0的设备排在前面
                Collections.sort(sequenceDevices, new DeviceSequenceComparator());
                // 有sequence值的设备按照自定义的排序规则进行排序
                Collections.sort(otherDevices, new DeviceNameComparator());
                // Zero-sequence devices always come before the rest. Example: sequences 0, 3, 0, 1
                // give the two zero devices in DeviceSequenceComparator order, then the 3 and 1
                // devices in DeviceNameComparator order.
                sortDevices.addAll(sequenceDevices);
                sortDevices.addAll(otherDevices);
            }
            // A new list is returned here, while the empty-input path below returns the caller's
            // object itself.
            return sortDevices;
        }
        return devices;
    }

    /**
     * 按照设备类型分组
     *
     * @param devices 设备列表
     * @param addline 是否在每组后面插入空的Device作为分隔
     * @return 设备列表
     */
    public static List<Device> groupWithSeparators(List<Device> devices, boolean addline) {
        // Groups devices into at most four blocks: types 114/15/50/51/16, type 81, type 93 with
        // sub types 96/−1/−2, and everything else. Each non-empty block is followed by a blank
        // Device when addline is true.
        List<Device> type114List = new ArrayList<>();
        List<Device> type15List = new ArrayList<>();// type 15/50/51
        List<Device> type16List = new ArrayList<>();
        List<Device> type16ModelList = new ArrayList<>();
        List<Device> device114n16List = new ArrayList<>();
        List<Device> type81List = new ArrayList<>();
        List<Device> type93List = new ArrayList<>();
        List<Device> type93Sub96List = new ArrayList<>();
        List<Device> type93SubMinus1List = new ArrayList<>();
        List<Device> type93SubMinus2List = new ArrayList<>();
        List<Device> otherList = new ArrayList<>();
        // Every device goes into exactly one list, and each list is part of some block, so none is
        // dropped. Within a list, input order is kept.
        for (Device device : devices) {
            int deviceType = device.getDeviceType();
            if (deviceType == 114) {
                type114List.add(device);
            } else if (deviceType == 15 || deviceType == 50 || deviceType == 51) {
                type15List.add(device);
            } else if (deviceType == 16) {
                // Type-16 devices are split on a non-empty model that isSpecialModelByName
                // accepts; those special-model devices go last in the first block.
                if (!StringUtil.isEmpty(device.getModel())
                        && DeviceCapabilities.isSpecialModelByName(device.getModel())) {
                    type16ModelList.add(device);
                } else {
                    type16List.add(device);
                }
            } else if (deviceType == 81) {
                type81List.add(device);
            } else if (deviceType == 93) {
                // Only sub types 96, −1 and −2 keep a type-93 device in the type-93 block, ordered
                // in that sequence.
                int subDeviceType = device.getSubDeviceType();
                if (subDeviceType == 96) {
                    type93Sub96List.add(device);
                } else if (subDeviceType == -1) {
                    type93SubMinus1List.add(device);
                } else if (subDeviceType == -2) {
                    type93SubMinus2List.add(device);
                } else {
                    // A type-93 device with any other sub type falls into the catch-all block, at
                    // its input position.
                    otherList.add(device);
                }
            } else {
                otherList.add(device);
            }
        }
        List<Device> sortDevicesList = new ArrayList<>();
        // Block order: 114, then 15/50/51, then plain 16, then special-model 16. Example: input
        // [16, 114, 51] becomes [114, 51, 16].
        device114n16List.addAll(type114List);
        device114n16List.addAll(type15List);
        device114n16List.addAll(type16List);
        device114n16List.addAll(type16ModelList);
        // An empty block adds nothing, not even a separator, so the result never starts with or
        // repeats a blank Device.
        if (device114n16List.size() > 0) {
            sortDevicesList.addAll(device114n16List);
            if (addline) {
                sortDevicesList.add(new Device());
            }
        }
        if (type81List.size() > 0) {
            sortDevicesList.addAll(type81List);
            if (addline) {
                sortDevicesList.add(new Device());
            }
        }
        // Type-93 devices are joined in the order sub 96, −1, −2, whatever their input order was.
        type93List.addAll(type93Sub96List);
        type93List.addAll(type93SubMinus1List);
        type93List.addAll(type93SubMinus2List);
        if (type93List.size() > 0) {
            sortDevicesList.addAll(type93List);
            if (addline) {
                sortDevicesList.add(new Device());
            }
        }
        // The catch-all block is always last, so with addline set a non-empty result always ends
        // with a blank Device.
        if (otherList.size() > 0) {
            sortDevicesList.addAll(otherList);
            if (addline) {
                sortDevicesList.add(new Device());
            }
        }
        // Returns an empty list when the input is empty.
        return sortDevicesList;
    }

    /**
     * Keeps only types 107, 21, 26, 46–49, 27, 25, 55, 54 and 56, and orders them by type in that
     * sequence. Devices of any other type are left out of the result, so it can be shorter than
     * the input.
     */
    public static List<Device> orderByDeviceType(List<Device> devices) {
        List<Device> device21List = new ArrayList<>();
        List<Device> device107List = new ArrayList<>();
        List<Device> device26List = new ArrayList<>();
        List<Device> device46List = new ArrayList<>();
        List<Device> device47List = new ArrayList<>();
        List<Device> device48List = new ArrayList<>();
        List<Device> device49List = new ArrayList<>();
        List<Device> device27List = new ArrayList<>();
        List<Device> device25List = new ArrayList<>();
        List<Device> device55List = new ArrayList<>();
        List<Device> device54List = new ArrayList<>();
        List<Device> device56List = new ArrayList<>();
        // Types 46, 47, 48 and 49 have separate lists, so they come out as four consecutive runs
        // and not interleaved; within each type, input order is kept.
        for (Device device : devices) {
            int deviceType = device.getDeviceType();
            if (deviceType == 21) {
                device21List.add(device);
            } else if (deviceType == 107) {
                device107List.add(device);
            } else if (deviceType == 26) {
                device26List.add(device);
            } else if (deviceType == 46) {
                device46List.add(device);
            } else if (deviceType == 47) {
                device47List.add(device);
            } else if (deviceType == 48) {
                device48List.add(device);
            } else if (deviceType == 49) {
                device49List.add(device);
            } else if (deviceType == 27) {
                device27List.add(device);
            } else if (deviceType == 25) {
                device25List.add(device);
            } else if (deviceType == 55) {
                device55List.add(device);
            } else if (deviceType == 54) {
                device54List.add(device);
            } else if (deviceType == 56) {
                device56List.add(device);
            }
        }
        // Type 107 is emitted before 21 even though 21 is tested first; the output order is set
        // only by these addAll calls.
        List<Device> newList = new ArrayList<>();
        newList.addAll(device107List);
        newList.addAll(device21List);
        newList.addAll(device26List);
        newList.addAll(device46List);
        newList.addAll(device47List);
        newList.addAll(device48List);
        newList.addAll(device49List);
        newList.addAll(device27List);
        newList.addAll(device25List);
        newList.addAll(device55List);
        newList.addAll(device54List);
        newList.addAll(device56List);
        return newList;
    }

    /**
     * True for 13 device types: the group-only types of arrangeDevices apart from 65, 66 and 107.
     * It only guards the no-room check there, so unsupported devices of these types with no room
     * are not set aside into the no-room block.
     */
    private static boolean isSpecialDeviceType(int deviceType) {
        boolean specialDevice;
        switch (deviceType) {
            case 21:
            case 22:
            case 23:
            case 25:
            case 26:
            case 27:
            case 46:
            case 47:
            case 48:
            case 49:
            case 54:
            case 55:
            case 56:
                specialDevice = true;
                break;
            default:
                specialDevice = false;
                break;
        }
        return specialDevice;
    }
}
