package com.zenlavex.homemate.device.magiccube;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.ViHomeProApp;

/**
 * The icons of the IR light's keys (the library key ids of power and brightness); other keys have
 * none.
 */
public class KeyIconLoader {

    public static Drawable getKeyDrawable(int fid) {
        int resId;
        switch (fid) {
            case 1:
                resId = R.drawable.icon_allone_key_power;
                break;
            case 2202:
                resId = R.drawable.icon_allone_key_brightness_up;
                break;
            case 2207:
                resId = R.drawable.icon_allone_key_brightness_down;
                break;
            default:
                return null;
        }
        return ContextCompat.getDrawable(ViHomeProApp.getGlobalContext(), resId);
    }
}
