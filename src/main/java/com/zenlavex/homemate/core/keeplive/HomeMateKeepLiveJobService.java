/*
 * A periodic keep-alive job that starts ViCenterService if it is not running. It checks
 * MoonService only when ViCenterService was already running, and it finishes all its work inside
 * onStartJob.
 */
package com.zenlavex.homemate.core.keeplive;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.zenlavex.homemate.common.log.DebugLog;

/**
 * JobService and JobScheduler exist only from API 21, which matches the check in
 * KeepLiveManager.isJobSchedulerSupported.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class HomeMateKeepLiveJobService extends JobService {


    @Override
    public boolean onStartJob(JobParameters params) {
        DebugLog.getCommAlt().info("Job service started.");
        Context context = getApplicationContext();
        String source = HomeMateKeepLiveJobService.class.getSimpleName();
        // ensureVicenterService returns true only when it actually started the service, so
        // MoonService is checked only when ViCenterService was already running.
        if (!KeepLiveManager.ensureVicenterService(context, source)) {
            KeepLiveManager.ensureMoonService(context, source);
        }
        // Returning false tells the scheduler the work is already complete, so jobFinished never
        // needs to be called.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        DebugLog.getCommAlt().warn("Job service stoped.");
        // Returning false asks the scheduler not to reschedule this run when it is stopped early.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.getCommAlt().warn("Job service destroy.");
    }
}
