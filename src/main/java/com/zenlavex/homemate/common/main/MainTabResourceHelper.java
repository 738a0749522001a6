/*
 * Maps a bottom-tab viewId to local resources. NaviTabUtil.getIdValue extracts the id part, which
 * is matched against four default tab ids to choose a string or a selector drawable. For any other
 * id, the name and icon lookups return null.
 */
package com.zenlavex.homemate.common.main;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.util.NaviTabUtil;

/**
 * 底部标签的本地资源（名称、文字颜色、图标），按 viewId（如 "id|home_default"）查找
 */
public class MainTabResourceHelper {

    public static String getTabName(Context context, String viewId) {
        String id = NaviTabUtil.getIdValue(viewId);
        if ("home_default".equals(id)) {
            return context.getString(R.string.main_bottom_tab_home);
        } else if ("scene_default".equals(id)) {
            return context.getString(R.string.main_bottom_tab_smart_scene);
        } else if ("secure_default".equals(id)) {
            return context.getString(R.string.main_bottom_tab_security);
        } else if ("my_default".equals(id)) {
            return context.getString(R.string.main_bottom_tab_personal);
        }
        return null;
    }

    /**
     * Every tab gets the same color selector, so selected and unselected text colors come from the
     * selector's states rather than from the tab.
     */
    public static ColorStateList getTabTextColor(Context context, String viewId) {
        return context.getResources().getColorStateList(R.color.main_bottom_tab_font_selector);
    }

    public static Drawable getTabIcon(Context context, String viewId) {
        // Unlike getTabName, a null viewId is checked before getIdValue runs, so it falls through
        // to the null return.
        String id = viewId == null ? null : NaviTabUtil.getIdValue(viewId);
        // Under the config "ZhiJia365" the main_ selectors are used, otherwise the oem_ ones. For
        // example, "id|scene_default" under any other config gives oem_bottom_tab_scene_selector.
        boolean zhiJia = AppConfig.AppConfig.equals("ZhiJia365");
        int resId;
        if ("home_default".equals(id)) {
            resId = zhiJia ? R.drawable.main_bottom_tab_home_selector : R.drawable.oem_bottom_tab_home_selector;
        } else if ("scene_default".equals(id)) {
            resId = zhiJia ? R.drawable.main_bottom_tab_scene_selector : R.drawable.oem_bottom_tab_scene_selector;
        } else if ("secure_default".equals(id)) {
            resId = zhiJia ? R.drawable.main_bottom_tab_security_selector : R.drawable.oem_bottom_tab_security_selector;
        } else if ("my_default".equals(id)) {
            resId = zhiJia ? R.drawable.main_bottom_tab_personal_selector : R.drawable.oem_bottom_tab_personal_selector;
        } else {
            return null;
        }
        return context.getResources().getDrawable(resId);
    }
}
