/*
 * Collects device and locale helpers: it resolves the UI language from a saved preference or the
 * system locale, and builds identification strings such as the user agent and push token. It also
 * measures density, screen and status bar, detects the ROM family from system properties, and
 * wraps contact lookup, dialing, vibration and phone naming. All the language checks go through
 * resolveLanguage, using the application context captured when the class loads. The cached status
 * bar variant is the only method that reads and writes the static height field.
 */
package com.zenlavex.homemate.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.prefs.AppPrefs;
import com.zenlavex.homemate.prefs.LanguagePrefs;
import com.zenlavex.homemate.prefs.PushTokenPrefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

/**
 * Description:语言的工具类
 */
public class LanguageUtil {
    /**
     * Cache used only by getStatusBarHeightCached; it stays 0 until a positive resource value is
     * read, and getStatusBarHeight never touches it.
     */
    private static int statusBarHeight; //通知栏-缓存
    /**
     * Read once when the class loads, so the is* language checks need no caller context and use
     * whatever ViHomeApplication returned at that moment.
     */
    private static Context appContext = ViHomeApplication.getContext();

    public static String getUserAgent(Context context) {
        StringBuffer userAgentSb = new StringBuffer();
        // Produces Android_<AppConfig.AppConfig>_<API level>_<version name>; on API level 30 with
        // version name 2.0 the tail reads _30_2.0.
        userAgentSb.append("Android_").append(AppConfig.AppConfig).append("_").append(getSdkVersion(context));

        userAgentSb.append("_").append(AppUtils.getVersionName(context));
        return userAgentSb.toString();
    }

    public static boolean isChineseOrTaiwan() {
        // isChinese alone misses Chinese locales outside CN, because resolveLanguage returns zh_TW
        // rather than zh for them.
        return isChinese() || isTaiwan();
    }

    public static boolean isChinese() {
        return getLanguageCodeZh().equals(getLanguage(appContext));
    }

    public static boolean isEnglish() {
        return getLanguageCodeEn().equals(getLanguage(appContext));
    }
    /**
     * Only the system-locale branch of resolveLanguage produces de, ja, ko or es; a saved
     * preference is returned as stored unless it ends in zh or en.
     */
    public static boolean isGerman() {
        return "de".equals(getLanguage(appContext));
    }

    public static boolean isJapanese() {
        return "ja".equals(getLanguage(appContext));
    }

    public static boolean isKorean() {
        return "ko".equals(getLanguage(appContext));
    }

    public static boolean isSpanish() {
        return "es".equals(getLanguage(appContext));
    }

    public static boolean isTaiwan() {
        return "zh_TW".equals(getLanguage(appContext));
    }

    public static float dpToPx(Context context, float dp) {
        // Not rounded: with density 2.75, 10 dp gives 27.5, whereas dpToPxRounded adds 0.5 and
        // truncates to 28.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * 获取屏幕的宽和高 [width,height]
     */
    public static int[] getScreenSize(Activity context) {
        DisplayMetrics metric = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        int height = metric.heightPixels;
        return new int[]{width, height};
    }

    public static String getOsVersion() {
        // There is no separator after Android, so release 11 on API level 30 gives Android11_30.
        return "Android" + Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT;
    }

    public static String getLanguageCodeZh() {
        return "zh";
    }

    public static String getLanguageCodeEn() {
        return "en";
    }

    public static String getLanguage(Context context) {
        return resolveLanguage(context, false);
    }

    /**
     * Same resolution as getLanguage, except that zh, en and the English fallback come back as
     * chinese and english; every other code is unchanged.
     */
    public static String getLanguageName(Context context) {
        return resolveLanguage(context, true);
    }

    /**
     * 获取当前语言环境
     *
     * @param context Context
     */
    public static Locale getLocale(Context context) {

        Locale locale = null;
        // From API 24 the first entry of the configuration's locale list is used; a failure is
        // logged and leaves locale null, so the older single locale field is read instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            }
        }
        if (locale == null) {
            locale = context.getResources().getConfiguration().locale;
        }
        return locale;
    }

    private static String resolveLanguage(Context context, boolean showName) {
        // A saved language preference wins over the system locale; only a null or empty value
        // falls through to the locale.
        String language = LanguagePrefs.getLanguage(context);
        if (language != null && !"".equals(language)) {
            // Stored values ending in zh or en are normalised; any other stored value, such as
            // zh_TW, is returned exactly as saved.
            if (language.endsWith(getLanguageCodeZh())) {
                language = showName ? "chinese" : "zh";
            } else if (language.endsWith(getLanguageCodeEn())) {
                language = showName ? "english" : "en";
            }
        } else {
            Locale locale = getLocale(context);
            if (locale != null) {
                language = locale.getLanguage();
                String country = locale.getCountry();

                // A Chinese locale whose country is not CN, including an empty country, becomes
                // zh_TW regardless of showName; zh with HK gives zh_TW, while zh with CN goes to
                // the chain below and gives zh.
                if (!country.equalsIgnoreCase("CN") && (language.toLowerCase().contains("zh") || language.toLowerCase().contains("cn"))) {
                    language = "zh_TW";
                } else {
                    if (language.endsWith(getLanguageCodeZh())) {
                        language = showName ? "chinese" : "zh";
                    } else if (language.endsWith(getLanguageCodeEn())) {
                        language = showName ? "english" : getLanguageCodeEn();
                    } else if (language.endsWith("de")) {
                        language = "de";
                    } else if (language.endsWith("fr")) {
                        language = "fr";
                    } else if (language.endsWith("ja")) {
                        language = "ja";
                    } else if (language.endsWith("pt")) {

                        // Portuguese splits on country: pt with BR gives pt_BR, and any other
                        // country gives pt.
                        if (country.endsWith("BR")) {
                            language = "pt_BR";

                        } else {
                            language = "pt";
                        }
                    } else if (language.endsWith("es")) {
                        language = "es";
                    } else if (language.toLowerCase().contains("ko")) {
                        language = "ko";
                    } else {
                        // Unlisted languages fall back to English, giving en, or english when
                        // showName is true, the same as a null locale.
                        language = showName ? "english" : getLanguageCodeEn();
                    }
                }
            } else {
                language = showName ? "english" : getLanguageCodeEn();
            }

        }
        return language;
    }

    public static int getSdkVersion(Context context) {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static String getDeviceId(Context context) {
        // The device id is the app UUID stored in AppPrefs, not a hardware identifier.
        return AppPrefs.getAppUuid();
    }

    public static String getPushToken(Context context) {
        String token = "";
        // The first RomUtil check that passes decides which stored token is read; later checks are
        // skipped even if that token turns out empty.
        if (RomUtil.isXiaomiPlatform()) {
            token = PushTokenPrefs.getLegacyFcmToken();
            DebugLog.getPushLog().info("token report MIUI Token = " + token);
        } else if (RomUtil.isHuaweiPushAvailable()) {
            token = PushTokenPrefs.getLegacyToken();
            DebugLog.getDeviceLog().info("token report Huawei Token = " + token);
        } else if (RomUtil.isPushRegistered()) {
            token = PushTokenPrefs.getFcmToken();
            DebugLog.getPushLog().info("token report Fcm Token = " + token);
        }
        // An empty token, or no check passing at all, falls back to the app UUID, so some
        // identifier is still reported.
        if (TextUtils.isEmpty(token)) {
            token = getDeviceId(context);
            DebugLog.getPushLog().info("token report DeviceID Token = " + token);
        }
        return token;
    }

    public static int dpToPxRounded(Context context, float dp) {
        // 加0.5f是为了四舍五入
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
    /**
     * 获取联系人姓名
     * @param phoneNumber 联系人电话
     * @return 若获取到联系人
     * {@link String 联系人名}
     * 若未获取
     * "" 空字符串
     */
    public static String getContactName(String phoneNumber) {
        // An empty or null number returns null without any query; otherwise the result starts as
        // the empty string and is replaced only by a matched display name.
        String result = null;
        if(!TextUtils.isEmpty(phoneNumber)) {
            ContentResolver cr = ViHomeApplication.context.getContentResolver();
            Cursor cursor = null;
            String[] projection = new String[] {
                    ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup.DISPLAY_NAME
            };
            try {
                // Looks the number up through the phone-lookup filter URI; if that query throws,
                // the legacy Contacts.Phones filter URL is tried with the same projection, and a
                // second failure leaves cursor null.
                cursor = cr.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)), projection, null, null, null);
            } catch (Exception e) {
                e.printStackTrace();

                try {
                    cursor = cr.query(Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL,
                            Uri.encode(phoneNumber)), projection, null, null, null);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    DebugLog.getComm().errorTrace(e1);
                }
            }

            result = "";
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // Index 1 is DISPLAY_NAME because of the projection order above; only the
                    // first matching row is read.
                    result = cursor.getString(1);
                }
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }


    /**
     * 获取当前时间
     */

    public static String getCurrentTime() {
        // A new formatter on each call gives a 24-hour timestamp in the default locale and time
        // zone; SimpleDateFormat instances are not thread-safe to share.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    /**
     * 手机短震动
     */
    public static void vibrateShort() {
        // Without the VIBRATE permission the call does nothing; otherwise it vibrates for 50 ms.
        if (PermissionUtil.hasAppPermission(android.Manifest.permission.VIBRATE)) {
            Vibrator vibrator = (Vibrator) ViHomeApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(50);
        }
    }


    /**
     * 获取通知栏高度
     */
    public static int getStatusBarHeight(Context context) {
        // This local shadows the static cache, so the method recomputes on every call; the 50 is
        // also the result for a null context.
        int statusBarHeight = 50;
        if (context != null) {
            try {
                int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                // A resource id of 0 means the dimension was not found; that case and any
                // exception set the height to 0, which triggers the fallbacks below.
                if (resourceId > 0) {
                    statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
                } else {
                    statusBarHeight = 0;
                }
            } catch (Resources.NotFoundException e) {
                DebugLog.getCommAlt().errorTrace(e);
                statusBarHeight = 0;

            } catch (Exception e) {
                DebugLog.getCommAlt().errorTrace(e);
                statusBarHeight = 0;
            }
            if (statusBarHeight <= 0) {// 获取不到通过下面方式获取状态栏高度
                try {
                    Rect rect = new Rect();
                    // This fallback needs an Activity; any other Context throws
                    // ClassCastException, which is logged and leaves the height at 0.
                    final Window window = ((Activity) context).getWindow();
                    window.getDecorView().getWindowVisibleDisplayFrame(rect);
                    statusBarHeight = rect.top;
                    if (statusBarHeight == 0) {
                        // If the visible frame's top is still 0, the dimension id is read by
                        // reflection from com.android.internal.R$dimen and resolved through the
                        // resources.
                        Class<?> c = Class.forName("com.android.internal.R$dimen");
                        Object obj = c.newInstance();
                        Field field = c.getField("status_bar_height");
                        int x = Integer.parseInt(field.get(obj).toString());
                        statusBarHeight = context.getResources().getDimensionPixelSize(x);
                    }
                } catch (Exception e) {
                    DebugLog.getComm().errorTrace(e);
                }
            }
            // Every path that ends at 0 or below becomes 50, so a non-null context never yields 0
            // from this method.
            if (statusBarHeight <= 0) {// 获取不到默认设置50像素
                DebugLog.getCommAlt()
                        .warn("Could not get status height,use default value 50.");
                statusBarHeight = 50;
            }
        }
        return statusBarHeight;
    }


    public static String getRomName() {
        String romName = "";
        try {
            Properties prop = new Properties();
            // Reads build.prop under the system root directory; a missing or unreadable file jumps
            // to the catches and returns the empty string without trying the display-id check.
            try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
                prop.load(in);
            }
            // The property families are tested in order and the first match wins; if none is
            // present the build display id is checked for a marker, and no match at all returns
            // the empty string.
            if (prop.getProperty("ro.miui.ui.version.code", null) != null
                    || prop.getProperty("ro.miui.ui.version.name", null) != null
                    || prop.getProperty("ro.miui.internal.storage", null) != null) {
                romName = "sys_miui";
            } else if (prop.getProperty("ro.build.hw_emui_api_level", null) != null
                    || prop.getProperty("ro.build.version.emui", null) != null
                    || prop.getProperty("ro.confg.hw_systemversion", null) != null) {
                romName = "sys_emui";
            } else if (getBuildDisplayId().toLowerCase().contains("flyme")) {
                romName = "sys_flyme";
            }
        } catch (FileNotFoundException e) {
            DebugLog.getComm().error(e.getMessage());
        } catch (IOException e) {
            DebugLog.getComm().errorTrace(e);
        } catch (Exception e) {
            DebugLog.getComm().errorTrace(e);
        }
        return romName;
    }

    public static String getBuildDisplayId() {
        return getSystemProperty("ro.build.display.id", "");
    }

    private static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            // android.os.SystemProperties is reached by reflection; its get is static, so the
            // class object passed as the receiver is ignored, and any failure returns
            // defaultValue.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(c, key, defaultValue));
        } catch (Exception e) {
            DebugLog.getCommAlt().errorTrace(e);
        }
        return value;
    }

    /**
     * 获取通知栏高度
     */
    public static int getStatusBarHeightCached(Context context) {
        // The resource is looked up only while the cache is 0 or less; a missing resource leaves
        // it at 0, so the lookup repeats on every call and 0 is returned, with none of
        // getStatusBarHeight's fallbacks.
        if (statusBarHeight <= 0) {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        DebugLog.getUiLog().error("状态栏-方法1:" + statusBarHeight);
        return statusBarHeight;
    }

    /**
     * 跳转到拨打电话
     *
     * @param number   电话号码
     */
    public static void dialPhone(Activity activity, String number) {
        try {
            // A null number becomes an empty tel: URI, which opens the dialer with no digits;
            // ACTION_DIAL only opens the dialer and places no call.
            if (number == null) {
                number = "";
            }
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A failure such as no activity handling ACTION_DIAL throws here and is logged and
            // swallowed.
            activity.startActivity(intent);
        } catch (Exception e) {
            DebugLog.getCommAlt().errorTrace(e);
        }
    }

    /**
     * 获取手机名称
     */
    public static String getPhoneName(Context context) {
        String phoneName = "Android";

        // 尝试获取蓝牙名
        try {
            // The name starts as Android, so a null adapter or an exception keeps Android and
            // skips the model and brand fallbacks; those run only when the adapter returns an
            // empty or null name.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null)
                phoneName = bluetoothAdapter.getName();
        } catch (Exception e) {
            DebugLog.getCommAlt().errorTrace(e);
        }

        // 尝试获取手机型号
        if (TextUtils.isEmpty(phoneName)) {
            DebugLog.getCommAlt().warn("获取不到手机名称，尝试获取手机型号");
            phoneName = Build.MODEL;

            // 尝试获取手机厂商
            if (TextUtils.isEmpty(phoneName)) {
                DebugLog.getCommAlt().warn("获取不到手机型号，尝试获取手机厂商");
                phoneName = Build.BRAND;
            }
        }

        // 如果未获取到任何信息，使用默认名称
        if (TextUtils.isEmpty(phoneName)) {
            DebugLog.getCommAlt().warn("手机信息无法获取，使用默认名称");
            phoneName = "Android";
        } else if (StringUtil.isNullString(phoneName)) {
            DebugLog.getCommAlt().warn("手机名称为null，使用默认名称");
            phoneName = "Android";
        }
        return phoneName;
    }

}
