/*
 * Starts the device manager and its all-devices page for the signed-in family and checks what they
 * list against the server's store. The hub rows follow the cmd 230 online answer, or offline once
 * setHubOnline(false) is set. Rows of the all-devices list are clicked through their AdapterView,
 * and the settings page is checked by the Device extra it was started with. A room chosen from the
 * drop-down filter must still apply after a trip to a device page. The usage log waits for the
 * /getOauthToken HTTP call before checking the web page's URL.
 */
package com.zenlavex.homemate.device.hub;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.setting.BaseDeviceSettingActivity;
import com.zenlavex.homemate.user.AppWebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * D5: "My hubs" lists the family's hubs with the online state the server gives (cmd 230); "All
 * devices" lists the family's devices (one in no room of its own too), and a device opens its
 * settings page; "Usage log" opens the log page with the channel token (HTTP /getOauthToken).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void hubsAndAllDevices() {
        // the socket in no room of its own, as a device is bound: the family's default room holds it
        servers.store().put("device", JsonParser.parseString("{deviceId:'dev-socket',roomId:''}").getAsJsonObject());
        SignedInFamily.signIn();
        // Clearing what the server received since sign-in means the cmd 230 wait below matches the
        // request the device manager sends.
        servers.get().clearReceived();
        screen.start(DeviceManagerActivity.class, null);

        servers.await(230, j -> "family-home".equals(j.get("familyId").getAsString()));
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("Hub online")));

        assertTrue(screen.tap("rlAlldevice"));
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof AllDeviceForFamilyActivity));
        View light = null;
        // Rows are searched by index until find returns null or a row's text reads Ceiling light;
        // the row found is the text view itself.
        for (int i = 0; light == null && screen.find("tv_hub_name", i) != null; i++) {
            View row = screen.find("tv_hub_name", i);
            light = "Ceiling light".equals(((TextView) row).getText().toString()) ? row : null;
        }
        assertNotNull(light);
        // performItemClick needs the list's direct child and its position, so the loop climbs from
        // the text view until its parent is the AdapterView.
        while (!(light.getParent() instanceof AdapterView)) {
            light = (View) light.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) light.getParent();
        list.performItemClick(light, list.getPositionForView(light), 0);
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof BaseDeviceSettingActivity));
        // The page is identified by the Device extra it was started with, not by its text.
        Device device = (Device) screen.current().getIntent().getSerializableExtra("device");
        assertEquals("dev-light", device.getDeviceId());

        screen.back();
        // The socket, with no room of its own, is expected as the last row, so count minus one
        // picks it.
        screen.item("lvAllDevice", ((AdapterView<?>) screen.find("lvAllDevice", 0)).getCount() - 1);
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof BaseDeviceSettingActivity));
        assertEquals("dev-socket", ((Device) screen.current().getIntent().getSerializableExtra("device")).getDeviceId());
    }

    @Test
    public void theChosenRoomStaysListedAfterADevicePage() {
        SignedInFamily.signIn();
        screen.start(AllDeviceForFamilyActivity.class, null);
        ((ViewGroup) ((ViewGroup) screen.find("dropDownMenu", 0)).getChildAt(0)).getChildAt(0).performClick();
        screen.settle(300);
        View bedroom = null;
        // The same search as above, over tv_name rows, followed by the same climb to the
        // AdapterView's child.
        for (int i = 0; bedroom == null && screen.find("tv_name", i) != null; i++) {
            View row = screen.find("tv_name", i);
            bedroom = "Bedroom".equals(((TextView) row).getText().toString()) ? row : null;
        }
        while (!(bedroom.getParent() instanceof AdapterView)) {
            bedroom = (View) bedroom.getParent();
        }
        AdapterView<?> rooms = (AdapterView<?>) bedroom.getParent();
        rooms.performItemClick(bedroom, rooms.getPositionForView(bedroom), 0);
        // The filter is in effect once Bedside lamp shows and Ceiling light, from another room,
        // does not.
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("Bedside lamp")
                && !screen.screenText().contains("Ceiling light")));

        // Row 0 of the filtered list opens a device page; after going back, the list must still be
        // filtered.
        screen.item("lvAllDevice", 0);
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof BaseDeviceSettingActivity));
        screen.back();
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof AllDeviceForFamilyActivity));
        // settle leaves time for any reload on return, so the check below does not pass just
        // because it ran too early.
        screen.settle(500);
        assertFalse(screen.screenText(), screen.screenText().contains("Ceiling light"));
    }

    @Test
    public void hubTheServerFindsOfflineShowsOffline() {
        SignedInFamily.signIn();
        // This is set after sign-in and before the page starts, so the hub's first online answer
        // already says offline.
        servers.get().setHubOnline(false);
        screen.start(DeviceManagerActivity.class, null);

        // The family name and Offline must sit on adjacent lines of the hub row. The screen text
        // is the failure message.
        assertTrue(screen.screenText(), screen.waitFor(5000, () -> screen.screenText().contains("My home\nOffline")));
    }

    @Test
    public void usageLogOpensWithAChannelToken() {
        SignedInFamily.signIn();
        screen.start(DeviceManagerActivity.class, null);

        assertTrue(screen.tap("rlLog"));
        // -1 in place of a command number matches HTTP requests, here by their path.
        servers.await(-1, j -> "/getOauthToken".equals(j.get("path").getAsString()));
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof AppWebViewActivity));
        String url = screen.current().getIntent().getStringExtra("webURL");
        // The URL must begin with the HTTP base, the log path, and the family and user ids. The
        // second check only rules out an empty token followed by further parameters.
        assertTrue(url, url.startsWith(servers.get().httpBase() + "/log?familyId=family-home&userId=user-alice"));
        assertTrue(url, !url.contains("token=&"));
    }
}
