/*
 * Turns linkage condition codes and device type codes into drawable and string resource ids. It
 * also formats condition times, time windows and authorized lock users for display, and edits
 * lists of LinkageCondition objects for the condition editor. The icon and text lookups are plain
 * switch tables that fall back to 0 or R.string.app_name; getDeviceIcon and getDeviceText defer to
 * the sub-device tables for device type 93. The list methods change the caller's list in place and
 * also return it, except that updateLinkageConditions returns a newly built list when it is given
 * none. Authorized user ids travel as a comma-separated string on linkage-type 0, status-type 1
 * conditions: setAuthorizedIds writes it, and getAuthorizedIds and getAuthorizedUsersText read it
 * back, the latter looking users up through DoorUserBindDao or DoorUserManager.
 */
package com.zenlavex.homemate.util;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DoorUserBind;
import com.zenlavex.homemate.bo.DoorUserData;
import com.zenlavex.homemate.bo.LinkageCondition;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.DoorUserBindDao;
import com.zenlavex.homemate.dao.DoorUserManager;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.model.bind.scene.LinkageConditionHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds only static helpers and keeps no state of its own between calls; the methods that use the
 * DAOs read whatever is stored at the time of each call.
 */
public class LinkageUtils {
    /**
     * Returns the icon for a starting-condition code. The enabled flag only matters for codes 0
     * and 6, which have separate enabled and disabled drawables. Code -1 returns -1 and any
     * unlisted code returns 0, so a caller can tell an explicit no-icon code from an unknown one.
     */
    public static int getStartingConditionIcon(int conditionType, boolean enabled) {
        // This preset is kept only for codes 9 and 32, whose shared case does nothing but break.
        int resId = R.drawable.security_starting_condition_icon_allone;
        switch (conditionType) {
            case -1:
                resId = -1;
                break;
            case 0:
                if (enabled) {
                    resId = R.drawable.icon_manual_click;
                } else {
                    resId = R.drawable.icon_manual_click_disabled;
                }
                break;
            case 1:
                resId = R.drawable.security_starting_condition_icon_door;
                break;
            case 3:
                resId = R.drawable.security_starting_condition_icon_door_on;
                break;
            case 4:
                resId = R.drawable.security_starting_condition_icon_door_off;
                break;
            case 5:
                resId = R.drawable.security_starting_condition_icon_motion;
                break;
            case 6:
                if (enabled) {
                    resId = R.drawable.linkage_icon_add_n;
                } else {
                    resId = R.drawable.linkage_icon_add_d;
                }
                break;
            case 7:
                resId = R.drawable.security_starting_condition_icon_humidity;
                break;
            case 8:
                resId = R.drawable.security_starting_condition_icon_temperature;
                break;
            case 9:
            case 32:
                break;
            case 10:
            case 30:
                resId = R.drawable.security_starting_condition_icon_carbon_monoxide_alarm;
                break;
            case 11:
            case 31:
                resId = R.drawable.security_starting_condition_icon_carbon_monoxide;
                break;
            case 12:
                resId = R.drawable.security_starting_condition_icon_smoke_alarm;
                break;
            case 13:
                resId = R.drawable.security_starting_condition_icon_smoke;
                break;
            case 14:
                resId = R.drawable.security_starting_condition_icon_combustible_gas_alarm;
                break;
            case 15:
                resId = R.drawable.security_starting_condition_icon_combustible_gas;
                break;
            case 16:
                resId = R.drawable.security_starting_condition_icon_flooding_detect_alarm;
                break;
            case 17:
                resId = R.drawable.security_starting_condition_icon_flooding_detect;
                break;
            case 18:
                resId = R.drawable.security_starting_condition_icon_danger_alarm;
                break;
            case 19:
                resId = R.drawable.security_starting_condition_icon_optical;
                break;
            case 20:
                resId = R.drawable.security_starting_condition_icon_human_optical_sensor;
                break;
            case 21:
                resId = R.drawable.security_starting_condition_icon__active_infrared_intrusion_detectors_alarm;
                break;
            case 22:
                resId = R.drawable.security_starting_condition_icon__active_infrared_intrusion_detectors;
                break;
            case 23:
                resId = R.drawable.security_starting_condition_icon_danger;
                break;
            case 24:
                resId = R.drawable.security_starting_condition_icon_insert_card;
                break;
            case 25:
                resId = R.drawable.security_starting_condition_icon_pull_out_card;
                break;
            case 26:
                resId = R.drawable.security_starting_condition_icon_else_on;
                break;
            case 27:
                resId = R.drawable.security_starting_condition_icon_else_off;
                break;
            case 28:
                resId = R.drawable.icon_infrared;
                break;
            case 29:
                resId = R.drawable.icon_oxymethylene_alarm;
                break;
            case 33:
                resId = R.drawable.security_starting_condition_icon_pm25;
                break;
            case 34:
                resId = R.drawable.security_starting_condition_icon_co2;
                break;
            case 35:
                resId = R.drawable.security_starting_condition_icon_clock;
                break;
            case 36:
                resId = R.drawable.icon_mensuofanhu;
                break;
            case 37:
                resId = R.drawable.icon_car;
                break;
            case 38:
                resId = R.drawable.icon_linkage_gohome;
                break;
            case 39:
                resId = R.drawable.icon_linkage_leavehome;
                break;
            // Unlisted codes, for example 2 or 40, yield 0 rather than the preset icon.
            default:
                resId = 0;
                break;
        }
        return resId;
    }


    /**
     * Picks an icon from the device's own type code; a null device or an unlisted type yields 0.
     * Type 93 is resolved by passing the sub-device type to getSubDeviceIcon, so its result
     * follows that table instead.
     */
    public static int getDeviceIcon(Device device) {
        int resId = 0;
        if (device != null) {
            switch (device.getDeviceType()) {
                case 14:
                    resId = R.drawable.security_icon_camera;
                    break;
                case 21:
                case 107:
                    resId = R.drawable.list_icon_lock;
                    break;
                case 25:
                    resId = R.drawable.security_starting_condition_icon_combustible_gas_alarm;
                    break;
                case 26:
                    resId = R.drawable.security_starting_condition_icon_motion;
                    break;
                case 27:
                    resId = R.drawable.security_starting_condition_icon_smoke_alarm;
                    break;
                case 46:
                case 47:
                case 48:
                case 49:
                    resId = R.drawable.linkage_icon_door_on;
                    break;
                case 54:
                    resId = R.drawable.security_starting_condition_icon_flooding_detect_alarm;
                    break;
                case 55:
                    resId = R.drawable.security_starting_condition_icon_carbon_monoxide_alarm;
                    break;
                case 56:
                    resId = R.drawable.security_starting_condition_icon_danger_alarm;
                    break;
                case 93://需要根据子设备type来区分
                    resId = getSubDeviceIcon(device.getSubDeviceType());
                    break;
                default:
                    break;
            }
        }
        return resId;
    }

    /**
     * Icon table keyed by sub-device type and used by getDeviceIcon for type 93. It shares most
     * codes with getDeviceIcon but adds 95, has no entries for 14, 21, 107 or 55, and returns 0
     * for anything else.
     */
    public static int getSubDeviceIcon(int subDeviceType) {
        int resId = 0;
        switch (subDeviceType) {
            case 25:
                resId = R.drawable.security_starting_condition_icon_combustible_gas_alarm;
                break;
            case 26:
                resId = R.drawable.security_starting_condition_icon_motion;
                break;
            case 27:
                resId = R.drawable.security_starting_condition_icon_smoke_alarm;
                break;
            case 46:
            case 47:
            case 48:
            case 49:
                resId = R.drawable.linkage_icon_door_on;
                break;
            case 54:
                resId = R.drawable.security_starting_condition_icon_flooding_detect_alarm;
                break;
            case 56:
                resId = R.drawable.security_starting_condition_icon_danger_alarm;
                break;
            case 95:
                resId = R.drawable.security_starting_condition_icon__active_infrared_intrusion_detectors_alarm;
                break;
            default:
                break;
        }
        return resId;
    }

    /**
     * Maps a scene condition code to its full caption string, using the same numbering as
     * getStartingConditionIcon, so one code gives a matching icon and caption. Codes without a
     * case, such as 2, keep R.string.app_name.
     */
    public static int getSceneConditionText(int type) {
        int resId = R.string.app_name;
        switch (type) {
            case 0:
                resId = R.string.intelligent_scene_clicked;
                break;
            case 1:
                resId = R.string.intelligent_scene_lock_opened;
                break;
            case 3:
                resId = R.string.intelligent_scene_door_sensor_opened;
                break;
            case 4:
                resId = R.string.intelligent_scene_door_sensor_closed;
                break;
            case 5:
                resId = R.string.intelligent_scene_human_body_sensor_triggered;
                break;
            case 6:
                resId = R.string.intelligent_scene_add_condition;
                break;
            case 7:
                resId = R.string.intelligent_scene_humidity_condition;
                break;
            case 8:
                resId = R.string.intelligent_scene_temp_condition;
                break;
            case 9:
                resId = R.string.intelligent_scene_click_allone;
                break;
            case 10:
                resId = R.string.smart_scene_condition_co_arm;
                break;
            case 11:
                resId = R.string.smart_scene_condition_co_normal;
                break;
            case 12:
                resId = R.string.smart_scene_condition_smoke_sensor_arm;
                break;
            case 13:
                resId = R.string.smart_scene_condition_smoke_sensor_normal;
                break;
            case 14:
                resId = R.string.smart_scene_condition_flammable_gas_sensor_arm;
                break;
            case 15:
                resId = R.string.smart_scene_condition_flammable_gas_sensor_normal;
                break;
            case 16:
                resId = R.string.smart_scene_condition_water_sensor_arm;
                break;
            case 17:
                resId = R.string.smart_scene_condition_water_sensor_normal;
                break;
            case 18:
                resId = R.string.smart_scene_condition_sos;
                break;
            case 19:
                resId = R.string.intelligent_scene_luminance_condition;
                break;
            case 20:
                resId = R.string.intelligent_scene_someone_pass_and_luminance_condition;
                break;
            case 21:
                resId = R.string.intelligent_scene_infrared_arm;
                break;
            case 22:
                resId = R.string.intelligent_scene_infrared_disarm;
                break;
            case 23:
                resId = R.string.intelligent_scene_sos_disarm;
                break;
            case 24:
                resId = R.string.intelligent_scene_electric_card_in;
                break;
            case 25:
                resId = R.string.intelligent_scene_electric_card_out;
                break;
            case 26:
                resId = R.string.intelligent_scene_other_cut;
                break;
            case 27:
                resId = R.string.intelligent_scene_other_close;
                break;
            // Code 28 takes the alternate caption only when PhoneInfo reports Chinese and
            // AppConfig.AppConfig equals that exact configuration string; any other language or
            // configuration gets the generic caption.
            case 28:
                if (PhoneInfo.isChinese() && "OEM_ChuangMing".equals(AppConfig.AppConfig)) {
                    resId = R.string.intelligent_scene_click_chuangming_allone_pro;
                } else {
                    resId = R.string.intelligent_scene_click_allone_pro;
                }
                break;
            case 29:
                resId = R.string.intelligent_scene_formalin_detector_arm;
                break;
            case 30:
                resId = R.string.intelligent_scene_co_detector_arm;
                break;
            case 31:
                resId = R.string.intelligent_scene_co_detector_disarm;
                break;
            case 32:
                resId = R.string.intelligent_scene_double_click_allone;
                break;
            case 33:
                resId = R.string.intelligent_scene_xinfeng_panel_pm_arm;
                break;
            case 34:
                resId = R.string.intelligent_scene_xinfeng_panel_co2_arm;
                break;
            case 35:
                resId = R.string.timing;
                break;
            case 36:
                resId = R.string.ble_lock_open_safe_mode;
                break;
            case 37:
                resId = R.string.intelligent_conditions_ep_parking;
                break;
            case 38:
                resId = R.string.at_home;
                break;
            case 39:
                resId = R.string.automation_leave_home;
                break;
            default:
                break;
        }
        return resId;
    }

    /**
     * Caption table keyed by sub-device type and paired with getSubDeviceIcon. Unlisted types keep
     * R.string.app_name, whereas the icon table returns 0 for them.
     */
    public static int getSubDeviceText(int subDeviceType) {
        int resId = R.string.app_name;
        switch (subDeviceType) {
            case 25:
                resId = R.string.intelligent_scene_flammable;
                break;
            case 26:
                resId = R.string.security_scene_human_body_sensor_triggered;
                break;
            case 27:
                resId = R.string.intelligent_scene_smoke;
                break;
            case 46:
            case 47:
            case 48:
            case 49:
                resId = R.string.intelligent_scene_door_sensor_opened2;
                break;
            case 54:
                resId = R.string.intelligent_scene_water;
                break;
            case 56:
                resId = R.string.intelligent_scene_sos;
                break;
            case 95:
                resId = R.string.intelligent_scene_infrared_device_arm;
                break;
            default:
                break;
        }
        return resId;
    }

    /**
     * Caption for a device based on its type code; null devices and unlisted types fall back to
     * R.string.app_name, and type 93 defers to getSubDeviceText. Several types share one caption,
     * for example 21 and 107 both map to the lock text.
     */
    public static int getDeviceText(Device device) {
        int resId = R.string.app_name;
        if (device != null) {
            switch (device.getDeviceType()) {
                case 14:
                case 27:
                    resId = R.string.intelligent_scene_smoke;
                    break;
                case 21:
                case 107:
                    resId = R.string.intelligent_scene_lock;
                    break;
                case 25:
                    resId = R.string.intelligent_scene_flammable;
                    break;
                case 26:
                    resId = R.string.security_scene_human_body_sensor_triggered;
                    break;
                case 46:
                case 47:
                case 48:
                case 49:
                    resId = R.string.intelligent_scene_door_sensor_opened2;
                    break;
                case 54:
                    resId = R.string.intelligent_scene_water;
                    break;
                case 55:
                    resId = R.string.intelligent_scene_co;
                    break;
                case 56:
                    resId = R.string.intelligent_scene_sos;
                    break;
                case 93://需要根据子类型来辨别
                    resId = getSubDeviceText(device.getSubDeviceType());
                    break;
                default:
                    break;
            }
        }
        return resId;
    }

    /***小联动条件文案**/
    public static int getMiniConditionText(int type) {
        // Codes 11, 13, 15, 22, 23 and 31 fall into an empty case and keep this preset. Codes with
        // no case at all, such as 2 or 35, get R.string.app_name from the default branch instead.
        int resId = R.string.smart_scene_condition_arm_to_noraml;
        switch (type) {
            case 0:
                resId = R.string.intelligent_scene_condition_mini_clicked;
                break;
            case 1:
                resId = R.string.intelligent_scene_condition_mini_lock_opened;
                break;
            case 3:
                resId = R.string.intelligent_scene_condition_mini_door_sensor_opened;
                break;
            case 4:
                resId = R.string.intelligent_scene_condition_mini_door_sensor_closed;
                break;
            case 5:
                resId = R.string.intelligent_scene_condition_mini_human_body_sensor_triggered;
                break;
            case 6:
                resId = R.string.intelligent_scene_condition_mini_add_condition;
                break;
            case 7:
                resId = R.string.intelligent_scene_condition_humi;
                break;
            case 8:
                resId = R.string.intelligent_scene_condition_temp;
                break;
            case 9:
                resId = R.string.intelligent_scene_single_click;
                break;
            case 10:
            case 12:
            case 14:
            case 29:
            case 30:
                resId = R.string.smart_scene_condition_arm;
                break;
            case 11:
            case 13:
            case 15:
            case 22:
            case 23:
            case 31:
                break;
            case 16:
                resId = R.string.smart_scene_condition_water_arm;
                break;
            case 17:
                resId = R.string.smart_scene_condition_water_arm_to_noraml;
                break;
            case 18:
                resId = R.string.smart_scene_condition_sos_arm;
                break;
            case 19:
                resId = R.string.intelligent_scene_condition_luminance;
                break;
            case 20:
                resId = R.string.intelligent_scene_condition_human_pass_and_luminance;
                break;
            case 21:
                resId = R.string.intelligent_scene_infrared_device_arm;
                break;
            case 24:
                resId = R.string.intelligent_scene_electric_device_card_in;
                break;
            case 25:
                resId = R.string.intelligent_scene_electric_device_card_out;
                break;
            case 26:
                resId = R.string.intelligent_scene_other_device_cut;
                break;
            case 27:
                resId = R.string.intelligent_scene_other_device_close;
                break;
            case 28:
                resId = R.string.intelligent_scene_preess;
                break;
            case 32:
                resId = R.string.intelligent_scene_double_click;
                break;
            case 33:
                resId = R.string.intelligent_scene_xinfeng_pm;
                break;
            case 34:
                resId = R.string.intelligent_scene_xinfeng_co2;
                break;
            case 36:
                resId = R.string.intelligent_scene_ble_lock_safe_mode;
                break;
            default:
                resId = R.string.app_name;
                break;
        }
        return resId;
    }

    /**
     * Returns the formatted clock time of a linkage-type 4 condition, and an empty string for a
     * null condition or any other type. LinkageConditionHelper.extractTime unpacks the stored
     * value into a count that is treated as seconds since midnight and split into hours and
     * minutes. For example, 27000 gives hour 7 and minute 30, which TimeFormatUtils then formats
     * for the context.
     */
    public static String getConditionTimeText(Context context, LinkageCondition condition) {
        String text = "";
        if (condition != null) {
            int type = condition.getLinkageType();
            int value = condition.getValue();
            if (type == 4) {
                int time = LinkageConditionHelper.extractTime(value);
                int hour = time / 3600;
                // The remainder after whole hours, divided by 60, drops any leftover seconds; 3725
                // gives 125, which gives minute 2.
                int minute = time % 3600 / 60;
                text = TimeFormatUtils.formatTime(context, hour, minute);
            }
        }
        return text;
    }

    /**
     * Returns the week part of a type-4 condition, read from its packed value by
     * LinkageConditionHelper.extractWeek. A null condition or any other type gets 0xff (255)
     * instead, so 255 is what comes back whenever no type-4 condition is given.
     */
    public static int getConditionParam(LinkageCondition condition) {
        int param = 0xff;
        if (condition != null) {
            int type = condition.getLinkageType();
            int value = condition.getValue();
            if (type == 4) {
                param = LinkageConditionHelper.extractWeek(value);
            }
        }
        return param;
    }

    /**
     * Builds a caption for the active time window from linkage-type 1 conditions: condition 3
     * supplies the start and condition 4 the end, each stored as seconds since midnight. When
     * several conditions match, the last one in the list wins. The two times are formatted, split
     * back into hour and minute, and compared to pick one of three captions.
     */
    public static String getTimeRangeText(Context context, List<LinkageCondition> conditions) {
        String start = "";
        String end = "";
        if (conditions != null && conditions.size() > 0) {
            for (LinkageCondition condition : conditions) {
                int type = condition.getLinkageType();
                int conType = condition.getCondition();
                int value = condition.getValue();
                if (type == 1) {
                    if (conType == 3) {
                        // Seconds are turned into hour and minute the same way as in
                        // getConditionTimeText; for example, 79200 becomes hour 22, minute 0.
                        start = TimeFormatUtils.formatTime(context, value / 3600, value % 3600 / 60);
                    } else if (conType == 4) {
                        end = TimeFormatUtils.formatTime(context, value / 3600, value % 3600 / 60);
                    }
                }
            }
        }
        // A missing start or end defaults to 00:00, so a list with neither gives 00:00 to 00:00,
        // which the equality branch below reports as all day.
        start = TextUtils.isEmpty(start) ? "00:00" : start;
        end = TextUtils.isEmpty(end) ? "00:00" : end;
        // Re-parsing expects the formatted text to have a colon between hour and minute. If either
        // split gives fewer than two parts, the method returns an empty string instead of a
        // caption.
        String[] startArray = start.split(":");
        String[] endArray = end.split(":");
        if (startArray.length > 1 && endArray.length > 1) {
            String timerange = "";
            int startHour = NumberUtil.toIntegerOrZero(startArray[0]);
            int startMinute = NumberUtil.toIntegerOrZero(startArray[1]);
            int endHour = NumberUtil.toIntegerOrZero(endArray[0]);
            int endMinute = NumberUtil.toIntegerOrZero(endArray[1]);

            // A start later than the end means the window crosses midnight. For example, start
            // 22:00 and end 06:00 give 22 > 6, so the next-day caption is used.
            boolean gtOneDay = startHour > endHour || (startHour == endHour && startMinute > endMinute);
            if (gtOneDay) {
                timerange = String.format(context.getString(R.string.remind_time_to_next_day),
                        TimeFormatUtils.formatTime(context, startHour, startMinute),
                        TimeFormatUtils.formatTime(context, endHour, endMinute));
            } else if (endHour == startHour && endMinute == startMinute) {
                // Equal start and end, such as 08:00 to 08:00, is shown as the whole day rather
                // than as an empty window.
                timerange = context.getString(R.string.time_interval_all_day);
            } else {
                // An ordinary same-day window, for example 08:00 to 18:00, uses the plain
                // start-to-end caption.
                timerange = String.format(context.getString(R.string.remind_time_to),
                        TimeFormatUtils.formatTime(context, startHour, startMinute),
                        TimeFormatUtils.formatTime(context, endHour, endMinute));
            }
            return timerange;
        }
        return "";
    }


    /**
     * Returns the value of the linkage-type 2 condition whose condition code is 0. It returns 0xff
     * (255) when the list is null, empty or has no such entry, and with several matches the last
     * one wins. applyTimeRangeValues writes this same field back.
     */
    public static int getDelayValue(List<LinkageCondition> conditions) {
        int delayValue = 0xff;
        if (conditions != null && conditions.size() > 0) {
            for (LinkageCondition condition : conditions) {
                int type = condition.getLinkageType();
                int conType = condition.getCondition();
                int value = condition.getValue();
                if (type == 2) {
                    if (conType == 0) {
                        delayValue = value;
                    }
                }
            }
        }
        return delayValue;
    }

    /**
     * Builds a new condition that points at the given device and linkage, with value 1 and status
     * type 1. The device must not be null, because its fields are read without a check. Device
     * types 21 and 107 get a preset comma-separated authorized id list, and every other type
     * leaves it unset.
     */
    public static LinkageCondition createDeviceCondition(Device device,String linkageId) {
        LinkageCondition condition = new LinkageCondition();
        condition.setUid(device.getUid());
        condition.setDeviceId(device.getDeviceId());
        condition.setValue(1);
        condition.setLinkageId(linkageId);
        if (device.getDeviceType() == 21) {
            condition.setAuthorizedId("-2,-3,-5,-7,-9");
        } else if (device.getDeviceType() == 107) {
            condition.setAuthorizedId("-2,-3,-7,-9,-10");
        }
        condition.setStatusType(1);
        return condition;
    }

    /**
     * Overload with no JSON target, so isMatchingCondition never matches and an existing entry can
     * only be found by device or by the device-less type-4 rule.
     */
    public static List<LinkageCondition> updateLinkageConditions(Device device,
                                                                 List<LinkageCondition> conditions, int conditionType, int... value) {
        return updateLinkageConditions(device, conditions, conditionType, null, value);
    }

    /**
     * Adds or replaces the condition for conditionType in the caller's list and returns that list.
     * When the input is null or empty, it returns a new list from
     * LinkageConditionHelper.createConditions instead. A matching entry is found by scanning a
     * copy; its identity fields are saved, it is removed, and a freshly built condition goes back
     * in at the same index so list order is kept. The device may be null, in which case matching
     * works with an empty device id.
     */
    public static List<LinkageCondition> updateLinkageConditions(Device device,
                                                                 List<LinkageCondition> conditions, int conditionType, JSONObject target, int... value) {

        DebugLog.getDefaultLogger().debug("conditionType=" + conditionType);

        // This is the same list object as the argument, so the removal and insertion below change
        // the caller's list directly.
        List<LinkageCondition> configConditions = conditions;
        if (configConditions != null && configConditions.size() > 0) {
            DebugLog.getTraceLogger().info("修改联动");
            // The loop runs over a copy so the matched entry can be removed from configConditions
            // without touching the list being iterated.
            List<LinkageCondition> conditionList = new ArrayList<>();
            conditionList.addAll(configConditions);
            // Both index and originalValue stay -1 unless a match is found; an index of -1 later
            // means append at the end.
            int index = -1;
            int originalValue = -1;
            int condition = 0;
            LinkageCondition originalCondition = null;
            String deviceId = "";
            String linkageId = "";
            if (device != null) {
                deviceId = device.getDeviceId();
                // Device types 108, 18, 22 and 23 start with condition -1 instead of 0; a matched
                // existing entry can still overwrite that below.
                if (device.getDeviceType() == 108 || device.getDeviceType() == 18 || device.getDeviceType() == 22
                        || device.getDeviceType() == 23) {
                    condition = -1;
                }
            }
            // Only conditions whose linkage type appears in
            // LinkageConditionHelper.getSupportedLinkageTypes are candidates for replacement.
            List<Integer> linkageTypeList = LinkageConditionHelper.getSupportedLinkageTypes();
            // 找出同设备ID的条件
            for (LinkageCondition linkageCondition : conditionList) {
                int linkageType = linkageCondition.getLinkageType();
                // Keeps the linkage id of the first scanned condition that has one, as a fallback
                // for the new condition. Because the loop stops at a match, only entries up to and
                // including the match are consulted.
                if (TextUtils.isEmpty(linkageId)) {
                    linkageId = linkageCondition.getLinkageId();
                }
                if (linkageTypeList.contains(linkageType)) {
                    // An entry counts as existing in any of three ways. First, with no device id,
                    // it is a type-4 entry and conditionType is 35, the code captioned
                    // R.string.timing. Second, it matches the JSON target through
                    // isMatchingCondition. Third, it belongs to the same device and
                    // LinkageConditionHelper.resolveConditionType maps it back to conditionType.
                    // An empty device id never counts as the same device.
                    boolean isSameDevice = !TextUtils.isEmpty(deviceId) && deviceId.equals(linkageCondition.getDeviceId());//是否为同个设备
                    //根据来源判断是否存在
                    boolean isExistent = (TextUtils.isEmpty(deviceId) && linkageType == 4 && conditionType == 35)
                            || isMatchingCondition(conditionType, linkageCondition, target)
                            || (isSameDevice && LinkageConditionHelper.resolveConditionType(linkageCondition, device, false) == conditionType);
                    DebugLog.getTraceLogger().info("该条联动已经存在：" + isExistent);
                    // 找出同设备ID的条件跳出循环
                    if (isExistent) {
                        // The snapshot keeps the identity fields and the condition code but not
                        // the value, which is saved separately in originalValue for
                        // createConditionDetailed.
                        originalCondition = new LinkageCondition();
                        if (configConditions.contains(linkageCondition)) {
                            // For codes 19 and 20, a stored condition of 0 does not replace the
                            // preset, so the -1 or 0 chosen above survives. Every other code takes
                            // the stored condition as it is.
                            if (conditionType == 19 || conditionType == 20) {
                                if (linkageCondition.getCondition() != 0) {
                                    condition = linkageCondition.getCondition();
                                }
                            } else {
                                condition = linkageCondition.getCondition();
                            }
                            originalValue = linkageCondition.getValue();
                            originalCondition.setCondition(linkageCondition.getCondition());
                            originalCondition.setLinkageType(linkageCondition.getLinkageType());
                            originalCondition.setUid(linkageCondition.getUid());
                            originalCondition.setDeviceId(linkageCondition.getDeviceId());
                            originalCondition.setAuthorizedId(linkageCondition.getAuthorizedId());
                            originalCondition.setLinkageConditionId(linkageCondition.getLinkageConditionId());
                            originalCondition.setLinkageId(linkageCondition.getLinkageId());
                            originalCondition.setUpdateTime(linkageCondition.getUpdateTime());
                            originalCondition.setCreateTime(linkageCondition.getCreateTime());
                            // The position is read before removal so the replacement can be
                            // inserted back at the same place.
                            index = configConditions.indexOf(linkageCondition);
                            configConditions.remove(linkageCondition);
                            // Only the first match is replaced; any later entries that would also
                            // match stay in the list untouched.
                            break;
                        }
                    }
                }
            }
            // Builds the replacement from the device, the earlier value (-1 when nothing matched),
            // the chosen condition code, the target and the varargs values.
            LinkageCondition linkageCondition = LinkageConditionHelper.createConditionDetailed(device, originalValue, condition, conditionType, target, value);

            if (originalCondition != null) {
                // The new condition inherits the old entry's linkage id whenever a match was
                // found, even if the identity check below fails.
                linkageCondition.setLinkageId(originalCondition.getLinkageId());
                // 同设备ID的条件赋值
                boolean isSame = (!TextUtils.isEmpty(deviceId) && deviceId.equals(originalCondition.getDeviceId())) ||
                        (device == null && conditionType == 35 && TextUtils.isEmpty(originalCondition.getDeviceId()))
                        || isMatchingCondition(conditionType, originalCondition, target);
                // Identity fields are carried over only for the same device, for a device-less
                // match with conditionType 35, or for a JSON target match. In those cases the
                // edited entry keeps its condition id and timestamps.
                if (isSame) {
                    linkageCondition.setLinkageConditionId(originalCondition.getLinkageConditionId());
                    linkageCondition.setCreateTime(originalCondition.getCreateTime());
                    linkageCondition.setUpdateTime(originalCondition.getUpdateTime());
                    // An empty or literal "null" authorized id is not copied, so the new condition
                    // keeps whatever authorized id the builder gave it.
                    if (!TextUtils.isEmpty(originalCondition.getAuthorizedId()) && !"null".equals(originalCondition.getAuthorizedId())) {
                        linkageCondition.setAuthorizedId(originalCondition.getAuthorizedId());
                    }
                }

            }
            // Falls back to the linkage id found during the scan when neither the builder nor a
            // matched entry supplied one.
            if (TextUtils.isEmpty(linkageCondition.getLinkageId())) {
                linkageCondition.setLinkageId(linkageId);
            }
            // 存在则更新并放在同样的位置，不存在则新添加
            if (index != -1) {
                configConditions.add(index, linkageCondition);
            } else {
                configConditions.add(linkageCondition);
            }
        } else {
            DebugLog.getTraceLogger().info("创建联动，选择联动条件，初始化联动条件");
            // With no existing conditions a fresh list is built, so the caller's own reference is
            // not filled and the return value must be used.
            configConditions = LinkageConditionHelper.createConditions(device, conditionType, target, value);
        }
        return configConditions;
    }

    /**
     * 条件类型为37时，判断联动条件是否为与target的uid、deviceId、condition都相同的设备条件
     *
     * @param conditionType    条件类型
     * @param linkageCondition 联动条件
     * @param target           包含uid、deviceId、condition的判断内容
     * @return
     */
    private static boolean isMatchingCondition(int conditionType, LinkageCondition linkageCondition, JSONObject target) {
        boolean result = false;
        if (linkageCondition != null && target != null) {
            // optString gives an empty string for a missing key, and an empty uid or device id
            // never matches, so a target lacking either always yields false.
            String targetUid = target.optString("uid");
            boolean isSameUid = !TextUtils.isEmpty(targetUid) && targetUid.equals(linkageCondition.getUid());

            String targetDeviceId = target.optString("deviceId");
            boolean isSameDevice = !TextUtils.isEmpty(targetDeviceId) && targetDeviceId.equals(linkageCondition.getDeviceId());//是否为同个设备

            // optInt yields 0 for a missing or non-numeric condition key, so such a target can
            // only match a stored condition of 0.
            int targetCondition = target==null? -1:target.optInt("condition");
            boolean isSameCondition = linkageCondition.getCondition() == targetCondition;

            // All five checks must hold. Any conditionType other than 37, or a linkage type other
            // than 5, returns false whatever the target holds.
            result = isSameDevice && conditionType == 37
                    && linkageCondition.getLinkageType() == 5
                    && isSameUid && isSameCondition;
        }
        return result;
    }

    /**
     * 判断联动条件是否相同，避免联动中重复添加一模一样的条件
     * 目前只判断几个特别的条件
     *
     * @param one
     * @param two
     * @return true相同，false不相同，可以添加
     */
    public static boolean isSameCondition(LinkageCondition one, LinkageCondition two) {
        // Only pairs where both have linkage type 6, or both have type 7, with equal condition
        // codes are compared further. Every other pair is reported as different, so it may be
        // added.
        boolean result = false;
        if (one != null && two != null) {
            // Type 6 pairs with the same condition code are duplicates when their device ids are
            // equal, as compared by NumberSpeller.isEqualNullSafe.
            if (one.getLinkageType() == 6
                    && two.getLinkageType() == 6
                    && one.getCondition() == two.getCondition()) {
                //不同设备可以添加
                result = NumberSpeller.isEqualNullSafe(one.getDeviceId(), two.getDeviceId());
            }else if (one.getLinkageType() == 7
                    && two.getLinkageType() == 7
                    && one.getCondition() == two.getCondition()) {
                //同设备同授权id不可以添加
                boolean isSameDeivce = NumberSpeller.isEqualNullSafe(one.getDeviceId(), two.getDeviceId());
                // Type 7 pairs count as duplicates only when both the device id and the authorized
                // id are equal, so the same device with a different authorized id list may still
                // be added.
                boolean isSameId=NumberSpeller.isEqualNullSafe(one.getAuthorizedId(),two.getAuthorizedId());
                return isSameDeivce&&isSameId;
            }

        }
        return result;
    }

    /**
     * Writes a time window and a delay back into the given conditions and returns the same list.
     * Type-1 condition 3 gets the start, type-1 condition 4 gets the end, and type-2 condition 0
     * gets the value argument. Start and end are colon-separated hour and minute strings converted
     * to seconds since midnight; for example, "07:30" becomes 7*3600 + 30*60 = 27000. Entries of
     * other kinds are left untouched, and no entries are added.
     */
    public static List<LinkageCondition> applyTimeRangeValues(List<LinkageCondition> conditions,
                                                              String start, String end, int value) {
        // Empty strings default to 00:00. If either string lacks a colon, all four parts stay 0,
        // so both bounds are stored as 0 seconds.
        start = TextUtils.isEmpty(start) ? "00:00" : start;
        end = TextUtils.isEmpty(end) ? "00:00" : end;
        String[] startArray = start.split(":");
        String[] endArray = end.split(":");
        int startHour = 0;
        int startMinute = 0;
        int endHour = 0;
        int endMinute = 0;
        if (startArray.length > 1 && endArray.length > 1) {
            startHour = NumberUtil.toIntegerOrZero(startArray[0]);
            startMinute = NumberUtil.toIntegerOrZero(startArray[1]);
            endHour = NumberUtil.toIntegerOrZero(endArray[0]);
            endMinute = NumberUtil.toIntegerOrZero(endArray[1]);
        }
        if (conditions != null && conditions.size() > 0) {
            for (LinkageCondition condition : conditions) {
                int type = condition.getLinkageType();
                int conType = condition.getCondition();
                if (type == 1) {
                    if (conType == 3) {
                        condition.setValue(startHour * 3600 + startMinute * 60);
                    } else if (conType == 4) {
                        condition.setValue(endHour * 3600 + endMinute * 60);
                    }
                } else if (type == 2) {
                    if (conType == 0) {
                        condition.setValue(value);
                    }
                }
            }
        }
        return conditions;
    }

    /**
     * Collects authorized user ids from the linkage-type 0, status-type 1 conditions that belong
     * to deviceId, parsing each comma-separated piece with Integer.valueOf. A non-numeric or blank
     * piece, as in "1,,2", makes it throw NumberFormatException. An empty deviceId matches nothing
     * and gives an empty list, and an id found in several conditions is added once per occurrence.
     */
    public static List<Integer> getAuthorizedIds(String deviceId, List<LinkageCondition> conditions) {
        List<Integer> users = new ArrayList<>();
        if (conditions != null && conditions.size() > 0) {
            for (LinkageCondition condition : conditions) {
                int linkType = condition.getLinkageType();
                String authId = condition.getAuthorizedId();
                if (linkType == 0
                        && condition.getStatusType() == 1) {
                    if (!TextUtils.isEmpty(deviceId) && deviceId.equals(condition.getDeviceId())) {
                        if (!StringUtil.isEmpty(authId)) {
                            String[] ids = authId.split(",");
                            for (int i = 0; i < ids.length; i++) {
                                users.add(Integer.valueOf(ids[i]));
                            }
                        } else {
                            // -1表示所有用户
                            users.add(Integer.valueOf(-1));
                        }
                    }
                }
            }
        }
        return users;
    }

    /**
     * Builds the display text of authorized users for deviceId, gathering ids exactly as
     * getAuthorizedIds does. If -1 is among them, the all-users caption is returned. Otherwise
     * names come from getLockUsersText for devices that DeviceCapabilities.isType107Device
     * accepts, and from getDoorUsersText for all others.
     */
    public static String getAuthorizedUsersText(Context context, String deviceId, List<LinkageCondition> conditions) {
        List<Integer> users = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        if (conditions != null && conditions.size() > 0) {
            for (LinkageCondition condition : conditions) {
                int linkType = condition.getLinkageType();
                String authId = condition.getAuthorizedId();
                if (linkType == 0
                        && condition.getStatusType() == 1) {
                    if (!TextUtils.isEmpty(deviceId) && deviceId.equals(condition.getDeviceId())) {
                        if (!StringUtil.isEmpty(authId)) {
                            String[] ids = authId.split(",");
                            for (int i = 0; i < ids.length; i++) {
                                users.add(Integer.valueOf(ids[i]));
                            }
                        } else {
                            users.add(Integer.valueOf(-1));
                        }
                    }
                }
            }
        }
        if (users.contains(-1)) {
            sb.append(context.getResources().getString(R.string.intelligent_scene_all_users));
        } else {
            // A null device makes either helper return an empty string. Otherwise each name ends
            // with a space, and the substring step below drops the last character; a one-character
            // result becomes empty.
            Device device = DeviceDao.getInstance().getDeviceById(deviceId);
            String doorUsers = "";
            if (DeviceCapabilities.isType107Device(device)) {
                doorUsers = getLockUsersText(context, device, users);
            } else {
                doorUsers = getDoorUsersText(context, device, users);
            }
            // 去掉末尾的空格
            sb.append(doorUsers.substring(0, doorUsers.length() - 1 > 0 ? doorUsers.length() - 1 : 0));
        }
        return sb.toString();
    }

    /**
     * Lists the lock user bindings whose authorized id is in users, each followed by a space. A
     * binding without a name shows the R.string.linkage_action_no caption with the lock number in
     * parentheses. When nothing matches, the text is that caption alone, so a non-null device
     * never gets an empty result.
     */
    private static String getLockUsersText(Context context, Device device, List<Integer> users) {
        if (device == null) {
            DebugLog.getDefaultLogger().error("the device is null");
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Bindings are looked up by the device's getExtAddr value, whereas getDoorUsersText looks
        // users up by device id.
        List<DoorUserBind> binds = DoorUserBindDao.getInstance().getDoorUserBinds(device.getExtAddr());
        for (DoorUserBind bind : binds) {
            if (users.contains(bind.getAuthorizedId())) {
                if (TextUtils.isEmpty(bind.getName())) {
                    sb.append(context.getString(R.string.linkage_action_no) + "(" + context.getString(R.string.lock_number)
                            + bind.getAuthorizedId() + ") ");
                } else {
                    sb.append(bind.getName() + " ");
                }
            }
        }
        if (sb.length() <= 0) {
            sb.append(context.getString(R.string.linkage_action_no)).append(" ");
        }
        return sb.toString();
    }

    /**
     * Same shape as getLockUsersText but reads DoorUserData from DoorUserManager by device id.
     * Named users of type 4 are shown by name only. Other named users also get the lock number in
     * parentheses, so a user named A with id 3 becomes A followed by "(", the R.string.lock_number
     * caption, 3 and ")".
     */
    private static String getDoorUsersText(Context context, Device device, List<Integer> users) {
        if (device == null) {
            DebugLog.getDefaultLogger().error("the device is null");
            return "";
        }
        StringBuilder sb = new StringBuilder();
        List<DoorUserData> binds = DoorUserManager.getInstance().getDoorUsers(device.getDeviceId());
        for (DoorUserData bind : binds) {
            if (users.contains(bind.getAuthorizedId())) {
                if (TextUtils.isEmpty(bind.getName())) {
                    sb.append(context.getString(R.string.linkage_action_no) + "(" + context.getString(R.string.lock_number)
                            + bind.getAuthorizedId() + ") ");
                } else {
                    if (bind.getType() == 4) {
                        sb.append(bind.getName() + " ");
                    } else {
                        sb.append(bind.getName() + "(" + context.getString(R.string.lock_number) + bind.getAuthorizedId() + ")" + " ");
                    }
                }
            }
        }
        // Fallback so a device with no matching users still shows a caption; its trailing space is
        // what getAuthorizedUsersText trims.
        if (sb.length() <= 0) {
            sb.append(context.getString(R.string.linkage_action_no)).append(" ");
        }
        return sb.toString();
    }

    /**
     * Joins users into a comma-separated string and stores it on every linkage-type 0, status-type
     * 1 condition of deviceId, returning the same list. For users [3, 5] the builder holds "3,5,"
     * and cutting the last character gives "3,5". A null or empty users list stores an empty
     * string.
     */
    public static List<LinkageCondition> setAuthorizedIds(List<LinkageCondition> conditions,
                                                          String deviceId, List<Integer> users) {
        String authIds = "";
        if (users != null && users.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (Integer id : users) {
                sb.append(id + ",");
            }
            String temp = sb.toString();
            authIds = temp.substring(0, temp.length() - 1);
        }
        // An empty deviceId updates nothing; every matching condition receives the same string.
        if (conditions != null && conditions.size() > 0) {
            for (LinkageCondition condition : conditions) {
                if (condition.getLinkageType() == 0
                        && condition.getStatusType() == 1) {
                    if (!TextUtils.isEmpty(deviceId) && deviceId.equals(condition.getDeviceId())) {
                        condition.setAuthorizedId(authIds);
                    }
                }
            }
        }
        return conditions;
    }

    /**
     * 分组子联动条件
     *
     * @param configConditions
     */
    public static void groupSubConditions(List<LinkageCondition> configConditions) {
        // A null or empty list changes nothing.
        if (CollectionUtil.isNotEmpty(configConditions)) {
            List<LinkageCondition> temporary1 = new ArrayList<>();
            List<LinkageCondition> temporary2 = new ArrayList<>();

            // Makes one pass that sorts type-7 conditions into two lists by whether their
            // condition code is 9, and hands those lists to type-6 conditions: condition 7 gets
            // the code-9 list and any other code gets the second one. The lists are passed by
            // reference and keep filling during the loop, so a type-6 entry also sees type-7
            // entries that come after it. All type-6 entries given the same list share one list
            // object, so adding to one changes them all.
            for (LinkageCondition linkageCondition : configConditions) {
                int linkType = linkageCondition.getLinkageType();
                int conditionType = linkageCondition.getCondition();

                if (linkType == 7) {
                    if (conditionType == 9) {
                        temporary1.add(linkageCondition);
                    } else {
                        temporary2.add(linkageCondition);
                    }
                } else if (linkType == 6) {

                    if (conditionType == 7) {
                        linkageCondition.setSubLinkageConditions(temporary1);
                    } else {
                        linkageCondition.setSubLinkageConditions(temporary2);
                    }
                }
            }
        }
    }
}
