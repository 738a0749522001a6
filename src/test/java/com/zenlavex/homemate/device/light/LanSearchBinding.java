package com.zenlavex.homemate.device.light;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenlavex.homemate.service.MDNSService;
import com.zenlavex.homemate.service.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone is on the home Wi-Fi, where the colour light's page searches for the light: Wi-Fi is the
 * active network, and the services it binds (LAN search, music rhythm) answer with their binders
 * (under Robolectric a bound service answers only when its binder is registered).
 */
public final class LanSearchBinding {
    private LanSearchBinding() {
    }

    private static void bind(Application app, Class<? extends Service> cls, Service service) {
        Intent intent = new Intent(app, cls);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                service.onBind(intent));
    }

    public static void register() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        bind(app, MDNSService.class, Robolectric.setupService(MDNSService.class));
        bind(app, MusicService.class, Robolectric.setupService(MusicService.class));
    }
}
