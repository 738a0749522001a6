/*
 * Static helpers that build, classify and list the linkage conditions a scene linkage can be
 * triggered by. The central method is resolveConditionType. It reads a stored condition's linkage
 * type, value, status type and the triggering device's type, and from these derives a UI condition
 * type. getSupportedConditionTypes builds the matching list of types a family's devices allow.
 * createConditionDetailed goes the other way, turning a chosen condition type plus a device into a
 * new LinkageCondition, with getDefaultValue supplying its starting value. Week and time-of-day
 * are packed into one int so that a timing condition fits in the condition's single value field.
 */
package com.zenlavex.homemate.model.bind.scene;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Linkage;
import com.zenlavex.homemate.bo.LinkageCondition;
import com.zenlavex.homemate.bo.LinkageConditionProxy;
import com.zenlavex.homemate.bo.Timing;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.FamilyMemberDao;
import com.zenlavex.homemate.dao.LinkageConditionDao;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.filter.FilterChain;
import com.zenlavex.homemate.filter.rule.SubDeviceFilter;
import com.zenlavex.homemate.util.SecurityDeviceUtil;
import com.zenlavex.homemate.util.BindDeviceUtil;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.NumberConvert;
import com.zenlavex.homemate.util.PhoneInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 联动条件相关的静态方法。
 */

public class LinkageConditionHelper {

    /**
     * 获取联动条件时间点和星期
     *
     * @param week 星期
     * @param time 时间点
     */
    public static int packWeekAndTime(int week, int time) {
        // 高8位为星期，低24位为时间
        return NumberConvert.combineBits2(time, 24, week, 8);
    }

    /**
     * Reads back the week from the top 8 bits (24 to 32) of a value packed by packWeekAndTime.
     */
    public static int extractWeek(int group) {
        return NumberConvert.bitSlice(24, 32, group);
    }

    /**
     * Reads back the seconds-of-day from the low 24 bits; 86400 seconds in a day fits well inside
     * the 24-bit range.
     */
    public static int extractTime(int group) {
        return NumberConvert.bitSlice(0, 24, group);
    }

    /**
     * A null timing packs to 0, which reads back as week 0 and time 0.
     */
    public static int packTiming(Timing timing) {
        if (timing == null) {
            return 0;
        }
        int week = timing.getWeek();
        int hour = timing.getHour();
        int minute = timing.getMinute();
        // Seconds since midnight, with seconds of the minute dropped; for example 7:30 gives
        // 7*3600 + 30*60 = 27000.
        int time = hour * 3600 + minute * 60;
        return packWeekAndTime(week, time);
    }

    /**
     * 筛选出联动中支持的联动条件
     */
    public static List<LinkageCondition> filterSupportedConditions(List<LinkageCondition> list) {
        // Always returns a new, non-null list that keeps the input order, so an empty or null
        // input gives an empty result.
        List<LinkageCondition> conditionList = new ArrayList<>();
        if (!CollectionUtil.isEmpty(list)) {
            // The allowed linkage types are 0, 3, 4, 5 and 6; any condition with another linkage
            // type is dropped.
            List<Integer> typeList = getSupportedLinkageTypes();
            for (LinkageCondition condition : list) {
                if (typeList.contains(condition.getLinkageType())) {
                    conditionList.add(condition);
                }
            }
        }
        return conditionList;
    }

    /**
     * 判断条件里面是否有联动类型为4（定时）的条件。
     */
    public static boolean hasType4Condition(List<LinkageCondition> list) {
        // Stops at the first match, and a null or empty list gives false.
        if (!CollectionUtil.isEmpty(list)) {
            for (LinkageCondition condition : list) {
                if (4 == condition.getLinkageType()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取支持的联动类型
     */
    public static List<Integer> getSupportedLinkageTypes() {
        // A fresh list is built on each call, so callers may change it without affecting later
        // calls.
        List<Integer> typeList = new ArrayList<Integer>();
        typeList.add(0);
        typeList.add(3);
        typeList.add(4);
        typeList.add(5);
        typeList.add(6);
        return typeList;
    }

    /**
     * 默认的联动条件列表
     */
    public static List<Integer> getDefaultConditionTypes() {
        // The order here is the order of the default entries; each value is a condition type as
        // returned by resolveConditionType.
        List<Integer> typeList = new ArrayList<Integer>();
        typeList.add(35);
        typeList.add(9);
        typeList.add(32);
        typeList.add(1);
        typeList.add(5);
        typeList.add(18);
        typeList.add(28);
        typeList.add(23);
        typeList.add(37);
        return typeList;
    }

    /**
     * Gets condition list.
     *
     * @param linkage the linkage
     * @return the condition list 联动已有条件的类型，去重。
     */
    public static List<Integer> getConditionTypes(Linkage linkage) {
        return getConditionTypesWithFlag(linkage, false);
    }

    /**
     * Never returns an empty list: with no linkage or no stored conditions it falls back to the
     * same default resolveConditionType uses, -1 when onlyGateway is set and 6 otherwise.
     */
    public static List<Integer> getConditionTypesWithFlag(Linkage linkage, boolean onlyGateway) {
        List<Integer> typeList = null;
        if (linkage != null) {
            // Conditions are read from the database by linkage id, so the result reflects what is
            // stored, not any unsaved edits.
            List<LinkageCondition> list = LinkageConditionDao.getInstance().queryByLinkageId(linkage.getLinkageId());
            typeList = getDistinctConditionTypes(list, onlyGateway);
        }
        if (typeList == null) {
            typeList = new ArrayList<>();
        }
        // getDistinctConditionTypes returns null rather than an empty list when there is nothing,
        // which is why the null check above comes first.
        if (CollectionUtil.isEmpty(typeList)) {
            // 没添加联动条件 添加一个默认的条件。
            if (onlyGateway) {
                typeList.add(-1);
            } else {
                typeList.add(6);
            }
        }
        return typeList;
    }

    /**
     * Wraps each condition, in order, in a proxy carrying the onlyGateway flag; returns null, not
     * an empty list, for a null or empty input.
     */
    public static List<LinkageConditionProxy> wrapConditions(List<LinkageCondition> list, boolean onlyGateway) {
        List<LinkageConditionProxy> conditionProxies = null;
        if (!CollectionUtil.isEmpty(list)) {
            conditionProxies = new ArrayList<>();
            if (list.size() == 1) {
                LinkageConditionProxy proxy = new LinkageConditionProxy(list.get(0), onlyGateway);
                conditionProxies.add(proxy);
            } else {
                for (int i = 0; i < list.size(); i++) {
                    LinkageCondition condition = list.get(i);
                    LinkageConditionProxy proxy = new LinkageConditionProxy(condition, onlyGateway);
                    conditionProxies.add(proxy);
                }
            }
        }
        return conditionProxies;
    }

    /**
     * 根据联动条件表里面的记录，获取联动条件类型，简单去重，不做额外处理。
     *
     * @param list the list
     * @return the distinct condition types
     */
    public static List<Integer> getDistinctConditionTypes(List<LinkageCondition> list, boolean onlyGateway) {
        List<Integer> typeList = null;
        // Each proxy works out its own condition type, so callers get types rather than raw
        // linkage types.
        List<LinkageConditionProxy> conditionProxies = wrapConditions(list, onlyGateway);
        if (!CollectionUtil.isEmpty(conditionProxies)) {
            typeList = new ArrayList<>();
            for (LinkageConditionProxy conditionProxy : conditionProxies) {
                int conditionType = conditionProxy.getConditionType();
                // Keeps only the first occurrence of each type and keeps first-seen order; for
                // example proxies typed 9, 1, 9 give [9, 1].
                if (!typeList.contains(conditionType)) {
                    typeList.add(conditionType);
                }
            }
        }
        // Null when the input list is null or empty.
        return typeList;
    }

    /**
     * 根据联动条件bo获取联动条件的类型
     *
     * @param condition the condition
     * @return the condition type
     */
    public static int getConditionType(LinkageCondition condition) {
        return getConditionTypeWithFlag(condition, false);
    }

    /**
     * A null condition skips the device lookup and falls through to the default type in
     * resolveConditionType.
     */
    public static int getConditionTypeWithFlag(LinkageCondition condition, boolean onlyGateway) {
        Device device = null;
        if (condition != null) {
            // If no device matches the id, device stays null, and for linkage types 0 and 3 the
            // result is only the default type plus a warning log.
            device = DeviceDao.getInstance().getDeviceById(condition.getDeviceId());
        }
        return resolveConditionType(condition, device, onlyGateway);
    }

    /**
     * Variant for callers that already hold the device, avoiding a database lookup, and always
     * using the non-gateway default 6.
     */
    public static int getConditionTypeForDevice(LinkageCondition condition, Device device) {
        return resolveConditionType(condition, device, false);
    }

    /**
     * 根据联动条件和触发设备获取联动条件的类型
     *
     * @param condition   联动条件
     * @param device      联动设备
     * @param onlyGateway 为true时默认类型为-1，否则为6
     */
    public static int resolveConditionType(LinkageCondition condition, Device device, boolean onlyGateway) {
        // This default is kept when the condition is null, when its linkage type is none of 0, 3,
        // 4, 5, 6 or 7, or when a device-based branch below assigns nothing.
        int type = onlyGateway ? -1 : 6;
        if (condition != null) {
            int linkageType = condition.getLinkageType();
            int status = condition.getValue();
            switch (linkageType) {
                case 0:
                case 3:
                    if (device != null) {
                        int deviceType = device.getDeviceType();
                        // For a device of type 93 its sub-device type decides the branch, and type
                        // 56 is the one case that also checks the parent: only under a type-93
                        // device does status 0 give 23, otherwise 56 always gives 18.
                        if (deviceType == 93) {
                            deviceType = device.getSubDeviceType();
                        }
                        // Status 0 gives 1 for all three lock types; a non-zero status for type 21
                        // keeps the default.
                        if (deviceType == 21 || deviceType == 107 || deviceType == 125) {
                            if (status == 0) {
                                type = 1;
                            }
                            // For types 107 and 125 a status type other than 1 overrides the
                            // earlier result; for example type 107 with status 0 and status type 1
                            // gives 1, but with status type 2 gives 36.
                            if (condition.getStatusType() != 1 && (deviceType == 107 || deviceType == 125)) {
                                type = 36;
                            }
                        } else if (deviceType == 46 || deviceType == 47 || deviceType == 48 || deviceType == 49) {
                            // Paired branches like this map status 0 to the higher number of the
                            // pair and any other status to the lower, matching getDefaultValue,
                            // which gives 0 for 4 and 1 for 3.
                            type = status == 0 ? 4 : 3;
                        } else if (deviceType == 26) {
                            type = 5;
                        } else if (deviceType == 22) {
                            type = 8;
                        } else if (deviceType == 23) {
                            type = 7;
                        } else if (deviceType == 18) {
                            type = 19;
                        } else if (deviceType == 55) {
                            type = status == 0 ? 11 : 10;
                        } else if (deviceType == 27) {
                            type = status == 0 ? 13 : 12;
                        } else if (deviceType == 25) {
                            type = status == 0 ? 15 : 14;
                        } else if (deviceType == 54) {
                            type = status == 0 ? 17 : 16;
                        } else if (deviceType == 56) {
                            // 只有挂在93类型设备下的才区分状态
                            type = device.getDeviceType() == 93 ? (status == 0 ? 23 : 18) : 18;
                        } else if (deviceType == 95) {
                            type = status == 0 ? 22 : 21;
                        } else if (deviceType == 96) {
                            type = status == 0 ? 25 : 24;
                        } else if (deviceType == 65) {
                            type = 29;
                        } else if (deviceType == 66) {
                            type = status == 0 ? 31 : 30;
                        } else if (deviceType == 67) {
                            type = 28;
                        } else if (deviceType == 30) {
                            // Type 30 is split by key action alone: 1 gives 32, anything else
                            // gives 9.
                            int keyAction = condition.getKeyAction();
                            type = (keyAction == 1) ? 32 : 9;
                        } else if (deviceType == 108) {
                            // Only status types 3 and 4 map to 33 and 34; any other status type
                            // keeps the default.
                            int statusType = condition.getStatusType();
                            if (3 == statusType) {
                                type = 33;
                            } else if (4 == statusType) {
                                type = 34;
                            }
                        } else if (deviceType == -1) {
                            // Here the pair is the other way round, with status 0 giving 26 and
                            // any other status 27, again matching getDefaultValue (26 is 0, 27 is
                            // 1).
                            type = status == 0 ? 26 : 27;
                        }
                    } else {
                        DebugLog.getCommAlt().warn("触发联动的设备不存在。linkageCondition:" + condition);
                    }
                    break;
                case 6:
                case 7:
                    // Linkage types 6 and 7 do not depend on a device: condition code 7 or 9 gives
                    // 38, any other code gives 39.
                    int conditionCode = condition.getCondition();
                    type = (conditionCode == 7 || conditionCode == 9) ? 38 : 39;
                    break;
                // Linkage types 5 and 4 map straight to 37 and 35 without a device lookup,
                // matching what createConditionDetailed builds for those types.
                case 5:
                    type = 37;
                    break;
                case 4:
                    type = 35;
                    break;
            }
        }
        return type;
    }

    /**
     * 获取家庭所有设备支持的联动条件类型.
     *
     * @param inputFamilyId   the input family id
     * @param inputOnlyShared the input only shared
     * @return list
     */
    public static List<Integer> getSupportedConditionTypes(String inputFamilyId, boolean inputOnlyShared) {
        // Every device check below is a separate DAO query scoped by family id and the onlyShared
        // flag, so the result follows the family's devices at call time.
        DeviceDao dao = DeviceDao.getInstance();
        List<Integer> typeList = new ArrayList<>();
        // Type 35 is always present; each other type is added once at most, and in the order of
        // the checks below.
        typeList.add(35);
        if (AppConfig.isClimateLinkageEnabled()) {
            typeList.add(38);
            typeList.add(39);
        }
        // Type 37 is offered only when the phone language is exactly "zh".
        if ("zh".equals(PhoneInfo.getLanguage(ViHomeApplication.getContext()))) {
            typeList.add(37);
        }
        // Type-93 devices are not offered directly; only their sub-device types are collected, and
        // several checks below accept either a direct device or a sub-device of the same type.
        List<Device> subControllers = dao.queryDevicesWithFilter(inputFamilyId, inputOnlyShared, new int[]{93});
        // 用于存放子设备类型的列表
        List<Integer> subDeviceTypes = new ArrayList<>();
        if (!CollectionUtil.isEmpty(subControllers)) {
            for (Device subController : subControllers) {
                subDeviceTypes.add(subController.getSubDeviceType());
            }
        }
        // Three lock device types feed types 1 and 36; the filter chain runs only on a non-empty
        // list.
        List<Device> lockDevices = dao.queryDevicesWithFilter(inputFamilyId, inputOnlyShared, new int[]{21, 107, 125});
        if (!CollectionUtil.isEmpty(lockDevices)) {
            new FilterChain<Device>().addFilter(new SubDeviceFilter()).filter(lockDevices);
        }
        boolean hasLock = false;
        boolean hasMultiStatusLock = false;
        // Any remaining lock enables type 1, and the first lock of type 107 or 125 also enables
        // 36, after which the loop stops.
        if (!CollectionUtil.isEmpty(lockDevices)) {
            hasLock = true;
            for (int i = 0; i < lockDevices.size(); i++) {
                int deviceType = lockDevices.get(i).getDeviceType();
                if (deviceType == 107 || deviceType == 125) {
                    hasMultiStatusLock = true;
                    break;
                }
            }
        }
        // Types 46 to 49 all feed the same pair 3 and 4, whether they are direct devices or
        // sub-devices.
        boolean hasSensorWarnDevices = dao.hasDevicesWithRefresh(inputFamilyId, inputOnlyShared, 46, 47, 48, 49);
        boolean hasSubSensorWarnDevices = subDeviceTypes.contains(46) || subDeviceTypes.contains(47)
                || subDeviceTypes.contains(48) || subDeviceTypes.contains(49);
        // Type 26 feeds condition type 5 either directly or as a sub-device; the check itself
        // happens further down.
        boolean hasType26 = dao.hasDevicesWithRefresh(inputFamilyId, inputOnlyShared, new int[]{26});
        List<Device> keyDevices = dao.queryDevicesWithFilter(inputFamilyId, inputOnlyShared, new int[]{30});
        if (!CollectionUtil.isEmpty(keyDevices)) {
            typeList.add(9);
            if (BindDeviceUtil.hasKeyActionDevice(keyDevices)) {
                typeList.add(32);
            }
        }
        if (dao.hasDevicesWithRefresh(inputFamilyId, inputOnlyShared, new int[]{67})) {
            typeList.add(28);
        }
        if (dao.hasDevicesWithRefresh(inputFamilyId, inputOnlyShared, new int[]{65})) {
            typeList.add(29);
        }
        if (dao.hasDevicesWithRefresh(inputFamilyId, inputOnlyShared, new int[]{66})) {
            typeList.add(30);
            typeList.add(31);
        }
        // The order of the following additions fixes the order of the returned list, so moving a
        // block changes what callers display first.
        if (hasLock) {
            typeList.add(1);
        }
        if (hasMultiStatusLock) {
            typeList.add(36);
        }
        if (hasSensorWarnDevices || hasSubSensorWarnDevices) {
            typeList.add(3);
            typeList.add(4);
        }
        if (hasType26 || subDeviceTypes.contains(26)) {
            typeList.add(5);
        }
        if (subDeviceTypes.contains(95)) {
            typeList.add(21);
            typeList.add(22);
        }
        if (dao.hasDevicesWithRefresh(inputFamilyId, inputOnlyShared, new int[]{18})) {
            typeList.add(19);
        }
        if (dao.hasDevicesWithRefresh(inputFamilyId, inputOnlyShared, new int[]{22})) {
            typeList.add(8);
        }
        if (dao.hasDevicesWithRefresh(inputFamilyId, inputOnlyShared, new int[]{23})) {
            typeList.add(7);
        }
        if (dao.hasDevicesWithRefresh(inputFamilyId, inputOnlyShared, new int[]{55})) {
            typeList.add(10);
            typeList.add(11);
        }
        if (dao.hasDevicesWithRefresh(inputFamilyId, inputOnlyShared, new int[]{27}) || subDeviceTypes.contains(27)) {
            typeList.add(12);
            typeList.add(13);
        }
        if (dao.hasDevicesWithRefresh(inputFamilyId, inputOnlyShared, new int[]{25}) || subDeviceTypes.contains(25)) {
            typeList.add(14);
            typeList.add(15);
        }
        if (dao.hasDevicesWithRefresh(inputFamilyId, inputOnlyShared, new int[]{54}) || subDeviceTypes.contains(54)) {
            typeList.add(16);
            typeList.add(17);
        }
        boolean hasType56 = dao.hasDevicesWithRefresh(inputFamilyId, inputOnlyShared, new int[]{56});
        // A type-56 sub-device allows both 18 and 23, while a direct type-56 device allows only
        // 18, the same split resolveConditionType makes.
        if (subDeviceTypes.contains(56)) {
            typeList.add(18);
            typeList.add(23);
        } else if (hasType56) {
            typeList.add(18);
        }
        if (subDeviceTypes.contains(96)) {
            typeList.add(24);
            typeList.add(25);
        }
        if (subDeviceTypes.contains(-1)) {
            typeList.add(26);
            typeList.add(27);
        }
        if (dao.hasDevicesWithRefresh(inputFamilyId, inputOnlyShared, new int[]{108})) {
            typeList.add(33);
            typeList.add(34);
        }
        // Types 95, 96 and -1 only ever come from sub-devices, never from a direct device query.
        return typeList;
    }

    /**
     * Create conditions list.
     *
     * @param device          the device
     * @param inputLinkType   the input link type
     * @param builder         the json params
     * @param inputTimePoints the input time points
     * @return the list
     */
    public static List<LinkageCondition> createConditions(Device device, int inputLinkType, JSONObject builder, int... inputTimePoints) {
        // getDefaultValue returns -1 for types it does not list, and createConditionDetailed
        // treats -1 as "not set" and fills it in per device.
        int inputValue = getDefaultValue(inputLinkType);
        return createConditionsWithType(device, inputValue, inputLinkType, builder, inputTimePoints);
    }

    public static List<LinkageCondition> createConditionsWithType(Device inputDevice, int inputValue, int inputLinkType, JSONObject params, int... inputTimePoints) {
        List<LinkageCondition> result = new ArrayList<>();
        // Key action -1 lets createConditionDetailed pick its own per-device key action.
        LinkageCondition mainCondition = createConditionDetailed(inputDevice, inputValue, -1, inputLinkType, params, inputTimePoints);
        if (mainCondition != null) {
            result.add(mainCondition);
        } else {
            DebugLog.getCommAlt().warn("linkageCondition1 is null.");
        }
        // For types 38 and 39 the params must carry a jsonData array, which is parsed into further
        // conditions after the main one.
        if (inputLinkType == 38 || inputLinkType == 39) {
            result.addAll(parseConditions(inputLinkType, params));
        }
        // Three fixed default conditions are appended to every result, after the main and any
        // parsed conditions.
        result.addAll(createDefaultConditions());
        return result;
    }

    /**
     * Builds the same three conditions on each call: linkage type 1 with condition 3, linkage type
     * 1 with condition 4, and linkage type 2 with value 255, each with empty device and authorized
     * ids.
     */
    public static List<LinkageCondition> createDefaultConditions() {
        List<LinkageCondition> result = new ArrayList<>();
        LinkageCondition condition;
        condition = newCondition(1, 3, "", 0, 0, "");
        result.add(condition);
        condition = newCondition(1, 4, "", 0, 0, "");
        result.add(condition);
        condition = newCondition(2, 0, "", 0, 255, "");
        result.add(condition);
        return result;
    }

    /**
     * 解析参数中的jsonData成为对应的条件。
     */
    private static List<LinkageCondition> parseConditions(final int inputLinkType, JSONObject params) {
        List<LinkageCondition> result = new ArrayList<>();
        // The conditions come from the "jsonData" array in params and are read with Gson using a
        // List<LinkageCondition> type token.
        JSONArray array = params.optJSONArray("jsonData");
        try {
            // Malformed JSON is logged and gives an empty result instead of throwing.
            List<LinkageCondition> list = new Gson().fromJson(array.toString(), new TypeToken<List<LinkageCondition>>() {
            }.getType());
            result.addAll(list);
        } catch (JsonSyntaxException e) {
            DebugLog.getCommAlt().errorTrace(e);
        }
        return result;
    }

    /**
     * Only these six fields are set; every other field keeps whatever a new LinkageCondition
     * starts with.
     */
    public static LinkageCondition newCondition(int type, int condition, String deviceId, int statusType, int value, String authorizedId) {
        LinkageCondition result = new LinkageCondition();
        result.setLinkageType(type);
        result.setCondition(condition);
        result.setDeviceId(deviceId);
        result.setStatusType(statusType);
        result.setValue(value);
        result.setAuthorizedId(authorizedId);
        return result;
    }

    /**
     * 根据设备 联动条件，创建一个默认的联动条件bo，设备传入null的话只支持条件类型35和37。
     */
    public static LinkageCondition createCondition(Device inputDevice, int inputLinkValue, int inputKeyAction, int inputLinkType, int... inputTimePoints) {
        // No JSON params are passed, so a call with type 37 and no device throws
        // IllegalArgumentException in createConditionDetailed.
        return createConditionDetailed(inputDevice, inputLinkValue, inputKeyAction, inputLinkType, null, inputTimePoints);
    }

    /**
     * 创建联动条件
     *
     * @param device          设备
     * @param linkageValue    联动状态值
     * @param keyAction       联动条件值
     * @param linkageTypeIn   条件类型
     * @param jsonObject      联动参数
     * @param inputTimePoints 定时的星期、小时、分钟
     */
    public static LinkageCondition createConditionDetailed(Device device, int linkageValue, int keyAction, int linkageTypeIn, JSONObject jsonObject, int... inputTimePoints) {
        LinkageCondition condition = new LinkageCondition();
        // Linkage type 0 is the starting value; only the key-device, timing and type-37 branches
        // change it.
        condition.setLinkageType(0);
        int statusType = 1;
        String uids = "";
        // Authorized ids are set only for lock devices when the condition type is 1: "-1,-2" by
        // default, narrowed to "-1" for the four lock kinds checked next.
        if (DeviceCapabilities.isLock(device) && linkageTypeIn == 1) {
            uids = "-1,-2";
            if (DeviceCapabilities.isBasicLock(device) || DeviceCapabilities.isBleLock(device)
                    || DeviceCapabilities.isWifiLock(device) || DeviceCapabilities.isCameraLock(device)) {
                uids = "-1";
            }
        }
        // The default can itself be -1 for unlisted types, which is why the device branches below
        // check -1 again before choosing their own values.
        if (linkageValue == -1) {
            linkageValue = getDefaultValue(linkageTypeIn);
        }
        if (device != null) {
            int deviceType = device.getDeviceType();
            DebugLog.getDetail().info("联动设备类型 = " + deviceType);
            DebugLog.getDetail().info("联动设备ID = " + device.getDeviceId());
            // Device type 22 falls back to value 30 and key action 3; type 23 falls back to value
            // 90 and key action 3 and uses status type 2.
            if (deviceType == 22) {
                linkageValue = linkageValue == -1 ? 30 : linkageValue;
                keyAction = keyAction == -1 ? 3 : keyAction;
            } else if (deviceType == 23) {
                statusType = 2;
                linkageValue = linkageValue == -1 ? 90 : linkageValue;
                keyAction = keyAction == -1 ? 3 : keyAction;
            } else if (deviceType == 30 || deviceType == 67) {
                // For device types 30 and 67 the condition becomes linkage type 3 with key number
                // 1, key action 1 only for condition type 32, and value, condition and status type
                // all 0.
                condition.setKeyNo(1);
                condition.setUid(device.getUid());
                if (linkageTypeIn == 32) {
                    condition.setKeyAction(1);
                } else {
                    condition.setKeyAction(0);
                }
                statusType = 0;
                condition.setLinkageType(3);
                condition.setAuthorizedId("");
                linkageValue = 0;
                keyAction = 0;
            } else if (deviceType == 18) {
                // Device type 18 falls back to value 3 and key action 4 with status type 1.
                statusType = 1;
                linkageValue = linkageValue == -1 ? 3 : linkageValue;
                keyAction = keyAction == -1 ? 4 : keyAction;
            } else if (deviceType == 108) {
                // For device type 108 the condition type picks the status type, 4 with fallback
                // value 1000 for type 34 or 3 with fallback 115 for type 33; other condition types
                // keep status type 1 and the given value.
                if (linkageTypeIn == 34) {
                    statusType = 4;
                    if (linkageValue == -1) {
                        linkageValue = 1000;
                    }
                } else if (linkageTypeIn == 33) {
                    statusType = 3;
                    if (linkageValue == -1) {
                        linkageValue = 115;
                    }
                }
                keyAction = keyAction == -1 ? 4 : keyAction;
            } else if ((deviceType == 107 || deviceType == 125) && linkageTypeIn == 36) {
                // Status type for condition type 36 on devices 107 and 125 is built from three bit
                // fields by NumberConvert.combineBits3.
                statusType = NumberConvert.combineBits3(1, 5, 3, 5, 2, 3);
                keyAction = 0;
            } else {
                keyAction = 0;
            }
            // Key action is stored as the condition code, and the device id, uid, status type and
            // value are filled in for every device type.
            condition.setCondition(keyAction);
            condition.setDeviceId(device.getDeviceId());
            condition.setStatusType(statusType);
            condition.setValue(linkageValue);
            condition.setUid(device.getUid());
            // Type-30 devices keep the empty authorized id set above; all other devices, type 67
            // included, get the uids worked out at the start.
            if (deviceType != 30) {
                condition.setAuthorizedId(uids);
            }
        } else if (device == null && linkageTypeIn == 35) {
            condition.setLinkageType(4);
            condition.setCondition(0);
            condition.setDeviceId("");
            condition.setUid("");
            condition.setAuthorizedId(uids);
            // With exactly three time points they are read as week, hour and minute; for example
            // {0, 8, 15} gives time 8*3600 + 15*60 = 29700 packed with week 0.
            if (inputTimePoints != null && inputTimePoints.length == 3) {
                int weekAndTime = packWeekAndTime(inputTimePoints[0], inputTimePoints[1] * 3600 + inputTimePoints[2] * 60);
                condition.setValue(weekAndTime);
            } else {
                // Without valid time points the current hour and minute are used with week 0.
                int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                int minute = Calendar.getInstance().get(Calendar.MINUTE);
                int time = hour * 3600 + minute * 60;
                int weekAndTime = packWeekAndTime(0, time);
                condition.setValue(weekAndTime);
            }
            condition.setStatusType(0);
            condition.setUid("");

        } else if (linkageTypeIn == 37) {
            // This branch is reached only with a null device, since any non-null device takes the
            // first branch whatever the type.
            condition.setLinkageType(5);
            if (jsonObject == null) {
                throw new IllegalArgumentException("the param jsonobject for linkagecondition ep park  must not be null");
            }
            // A missing or other condition value becomes 5; only 5 and 6 are kept as given.
            int conditionValue = jsonObject.optInt("condition");
            conditionValue = (conditionValue == 5 || conditionValue == 6) ? conditionValue : 5;
            condition.setCondition(conditionValue);
            condition.setDeviceId(jsonObject.optString("deviceId"));
            condition.setUid(jsonObject.optString("uid"));
            condition.setAuthorizedId(jsonObject.optString("authorizedId"));
            condition.setValue(linkageValue);
            condition.setStatusType(0);
        } else {
            // Here the returned condition carries only linkage type 0 and the fields a new
            // LinkageCondition starts with.
            DebugLog.getComm().error("getDefaultLinkageCondition1()-device is null.");
        }
        return condition;
    }

    /**
     * Gets default value.
     *
     * @param type the type
     * @return the default value
     */
    public static int getDefaultValue(int type) {
        // The paired condition types match resolveConditionType: the one chosen for status 0 gets
        // 0 and its partner gets 1; for example type 11 gives 0 and type 10 gives 1.
        int value = 0;
        switch (type) {
            case 1:
            case 4:
            case 11:
            case 13:
            case 15:
            case 17:
            case 22:
            case 23:
            case 25:
            case 26:
            case 31:
                break;
            case 3:
            case 5:
            case 10:
            case 12:
            case 14:
            case 16:
            case 18:
            case 21:
            case 24:
            case 27:
            case 29:
            case 30:
                value = 1;
                break;
            case 7:
                value = 90;
                break;
            case 8:
                value = 30;
                break;
            case 19:
            case 20:
                value = 3;
                break;
            case 33:
                value = 115;
                break;
            case 34:
                value = 1000;
                break;
            case 36:
                value = 1;
                break;
            default:
                // -1 serves as "no default" and is what createConditionDetailed tests for before
                // choosing per-device values.
                value = -1;
                break;
        }
        return value;
    }

    /***
     * 获取跟联动条件类型有关的设备类型列表
     *
     * @param linkageType 联动条件类型
     */
    public static List<Integer> getRelatedDeviceTypes(int linkageType) {
        // Reverses resolveConditionType for directly added devices; types reached only through
        // sub-devices, such as 21 to 27, and types with no device give an empty list.
        List<Integer> types = new ArrayList<>();
        switch (linkageType) {
            case 1:
                types.add(21);
                types.add(107);
                types.add(125);
                break;
            case 3:
            case 4:
                types.add(46);
                types.add(47);
                types.add(48);
                types.add(49);
                break;
            case 5:
                types.add(26);
                break;
            case 7:
                types.add(23);
                break;
            case 8:
                types.add(22);
                break;
            case 9:
            case 32:
                types.add(30);
                break;
            case 10:
            case 11:
                types.add(55);
                break;
            case 12:
            case 13:
                types.add(27);
                break;
            case 14:
            case 15:
                types.add(25);
                break;
            case 16:
            case 17:
                types.add(54);
                break;
            case 18:
                types.add(56);
                break;
            case 19:
                types.add(18);
                break;
            case 20:
                types.add(18);
                break;
            case 28:
                types.add(67);
                break;
            case 29:
                types.add(65);
                break;
            case 30:
            case 31:
                types.add(66);
                break;
            case 33:
            case 34:
                types.add(108);
                break;
            case 36:
                types.add(107);
                types.add(125);
                break;
            default:
                break;
        }
        return types;
    }

    /***
     * 获取联动条件类型涉及到的子设备类型列表
     *
     * @param linkageType 联动条件类型
     */
    public static List<Integer> getLinkageDeviceTypes(int linkageType) {
        // Lists the sub-device types, as collected from type-93 devices in
        // getSupportedConditionTypes, that can produce each condition type; other types give an
        // empty list.
        List<Integer> types = new ArrayList<>();
        switch (linkageType) {
            case 3:
            case 4:
                types.add(46);
                types.add(47);
                types.add(48);
                types.add(49);
                break;
            case 5:
                types.add(26);
                break;
            case 12:
            case 13:
                types.add(27);
                break;
            case 14:
            case 15:
                types.add(25);
                break;
            case 16:
            case 17:
                types.add(54);
                break;
            case 18:
            case 23:
                types.add(56);
                break;
            case 21:
            case 22:
                types.add(95);
                break;
            case 24:
            case 25:
                types.add(96);
                break;
            case 26:
            case 27:
                types.add(-1);
                break;
            default:
                break;
        }
        return types;
    }


    /**
     * 把成员名称用引号括起并以逗号分隔，再拼接上后缀
     *
     * @param familyId   家庭id
     * @param memberId   成员id列表
     * @param descSuffix 后缀
     */
    public static String buildQuotedValues(String familyId, List<String> memberId, String descSuffix) {
        // With members a and b and suffix " X" the result is the quoted, comma-joined display
        // names followed by " X"; a null or empty member list gives just the suffix.
        StringBuilder builder = new StringBuilder();
        if (CollectionUtil.isNotEmpty(memberId)) {
            builder.append("\"");
            int total = memberId.size();
            for (int i = 0; i < total; i++) {
                String inputMemberId = memberId.get(i);
                // Each member is looked up by family id and member id one at a time, so a long
                // list means one DAO call per member.
                builder.append(SecurityDeviceUtil.getMemberDisplayName(FamilyMemberDao.getInstance().findMember(familyId, inputMemberId)));
                if (i < total - 1) {
                    builder.append(",");
                }
            }
            builder.append("\"");
        }
        // The suffix is added directly after the closing quote, with no separator.
        builder.append(descSuffix);
        return builder.toString();
    }
}
