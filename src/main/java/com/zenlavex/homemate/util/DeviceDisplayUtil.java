/*
 * Maps smart-home Device records to what the app shows and opens for them: drawable and string
 * resource ids, the class names of settings, action and IR-learning screens, the candidate Action
 * lists offered when building scenes or linkages, and readable labels for stored commands. Most
 * methods branch on the integer deviceType, and sometimes on subDeviceType, model or appDeviceId,
 * then consult DeviceCapabilities predicates and the DAO singletons for host devices, IR keys,
 * statuses, themes and gateways. Label building funnels through getActionText, which the Timing,
 * Countdown and Action wrappers call and which hands off to RF, water, AC-panel and remote-key
 * helpers. Lookups that receive no Context use an application context captured once in a static
 * field. The remaining helpers assemble home device lists, drop hidden security entries, format
 * MAC text and build a Device from a gateway uid.
 */
package com.zenlavex.homemate.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Acpanel;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Countdown;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceDesc;
import com.zenlavex.homemate.bo.DeviceIr;
import com.zenlavex.homemate.bo.DeviceLanguage;
import com.zenlavex.homemate.bo.DeviceQueryUnbind;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.FrequentlyMode;
import com.zenlavex.homemate.bo.Gateway;
import com.zenlavex.homemate.bo.LinkageResult;
import com.zenlavex.homemate.bo.StatusRecord;
import com.zenlavex.homemate.bo.Theme;
import com.zenlavex.homemate.bo.Timing;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.config.SharedPrefs;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.DeviceDescDao;
import com.zenlavex.homemate.dao.DeviceIrDao;
import com.zenlavex.homemate.dao.DeviceLanguageDao;
import com.zenlavex.homemate.dao.DeviceLocationHelper;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.dao.FrequentlyModeDao;
import com.zenlavex.homemate.dao.GatewayDao;
import com.zenlavex.homemate.dao.StatusRecordDao;
import com.zenlavex.homemate.dao.ThemeDao;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.device.HopeMusic.BindMusicActivity;
import com.zenlavex.homemate.device.HopeMusic.MusicActivity;
import com.zenlavex.homemate.device.action.ActionSecurityActivity;
import com.zenlavex.homemate.device.action.AlarmHostActionActivity;
import com.zenlavex.homemate.device.action.FloorHeatActionActivity;
import com.zenlavex.homemate.device.action.XinFengActionActivity;
import com.zenlavex.homemate.device.action.infrareddevice.ActionAcPanelActivity;
import com.zenlavex.homemate.device.action.infrareddevice.ActionConditionerActivity;
import com.zenlavex.homemate.device.action.infrareddevice.ActionSTBControllerActivity;
import com.zenlavex.homemate.device.action.infrareddevice.ActionSelfRemoteActivity;
import com.zenlavex.homemate.device.action.infrareddevice.ActionTVControllerActivity;
import com.zenlavex.homemate.device.clotheshorse.ClotheShorseActivity;
import com.zenlavex.homemate.device.control.AcPanelActivity;
import com.zenlavex.homemate.device.control.CameraActivity;
import com.zenlavex.homemate.device.control.Curtain2SelectActionActivity;
import com.zenlavex.homemate.device.control.CurtainCommonActivity;
import com.zenlavex.homemate.device.control.LightSensorActivity;
import com.zenlavex.homemate.device.control.SocketStatusActivity;
import com.zenlavex.homemate.device.control.TemperatureAndHumidityActivity;
import com.zenlavex.homemate.device.control.coAndFormalin.CoFormalinStatusActivity;
import com.zenlavex.homemate.device.distributionbox.DistributionBoxActivity;
import com.zenlavex.homemate.device.infrared.ConditionerActivity;
import com.zenlavex.homemate.device.infrared.DeviceSetSelfRemoteActivity;
import com.zenlavex.homemate.device.infrared.STBControllerActivity;
import com.zenlavex.homemate.device.infrared.TVControllerActivity;
import com.zenlavex.homemate.device.infrared.irlearn.ConditionerIrLearnActivity;
import com.zenlavex.homemate.device.infrared.irlearn.DeviceSetSelfRemoteAddButtonActivity;
import com.zenlavex.homemate.device.infrared.irlearn.DeviceSetSelfRemoteIrLearnActivity;
import com.zenlavex.homemate.device.infrared.irlearn.STBIrLearnActivity;
import com.zenlavex.homemate.device.infrared.irlearn.TVIrLearnActivity;
import com.zenlavex.homemate.device.light.MultipleLightActivity;
import com.zenlavex.homemate.device.light.SingleLightActivity;
import com.zenlavex.homemate.device.light.action.ColorfulPopActionActivity;
import com.zenlavex.homemate.device.light.action.MultipleActionLightActivity;
import com.zenlavex.homemate.device.light.action.SingleActionLightActivity;
import com.zenlavex.homemate.device.light.colorfullight.ColorfulThemeHelper;
import com.zenlavex.homemate.device.magiccube.MagicCubeActivity;
import com.zenlavex.homemate.device.magiccube.RemoteControlActivity;
import com.zenlavex.homemate.device.magiccube.add.CountryListActivity;
import com.zenlavex.homemate.device.magiccube.irlearn.RemoteLearnActivity;
import com.zenlavex.homemate.device.music.HMMusicActivity;
import com.zenlavex.homemate.device.rfhub.RfControlActivity;
import com.zenlavex.homemate.device.rfhub.RfHubControlActivity;
import com.zenlavex.homemate.device.rfhub.SelectActionActivity;
import com.zenlavex.homemate.device.setting.BaseDeviceSettingActivity;
import com.zenlavex.homemate.device.vrv.VrvAcControlActivity;
import com.zenlavex.homemate.device.vrv.VrvHelper;
import com.zenlavex.homemate.device.water.WaterControlActivity;
import com.zenlavex.homemate.device.xinfeng.XinFengHelper;
import com.zenlavex.homemate.message.SensorStatusRecordActivity;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.AllOneStore;
import com.zenlavex.homemate.roomfloor.util.RoomFloorHelper;
import com.zenlavex.homemate.skin.theme.ThemeManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 设备相关的工具方法：图标、类型名称、设置/动作/学习界面、动作描述、房间楼层名字等。
 */
public class DeviceDisplayUtil {
    /**
     * Captured once, when the class is first loaded, from the global application context. Every
     * method that resolves strings or drawables without a caller-supplied Context uses it:
     * getDeviceDrawable, buildActions and its helpers, getFloorRoomNames, the AC-panel text
     * helpers, getProductName and getSubDeviceTypeName. The resulting labels therefore follow the
     * application's resources and locale, not those of an individual Activity.
     */
    private static Context appContext = ViHomeProApp.getGlobalContext();

    /**
     * 设备是否含有红外码
     *
     * @param device 设备信息
     * @return 是否含有红外码
     */
    public static boolean hasIrCodes(Device device) {
        // Stays false for a null device, so callers never need a separate null check before
        // asking.
        boolean hasData = false;
        if (device != null) {
            String irDeviceId = device.getDeviceId();
            // All IR rows stored for the device id are fetched. How they are judged depends on the
            // device type.
            List<DeviceIr> deviceIrList = DeviceIrDao.getInstance().queryByDevice(irDeviceId);
            int deviceType = device.getDeviceType();
            // For type 33 a row only counts if it carries a non-empty IR byte array. For example,
            // two rows, the first with an empty array and the second with three bytes, give true
            // at the second row, where the loop stops early.
            if (deviceType == 33) {
                for (DeviceIr deviceIr : deviceIrList) {
                    if (deviceIr.getIr() != null && deviceIr.getIr().length > 0) {
                        hasData = true;
                        break;
                    }
                }
            } else {
                // Every other type counts any stored row, whether or not it carries IR bytes. A
                // null or empty list gives false.
                hasData = deviceIrList != null && deviceIrList.size() > 0;
            }
        }
        return hasData;
    }

    /**
     * 获取设备对应的Drawable
     *
     * @param device
     * @param onLineStatus 是否在线
     * @return
     */
    public static Drawable getDeviceDrawable(Device device, boolean onLineStatus) {
        Drawable drawable;
        // An offline device gets the dormancy drawable whatever its type. An online device gets
        // the icon chosen by getDeviceIconRes in its non-list form, with no on/off state, so
        // stateful types show their off or default variant.
        if (!onLineStatus) {
            drawable = appContext.getResources().getDrawable(R.drawable.bg_dormancy);
        } else {
            drawable = appContext.getResources().getDrawable(DeviceDisplayUtil.getDeviceIconRes(device, false));
        }
        return drawable;
    }

    /**
     * 设备图标封装成带白色圆形背景的Drawable
     *
     * @param context context
     * @return
     */
    public static Drawable getDeviceIconDrawable(Context context, Device device, int type) {
        int drawableId;
        int deviceType = device.getDeviceType();
        // Types 44, 45 and 113 show the system-message icon. So does any device when the separate
        // type argument equals 52; that argument is compared on its own and is unrelated to the
        // device's own type.
        if (deviceType == 44 || deviceType == 45
                || deviceType == 113 || 52 == type) {
            drawableId = R.drawable.icon_system_message;
        } else {
            drawableId = DeviceDisplayUtil.getDeviceIconRes(device, false);
        }

        // The icon is tinted through ThemeManager so it follows the active skin before it is
        // stacked.
        Drawable drawable = ThemeManager.getInstance().getTintedDrawable(context, "", drawableId, true);

        // Layer 0 is the white circle and layer 1 the tinted icon. LayerDrawable draws later
        // entries on top, so this array order keeps the icon visible above the circle.
        Drawable drawables[] = new Drawable[2];
        drawables[0] = context.getResources().getDrawable(R.drawable.circle_white);
        drawables[1] = drawable;
        // 设置图层的层叠顺序 编号大的会显示在编号小的之上
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        // The circle fills the whole bounds.
        layerDrawable.setLayerInset(0, 0, 0, 0, 0);
        // The icon is inset by the padding_x2 dimension on all four sides, so a ring of circle
        // shows around it. For example, if padding_x2 resolves to 30 px and the drawable is laid
        // out at 120 px, the icon draws in the central 60 px square. getDimensionPixelOffset
        // truncates the scaled dimension to an int.
        int dp_15 = context.getResources().getDimensionPixelOffset(R.dimen.padding_x2);
        layerDrawable.setLayerInset(1, dp_15, dp_15, dp_15, dp_15);
        return layerDrawable;
    }

    /**
     * 获取Device相应的IconResId。
     *
     * @param device Device
     * @param inList 用于列表时，请传true
     * @param onOffStatus 可选的开关状态
     * @return Device对应的IconResId。
     */
    public static int getDeviceIconRes(Device device, boolean inList, boolean... onOffStatus) {
        // This starting value is returned unchanged for types 77 and 78 when no on state is given,
        // and for type 119, whose case assigns nothing.
        int iconResId = R.drawable.home_icon_lamp_off;
        boolean onOff = false;
        // A null device gets the generic equipment icon, so callers may pass an unresolved lookup
        // straight in.
        if (device == null) {
            iconResId = R.drawable.home_icon_equipment;
        } else {
            int deviceType = device.getDeviceType();
            // Type 93 is resolved by subDeviceType in getSecurityIconRes, before any on/off
            // handling.
            if (deviceType == 93) {
                iconResId = getSecurityIconRes(device);
            } else if (!DeviceCapabilities.isSensorHubDevice(device)
                    && deviceType != 81) {
                boolean hasOnOff;
                // Only the first varargs element is read. A missing or empty array means the state
                // is unknown, and every stateful branch then shows its off or default icon. For
                // example, getDeviceIconRes(relay, false, true) gives the relay-on icon, while
                // getDeviceIconRes(relay, false) gives the plain relay icon.
                if (onOffStatus != null && onOffStatus.length > 0) {
                    onOff = onOffStatus[0];
                    hasOnOff = true;
                } else {
                    hasOnOff = false;
                }
                switch (deviceType) {
                    // Both this group and the next delegate to getSubDeviceIconRes with the same
                    // arguments, which chooses by subDeviceType and falls back to the lamp or
                    // outlet icon for the device type.
                    case 0:
                    case 1:
                    case 19:
                    case 38:
                    case 102:
                        iconResId = getSubDeviceIconRes(device, hasOnOff, onOff);
                        break;
                    case 2:
                    case 29:
                        iconResId = getSubDeviceIconRes(device, hasOnOff, onOff);
                        break;
                    case 3:
                    case 109:
                        iconResId = R.drawable.home_icon_curtains;
                        break;
                    case 4:
                        iconResId = R.drawable.home_icon_shades;
                        break;
                    case 5:
                        iconResId = R.drawable.home_icon_air_condition;
                        break;
                    case 6:
                        iconResId = R.drawable.home_icon_tv;
                        break;
                    case 7:
                        iconResId = R.drawable.home_icon_sound;
                        break;
                    case 8:
                    case 34:
                        // The build flavor picks between two curtain icon sets. Types 35 and 42
                        // below use the same kind of switch.
                        if (AppConfig.APP_FLAVOR.equals("")) {
                            iconResId = R.drawable.home_icon_drapery;
                        } else {
                            iconResId = R.drawable.home_icon_window_curtains;
                        }
                        break;
                    case 10:
                        if (hasOnOff) {
                            if (onOff) {
                                iconResId = R.drawable.home_icon_relay_on;
                            } else {
                                iconResId = R.drawable.home_icon_relay;
                            }
                        } else {
                            iconResId = R.drawable.home_icon_relay;
                        }
                        break;
                    case 11:
                    case 67:
                        iconResId = R.drawable.home_icon_infrared;
                        break;
                    case 14:
                        // Type 14 is the only case whose icon depends on inList: lists get their
                        // own camera image.
                        iconResId = inList ? R.drawable.list_camera : R.drawable.home_icon_cammer;
                        break;
                    case 15:
                        iconResId = R.drawable.home_list_scene3;
                        break;
                    case 16:
                        // A type-16 device gets the scene1 icon only when it has a model and
                        // DeviceCapabilities recognizes that model by name. Otherwise, and also
                        // when the model is empty, it gets scene2.
                        if (!BuildUtils.isEmpty(device.getModel()) && DeviceCapabilities.isSpecialModelByName(device.getModel())) {
                            iconResId = R.drawable.home_list_scene1;
                        } else {
                            iconResId = R.drawable.home_list_scene2;
                        }
                        break;
                    case 18:
                        iconResId = R.drawable.home_icon_illumination;
                        break;
                    case 21:
                    case 107:
                    case 125:
                        iconResId = R.drawable.list_lock;
                        break;
                    case 22:
                        iconResId = R.drawable.home_icon_tenperature;
                        break;
                    case 23:
                        iconResId = R.drawable.home_icon_humidity;
                        break;
                    case 25:
                        iconResId = R.drawable.security_facility_icon_combustible_gas_sensor;
                        break;
                    case 26:
                        iconResId = R.drawable.security_facility_icon_motion_sensor;
                        break;
                    case 27:
                        iconResId = R.drawable.security_facility_icon_smoke_alarm_sensor;
                        break;
                    case 30:
                        iconResId = R.drawable.home_icon_xiaofang;
                        break;
                    case 32:
                        iconResId = R.drawable.home_icon_stb;
                        break;
                    case 33:
                        iconResId = R.drawable.home_icon_distant_control;
                        break;
                    case 35:
                    case 42:
                        if (AppConfig.APP_FLAVOR.equals("")) {
                            iconResId = R.drawable.home_icon_roller_shade;
                        } else {
                            iconResId = R.drawable.home_icon_shutter;
                        }
                        break;
                    case 36:
                        iconResId = R.drawable.home_icon_air_conditioning_panel;
                        break;
                    case 37:
                    case 110:
                        iconResId = R.drawable.home_icon_push_window;
                        break;
                    case 39:
                    case 111:
                        iconResId = R.drawable.home_icon_rolling_shutter;
                        break;
                    case 43:
                        if (hasOnOff) {
                            if (onOff) {
                                iconResId = R.drawable.home_icon_coco_on;
                            } else {
                                iconResId = R.drawable.home_icon_coco_off;
                            }
                        } else {
                            iconResId = R.drawable.home_icon_coco_off;
                        }
                        break;
                    case 44:
                    case 45:
                        iconResId = R.drawable.home_icon_mainframe;
                        break;
                    case 46:
                    case 47:
                    case 48:
                    case 49:
                        iconResId = R.drawable.security_facility_icon_door_sensor;
                        break;
                    case 50:
                        iconResId = R.drawable.home_list_scene4;
                        break;
                    case 51:
                        iconResId = R.drawable.home_list_scene5;
                        break;
                    case 52:
                        iconResId = R.drawable.home_icon_intelligent_clothes_hanger;
                        break;
                    case 54:
                        iconResId = R.drawable.security_facility_icon_flooding_detect_sensor;
                        break;
                    case 55:
                        iconResId = R.drawable.security_facility_icon_co;
                        break;
                    case 56:
                        iconResId = R.drawable.security_facility_icon_danger_button;
                        break;
                    case 57:
                    case 120:
                        iconResId = R.drawable.home_icon_sounder;
                        break;
                    case 58:
                        iconResId = R.drawable.home_icon_fan;
                        break;
                    case 59:
                        iconResId = R.drawable.home_icon_tv_box;
                        break;
                    case 60:
                        iconResId = R.drawable.home_icon_projector;
                        break;
                    case 64:
                    case 104:
                        iconResId = R.drawable.home_icon_box;
                        break;
                    case 65:
                        iconResId = R.drawable.home_icon_oxymethylene;
                        break;
                    case 66:
                        iconResId = R.drawable.home_icon_co;
                        break;
                    case 77:
                    case 78:
                        // Types 77 and 78 only change the icon when the state is given and on. In
                        // every other case the initial lamp-off icon remains.
                        if (hasOnOff && onOff) {
                            iconResId = R.drawable.home_icon_lamp_on;
                        }
                        break;
                    case 101:
                        iconResId = R.drawable.home_icon_water;
                        break;
                    case 105:
                        iconResId = R.drawable.home_icon_vertical_blinds;
                        break;
                    case 106:
                        iconResId = R.drawable.home_icon_sliding_panel;
                        break;
                    case 108:
                        iconResId = R.drawable.home_icon_fresh_air;
                        break;
                    case 112:
                        iconResId = R.drawable.home_icon_floor_heating;
                        break;
                    case 114:
                        iconResId = R.drawable.icon_add_mixpad;
                        break;
                    case 115:
                        iconResId = R.drawable.security_facility_icon_alarm;
                        break;
                    case 116:
                        if (hasOnOff) {
                            if (onOff) {
                                iconResId = R.drawable.home_icon_colorful_light_on;
                            } else {
                                iconResId = R.drawable.home_icon_colorful_light;
                            }
                        } else {
                            iconResId = R.drawable.home_icon_colorful_light;
                        }
                        break;
                    case 118:
                        iconResId = R.drawable.icon_controlbox;
                        break;
                    case 119:
                        break;
                    // Any type not listed, and not caught by the hub, type-81 or type-93 checks
                    // above, shows the generic equipment icon.
                    default:
                        iconResId = R.drawable.home_icon_equipment;
                        break;
                }
            } else {
                iconResId = R.drawable.home_icon_vrv;
            }
        }
        return iconResId;
    }

    /**
     * subDeviceType 0 means no subtype was chosen, so the icon comes from the device type alone.
     * Outlets are tested before lamps because type 2 satisfies both isSmartOutlet and
     * isLampOrSocket; placed first, the outlet table decides for type 2. A device that passes
     * neither test, for example type 10, gets the equipment icon. getLinkageIconRes also calls
     * this, passing false for both state flags.
     */
    public static int getSubDeviceIconRes(Device device, boolean hasOnOff, boolean onOff) {
        int subDeviceType = device.getSubDeviceType();
        if (subDeviceType == 0) {
            return getDefaultDeviceIconRes(device, hasOnOff, onOff);
        }
        if (isSmartOutlet(device)) {
            return pickIconFromTable(device, subDeviceType,
                    SubDeviceIcons.OUTLET_SUB_TYPES, SubDeviceIcons.OUTLET_ICONS, SubDeviceIcons.OUTLET_ON_ICONS,
                    hasOnOff, onOff);
        }
        if (isLampOrSocket(device)) {
            return pickIconFromTable(device, subDeviceType,
                    SubDeviceIcons.LAMP_SUB_TYPES, SubDeviceIcons.LAMP_ICONS, SubDeviceIcons.LAMP_ON_ICONS,
                    hasOnOff, onOff);
        }
        return R.drawable.home_icon_equipment;
    }

    /**
     * Lamp types 0, 1, 19, 38 and 102 choose between lamp on and off, and outlet types 2 and 29
     * between outlet on and off. The on icon needs both a known state and that state being on;
     * every other type gets the equipment icon.
     */
    private static int getDefaultDeviceIconRes(Device device, boolean hasOnOff, boolean onOff) {
        switch (device.getDeviceType()) {
            case 0:
            case 1:
            case 19:
            case 38:
            case 102:
                if (hasOnOff) {
                    if (onOff) {
                        return R.drawable.home_icon_lamp_on;
                    } else {
                        return R.drawable.home_icon_lamp_off;
                    }
                } else {
                    return R.drawable.home_icon_lamp_off;
                }
            case 2:
            case 29:
                if (hasOnOff) {
                    if (onOff) {
                        return R.drawable.home_icon_outlet_on;
                    } else {
                        return R.drawable.home_icon_outlet_off;
                    }
                } else {
                    return R.drawable.home_icon_outlet_off;
                }
            default:
                return R.drawable.home_icon_equipment;
        }
    }

    /**
     * The three arrays are parallel: index i of subDeviceTypes selects index i of defaultIcons and
     * onIcons. If their lengths differ, the table is ignored entirely and the type-based default
     * is used. The search is linear and the first match wins. For example, when subDeviceTypes[2]
     * matches and the state is known and on, onIcons[2] is returned; with the state unknown,
     * defaultIcons[2].
     */
    private static int pickIconFromTable(Device device, int subDeviceType,
                                         int[] subDeviceTypes, int[] defaultIcons,
                                         int[] onIcons, boolean hasOnOff, boolean onOff) {
        if (subDeviceTypes.length == defaultIcons.length
                && defaultIcons.length == onIcons.length) {
            int count = subDeviceTypes.length;
            for (int i = 0; i < count; i++) {
                if (subDeviceTypes[i] == subDeviceType) {
                    return hasOnOff ? (onOff ? onIcons[i] : defaultIcons[i])
                            : defaultIcons[i];
                }
            }
        }
        // No matching entry, or mismatched array lengths, leads to the same lamp or outlet
        // fallback used for subtype 0.
        return getDefaultDeviceIconRes(device, hasOnOff, onOff);
    }

    /**
     * Keyed on subDeviceType rather than deviceType, because getDeviceIconRes sends every type-93
     * device here. The negative subtypes -2 and -1 have dedicated icons, and any subtype not
     * listed gets the equipment icon.
     */
    private static int getSecurityIconRes(Device device) {
        switch (device.getSubDeviceType()) {
            case -2:
                return R.drawable.security_facility_icon_temporary_use;
            case -1:
                return R.drawable.security_facility_icon_else;
            case 25:
                return R.drawable.security_facility_icon_combustible_gas_sensor;
            case 26:
                return R.drawable.security_facility_icon_motion_sensor;
            case 27:
                return R.drawable.security_facility_icon_smoke_alarm_sensor;
            case 46:
            case 47:
            case 48:
            case 49:
                return R.drawable.security_facility_icon_door_sensor;
            case 54:
                return R.drawable.security_facility_icon_flooding_detect_sensor;
            case 56:
                return R.drawable.security_facility_icon_danger_button;
            case 95:
                return R.drawable.security_facility_icon_active_infrared_intrusion_detectors;
            case 96:
                return R.drawable.security_facility_icon_plug_in_card_fetch;
            default:
                return R.drawable.home_icon_equipment;
        }

    }

    /**
     * 获取消息记录Icon ID。
     *
     * @param subDeviceType 子设备类型
     * @return 默认是0。
     */
    public static final int getRecordIconRes(int subDeviceType) {
        // Unlisted subtypes give 0. Android never assigns 0 as a resource id, so callers can test
        // for it to mean that no record icon exists.
        int iconId;
        switch (subDeviceType) {
            case 14:
                iconId = R.drawable.record_camera;
                break;
            case 21:
            case 107:
                iconId = R.drawable.record_lock;
                break;
            case 25:
                iconId = R.drawable.record_gas;
                break;
            case 26:
                iconId = R.drawable.record_humanbodysensor;
                break;
            case 27:
                iconId = R.drawable.record_smoke;
                break;
            case 46:
            case 47:
            case 48:
            case 49:
                iconId = R.drawable.record_magnetometer;
                break;
            case 54:
                iconId = R.drawable.record_water;
                break;
            case 55:
                iconId = R.drawable.record_co;
                break;
            case 56:
                iconId = R.drawable.record_emergency;
                break;
            case 95:
                iconId = R.drawable.record_infrared;
                break;
            default:
                iconId = 0;
                break;
        }
        return iconId;
    }

    /**
     * 获取场景联动Icon资源ID。
     *
     * @param linkageResult LinkageResult
     * @return Icon资源ID。
     */
    public static int getLinkageIconRes(LinkageResult linkageResult) {
        // Sensor-hub models, judged from the linkage's model string, and type 81 take the vrv
        // linkage icon before the type-based lookup. This mirrors the hub and type-81 branch in
        // getDeviceIconRes.
        int type = linkageResult.getType();
        String deviceId = linkageResult.getDeviceId();
        if ((DeviceCapabilities.isSensorHubModel(linkageResult.getModel()))
                || type == 81) {
            return R.drawable.linkage_list_vrv;
        }
        // Everything else is resolved from the linkage type and device id by the overload below.
        return getLinkageIconRes(type, deviceId);
    }

    /**
     * 获取场景联动Icon资源ID。
     *
     * @param type     场景联动设备类型，即Device类型。
     * @param deviceId 设备id
     * @return Icon资源ID。
     */
    public static int getLinkageIconRes(int type, String deviceId) {
        // The full_on image is the fallback kept for types 0, 19, 38, 77, 78 and 119, whose case
        // assigns nothing, and for types 1 and 102 when the device is no longer in the database.
        int iconResId = R.drawable.linkage_list_full_on;
        switch (type) {
            case 0:
            case 19:
            case 38:
            case 77:
            case 78:
            case 119:
                break;
            case 1:
            case 102: {
                // Types 1 and 102 read the current Device so the icon can follow its subtype. Note
                // that getSubDeviceIconRes returns home-list drawables, not the linkage_list ones
                // used by the other cases.
                Device device = DeviceDao.getInstance().getDeviceById(deviceId);
                if (device != null) {
                    iconResId = getSubDeviceIconRes(device, false, false);
                }
                break;
            }
            case 2:
            case 29: {
                Device device = DeviceDao.getInstance().getDeviceById(deviceId);
                if (device != null) {
                    iconResId = getSubDeviceIconRes(device, false, false);
                } else {
                    // Outlet types whose device has disappeared still get an outlet-specific
                    // linkage icon, rather than the full_on fallback used for lamps.
                    iconResId = R.drawable.linkage_list_outlet;
                }
                break;
            }
            case 3:
            case 109:
                iconResId = R.drawable.linkage_list_curtains;
                break;
            case 4:
                iconResId = R.drawable.linkage_list_shades;
                break;
            case 5:
            case 36:
                iconResId = R.drawable.linkage_list_air_condition;
                break;
            case 6:
                iconResId = R.drawable.linkage_list_tv;
                break;
            case 7:
                iconResId = R.drawable.linkage_list_sound;
                break;
            case 8:
            case 34:
                iconResId = R.drawable.linkage_list_window_curtains;
                break;
            case 9:
            case 10:
                iconResId = R.drawable.linkage_list_relay;
                break;
            case 14:
                iconResId = R.drawable.linkage_list_cammer;
                break;
            case 15:
                iconResId = R.drawable.icon_scene_panel_gray;
                break;
            case 16:
                iconResId = R.drawable.icon_scene_remote_control_gray;
                break;
            case 21:
            case 107:
                iconResId = R.drawable.linkage_list_lock;
                break;
            case 30:
                iconResId = R.drawable.linkage_list_infrared;
                break;
            case 32:
                iconResId = R.drawable.linkage_list_stb;
                break;
            case 33:
                iconResId = R.drawable.linkage_list_distant_control;
                break;
            case 35:
            case 42:
                iconResId = R.drawable.linkage_list_shutter1;
                break;
            case 37:
            case 110:
                iconResId = R.drawable.linkage_list_push_window;
                break;
            case 39:
            case 111:
                iconResId = R.drawable.linkage_list_rolling_shutter;
                break;
            case 43:
                iconResId = R.drawable.linkage_list_coco;
                break;
            case 52:
                iconResId = R.drawable.linkage_list_intelligent_clothes_hanger;
                break;
            case 57:
            case 120:
                iconResId = R.drawable.linkage_list_music;
                break;
            case 58:
                iconResId = R.drawable.linkage_list_fan;
                break;
            case 59:
                iconResId = R.drawable.linkage_list_tv_box;
                break;
            case 60:
                iconResId = R.drawable.linkage_list_projector;
                break;
            case 64:
            case 104:
                iconResId = R.drawable.linkage_list_box;
                break;
            case 108:
                iconResId = R.drawable.linkage_list_fresh_air;
                break;
            case 112:
                iconResId = R.drawable.linkage_list_floor_heating;
                break;
            case 115:
                iconResId = R.drawable.linkage_list_gateway;
                break;
            case 116:
                iconResId = R.drawable.linkage_list_colorful_light;
                break;
            case 118:
                iconResId = R.drawable.linkage_list_controlbox;
                break;
            // Any type not listed, including unknown ones, shows the scene linkage icon.
            default:
                iconResId = R.drawable.linkage_list_scene;
                break;
        }
        return iconResId;
    }

    /**
     * 根据设备类型获取相应的设备名称Res Id。
     *
     * @param deviceType Device Type
     * @return Res Id。
     */
    public static int getDeviceTypeNameRes(int deviceType) {
        // The starting value is overwritten by every branch, including the final else, so it is
        // never returned as it stands. Unknown types, and types not in the chain such as 36,
        // resolve to the app name. isScreenCurtain is consulted only after types 0, 1, 102 and 2
        // have been ruled out, so it cannot change their names. Several types share one string: 34
        // with 8, 116 with 19, 110 with 37, 111 with 39, and 102 with 1.
        int nameResId = R.string.device_type_CURTAIN_8;
        if (deviceType == 0) {
            nameResId = R.string.device_type_DIMMER_0;
        } else if (deviceType == 1 || deviceType == 102) {
            nameResId = R.string.device_type_LAMP_1;
        } else if (deviceType == 2) {
            nameResId = R.string.device_type_OUTLET_2;
        } else if (DeviceTypeUtil.isScreenCurtain(deviceType)) {
            nameResId = R.string.device_type_SCREEN_3;
        } else if (deviceType == 4) {
            nameResId = R.string.device_type_WINDOW_SHADES_4;
        } else if (deviceType == 5) {
            nameResId = R.string.device_type_AC_5;
        } else if (deviceType == 6) {
            nameResId = R.string.device_type_TV_6;
        } else if (deviceType == 7) {
            nameResId = R.string.device_type_SPEAKER_BOX_7;
        } else if (deviceType == 8) {
            nameResId = R.string.device_type_CURTAIN_8;
        } else if (deviceType == 9) {
            nameResId = R.string.device_type_CONTACT_RELAY_9;
        } else if (deviceType == 10) {
            nameResId = R.string.device_type_SWITCH_RELAY_10;
        } else if (deviceType == 11) {
            nameResId = R.string.device_type_IR_REPEATER_11;
        } else if (deviceType == 12) {
            nameResId = R.string.device_type_WIRELESS_12;
        } else if (deviceType == 13) {
            nameResId = R.string.device_type_SCENE_MODE_13;
        } else if (deviceType == 14) {
            nameResId = R.string.device_type_CAMERA_14;
        } else if (deviceType == 15) {
            nameResId = R.string.device_type_SCENE_KEYPAD_15;
        } else if (deviceType == 16) {
            nameResId = R.string.device_type_REMOTE_16;
        } else if (deviceType == 17) {
            nameResId = R.string.device_type_REPEATER_17;
        } else if (deviceType == 18) {
            nameResId = R.string.device_type_LUMINANCE_SENSOR_18;
        } else if (deviceType == 19 || deviceType == 116) {
            nameResId = R.string.device_type_RGB_19;
        } else if (deviceType == 20) {
            nameResId = R.string.device_type_VIDEO_INTERCOM_20;
        } else if (deviceType == 107) {
            nameResId = R.string.device_type_BLE_LOCK_107;
        } else if (deviceType == 21) {
            nameResId = R.string.device_type_LOCK_21;
        } else if (deviceType == 22) {
            nameResId = R.string.device_type_TEMPERATURE_SENSOR_22;
        } else if (deviceType == 23) {
            nameResId = R.string.device_type_HUMIDITY_SENSOR_23;
        } else if (deviceType == 24) {
            nameResId = R.string.device_type_AIR_PURITY_SENSOR_24;
        } else if (deviceType == 25) {
            nameResId = R.string.device_type_FLAMMABLE_GAS_25;
        } else if (deviceType == 26) {
            nameResId = R.string.device_type_INFRARED_SENSOR_26;
        } else if (deviceType == 27) {
            nameResId = R.string.device_type_SMOKE_SENSOR_27;
        } else if (deviceType == 28) {
            nameResId = R.string.device_type_PANALARM_28;
        } else if (deviceType == 29) {
            nameResId = R.string.device_type_S20_29;
        } else if (deviceType == 30) {
            nameResId = R.string.device_type_ALLONE_30;
        } else if (deviceType == 31) {
            nameResId = R.string.device_type_KEPLER_31;
        } else if (deviceType == 32) {
            nameResId = R.string.device_type_STB_32;
        } else if (deviceType == 33) {
            nameResId = R.string.device_type_SELF_DEFINE_IR_33;
        } else if (deviceType == 34) {
            nameResId = R.string.device_type_CURTAIN_8;
        } else if (deviceType == 35) {
            nameResId = R.string.device_type_CURTAIN_35;
        } else if (deviceType == 37 || deviceType == 110) {
            nameResId = R.string.device_type_CURTAIN_37;
        } else if (deviceType == 38) {
            nameResId = R.string.COLOR_TEMPERATURE_LAMP_38;
        } else if (deviceType == 39 || deviceType == 111) {
            nameResId = R.string.device_type_ROLLING_GATE_39;
        } else if (deviceType == 42) {
            nameResId = R.string.device_type_ROLLER_SHUTTERS_42;
        } else if (deviceType == 43) {
            nameResId = R.string.device_type_COCO_43;
        } else if (deviceType == 44) {
            nameResId = R.string.device_type_VICENTER_44;
        } else if (deviceType == 45) {
            nameResId = R.string.device_type_MINIHUB_45;
        } else if (deviceType == 46) {
            nameResId = R.string.device_type_MAGNETIC_46;
        } else if (deviceType == 47) {
            nameResId = R.string.device_type_MAGNETIC_WINDOW_47;
        } else if (deviceType == 48) {
            nameResId = R.string.device_type_MAGNETIC_DRAWER_48;
        } else if (deviceType == 49) {
            nameResId = R.string.device_type_MAGNETIC_OTHER_49;
        } else if (deviceType == 55) {
            nameResId = R.string.device_type_CO_SENSOR_55;
        } else if (deviceType == 54) {
            nameResId = R.string.device_type_WATER_SENSOR_54;
        } else if (deviceType == 56) {
            nameResId = R.string.device_type_SOS_56;
        } else if (deviceType == 50) {
            nameResId = R.string.device_type_FIVE_KEY_SCENE_KEYPAD_50;
        } else if (deviceType == 51) {
            nameResId = R.string.device_type_SEVEN_KEY_SCENE_KEYPAD_51;
        } else if (deviceType == 66) {
            nameResId = R.string.device_type_co_detector;
        } else if (deviceType == 65) {
            nameResId = R.string.device_type_formalin_detector;
        } else if (deviceType == 118) {
            nameResId = R.string.device_set_ir_repeater_self_define;
        } else {
            nameResId = R.string.app_name;
        }
        return nameResId;
    }

    /**
     * 根据Device获取其设置界面的类名
     *
     * @param device Device
     * @return 设置界面类名
     */
    public static String getSettingActivityName(Device device) {
        int deviceType = device.getDeviceType();
        int subDeviceType = device.getSubDeviceType();
        // 安防设备
        if (deviceType == 93 && (subDeviceType == -1 || subDeviceType == 96)) {
            return SensorStatusRecordActivity.class.getName();
        }
        // Every type without a case below, and type 11 explicitly, returns this base settings
        // activity, so the result is never null.
        String settingActivityName = BaseDeviceSettingActivity.class.getName();
        // appDeviceId decides the type-5 case: any value other than 65533 opens the conditioner
        // screen, while 65533 chooses between the bridge remote and the panel screen.
        int deviceId = device.getAppDeviceId();
        switch (deviceType) {
            case 0:
            case 19:
            case 38:
            case 116:
                // For light types, a device that isModelE1b7Device accepts opens the multi-channel
                // light screen; all others open the single-light screen.
                if (DeviceCapabilities.isModelE1b7Device(device)) {
                    settingActivityName = MultipleLightActivity.class.getName();
                } else {
                    settingActivityName = SingleLightActivity.class.getName();
                }
                break;
            case 1:
            case 2:
            case 10:
            case 29:
            case 43:
            case 102:
                settingActivityName = SocketStatusActivity.class.getName();
                break;
            case 3:
            case 4:
            case 8:
            case 34:
            case 35:
            case 37:
            case 39:
            case 42:
            case 109:
            case 110:
            case 111:
                settingActivityName = CurtainCommonActivity.class.getName();
                break;
            case 5:
                if (deviceId != 65533) {
                    settingActivityName = ConditionerActivity.class.getName();
                } else {
                    if (DeviceCapabilities.isBridgeDevice(device)) {
                        settingActivityName = RemoteControlActivity.class.getName();
                    } else {
                        settingActivityName = AcPanelActivity.class.getName();
                    }
                }
                break;
            case 6:
                // The unbound-router test comes before the bridge test, so a device that passes
                // both opens the learning screen. Type 32 below uses the same order.
                if (DeviceCapabilities.isUnboundRouterDevice(device)) {
                    settingActivityName = RemoteLearnActivity.class.getName();
                } else if (DeviceCapabilities.isBridgeDevice(device)) {
                    settingActivityName = RemoteControlActivity.class.getName();
                } else {
                    settingActivityName = TVControllerActivity.class.getName();
                }
                break;
            case 7:
            case 59:
            case 60:
                settingActivityName = RemoteControlActivity.class.getName();
                break;
            case 11:
                settingActivityName = BaseDeviceSettingActivity.class.getName();
                break;
            case 14:
                settingActivityName = CameraActivity.class.getName();
                break;
            case 18:
                settingActivityName = LightSensorActivity.class.getName();
                break;
            case 22:
            case 23:
                settingActivityName = TemperatureAndHumidityActivity.class.getName();
                break;
            case 30: {
                // Until a country code is stored for the device's uid, types 30 and 67 open the
                // country list first; once a code exists they open their control screens directly.
                if (TextUtils.isEmpty(AllOneStore.getCountryCode(device.getUid()))) { // 未配国家码
                    settingActivityName = CountryListActivity.class.getName();
                } else { // 已配国家码
                    settingActivityName = MagicCubeActivity.class.getName();
                }
                break;
            }
            case 32:
                if (DeviceCapabilities.isUnboundRouterDevice(device)) {
                    settingActivityName = RemoteLearnActivity.class.getName();
                } else if (DeviceCapabilities.isBridgeDevice(device)) {
                    settingActivityName = RemoteControlActivity.class.getName();
                } else {
                    settingActivityName = STBControllerActivity.class.getName();
                }
                break;
            case 33:
                if (DeviceCapabilities.isBridgeDevice(device)) {
                    settingActivityName = RemoteLearnActivity.class.getName();
                } else {
                    settingActivityName = DeviceSetSelfRemoteActivity.class.getName();
                }
                break;
            case 36:
                if (DeviceCapabilities.isSensorHubDevice(device)) {
                    settingActivityName = VrvAcControlActivity.class.getName();
                } else {
                    settingActivityName = AcPanelActivity.class.getName();
                }
                break;
            case 52:
                // Type 52 opens the RF control screen when isHostLinkedDevice accepts the device,
                // and the clothes-rack screen otherwise.
                if (DeviceCapabilities.isHostLinkedDevice(device)) {
                    settingActivityName = RfControlActivity.class.getName();
                } else {
                    settingActivityName = ClotheShorseActivity.class.getName();
                }
                break;
            case 57:
                settingActivityName = MusicActivity.class.getName();
                break;
            case 58:
                settingActivityName = RemoteControlActivity.class.getName();
                break;
            case 64:
            case 104:
                settingActivityName = DistributionBoxActivity.class.getName();
                break;
            case 65:
            case 66:
                settingActivityName = CoFormalinStatusActivity.class.getName();
                break;
            case 67: {
                if (TextUtils.isEmpty(AllOneStore.getCountryCode(device.getUid()))) { // 未配国家码
                    settingActivityName = CountryListActivity.class.getName();
                } else { // 已配国家码
                    settingActivityName = RfHubControlActivity.class.getName();
                }
                break;
            }
            case 77:
            case 78:
                settingActivityName = RfControlActivity.class.getName();
                break;
            case 101:
                settingActivityName = WaterControlActivity.class.getName();
                break;
            case 118:
                settingActivityName = CurtainCommonActivity.class.getName();
                break;
            case 119:
                settingActivityName = RemoteControlActivity.class.getName();
                break;
            case 120:
                settingActivityName = HMMusicActivity.class.getName();
                break;
            default:
                break;
        }
        return settingActivityName;
    }

    /**
     * 根据Device获取执行动作界面的类名
     *
     * @param device Device
     * @return 执行动作界面的类名
     */
    public static String getActionActivityName(Device device) {
        // Unlike getSettingActivityName this can return null: for unlisted types, and for type 52
        // devices that are not host-linked. Callers must handle null before starting an activity.
        int deviceType = device.getDeviceType();
        String model = device.getModel();
        String actionActivityName = null;
        // A device id recognized as a security device opens the RF selection screen before its
        // type is examined.
        if (SecurityDeviceUtil.isSecurityDeviceId(device.getDeviceId())) {
            return SelectActionActivity.class.getName();
        }
        switch (deviceType) {
            case 0:
            case 19:
            case 38:
                // The same E1b7 split as in the settings lookup, but choosing the action variants
                // of the light screens.
                if (DeviceCapabilities.isModelE1b7Device(device)) {
                    actionActivityName = MultipleActionLightActivity.class.getName();
                } else {
                    actionActivityName = SingleActionLightActivity.class.getName();
                }
                break;
            case 1:
            case 10:
            case 102:
                actionActivityName = SelectActionActivity.class.getName();
                break;
            case 2:
                actionActivityName = SelectActionActivity.class.getName();
                break;
            case 3:
            case 8:
            case 37:
            case 39:
            case 42:
            case 105:
            case 106:
            case 118:
                actionActivityName = SelectActionActivity.class.getName();
                break;
            case 4:
            case 34: {
                // Types 4 and 34 look up the device's host. A host of type 67 gets the generic
                // selection screen, while a missing host, or any other host type, gets the two-way
                // curtain selection screen.
                Device hostDevice = DeviceDao.getInstance().getHostDevice(device.getDeviceId());
                if (hostDevice != null && hostDevice.getDeviceType() == 67) {
                    actionActivityName = SelectActionActivity.class.getName();
                } else {
                    actionActivityName = Curtain2SelectActionActivity.class.getName();
                }
                break;
            }
            case 5: {
                // For type 5, a host of type 30 or 67 sends the device to the remote control
                // screen. Otherwise appDeviceId 65533 chooses between the panel and remote screens
                // by model, and any other appDeviceId uses the conditioner action screen.
                Device deviceById = DeviceDao.getInstance().getHostDevice(device.getDeviceId());
                if (deviceById != null && (deviceById.getDeviceType() == 30
                        || deviceById.getDeviceType() == 67)) {
                    actionActivityName = RemoteControlActivity.class.getName();
                } else {
                    if (device.getAppDeviceId() == 65533) {
                        if (!BuildUtils.isEmpty(model) && model.equals("")) {
                            actionActivityName = ActionAcPanelActivity.class.getName();
                        } else {
                            actionActivityName = RemoteControlActivity.class.getName();
                        }
                    } else {
                        actionActivityName = ActionConditionerActivity.class.getName();
                    }
                }
                break;
            }
            case 6:
                if (DeviceCapabilities.isUnboundRouterDevice(device)) {
                    actionActivityName = RemoteLearnActivity.class.getName();
                } else if (DeviceCapabilities.isBridgeDevice(device)) {
                    actionActivityName = RemoteControlActivity.class.getName();
                } else {
                    actionActivityName = ActionTVControllerActivity.class.getName();
                }
                break;
            case 7:
            case 58:
            case 59:
            case 60:
                actionActivityName = RemoteControlActivity.class.getName();
                break;
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
                // Types 22 through 28 all open the security action screen.
                actionActivityName = ActionSecurityActivity.class.getName();
                break;
            case 29:
            case 43:
            case 64:
            case 104:
                actionActivityName = SelectActionActivity.class.getName();
                break;
            case 32:
                if (DeviceCapabilities.isUnboundRouterDevice(device)) {
                    actionActivityName = RemoteLearnActivity.class.getName();
                } else if (DeviceCapabilities.isBridgeDevice(device)) {
                    actionActivityName = RemoteControlActivity.class.getName();
                } else {
                    actionActivityName = ActionSTBControllerActivity.class.getName();
                }
                break;
            case 33:
                // For type 33, unbound-router and bridge devices both open the learning screen;
                // only a device that passes neither test uses the self-defined remote action
                // screen.
                if (DeviceCapabilities.isUnboundRouterDevice(device)) {
                    actionActivityName = RemoteLearnActivity.class.getName();
                } else if (DeviceCapabilities.isBridgeDevice(device)) {
                    actionActivityName = RemoteLearnActivity.class.getName();
                } else {
                    actionActivityName = ActionSelfRemoteActivity.class.getName();
                }
                break;
            case 35:
                actionActivityName = Curtain2SelectActionActivity.class.getName();
                break;
            case 36:
                if (DeviceCapabilities.isSensorHubDevice(device)) {
                    actionActivityName = VrvAcControlActivity.class.getName();
                } else {
                    actionActivityName = SelectActionActivity.class.getName();
                }
                break;
            case 52:
                if (DeviceCapabilities.isHostLinkedDevice(device)) {
                    actionActivityName = SelectActionActivity.class.getName();
                }
                break;
            case 57:
            case 120:
                actionActivityName = BindMusicActivity.class.getName();
                break;
            case 77:
            case 78:
            case 101:
                actionActivityName = SelectActionActivity.class.getName();
                break;
            case 81:
                actionActivityName = VrvAcControlActivity.class.getName();
                break;
            case 108:
                actionActivityName = XinFengActionActivity.class.getName();
                break;
            case 109:
            case 110:
            case 111:
                actionActivityName = Curtain2SelectActionActivity.class.getName();
                break;
            case 112:
                actionActivityName = FloorHeatActionActivity.class.getName();
                break;
            case 115:
                actionActivityName = AlarmHostActionActivity.class.getName();
                break;
            case 116:
                actionActivityName = ColorfulPopActionActivity.class.getName();
                break;
            case 119:
                actionActivityName = RemoteControlActivity.class.getName();
                break;
            default:
                break;
        }
        return actionActivityName;

    }

    /**
     * 编辑动作
     *
     * @param device 动作设备
     * @param action 已有动作，可为null
     * @param offset 使用场合
     * @param extras 扩展
     * @return
     */
    public static List<Action> buildActions(Device device, Action action, int offset, String... extras) {
        // A new list is returned on every path, empty when nothing applies, so callers can iterate
        // without a null check. Each Action carries the target id, the command string, value1 to
        // value4 and a display label from appContext.
        List<Action> actions = new ArrayList<>();
        if (device == null) {
            // Without a device, offset 7 with exactly one extra yields the three security-mode
            // actions targeted at extras[0]. Offset 9 with an existing action yields automation
            // open (value1 0) and close (value1 1), copying value2 to value4 from that action.
            // Every other combination returns the empty list.
            if (offset == 7 && extras.length == 1) {
                actions.add(new Action(extras[0], "outside security", 0, 0, 0, 0,
                        appContext.getString(R.string.outhome_security)));
                actions.add(new Action(extras[0], "inside security", 0, 0, 0, 0,
                        appContext.getString(R.string.inhome_security)));
                actions.add(new Action(extras[0], "cancel security", 0, 0, 0, 0,
                        appContext.getString(R.string.security_disarm)));
            } else if (offset == 9 && action != null) {
                actions.add(new Action(action.getDeviceId(), "automation control", 0, action.getValue2(), action.getValue3(),
                        action.getValue4(), appContext.getString(R.string.automatic_open)));
                actions.add(new Action(action.getDeviceId(), "automation control", 1, action.getValue2(), action.getValue3(),
                        action.getValue4(), appContext.getString(R.string.automatic_close)));
            }
            return actions;
        }
        // At offset 2 a security host offers only the three security-mode actions and returns
        // early, so the type-based switch is never reached for it.
        if (SecurityDeviceUtil.isSecurityHost(device) && offset == 2) {
            actions.add(new Action(device.getDeviceId(), "outside security", 0, 0, 0, 0,
                    appContext.getString(R.string.outhome_security)));
            actions.add(new Action(device.getDeviceId(), "inside security", 0, 0, 0, 0,
                    appContext.getString(R.string.inhome_security)));
            actions.add(new Action(device.getDeviceId(), "cancel security", 0, 0, 0, 0,
                    appContext.getString(R.string.security_disarm)));
            return actions;
        }
        String deviceId = device.getDeviceId();
        switch (device.getDeviceType()) {
            case 1:
            case 102:
                // In this and the related on/off lists, value1 0 means open, 1 means off and 2
                // means toggle. Toggle is left out when offset is 2. For example, a type-1 lamp at
                // offset 2 gets two actions, and at any other offset three.
                actions.add(new Action(deviceId, "", 0, 0, 0, 0,
                        appContext.getString(R.string.bind_device_open)));
                actions.add(new Action(deviceId, "off", 1, 0, 0, 0,
                        appContext.getString(R.string.bind_device_close)));
                if (offset != 2) {
                    actions.add(new Action(deviceId, "toggle", 2, 0, 0, 0,
                            appContext.getString(R.string.toggle_text)));
                }
                break;
            case 2:
            case 29:
            case 43:
            case 64:
            case 104:
                actions.add(new Action(deviceId, "", 0, 0, 0, 0,
                        appContext.getString(R.string.bind_device_open)));
                actions.add(new Action(deviceId, "off", 1, 0, 0, 0,
                        appContext.getString(R.string.bind_device_close)));
                break;
            case 3:
                // Type 3 encodes position in value1: 0 under the close command, 100 under open and
                // 50 for stop, each paired with the label shown here.
                actions.add(new Action(deviceId, "close", 0, 0, 0, 0, appContext.getString(R.string.action_open)));
                actions.add(new Action(deviceId, "open", 100, 0, 0, 0, appContext.getString(R.string.action_close)));
                actions.add(new Action(deviceId, "stop", 50, 0, 0, 0, appContext.getString(R.string.action_stop)));
                break;
            case 42:
            case 105:
            case 106:
                // Host-linked devices of types 42, 105 and 106 use RF codes 380000 to 380002,
                // which getRfActionText maps back to open, close and stop. Devices that are not
                // host-linked fall through to the shared list below, whose positions are 100 for
                // open, 0 for close and 50 for stop.
                if (DeviceCapabilities.isHostLinkedDevice(device)) {
                    actions.add(new Action(deviceId, "rf control", 380000, 0, 0, 0, appContext.getString(R.string.action_open)));
                    actions.add(new Action(deviceId, "rf control", 380001, 0, 0, 0, appContext.getString(R.string.action_close)));
                    actions.add(new Action(deviceId, "rf control", 380002, 0, 0, 0, appContext.getString(R.string.action_stop)));
                    break;
                }
                // 非RF设备按普通窗帘处理
            case 8:
            case 37:
            case 39:
                actions.add(new Action(deviceId, "open", 100, 0, 0, 0, appContext.getString(R.string.action_open)));
                actions.add(new Action(deviceId, "close", 0, 0, 0, 0, appContext.getString(R.string.action_close)));
                actions.add(new Action(deviceId, "stop", 50, 0, 0, 0, appContext.getString(R.string.action_stop)));
                break;
            case 10:
                actions.add(new Action(deviceId, "", 0, 0, 0, 0,
                        appContext.getString(R.string.bind_device_open)));
                actions.add(new Action(deviceId, "off", 1, 0, 0, 0,
                        appContext.getString(R.string.bind_device_close)));
                // Type 10 always offers toggle, whatever the offset.
                actions.add(new Action(deviceId, "toggle", 2, 0, 0, 0,
                        appContext.getString(R.string.toggle_text)));
                break;
            case 34:
                // Host-linked type-34 devices return the RF list at once. The rest return the list
                // extended by addFrequentlyModeActions, which hands back the same list object it
                // received.
                if (DeviceCapabilities.isHostLinkedDevice(device)) {
                    actions.add(new Action(deviceId, "rf control", 380000, 0, 0, 0, appContext.getString(R.string.action_open)));
                    actions.add(new Action(deviceId, "rf control", 380001, 0, 0, 0, appContext.getString(R.string.action_close)));
                    actions.add(new Action(deviceId, "rf control", 380002, 0, 0, 0, appContext.getString(R.string.action_stop)));
                    return actions;
                }
                return addFrequentlyModeActions(actions, deviceId);
            case 36:
                // The existing action is passed along so an edited scene keeps its panel values;
                // it may be null, in which case the helper falls back to the stored device status.
                addPanelActions(actions, device, action);
                break;
            case 52:
                // Clothes-rack commands use RF codes in the 381000 range; getRfActionText maps
                // each back to the same label. It also knows 381006, which this list does not
                // offer.
                actions.add(new Action(deviceId, "rf control", 381001, 0, 0, 0, appContext.getString(R.string.cth_lighting)));
                actions.add(new Action(deviceId, "rf control", 381004, 0, 0, 0, appContext.getString(R.string.cth_sterilizing)));
                actions.add(new Action(deviceId, "rf control", 381002, 0, 0, 0, appContext.getString(R.string.cth_wind_drying)));
                actions.add(new Action(deviceId, "rf control", 381003, 0, 0, 0, appContext.getString(R.string.cth_heat_drying)));
                actions.add(new Action(deviceId, "rf control", 381000, 0, 0, 0, appContext.getString(R.string.action_off)));
                actions.add(new Action(deviceId, "rf control", 381005, 0, 0, 0, appContext.getString(R.string.cth_up)));
                actions.add(new Action(deviceId, "rf control", 381007, 0, 0, 0, appContext.getString(R.string.cth_down)));
                break;
            case 57:
                // Type-57 actions target getIrDeviceId rather than the device id. For order play,
                // getActionText keeps the passed-in name instead of choosing a label.
                actions.add(new Action(device.getIrDeviceId(), "hope play", 0, 0, 0, 0, appContext.getString(R.string.play_music)));
                actions.add(new Action(device.getIrDeviceId(), "hope pause", 0, 0, 0, 0, appContext.getString(R.string.pause_music)));
                actions.add(new Action(device.getIrDeviceId(), "hope order play", 0, 0, 0, 0, appContext.getString(R.string.order_play_music)));
                break;
            case 77:
                // Type 77 offers RF codes 0 and 1; type 78 offers only code 2. getRfActionText
                // maps 0 and 1 to on and off, and shows 2 as toggle or as a no-status switch
                // depending on execType.
                actions.add(new Action(deviceId, "rf control", 0, 0, 0, 0, appContext.getString(R.string.action_open)));
                actions.add(new Action(deviceId, "rf control", 1, 0, 0, 0, appContext.getString(R.string.action_close)));
                break;
            case 78:
                actions.add(new Action(deviceId, "rf control", 2, 0, 0, 0, appContext.getString(R.string.toggle_text)));
                break;
            case 101:
                // Water actions also target getIrDeviceId. value1 selects the program and value2
                // is 1 for each; getWaterActionText turns these codes back into the same labels.
                // Which programs follow boiling depends on supportsRedTeaMode, and the custom
                // temperature entry is always added last.
                actions.add(new Action(device.getIrDeviceId(), "wp control", 4, 1, 0, 0, appContext.getString(R.string.water_boiling)));
                if (DeviceCapabilities.supportsRedTeaMode(device)) {
                    actions.add(new Action(device.getIrDeviceId(), "wp control", 3, 1, 0, 0, appContext.getString(R.string.water_red)));
                    actions.add(new Action(device.getIrDeviceId(), "wp control", 10, 1, 0, 0, appContext.getString(R.string.water_baby)));
                    actions.add(new Action(device.getIrDeviceId(), "wp control", 5, 1, 0, 0, appContext.getString(R.string.water_honey)));
                } else {
                    actions.add(new Action(device.getIrDeviceId(), "wp control", 10, 1, 0, 0, appContext.getString(R.string.water_baby)));
                    actions.add(new Action(device.getIrDeviceId(), "wp control", 8, 1, 0, 0, appContext.getString(R.string.water_desssert)));
                    actions.add(new Action(device.getIrDeviceId(), "wp control", 6, 1, 0, 0, appContext.getString(R.string.water_soup)));
                    actions.add(new Action(device.getIrDeviceId(), "wp control", 7, 1, 0, 0, appContext.getString(R.string.water_prooidge)));
                }
                actions.add(new Action(device.getIrDeviceId(), "temperature setting", 0, 0, 0, 0, appContext.getString(R.string.water_tmp_custom)));
                break;
            case 109:
                // For type 109 both positions use the open command, with value1 0 labeled open and
                // 100 labeled close. Type 110 below pairs them the other way round. getActionText
                // likewise shows 100 - value1 as the percentage for type 109.
                actions.add(new Action(deviceId, "open", 0, 0, 0, 0, appContext.getString(R.string.action_open)));
                actions.add(new Action(deviceId, "open", 100, 0, 0, 0, appContext.getString(R.string.action_close)));
                actions.add(new Action(deviceId, "stop", 50, 0, 0, 0, appContext.getString(R.string.action_stop)));
                break;
            case 110:
                actions.add(new Action(deviceId, "open", 100, 0, 0, 0, appContext.getString(R.string.action_open)));
                actions.add(new Action(deviceId, "open", 0, 0, 0, 0, appContext.getString(R.string.action_close)));
                actions.add(new Action(deviceId, "stop", 50, 0, 0, 0, appContext.getString(R.string.action_stop)));
                break;
            case 116:
                actions.add(new Action(deviceId, "", 0, 0, 0, 0,
                        appContext.getString(R.string.bind_device_open)));
                actions.add(new Action(deviceId, "off", 1, 0, 0, 0,
                        appContext.getString(R.string.bind_device_close)));
                if (offset != 2) {
                    actions.add(new Action(deviceId, "toggle", 2, 0, 0, 0,
                            appContext.getString(R.string.toggle_text)));
                }
                // The colour-control action adds the theme command with no theme id set.
                // getActionText later resolves its label through ThemeDao by theme id.
                actions.add(new Action(deviceId, "theme control", 0, 0, 0, 0,
                        appContext.getString(R.string.action_open_color_control)));
                break;
            case 118:
                // Type 118 offers only the keys actually learned on the device; see
                // addIrKeyActions.
                addIrKeyActions(actions, deviceId);
                break;
            default:
                break;
        }
        return actions;

    }

    /**
     * VRV空调面板的开、关动作
     */
    private static void addPanelActions(List<Action> actions, Device acPanel, Action action) {
        // A null panel is logged and adds nothing. Sensor-hub panels also add nothing here,
        // because their actions are set on the VRV control screen.
        if (acPanel == null) {
            DebugLog.getDeviceLog().warn("the acpanel device is null");
            return;
        }
        if (!DeviceCapabilities.isSensorHubDevice(acPanel)) {
            // When editing an existing action, both the on and off entries copy its four values,
            // so reopening the editor keeps the configured mode and temperature. Only the command
            // and label differ between the two.
            if (action != null) {
                // 开
                actions.add(new Action(acPanel.getDeviceId(), "", action.getValue1(),
                        action.getValue2(), action.getValue3(), action.getValue4(),
                        appContext.getString(R.string.bind_device_open)));
                // 关
                actions.add(new Action(acPanel.getDeviceId(), "off", action.getValue1(),
                        action.getValue2(), action.getValue3(), action.getValue4(),
                        appContext.getString(R.string.bind_device_close)));
            } else {
                // For a new action the panel's current stored status supplies the values. If no
                // status is stored, no panel actions are added and the caller gets an empty list
                // for this type.
                DeviceStatus deviceStatus = DeviceStatusDao.getInstance().getStatusByDevice(acPanel);
                if (deviceStatus != null) {
                    // 开
                    actions.add(new Action(acPanel.getDeviceId(), "",
                            deviceStatus.getValue1(),
                            deviceStatus.getValue2(),
                            deviceStatus.getValue3(),
                            deviceStatus.getValue4(),
                            appContext.getString(R.string.bind_device_open)));
                    // 关
                    actions.add(new Action(acPanel.getDeviceId(), "off",
                            deviceStatus.getValue1(),
                            deviceStatus.getValue2(),
                            deviceStatus.getValue3(),
                            deviceStatus.getValue4(),
                            appContext.getString(R.string.bind_device_close)));
                }
            }
        }
    }

    /**
     * A new DAO instance is created on every call. The list always starts with open at position
     * 100, close at 0 and stop at 50; each saved mode is then appended as an open command with the
     * mode's value1 and name, and null entries are skipped. For example, two saved modes with
     * value1 30 and 70 give five actions. The list passed in is returned after being filled.
     */
    private static List<Action> addFrequentlyModeActions(List<Action> actions, String deviceId) {
        FrequentlyModeDao dao = new FrequentlyModeDao();
        List<FrequentlyMode> modes = dao.findTopByDeviceId(deviceId);
        // 开
        actions.add(new Action(deviceId, "open", 100, 0, 0, 0, appContext.getString(R.string.action_open)));
        // 关
        actions.add(new Action(deviceId, "close", 0, 0, 0, 0, appContext.getString(R.string.action_close)));
        // 暂停
        actions.add(new Action(deviceId, "stop", 50, 0, 0, 0, appContext.getString(R.string.action_stop)));
        if (modes != null) {
            for (FrequentlyMode mode : modes) {
                if (mode != null) {
                    actions.add(new Action(deviceId, "open", mode.getValue1(), 0, 0, 0, mode.getName()));
                }
            }
        }
        return actions;
    }

    /**
     * All three key lookups run first, and an action is added only for keys the device has
     * learned. The order is open, stop, close, with positions 100, 50 and 0, and each label is the
     * user's learned key name rather than a resource string. A device that has learned nothing
     * contributes no actions.
     */
    private static List<Action> addIrKeyActions(List<Action> actions, String deviceId) {
        DeviceIr ir = DeviceIrDao.getInstance()
                .queryByDeviceAndCommand(deviceId,
                        "open");
        DeviceIr stopIr = DeviceIrDao.getInstance()
                .queryByDeviceAndCommand(deviceId,
                        "stop");
        DeviceIr closeIr = DeviceIrDao.getInstance()
                .queryByDeviceAndCommand(deviceId,
                        "close");
        if (ir != null) {
            // 开
            actions.add(new Action(deviceId, "open", 100, 0, 0, 0, ir
                    .getKeyName()));
        }

        if (stopIr != null) {
            // 停
            actions.add(new Action(deviceId, "stop", 50, 0, 0, 0,
                    stopIr.getKeyName()));
        }
        if (closeIr != null) {
            // 关
            actions.add(new Action(deviceId, "close", 0, 0, 0, 0, closeIr
                    .getKeyName()));
        }
        return actions;
    }

    /**
     * 根据Device类型获取学习界面的类名。
     *
     * @param deviceType Device类型。
     * @param learning   自定义红外设备时使用
     * @return 学习界面的类名。
     */
    public static String getLearnActivityName(int deviceType, boolean learning) {
        // Only types 5, 6, 32 and 33 have learning screens; every other type returns null. For
        // type 33, learning selects the learning screen, and false selects the screen for adding
        // buttons.
        String learnActivityName = null;
        switch (deviceType) {
            case 5:
                learnActivityName = ConditionerIrLearnActivity.class.getName();
                break;
            case 6:
                learnActivityName = TVIrLearnActivity.class.getName();
                break;
            case 32:
                learnActivityName = STBIrLearnActivity.class.getName();
                break;
            case 33:
                if (learning) {
                    learnActivityName = DeviceSetSelfRemoteIrLearnActivity.class.getName();
                } else {
                    learnActivityName = DeviceSetSelfRemoteAddButtonActivity.class.getName();
                }
                break;
            default:
                break;
        }
        return learnActivityName;
    }

    /**
     * 获取设备所在楼层房间名字、设备名字。<br>
     * 0=楼层房间名字，1=设备名字。
     *
     * @param device Device
     * @return 设备所在楼层房间名字、设备名字。
     */
    public static String[] getRoomAndDeviceName(Device device) {
        // Index 0 holds the floor and room name and index 1 the device name. A null device gives
        // two empty strings, not nulls. The room name is resolved within the current family, not
        // within a family read from the device.
        String[] names = new String[2];

        String roomPlusFloorName = "";
        String deviceName = "";

        if (device != null) {
            roomPlusFloorName = RoomFloorHelper.getFloorAndRoomName(device.getRoomId(), FamilyManager.getCurrentFamilyId());
            deviceName = device.getDeviceName();
        }
        names[0] = roomPlusFloorName;
        names[1] = deviceName;
        return names;
    }


    /**
     * 根据uid 查找设备
     */
    public static Device findDeviceByUid(String uid) {
        // An empty or null uid returns null without touching the database. The uid is first mapped
        // to a sub-device id, and that id is tried as a device id; if that fails, it is tried as
        // the IR id of a type-57 device.
        if (TextUtils.isEmpty(uid)) return null;
        String subUid = DeviceDao.getInstance().findSubDeviceId(uid);
        Device device = DeviceDao.getInstance().getDeviceById(subUid);
        if (device == null) {
            device = DeviceDao.getInstance().getDeviceByTypeAndIrId(57, subUid);
        }
        return device;
    }


    /**
     * 获取设备所在楼层名字、房间名字。<br>
     *
     * @param familyId 家庭ID
     * @param device   Device
     * @return 设备所在楼层名字、房间名字。
     */
    public static String[] getFloorRoomNames(String familyId, Device device) {
        // Only a three-element result is adjusted: an empty room name at index 1 is replaced by
        // the not-set text. The array from DeviceLocationHelper is modified in place and returned,
        // and any other result, null included, is passed through unchanged.
        String[] names = DeviceLocationHelper.getLocationNames(familyId, device);
        if (names != null && names.length == 3) {
            String roomName = names[1];
            if (BuildUtils.isEmpty(roomName)) {
                roomName = appContext.getString(R.string.not_set_floor_room);
            }
            names[1] = roomName;
        }
        return names;
    }

    /**
     * Resolves the uid through findDeviceByUid, so an unknown or empty uid reaches
     * getFloorRoomNames as a null device.
     */
    public static String[] getFloorRoomNamesById(String familyId, String uid) {
        return getFloorRoomNames(familyId, findDeviceByUid(uid));
    }


    /**
     * 获取定时动作命令对应的名称。<br>
     *
     * @param context Context
     * @param timing  Timing
     * @return 返回定时动作命令对应的名称。
     */
    public static String getTimingActionName(Context context, Timing timing) {
        // Timing commands are labeled with execType 1, which selects the timer wording in
        // getActionText. A null context or timing returns null.
        String actionName = null;
        if (context != null && timing != null) {
            actionName = getActionText(context, timing.getCommand(),
                    timing.getValue1(), timing.getValue2(), timing.getValue3(), timing.getValue4(),
                    timing.getDeviceId(), 1, timing.getThemeId());
        }
        return actionName;
    }

    /**
     * 获取倒计时动作命令对应的名称。<br>
     *
     * @param context Context
     * @return 返回倒计时动作命令对应的名称。
     */
    public static String getCountdownActionName(Context context, Countdown countdown) {
        String actionName = null;
        if (context != null && countdown != null) {
            // Countdowns store their command as the order field; like timings they use execType 1,
            // and a null argument gives null.
            actionName = getActionText(context, countdown.getOrder(),
                    countdown.getValue1(), countdown.getValue2(), countdown.getValue3(), countdown.getValue4(),
                    countdown.getDeviceId(), 1, countdown.getThemeId());
        }
        return actionName;
    }


    /**
     * 获取动作对应命令的名称。<br>
     *
     * @param context Context
     * @param action  Action
     * @return 返回动作对应命令的名称。
     */
    public static String getActionName(Context context, Action action) {
        // The stored action name serves as getActionText's fallback for commands it keeps
        // unchanged. If the text still comes back empty, the action's name is tried and then its
        // action name again. The action itself must not be null.
        String actionName = getActionText(context, action.getCommand(),
                action.getValue1(), action.getValue2(), action.getValue3(), action.getValue4(),
                action.getDeviceId(), action.getActionType(), action.getActionName(), action.getThemeId());
        if (TextUtils.isEmpty(actionName)) {
            actionName = action.getName();
        }
        if (TextUtils.isEmpty(actionName)) {
            actionName = action.getActionName();
        }
        DebugLog.getCommAlt().debug("Get actionName :" + actionName + " by action:" + action);
        return actionName;
    }


    /**
     * Types 8, 37, 39 and 42 show the plain open and close wording in getActionText, distinct from
     * the screen-curtain and generic labels.
     */
    private static boolean isRollingCurtainType(int deviceType) {
        return deviceType == 39 || deviceType == 42
                || deviceType == 8
                || deviceType == 37;
    }


    public static String getActionText(Context context, String command, int value1, int value2,
                                       int value3, int value4, String deviceId, int execType, String themeId) {
        // Delegates with an empty fallback action name, so the commands that keep the incoming
        // name yield that value.
        return getActionText(context, command, value1, value2, value3, value4, deviceId, execType, "", themeId);
    }


    /**
     * @param actionName 没有匹配到的命令将返回该名字
     */
    public static String getActionText(Context context, String command, int value1, int value2,
                                       int value3, int value4, String deviceId, int execType, String actionName, String themeId) {
        // With no Resources the method logs and returns null. An empty command gives the not-set
        // text. Otherwise exactly one command branch sets actionName; the RF, water-program and
        // non-112 temperature branches return directly, and all others continue to the AC-panel
        // override at the end. Commands matched by no branch are passed to getRemoteKeyText.
        Resources res = context.getResources();
        String value = null;
        if (res == null) {
            DebugLog.getDeviceLog().error("the res is null");
            return value;
        }
        if (BuildUtils.isEmpty(command)) {
            value = res.getString(R.string.action_not_set);
            return value;
        }
        Device actionDevice = null;
        if (command.equals("")) {
            String text;
            // execType 1, used by timings and countdowns, selects the on wording; any other
            // execType the open wording.
            if (execType == 1) {
                text = res.getString(R.string.action_on);
            } else {
                text = res.getString(R.string.action_open);
            }
            actionName = text;
            // Only execType 0 looks up the device. Non-hub type-36 panels and the lamp, outlet and
            // relay types listed below get the device-open label instead.
            if (execType == 0) {
                actionDevice = DeviceDao.getInstance().getDeviceById(deviceId);
                if (actionDevice != null) {
                    boolean isSetNormalOffAction = (actionDevice.getDeviceType() == 36
                            && !DeviceCapabilities.isSensorHubDevice(actionDevice))
                            || actionDevice.getDeviceType() == 0
                            || actionDevice.getDeviceType() == 19
                            || actionDevice.getDeviceType() == 38
                            || actionDevice.getDeviceType() == 1
                            || actionDevice.getDeviceType() == 102
                            || actionDevice.getDeviceType() == 10
                            || actionDevice.getDeviceType() == 2
                            || actionDevice.getDeviceType() == 64
                            || actionDevice.getDeviceType() == 104
                            || actionDevice.getDeviceType() == 43
                            || actionDevice.getDeviceType() == 116
                            || actionDevice.getDeviceType() == 29;
                    if (isSetNormalOffAction) {
                        actionName = res.getString(R.string.bind_device_open);
                    }
                }
            }
        } else if (command.equals("open")) {
            actionDevice = DeviceDao.getInstance().getDeviceById(deviceId);
            // Type-118 devices show the learned key name for this command, or null when that key
            // has not been learned.
            if (DeviceCapabilities.getInstance().isType118Device(actionDevice)) {
                DeviceIr ir = DeviceIrDao.getInstance().queryByDeviceAndCommand(deviceId,
                        command);
                if (ir != null) {
                    actionName = ir.getKeyName();
                } else {
                    DebugLog.getDeviceLog().error("deviceIr is null");
                    actionName = null;
                }
            } else {
                // A device that cannot be found keeps type 8, which isRollingCurtainType accepts,
                // so value1 100 then reads as open and 0 as close.
                int deviceType = 8;
                if (actionDevice != null) {
                    deviceType = actionDevice.getDeviceType();
                }
                // value1 100 and 0 are the end positions. Screen curtains read them reversed, type
                // 109 additionally using value2 to choose between the single and all labels;
                // rolling curtains read them directly; other devices use value2 1 or 2 to show
                // open or close, and any other value2 shows all on or all off. value1 255 always
                // reads as close.
                if (value1 == 100) {
                    if (DeviceTypeUtil.isScreenCurtain(deviceType)) {
                        if (deviceType == 109) {
                            if (value2 == 1) {
                                actionName = res.getString(R.string.action_close);
                            } else {
                                actionName = res.getString(R.string.all_off);
                            }
                        } else {
                            actionName = res.getString(R.string.action_close);
                        }
                    } else if (isRollingCurtainType(deviceType)) {
                        actionName = res.getString(R.string.action_open);
                    } else {
                        if (value2 == 1) {
                            actionName = res.getString(R.string.action_open);
                        } else {
                            actionName = res.getString(R.string.all_on);
                        }
                    }
                } else if (value1 == 0) {
                    if (DeviceTypeUtil.isScreenCurtain(deviceType)) {
                        if (deviceType == 109) {
                            if (value2 == 2) {
                                actionName = res.getString(R.string.action_open);
                            } else {
                                actionName = res.getString(R.string.all_on);
                            }
                        } else {
                            actionName = res.getString(R.string.action_open);
                        }
                    } else if (isRollingCurtainType(deviceType)) {
                        actionName = res.getString(R.string.action_close);
                    } else {
                        if (value2 == 2) {
                            actionName = res.getString(R.string.action_close);
                        } else {
                            actionName = res.getString(R.string.all_off);
                        }
                    }
                } else if (value1 == 255) {
                    actionName = res.getString(R.string.action_close);
                } else {
                    // Any other value1 is shown as a percentage. For example, value1 30 gives
                    // "30%", but for type 109 it gives "70%", because that type counts from the
                    // other end. Curtain types use the open-percent format and all others the
                    // on-percent format.
                    String percent = value1 + "%";
                    if (deviceType == 109) {
                        int curtainNP = 100 - value1;
                        percent = curtainNP + "%";
                    }
                    String open = res.getString(R.string.action_on_percent);
                    if (DeviceTypeUtil.isCurtainType(deviceType)) {
                        open = res.getString(R.string.action_open_percent);
                    }
                    actionName = String.format(open, percent);
                }
            }
        } else if (command.equals("off")) {
            String actionString;
            // execType 1 selects the off wording and any other value the close wording. With
            // execType 0, hub devices, non-hub type-36 panels and the types listed get the
            // device-close label. E1b7 devices replace the whole label with close plus RGB for
            // type 19, or plus white light otherwise.
            if (execType == 1) {
                actionString = res.getString(R.string.action_off);
            } else {
                actionString = res.getString(R.string.action_close);
            }
            actionDevice = DeviceDao.getInstance().getDeviceById(deviceId);
            if (actionDevice != null) {
                if (execType == 0) {
                    boolean isSetSpecialOffAction = DeviceCapabilities.isSensorHubDevice(actionDevice)
                            || (actionDevice.getDeviceType() == 36
                            && !DeviceCapabilities.isSensorHubDevice(actionDevice))
                            || actionDevice.getDeviceType() == 0
                            || actionDevice.getDeviceType() == 19
                            || actionDevice.getDeviceType() == 38
                            || actionDevice.getDeviceType() == 1
                            || actionDevice.getDeviceType() == 102
                            || actionDevice.getDeviceType() == 10
                            || actionDevice.getDeviceType() == 2
                            || actionDevice.getDeviceType() == 64
                            || actionDevice.getDeviceType() == 104
                            || actionDevice.getDeviceType() == 43
                            || actionDevice.getDeviceType() == 29
                            || actionDevice.getDeviceType() == 116
                            || actionDevice.getDeviceType() == 108;
                    if (isSetSpecialOffAction) {
                        actionString = res.getString(R.string.bind_device_close);
                    }
                }
                if (DeviceCapabilities.isModelE1b7Device(actionDevice)) {
                    if (actionDevice.getDeviceType() == 19) {
                        actionName = res.getString(R.string.action_close) + res.getString(R.string.rgb);
                    } else {
                        actionName = res.getString(R.string.action_close) + res.getString(R.string.white_light);
                    }
                } else {
                    actionName = actionString;
                }
            } else {
                actionName = actionString;
            }
        } else if (command.equals("close")) {
            String keyName = null;
            actionDevice = DeviceDao.getInstance().getDeviceById(deviceId);
            if (DeviceCapabilities.getInstance().isType118Device(actionDevice)) {
                DeviceIr ir = DeviceIrDao.getInstance().queryByDeviceAndCommand(deviceId,
                        command);
                if (ir != null) {
                    keyName = ir.getKeyName();
                } else {
                    DebugLog.getDeviceLog().error("deviceIr is null");
                }
            } else {
                // As in the open branch, a missing device counts as type 8. Screen curtains show
                // the open label for close, rolling curtains close, and every other type all off.
                int deviceType = 8;
                if (actionDevice != null) {
                    deviceType = actionDevice.getDeviceType();
                }
                if (DeviceTypeUtil.isScreenCurtain(deviceType)) {
                    keyName = res.getString(R.string.action_open);
                } else if (isRollingCurtainType(deviceType)) {
                    keyName = res.getString(R.string.action_close);
                } else {
                    keyName = res.getString(R.string.all_off);
                }
            }
            actionName = keyName;
        } else if (command.equals("toggle")) {
            actionName = res.getString(R.string.action_toggle);
            actionDevice = DeviceDao.getInstance().getDeviceById(deviceId);
            // E1b7 devices name the channel after the toggle text, RGB for type 19 and white light
            // otherwise.
            if (DeviceCapabilities.isModelE1b7Device(actionDevice)) {
                if (actionDevice.getDeviceType() == 19) {
                    actionName = res.getString(R.string.action_toggle) + res.getString(R.string.rgb);
                } else {
                    actionName = res.getString(R.string.action_toggle) + res.getString(R.string.white_light);
                }
            }
        } else if (command.equals("move to level")) {
            // The level in value2 is on the 0 to 255 scale. For example, value2 128 gives "50%",
            // and E1b7 devices prefix the white-light name.
            String percent = toPercent(value2) + "%";
            String level = String.format(res.getString(R.string.action_level), percent);
            actionDevice = DeviceDao.getInstance().getDeviceById(deviceId);
            if (DeviceCapabilities.isModelE1b7Device(actionDevice)) {
                actionName = context.getString(R.string.white_light) + level;
            } else {
                actionName = level;
            }
        } else if (command.equals("color temperature")) {
            actionDevice = DeviceDao.getInstance().getDeviceById(deviceId);
            String percent;
            if (DeviceCapabilities.getInstance().isType116Device(actionDevice)) {
                // Type-116 devices store this level on the 0 to 120 scale; all others on 0 to 255.
                // For example, value2 60 shows 50% on type 116 and 23% elsewhere. value3 is
                // inserted unchanged as the second format argument.
                percent = toPercentOf120(value2) + "%";
            } else {
                percent = toPercent(value2) + "%";
            }
            actionName = String.format(res.getString(R.string.action_color_temp), percent, value3);
        } else if (command.equals("color control")) {
            int[] rgb;
            actionDevice = DeviceDao.getInstance().getDeviceById(deviceId);
            if (DeviceCapabilities.getInstance().isType116Device(actionDevice)) {
                // The colour is stored as hue in value4, saturation in value3 and lightness in
                // value2, and converted to RGB for display. Type 116 first rescales its 0 to 120
                // lightness to a percentage.
                rgb = ColorUtil.hslToRgb(value4, value3, toPercentOf120(value2));
            } else {
                rgb = ColorUtil.hslToRgb(value4, value3, value2);
            }
            actionName = String.format(res.getString(R.string.action_color), rgb[0], rgb[1], rgb[2]);
        } else if (command.equals("stop")) {
            actionDevice = DeviceDao.getInstance().getDeviceById(deviceId);
            if (DeviceCapabilities.getInstance().isType118Device(actionDevice)) {
                String keyName = null;
                DeviceIr ir = DeviceIrDao.getInstance().queryByDeviceAndCommand(deviceId,
                        command);
                if (ir != null) {
                    keyName = ir.getKeyName();
                } else {
                    DebugLog.getDeviceLog().error("deviceIr is null");
                }
                actionName = keyName;
            } else {
                actionName = res.getString(R.string.action_stop);
            }
        } else if (command.equals("alarm")) {
            actionName = res.getString(R.string.action_alarm);
        } else if (command.equals("disalarm")) {
            actionName = res.getString(R.string.action_disalarm);
        } else if (command.equals("ac control")) {
            actionName = getAcPanelStatusText(command, value1, value2, value3, value4);
        } else if (command.equals("page up")) {
            actionName = res.getString(R.string.curtain_page_up);
        } else if (command.equals("page down")) {
            actionName = res.getString(R.string.curtain_page_down);
        } else if (command.equals("cancel security")) {
            actionName = res.getString(R.string.cancel_security);
        } else if (command.equals("inside security")) {
            actionName = res.getString(R.string.inhome_security);
        } else if (command.equals("outside security")) {
            actionName = res.getString(R.string.outhome_security);
        } else if (command.equals("security card")) {
            actionName = res.getString(R.string.main_bottom_tab_security);
        } else if (command.equals("no set security")) {
            actionName = res.getString(R.string.security_no_set);
        } else if (command.equals("rf control")) {
            // RF labels depend only on the key code and execType, and return directly without
            // reaching the final AC-panel switch.
            return getRfActionText(context, execType, value1);
        } else if (command.equals("status control")) {
            actionDevice = DeviceDao.getInstance().getDeviceById(deviceId);
            // A temporary Action carries the four values to the helper. Plug devices are labeled
            // by XinFengHelper; everything else, including a device that is not found, by
            // VrvHelper.
            Action action = new Action(deviceId, command, value1, value2, value3, value4, "");
            if (DeviceCapabilities.isPlugDevice(actionDevice)) {
                actionName = XinFengHelper.getActionName(action);
            } else {
                actionName = VrvHelper.getActionName(action);
            }
        } else if (command.equals("scene control")) {
            actionName = res.getString(R.string.action_start_up);
        } else if ("hope play".equals(command) || "song control".equals(command) && value1 == 1 && value2 == 2) {
            actionName = res.getString(R.string.play_music);
        } else if ("hope pause".equals(command) || "song control".equals(command) && value1 == 0) {
            actionName = res.getString(R.string.pause_music);
        } else if ("hope order play".equals(command) || "song control".equals(command) && value1 == 1 && value2 == 0) {
            // 保留传入的动作名
        } else if ("wp control".equals(command)) {
            // Water program labels come straight from getWaterActionText and bypass the final
            // switch.
            return getWaterActionText(res, command, value1, value2, value3, value4);
        } else if ("temperature setting".equals(command)) {
            actionDevice = DeviceDao.getInstance().getDeviceById(deviceId);
            // Temperature settings on anything other than a type-112 device are read as water
            // temperature from value3 and returned at once. Type 112 formats value2 instead and
            // continues to the final switch, where getAcPanelStatusTextFor returns empty for it,
            // so the label stands.
            if (actionDevice == null || actionDevice.getDeviceType() != 112) {
                return getWaterActionText(res, command, value1, value2, value3, value4);
            }
            actionName = TemperatureUtil.formatTemperature(value2) + res.getString(R.string.conditioner_temperature_unit);
        } else if ("automation control".equals(command)) {
            actionName = value1 == 0 ? res.getString(R.string.automatic_open) : res.getString(R.string.automatic_close);
        } else if ("start alarm".equals(command)) {
            actionName = res.getString(R.string.alarm_host_start_alarm);
        } else if ("stop alarm".equals(command)) {
            actionName = res.getString(R.string.alarm_host_stop_alarm);
        } else if ("theme control".equals(command)) {
            String themeName = null;
            // The label is the theme's display name, or null when the theme id is unknown.
            Theme theme = ThemeDao.getInstance().getThemeByThemeId(themeId);
            if (theme != null) {
                themeName = ColorfulThemeHelper.getThemeName(context, theme.getNameType());
            }
            actionName = themeName;
        } else {
            // Unmatched commands are read as remote-control key codes; the result can be null.
            actionName = getRemoteKeyText(context, command, deviceId);
        }
        switch (command) {
            case "on":
            case "off":
            case "locked setting":
            case "temperature setting":
            case "wind setting":
            case "mode setting":
                // Commands matched earlier may not have loaded the device, so it is fetched here
                // if needed.
                if (actionDevice == null) {
                    actionDevice = DeviceDao.getInstance().getDeviceById(deviceId);
                }
                // Non-hub type-36 panels keep the label chosen above. getAcPanelStatusTextFor
                // returns an empty string for any device that is not type 36, so in practice only
                // sensor-hub type-36 devices have their on, off, lock, temperature, wind or mode
                // label replaced by the decoded panel status.
                if (actionDevice != null && actionDevice.getDeviceType() == 36
                        && !DeviceCapabilities.isSensorHubDevice(actionDevice)) {
                    break;
                }
                String statusText = getAcPanelStatusTextFor(command, value1, value2, value3, value4, actionDevice);
                if (statusText != null && !statusText.isEmpty()) {
                    actionName = statusText;
                }
                break;
            default:
                break;
        }
        value = actionName;
        return value;
    }

    /**
     * Program codes 3 to 8 and 10 map to the same labels that buildActions offers for type 101;
     * any other code gives an empty string. Temperature settings show value3 plus the unit, for
     * example value3 45 gives 45 followed by the unit string.
     */
    private static String getWaterActionText(Resources res, String command, int value1, int value2, int value3, int value4) {
        String value = "";
        if (command.equals("wp control")) {
            switch (value1) {
                case 3:
                    value = res.getString(R.string.water_red);
                    break;
                case 4:
                    value = res.getString(R.string.water_boiling);
                    break;
                case 5:
                    value = res.getString(R.string.water_honey);
                    break;
                case 6:
                    value = res.getString(R.string.water_soup);
                    break;
                case 7:
                    value = res.getString(R.string.water_prooidge);
                    break;
                case 8:
                    value = res.getString(R.string.water_desssert);
                    break;
                case 10:
                    value = res.getString(R.string.water_baby);
                    break;
                default:
                    value = "";
                    break;
            }
        } else if (command.equals("temperature setting")) {
            value = value3 + res.getString(R.string.conditioner_temperature_unit);
        }
        return value;
    }

    /**
     * Decodes the RF key codes that buildActions creates: 0 to 2 for simple switches, 380000 to
     * 380002 for curtains and 381000 to 381007 for the clothes rack. For code 2, execType 1 shows
     * the no-status text and other values the toggle text. Unknown codes give an empty string.
     */
    private static String getRfActionText(Context context, int execType, int rfKeyCode) {
        String value = "";
        Resources res = context.getResources();
        switch (rfKeyCode) {
            case 0:
                value = res.getString(R.string.action_on);
                break;
            case 1:
                value = res.getString(R.string.action_off);
                break;
            case 2:
                if (execType == 1) {
                    value = res.getString(R.string.rf_switch_no_status);
                } else {
                    value = res.getString(R.string.bind_device_toggle);
                }
                break;
            case 380000:
                value = res.getString(R.string.action_open);
                break;
            case 380001:
                value = res.getString(R.string.action_close);
                break;
            case 380002:
                value = res.getString(R.string.action_stop);
                break;
            case 381000:
                value = res.getString(R.string.action_off);
                break;
            case 381001:
                value = res.getString(R.string.cth_lighting);
                break;
            case 381002:
                value = res.getString(R.string.cth_wind_drying);
                break;
            case 381003:
                value = res.getString(R.string.cth_heat_drying);
                break;
            case 381004:
                value = res.getString(R.string.cth_sterilizing);
                break;
            case 381005:
                value = res.getString(R.string.cth_up);
                break;
            case 381006:
                value = res.getString(R.string.cth_stop);
                break;
            case 381007:
                value = res.getString(R.string.cth_down);
                break;
            default:
                break;
        }
        return value;
    }


    /**
     * 将255 Level转换成0-100 Level。
     */
    public static int toPercent(int value) {
        // Scales a 0 to 255 level to a truncated percentage. For example, 128 gives 50 (50.19),
        // 255 gives 100 and 2 gives 0 (0.78). Any positive level that truncates to 0 is raised to
        // 1, so a lit device never shows 0%. Zero and negative values are not adjusted.
        int percent = (int) (value * 1.0F * 100.0F / 255.0F);
        if (percent == 0 && value > 0) {
            percent = 1;
        }
        return percent;
    }

    /**
     * 将120 Level转换成0-100 Level。
     */
    public static int toPercentOf120(int value) {
        // Scales a 0 to 120 level to a rounded percentage. For example, 60 gives 50, 1 gives 1
        // (0.83) and 119 gives 99 (99.17). The multiplication by 100 is done in int arithmetic
        // before the division, and Math.round returns a long, hence the cast.
        return (int) Math.round(value * 100 / 120.0);
    }

    /**
     * 获取设备类型，是SC20/30，还是一般设备。<br>
     *
     * @param uid UID
     * @return 4、5或3
     */
    public static int getDeviceKind(String uid) {
        // An empty uid, or one matching neither model test, gives 3. The SC20 test runs before the
        // SC30 test, so a uid that passes both gives 4.
        int kind = 3;
        if (!BuildUtils.isEmpty(uid)) {
            if (DeviceCapabilities.isSc20Model(uid)) {
                kind = 4;
            } else if (DeviceCapabilities.isSc30Model(uid)) {
                kind = 5;
            }
        }
        return kind;
    }

    /**
     * 获取空调面板控制动作描述。
     */
    private static String getAcPanelStatusText(String command, int value1, int value2, int value3, int value4) {
        String actionName = "";
        Resources res = appContext.getResources();
        // Acpanel is a shared singleton: its four values are overwritten here and its getters
        // decode mode, lock, set temperature and power from them. Any other holder of the instance
        // sees the new values after this call.
        Acpanel acpanel = Acpanel.getInstance();
        acpanel.setValue1(value1);
        acpanel.setValue2(value2);
        acpanel.setValue3(value3);
        acpanel.setValue4(value4);
        int model = acpanel.getModel();
        int locked = acpanel.getLock();
        int temperature = acpanel.getSetTemperature();

        int onOff = acpanel.getOnoff();
        // Powered panels show the mode name, and cooling and heating modes add the set
        // temperature. A mode outside 0 to 4 leaves the text empty. For a locked-setting command
        // the lock state replaces the mode text. An unpowered panel always shows off.
        if (onOff == 1) {
            if (model == 0) {
                actionName = res.getString(R.string.conditioner_auto);
            } else if (model == 2) {
                actionName = res.getString(R.string.conditioner_dehumidifier);
            } else if (model == 3) {
                actionName = res.getString(R.string.conditioner_wind);
            } else if (model == 1) {
                actionName = res.getString(R.string.conditioner_cold) + ": " +
                        temperature + res.getString(R.string.conditioner_temperature_unit);
            } else if (model == 4) {
                actionName = res.getString(R.string.conditioner_hot) + ": " +
                        temperature + res.getString(R.string.conditioner_temperature_unit);
            }
            if ("locked setting".equals(command)) {
                actionName = locked == 1 ? res.getString(R.string.conditioner_lockunlock_lock) : res.getString(R.string.conditioner_lockunlock_unlock);
            }
        } else {
            actionName = res.getString(R.string.action_off);
        }
        return actionName;
    }

    private static String getAcPanelStatusTextFor(String command, int value1, int value2, int value3, int value4, Device actionDevice) {
        String actionName = "";
        // Returns an empty string unless the device is type 36; otherwise it decodes the same way
        // as getAcPanelStatusText, but reads the set temperature through the getter that takes the
        // device type, and shares the same singleton.
        if (actionDevice != null && actionDevice.getDeviceType() == 36) {
            Resources res = appContext.getResources();
            Acpanel acpanel = Acpanel.getInstance();
            acpanel.setValue1(value1);
            acpanel.setValue2(value2);
            acpanel.setValue3(value3);
            acpanel.setValue4(value4);
            int model = acpanel.getModel();
            int locked = acpanel.getLock();
            int temperature = acpanel.getSetTemperature(actionDevice.getDeviceType());

            int onOff = acpanel.getOnoff();
            if (onOff == 1) {
                if (model == 0) {
                    actionName = res.getString(R.string.conditioner_auto);
                } else if (model == 2) {
                    actionName = res.getString(R.string.conditioner_dehumidifier);
                } else if (model == 3) {
                    actionName = res.getString(R.string.conditioner_wind);
                } else if (model == 1) {
                    actionName = res.getString(R.string.conditioner_cold) + ": " +
                            temperature + res.getString(R.string.conditioner_temperature_unit);
                } else if (model == 4) {
                    actionName = res.getString(R.string.conditioner_hot) + ": " +
                            temperature + res.getString(R.string.conditioner_temperature_unit);
                }
                if ("locked setting".equals(command)) {
                    actionName = locked == 1 ? res.getString(R.string.conditioner_lockunlock_lock) : res.getString(R.string.conditioner_lockunlock_unlock);
                }
            } else {
                actionName = res.getString(R.string.action_off);
            }
        }
        return actionName;
    }


    private static String getRemoteKeyText(Context context, String command, String deviceId) {
        Resources res = context.getResources();
        String value = null;
        if (res != null) {
            if (!BuildUtils.isEmpty(command)) {
                // Commands are grouped by the code family they contain, and the groups are tested
                // in this order. Within each group the label is chosen by exact command match; a
                // command matched by no group or entry leaves the result null.
                if (command.contains("3101")) {
                    if (command.equals("")) {
                        value = res.getString(R.string.tv_program_0);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_program_1);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_program_2);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_program_3);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_program_4);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_program_5);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_program_6);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_program_7);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_program_8);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_program_9);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_power);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_program_close);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_silence);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_volume_add);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_volume_minus);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_program_add);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_program_minus);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_menu);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_up);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_down);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_left);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_right);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_confirm);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_back);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_tv_av);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_menu);
                    }
                } else if (command.contains("311")) {
                    if (command.equals("")) {
                        value = res.getString(R.string.conditioner_cold);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.conditioner_dehumidifier);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.conditioner_hot);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.conditioner_close);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.conditioner_low);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.conditioner_middle);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.conditioner_high);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.conditioner_sweep);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.conditioner_stop_sweep);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.conditioner_open);
                    } else if (command.equals("")) {
                        value = "16" + res.getString(R.string.conditioner_temperature_unit);
                    } else if (command.equals("")) {
                        value = "17" + res.getString(R.string.conditioner_temperature_unit);
                    } else if (command.equals("")) {
                        value = "18" + res.getString(R.string.conditioner_temperature_unit);
                    } else if (command.equals("")) {
                        value = "19" + res.getString(R.string.conditioner_temperature_unit);
                    } else if (command.equals("")) {
                        value = "20" + res.getString(R.string.conditioner_temperature_unit);
                    } else if (command.equals("")) {
                        value = "21" + res.getString(R.string.conditioner_temperature_unit);
                    } else if (command.equals("")) {
                        value = "22" + res.getString(R.string.conditioner_temperature_unit);
                    } else if (command.equals("")) {
                        value = "23" + res.getString(R.string.conditioner_temperature_unit);
                    } else if (command.equals("")) {
                        value = "24" + res.getString(R.string.conditioner_temperature_unit);
                    } else if (command.equals("")) {
                        value = "25" + res.getString(R.string.conditioner_temperature_unit);
                    } else if (command.equals("")) {
                        value = "26" + res.getString(R.string.conditioner_temperature_unit);
                    } else if (command.equals("")) {
                        value = "27" + res.getString(R.string.conditioner_temperature_unit);
                    } else if (command.equals("")) {
                        value = "28" + res.getString(R.string.conditioner_temperature_unit);
                    } else if (command.equals("")) {
                        value = "16" + res.getString(R.string.conditioner_temperature_unit);
                    } else if (command.equals("")) {
                        value = "17" + res.getString(R.string.conditioner_temperature_unit);
                    } else if (command.equals("")) {
                        value = "18" + res.getString(R.string.conditioner_temperature_unit);
                    } else if (command.equals("")) {
                        value = "19" + res.getString(R.string.conditioner_temperature_unit);
                    } else if (command.equals("")) {
                        value = "20" + res.getString(R.string.conditioner_temperature_unit);
                    } else if (command.equals("")) {
                        value = "21" + res.getString(R.string.conditioner_temperature_unit);
                    } else if (command.equals("")) {
                        value = "22" + res.getString(R.string.conditioner_temperature_unit);
                    } else if (command.equals("")) {
                        value = "23" + res.getString(R.string.conditioner_temperature_unit);
                    } else if (command.equals("")) {
                        value = "24" + res.getString(R.string.conditioner_temperature_unit);
                    } else if (command.equals("")) {
                        value = "25" + res.getString(R.string.conditioner_temperature_unit);
                    } else if (command.equals("")) {
                        value = "26" + res.getString(R.string.conditioner_temperature_unit);
                    } else if (command.equals("")) {
                        value = "27" + res.getString(R.string.conditioner_temperature_unit);
                    } else if (command.equals("")) {
                        value = "28" + res.getString(R.string.conditioner_temperature_unit);
                    }
                } else if (command.contains("3102")) {
                    if (command.equals("")) {
                        value = res.getString(R.string.tv_program_0);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_program_1);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_program_2);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_program_3);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_program_4);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_program_5);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_program_6);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_program_7);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_program_8);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_program_9);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_power);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_program_close);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_silence);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_volume_add);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_volume_minus);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_program_add);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_program_minus);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_menu);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_up);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_down);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_left);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_right);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_confirm);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_back);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_back);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_menu);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_change);
                    } else if (command.equals("")) {
                        value = res.getString(R.string.tv_home);
                    }
                } else if (command.contains("37")) {
                    // For the "37" family the label is the key name stored for that command on
                    // this device, as read from DeviceIrDao.
                    value = DeviceIrDao.getInstance().getKeyName(command, deviceId);
                }
            }
        }
        return value;
    }

    /**
     * 获取家庭内的设备列表
     *
     * @param familyId
     * @return
     */
    public static List<Device> getHomeDevices(String familyId) {
        List<Device> devices = new ArrayList<>();
        DeviceDao deviceDao = DeviceDao.getInstance();
        // Devices come from the family's gateway uids, restricted to the type list DeviceTypeUtil
        // builds for argument 10. Type-93 security sub-devices are added after removing hidden
        // subtypes; security panels are kept, since the removal flag is false.
        List<Device> wifiDevices = deviceDao.queryDevicesByUidsAndTypes(
                DeviceTypeUtil.buildUidList(FamilyManager.getGatewayUids(familyId)), DeviceTypeUtil.getDeviceTypes(10), null);
        List<Device> subSecurityDevice = deviceDao.queryDevicesByIdsUnfiltered(familyId, new int[]{93});
        if (wifiDevices != null) {
            devices.addAll(wifiDevices);
        }
        if (subSecurityDevice != null) {
            removeHiddenDevices(subSecurityDevice, false);
            devices.addAll(subSecurityDevice);
        }
        return devices;
    }

    /**
     * 移除默认不需要显示的设备
     *
     * @param devices
     * @param isRemoveSecurityPanels 是否需要去掉安防面板
     */
    public static void removeHiddenDevices(List<Device> devices, boolean isRemoveSecurityPanels) {
        if (devices != null) {
            // The iterator removes entries in place, which a for-each loop over the same list
            // could not do without a ConcurrentModificationException. Subtypes 96, -2, -1 and 0
            // are always dropped. When the flag is set, panel subtypes and subtype 26 are dropped
            // as well. A null list is ignored.
            for (Iterator<Device> iterator = devices.iterator(); iterator.hasNext(); ) {
                int subDeviceType = iterator.next().getSubDeviceType();
                if (subDeviceType == 96
                        || subDeviceType == -2
                        || subDeviceType == -1
                        || subDeviceType == 0) {
                    iterator.remove();
                } else if (isRemoveSecurityPanels && (DeviceCapabilities.isPanelType(subDeviceType) || subDeviceType == 26)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 是否为CO或甲醛探测器
     *
     * @param device
     * @return
     */
    public static boolean isFormalinOrCoDetector(Device device) {
        boolean isFormalinOrCoDetector = false;
        if (device != null) {
            int deviceType = device.getDeviceType();
            // Types 65 and 66 are the two matched here; a null device is false.
            isFormalinOrCoDetector = deviceType == 66 || deviceType == 65;
        }
        return isFormalinOrCoDetector;
    }

    /**
     * 根据devices 查询deviceStatus
     */
    public static List<DeviceStatus> getDeviceStatuses(List<Device> devices) {
        List<DeviceStatus> deviceStatuses = new ArrayList<>();
        DeviceStatusDao deviceStatusDao = DeviceStatusDao.getInstance();
        DeviceStatus deviceStatus;
        // Devices whose uid and id DeviceTypeUtil marks for extAddr lookup are read by uid and
        // extAddr; all others by device. Devices without a stored status are skipped, so the
        // result can be shorter than the input and its indices need not line up with it. The
        // devices list itself must not be null.
        for (Device device : devices) {
            String uid = device.getUid();
            if (DeviceTypeUtil.isExtAddrStatusDevice(uid, device.getDeviceId())) {
                deviceStatus = deviceStatusDao.getStatusByExtAddr(uid, device.getExtAddr());
            } else {
                deviceStatus = deviceStatusDao.getStatusByDevice(device);
            }
            if (deviceStatus != null) {
                deviceStatuses.add(deviceStatus);
            }
        }
        return deviceStatuses;
    }

    /**
     * 两个设备的extAddr和endpoint是否相同
     *
     * @param originDevice
     * @param destDevice
     * @return
     */
    public static boolean isSameEndpoint(Device originDevice, Device destDevice) {
        boolean same = false;
        if (originDevice != null && destDevice != null) {
            String extAddr = originDevice.getExtAddr();
            String destExtAddr = destDevice.getExtAddr();
            // Both extAddr values must be non-empty. Two devices with empty addresses are
            // therefore never the same endpoint, even if their endpoints match.
            if (!TextUtils.isEmpty(extAddr) && !TextUtils.isEmpty(destExtAddr)) {
                same = extAddr.equals(destExtAddr) && originDevice.getEndpoint() == destDevice.getEndpoint();
            }
        }
        return same;
    }

    /**
     * 根据设备的Model获取对应的产品名
     *
     * @param deviceQuery
     * @return
     */
    public static String getProductName(DeviceQueryUnbind deviceQuery) {
        String productName = "";
        if (deviceQuery != null) {
            String model = deviceQuery.getModel();
            // The model selects a DeviceDesc, whose localized row gives the product name. The
            // app's current language is tried first and the phone's default language second. If
            // any lookup fails the failure is logged and an empty string is returned, as it is for
            // a null query.
            DeviceDesc deviceDesc = new DeviceDescDao().queryByModel(model);
            DebugLog.getCommAlt().debug(deviceDesc);
            if (deviceDesc != null) {
                DeviceLanguageDao dao = new DeviceLanguageDao();
                DeviceLanguage language = dao.queryByDataAndLanguage(deviceDesc.getDeviceDescId(),
                        LanguageUtil.getLanguage(appContext));
                if (language == null) {
                    language = dao.queryByDataAndLanguage(deviceDesc.getDeviceDescId()
                            , PhoneInfo.getDefaultLanguage());
                }
                if (language != null) {
                    productName = language.getProductName();
                } else {
                    DebugLog.getCommAlt().error("Could not found deviceDesc by " + deviceQuery);
                }
            } else {
                DebugLog.getCommAlt().error("Could not found deviceDesc by " + deviceQuery);
            }
        }
        return productName;
    }

    /**
     * 返回格式化的mac地址
     */
    public static String formatMacAddress(String macAddress) {
        if (!TextUtils.isEmpty(macAddress)) {
            try {
                StringBuffer stringBuilder = new StringBuffer();
                macAddress = macAddress.replaceAll("", "");
                // Characters are upper-cased and a colon is placed before each even index except
                // the first and last. For example, "abcdef" becomes "AB:CD:EF". With an odd
                // length, the last group keeps three characters. Null or empty input, and any
                // exception, give null.
                char[] chars = macAddress.toUpperCase().toCharArray();
                char gh;
                int length = chars.length;

                for (int i = 0; i < length; i++) {
                    gh = chars[i];
                    if (i > 0 && i < length - 1 && i % 2 == 0) {
                        stringBuilder.append(":");
                    }
                    stringBuilder.append(gh);
                }
                return stringBuilder.toString();
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.getDefaultLog().exception(e);
            }
        }
        return null;
    }


    public static Device buildDeviceFromUid(String uid) {
        Device device = new Device();
        DeviceCapabilities deviceCapabilities = DeviceCapabilities.getInstance();
        // The model comes from DeviceCapabilities by uid, or from the stored gateway when that
        // lookup is empty. An empty model is only logged and leaves the device type unset.
        String model = deviceCapabilities.queryModel(uid);
        String name = "";
        Gateway gateway = GatewayDao.getInstance().getGateway(uid);
        if (TextUtils.isEmpty(model) && gateway != null) {
            model = gateway.getModel();
        }
        if (BuildUtils.isEmpty(model)) {
            DebugLog.getDefaultLog().warn(uid + "'s model is empty or null.");
        } else if (deviceCapabilities.isWifiFlagUidModel(uid, model)) {
            // Among WiFi-flag models, those accepted by logWifiFlag become type 45 and alarm hosts
            // type 113. The rest become type 114 if the gateway uid is in the home, otherwise type
            // 44. Type 114 also borrows the name of the latest curtain under this uid when one
            // exists. Models without the WiFi flag become type 44.
            if (deviceCapabilities.logWifiFlag(uid, model)) {
                device.setDeviceType(45);
            } else if (deviceCapabilities.isAlarmHostUid(model)) {
                device.setDeviceType(113);
            } else {
                if (deviceCapabilities.isGatewayUidInHome(uid)) {
                    device.setDeviceType(114);
                    Device curtain = DeviceDao.getInstance().getLatestCurtain(uid);
                    if (curtain != null) {
                        name = curtain.getDeviceName();
                    }
                } else {
                    device.setDeviceType(44);
                }

            }
        } else {
            device.setDeviceType(44);
        }
        device.setUid(uid);
        // With a stored gateway, its IP, model and uid replace the values set above, and the name
        // is the borrowed curtain name or else the gateway's home name. Without a gateway, only
        // the type and the given uid are set.
        if (gateway != null) {
            device.setExtAddr(gateway.getLocalStaticIP());
            //若网关未命名,使用默认的HomeName
            device.setDeviceName(name.equals("") ? gateway.getHomeName() : name);
            device.setUid(gateway.getUid());
            device.setModel(gateway.getModel());
        }
        return device;
    }

    public static void clearRecordSequence(String familyId, Device device) {
        // The latest record's sequence is saved under a key built from the family id and device id
        // before every record for that pair is deleted. Reading before deleting keeps the last
        // sequence after the rows are gone; if no record exists, nothing is saved but the delete
        // still runs.
        StatusRecord latestRecord = StatusRecordDao.getInstance().getLatestRecord(familyId, device);
        if (latestRecord != null) {
            SharedPrefs.saveInt(familyId + "" + device.getDeviceId(), latestRecord.getSequence());
        }
        StatusRecordDao.getInstance().deleteByFamilyDevice(familyId, device.getDeviceId());
    }

    /**
     * 判断是否为插座类设备
     *
     * @return <code>True</code>or<code>False</code>
     */
    public static boolean isSmartOutlet(Device device) {
        boolean isSmartOutlet = false;
        if (device != null) {
            int type = device.getDeviceType();
            // Only types 2 and 29 are outlets; null gives false. Type 2 also passes
            // isLampOrSocket, so callers that need outlet handling test this method first.
            switch (type) {
                case 2:
                case 29:
                    isSmartOutlet = true;
                    break;
                default:
                    break;
            }
        }
        return isSmartOutlet;
    }

    public static boolean isUnsupported(Device device) {
        // Returns false for every argument, null included.
        return false;
    }


    /**
     * 是否为开关类设备
     *
     * @return <code>True</code>or<code>False</code>
     */
    public static boolean isLampOrSocket(Device device) {
        boolean isLampOrSocket = false;
        if (device != null) {
            int type = device.getDeviceType();
            // Lamp types 0, 1, 19, 38 and 102, plus outlet type 2, count here; outlet type 29 does
            // not.
            switch (type) {
                case 0:
                case 1:
                case 2:
                case 19:
                case 38:
                case 102:
                    isLampOrSocket = true;
                    break;
                default:
                    break;
            }
        }
        return isLampOrSocket;
    }

    /**
     * 根据设备获取子设备类型名字
     *
     * @return 子设备类型名字
     */
    public static String getSubDeviceTypeName(Device device) {
        if (device != null) {
            Resources res = appContext.getResources();
            // Outlets are checked before lamps, so type 2 gets the appliance names, while type 29
            // can only be matched by this first branch. Subtype 0 and unknown subtypes give the
            // no-action text in either table. A null device, or one that is neither lamp nor
            // outlet, gives an empty string.
            if (isSmartOutlet(device)) {
                switch (device.getSubDeviceType()) {
                    case 0:
                        return res.getString(R.string.linkage_action_no);
                    case 1:
                        return res.getString(R.string.kettke);
                    case 2:
                        return res.getString(R.string.water_dispenser);
                    case 3:
                        return res.getString(R.string.device_set_ir_repeater_fan);
                    case 4:
                        return res.getString(R.string.ventilator_fan);
                    case 5:
                        return res.getString(R.string.ele_mosquito_repeller);
                    case 6:
                        return res.getString(R.string.humidifier);
                    case 7:
                        return res.getString(R.string.air_cleaner);
                    case 8:
                        return res.getString(R.string.device_set_ir_repeater_tv);
                    case 9:
                        return res.getString(R.string.device_type_AC_5);
                    case 10:
                        return res.getString(R.string.device_projector);
                    case 11:
                        return res.getString(R.string.device_speaker_box);
                    case 12:
                        return res.getString(R.string.ele_heater);
                    case 13:
                        return res.getString(R.string.heater);
                    case 14:
                        return res.getString(R.string.egg_cooker);
                    case 15:
                        return res.getString(R.string.rice_cooker);
                    case 16:
                        return res.getString(R.string.ele_blanket);
                    case 17:
                        return res.getString(R.string.kk_program_OTHER);
                    case 18:
                        return res.getString(R.string.desk_lamp);
                    case 19:
                        return res.getString(R.string.night_light);
                    case 20:
                        return res.getString(R.string.floor_lamp);
                    default:
                        return res.getString(R.string.linkage_action_no);
                }
            } else if (isLampOrSocket(device)) {
                switch (device.getSubDeviceType()) {
                    case 0:
                        return res.getString(R.string.linkage_action_no);
                    case 1:
                        return res.getString(R.string.pendent_lamp);
                    case 2:
                        return res.getString(R.string.ceiling_lamp);
                    case 3:
                        return res.getString(R.string.wall_lamp);
                    case 4:
                        return res.getString(R.string.tube_lamp);
                    case 5:
                        return res.getString(R.string.floor_lamp);
                    case 6:
                        return res.getString(R.string.spotlight);
                    case 7:
                        return res.getString(R.string.ground_light);
                    case 8:
                        return res.getString(R.string.coloured_light);
                    case 9:
                        return res.getString(R.string.desk_lamp);
                    case 10:
                        return res.getString(R.string.ventilator_fan);
                    case 11:
                        return res.getString(R.string.zigbee_other);
                    default:
                        return res.getString(R.string.linkage_action_no);
                }
            }
        }
        return "";
    }

}
