/*
 * Turns the IR library's power state and current mode index into localized text.
 */
package com.zenlavex.homemate.util;

import android.content.Context;

import com.hzy.tvmao.KKACManagerV2;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.ViHomeProApp;

/**
 * An IR air conditioner's state in words: "Off", or its mode ("Cool").
 */
public class AcTextUtil {

    public static String getAcStateText(KKACManagerV2 acManager) {
        Context context = ViHomeProApp.getGlobalContext();
        // Any power state other than 0 counts as off.
        if (acManager.getPowerState() != 0) {
            return context.getString(R.string.ac_power_off);
        }
        // The mode index selects from this array in order, so 1 gives Heat; an index outside 0–4
        // falls back to the plain "on" text.
        int[] modes = {R.string.ac_mode_cool, R.string.ac_mode_heat, R.string.ac_mode_auto, R.string.ac_mode_fan,
                R.string.ac_mode_dry};
        int model = acManager.getCurModelType();
        return model >= 0 && model < modes.length ? context.getString(modes[model]) : context.getString(R.string.ac_power_on);
    }
}
