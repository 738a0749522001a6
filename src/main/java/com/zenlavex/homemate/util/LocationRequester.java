package com.zenlavex.homemate.util;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.service.LocationService;
import com.zenlavex.homemate.service.ServiceStarter;

/**
 * Asks for the phone's location; the result comes as a LocationResultEvent.
 */
public class LocationRequester {

    public static void startLocation() {
        ServiceStarter.startServiceByClass(ViHomeApplication.getAppContext(), LocationService.class);
    }
}
