/*
 * Colors the status bar and sets its icon shade. On API 23 and later, the transparent, plain-color
 * and dark-icon calls go through the StatusBarUtil library. They then try two vendor routines by
 * reflection before falling back to the standard light-status-bar flag. Below API 23 those calls
 * do nothing. The alpha-darkened path has its own version gates: on API 21 and later it sets the
 * window color directly, on API 19 and 20 it makes the bar translucent and draws a fake bar view
 * in the decor view, and below 19 it does nothing.
 */
package com.zenlavex.homemate.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.jaeger.library.StatusBarUtil;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.log.DebugLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarHelper {

    public static void setTransparentStatusBar(Activity activity) {
        if (!StatusBarHelper.supportsStatusBarTint()) {
            return;
        }
        if (activity != null) {
            StatusBarUtil.setTransparent(activity);
        }
    }

    public static void setDefaultStatusBarColor(Activity activity) {
        // activity must not be null, since its resources are read here before setStatusBarColor
        // checks it.
        StatusBarHelper.setStatusBarColor(activity, activity.getResources().getColor(R.color.navigation_bar_background), true);
    }

    public static void setStatusBarColor(Activity activity, int color, boolean toDark) {
        if (!StatusBarHelper.supportsStatusBarTint()) {
            return;
        }
        if (activity != null) {
            // 0 is passed as the library's alpha argument, so the color is applied as given, and
            // toDark then picks dark or light icons.
            StatusBarUtil.setColor(activity, color, 0);
            StatusBarHelper.setStatusBarDarkIcon(activity, toDark);
        }
    }

    public static void setDarkenedStatusBarColor(Activity activity, @ColorInt int statusColor) {
        // 0x70 is 112 of 255, which darkens each channel to about 56 percent.
        setStatusBarColorWithAlpha(activity, statusColor, 0x70);
    }

    public static void setStatusBarColorWithAlpha(Activity activity, @ColorInt int statusColor,
                                                  @IntRange(from = 0, to = 255) int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The drawing flag is added and the translucent flag cleared because setStatusBarColor
            // only takes effect under that combination.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(blendColorWithAlpha(statusColor, alpha));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 设置状态栏透明
            activity.getWindow().addFlags(WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_STATUS);
            // 生成一个状态栏大小的矩形
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            View statusBarView = decorView.findViewById(R.id.statusbarutil_fake_status_bar_view);
            // The fake bar is found by its id, so repeated calls recolor the same view instead of
            // stacking new ones, and a hidden one is made visible again.
            if (statusBarView != null) { // 已经添加过FakeStatusBarView
                if (statusBarView.getVisibility() == View.GONE) {
                    statusBarView.setVisibility(View.VISIBLE);
                }
                // 背景叠加
                statusBarView.setBackgroundColor(blendColorWithAlpha(statusColor, alpha));
            } else { // 没有添加过FakeStatusBarView
                decorView.addView(createFakeStatusBarView(activity, statusColor, alpha));
            }

            // Every ViewGroup child of the content view is marked to fit system windows, so
            // content is padded below the translucent bar.
            setChildrenFitsSystemWindows(activity);
        }
    }

    private static View createFakeStatusBarView(Activity activity, @ColorInt int statusColor, int alpha) {
        View statusBarView = new View(activity);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getStatusBarHeight(activity));
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(blendColorWithAlpha(statusColor, alpha));
        statusBarView.setId(R.id.statusbarutil_fake_status_bar_view);
        return statusBarView;
    }

    /**
     * 获取状态栏高度
     *
     * @return
     */
    private static int getStatusBarHeight(Context context) {
        int result = 0;
        // Reads the platform's dimension resource for the bar height in pixels, which sizes the
        // fake bar view.
        int resourceId =
                context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        result = context.getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    /**
     * 处理透明度
     *
     * @param color
     * @param alpha
     * @return
     */
    private static int blendColorWithAlpha(@ColorInt int color, int alpha) {
        // Alpha 0 returns the color unchanged, including its own alpha byte. Otherwise each
        // channel is scaled by 1 - alpha/255 and rounded, and the alpha byte is forced to 0xff.
        // For example, 0xFF3399FF with alpha 0x70 gives a = 143/255 and channels 29, 86 and 143,
        // so the result is 0xFF1D568F. Alpha 255 gives black.
        if (alpha == 0) {
            return color;
        }
        float a = 1 - alpha / 255f;
        int red = color >> 16 & 0xff;
        int green = color >> 8 & 0xff;
        int blue = color & 0xff;
        red = (int) (red * a + 0.5);
        green = (int) (green * a + 0.5);
        blue = (int) (blue * a + 0.5);
        return 0xff << 24 | red << 16 | green << 8 | blue;
    }

    private static void setChildrenFitsSystemWindows(Activity activity) {
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        for (int i = 0, count = contentView.getChildCount(); i < count; i++) {
            View childView = contentView.getChildAt(i);
            // Plain views are skipped; clipToPadding keeps children from drawing into the padding
            // the system applies.
            if (childView instanceof ViewGroup) {
                childView.setFitsSystemWindows(true);
                ((ViewGroup) childView).setClipToPadding(true);
            }
        }
    }

    public static boolean supportsStatusBarTint() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void setStatusBarDarkIcon(Activity activity, boolean dark) {
        if (!supportsStatusBarTint()) {
            return;
        }
        if (activity == null) {
            return;
        }
        // brand and model are only logged. The routine is chosen by which reflection attempt
        // succeeds, tried in a fixed order.
        String brand = Build.BRAND, model = Build.MODEL;
        DebugLog.getCommAlt().debug("brand:" + brand + ",model:" + model);
        if (setMiuiStatusBarDarkIcon(activity, dark)) {
            DebugLog.getCommAlt().debug("MI UI");
        } else if (setMeizuStatusBarDarkIcon(activity, dark)) {
            DebugLog.getCommAlt().debug("Flyme");
        } else {
            if (dark) {
                // setSystemUiVisibility replaces the whole flag set, so any other UI flags set
                // earlier on the decor view are cleared. LIGHT_STATUS_BAR asks for dark icons;
                // without it the icons are light.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    public static boolean setMeizuStatusBarDarkIcon(Activity activity, boolean dark) {
        if (activity == null) {
            return false;
        }
        boolean result = false;
        try {
            Window window = activity.getWindow();
            if (window == null) {
                return false;
            }
            WindowManager.LayoutParams lp = window.getAttributes();
            Class<?> instance = WindowManager.LayoutParams.class;
            // Both fields must exist on the platform's LayoutParams class. On a device without
            // them, getDeclaredField throws and the method returns false, which lets the caller
            // try the next routine.
            Field darkFlag = instance.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = instance.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            // For example, flags 0b0100 with bit 0b0010 become 0b0110 when dark and stay 0b0100
            // when not.
            if (dark) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            // The changed flags take effect only after the attributes are set back on the window.
            window.setAttributes(lp);
            result = true;
        } catch (Exception e) {
            return false;
        }
        try {
            // After the vendor flag succeeds, the standard flags are set too. A failure here is
            // swallowed and the result stays true.
            if (dark) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Unlike the sibling routine, this one does not null-check activity; setStatusBarDarkIcon
     * checks it before calling.
     */
    public static boolean setMiuiStatusBarDarkIcon(Activity activity, boolean darkIcon) {
        boolean result = false;
        Window window = activity.getWindow();
        if (window != null) {
            Class<? extends Window> clazz = window.getClass();
            try {
                int tranceFlag = 0;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The field is static, so the object passed to getInt is ignored.
                tranceFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // setExtraFlags takes a value and a mask. When dark, the flag is passed as both to
                // set the bit; otherwise value 0 under the same mask clears it.
                if (darkIcon) {
                    extraFlagField.invoke(window, tranceFlag, tranceFlag);//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, tranceFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception e) {
                return false;
            }
            try {
                // Sets the same standard flags as the fallback path once the vendor call succeeds,
                // and a failure here does not change the result.
                if (darkIcon) {
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            } catch (Exception e) {

            }
        }
        return result;
    }

}
