/*
 * Time helpers that convert between epoch milliseconds or seconds and text in the phone's default
 * time zone and locale. They also do countdown arithmetic on second counts, format durations as
 * clocks and check daily windows. Each formatter builds its own SimpleDateFormat per call, so no
 * formatter state is shared. The energy-saving check reads the current family's reminder record
 * from MessagePushDao and passes its start and end strings to isWithinTimeRange, which parses them
 * with NumberUtil.
 */
package com.zenlavex.homemate.util;

import android.text.TextUtils;

import com.zenlavex.homemate.bo.MessagePush;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.MessagePushDao;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.AppPrefs;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {


    /**
     * Epoch seconds cast to int. nowSeconds computes the same value and is the one the countdown
     * helpers use.
     */
    public static int currentTimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static long parseDateTime(String dateStr) {
        // Parses in the default time zone and returns epoch milliseconds. Null, empty or
        // non-matching text returns 0 instead of throwing.
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = format.parse(dateStr);//"2013-08-10 11:05:44"
            return date.getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    public static String formatDateTime(long dateTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(dateTime);
    }

    public static String formatHourMinute(long dateTime) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(dateTime);
    }

    /**
     * 根据传入的时间 智能的显示小时 分钟
     */
    public static String formatSmartDate(long dateTime) {
        String result = "";
        // Non-positive times yield an empty string. Times on today's date show only HH:mm. Other
        // times use yyyy-MM-dd HH:mm; if the text contains the current year, that year and its
        // dash are removed, leaving MM-dd HH:mm.
        if (dateTime > 0) {
            long currentTime = System.currentTimeMillis();
            if (isSameDay(currentTime, dateTime)) {
                result = formatHourMinute(dateTime);
            } else {
                int current_year = Calendar.getInstance().get(Calendar.YEAR);
                String temp = formatDateMinute(dateTime);
                if (temp.contains("" + current_year)) {
                    temp = temp.replace(current_year + "-", "");
                }
                result = temp;
            }
        }
        return result;
    }

    public static boolean isSameDay(long first, long second) {
        return isSameDay(new Date(first), new Date(second));

    }

    public static boolean isSameDay(Date d1, Date d2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(d1);

        Calendar c2 = Calendar.getInstance();
        c2.setTime(d2);

        // Year, month and day of month are compared in the default time zone, so the answer can
        // change with the phone's zone.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
                && c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH);
    }

    public static String formatDateMinute(long millisecond) {
        DebugLog.getComm().debug("millisecondToDateString()-ms[" + millisecond + "]");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(millisecond);
    }

    public static String formatDate(long second) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Input is in seconds and is scaled to milliseconds before formatting.
        return format.format(second * 1000);
    }

    /**
     * 获取当前时间的字符串
     *
     * @return yyyy_MM_dd_HH_mm_ss
     */
    public static String timestampForFile() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        return format.format(new Date());
    }

    public static String timestampShort() {
        // Ten digits with no year: month, day, hour, minute and second run together.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
        return format.format(new Date());
    }


    /**
     * Returns the number of calendar days from today to cal's date, for example 1 for any time
     * tomorrow and -1 for yesterday. cal is changed in place to its own midnight, so a caller that
     * still needs its time of day must pass a copy.
     */
    public static int daysSinceMidnight(Calendar cal) {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.HOUR, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        midnight.set(Calendar.AM_PM, Calendar.AM);

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.AM_PM, Calendar.AM);

        long millisdifference = cal.getTimeInMillis() - midnight.getTimeInMillis();
        // Rounding instead of truncating absorbs days of 23 or 25 hours at daylight-saving
        // changes, where the raw difference is about 0.958 or 1.042 days.
        return (int) Math.round(millisdifference / 86400000.0);
    }

    public static int nowSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * 返回系统当前时间时区的偏移秒数
     */
    public static int getTimeZoneOffsetSeconds() {
        Calendar calendar = Calendar.getInstance();
        int timeZoneOffset = calendar.get(Calendar.ZONE_OFFSET);
        int dstOffset = calendar.get(Calendar.DST_OFFSET);
        // The total offset includes daylight saving. For example, a UTC+8 zone without DST gives
        // 28800000 ms, returned as 28800.
        int timeOffset = timeZoneOffset + dstOffset;
        DebugLog.getCommAlt().debug("timeOffset = " + timeOffset + "");
        return (timeOffset / 1000);
    }

    /**
     * 夏令时偏移秒数
     */
    public static int getDstOffsetSeconds() {
        Calendar calendar = Calendar.getInstance();
        int dstOffset = calendar.get(Calendar.DST_OFFSET);
        DebugLog.getComm().debug("getDstOffset() - dstOffset:" + dstOffset);
        return (dstOffset / 1000);
    }

    /**
     * 时区偏移秒数
     */
    public static int getZoneOffsetSeconds() {
        Calendar calendar = Calendar.getInstance();
        int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
        DebugLog.getComm().debug("getTimeOffset() - zoneOffset = " + zoneOffset);
        return (zoneOffset / 1000);
    }

    /**
     * 计算还剩余多少秒
     *
     * @param startTime      开启时间（秒）
     * @param targetDuration 目标持续时间（分钟）
     * @return 剩余秒数
     */
    public static int remainingSecondsUntil(int startTime, int targetDuration) {
        int currentTime = nowSeconds();
        int remainingTime = 0;
        // The deadline is startTime plus targetDuration minutes, and a current time at or after it
        // leaves 0. Start 1000 with duration 2 gives deadline 1120, so a current time of 1100
        // leaves 20.
        if (currentTime < (startTime + (targetDuration * 60))) {
            remainingTime = startTime + (targetDuration * 60) - currentTime;
        }
        return remainingTime;
    }

    /**
     * 根据秒数获取小时
     *
     * @param s 秒数
     * @return 小时
     */
    private static int hoursOf(int s) {
        // Whole hours in s, for example 2 for 7385 seconds.
        int hour = s / 3600;
        int minute = (s - hour * 60 * 60) / 60;
        int second = s - hour * 60 * 60 - minute * 60;
        if (second >= 60) {
            minute += ((second % 60) / 60);
        }
        if (minute >= 60) {
            hour += ((minute % 60) / 60);
        }
        return hour;
    }


    /**
     * 根据秒数获取分钟
     *
     * @param s 秒数
     * @return 分钟
     */
    public static int minutesOf(int s) {
        int hour = s / 3600;
        // The minute part left after whole hours, 0–59, for example 3 for 7385 seconds.
        int minute = (s - hour * 60 * 60) / 60;
        int second = s - hour * 60 * 60 - minute * 60;
        if (second >= 60) {
            minute += ((second % 60) / 60);
        }
        if (minute >= 60) {
            minute = minute % 60;
        }
        return minute;
    }

    /**
     * 格式化时间
     *
     * @param s 秒数
     * @return 时间
     */
    private static String formatHms(int s) {
        int hour = s / 3600;
        int minute = (s - hour * 60 * 60) / 60;
        int second = s - hour * 60 * 60 - minute * 60;
        if (second >= 60) {
            minute += ((second % 60) / 60);
            second = second % 60;
        }
        if (minute >= 60) {
            hour += ((minute % 60) / 60);
            minute = minute % 60;
        }
        // Each field is padded to at least two digits, and hours of 100 or more print in full. For
        // example, 3725 seconds gives 01:02:05.
        String hourStr = hour < 10 ? "0" + String.valueOf(hour) : String.valueOf(hour);
        String minuteStr = minute < 10 ? "0" + String.valueOf(minute) : String.valueOf(minute);
        String secondStr = second < 10 ? "0" + String.valueOf(second) : String.valueOf(second);
        return hourStr + ":" + minuteStr + ":" + secondStr;
    }

    /**
     * 格式化时间为带可选小时位的 mm:ss
     * 即小时为0时不显示小时
     *
     * @param s 秒数
     * @return 时间
     */
    private static String formatClockOptionalHours(int s) {
        int hour = s / 3600;
        int minute = (s - hour * 60 * 60) / 60;
        int second = s - hour * 60 * 60 - minute * 60;
        if (second >= 60) {
            minute += ((second % 60) / 60);
            second = second % 60;
        }
        if (minute >= 60) {
            hour += ((minute % 60) / 60);
            minute = minute % 60;
        }
        // The hour field and its colon are dropped when hour is 0. For example, 65 seconds gives
        // 01:05, while 3725 gives 01:02:05.
        String hourStr = hour > 0 ? (hour < 10 ? "0" + String.valueOf(hour) + ":" : String.valueOf(hour) + ":") : "";
        String minuteStr = minute < 10 ? "0" + String.valueOf(minute) + ":" : String.valueOf(minute) + ":";
        String secondStr = second < 10 ? "0" + String.valueOf(second) : String.valueOf(second);
        return hourStr + minuteStr + secondStr;
    }

    /**
     * 计算还剩余多少时间，格式为HH:MM:SS
     *
     * @param startTime      开启时间（秒）
     * @param targetDuration 目标持续时间（分钟）
     * @return 剩余时间，格式为HH:MM:SS
     */
    public static String formatRemaining(int startTime, int targetDuration) {
        // A countdown that has already passed prints 00:00:00, because remainingSecondsUntil never
        // goes below 0.
        return formatHms(remainingSecondsUntil(startTime, targetDuration));
    }

    /**
     * 格式化时间
     *
     * @param minute 分钟
     * @return 格式化后的时间，格式为HH:MM:SS
     */
    public static String formatMinutes(int minute) {
        // For example, 90 minutes gives 01:30:00.
        return formatHms(minute * 60);
    }

    /**
     * 格式化时间
     *
     * @param s 秒数
     * @return 格式化后的时间，格式为HH:MM:SS
     */
    public static String formatSeconds(int s) {
        return formatHms(s);
    }

    /**
     * 格式化为 mm:ss 或 HH:mm:ss，小时为0时不显示小时
     *
     * @param s 秒数
     * @return 格式化后的时间，格式为 mm:ss 或 HH:mm:ss
     */
    public static String formatOptionalHours(int s) {
        return formatClockOptionalHours(s);
    }


    /**
     * 根据分钟数获取小时
     *
     * @param minute 分钟
     * @return 小时
     */
    public static int hoursOfMinutes(int minute) {
        // For example, 90 minutes gives 1 here, and minutesOfMinutes gives 30 for the same input.
        return hoursOf(minute * 60);
    }

    /**
     * 根据分钟数获取分钟
     *
     * @param minute 分钟
     * @return 分钟
     */
    public static int minutesOfMinutes(int minute) {
        return minutesOf(minute * 60);
    }

    /**
     * 判断是否处于节能提醒时间
     *
     * @return true 处于节能提醒时间；false 不处于节能提醒时间
     */
    public static boolean isEnergySavingTime() {
        // 节能提醒
        MessagePushDao messagePushDao = new MessagePushDao();
        // Looks up the current family's push record of type 11. When there is none, the default
        // window of 10:00 to 16:00 applies.
        MessagePush messagePush = messagePushDao.queryByFamilyAndType(FamilyManager.getCurrentFamilyId(), 11);
        DebugLog.getDevLog().info("节能提醒 message push:" + messagePush);
        if (messagePush == null) {
            return TimeUtil.isWithinTimeRange("10:00:00", "16:00:00");
        } else if (messagePush.getIsPush() == 1) {
            return false;
        } else {
            String startTime = messagePush.getStartTime();
            startTime = TextUtils.isEmpty(startTime) ? "00:00:00" : startTime;
            String endTime = messagePush.getEndTime();
            endTime = TextUtils.isEmpty(endTime) ? "00:00:00" : endTime;
            return TimeUtil.isWithinTimeRange(startTime, endTime);
        }
    }

    /**
     * 判断当前时间是否在给定时间段内
     *
     * @param startTime 开始时间，格式为"HH:mm:ss"
     * @param endTime   结束时间，格式为"HH:mm:ss"
     * @return true 当前时间在给定时间段内；false 当前时间不在给定时间段内
     */
    public static boolean isWithinTimeRange(String startTime, String endTime) {
        Calendar sCalendar = Calendar.getInstance();
        Calendar eCalendar = Calendar.getInstance();

        startTime = TextUtils.isEmpty(startTime) ? "00:00:00" : startTime;
        endTime = TextUtils.isEmpty(endTime) ? "00:00:00" : endTime;

        String[] startSplit = startTime.split(":");
        String[] endSplit = endTime.split(":");
        // Only hour and minute are read; seconds are ignored. Text with fewer than two
        // colon-separated fields counts as always within range, and a non-numeric field becomes 0.
        if (startSplit.length > 1 && endSplit.length > 1) {
            int sHour = NumberUtil.toIntegerOrZero(startSplit[0]);
            int sMinute = NumberUtil.toIntegerOrZero(startSplit[1]);

            int eHour = NumberUtil.toIntegerOrZero(endSplit[0]);
            int eMinute = NumberUtil.toIntegerOrZero(endSplit[1]);
            DebugLog.getDevLog().info("startHour:" + sHour + ",startMinute:" + sMinute + ",endHour:" + eHour + ",endMinute:" + eMinute);
            // 开始时间
            sCalendar.set(Calendar.MINUTE, sMinute);
            sCalendar.set(Calendar.HOUR_OF_DAY, sHour);
            sCalendar.set(Calendar.SECOND, 0);
            // 结束时间
            eCalendar.set(Calendar.MINUTE, eMinute);
            eCalendar.set(Calendar.HOUR_OF_DAY, eHour);
            eCalendar.set(Calendar.SECOND, 0);

            // Equal start and end mean the whole day.
            if (eHour == sHour && eMinute == sMinute) {
                return true;
            } else {
                long startTimeMills = sCalendar.getTimeInMillis();
                long endTimeMills = eCalendar.getTimeInMillis();
                // An end earlier than the start means the window crosses midnight, so the end
                // moves to tomorrow. For 22:00–06:00 at 03:00, the current time is before today's
                // 22:00, so both bounds shift back a day to yesterday 22:00 through today 06:00,
                // which contains it.
                if (startTimeMills > endTimeMills) {
                    endTimeMills += 86400000L;
                }
                long cur = Calendar.getInstance().getTimeInMillis();
                DebugLog.getDevLog().info("startTimeMills:" + startTimeMills + ",cur:" + cur + ",endTimeMills:" + endTimeMills);
                if (cur < startTimeMills) {
                    // 早于今天的开始时间时，按前一天开始的时间段判断
                    startTimeMills -= 86400000L;
                    endTimeMills -= 86400000L;
                }
                // Both bounds are inclusive.
                if (cur >= startTimeMills && cur <= endTimeMills) {// 在时间段内
                    return true;
                } else { // 不在时间段内
                    return false;
                }
            }
        } else {
            return true;
        }
    }

    public static boolean isLastShownOverADay(String sharedKey) {
        long lastShownTime = AppPrefs.getStoredTime(sharedKey);
        DebugLog.getDevLog().info("上次显示时间为：" + lastShownTime);
        // True once more than 24 hours of wall-clock time have passed since the time stored under
        // sharedKey.
        if (System.currentTimeMillis() - lastShownTime > 86400000L) {
            return true;
        }
        return false;
    }

    /**
     * The phone's offset from UTC, "GMT+08:00".
     */
    public static String getTimeZone() {
        // Uses the offset in effect now, including daylight saving. For example, -210 minutes
        // gives sign '-' and then 3 hours and 30 minutes, printed as GMT-03:30. Locale.US keeps
        // the digits ASCII.
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.US, "GMT%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }

    /**
     * The phone's time zone id, "Asia/Shanghai".
     */
    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }
}
