package com.zenlavex.homemate.device.ap;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.google.gson.JsonObject;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.device.manage.add.DeviceAddListActivity;
import com.zenlavex.homemate.model.login.LoginManager;
import com.zenlavex.homemate.model.login.LoginParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import console.ScreenDriver;
import standin.StandIns;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * D3: the CO sensor of the "+" list, in access-point mode, is found in the phone's Wi-Fi list and
 * queried over its access point (cmd 79); with a wrong Wi-Fi password it cannot join, so its bind
 * fails; given the home Wi-Fi (cmd 81), once the phone is back home from the device's access point it is
 * bound to the family (cmd 48), named and typed after its product.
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
        // The phone has its home network saved, so picking it again only enables it: the phone stays on
        // the device's access point until it is back home (sendHomeWifi).
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"HomeWiFi\"";
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).addNetwork(home);
    }

    @After
    public void tearDown() {
        DeviceAccessPoint.reset();
    }

    @Test
    public void deviceGetsTheHomeWifiAndIsBoundToTheFamily() {
        // + -> Sensor -> CO sensor: its access-point set-up, once location may be used
        Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        screen.start(DeviceAddListActivity.class, null);
        assertTrue(screen.item("lv_product_type", 2));
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("CO sensor")));
        assertTrue(screen.item("deviceListView", 2));
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof ApConfig1Activity));
        screen.tap("nextButton");
        DeviceAccessPoint.choicePageFromSearch(screen, servers);

        // a wrong password: the device takes it but cannot join, so the cloud refuses the bind and the
        // failure page offers a retry; the user goes back and starts again
        toTheDevicesWifiPage();
        sendHomeWifi("wrongpass");
        servers.await(48, null);
        assertTrue(screen.waitFor(5000, () -> screen.find("retryButton", 0) != null));
        assertTrue(screen.current() instanceof ApBindActivity);
        screen.back();
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof ApConfig1Activity));
        DeviceAccessPoint.networksInSight();
        screen.tap("nextButton");
        DeviceAccessPoint.choicePageFromSearch(screen, servers);

        toTheDevicesWifiPage();
        JsonObject wifi = sendHomeWifi("homepass1");
        assertEquals("HomeWiFi", wifi.get("ssid").getAsString());
        JsonObject bind = servers.await(48, j -> DeviceAccessPoint.DEVICE_MAC.equals(j.get("uid").getAsString())).json;
        assertEquals(DeviceAccessPoint.DEVICE_MAC, bind.get("extAddr").getAsString());
        StandInsRule.await(() -> servers.store().find("device", "uid", DeviceAccessPoint.DEVICE_MAC) != null,
                "the bound device");
        // bound without a name or type, it is named and typed after its product, as its tile and row show it
        DeviceDao devices = DeviceDao.getInstance();
        assertTrue(screen.waitFor(5000, () -> !devices.queryDevicesByUidSorted(DeviceAccessPoint.DEVICE_MAC).isEmpty()));
        assertEquals("CO sensor", devices.queryDevicesByUidSorted(DeviceAccessPoint.DEVICE_MAC).get(0).getDeviceName());
        assertEquals(66, devices.queryDevicesByUidSorted(DeviceAccessPoint.DEVICE_MAC).get(0).getDeviceType());
    }

    /**
     * The device is given the home Wi-Fi; while the phone is still on the device's access point (no
     * internet there) nothing is bound, and once the phone is back home the bind goes out. Returns cmd 81.
     */
    private JsonObject sendHomeWifi(String password) {
        int binds = servers.received(48).size();
        screen.type("wifiPwdEditText", password);
        screen.tap("configStartButton");
        JsonObject wifi = servers.await(81, j -> password.equals(j.get("password").getAsString())).json;
        assertFalse("bound while on the device's access point",
                screen.waitFor(1000, () -> servers.received(48).size() > binds));
        DeviceAccessPoint.atHome();
        return wifi;
    }

    private void toTheDevicesWifiPage() {
        screen.tap("apConnect");
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof ApConfig4Activity));
    }
}
