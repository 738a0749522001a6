/*
 * Translates between the numeric device types used for infrared remotes and the app's screens and
 * labels. Device types map to display names, to a separate remote-type numbering and back, to
 * control fragments, and to the brand-list screen opened from an add-device button. Other helpers
 * name remote keys, derive a remote type from a host device code, check whether stored IR data is
 * usable, handle command results and look up country names. Name lookups read strings through the
 * static appContext, taken from ViHomeProApp when the class is initialised.
 */
package com.zenlavex.homemate.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.KKIr;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.device.magiccube.add.DeviceBrandListActivity;
import com.zenlavex.homemate.device.magiccube.add.RemoteMatchOrCopyActivity;
import com.zenlavex.homemate.device.magiccube.add.RemoteNameAddActivity;
import com.zenlavex.homemate.device.magiccube.add.StbBrandListActivity;
import com.zenlavex.homemate.device.magiccube.fragment.FanControlFragment;
import com.zenlavex.homemate.device.magiccube.fragment.LightControlFragment;
import com.zenlavex.homemate.device.magiccube.fragment.ProjectorControlFragment;
import com.zenlavex.homemate.device.magiccube.fragment.STBControlFragment;
import com.zenlavex.homemate.device.magiccube.fragment.SpeakerBoxControlFragment;
import com.zenlavex.homemate.device.magiccube.fragment.TVControlFragment;
import com.zenlavex.homemate.device.magiccube.fragment.TvBoxControlFragment;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.prefs.AllOneStore;

import java.util.HashMap;
import java.util.Map;

public class RemoteTypeUtil {
    /**
     * Captured once at class load; every getString call in this class goes through this context.
     */
    private static Context appContext = ViHomeProApp.getGlobalContext();


    /**
     * 获取设备的名称
     *
     * @param deviceType
     * @return
     */
    public static String getDeviceTypeName(int deviceType) {
        // Unlisted device types return an empty string, not null; e.g. 5 gives the air_conditioner
        // string and 119 gives the light string.
        String deviceName = "";
        switch (deviceType) {
            case 34:
                deviceName = appContext.getString(R.string.device_type_CURTAIN_8);
                break;
            case 5:
                deviceName = appContext.getString(R.string.air_conditioner);
                break;
            case 32:
                deviceName = appContext.getString(R.string.device_set_ir_repeater_tv_box);
                break;
            case 6:
                deviceName = appContext.getString(R.string.tv_zh);
                break;
            case 59:
                deviceName = appContext.getString(R.string.device_tv_box);
                break;
            case 60:
                deviceName = appContext.getString(R.string.device_projector);
                break;
            case 7:
                deviceName = appContext.getString(R.string.device_speaker_box);
                break;
            case 58:
                deviceName = appContext.getString(R.string.device_fan);
                break;
            case 52:
                deviceName = appContext.getString(R.string.cth_default_name);
                break;
            case 119:
                deviceName = appContext.getString(R.string.light);
                break;
        }
        return deviceName;
    }

    /**
     * convert device type to remote type
     *
     * @param deviceType
     * @return
     */
    public static int getDeviceTypeForRemote(int deviceType) {
        // The default of 5 covers every unlisted device type, type 5 itself included; e.g. device
        // type 59 becomes remote type 3.
        int remoteType = 5;
        switch (deviceType) {
            case 32:
                remoteType = 1;
                break;
            case 6:
                remoteType = 2;
                break;
            case 59:
                remoteType = 3;
                break;
            case 60:
                remoteType = 6;
                break;
            case 7:
                remoteType = 7;
                break;
            case 58:
                remoteType = 8;
                break;
            case 119:
                remoteType = 10;
                break;
        }
        return remoteType;
    }

    public static int getRemoteDeviceType(int remoteType) {
        // Reverses getDeviceTypeForRemote for the seven listed pairs, e.g. remote type 3 goes back
        // to 59. Any other remote type yields device type 5, so a round trip only restores the
        // listed types and 5.
        int deviceType = 5;
        switch (remoteType) {
            case 1:
                deviceType = 32;
                break;
            case 2:
                deviceType = 6;
                break;
            case 3:
                deviceType = 59;
                break;
            case 6:
                deviceType = 60;
                break;
            case 7:
                deviceType = 7;
                break;
            case 8:
                deviceType = 58;
                break;
            case 10:
                deviceType = 119;
                break;
        }
        return deviceType;
    }

    /**
     * 获取 DeviceBrandListActivity 跳转的Intent
     *
     * @param id
     * @param activity
     * @param startFatherDevice
     * @return
     */
    public static Intent getDeviceBrandListIntent(int id, Activity activity, Device startFatherDevice) {
        Intent intent;
        // The intent starts as DeviceBrandListActivity and some buttons redirect it with setClass.
        // Every handled button adds a deviceType extra, and an unknown id returns the intent with
        // no extra.
        intent = new Intent(activity, DeviceBrandListActivity.class);
        // startFatherDevice must be non-null, because its type is read before the switch even for
        // buttons that never use it.
        int fatherDeviceType = startFatherDevice.getDeviceType();
        switch (id) {
            case R.id.ll_add_device_ac:
                intent.putExtra("deviceType", 5);
                break;
            case R.id.ll_add_device_stb:
                // Under a host of device type 30 the set-top box goes to
                // RemoteMatchOrCopyActivity; otherwise it goes to StbBrandListActivity. The
                // country check below compares case-insensitively, and a null stored code also
                // switches to DeviceBrandListActivity.
                if (fatherDeviceType == 30) {
                    intent.setClass(activity, RemoteMatchOrCopyActivity.class);
                } else {
                    intent.setClass(activity, StbBrandListActivity.class);
                    if (!"CN".equalsIgnoreCase(AllOneStore.getCountryCode(startFatherDevice.getUid()))) {
                        //不是中国时改用 DeviceBrandListActivity 选择机顶盒品牌
                        DebugLog.getKDebug().verbose("change to DeviceBrandListActivity in not cn city");
                        intent.setClass(activity, DeviceBrandListActivity.class);
                        intent.putExtra("isGetRemoteSTB", true);
                    }
                }
                intent.putExtra("deviceType", 32);
                break;
            case R.id.ll_add_device_fan:
                intent.putExtra("deviceType", 58);
                break;

            case R.id.ll_add_device_audio:
                intent.putExtra("deviceType", 7);
                break;
            case R.id.ll_add_device_projection:
                intent.putExtra("deviceType", 60);
                break;
            case R.id.ll_add_device_light:
                intent.putExtra("deviceType", 119);
                break;
            case R.id.ll_add_device_tv:
                // The TV button changes screens only under a type-30 host; the air conditioner,
                // fan, audio, projector, light and TV box buttons always keep
                // DeviceBrandListActivity.
                if (fatherDeviceType == 30) {
                    intent.setClass(activity, RemoteMatchOrCopyActivity.class);
                }
                intent.putExtra("deviceType", 6);
                break;


            case R.id.ll_add_self_remote:
                // A self-defined remote skips brand selection and goes straight to naming, with
                // device type 33.
                intent.setClass(activity, RemoteNameAddActivity.class);
                intent.putExtra("deviceType", 33);
                break;
            case R.id.ll_add_device_tv_box:
                intent.putExtra("deviceType", 59);
                break;
        }
        return intent;
    }

    /**
     * 获取跳转fragment
     *
     * @param deviceType
     * @param fragment
     * @return
     */
    public static Fragment getControlFragment(int deviceType, Fragment fragment) {
        // The passed fragment is returned unchanged for any type without a control fragment, such
        // as 5 or 33, so the caller supplies the fallback.
        switch (deviceType) {
            case 6:
                fragment = new TVControlFragment();
                break;
            case 32:
                fragment = new STBControlFragment();
                break;

            case 60:
                fragment = new ProjectorControlFragment();
                break;
            case 7:
                fragment = new SpeakerBoxControlFragment();
                break;

            case 119:
                fragment = new LightControlFragment();
                break;
            case 58:
                fragment = new FanControlFragment();
                break;
            case 59:
                fragment = new TvBoxControlFragment();
                break;

            default:
                break;
        }
        return fragment;
    }


    /**
     * 是否是标准遥控器类型
     *
     * @param deviceType
     * @return
     */
    public static boolean isStandardRemoteType(int deviceType) {
        // Types 58, 5, 7, 33 and 119 count as standard; types 6 and 32, which have their own
        // control fragments, do not.
        boolean isStandard = (deviceType == 58 || deviceType == 5 || deviceType == 7
                || deviceType == 33 || deviceType == 119);
        return isStandard;
    }

    /**
     * 获取Allone按钮的名称
     *
     * @param keyId
     * @return
     */
    public static String getAlloneKeyName(int keyId) {
        // Unknown key ids return an empty string; the negative id -100 maps to the allone_tv
        // string alongside the positive key codes.
        String keyName = "";
        switch (keyId) {
            case -100:
                keyName = appContext.getString(R.string.allone_tv);
                break;
            case 43:
                keyName = appContext.getString(R.string.allone_channle_up);
                break;
            case 44:
                keyName = appContext.getString(R.string.allone_channle_down);
                break;
            case 45:
                keyName = appContext.getString(R.string.allone_menu);
                break;

            case 46:
                keyName = appContext.getString(R.string.tv_up);
                break;
            case 47:
                keyName = appContext.getString(R.string.tv_down);
                break;
            case 48:
                keyName = appContext.getString(R.string.tv_left);
                break;
            case 49:
                keyName = appContext.getString(R.string.tv_right);
                break;

            case 50:
                keyName = appContext.getString(R.string.tv_volume_add);
                break;
            case 51:
                keyName = appContext.getString(R.string.tv_volume_minus);
                break;
            case 106:
                keyName = appContext.getString(R.string.tv_silence);
                break;
            case 116:
                keyName = appContext.getString(R.string.tv_back);
                break;

            case 136:
                keyName = appContext.getString(R.string.tv_home);
                break;

            case 201:
                keyName = appContext.getString(R.string.change_music_previous);
                break;
            case 206:
                keyName = appContext.getString(R.string.change_music_next);
                break;

            case 2812:
                keyName = appContext.getString(R.string.zoom_down);
                break;

            case 2807:
                keyName = appContext.getString(R.string.zoom_up);
                break;


            case 2202:
                keyName = appContext.getString(R.string.magic_light_brightness_up);
                break;

            case 2207:
                keyName = appContext.getString(R.string.magic_light_brightness_down);
                break;
        }
        return keyName;
    }

    /**
     * 从主设备的Code获取遥控器类型
     *
     * @param code
     * @return
     */
    public static int getRemoteTypeFromCode(String code) {
        // The suffix value from NumberUtil.parseCodeSuffix maps 0 to 9 onto 56 through 101 in
        // steps of five, i.e. 56 + 5 × suffix, so suffix 3 gives 71. An empty code or any other
        // suffix returns -1.
        int remoteType = -1;
        if (!TextUtils.isEmpty(code)) {
            int remoteTypeFromCode = NumberUtil.parseCodeSuffix(code);
            switch (remoteTypeFromCode) {
                case 0:
                    remoteType = 56;
                    break;
                case 1:
                    remoteType = 61;
                    break;
                case 2:
                    remoteType = 66;
                    break;
                case 3:
                    remoteType = 71;
                    break;
                case 4:
                    remoteType = 76;
                    break;
                case 5:
                    remoteType = 81;
                    break;
                case 6:
                    remoteType = 86;
                    break;
                case 7:
                    remoteType = 91;
                    break;
                case 8:
                    remoteType = 96;
                    break;
                case 9:
                    remoteType = 101;
                    break;
            }
        }
        return remoteType;
    }


    /**
     * 判断对码是否有效
     *
     * @param kkIr
     * @return
     */
    public static boolean isIrValid(KKIr kkIr) {
        // Null IR data is invalid. Otherwise the bound host device is looked up by id, and the
        // data is invalid only when isUnboundRouterDevice returns true for that host and the pulse
        // string is empty; every other case is valid.
        boolean isIrValid = true;
        if (kkIr != null) {
            Device masterDevice = DeviceDao.getInstance().getDeviceById(kkIr.getBindDeviceId());
            if (DeviceCapabilities.isUnboundRouterDevice(masterDevice)
                    && TextUtils.isEmpty(kkIr.getPluse())) {
                isIrValid = false;
            }
        } else {
            isIrValid = false;
        }
        return isIrValid;
    }

    /**
     * Result code 368 returns false and skips everything else. Any other result resets the click
     * guard, shows the error code as a toast when the event did not succeed, and returns true.
     */
    public static boolean handleEventResult(BaseEvent baseEvent) {
        boolean handleResult = true;
        int errorCode = baseEvent.getResult();
        if (errorCode == 368) {
            handleResult = false;
        } else {
            ClickUtil.resetClickGuard();
            if (!baseEvent.isSuccess()) {
                ToastUtil.showErrorCode(baseEvent.getResult());
            }
        }
        return handleResult;
    }

    /**
     * 是否是中国国家
     *
     * @return
     */
    public static boolean isCnCountry(String uid) {
        // Uses an exact, case-sensitive comparison with 'CN', unlike the equalsIgnoreCase check in
        // getDeviceBrandListIntent, so 'cn' counts as not Chinese here.
        String countryCode = AllOneStore.getCountryCode(uid);
        return "CN".equals(countryCode);
    }


    public static String getCountryName(String countryCode) {
        if (TextUtils.isEmpty(countryCode)) {
            return "";
        } else {
            // Builds a code-to-name map from two parallel string arrays, pairing entries by index,
            // so R.array.country_code must list codes in the same order as R.array.country and
            // have at least as many entries. The map is rebuilt on every call; an unknown code
            // returns null, while an empty or null code returns an empty string.
            Map<String, String> hashMaps = new HashMap<>();
            Resources resources = ViHomeProApp.getGlobalContext().getResources();
            String[] countryNameList = resources.getStringArray(R.array.country);
            String[] countryCodeList = resources.getStringArray(R.array.country_code);

            for (int i = 0; i < countryNameList.length; i++) {
                hashMaps.put(countryCodeList[i], countryNameList[i]);
            }

            String countryName = hashMaps.get(countryCode);
            return countryName;
        }


    }
}
