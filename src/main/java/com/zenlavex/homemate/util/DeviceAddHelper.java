/*
 * Maps device-type strings, typed in or read from a scanned code, to the Intent that opens the
 * matching add or configuration screen. getScanAddDeviceIntent strips the scan prefix with
 * stripAddDevicePrefix, routes the remaining type through getAddDeviceIntent, then attaches the
 * catalogue product from ProductTypeDao. Empty or unknown types yield null rather than a default
 * screen. isSpecialModel is a separate exact-match list, and every type in it is one that
 * getAddDeviceIntent sends to ApConfig1Activity.
 */
package com.zenlavex.homemate.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.zxing.client.android.RobotActivity;
import com.zenlavex.homemate.bo.AppProductType;
import com.zenlavex.homemate.dao.ProductTypeDao;
import com.zenlavex.homemate.device.HopeMusic.AddMusicActivity;
import com.zenlavex.homemate.device.ap.ApConfig1Activity;
import com.zenlavex.homemate.device.danale.DanaleMatchActivity;
import com.zenlavex.homemate.device.danale.secondstage.DanaleAddFirstLevelPageActivity;
import com.zenlavex.homemate.device.manage.add.AddVicenterTipActivity;
import com.zenlavex.homemate.device.manage.add.ZigBeeDeviceAddActivity;
import com.zenlavex.homemate.device.manage.add.ZigBeeSensorDeviceAddActivity;
import com.zenlavex.homemate.device.smartlock.ble.BleDeviceConfig1Activity;
import com.zenlavex.homemate.device.ys.YsAdd1Activity;

/**
 * @Description 添加设备帮助类
 */
public class DeviceAddHelper {

    /**
     * 去掉二维码中包含的设备型号的前缀，方便后续处理.
     *
     * @param qrCodeContent 二维码的内容.
     * @return 如果不包含指定的前缀字符串，则返回空串
     */
    public static String stripAddDevicePrefix(String qrCodeContent) {
        if (!TextUtils.isEmpty(qrCodeContent) && qrCodeContent.contains("homemate://addDevice/")) {
            return qrCodeContent.replaceAll("homemate://addDevice/", "");
        }
        // Content without the prefix, including null or empty content, gives "".
        // getAddDeviceIntent then turns that into null.
        return "";
    }

    /**
     * The add screen of a scanned device code (homemate://addDevice/type), with the catalogue's
     * product of that type as the product list hands it on ("productType", "deviceTypeName"); null
     * for a code that names no device.
     */
    public static Intent getScanAddDeviceIntent(Context context, String qrCodeContent) {
        String deviceType = stripAddDevicePrefix(qrCodeContent);
        Intent intent = getAddDeviceIntent(context, deviceType);
        // The catalogue lookup runs only when a screen was found, so codes that map to nothing
        // never reach ProductTypeDao.
        AppProductType productType = intent != null ? new ProductTypeDao().getAppProductType(context, deviceType, 2) : null;
        // If no product is found, the intent is still returned, just without the two extras.
        if (productType != null) {
            intent.putExtra("productType", productType);
            intent.putExtra("deviceTypeName", productType.getCustomName());
        }
        return intent;
    }

    /**
     * 检查是否是特殊型号,特殊配置的界面版本号
     *
     * @param deviceType 设备型号
     * @return true is special
     */
    public static boolean isSpecialModel(String deviceType) {
        // Matching is exact and case-sensitive, so "Socket/S30" is not special.
        return !TextUtils.isEmpty(deviceType)
                && (deviceType.equals("curtainmotor/wifi")
                || deviceType.equals("socket/coco")
                || deviceType.equals("socket/s30")
                || deviceType.equals("socket/s20c")
                || deviceType.equals("socket/xiaoe")
                || deviceType.equals("socket/zfcstrip")
                || deviceType.equals("socket/b25_aus")
                || deviceType.equals("socket/b25_eu")
                || deviceType.equals("socket/b25_uk")
                || deviceType.equals("socket/s25_us")
                || deviceType.equals("socket/s31_us")
                || deviceType.equals("remote/xiaofang")
                || deviceType.equals("remote/rfallone")
                || deviceType.equals("sensor/co")
                || deviceType.equals("sensor/hcho")

                || deviceType.equals("hanger/liangba")
                || deviceType.equals("hanger/zicheng")
                || deviceType.equals("hanger/aoke")
                || deviceType.equals("hanger/mairun")
                || deviceType.equals("hanger/banghe")
                || deviceType.equals("water/water_purification")

                || deviceType.equals("hanger/yushun")
                || deviceType.equals("socket/yidong")
                || deviceType.equals("socket/yidong_wfg3")
                || deviceType.equals("hanger/zenlavex")
                || deviceType.equals("light/wifiledlight")
        );
    }

    public static Intent getAddDeviceIntent(Context context, String deviceType) {
        Intent intent = null;
        // This early return is needed because a switch on a null String throws
        // NullPointerException. It also maps "" to null.
        if(TextUtils.isEmpty(deviceType)){
            return null;
        }
        switch (deviceType) {

            case "host/alarmHost":
                // The alarm host shares ApConfig1Activity with the long group of types at the end
                // of the switch.
                intent = new Intent(context, ApConfig1Activity.class);
                break;

            case "host/hostDefault":
                intent = new Intent(context, AddVicenterTipActivity.class);
                break;

            case "switch/switchDefault":
            case "switch/dimmer_switch_eu":
            case "switch/dimmer_switch_us":
            case "switch/scene_switch_us":
            case "switch/smart_oulet_us":
            case "switch/smart_outlet_meter_us":
            case "switch/smart_switch_eu":
            case "switch/smart_switch_us":
            case "light/lightDefault":
            case "smartlock/lockDefault":
            case "distbox/distboxDefault":
            case "controlbox/controlboxDefault":
            case "socket/otheroutlet":
            case "sensor/doorsensor":
            case "sensor/motionsensor":
            case "sensor/motionlight":
            case "sensor/hmburn":
            case "sensor/sensormodule":
            case "remote/zigbeeallone":
            case "remote/remotecontrol":
            case "camera/p2p":
            case "curtainmotor/zigebee":
            case "switch/geekrav_series_switch":
            case "switch/aurora_series_switch":
            case "switch/bliss_series_switch":
            case "switch/platium_series_switch":
            case "switch/insert_module_relay":
            case "socket/boton":
            case "mixpad/mixpadDefault":
                // Every type in this group shares the generic ZigBee add screen.
                intent = new Intent(context, ZigBeeDeviceAddActivity.class);
                break;

            case "robot/robotDefault":
                intent = new Intent(context, RobotActivity.class);
                break;

            case "sensor/hmsmoke":
            case "sensor/hmco":
            case "sensor/hmwater":
            case "sensor/hmtemp":
            case "sensor/hmbutton":
                // These five sensor types use their own add screen, separate from the other sensor
                // types above.
                intent = new Intent(context, ZigBeeSensorDeviceAddActivity.class);
                break;
            case "sound/soundDefault":
            case "sound/soundAispeaker":
                intent = new Intent(context, AddMusicActivity.class);
                break;

            case "smartlock/t1":
                intent = new Intent(context, BleDeviceConfig1Activity.class);
                break;
            case "camera/xiaoou":
                intent = new Intent(context, DanaleAddFirstLevelPageActivity.class);
                break;
            case "camera/yuntai":
            case "camera/sc30pt":
                intent = new Intent(context, DanaleMatchActivity.class);
                break;

            case "camera/yingshi":
                intent = new Intent(context, YsAdd1Activity.class);
                break;
            case "socket/coco":
            case "socket/s30":
            case "socket/s20c":
            case "socket/yidong":
            case "socket/yidong_wfg3":
            case "socket/lincoln":
            case "socket/xiaoe":
            case "socket/zfcstrip":
            case "socket/b25_aus":
            case "socket/b25_eu":
            case "socket/b25_uk":
            case "socket/s25_us":
            case "socket/s31_us":
            case "remote/xiaofang":
            case "remote/rfallone":
            case "sensor/co":
            case "sensor/hcho":

            case "hanger/liangba":
            case "hanger/zicheng":
            case "hanger/aoke":
            case "hanger/mairun":
            case "hanger/banghe":
            case "hanger/yushun":
            case "light/wifiledlight":
            case "hanger/zenlavex":
            case "water/water_purification":
            case "curtainmotor/wifi":
                // This group, plus host/alarmHost, opens ApConfig1Activity. A type added to
                // isSpecialModel should also appear here, or it would get no screen.
                intent = new Intent(context, ApConfig1Activity.class);
                break;
        }
        // Types with no matching case leave intent null, so callers must handle a null return.
        return intent;
    }
}
