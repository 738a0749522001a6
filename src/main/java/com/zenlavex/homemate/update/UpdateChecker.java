/*
 * Decides whether to show the update prompt from an UpdateInfo and the installed version code.
 * shouldShowUpdate is the entry point. It first requires that the server offers a newer version,
 * and then either a forced update, or both the current time falling inside the remind window and
 * enough days having passed since the cached update time. All methods are stateless statics. Clock
 * times are compared as minutes since midnight and elapsed time as epoch seconds.
 */
package com.zenlavex.homemate.update;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.util.AppUtils;

import java.util.Calendar;

/**
 * Description:检查是否显示升级界面
 */

public class UpdateChecker {

    /**
     * 只要服务器返回有更新，就表示为有更新，不排除服务器有不可升级的状态可能
     *
     * @param context
     * @param updateInfo
     * @return true 有升级信息
     */
    public static boolean isUpdateAvailable(Context context, UpdateInfo updateInfo) {
        // Only status 1 counts as an offered update; any other status, or a null context or info,
        // gives false.
        if (context != null && updateInfo != null && updateInfo.getStatus() == 1) {
            int versionCode = AppUtils.getVersionCode(context);
            //获取本地版本不成功或升级版本程序小于本地程序版本，不显示升级窗口
            if (versionCode != -1 && updateInfo.getVersion() > versionCode) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否在提醒时间范围内
     * @param updateInfo 更新信息
     * @return boolean
     */
    public static boolean isInRemindWindow(UpdateInfo updateInfo) {
        boolean isInRemindWindow = false;
        if (updateInfo != null) {
            // An empty or null time parses to 0, so two empty times make start equal end and fall
            // into the whole-day branch below.
            int startMinutes = parseMinutes(updateInfo.getRemindStartTime());
            int endMinutes = parseMinutes(updateInfo.getRemindEndTime());
            int currentMinutes = currentMinutes();
            // for example 9:00-23:00
            if (startMinutes < endMinutes) {
                if (currentMinutes >= startMinutes && currentMinutes < endMinutes) {
                    isInRemindWindow = true;
                }

            } else if (startMinutes > endMinutes) {
                // for example 23:00-08:30
                boolean isInRemindWindowAfter = currentMinutes >= startMinutes;
                boolean isInRemindWindowBefore = currentMinutes < endMinutes;
                if (isInRemindWindowAfter || isInRemindWindowBefore) {
                    isInRemindWindow = true;
                }
            } else {
                // Equal start and end, including both times empty, means reminders are allowed at
                // any time of day.
                isInRemindWindow = true;
            }
        }
        return isInRemindWindow;
    }

    /**
     * 从12：00这种字符串解析出720这种分钟数值
     * @param time 时间字符串
     * @return int
     */
    private static int parseMinutes(String time) {
        int startMinutes = 0;
        if (!TextUtils.isEmpty(time)) {
            // Expects "H:MM" or "HH:MM", e.g. "08:30" gives 8*60+30 = 510; text without a colon or
            // with non-digits throws instead of returning 0.
            int index = time.indexOf(":");
            String strHour = time.substring(0, index);
            String strMin = time.substring(index + 1);
            startMinutes = Integer.parseInt(strHour) * 60 + Integer.parseInt(strMin);
        }
        return startMinutes;
    }


    /**
     * 返回当前分钟数
     *
     * @return int
     */
    private static int currentMinutes() {
        // Uses the device's default time zone, so the window follows local wall-clock time.
        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMin = calendar.get(Calendar.MINUTE);
        return currentHour * 60 + currentMin;
    }

    /**
     * 根据提醒频率判断是否需要提醒升级
     * @param context 上下文
     * @param updateInfo 更新信息
     * @return boolean 不需要提醒返回false
     */
    public static boolean isRemindDue(Context context, UpdateInfo updateInfo) {
        if (context != null && updateInfo != null) {
            long updateTime = UpdateInfoCache.getUpdateTime(updateInfo);
            long currSecond = System.currentTimeMillis() / 1000L;
            // Seconds elapsed since the cached update time, compared with the remind frequency in
            // whole days.
            long inaSecond = currSecond - updateTime;
            long stdSecond = updateInfo.getRemindFrequency() * 24 * 60 * 60L;
            long diff = inaSecond - stdSecond;
            // Strictly greater: with frequency 2 the threshold is 172800 s, so exactly two days is
            // not yet due; frequency 0 makes any positive elapsed time due.
            if (diff > 0) {
                return true;
            }

        }
        return false;
    }

    /**
     * 是否为强制升级
     *
     * @param updateInfo 包含强制升级信息的对象
     * @return boolean
     */
    public static boolean isForceUpdate(UpdateInfo updateInfo) {

        // Forced when the remind type is 1 or the installed version is below the minimum version;
        // the version is read from the application context, not a caller's context.
        boolean forceUpdate = updateInfo != null &&
                (updateInfo.getRemindType() == 1
                        || AppUtils.getVersionCode(ViHomeApplication.getContext()) < updateInfo.getMinVersion());

        return forceUpdate;
    }

    /**
     * 是否显示升级窗口
     *
     * @param context    上下文
     * @param updateInfo 更新信息
     * @return boolean
     */
    public static boolean shouldShowUpdate(Context context, UpdateInfo updateInfo) {
        // Forced updates skip the time window and frequency checks, but still need an offered
        // newer version; isRemindDue runs only when the window check passes.
        return isUpdateAvailable(context, updateInfo) && (isForceUpdate(updateInfo) || (isInRemindWindow(updateInfo) && isRemindDue(context, updateInfo)));
    }

}
