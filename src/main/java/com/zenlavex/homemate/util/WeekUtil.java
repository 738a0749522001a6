package com.zenlavex.homemate.util;

import android.content.Context;

import com.zenlavex.anxinzhineng.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Repeat days as a bit mask: bit 0 Monday ... bit 5 Saturday, bit 6 Sunday; bit 7 only marks the
 * mask as set. 0x7F (all days) is every day, no day bit is once.
 */
public class WeekUtil {
    private static final int ALL_DAYS = 0x7F;

    /**
     * The selected days as {Sunday, Monday, ..., Saturday}.
     */
    public static boolean[] decodeWeek(int week) {
        boolean[] days = new boolean[7];
        days[0] = (week & (1 << 6)) != 0;
        for (int i = 1; i < 7; i++) {
            days[i] = (week & (1 << (i - 1))) != 0;
        }
        return days;
    }

    /**
     * Some days, but not every day.
     */
    public static boolean isCustomWeek(int week) {
        int days = week & ALL_DAYS;
        return days != 0 && days != ALL_DAYS;
    }

    /**
     * Key 0: how many days are selected; keys 1 (Monday) to 7 (Sunday): the selected days, each
     * mapped to itself.
     */
    public static Map<Integer, Integer> getWeekMap(int week) {
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        int count = 0;
        for (int day = 1; day <= 7; day++) {
            if ((week & (1 << (day - 1))) != 0) {
                map.put(day, day);
                count++;
            }
        }
        map.put(0, count);
        return map;
    }

    /**
     * "Every day", "Once" or the days ("Mon Wed Fri").
     */
    public static String getWeekText(Context context, int week) {
        int days = week & ALL_DAYS;
        if (days == ALL_DAYS) {
            return context.getString(R.string.week_every_day);
        }
        if (days == 0) {
            return context.getString(R.string.week_once);
        }
        int[] names = {R.string.week_monday, R.string.week_tuesday, R.string.week_wednesday, R.string.week_thursday,
                R.string.week_friday, R.string.week_saturday, R.string.week_sunday};
        StringBuilder text = new StringBuilder();
        for (int day = 0; day < 7; day++) {
            if ((days & (1 << day)) != 0) {
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(context.getString(names[day]));
            }
        }
        return text.toString();
    }
}
