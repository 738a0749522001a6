/*
 * Runs a LocationClient whenever the service is started and republishes each location result on
 * the default EventBus as a LocationResultEvent. The client is created on the first start command,
 * and later start commands call start() again on that same instance.
 */
package com.zenlavex.homemate.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.event.LocationResultEvent;
import com.zenlavex.homemate.model.location.LocationClient;

import de.greenrobot.event.EventBus;

public class LocationService extends Service {

    private Context context;

    private LocationClient locationClient;

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.getComm().debug("");
        context = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.getComm().debug("intent:" + intent);
        // The client is built once with the application context, so it does not hold a reference
        // to the service instance.
        if (locationClient==null){
            locationClient = new LocationClient(context.getApplicationContext()) {
                @Override
                public void onLocationResult(String country, String province, String city, double longitude, double latitude, int remainTimesOfRequest) {
                    DebugLog.getComm().debug("country:" + country + ",state:" + province + ",city:" + city + ",result:" + remainTimesOfRequest);
                    // Subscribers receive country, province, city, coordinates and the remaining
                    // request count. The event is posted from whatever thread the client calls
                    // this method on.
                    EventBus.getDefault().post(new LocationResultEvent(country, province, city,longitude,latitude, remainTimesOfRequest));
                }
            };
        }
        locationClient.start();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.getComm().debug("");
    }
}
