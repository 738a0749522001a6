/*
 * Exposes app branding and feature settings held in the static ViHomeProApp.sAppSetting. Each
 * getter returns a fixed fallback while that object is null: an empty string, 0, or a hard-coded
 * colour. Three colour getters return fixed colours whenever AppConfig.APP_NAME matches one value,
 * whether or not settings are loaded. getButtonTextColorByStyle turns a ButtonColorStyle into an
 * int colour, parsing the font colour string when it can. setFontColor applies that colour to a
 * TextView.
 */
package com.zenlavex.homemate.util;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.view.custom.dialog.ButtonColorStyle;

/**
 * Description: App 的一些设置需要显示,直接从 ViHomeProApp.sAppSetting 中获取.
 */
public class AppSettingUtil extends BaseBo {


    /**
     * 获取ID
     */
    public static String getId() {
        // sAppSetting is null until settings are loaded. Once it is set, the stored value is
        // passed through unchanged, so callers still get whatever the setting holds, empty or not.
        if (ViHomeProApp.sAppSetting != null) {
            return ViHomeProApp.sAppSetting.getId();
        } else {
            return "";
        }
    }

    public static String getFactoryId() {
        if (ViHomeProApp.sAppSetting != null) {
            return ViHomeProApp.sAppSetting.getFactoryId();
        } else {
            return "";
        }
    }

    public static String getPlatform() {
        if (ViHomeProApp.sAppSetting != null) {
            return ViHomeProApp.sAppSetting.getPlatform();
        } else {
            return "";
        }
    }


    public static String getBgColor() {
        if (ViHomeProApp.sAppSetting != null) {
            return ViHomeProApp.sAppSetting.getBgColor();
        } else {
            return "";
        }
    }

    /**
     * 获取字体颜色
     */
    public static String getFontColor() {
        // For this app name the fixed colour wins even after settings load. Otherwise the
        // setting's string is returned unchanged, so it may be empty or not parseable.
        if (AppConfig.APP_NAME.equals("ZhiJia365")) {
            return "#F18F00";
        }
        if (ViHomeProApp.sAppSetting != null) {
            return ViHomeProApp.sAppSetting.getFontColor();
        } else {
            return "#F18F00";
        }
    }

    /**
     * 获取主题背景颜色
     */
    public static String getTopicColor() {
        if (AppConfig.APP_NAME.equals("ZhiJia365")) {
            return "#F18F00";
        }
        if (ViHomeProApp.sAppSetting != null) {
            return ViHomeProApp.sAppSetting.getTopicColor();
        } else {
            return "#F18F00";
        }
    }

    public static String getDefaultClickableColor() {
        // This value has no leading '#', unlike the colour fallbacks above. A caller that passes
        // it to Color.parseColor must add the '#' first.
        return "F18F00";
    }

    /**
     * 获取安防模块背景颜色
     */
    public static String getSecurityBgColor() {
        if (AppConfig.APP_NAME.equals("ZhiJia365")) {
            return "#7c6f68";
        }
        if (ViHomeProApp.sAppSetting != null) {
            return ViHomeProApp.sAppSetting.getSecurityBgColor();
        } else {
            return "#7c6f68";
        }
    }

    /**
     * Falls back to 0 while settings are not loaded.
     */
    public static int getStartSec() {
        if (ViHomeProApp.sAppSetting != null) {
            return ViHomeProApp.sAppSetting.getStartSec();
        } else {
            return 0;
        }
    }

    /**
     * 获取扫码的开放入口
     */
    public static int getScanBarEnable() {
        // All three enable getters fall back to 0 while settings are not loaded.
        return ViHomeProApp.sAppSetting != null ? ViHomeProApp.sAppSetting.getScanBarEnable() : 0;
    }

    /**
     * 获取短信注册的开放入口
     */
    public static int getSmsRegisterEnable() {
        return ViHomeProApp.sAppSetting != null ? ViHomeProApp.sAppSetting.getSmsRegisterEnable() : 0;
    }

    /**
     * 获取邮件注册的开放入口
     */
    public static int getEmailRegisterEnable() {
        return ViHomeProApp.sAppSetting != null ? ViHomeProApp.sAppSetting.getEmailRegisterEnable() : 0;
    }

    public static String getQqAuth() {
        if (ViHomeProApp.sAppSetting != null) {
            return ViHomeProApp.sAppSetting.getQqAuth();
        } else {
            return "";
        }
    }

    public static String getWechatAuth() {
        if (ViHomeProApp.sAppSetting != null) {
            return ViHomeProApp.sAppSetting.getWechatAuth();
        } else {
            return "";
        }
    }

    public static String getWeiboAuth() {
        if (ViHomeProApp.sAppSetting != null) {
            return ViHomeProApp.sAppSetting.getWeiboAuth();
        } else {
            return "";
        }
    }

    public static String getXiaoFAuthority() {
        if (ViHomeProApp.sAppSetting != null) {
            return ViHomeProApp.sAppSetting.getXiaoFAuthority();
        } else {
            return "";
        }
    }

    public static String getDaLaCoreCode() {
        if (ViHomeProApp.sAppSetting != null) {
            return ViHomeProApp.sAppSetting.getDaLaCoreCode();
        } else {
            return "";
        }
    }


    /**
     * 将ButtonColorStyle转为int色值
     *
     * @param style 颜色样式
     * @return 色值, 未知样式返回0
     */
    public static int getButtonTextColorByStyle(ButtonColorStyle style) {
        // 0 is the "no colour" result that setFontColor checks for. A theme colour of "#00000000"
        // also parses to 0 and is treated the same way.
        int buttonTextColor = 0;
        String themeColor = getFontColor();
        // style must not be null, because a switch on a null enum throws NullPointerException.
        switch (style) {
            case COLOR_BLACK:
                buttonTextColor = ContextCompat.getColor(ViHomeProApp.getGlobalContext(), R.color.black);
                break;
            case COLOR_GREEN:
                // For example, "#F18F00" parses to 0xFFF18F00. A malformed string makes
                // Color.parseColor throw IllegalArgumentException, which is caught, and the green
                // resource is used instead.
                if (!TextUtils.isEmpty(themeColor)) {
                    try {
                        buttonTextColor = Color.parseColor(themeColor);
                    } catch (Exception e) {
                        DebugLog.getUtil().errorTrace(e);
                        buttonTextColor = ContextCompat.getColor(ViHomeProApp.getGlobalContext(), R.color.green);
                    }
                } else {
                    buttonTextColor = ContextCompat.getColor(ViHomeProApp.getGlobalContext(), R.color.green);
                }
                break;
            // COLOR_GREEN and COLOR_DEFAULT resolve identically. Only black and red use fixed
            // resources regardless of the theme.
            case COLOR_RED:
                buttonTextColor = ContextCompat.getColor(ViHomeProApp.getGlobalContext(), R.color.red);
                break;
            case COLOR_DEFAULT:
                if (!TextUtils.isEmpty(themeColor)) {
                    try {
                        buttonTextColor = Color.parseColor(themeColor);
                    } catch (Exception e) {
                        DebugLog.getUtil().errorTrace(e);
                        buttonTextColor = ContextCompat.getColor(ViHomeProApp.getGlobalContext(), R.color.green);
                    }
                } else {
                    buttonTextColor = ContextCompat.getColor(ViHomeProApp.getGlobalContext(), R.color.green);
                }
        }
        return buttonTextColor;
    }

    /**
     * 设置字体颜色(使用ButtonColorStyle.COLOR_DEFAULT)
     *
     * @param textView
     */
    public static void setFontColor(TextView textView) {
        setFontColor(textView, ButtonColorStyle.COLOR_DEFAULT);
    }


    /**
     * 设置颜色
     *
     * @param textView
     * @param style    颜色样式
     */
    public static void setFontColor(TextView textView, ButtonColorStyle style) {
        // A null view is logged and ignored, so the call is a no-op rather than a crash.
        if (textView == null) {
            DebugLog.getUtil().error("the param can not be null");
            return;
        }

        int buttonTextColor = getButtonTextColorByStyle(style);
        // When the result is 0, the view keeps its current text colour.
        if (buttonTextColor != 0) {
            textView.setTextColor(buttonTextColor);
        } else {
            DebugLog.getUtil().error("the theme color is illegal.");
        }
    }

}
