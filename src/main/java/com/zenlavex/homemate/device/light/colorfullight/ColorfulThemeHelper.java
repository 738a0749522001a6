/*
 * Maps colorful-light theme numbers to display names, hint strings and drawables, builds the JSON
 * sent for a theme, and converts stored hue/brightness pairs and color temperatures into ARGB
 * colors. A Theme's color string is a JSON array of objects with value1 to value4; value4 is read
 * as hue and value3 as brightness. The save methods write a device's status or an action to
 * DeviceSpfCache as a dash-joined string, and the matching load methods split it back into an int
 * array. showThemeBackground ties these together by choosing a music icon, a theme picture, a
 * hue-based color or a temperature color.
 */
package com.zenlavex.homemate.device.light.colorfullight;

import android.content.Context;
import android.graphics.Color;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.Theme;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.prefs.DeviceSpfCache;
import com.zenlavex.homemate.service.MusicService;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.ColorUtil;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.view.custom.RoundImageView;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ColorfulThemeHelper
 * @Description: 炫彩主题辅助类.
 */
public class ColorfulThemeHelper {

    /**
     * 获取主题名称.
     *
     * @param context   上下文
     * @param themeType 主题类型
     */
    public static String getThemeName(Context context, int themeType) {
        // Themes 1 to 15 each have their own name string. Any other value falls back to the neon
        // name, the same as 1. A null context yields an empty string.
        String result = "";
        if (context != null) {
            switch (themeType) {
                case 1:
                    result = context.getResources().getString(R.string.colorful_theme_neon);
                    break;
                case 2:
                    result = context.getResources().getString(R.string.colorful_theme_circulation);
                    break;
                case 3:
                    result = context.getResources().getString(R.string.colorful_theme_random);
                    break;
                case 4:
                    result = context.getResources().getString(R.string.colorful_theme_elegant);
                    break;
                case 5:
                    result = context.getResources().getString(R.string.colorful_theme_breathe);
                    break;
                case 6:
                    result = context.getResources().getString(R.string.colorful_theme_candlelight);
                    break;
                case 7:
                    result = context.getResources().getString(R.string.colorful_theme_romance);
                    break;
                case 8:
                    result = context.getResources().getString(R.string.colorful_theme_relaxation);
                    break;
                case 9:
                    result = context.getResources().getString(R.string.colorful_theme_movie);
                    break;
                case 10:
                    result = context.getResources().getString(R.string.colorful_theme_meeting);
                    break;
                case 11:
                    result = context.getResources().getString(R.string.colorful_theme_dinner);
                    break;
                case 12:
                    result = context.getResources().getString(R.string.colorful_theme_nightlight);
                    break;
                case 13:
                    result = context.getResources().getString(R.string.colorful_theme_quietness);
                    break;
                case 14:
                    result = context.getResources().getString(R.string.colorful_theme_nature);
                    break;
                case 15:
                    result = context.getResources().getString(R.string.colorful_theme_jubilant);
                    break;
                default:
                    result = context.getResources().getString(R.string.colorful_theme_neon);
                    break;
            }
        }
        return result;
    }

    /**
     * 获取主题的设置说明.
     *
     * @param context   上下文
     * @param themeType 主题类型
     */
    public static String getThemeSettingTips(Context context, int themeType) {
        // Only themes 1 to 6 have setting hints. For any other type, or a null context, the result
        // stays empty.
        String result = "";
        if (context != null) {
            switch (themeType) {
                case 1:
                    result = context.getResources().getString(R.string.colorful_theme_neon_setting_tips);
                    break;
                case 2:
                    result = context.getResources().getString(R.string.colorful_theme_circulation_setting_tips);
                    break;
                case 3:
                    result = context.getResources().getString(R.string.colorful_theme_random_setting_tips);
                    break;
                case 4:
                    result = context.getResources().getString(R.string.colorful_theme_elegant_setting_tips);
                    break;
                case 5:
                    result = context.getResources().getString(R.string.colorful_theme_breathe_setting_tips);
                    break;
                case 6:
                    result = context.getResources().getString(R.string.colorful_theme_candlelight_setting_tips);
                    break;
            }
        }
        return result;
    }

    /**
     * 获取主题的变换速度说明.
     *
     * @param context   上下文
     * @param themeType 主题类型
     */
    public static String getThemeSpeedTips(Context context, int themeType) {
        // Types 1 to 4 share one speed hint, while 5 and 6 each have their own. Other types and a
        // null context give an empty string.
        String result = "";
        if (context != null) {
            switch (themeType) {
                case 1:
                    result = context.getResources().getString(R.string.colorful_theme_setting_speed_tips);
                    break;
                case 2:
                    result = context.getResources().getString(R.string.colorful_theme_setting_speed_tips);
                    break;
                case 3:
                    result = context.getResources().getString(R.string.colorful_theme_setting_speed_tips);
                    break;
                case 4:
                    result = context.getResources().getString(R.string.colorful_theme_setting_speed_tips);
                    break;
                case 5:
                    result = context.getResources().getString(R.string.colorful_theme_setting_breathe_speed_tips);
                    break;
                case 6:
                    result = context.getResources().getString(R.string.colorful_theme_setting_candlelight_speed_tips);
                    break;
            }
        }
        return result;
    }


    /**
     * 获取主题的图片.
     *
     * @param themeType 主题类型
     */
    public static int getThemeDrawable(int themeType) {
        // Starts from the neon picture, so any type outside 1 to 15 also shows it. Some resource
        // names differ from the name strings above (2 is cycle, 10 is parties), so the pairing is
        // by number only.
        int res = R.drawable.colorful_light_theme_neon;
        switch (themeType) {
            case 1:
                res = R.drawable.colorful_light_theme_neon;
                break;
            case 2:
                res = R.drawable.colorful_light_theme_cycle;
                break;
            case 3:
                res = R.drawable.colorful_light_theme_random;
                break;
            case 4:
                res = R.drawable.colorful_light_theme_elegant;
                break;
            case 5:
                res = R.drawable.colorful_light_theme_breathe;
                break;
            case 6:
                res = R.drawable.colorful_light_theme_candlelight;
                break;
            case 7:
                res = R.drawable.colorful_light_theme_romantic;
                break;
            case 8:
                res = R.drawable.colorful_light_theme_casual;
                break;
            case 9:
                res = R.drawable.colorful_light_theme_film;
                break;
            case 10:
                res = R.drawable.colorful_light_theme_parties;
                break;
            case 11:
                res = R.drawable.colorful_light_theme_dinner;
                break;
            case 12:
                res = R.drawable.colorful_light_theme_nightlight;
                break;
            case 13:
                res = R.drawable.colorful_light_theme_quiet;
                break;
            case 14:
                res = R.drawable.colorful_light_theme_natural;
                break;
            case 15:
                res = R.drawable.colorful_light_theme_festive;
                break;

        }
        return res;
    }

    /**
     * 构建默认的主题json数据.
     *
     * @param theme 需要发送的主题
     */
    public static JSONObject buildDefaultThemeJson(Theme theme) {
        // Fills in starting parameters for a newly chosen dynamic theme. Speeds are in
        // milliseconds, since formatSpeed divides by 1000 to show seconds. Types outside 1 to 6
        // get only themeType and nameType.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("themeType", theme.getThemeType());
            jsonObject.put("nameType", theme.getNameType());
            if (theme.getThemeType() == 1) {
                jsonObject.put("angle", 10);
                jsonObject.put("speed", 8000);
            } else if (theme.getThemeType() == 2) {
                jsonObject.put("speed", 3000);
                // The circulating theme also needs its color list, and buildDefaultColorArray
                // supplies four entries for it.
                jsonObject.put("color", buildDefaultColorArray());
            } else if (theme.getThemeType() == 3) {
                jsonObject.put("speed", 3000);
            } else if (theme.getThemeType() == 4) {
                jsonObject.put("speed", 3000);
            } else if (theme.getThemeType() == 5) {
                jsonObject.put("speed", 3000);
            } else if (theme.getThemeType() == 6) {
                // Candlelight runs much faster than the others: 250 ms (shown as 0.25s), with a
                // variation of 30.
                jsonObject.put("speed", 250);
                jsonObject.put("variation", 30);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * 构建发送的主题json数据.
     *
     * @param theme 需要发送的主题
     */
    public static JSONObject buildThemeJson(Theme theme) {
        // Uses the same keys as buildDefaultThemeJson, but takes the values from the theme itself.
        // Any type outside 1 to 6 sends its color string as a single JSON object instead of speed
        // fields.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("themeType", theme.getThemeType());
            jsonObject.put("nameType", theme.getNameType());
            if (theme.getThemeType() == 1) {
                jsonObject.put("angle", theme.getAngle());
                jsonObject.put("speed", theme.getSpeed());
            } else if (theme.getThemeType() == 2) {
                jsonObject.put("speed", theme.getSpeed());
                // getColorArray yields null if the stored color string isn't a JSON array.
                jsonObject.put("color", getColorArray(theme));
            } else if (theme.getThemeType() == 3) {
                jsonObject.put("speed", theme.getSpeed());
            } else if (theme.getThemeType() == 4) {
                jsonObject.put("speed", theme.getSpeed());
            } else if (theme.getThemeType() == 5) {
                jsonObject.put("speed", theme.getSpeed());
            } else if (theme.getThemeType() == 6) {
                jsonObject.put("speed", theme.getSpeed());
                jsonObject.put("variation", theme.getVariation());
            } else {
                // parseColorObject returns null when the color string can't be parsed as a JSON
                // object.
                jsonObject.put("color", parseColorObject(theme));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * 构建发送的主题json数据,传入-1的参数使用主题自身的值.
     *
     * @param theme     需要发送的主题
     * @param speed     速度
     * @param angle     角度
     * @param variation 扰动
     */
    public static JSONObject buildThemeJsonWithOverrides(Theme theme, int speed, int angle, int variation) {
        // Each of speed, angle and variation is sent as given unless it is -1, in which case the
        // theme's own value is used. Only the parameters that belong to the type are written. For
        // example, type 1 with speed -1 and angle 40 gives themeType, nameType, angle 40 and the
        // theme's own speed.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("themeType", theme.getThemeType());
            jsonObject.put("nameType", theme.getNameType());
            if (theme.getThemeType() == 1) {
                if (angle != -1) {
                    jsonObject.put("angle", angle);
                } else {
                    jsonObject.put("angle", theme.getAngle());
                }
            } else if (theme.getThemeType() == 2) {
                jsonObject.put("color", getColorArray(theme));
            } else if ((theme.getThemeType() == 3)
                    || (theme.getThemeType() == 4)
                    || (theme.getThemeType() == 5)) {
                // 只需设置速度
            } else if (theme.getThemeType() == 6) {
                // 蜡烛灯带扰动
                if (variation != -1) {
                    jsonObject.put("variation", variation);
                } else {
                    jsonObject.put("variation", theme.getVariation());
                }
            } else {
                // Types outside 1 to 6 return here with only themeType and nameType, so they skip
                // the speed step below.
                return jsonObject;
            }
            // Only types 1 to 6 reach this point, so every dynamic theme carries a speed.
            if (speed != -1) {
                jsonObject.put("speed", speed);
            } else {
                jsonObject.put("speed", theme.getSpeed());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;

    }

    private static JSONObject parseColorObject(Theme theme) {
        // Returns null when the theme's color string is not a JSON object; the exception is only
        // printed.
        JSONObject colorObject = null;
        try {
            colorObject = new JSONObject(theme.getColor());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return colorObject;
    }

    /**
     * 格式化角度.
     *
     * @param angle 角度
     */
    public static String formatAngle(int angle) {
        // The angle is rounded down to a multiple of ten before the degree sign is added, so 37
        // shows as 30°.
        return floorToTen(angle) + "°";
    }


    public static int floorToTen(int value) {
        // Subtracts the remainder, so 37 gives 30. Java's % keeps the sign of the dividend, so -37
        // gives -30, rounding toward zero.
        return value - (value % 10);
    }

    public static String formatSpeed(Theme theme, int speed) {
        String result = "";
        String format;
        // Speed is in milliseconds and is shown in seconds. Types 1 to 5 use two decimals below 10
        // s and one decimal from 10 s up: 3000 gives 3.00s and 12000 gives 12.0s.
        if (theme.getThemeType() == 1
                || theme.getThemeType() == 2
                || theme.getThemeType() == 3
                || theme.getThemeType() == 4
                || theme.getThemeType() == 5) {
            if (speed >= 10 * 1000) {
                format = "0.0";
                DecimalFormat decimalFormat = new DecimalFormat(format);
                result = decimalFormat.format(speed / 1000.0) + "s";
            } else {
                format = "0.00";
                DecimalFormat decimalFormat = new DecimalFormat(format);
                result = decimalFormat.format(speed / 1000.0) + "s";
                // A value just under 10 s can round up, for example 9999 ms formats as 10.00s.
                // This rewrite keeps it in the one-decimal style used from 10 s up.
                if (result.equals("10.00s")) {
                    result = "10.0s";
                }
            }
        } else if (theme.getThemeType() == 6) {
            // Candlelight speeds are short, so a third decimal is kept below 200 ms: 250 gives
            // 0.25s and 150 gives 0.150s. Any type other than 1 to 6 returns an empty string.
            if (speed >= 200) {
                format = "0.00";
                DecimalFormat decimalFormat = new DecimalFormat(format);
                result = decimalFormat.format(speed / 1000.0) + "s";
            } else {
                format = "0.000";
                DecimalFormat decimalFormat = new DecimalFormat(format);
                result = decimalFormat.format(speed / 1000.0) + "s";
            }
        }
        return result;
    }

    /**
     * 获取色彩主题中指定位置的颜色值<br>
     * 返回int[]{value4, value3}
     *
     * @param theme 主题
     * @param index 位置
     */
    public static int[] getColorPair(Theme theme, int index) {
        // Reads entry index of the theme's color array and returns hue (value4) first and
        // brightness (value3) second. On any JSON failure, including an index outside the array,
        // both values stay 0.
        String jsonString = theme.getColor();
        JSONObject colorItem = null;
        int value1 = 0;
        int value2 = 0;
        try {
            JSONArray colorArray = new JSONArray(jsonString);
            colorItem = (JSONObject) colorArray.get(index);
            value1 = colorItem.getInt("value4");
            value2 = colorItem.getInt("value3");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new int[]{value1, value2};
    }

    public static int getThemeColorArgb(Theme theme, int index) {
        // Does the same lookup as getColorPair but turns the entry straight into an ARGB color.
        // The argument order to toColor is brightness (value3), then hue (value4). A failed parse
        // gives toColor(0, 0).
        String jsonString = theme.getColor();
        JSONObject colorItem = null;
        int value1 = 0;
        int value2 = 0;
        try {
            JSONArray colorArray = new JSONArray(jsonString);
            colorItem = (JSONObject) colorArray.get(index);
            value1 = colorItem.getInt("value4");
            value2 = colorItem.getInt("value3");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ColorfulThemeHelper.toColor(value2, value1);
    }


    public static int toColor(int value, int hue) {
        // Saturation and lightness are fixed at 240 and 120, so only the hue changes the RGB part.
        // Brightness is expressed through alpha instead.
        float saturation = 240.0F;
        float lightness = 120.0F;
        // 亮度转透明度
        int alpha = (int) ((100 - ((value * 0.9))) / 100 * 255);
        int[] rgb = ColorUtil.hslToRgb(hue, saturation, lightness);
        return Color.argb(alpha, rgb[0], rgb[1], rgb[2]);
    }

    /**
     * 获取色彩主题数组.
     *
     * @param theme 主题
     */
    public static JSONArray getColorArray(Theme theme) {
        // Parses the stored color string and returns null on a parse failure instead of throwing.
        String jsonString = theme.getColor();
        JSONArray array = null;
        try {
            array = new JSONArray(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * 构建默认色彩.
     */
    public static JSONArray buildDefaultColorArray() {
        JSONArray array = null;
        try {
            // Builds four entries that share value1, value2 and value3 (0, 120, 0). Only value4,
            // which is read elsewhere as hue, differs: 0, 150, 80 and 40. With value3 at 0,
            // toColor renders each entry fully opaque.
            array = new JSONArray();

            JSONObject item = new JSONObject();
            item.put("value1", 0);
            item.put("value2", 120);
            item.put("value3", 0);
            item.put("value4", 0);
            array.put(item);

            JSONObject item1 = new JSONObject();
            item1.put("value1", 0);
            item1.put("value2", 120);
            item1.put("value3", 0);
            item1.put("value4", 150);
            array.put(item1);

            JSONObject item2 = new JSONObject();
            item2.put("value1", 0);
            item2.put("value2", 120);
            item2.put("value3", 0);
            item2.put("value4", 80);
            array.put(item2);

            JSONObject item3 = new JSONObject();
            item3.put("value1", 0);
            item3.put("value2", 120);
            item3.put("value3", 0);
            item3.put("value4", 40);
            array.put(item3);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * 更新颜色主题的亮度和色相.
     *
     * @param theme 更新后的主题
     * @param index 需要更新的位置
     * @param hue   色相
     * @param value 亮度
     */
    public static Theme updateThemeColor(Theme theme, int index, int hue, int value) {
        try {
            // Only the circulating theme (type 2) holds a color array, so themes of other types
            // are returned unchanged.
            if (theme.getThemeType() == 2) {
                String jsonString = theme.getColor();
                JSONArray colorArray = new JSONArray(jsonString);
                JSONObject colorItem = (JSONObject) colorArray.get(index);
                // value3 takes the brightness and value4 the hue, matching what getColorPair and
                // getThemeColorArgb read back. The array is written back as a string, which
                // changes the passed theme in place.
                colorItem.put("value3", value);
                colorItem.put("value4", hue);
                theme.setColor(colorArray.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Returning from finally hands the theme back whether or not parsing succeeded.
            // setColor runs only after both puts succeed, so a failed parse leaves the color
            // string as it was.
            return theme;
        }
    }

    /**
     * 记录最后一次非预设的色彩值.
     *
     * @param context 上下文
     * @param action  非预设色彩的动作
     */
    public static void saveColorAction(Context context, Action action) {
        // Only plain color actions are kept. value3 up to 100 is a brightness (above 100 it is a
        // temperature; see saveTemperatureAction), and a non-zero alarmType is a theme number (see
        // showThemeBackground). The record has the form value1-value2-value3-value4-alarmType.
        if (action != null && action.getValue3() <= 100 &&
                action.getAlarmType() == 0) {
            DeviceSpfCache.setRgbActionValue(context, action.getDeviceId(),
                    action.getValue1() + "-" + action.getValue2() + "-" + action.getValue3() + "-"
                            + action.getValue4() + "-" + action.getAlarmType());
        }
    }

    /**
     * 加载记录.
     */
    public static int[] loadColorHistory(Context context, String deviceId) {
        // Reads back the string written by saveColorAction. A saved 0-120-50-200-0 returns {0,
        // 120, 50, 200, 0}, and null comes back when nothing is stored. A non-numeric field makes
        // Integer.valueOf throw NumberFormatException.
        int[] result = null;
        String actionValueString = DeviceSpfCache.getRgbActionValue(context, deviceId);
        String[] array = null;
        if (!StringUtil.isEmpty(actionValueString)) {
            array = actionValueString.split("-");
        }
        if (array != null && array.length > 0) {
            result = new int[array.length];
            for (int i = 0; i < result.length; i++) {
                result[i] = Integer.valueOf(array[i]);
            }
        }
        return result;
    }

    /**
     * 记录最后一次非预设的色彩值.
     *
     * @param context 上下文
     * @param device  非预设色彩的设备
     */
    public static void saveColorDevice(Context context, Device device) {
        // Applies the same filter as saveColorAction to the device's current status from
        // DeviceStatusDao. It writes through setRgbValue, which loadTemperatureHistory reads
        // through getRgbValue.
        DeviceStatus deviceStatus = DeviceStatusDao.getInstance().getStatusByDevice(device);
        if (deviceStatus != null && deviceStatus.getValue3() <= 100 &&
                deviceStatus.getAlarmType() == 0) {
            DeviceSpfCache.setRgbValue(context, device.getDeviceId(),
                    deviceStatus.getValue1() + "-" + deviceStatus.getValue2() + "-" + deviceStatus.getValue3()
                            + "-" + deviceStatus.getValue4() + "-" + deviceStatus.getAlarmType());
        }
    }

    /**
     * 加载记录.
     */
    public static int[] loadTemperatureHistory(Context context, String deviceId) {
        // Counterpart of saveColorDevice: splits the value from getRgbValue into ints, or returns
        // null when nothing is stored.
        int[] result = null;
        String deviceStatusString = DeviceSpfCache.getRgbValue(context, deviceId);
        String[] array = null;
        if (!StringUtil.isEmpty(deviceStatusString)) {
            array = deviceStatusString.split("-");
        }
        if (array != null && array.length > 0) {
            result = new int[array.length];
            for (int i = 0; i < result.length; i++) {
                result[i] = Integer.valueOf(array[i]);
            }
        }
        return result;
    }

    /**
     * 记录最后一次非预设的色温值.
     *
     * @param context 上下文
     * @param action  非预设色温的动作
     */
    public static void saveTemperatureAction(Context context, Action action) {
        // Mirror of saveColorAction: only a color temperature (value3 above 100) with alarmType 0
        // is stored, and loadModeHistory reads it back.
        if (action != null && action.getValue3() > 100 &&
                action.getAlarmType() == 0) {
            DeviceSpfCache.setTemperatureActionValue(context, action.getDeviceId(),
                    action.getValue1() + "-" + action.getValue2() + "-" + action.getValue3() + "-"
                            + action.getValue4() + "-" + action.getAlarmType());
        }
    }

    /**
     * 加载记录.
     */
    public static int[] loadModeHistory(Context context, String deviceId) {
        // Reads what saveTemperatureAction stored through setTemperatureActionValue, returning
        // null if nothing is saved.
        int[] result = null;
        String actionValueString = DeviceSpfCache.getTemperatureActionValue(context, deviceId);
        String[] array = null;
        if (!StringUtil.isEmpty(actionValueString)) {
            array = actionValueString.split("-");
        }
        if (array != null && array.length > 0) {
            result = new int[array.length];
            for (int i = 0; i < result.length; i++) {
                result[i] = Integer.valueOf(array[i]);
            }
        }
        return result;
    }

    /**
     * 记录最后一次非预设的色温值.
     *
     * @param context 上下文
     * @param device  非预设色温的设备
     */
    public static void saveTemperatureDevice(Context context, Device device) {
        // Stores the device's current status only when it is a plain color temperature. It writes
        // through setTemperatureValue, which loadSpeedHistory reads.
        DeviceStatus deviceStatus = DeviceStatusDao.getInstance().getStatusByDevice(device);
        if (deviceStatus != null && deviceStatus.getValue3() > 100 &&
                deviceStatus.getAlarmType() == 0) {
            DeviceSpfCache.setTemperatureValue(context, device.getDeviceId(),
                    deviceStatus.getValue1() + "-" + deviceStatus.getValue2() + "-" + deviceStatus.getValue3()
                            + "-" + deviceStatus.getValue4() + "-" + deviceStatus.getAlarmType());
        }
    }

    /**
     * 加载记录.
     */
    public static int[] loadSpeedHistory(Context context, String deviceId) {
        // Counterpart of saveTemperatureDevice, parsed the same way as the other load methods.
        int[] result = null;
        String deviceStatusString = DeviceSpfCache.getTemperatureValue(context, deviceId);
        String[] array = null;
        if (!StringUtil.isEmpty(deviceStatusString)) {
            array = deviceStatusString.split("-");
        }
        if (array != null && array.length > 0) {
            result = new int[array.length];
            for (int i = 0; i < result.length; i++) {
                result[i] = Integer.valueOf(array[i]);
            }
        }
        return result;
    }

    /**
     * 显示彩灯主题背景.
     *
     * @param context        上下文
     * @param ivSwicth       显示背景的控件
     * @param device         彩灯设备
     * @param isRunningMusic 为false时若正在播放音乐则显示音乐图标
     */
    public static void showThemeBackground(Context context, RoundImageView ivSwicth, Device device, boolean isRunningMusic) {
        // Checks run in priority order: music icon, then theme picture, then a brightness/hue
        // color, then a temperature color. With no status and no music, the background is left
        // untouched.
        DeviceStatus deviceStatus = DeviceStatusDao.getInstance().getStatusByDevice(device);
        // Passing isRunningMusic as true suppresses the music icon even while music is playing.
        if (!isRunningMusic && isMusicPlaying(context, device)) {
            ivSwicth.setBackgroundResource(R.drawable.icon_music);
        } else if (deviceStatus != null) {
            // A non-zero alarmType is the theme number, so the picture comes from
            // getThemeDrawable.
            if (deviceStatus.getAlarmType() != 0) {
                ivSwicth.setBackgroundResource(ColorfulThemeHelper.getThemeDrawable(deviceStatus.getAlarmType()));
            } else if (deviceStatus.getValue3() <= 100) {
                // A value3 of up to 100 is brightness, with value4 as hue. For example, value3 0
                // gives an opaque color of that hue.
                ivSwicth.setBackgroundColor(ColorfulThemeHelper.toColor(deviceStatus.getValue3(),
                        deviceStatus.getValue4()));
            } else {
                // Above 100, value3 is a color temperature and value4 is the mode that sets the
                // direction on the temperature picture.
                ivSwicth.setBackgroundColor(TemperatureColorCache.getInstance(context).getColorForTemperature(deviceStatus.getValue3(),
                        deviceStatus.getValue4()));
            }
        }
    }

    /**
     * 记录设备当前状态.
     *
     * @param context 上下文
     * @param device  设备
     */
    public static void saveStatusDevice(Context context, Device device) {
        // Unlike the color and temperature savers, this stores the status whatever its values,
        // theme numbers included. loadStatusHistory reads it back through getLastValue.
        DeviceStatus deviceStatus = DeviceStatusDao.getInstance().getStatusByDevice(device);
        if (deviceStatus != null && device != null) {
            DeviceSpfCache.setLastValue(context, device.getDeviceId(),
                    deviceStatus.getValue1() + "-" + deviceStatus.getValue2() + "-" + deviceStatus.getValue3()
                            + "-" + deviceStatus.getValue4() + "-" + deviceStatus.getAlarmType());
        }
    }

    /**
     * 加载记录的状态值.
     *
     * @param context  上下文
     * @param deviceId 设备id
     * @return 状态值数组,没有记录时返回null
     */
    public static int[] loadStatusHistory(Context context, String deviceId) {
        // Parses the same way as the other load methods. A string from saveStatusDevice yields
        // value1 to value4 followed by alarmType.
        int[] result = null;
        String deviceStatusString = DeviceSpfCache.getLastValue(context, deviceId);
        String[] array = null;
        if (!StringUtil.isEmpty(deviceStatusString)) {
            array = deviceStatusString.split("-");
        }
        if (array != null && array.length > 0) {
            result = new int[array.length];
            for (int i = 0; i < result.length; i++) {
                result[i] = Integer.valueOf(array[i]);
            }
        }
        return result;
    }

    /**
     * 判断音乐是否正在播放.
     *
     * @param context 上下文
     * @param device  彩灯设备
     * @return 音乐服务在运行且该彩灯正在播放音乐时返回true
     */
    public static boolean isMusicPlaying(Context context, Device device) {
        // Both conditions must hold: the service must be running, and the device's flag in
        // MusicService.musicStatusMap must be true. A missing entry or a null device counts as not
        // playing.
        boolean serviceRunning = AppUtils.isServiceRunning(context, MusicService.class.getName()); // 音乐服务是否在运行
        boolean statusPlaying = false;
        DebugLog.getLogger().debug("MusicService.musicStatus.size():" + MusicService.musicStatusMap.size());
        if (device != null && MusicService.musicStatusMap != null && MusicService.musicStatusMap.containsKey(device.getDeviceId())) { // 彩灯正在播放音乐
            statusPlaying = MusicService.musicStatusMap.get(device.getDeviceId());
        }
        if (serviceRunning && statusPlaying) { // 服务正在运行并且彩灯正在播放音乐
            return true;
        }
        return false;
    }

}
