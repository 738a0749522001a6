/*
 * Schedules one broadcast alarm that marks either the start or the end of the current family's
 * energy-saving reminder window. setEnergyRemindAlarm reads the family's stored push setting of
 * type 11 and places its start and end times on today's date. It then passes the chosen moment to
 * scheduleAlarm, which builds the PendingIntent through createRemindIntent and
 * createBroadcastIntent, cancels any matching alarm and registers the new one. Every reminder
 * intent shares one action, receiver class and request code 3, so each new alarm replaces the
 * previous one and only one start-or-end alarm is pending at a time.
 */
package com.zenlavex.homemate.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.MessagePush;
import com.zenlavex.homemate.broadcastreceiver.EnergyRemindReceiver;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.MessagePushDao;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.NumberUtil;
import com.zenlavex.homemate.util.TimeUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** 节能提醒闹钟的设置 */
public class EnergyRemindAlarms {

    /**
     * Builds an explicit broadcast intent for clazz. The action is set only when it is non-empty,
     * and each map entry becomes a string extra. Because of FLAG_UPDATE_CURRENT, an existing
     * PendingIntent with the same component, action and request code is reused and its extras are
     * replaced, instead of a second token being created.
     */
    public static PendingIntent createBroadcastIntent(Context context, String action, Class clazz,
                                                      int requestCode, Map<String, String> keyValue) {
        Intent intent = new Intent(context, clazz);
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        if (!CollectionUtil.isEmpty(keyValue)) {
            for (Map.Entry<String, String> stringStringEntry : keyValue.entrySet()) {
                intent.putExtra(stringStringEntry.getKey(), stringStringEntry.getValue());
            }
        }
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The fire time is packed as a decimal string under "timeStamp" and the flag as "true" or
     * "false" under "isStart". Since extras do not change PendingIntent identity, start and end
     * alarms resolve to the same token and overwrite one another.
     */
    public static PendingIntent createRemindIntent(Context context, long timeInMillis,boolean isStart) {
        Map<String, String> keyValueMap = new HashMap<>();
        keyValueMap.put("timeStamp", timeInMillis + "");
        keyValueMap.put("isStart", isStart+"");
        return createBroadcastIntent(context, "com.zenlavex.homemate.energy.remind",
                EnergyRemindReceiver.class, 3, keyValueMap);
    }

    /**
     * @param isSetStart 标志是就要设置开始节能提醒还是结束节能提醒
     * 设置节能提醒定时提醒，当执行该方法时是在定时时间段内，强制设置为false
     */
    public static void setEnergyRemindAlarm(Context context, boolean isSetStart) {
        String familyId = FamilyManager.getCurrentFamilyId();
        MessagePushDao messagePushDao = new MessagePushDao();
        // When no type-11 record exists for the current family, the method only logs and schedules
        // nothing.
        MessagePush messagePush = messagePushDao.queryByFamilyAndType(familyId, 11);
        DebugLog.getAlarmLog().info("isSetStart:"+isSetStart+",setEnergyRemindAlarm:" + messagePush);
        if (messagePush != null) {
            //当前时间是否在定时时间段内
            boolean isTimeMonitor = TimeUtil.isEnergySavingTime();
            // When asked to arm the start while the current time is already inside the window, the
            // start has passed, so the end alarm is armed instead.
            if(isTimeMonitor && isSetStart){
                DebugLog.getAlarmLog().warn("原来是设置开始闹钟，但是目前已在定时时间段内，故变为设置结束闹钟");
                isSetStart = false;
            }

            Calendar startCalendar = Calendar.getInstance();
            Calendar endCalendar = Calendar.getInstance();
            String startTime = messagePush.getStartTime();
            String endTime = messagePush.getEndTime();
            // Missing times default to "00:00:00". An empty start together with an empty end
            // therefore gives equal instants and takes the all-day branch below.
            startTime = TextUtils.isEmpty(startTime) ? "00:00:00" : startTime;
            endTime = TextUtils.isEmpty(endTime) ? "00:00:00" : endTime;
            String[] strings = startTime.split(":");
            String[] strings2 = endTime.split(":");
            // Only the hour and minute fields are read. A time with no colon skips scheduling
            // entirely, and toIntegerOrZero turns an unparsable part into 0.
            if (strings.length > 1 && strings2.length > 1) {
                int startHour = NumberUtil.toIntegerOrZero(strings[0]);
                int startMinute = NumberUtil.toIntegerOrZero(strings[1]);
                int endHour = NumberUtil.toIntegerOrZero(strings2[0]);
                int endMinute = NumberUtil.toIntegerOrZero(strings2[1]);
                DebugLog.getAlarmLog().info("startHour:" + startHour + ",startMinute:" + startMinute + ",endHour:" + endHour + ",endMinute:" + endMinute);
                // The calendars keep today's date. Seconds are set to 5 and milliseconds are
                // cleared, so "22:30" becomes 22:30:05.000 today.
                startCalendar.set(Calendar.MINUTE, startMinute);
                startCalendar.set(Calendar.HOUR_OF_DAY, startHour);
                startCalendar.set(Calendar.SECOND, 5);
                startCalendar.set(Calendar.MILLISECOND, 0);
                endCalendar.set(Calendar.MINUTE, endMinute);
                endCalendar.set(Calendar.HOUR_OF_DAY, endHour);
                endCalendar.set(Calendar.SECOND, 5);
                endCalendar.set(Calendar.MILLISECOND, 0);
                long startTimeInMillis = startCalendar.getTimeInMillis();
                long endTimeInMillis = endCalendar.getTimeInMillis();
                //开始和结束时间相同时表示全天，不用闹钟
                if (startTimeInMillis == endTimeInMillis) {
                    DebugLog.getAlarmLog().warn("当前节能提醒为全天，不用再重新设置了");
                    ViewEvent.postViewEvent("messagePush");
                    return;
                }

                //时间已过则顺延到第二天
                long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
                    if(isSetStart){
                        // A moment already past today is moved forward 24 hours (86,400,000 ms,
                        // which still fits in int arithmetic). At 23:00, a start of 22:30 becomes
                        // 22:30:05 tomorrow. An end that lies earlier in the day than the start is
                        // handled only by this same roll-forward.
                        startTimeInMillis = currentTimeInMillis > startTimeInMillis ? (startTimeInMillis + 24 * 3600 * 1000) : startTimeInMillis;
                        DebugLog.getAlarmLog().info("设置开始闹钟："+startTimeInMillis);
                        scheduleAlarm(context, startTimeInMillis, true);
                    }else{
                        endTimeInMillis = currentTimeInMillis > endTimeInMillis ? (endTimeInMillis + 24 * 3600 * 1000) : endTimeInMillis;
                        DebugLog.getAlarmLog().info("设置结束闹钟："+endTimeInMillis);
                        scheduleAlarm(context, endTimeInMillis, false);
                    }
            }
        }
    }


    /**  在指定时间设置闹钟 */
    private static void scheduleAlarm(Context context, long timeInMillis, boolean isStart) {
        // Cancelling the matching PendingIntent first clears any earlier start or end alarm. RTC,
        // unlike RTC_WAKEUP, does not wake a sleeping device; the broadcast is delivered at the
        // next wake. On M and later, setExactAndAllowWhileIdle also lets it fire during Doze.
        // KitKat and later use setExact, and older releases use set, which was exact there.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = createRemindIntent(ViHomeApplication.getContext(), timeInMillis, isStart);
        alarmManager.cancel(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC, timeInMillis, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC, timeInMillis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC, timeInMillis, pendingIntent);
        }
    }


}
