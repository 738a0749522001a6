/*
 * Adds an air-conditioner remote by brand from MagicCubeActivity. The brand list loads, the first
 * brand opens RemoteControlActivity on "Remote 1 of 2", the next button moves to the second
 * candidate and save adds it. The new remote is then followed through three layers: the add
 * request, the store's kkDevice row with rid 1002 and finally DeviceDao in the app.
 */
package com.zenlavex.homemate.device.magiccube.add;

import com.google.gson.JsonObject;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.magiccube.MagicCubeActivity;
import com.zenlavex.homemate.device.magiccube.RemoteControlActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandIns;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * C3: an air conditioner remote is added by brand: its candidate remotes are tried in turn and the
 * one kept is added under the blaster with its remote id.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceBrandListActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void signIn() {
        SignedInFamily.signIn();
    }

    @Test
    public void addsTheRemoteThatWorks() {
        screen.start(MagicCubeActivity.class, SignedInFamily.deviceIntent("dev-allone"));
        screen.tap("deviceAdd");
        screen.tap("ll_add_device_ac");
        assertTrue(screen.current() instanceof DeviceBrandListActivity);
        // Brands load asynchronously, so a known brand name is awaited before the first row is
        // tapped.
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("Gree")));

        screen.tap("rl_brand_layout", 0);
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof RemoteControlActivity));
        assertTrue(screen.screenText().contains("Remote 1 of 2"));
        screen.tap("btn_next_remote");
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("Remote 2 of 2")));

        screen.tap("btn_save_remote");
        StandIns.Received add = servers.await(17, null);
        // The id sent is the one on screen when save was tapped, the second candidate.
        assertEquals("1002", add.json.get("irDeviceId").getAsString());
        assertEquals(5, add.json.get("deviceType").getAsInt());
        // awaitStored waits for the kkDevice row whose rid is 1002 and returns it; its deviceId is
        // then polled in DeviceDao, so the test passes only once the app holds the new device.
        JsonObject kk = servers.awaitStored("kkDevice", "rid", "1002", null, null);
        StandInsRule.await(() -> DeviceDao.getInstance().getDeviceById(kk.get("deviceId").getAsString()) != null,
                "the new remote in the app");
        // After the add, the flow returns to the blaster's page.
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof MagicCubeActivity));
    }
}
