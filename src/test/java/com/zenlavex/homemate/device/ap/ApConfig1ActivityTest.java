package com.zenlavex.homemate.device.ap;

import com.google.gson.JsonObject;
import com.zenlavex.homemate.model.login.LoginManager;
import com.zenlavex.homemate.model.login.LoginParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import console.ScreenDriver;
import standin.StandIns;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * D3: a CO sensor in access-point mode is found in the phone's Wi-Fi list and queried over its
 * access point (cmd 79); it is given the home Wi-Fi (cmd 81), and once the phone is back online it
 * is bound to the family (cmd 48).
 */
@RunWith(RobolectricTestRunner.class)
public class ApConfig1ActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void setUp() {
        LoginManager.getInstance(RuntimeEnvironment.getApplication()).login(
                LoginParam.getLoginServerParam("alice@home.test", StandIns.md5("homemate123"), null, false));
        // Signed in once the server is asked for the family's data.
        servers.await(3, null);
        DeviceAccessPoint.atHome();
    }

    @After
    public void tearDown() {
        DeviceAccessPoint.reset();
    }

    @Test
    public void deviceGetsTheHomeWifiAndIsBoundToTheFamily() {
        DeviceAccessPoint.reachChoicePage(screen, servers);
        screen.tap("apConnect");
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof ApConfig4Activity));
        screen.type("wifiPwdEditText", "homepass1");
        screen.tap("configStartButton");

        JsonObject wifi = servers.await(81, null).json;
        assertEquals("HomeWiFi", wifi.get("ssid").getAsString());
        assertEquals("homepass1", wifi.get("password").getAsString());
        JsonObject bind = servers.await(48, j -> DeviceAccessPoint.DEVICE_MAC.equals(j.get("uid").getAsString())).json;
        assertEquals(DeviceAccessPoint.DEVICE_MAC, bind.get("extAddr").getAsString());
        StandInsRule.await(() -> servers.store().find("device", "uid", DeviceAccessPoint.DEVICE_MAC) != null,
                "the bound device");
    }
}
