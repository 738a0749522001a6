/*
 * Computes when device timers next fire and turns that into display text. getEarliestTiming ranks
 * timings by getNextExecutionTime. That method uses getTodayTimeMillis for one-off timers and a
 * weekday search for repeating ones, and the winning time is written into the timing's createTime.
 * formatTimingText later reads that field, so a timing must pass through getEarliestTiming,
 * directly or via getFirstPausedTiming or getNextTimingToday, before it is formatted. All values
 * come from the default Calendar and the current clock.
 */
package com.zenlavex.homemate.util;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Timing;
import com.zenlavex.homemate.dao.TimingDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class TimingUtils extends ResourceHelper {

    /**
     * 定时秒数
     *
     * @param timing
     * @return
     */
    public static int getTimingSeconds(Timing timing) {
        int time = 0;
        if (timing != null) {
            // For 01:30:15 this gives 3600 + 1800 + 15 = 5415; a null timing gives 0.
            time = timing.getHour() * 60 * 60 + timing.getMinute() * 60 + timing.getSecond();
        }
        return time;
    }

    /**
     * 获取已暂停的定时中离当前时间最近的定时
     *
     * @param device
     * @return
     */
    public static Timing getFirstPausedTiming(Device device) {
        Timing timing = null;
        if (device != null) {
            // Loads the device's stored timings by uid and deviceId and keeps those whose isPause
            // is 1. It returns the soonest of them, or null when none is paused.
            List<Timing> timings = new TimingDao().getDeviceTimings(device.getUid(), device.getDeviceId());
            List<Timing> pausedTimings = new ArrayList<>();
            for (Timing t : timings) {
                if (t.getIsPause() == 1) {
                    pausedTimings.add(t);
                }
            }
            timing = getEarliestTiming(pausedTimings);
        }
        return timing;
    }


    /**
     * 获取离当前时间最近的定时
     *
     * @param timingList
     * @return
     */
    public static Timing getEarliestTiming(List<Timing> timingList) {
        Timing t = null;
        // A list judged empty by CollectionUtil yields null.
        if (!CollectionUtil.isEmpty(timingList)) {
            long smallest = Long.MAX_VALUE;
            for (Timing timing : timingList) {
                long future = getNextExecutionTime(timing);
                // The strict comparison keeps the first of equally soon timings. Each timing that
                // becomes the running minimum has its createTime overwritten, even if a later one
                // beats it.
                if (future < smallest) {
                    smallest = future;
                    t = timing;
                    t.setCreateTime(future);
                }
            }
        }
        return t;
    }

    /**
     * 获取今天还未执行的最近定时，没有则返回null
     *
     * @param timingList
     * @return
     */
    public static Timing getNextTimingToday(List<Timing> timingList) {
        Timing timing = getEarliestTiming(timingList);
        Timing timingToday = null;
        if (timing != null) {
            //有效周期表制0表示不循环
            if (timing.getWeek() > 0) {
                // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. After the remap and the decrement
                // below, cDay is 0 for Monday up to 6 for Sunday, and that index picks the slice
                // of the week mask that NumberConvert.bitSlice reads.
                int cDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
                if (cDay == 0) {
                    cDay = 7;
                }
                //根据开启定时的时间，决定二进制的哪位，一位表示一天
                cDay--;
                int numBitSlice = NumberConvert.bitSlice(32 - cDay - 1, 32 - cDay, timing.getWeek());
                //一位表知当天
                if (numBitSlice == 1) {
                    timingToday = timing;
                }
            } else {
                timingToday = timing;
            }

            if (timingToday != null) {
                Calendar c = Calendar.getInstance();
                // Compares minutes since midnight and ignores seconds: at 08:30 nowTime is 510, so
                // a timing at 08:30 (510) counts as already passed and null is returned.
                int nowTime = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
                if (nowTime >= (timing.getHour() * 60 + timing.getMinute())) {
                    timingToday = null;
                }
            }
        }
        return timingToday;
    }

    /**
     * 格式化定时
     *
     * @param timing
     * @param needCompat 未使用
     * @return
     */
    public static String formatTimingText(Timing timing, boolean needCompat) {
        StringBuilder timingText = new StringBuilder();
        if (timing != null) {
            // Any command other than "on" is shown with the off text.
            String action = timing.getCommand().equals("on") ? getString(R.string.timing_action_on) : getString(R.string.timing_action_off);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timing.getCreateTime());
            // The day offset of createTime picks the form: 0 shows only the time, 1 prefixes the
            // tomorrow text, and larger values put a yyyy-MM-dd date before the time, with MONTH
            // +1 because Calendar months start at 0.
            int tab = TimeUtil.daysSinceMidnight(calendar);
            String datetime;
            if (tab == 0) {
                datetime = TimeFormatUtils.formatTime(appContext, timing.getHour(), timing.getMinute());
            } else if (tab == 1) {
                datetime = getString(R.string.timing_tomorrow) + TimeFormatUtils.formatTime(appContext, timing.getHour(), timing.getMinute());
            } else {
                datetime = calendar.get(Calendar.YEAR) + "-"
                        + padTwoDigits(calendar.get(Calendar.MONTH) + 1) + "-"
                        + padTwoDigits(calendar.get(Calendar.DAY_OF_MONTH)) + " " + TimeFormatUtils.formatTime(appContext, timing.getHour(), timing.getMinute());
            }
            timingText.append(datetime).append(" ").append(action);
        }

        return timingText.toString();
    }

    private static String padTwoDigits(int value) {
        // 7 becomes "07" and 12 stays "12".
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * 下次定时执行时间
     *
     * @param timing
     * @return
     */
    private static long getNextExecutionTime(Timing timing) {
        //默认为定时执行时间
        long future = getTodayTimeMillis(timing);
        Map<Integer, Integer> weekMap = WeekUtil.getWeekMap(timing.getWeek());
        //计算周期
        if (!weekMap.isEmpty() && weekMap.get(0) > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, timing.getHour());
            calendar.set(Calendar.MINUTE, timing.getMinute());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            int week = calendar.get(Calendar.DAY_OF_WEEK);
            //星期天从1变为7
            if (week == 1) {
                week = 7;
            } else {
                week -= 1;
            }

            long now = System.currentTimeMillis();
            //定时时间
            long today = calendar.getTimeInMillis();
            List<Long> futures = new ArrayList<>();
            //从1-7循环周
            for (int i = 1; i < 8; i++) {
                Integer day = weekMap.get(i);
                if (day != null) {
                    long aDay;
                    // Days until the next occurrence: if today is Wednesday (3) and the entry is
                    // Monday (1), aDay is 1 + 7 - 3 = 5. For today's own day it is 0, or 7 once
                    // the time has passed.
                    if (day > week) {
                        aDay = day - week;
                    } else if (day == week) {
                        aDay = now > today ? day + 7 - week : 0;
                    } else {
                        aDay = day + 7 - week;
                    }
                    //有效周期多少天后产生定时时间
                    long fut = today + aDay * 24 * 60 * 60 * 1000;
                    //所有验证有效周期时间列表
                    futures.add(fut);
                }
            }
            //计算出最近有效的定时时间
            long smallest = Long.MAX_VALUE;
            // Keeps the earliest candidate; if no key from 1 to 7 is present, future keeps the
            // one-off value.
            for (int i = 0; i < futures.size(); i++) {
                long f = futures.get(i);
                if (f < smallest) {
                    smallest = f;
                    future = f;
                }
            }
        }
        return future;
    }

    /**
     * 今天的定时时间，已过则顺延到明天
     *
     * @param timing
     * @return
     */
    private static long getTodayTimeMillis(Timing timing) {
        long now = System.currentTimeMillis();
        //定时时间与当前时间比对
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, timing.getHour());
        c.set(Calendar.MINUTE, timing.getMinute());
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long future = c.getTimeInMillis();
        //当前时间大于定时时间，则顺延到明天
        if (future < now) {
            future += 24 * 60 * 60 * 1000;
        }
        return future;
    }

}
