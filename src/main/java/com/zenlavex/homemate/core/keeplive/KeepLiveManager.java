/*
 * Keeps two background services alive. scheduleJob registers a single periodic JobScheduler job
 * that runs HomeMateKeepLiveJobService, and that job calls back into ensureVicenterService and
 * ensureMoonService. Each ensure method asks AppUtils whether its service is running and starts it
 * through ServiceStarter if it is not, tagging the intent with the caller's name. Below API 21 no
 * job is scheduled, and the ensure methods can still be called directly.
 */
package com.zenlavex.homemate.core.keeplive;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.service.MoonService;
import com.zenlavex.homemate.service.ServiceStarter;
import com.zenlavex.homemate.service.ViCenterService;
import com.zenlavex.homemate.util.AppUtils;

/**
 * 守护服务管理,用于管理需要哟个这个方案保持存活的服务.
 **/
public class KeepLiveManager {

    /**
     * App是否支持JobService
     *
     * @return true：支持.5.0以后的版本才有.
     */
    public static boolean isJobSchedulerSupported() {
        // 21 is Lollipop, the first level with JobScheduler, and the guard in both scheduleJob and
        // cancelJobs depends on it.
        return Build.VERSION.SDK_INT >= 21;
    }

    /**
     * Returns whether the platform supports jobs, not whether scheduling succeeded. An exception
     * while building or scheduling is logged and swallowed, and true is still returned.
     */
    public static boolean scheduleJob(Context context) {
        boolean supported = isJobSchedulerSupported();
        if (supported) {
            // cancelAll clears every job of this app, not only id 1, so each call leaves exactly
            // one keep-alive job registered.
            cancelJobs(context);
            try {
                JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                ComponentName componentName = new ComponentName(context.getPackageName(), HomeMateKeepLiveJobService.class.getName());
                // Job id 1 repeats every 120000 ms, or two minutes, and runs on any network state,
                // charging or not, idle or not.
                JobInfo info = new JobInfo.Builder(1, componentName)
                        .setPeriodic(120000)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setRequiresCharging(false)
                        .setRequiresDeviceIdle(false)
                        .build();
                scheduler.schedule(info);
                // The cast binds to getIntervalMillis() before the division, so 120000 becomes 120
                // seconds.
                int interval = (int) info.getIntervalMillis() / 1000;
                String desc = formatInterval(interval);
                DebugLog.getCommAlt().info("Schedule job serivce.After " + desc);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            }
        } else {
            DebugLog.getCommAlt().debug("App don't support jobservice.");
        }
        return supported;
    }

    /**
     * Splits a second count into hours, minutes and seconds for the log. 3725 gives "1h 2min
     * 5sec", 120 gives "2min 0sec " and 45 gives "45sec ".
     */
    private static String formatInterval(int newInterval) {
        int hour = newInterval / (60 * 60);
        int min = (newInterval - hour * 60 * 60) / 60;
        int sec = newInterval % 60;
        if (hour > 0) {
            return hour + "h " + min + "min " + sec + "sec";
        } else if (min > 0) {
            return min + "min " + sec + "sec ";
        } else {
            return newInterval + "sec ";
        }
    }

    /**
     * On API levels below 21 this does nothing, because there is no scheduler to ask.
     */
    public static void cancelJobs(Context context) {
        if (isJobSchedulerSupported()) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.cancelAll();
        }
    }

    /**
     * 启动服务
     *
     * @param context   上下文
     * @param sourceTag 从哪启动
     * @return 是否重新启动
     */
    public static boolean ensureVicenterService(Context context, String sourceTag) {
        boolean isStartingService = false;
        if (context != null && !TextUtils.isEmpty(sourceTag)) {
            Class cls = ViCenterService.class;
            String serviceName = cls.getName();
            boolean isServiceRunning = AppUtils.isServiceRunning(context, serviceName);
            if (!isServiceRunning) {
                DebugLog.getHmDebug().error("VicenterService is not working,restart it.");
                Intent intent = new Intent(context, cls);
                // 从什么地方启动
                intent.putExtra("intentSourcce", sourceTag);
                ServiceStarter.startServiceSafely(context, intent);
                isStartingService = true;
            } else {
                DebugLog.getHmDebug().info("VicenterService is running...");
            }
        }
        return isStartingService;
    }

    /**
     * Works the same way as ensureVicenterService, but for MoonService, and uses the same
     * "intentSourcce" extra.
     */
    public static boolean ensureMoonService(Context context, String sourceTag) {
        boolean isStartingService = false;
        if (context != null && !TextUtils.isEmpty(sourceTag)) {
            Class cls = MoonService.class;
            String serviceName = cls.getName();
            boolean isServiceRunning = AppUtils.isServiceRunning(context, serviceName);
            if (!isServiceRunning) {
                DebugLog.getHmDebug().error("MoonService is not working,restart it.");
                Intent intent = new Intent(context, cls);
                intent.putExtra("intentSourcce", sourceTag);
                ServiceStarter.startServiceSafely(context, intent);
                isStartingService = true;
            } else {
                DebugLog.getHmDebug().info("MoonService is running...");
            }
        }
        return isStartingService;
    }
}
