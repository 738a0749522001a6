/*
 * Static helpers for app lifecycle checks, package queries, device info and small encodings.
 * isBackgroundTimeExceeded and isHeartbeatNeeded both compare the current time in seconds with the
 * background start time read from AppBackgroundTime, so that stored value must be in seconds, and
 * both return false until it is above zero. The version helpers use -1 as their failure value, and
 * isVersionOlder compares that scale against the stored data version. The installed-app checks all
 * go through isPackageInstalled. sendExitBroadcast and requestFamilyInfo share one action string
 * and differ only in their boolean extra. generateSerial is synchronized, so concurrent callers
 * never interleave its draw-and-check loop against SerialTracker.
 */
package com.zenlavex.homemate.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.SessionManager;
import com.zenlavex.homemate.core.serial.SerialTracker;
import com.zenlavex.homemate.dao.DaoSupport;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.model.heartbeat.HeartbeatHelper;
import com.zenlavex.homemate.model.main.MainEvent;
import com.zenlavex.homemate.prefs.AppBackgroundTime;
import com.zenlavex.homemate.prefs.AppPrefs;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.service.InfoPushService;
import com.zenlavex.homemate.service.MoonService;
import com.zenlavex.homemate.service.ViCenterService;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;

public class AppUtils {

    /**
     * 应用配置名称.
     *
     * @return 应用配置名称
     */
    public static String getDataField(Context context) {
        // Returns the configured name unchanged. getDataFieldLower, isZhiJiaBuild and
        // isMixPadBuild all read this same AppConfig value.
        return AppConfig.AppConfig;
    }

    /**
     * @return 小写的应用配置名称
     */
    public static String getDataFieldLower() {
        return AppConfig.AppConfig.toLowerCase();
    }


    /**
     * 提示到登录页面.
     */
    public static void notifyGoToLogin() {
        DebugLog.getCommAlt().debug("Notice MainActivity go to LoginActivity");
        // Posts a MainEvent built with true on the default EventBus. The switch to the login
        // screen is done by whichever subscriber handles that event.
        EventBus.getDefault().post(new MainEvent(true));
    }

    /**
     * Decides whether the app must reload and log in again after a stay in the background, based
     * on the gap since the recorded background start.
     */
    public static boolean isBackgroundTimeExceeded() {
        boolean overdue = false;
        Context mAppContext = ViHomeApplication.getAppContext();
        // Seconds, to match the unit of the stored background start time. A millisecond value here
        // would make every gap look vastly longer.
        long thisTime = System.currentTimeMillis() / 1000;
        long bgTime = AppBackgroundTime.getBackgroundStartTime(mAppContext);
        // A value of zero or less means no background start was recorded, so the result stays
        // false.
        if (bgTime > 0) {
            long dTime = thisTime - bgTime;
            String userId = UserPrefs.getCurrentUserId(mAppContext);
            DebugLog.getComm().debug("app在后台停留时间:" + dTime + "s" + ",app上一次回到后台的时间:" + bgTime + "s" + ",,userId:" + userId);

            //超过3分钟并且心跳超时，或是超过半个小时，重新加载应用（重新登录）
            if ((dTime > 3 * 60 && HeartbeatHelper.isHeartbeatOverdue(userId))
                    || dTime >= 30 * 60) {
                // Worked cases: a 200 s gap counts only if the heartbeat for userId is overdue. A
                // 1800 s gap counts on its own. A 1799 s gap with a fresh heartbeat does not
                // count. Because of short-circuiting, the heartbeat is consulted only when the gap
                // exceeds 180 s.
                overdue = true;
            }
        }
        return overdue;
    }

    /**
     * 检测app上一次切换到后台的时间与当前时间差。如果大于5分钟，表示需要发heartbeat，需要弹loading。
     *
     * @return true or false
     */
    public static boolean isHeartbeatNeeded() {
        boolean needed = false;
        Context mAppContext = ViHomeApplication.getAppContext();
        long thisTime = System.currentTimeMillis() / 1000;
        long bgTime = AppBackgroundTime.getBackgroundStartTime(mAppContext);
        if (bgTime > 0) {
            long dTime = thisTime - bgTime;
            DebugLog.getComm().debug("isHeartbeatWhenAppToForeground()-dTime:" + dTime + "s" + ",bgTime:" + bgTime + "s");
            // Strictly greater than 300 s, so a 300 s gap gives false and 301 s gives true. Unlike
            // isBackgroundTimeExceeded, no heartbeat state is checked.
            if (dTime > 5 * 60) {
                needed = true;
            }
        }
        return needed;
    }


    /**
     * 简单判断App是否在前台运行,提供给Activity调用.
     *
     * @param context Context对象.
     * @return true表示App在前台运, false表示App不在前台运行.
     */
    public static boolean isAppOnForeground(Context context) {
        // Returns a list of application processes that are running on the device
        boolean result = ActivityStack.getInstance().isLocked();
        // ActivityStack's locked flag counts as foreground on its own, and then the process list
        // is not queried at all.
        if (!result) {
            try {
                ActivityManager activityManager = (ActivityManager) (context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE));

                String packageName = context.getApplicationContext().getPackageName();

                // Only a process whose name equals the package name exactly can match, so a
                // secondary process named with a ":suffix" never counts.
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                        .getRunningAppProcesses();
                if (appProcesses != null) {
                    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                        // The name of the process that this object is associated with.
                        if (appProcess != null && !TextUtils.isEmpty(appProcess.processName) && appProcess.processName.equals(packageName) &&
                                (appProcess.importance
                                        == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcess.importance
                                        == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)) {
                            // Either FOREGROUND or VISIBLE importance is enough, so an app that is
                            // visible behind another window still counts as foreground.
                            result = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // Any Exception or Error raised while querying leaves result false, so a failed
                // query reads as background.
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            } catch (Error error) {
                error.printStackTrace();
            }
        }
        DebugLog.getCommAlt().debug("App is on foreground :" + result);
        return result;
    }

    /**
     * 获取进程名称.
     *
     * @return 返回进程名称.
     */
    public static String getProcessName() {
        String processName = null;
        BufferedReader bufferedReader = null;
        try {
            // Reads the current process's command line from procfs. The process name is followed
            // by a NUL terminator, which trim() strips because it removes leading and trailing
            // characters at or below U+0020.
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            bufferedReader = new BufferedReader(new FileReader(file));
            processName = bufferedReader.readLine().trim();
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
        // Null when the file can't be opened or is empty. An empty file makes readLine return
        // null, and the trim() call then throws, which the catch absorbs.
        return processName;
    }


    /**
     * 判断Activity是否在前台运行.
     *
     * @param context   Context对象.
     * @param className 需要判断是否为前台Activity的完整包名
     * @return true表示Activity在前台运行，否则
     */
    public static boolean isActivityForeground(Context context, String className) {
        // A null context or empty class name returns false before any system call.
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is fetched. className must be fully qualified, because it is compared
        // exactly with the top activity's full class name.
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (taskList != null && taskList.size() > 0) {
            ComponentName componentInfo = taskList.get(0).topActivity;
            DebugLog.getComm().debug("isForeground() - 顶层类名：" + componentInfo.getClassName() + " 当前类名：" + className);
            if (className.equals(componentInfo.getClassName())) return true;
        }
        return false;
    }


    public static boolean isVersionUnavailable(Context context) {
        // -1 is the stored value treated as "no data version recorded".
        return AppPrefs.getAppDataVersion(context) == -1;
    }

    public static boolean isVersionOlder(Context context) {
        // A stored -1 is older than any real version code, so an unavailable version also reads as
        // older. The exception is when getVersionCode itself fails and returns -1, because -1 < -1
        // is false.
        return AppPrefs.getAppDataVersion(context) < getVersionCode(context);
    }

    /**
     * 计算 CRC32 校验和
     *
     * @param bytes 要计算的数据
     * @return 返回 8 位校验和, 不足则高位补零, 全部大写
     */
    public static String getCrc32Hex(byte[] bytes) {
        String result = null;
        if (bytes == null) {
            // Null input yields null, not an empty string.
            return result;
        } else {
            CRC32 crc32 = new CRC32();
            crc32.update(bytes);
            // CRC32.getValue holds an unsigned 32-bit value in a long, so the hex string has 1 to
            // 8 digits and never a sign.
            result = Long.toHexString(crc32.getValue());
            result = result.toUpperCase();
            StringBuffer sb = new StringBuffer();
            // Left-pads to exactly eight digits. For example, a checksum of 0x1A2B gives "1A2B"
            // and then "00001A2B". An empty array has checksum 0 and gives "00000000".
            int num = 8 - result.length();
            for (int i = 0; i < num; i++) {
                sb.append("0");
            }
            sb.append(result);
            result = sb.toString();
        }
        return result;
    }

    /**
     * 获取制造商.
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 获取设备型号.
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取序列号（正整数，尽量避开3分钟内已使用过的序列号）.
     *
     * @return The serial.
     */
    public static synchronized long generateSerial() {
        long serial = 0;
        SerialTracker serialTracker = SerialTracker.getInstance();
        // At most five draws are made. If every candidate is already known to SerialTracker, the
        // fifth one is still returned, so a caller can receive a recently used serial.
        for (int i = 0; i < 5; i++) {
            try {
                // A 1 ms pause before each draw. An interrupt restores the thread's flag and
                // drawing continues rather than aborting.
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // 加1（避免随机出0）
            serial = (int) (Math.random() * Integer.MAX_VALUE + 1);
            // A serial absent from the tracker ends the loop at once.
            if (!serialTracker.containsSendSerial(serial)) {
                break;
            } else {
                DebugLog.getComm().error("getSerial()-3min内使用过serial:" + serial);
            }
        }
        return serial;
    }

    /**
     * 返回当前程序版本码.
     */
    public static int getVersionCode(Context context) {
        // Stays -1 when the package lookup fails, which is the failure value isVersionOlder's
        // comparison is built around.
        int versionCode = -1;
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
        if (pkgInfo != null) {
            versionCode = pkgInfo.versionCode;
        }
        return versionCode;
    }

    /**
     * 根据包名获取指定包的版本code
     *
     * @param context
     * @param targetPackageName
     * @return 版本code，获取失败返回-1
     */
    public static int getPackageVersionCode(Context context, String targetPackageName) {
        // -1 also results when targetPackageName is not installed, so it doubles as a
        // not-installed signal.
        int versionCode = -1;
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = context.getPackageManager().getPackageInfo(
                    targetPackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
        if (pkgInfo != null) {
            versionCode = pkgInfo.versionCode;
        }
        return versionCode;
    }

    /**
     * 初始化数据库.
     *
     * @param context Application Context
     */
    public static void initStorage(Context context) {
        // DaoSupport always receives the application context, whatever kind of context the caller
        // passes in.
        DaoSupport.openDatabase(context.getApplicationContext());
    }




    /**
     * 安卓判断某个服务是不是正在运行，传入的是全路径类名而不是简单的类名.
     *
     * @param context     Context对象.
     * @param serviceName
     * @return true表示正在运行，否则没有运行.
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        boolean isRunning = false;
        // Both arguments are required. Otherwise the call only logs an error and returns false.
        if (context != null && !TextUtils.isEmpty(serviceName)) {
            ActivityManager activityManager = null;
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> runningServices = activityManager
                    .getRunningServices(Integer.MAX_VALUE);
            if (runningServices != null) {
                for (int i = 0, size = runningServices.size(); i < size; i++) {
                    try {
                        if (runningServices.get(i).service.getClassName().toString()
                                .equals(serviceName)) {
                            isRunning = true;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.getComm().errorTrace(e);
                        // An exception on any entry ends the search with the current result,
                        // false, and the remaining services are not checked.
                        return isRunning;
                    }
                }

                try {
                    runningServices.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace(e);
                }
            }
        } else {
            DebugLog.getComm().error("isServiceRunning()-context:" + context + ",serviceName:" + serviceName);
        }
        return isRunning;
    }

    /**
     * 停止核心服务.
     *
     * @param context
     */
    public static void stopCoreServices(Context context) {
        // A null context does nothing. Otherwise each of the three services is stopped through an
        // explicit-component Intent, and stopService on a service that isn't running just returns
        // false.
        if (context != null) {
            Intent intent = new Intent(context, ViCenterService.class);
            context.stopService(intent);
            intent = new Intent(context, InfoPushService.class);
            context.stopService(intent);
            intent = new Intent(context, MoonService.class);
            context.stopService(intent);
        }
    }

    /**
     * 判断是否需要登录
     *
     * @param context 当前Context.
     * @return 是否未登录，true:未登录 false:已登录
     */
    public static boolean isNotLoggedIn(Context context) {
        boolean result;
        // A null context is treated as not logged in, so callers take the login path.
        if (context == null) {
            return true;
        }

        // The result is the inverse of SessionManager's checkLogined.
        if (!SessionManager.getInstance(context).checkLogined()) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 发送双击退出应用的广播.
     *
     * @param context Context
     */
    public static void sendExitBroadcast(Context context) {
        DebugLog.getComm().debugCaller();
        if (context != null) {
            // Uses the same action as requestFamilyInfo. Receivers tell the two requests apart by
            // which boolean extra, "doubleClickExitApp" or "getUserFamilyInfo", is present.
            Intent intent = new Intent("viCenter_action");
            intent.putExtra("doubleClickExitApp", true);
            BroadcastSender.sendLocalBroadcast(context, intent);
        }
    }

    /**
     * 请求家庭信息
     *
     * @param context
     */
    public static void requestFamilyInfo(Context context) {
        if (context != null) {
            Intent intent = new Intent("viCenter_action");
            intent.putExtra("getUserFamilyInfo", true);
            BroadcastSender.sendLocalBroadcast(context, intent);
        } else {
            // Without a context nothing is sent; only a warning is logged.
            DebugLog.getCommAlt().warn("context is null.");
        }
    }

    /**
     * 获取版本名称.
     *
     * @param context Context
     * @return 版本名称
     */
    public static String getVersionName(Context context) {
        PackageInfo pkgInfo = null;
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                pkgInfo = pm.getPackageInfo(
                        context.getPackageName(), 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
        // "" is returned only when the package info couldn't be fetched. Both catch blocks log and
        // fall through with pkgInfo left null.
        return pkgInfo == null ? "" : pkgInfo.versionName;
    }

    /**
     * 是否是产测账号.
     *
     * @param userName 用户名
     * @return true是产测号，否则不是
     */
    public static boolean isPkType(String userName) {
        // An exact, case-sensitive match. Null gives false, because equals is called on the
        // literal.
        return "pk".equals(userName);
    }

    /**
     * 判断该地区代码是否中国
     *
     * @param region 地区代码
     * @return true表示为中国地区，否则
     */
    public static boolean isChinaCode(int region) {
        // 0 is accepted alongside 86.
        return region == 0 || 86 == region;
    }

    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Index 0 holds the width and index 1 the height, both in pixels of the default display.
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * 判断是否安装微信
     *
     * @param context Context
     * @return true: 微信存在 false: 微信不存在
     */
    public static boolean isWeChatInstalled(Context context) {
        // These installed-app checks each pass a fixed package name to isPackageInstalled and
        // inherit its all-failures-mean-false rule.
        return isPackageInstalled(context, "com.tencent.mm");
    }

    /**
     * 判断是否安装微博
     *
     * @param context Context
     * @return true: 微博存在 false: 微博不存在
     */
    public static boolean isWeiboInstalled(Context context) {
        return isPackageInstalled(context, "com.sina.weibo");
    }

    /**
     * 判断是否安装QQ
     *
     * @param context Context
     * @return true: QQ存在 false: QQ不存在
     */
    public static boolean isQqInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean isTmallGenieInstalled(Context context) {
        return isPackageInstalled(context, "com.alibaba.ailabs.tg");
    }

    /**
     * 判断是否安装 cn.net.cyberway 应用
     *
     * @param context Context
     * @return true: 已安装 false: 未安装
     */
    public static boolean isCyberwayInstalled(Context context) {
        return isPackageInstalled(context, "cn.net.cyberway");
    }


    /**
     * A package counts as installed only when PackageManager returns info for it. Not-found, any
     * other Exception and any Error all yield false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(
                    packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Not-found is the normal outcome for an absent app, so it is logged only as a
            // warning.
            DebugLog.getCommAlt().warn("Phone not install " + packageName);
        } catch (Exception e) {
            DebugLog.getComm().errorTrace(e);
        } catch (Error e) {
            e.printStackTrace();
        }
        if (info != null) {
            installed = true;
        }
        return installed;
    }

    /**
     * 判断系统是否开启了锁屏.
     *
     * @param context 上下文环境
     * @return true 锁屏开启，否则关闭.
     */
    public static boolean isKeyguardLocked(Context context) {
        boolean keyguardOpen = false;
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null) {
            // True while the system is in keyguard-restricted input mode, i.e. the lock screen is
            // up. A null KeyguardManager gives false.
            keyguardOpen = keyguardManager.inKeyguardRestrictedInputMode();
        }
        return keyguardOpen;
    }

    /**
     * 判断是否是主要应用.（和具体项目有关系的应用）
     *
     * @param context Application Context
     * @return true则为主要应用, 否则不是
     */
    public static boolean isMainApp(Context context) {
        Context appContext = context.getApplicationContext();
        String packageName = appContext.getPackageName();
        // The comparison ignores case but otherwise must match exactly, so
        // "com.zenlavex.homemate.debug" is not the main app.
        return packageName != null
                && packageName.equalsIgnoreCase("com.zenlavex.homemate");
    }

    public static boolean isZhiJiaBuild() {
        // Both build checks pass the same AppConfig name to BuildUtils.isSameBuild, each with its
        // own fixed build name.
        return BuildUtils.isSameBuild("ZhiJia365", AppConfig.AppConfig);
    }

    public static boolean isMixPadBuild() {
        return BuildUtils.isSameBuild("MixPad", AppConfig.AppConfig);
    }

    /**
     * 获取签名 SHA1.
     *
     * @param context Context
     * @return 以冒号分隔的大写十六进制 SHA1，失败返回null
     */
    public static String getSignatureSha1(Context context) {
        try {
            // Only the first signing certificate is hashed.
            byte[] cert = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            byte[] publicKey = sha1.digest(cert);
            StringBuffer hexString = new StringBuffer();
            // byte to hex
            for (int i = 0; i < publicKey.length; i++) {
                // Masking with 0xFF stops sign extension, so the byte -1 becomes "FF" rather than
                // "FFFFFFFF".
                String appendString = Integer.toHexString(0xFF & publicKey[i])
                        .toUpperCase(Locale.US);
                // Pads single-digit bytes, so 0x0A becomes "0A" and every byte takes exactly two
                // characters.
                if (appendString.length() == 1) hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();
            // Drops the trailing colon. Bytes 0A and FF build "0A:FF:", and the method returns
            // "0A:FF".
            return result.substring(0, result.length() - 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only after one of the two caught exceptions.
        return null;
    }

    public static String getMemoryInfo(Context context) {
        // Divides byte counts by 1048576 to get megabytes as floats. For example, a max heap of
        // 268435456 bytes reads 256.0.
        float MB = 1024 * 1024;
        final float maxMemory = (float) (Runtime.getRuntime().maxMemory() * 1.0 / MB);
        final float totalMemory = (float) (Runtime.getRuntime().totalMemory() * 1.0 / MB);
        final float freeMemory = (float) (Runtime.getRuntime().freeMemory() * 1.0 / MB);
        StringBuffer sb = new StringBuffer();
        // Labels and values are appended back to back with no separator, giving e.g.
        // "maxMemory:256.0totalMemory:...".
        sb.append("maxMemory:").append(maxMemory).append("totalMemory:").append(totalMemory).append
                ("freeMemory:").append(freeMemory);
        return sb.toString();
    }
}
