/*
 * Adds a favourite channel to the TV remote. @Before puts the phone at a fixed GPS fix and makes
 * the Geocoder answer with a Guangdong and Shenzhen address, so the channel pages can ask the
 * channel service for that area. The test opens CommonChannelListActivity, goes on to
 * ChannelInfoActivity, picks a name in SelectChannelActivity, types a number and saves. The
 * addCustomChannel request must carry both, and the list shown on return must include the new
 * channel.
 */
package com.zenlavex.homemate.device.magiccube.channel;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.zenlavex.homemate.device.SignedInFamily;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Locale;

import console.ScreenDriver;
import standin.StandIns;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * C9: the TV's favourite channels are listed from the channel service; a new one is named from the
 * service's channel list, numbered and saved.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonChannelListActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void signIn() {
        SignedInFamily.signIn();
        // the phone is in Shenzhen, whose lineup the channel service gives
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(114.06);
        here.setTime(System.currentTimeMillis());
        // The GPS provider is enabled so the app can read the simulated fix from it.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
        Address shenzhen = new Address(Locale.CHINA);
        shenzhen.setAdminArea("Guangdong");
        shenzhen.setLocality("Shenzhen");
        // The address list is set through a Geocoder the test then drops; the app's own Geocoder
        // is expected to return the same list through Robolectric's shadow.
        shadowOf(new Geocoder(app)).setFromLocation(Collections.singletonList(shenzhen));
    }

    @Test
    public void addsAFavouriteChannel() {
        screen.start(CommonChannelListActivity.class, SignedInFamily.deviceIntent("dev-tv"));
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("City TV")));
        screen.tap("nav_right_text");
        assertTrue(screen.waitFor(3000, () -> screen.current() instanceof ChannelInfoActivity));

        screen.tap("civ_channel_name");
        assertTrue(screen.waitFor(3000, () -> screen.current() instanceof SelectChannelActivity));
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("Sports")));
        // The second row of the service's list is tapped; the save request is then expected to
        // name it Sports.
        screen.tap("rl_brand_layout", 1);
        assertTrue(screen.waitFor(3000, () -> screen.current() instanceof ChannelInfoActivity));
        screen.type("et_channel_number", "5");
        screen.tap("btn_save");

        // The filter checks the m field for addCustomChannel, so other requests to the channel
        // service are passed over.
        StandIns.Received add = servers.await(-1, j -> j.has("m") && "addCustomChannel".equals(j.get("m").getAsString()));
        assertEquals("Sports", add.json.get("channelName").getAsString());
        // The typed number travels as the string "5", not as a number.
        assertEquals("5", add.json.get("channel").getAsString());
        // Page and text are checked together, so the wait ends only once the refreshed list on
        // CommonChannelListActivity includes Sports.
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof CommonChannelListActivity
                && screen.screenText().contains("Sports")));
    }
}
