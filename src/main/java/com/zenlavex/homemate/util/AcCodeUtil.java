package com.zenlavex.homemate.util;

import android.content.Context;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.ViHomeProApp;

/**
 * The state of an IR air conditioner saved with an action, as the decimal digits of one number
 * (the key's fid): power code, mode code, fan speed, swing, then the temperature (two digits).
 * 123026 is power code 1 (on), mode code 2, speed 3, swing 0, 26 degrees. Codes are the IR
 * library's state + 1, so the number never starts with 0.
 */
public class AcCodeUtil {

    /**
     * {power code, mode code, fan speed, swing, temperature}.
     */
    public static int[] decodeFid(int fid) {
        return new int[]{fid / 100000 % 10, fid / 10000 % 10, fid / 1000 % 10, fid / 100 % 10, fid % 100};
    }

    /**
     * The IR library's power state (0 on, 1 off) as its code.
     */
    public static int powerToCode(int powerState) {
        return powerState + 1;
    }

    public static int powerFromCode(int code) {
        return code - 1;
    }

    public static int modelToCode(int model) {
        return model + 1;
    }

    public static int modelFromCode(int code) {
        return code - 1;
    }

    /**
     * "On Cool 26°C", or "Off".
     */
    public static String getKeyName(int fid) {
        Context context = ViHomeProApp.getGlobalContext();
        int[] state = decodeFid(fid);
        if (powerFromCode(state[0]) != 0) {
            return context.getString(R.string.ac_power_off);
        }
        int[] modes = {R.string.ac_mode_cool, R.string.ac_mode_heat, R.string.ac_mode_auto, R.string.ac_mode_fan,
                R.string.ac_mode_dry};
        int model = modelFromCode(state[1]);
        String mode = model >= 0 && model < modes.length ? context.getString(modes[model]) + " " : "";
        return context.getString(R.string.ac_power_on) + " " + mode + state[4] + "°C";
    }
}
