/*
 * Adds two cameras from the camera add page: first a wired one, then one waiting for Wi-Fi. The
 * active network is set to connected Wi-Fi before any page starts. For the second camera the Wi-Fi
 * manager is also given an SSID, so the match page has a network to send. Each path is checked by
 * the bind request for the camera's uid. The wired camera is also checked through the device and
 * userGatewayBind rows in the store and by reaching the device settings page.
 */
package com.zenlavex.homemate.device.danale;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;


import com.google.gson.JsonObject;
import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.danale.secondstage.DanaleAddFirstLevelPageActivity;
import com.zenlavex.homemate.device.manage.DeviceSettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import console.ScreenDriver;
import standin.StandIns;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * D7: a wired camera on the LAN (stubs/data/danale/lan.json: cam0002, SC20-PT) is added: camera
 * token (cmd 148), camera login and LAN search, bind to the family (cmd 48, camera version "14"),
 * then the name page; a camera waiting for Wi-Fi is first sent the phone's network (AirLink).
 */
@RunWith(RobolectricTestRunner.class)
public class ScanAndLinkDanaleCameraActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void wiredAndWifiCamerasAreAdded() {
        SignedInFamily.signIn();
        // The shadowed active network info makes the add flow see a connected Wi-Fi network for
        // the whole test.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Both paths start the add page with the same add_device_scheme extra.
        screen.start(DanaleAddFirstLevelPageActivity.class, new Intent().putExtra("add_device_scheme", "camera/xiaoou"));

        screen.tap("btn_wired_connect");
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof DanaleWiredActivity));
        screen.tap("nextButton");
        // The token request is awaited before the bind, the same order as in the flow.
        servers.await(148, j -> "family-home".equals(j.get("familyId").getAsString()));
        StandIns.Received bind = servers.await(48, j -> "cam0002".equals(j.get("uid").getAsString()));
        assertEquals("14", bind.json.get("version").getAsString());
        assertTrue(screen.waitFor(8000, () -> screen.current() instanceof DeviceSettingActivity));

        JsonObject camera = servers.store().find("device", "uid", "cam0002");
        assertNotNull(camera);
        // The stored device has deviceType 14, the same number the bind sent as the string version
        // "14".
        assertEquals(14, camera.get("deviceType").getAsInt());
        assertEquals("family-home", servers.store().find("userGatewayBind", "uid", "cam0002").get("familyId").getAsString());

        // a camera waiting for a network (lan.json "waiting": cam0003) is sent the phone's Wi-Fi and its password, found and added
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // A WifiInfo with an SSID, set as the connection info, gives the match page the phone's
        // network name.
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID("HomeWiFi");
        shadowOf(wifi).setConnectionInfo(home);
        screen.start(DanaleAddFirstLevelPageActivity.class, new Intent().putExtra("add_device_scheme", "camera/xiaoou"));
        screen.tap("btn_wifi_connect");
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof DanaleMatchActivity));
        // The password typed here is sent to the waiting camera along with the SSID.
        screen.type("et_wifi_password", "homepass1");
        screen.tap("btn_next");
        // Only the bind for cam0003 is awaited, and the test ends there.
        servers.await(48, j -> "cam0003".equals(j.get("uid").getAsString()));
    }
}
