package com.zenlavex.homemate.util;

import com.zenlavex.anxinzhineng.R;

/**
 * What a sensor or an outlet can be attached to, for the "change type" grid: {icons, labels,
 * sub type values}, parallel arrays. 1: a security sensor (door, window, drawer, other magnet,
 * infrared); 2: a smart outlet and 3: a lamp or socket (the appliance behind it).
 */
public class SensorTypeUtil {

    public static int[][] getTypeArrays(int kind) {
        if (kind == 1) {
            return new int[][]{
                    {R.drawable.icon_sensor_door, R.drawable.icon_sensor_window, R.drawable.icon_sensor_drawer,
                            R.drawable.icon_sensor_other, R.drawable.icon_sensor_infrared},
                    {R.string.device_type_MAGNETIC_46, R.string.device_type_MAGNETIC_WINDOW_47,
                            R.string.device_type_MAGNETIC_DRAWER_48, R.string.device_type_MAGNETIC_OTHER_49,
                            R.string.device_type_INFRARED_SENSOR_26},
                    {46, 47, 48, 49, 26}};
        }
        return new int[][]{
                {R.drawable.icon_sensor_lamp, R.drawable.icon_sensor_ac, R.drawable.icon_sensor_tv,
                        R.drawable.icon_sensor_speaker, R.drawable.icon_sensor_outlet},
                {R.string.device_type_LAMP_1, R.string.device_type_AC_5, R.string.device_type_TV_6,
                        R.string.device_type_SPEAKER_BOX_7, R.string.device_type_OUTLET_2},
                {1, 5, 6, 7, 2}};
    }
}
