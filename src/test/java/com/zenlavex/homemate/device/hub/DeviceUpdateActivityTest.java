package com.zenlavex.homemate.device.hub;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.gson.JsonParser;
import com.zenlavex.homemate.dao.GatewayDao;
import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.event.gateway.HubUpgradeState;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.gateway.upgrade.HubUpgradeCallback;
import com.zenlavex.homemate.model.gateway.upgrade.HubUpgradeManager;
import com.zenlavex.homemate.view.custom.UpdateButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import console.ScreenDriver;
import standin.StandIns;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * D6: "My hubs" asks which firmware is newer (cmd 275); the upgrade list shows it, "Begin upgrade"
 * sends the hub (then the Wi-Fi CO sensor) its firmware (cmd 76), and once it runs the new version
 * its row goes.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceUpdateActivityTest {
    private static final String HUB = "a1b2c3d4e5f6";
    private static final String CO = "acf0c0000001";
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void hubFirmwareIsUpgraded() {
        SignedInFamily.signIn();
        screen.start(DeviceManagerActivity.class, null);
        servers.await(275, j -> j.get("deviceVersionArray").toString().contains(HUB));
        assertTrue(screen.waitFor(5000, () -> HubVersionManager.getInstance().getNewVersionInfos() != null
                && !HubVersionManager.getInstance().getNewVersionInfos().isEmpty()));

        screen.tap("rlUpdate");
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof DeviceUpdateActivity
                && screen.screenText().contains("New version v3.5.0")));
        assertTrue(screen.tap("nextButton", 0));
        StandIns.Received upgrade = servers.await(76, j -> HUB.equals(j.get("uid").getAsString()));
        assertEquals("http://127.0.0.1/file/hub-v3.5.0.bin", upgrade.json.get("url").getAsString());
        assertTrue(screen.waitFor(10000, () -> !screen.screenText().contains("v3.5.0")));
        assertEquals("v3.5.0", GatewayDao.getInstance().getGateway(HUB).getSoftwareVersion());

        // the Wi-Fi CO sensor's (type 4) ends when its reloaded gateway row runs the new version
        assertTrue(screen.screenText().contains("New version v3.2.0"));
        assertTrue(screen.tap("nextButton", 0));
        assertEquals(4, servers.await(76, j -> CO.equals(j.get("uid").getAsString())).json.get("type").getAsInt());
        assertTrue(screen.waitFor(15000, () -> !screen.screenText().contains("v3.2.0")));
        assertEquals("v3.2.0", GatewayDao.getInstance().getGateway(CO).getSoftwareVersion());
    }

    @Test
    public void aButtonAttachedAgainCountsDownAndSucceeds() {
        // the button leaves its window and is attached again, as a list row can be
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        screen.settle(200);
        ViewGroup content = activity.findViewById(android.R.id.content);
        UpdateButton button = new UpdateButton(activity);
        content.addView(button);
        content.removeView(button);
        content.addView(button);

        button.startCountDown(System.currentTimeMillis() - 30500);
        assertEquals("Updating (150 s)", button.getText().toString());
        button.updateSuccess();
        assertTrue(button.isSelected());
    }

    @Test
    public void aHubStillUpgradingAtTheDeadlineTimesOut() {
        SignedInFamily.logIn();
        int[] result = {-1};
        HubUpgradeManager manager = new HubUpgradeManager(RuntimeEnvironment.getApplication());
        manager.setListener(new HubUpgradeCallback() {
            public void onUpgradeComplete(List<HubUpgradeState> states) { result[0] = 0; }
            public void onUpgradeFail(int r) { result[0] = r; }
        });
        manager.startCheck(FamilyManager.getCurrentFamilyId(), false);
        // the hub upgrades for a second from now: the check at 10 s finds it upgrading
        servers.get().requestAs("alice@home.test", "family-home", JsonParser.parseString(
                "{cmd:76,serial:1,uid:'" + HUB + "',url:'http://127.0.0.1/file/hub-v3.5.0.bin'}").getAsJsonObject());
        ScreenDriver.step(295000);
        screen.settle(300);
        // so the next check is queued for 305 s when the 5-minute deadline comes
        ScreenDriver.step(5000);
        assertEquals(322, result[0]);
        manager.stop();
    }
}
