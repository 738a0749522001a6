package com.zenlavex.homemate.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Releases a screen's views when it closes: listeners and background images are dropped so the
 * closed screen can be freed.
 */
public class ViewUtil {

    public static void unbindView(Activity activity, View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (!(view instanceof android.widget.AdapterView)) {
            view.setOnClickListener(null);
        }
        if (view instanceof ViewGroup && !(view instanceof android.widget.AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindView(activity, group.getChildAt(i));
            }
        }
    }
}
