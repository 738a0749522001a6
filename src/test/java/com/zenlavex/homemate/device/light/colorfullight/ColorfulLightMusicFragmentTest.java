package com.zenlavex.homemate.device.light.colorfullight;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.light.LanSearchBinding;
import com.zenlavex.homemate.device.light.SingleLightActivity;
import com.zenlavex.homemate.home.NoPermissionTipActivity;
import com.zenlavex.homemate.service.MusicService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import console.ScreenDriver;
import standin.StandInsRule;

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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.start(SingleLightActivity.class, SignedInFamily.deviceIntent("dev-colorlight"));
        screen.item("tab_layout", 3);
        screen.tap("btn_start");
        servers.await(282, null);
        // the LAN search answers with the light's uid and model, so the rhythm service starts for it
        servers.await(86, null);
        assertTrue(screen.waitFor(5000, () -> Boolean.TRUE.equals(MusicService.musicStatusMap.get("dev-colorlight"))));
    }

    @Test
    public void opensTheTabOffWifiWithoutTheTipScreen() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        screen.start(SingleLightActivity.class, SignedInFamily.deviceIntent("dev-colorlight"));
        screen.item("tab_layout", 3);
        screen.settle(500);
        // the light is searched for, but nothing starts until Start is tapped
        assertFalse(screen.current() instanceof NoPermissionTipActivity);
    }
}
