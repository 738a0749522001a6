/*
 * Turns a central air-conditioner panel's DeviceStatus into display strings for power state, mode
 * and temperature. Each method copies value1 to value4 into the shared Acpanel singleton and then
 * reads onoff, model and temperature back from it. The singleton therefore holds whatever status
 * was decoded last. Strings come from the resources of appContext, which is inherited from
 * ResourceHelper.
 */
package com.zenlavex.homemate.util;

import android.content.res.Resources;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Acpanel;
import com.zenlavex.homemate.bo.DeviceStatus;

/**
 * 中央空调的面板显示值
 */

public class AcPanelStatusUtil extends ResourceHelper {

    /**
     * 是否是开启状态
     */
    public static boolean isPowerOn(DeviceStatus deviceStatus) {
        // The singleton is overwritten on every call, so a status decoded earlier is lost as soon
        // as any of these methods runs again.
        Acpanel acpanel = Acpanel.getInstance();
        acpanel.setValue1(deviceStatus.getValue1());
        acpanel.setValue2(deviceStatus.getValue2());
        acpanel.setValue3(deviceStatus.getValue3());
        acpanel.setValue4(deviceStatus.getValue4());
        // getModel is called before getOnoff here, in the same order used by the other two
        // methods; its return value is discarded.
        acpanel.getModel();
        return acpanel.getOnoff() == 1;
    }


    public static String getModeText(DeviceStatus deviceStatus) {
        String modeText = "";
        Resources res = appContext.getResources();
        Acpanel acpanel = Acpanel.getInstance();
        acpanel.setValue1(deviceStatus.getValue1());
        acpanel.setValue2(deviceStatus.getValue2());
        acpanel.setValue3(deviceStatus.getValue3());
        acpanel.setValue4(deviceStatus.getValue4());
        // Judging by the string resources, models 0 to 4 map to auto, cooling, dehumidify, fan and
        // heating. Any other model while powered on leaves the empty string.
        int model = acpanel.getModel();
        if (acpanel.getOnoff() == 1) {
            //打开显示模式
            if (model == 0) {
                //自动
                modeText = res.getString(R.string.conditioner_auto);
            } else if (model == 2) {
                //除湿
                modeText = res.getString(R.string.conditioner_dehumidifier);
            } else if (model == 3) {
                modeText = res.getString(R.string.conditioner_wind);
                //送风
            } else if (model == 1) {
                //制冷
                modeText = res.getString(R.string.conditioner_cold);
            } else if (model == 4) {
                //制热
                modeText = res.getString(R.string.conditioner_hot);
            }
        } else {
            // When the panel is off, the off label replaces the mode, whatever the model is.
            modeText = res.getString(R.string.action_off);
        }
        return modeText;
    }


    public static String getTemperatureText(DeviceStatus deviceStatus) {
        String temperatureText = "";
        Resources res = appContext.getResources();
        Acpanel acpanel = Acpanel.getInstance();
        acpanel.setValue1(deviceStatus.getValue1());
        acpanel.setValue2(deviceStatus.getValue2());
        acpanel.setValue3(deviceStatus.getValue3());
        acpanel.setValue4(deviceStatus.getValue4());
        int model = acpanel.getModel();
        int temperature = acpanel.getTemperature();
        if (acpanel.getOnoff() == 1) {
            //打开显示模式
            if (model == 0) {
                //自动
            } else if (model == 2) {
                //除湿
            } else if (model == 3) {
                //送风
            } else if (model == 1) {
                //制冷
            } else if (model == 4) {
                //制热
            } else {
                // Only models 0 to 4 get a temperature. Any other model while on returns "" rather
                // than a number.
                return temperatureText;
            }
            // For example, power on, model 1 and temperature 26 give "26" followed by the unit
            // string.
            temperatureText = temperature + res.getString(R.string.conditioner_temperature_unit);
        } else {
            temperatureText = res.getString(R.string.action_off);
        }
        return temperatureText;
    }
}
