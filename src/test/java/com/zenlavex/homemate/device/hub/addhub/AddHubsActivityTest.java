/*
 * Marks the connection as Wi-Fi and starts AddVicenterTipActivity, whose next button leads to
 * AddHubsActivity listing the hub found on the LAN. When the store's gateway bind is removed, the
 * hub can be added: cmd 233 asks who owns it, and tv_add sends cmd 215. The store then gains a
 * bind to family-home, and tv_add_device sends cmd 5 with type open. The Zigbee page that opens
 * must list the joined Water sensor. When the bind points to another user's family, the row reads
 * as added by another account and has no tv_add.
 */
package com.zenlavex.homemate.device.hub.addhub;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.manage.add.AddVicenterTipActivity;
import com.zenlavex.homemate.device.manage.add.AddZigBeeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * D2: the hub found on the LAN, bound to no family, is added to the current family (cmd 215); "add
 * devices" then opens its Zigbee join mode (cmd 5) and the device that joins is listed. A hub of
 * another account's family (cmd 233) is shown as such and offers no "Add".
 */
@RunWith(RobolectricTestRunner.class)
public class AddHubsActivityTest {
    /**
     * The hub's uid as the requests carry it; the screen shows it upper-cased with colons between
     * byte pairs.
     */
    private static final String HUB = "a1b2c3d4e5f6";
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void foundHubIsAddedThenPairsADevice() {
        // Deleting bind-1 leaves the hub bound to no family, the case in which it can be added.
        servers.store().delete("userGatewayBind", "bind-1");
        SignedInFamily.signIn();
        onWifi();
        screen.start(AddVicenterTipActivity.class, null);

        screen.tap("nextButton");
        assertTrue(screen.waitFor(8000, () -> screen.current() instanceof AddHubsActivity
                && screen.screenText().contains("A1:B2:C3:D4:E5:F6")));
        servers.await(233, j -> j.get("uidList").toString().contains(HUB));
        assertTrue(screen.waitFor(5000, () -> screen.find("tv_add", 0) != null));
        screen.tap("tv_add");
        servers.await(215, j -> HUB.equals(j.get("uid").getAsString()));
        // The add is checked in the store as well as on screen: the bind row for this uid must
        // come to hold familyId family-home.
        servers.awaitStored("userGatewayBind", "uid", HUB, "familyId", "family-home");

        // The add-devices view must be shown, not merely found, before it is tapped.
        assertTrue(screen.waitFor(5000, () -> screen.find("tv_add_device", 0) != null
                && screen.find("tv_add_device", 0).isShown()));
        screen.tap("tv_add_device");
        // The join request must name this hub and carry type open.
        servers.await(5, j -> HUB.equals(j.get("uid").getAsString()) && "open".equals(j.get("type").getAsString()));
        assertTrue(screen.waitFor(8000, () -> screen.current() instanceof AddZigBeeActivity
                && screen.screenText().contains("Water sensor")));
    }

    @Test
    public void hubOfAnotherUserCannotBeAdded() {
        // Rewriting the existing bind to another user and family makes the hub belong to another
        // account's family.
        JsonObject bind = servers.store().row("userGatewayBind", "bind-1");
        bind.addProperty("userId", "user-bob");
        bind.addProperty("familyId", "family-bob");
        servers.store().put("userGatewayBind", bind);
        SignedInFamily.signIn();
        onWifi();
        screen.start(AddVicenterTipActivity.class, null);

        screen.tap("nextButton");
        assertTrue(screen.waitFor(8000, () -> screen.current() instanceof AddHubsActivity
                && screen.screenText().contains("Added by another account\nHub\nA1:B2:C3:D4:E5:F6")));
        // No tv_add view is found, so this hub's row offers no Add.
        assertNull(screen.find("tv_add", 0));
    }

    /**
     * Sets the shadow ConnectivityManager's active network to a connected Wi-Fi network, so the
     * app's reads of the active network see Wi-Fi before the pages start.
     */
    private static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
}
