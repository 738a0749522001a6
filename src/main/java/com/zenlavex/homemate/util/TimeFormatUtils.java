package com.zenlavex.homemate.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.ViHomeProApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times and durations as the screens show them; a time of day follows the phone's 12/24-hour
 * setting.
 */
public class TimeFormatUtils {

    /**
     * "08:05" on a 24-hour phone, "8:05 AM" otherwise.
     */
    public static String formatTime(Context context, int hour, int minute) {
        if (DateFormat.is24HourFormat(context)) {
            return String.format(Locale.US, "%02d:%02d", hour, minute);
        }
        int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        return String.format(Locale.US, "%d:%02d %s", hour12, minute, hour < 12 ? "AM" : "PM");
    }

    /**
     * "2024-03-01 08:05" for a time in milliseconds.
     */
    public static String formatDateTime(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(timeMillis));
    }

    /**
     * A time in milliseconds with the year ("2024-03-01 08:05") or without ("03-01 08:05").
     */
    public static String format(long timeMillis, boolean withYear) {
        return new SimpleDateFormat(withYear ? "yyyy-MM-dd HH:mm" : "MM-dd HH:mm", Locale.US).format(new Date(timeMillis));
    }

    /**
     * Minutes as {hours, minutes}.
     */
    public static int[] toTime(int minutes) {
        return new int[]{minutes / 60, minutes % 60};
    }

    /**
     * {hours, minutes} as "1h30min" (the hours left out when 0).
     */
    public static String format(int[] hourMinute) {
        Context context = ViHomeProApp.getGlobalContext();
        String minutes = hourMinute[1] + context.getString(R.string.time_minutes);
        return hourMinute[0] > 0 ? hourMinute[0] + context.getString(R.string.time_hours) + minutes : minutes;
    }

    /**
     * A delay in seconds: "45s", "2min5s".
     */
    public static String formatDuration(Context context, int seconds) {
        String secondText = seconds % 60 + context.getString(R.string.time_second);
        return seconds >= 60 ? seconds / 60 + context.getString(R.string.time_minutes) + (seconds % 60 > 0 ? secondText : "")
                : secondText;
    }
}
