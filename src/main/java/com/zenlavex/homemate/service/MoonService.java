/*
 * Keeps a heartbeat timer running. Whenever a tick reports no connection, it asks KeepLiveManager
 * to ensure this service. Each start command cancels and reschedules the existing timer instead of
 * creating a second one. On SDK 18 through 25 it also starts TempService. The timer is cancelled
 * in onDestroy.
 */
package com.zenlavex.homemate.service;

import android.content.Intent;
import android.os.Build;

import com.zenlavex.homemate.core.keeplive.KeepLiveManager;
import com.zenlavex.homemate.model.heartbeat.HeartbeatTimer;

public class MoonService extends BaseService {

    private HeartbeatTimer heartbeatTimer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int sdkInt = Build.VERSION.SDK_INT;
        // The bounds are inclusive, covering SDK 18 through 25 only.
        if(sdkInt>= 18 && sdkInt <=25){
            ServiceStarter.startServiceByClass(this, TempService.class);
        }

        if (heartbeatTimer == null) {
            heartbeatTimer = new HeartbeatTimer() {
                @Override
                public void onTick(boolean isConnect) {
                    // 未连接
                    if (!isConnect) {
                        KeepLiveManager.ensureMoonService(MoonService.this.getApplicationContext(), MoonService.class.getSimpleName());
                    }
                }
            };
        } else {
            // Cancelling before rescheduling prevents repeated start commands from stacking
            // schedules on the same timer.
            heartbeatTimer.cancel();
        }
        heartbeatTimer.schedule(false);

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }
        super.onDestroy();
    }
}
