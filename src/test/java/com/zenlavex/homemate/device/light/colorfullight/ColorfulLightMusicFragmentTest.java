/*
 * Tests the light's music-rhythm tab and MusicService under Robolectric. The first two tests open
 * SingleLightActivity on tab 3 after @Before has signed in and registered Wi-Fi and the
 * MDNSService and MusicService binders: one grants the microphone and follows the requests made
 * after Start, the other switches the active network to mobile data. The third drives MusicService
 * directly, registering one callback under two device ids and counting how often it hears it is
 * inactive once the network is gone.
 */
package com.zenlavex.homemate.device.light.colorfullight;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.light.LanSearchBinding;
import com.zenlavex.homemate.device.light.SingleLightActivity;
import com.zenlavex.homemate.home.NoPermissionTipActivity;
import com.zenlavex.homemate.service.MusicService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * C13: the music-rhythm tab, with the microphone allowed, gets the family's key, finds the light on
 * the LAN and starts listening for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorfulLightMusicFragmentTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void signIn() {
        SignedInFamily.signIn();
        LanSearchBinding.register();
    }

    @Test
    public void startsListeningForTheLight() {
        // The permission is granted before the activity starts, so the tab already finds the
        // microphone allowed when Start is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.start(SingleLightActivity.class, SignedInFamily.deviceIntent("dev-colorlight"));
        screen.item("tab_layout", 3);
        screen.tap("btn_start");
        // These awaits only block until each message arrives; their contents are not checked.
        servers.await(282, null);
        // the LAN search answers with the light's uid and model, so the rhythm service starts for it
        servers.await(86, null);
        // musicStatusMap is static and keyed by device id; a missing entry reads as null, so the
        // wait continues for up to five seconds until the colour light's entry is TRUE.
        assertTrue(screen.waitFor(5000, () -> Boolean.TRUE.equals(MusicService.musicStatusMap.get("dev-colorlight"))));
    }

    @Test
    public void opensTheTabOffWifiWithoutTheTipScreen() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network changes here; the service binders registered in @Before stay in
        // place.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        screen.start(SingleLightActivity.class, SignedInFamily.deviceIntent("dev-colorlight"));
        screen.item("tab_layout", 3);
        // The settle gives the tab time to react to the mobile network before the current activity
        // is checked.
        screen.settle(500);
        // the light is searched for, but nothing starts until Start is tapped
        assertFalse(screen.current() instanceof NoPermissionTipActivity);
    }

    @Test
    public void everyLightHearsItIsOffTheLanWhenWifiIsLost() {
        MusicService service = Robolectric.setupService(MusicService.class);
        // A one-element array lets the anonymous callback change the count, since captured locals
        // must be effectively final.
        int[] inactive = {0};
        MusicService.MusicCallback callback = new MusicService.MusicCallback() {
            // Only changes to inactive are counted; a true argument adds 0.
            public void onActiveChanged(boolean isActive) { inactive[0] += isActive ? 0 : 1; }
            public void onBrightnessChanged(int environmentVolume, int brightness) { }
            public void onReset() { }
            public void onStop() { }
        };
        // One callback object is registered under two ids, so the expected 2 is the total of
        // inactive calls across both lights.
        service.addCallback(callback, "dev-colorlight");
        service.addCallback(callback, "dev-light");
        // A null active network means the phone has no connection at all.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // two lights listen, then the phone loses its network
        service.onNetChanged();
        // Runs the main looper's tasks over six seconds of Robolectric time, so delayed work
        // posted there has run before the count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(2, inactive[0]);
    }
}
