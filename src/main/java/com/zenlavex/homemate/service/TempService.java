package com.zenlavex.homemate.service;

import android.content.Intent;

/**
 * Short-lived companion of MoonService on Android 4.3-7.1: starting it keeps the process ranked as
 * having a started service; it stops itself at once.
 */
public class TempService extends BaseService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf();
        return START_NOT_STICKY;
    }
}
