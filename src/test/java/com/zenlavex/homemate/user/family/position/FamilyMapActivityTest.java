package com.zenlavex.homemate.user.family.position;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenlavex.homemate.dao.FamilyDao;
import com.zenlavex.homemate.user.family.FamilyScreens;
import com.zenlavex.homemate.user.family.detailsnew.NewFamilyDetailsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import console.PhoneGeocoder;
import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A12: the family's position: the map starts at the phone's location; a searched place moves it,
 * and saving stores the family's geofence on the server and shows the place's city and district.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneGeocoder.class)
public class FamilyMapActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();

    @Test
    public void aSearchedPlaceBecomesTheFamilysPosition() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any screen opens, so the permission step after the hint finds location
        // access already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(114.05);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The enabled GPS provider plus this fix is what the map opens on, shown with six decimals
        // as 22.540000,114.050000.
        shadowOf(locations).simulateLocation(here);
        // the phone's geocoder names the nearest of the console's places
        PhoneGeocoder.setPlaces(PhoneGeocoder.read(servers.store().file("places.json").getAsJsonArray()));

        ScreenDriver d = new ScreenDriver();
        FamilyScreens.signInAndOpenDetails(d, "alice@home.test", "homemate123");
        d.tap("ll_family_position");
        d.tap("tv_left"); // the one-time hint, then the location permission
        assertTrue(d.dump(), d.waitFor(5000, () -> d.current() instanceof FamilyMapActivity
                && d.screenText().contains("22.540000,114.050000")));

        d.tap("tv_position");
        assertTrue(d.dump(), d.waitFor(5000, () -> d.current() instanceof SearchPositionActivity));
        // The search text is a latitude,longitude pair; the wait below needs at least one result
        // row (tv_text) before row 0 of lv_positions is picked.
        d.type("et_position", "31.2304,121.4737");
        assertTrue(d.dump(), d.waitFor(5000, () -> d.find("tv_text", 0) != null));
        d.item("lv_positions", 0);
        // The map shows the picked point with six decimals, so 31.2304 appears as 31.230400.
        assertTrue(d.dump(), d.waitFor(5000, () -> d.current() instanceof FamilyMapActivity
                && d.screenText().contains("31.230400,121.473700")));

        d.tap("nav_right_text");
        assertTrue(d.dump(), d.waitFor(5000, () -> d.current() instanceof NewFamilyDetailsActivity));
        // The label is the city and district that PhoneGeocoder finds nearest to the saved point
        // among the places in places.json.
        assertEquals("Shanghai Huangpu", ((TextView) d.find("tv_family_position", 0)).getText().toString());
        JsonObject family = servers.store().row("family", "family-home");
        // The server keeps the geofence as a JSON string: the coordinates as strings in their
        // searched form, and a numeric radius of 200.
        assertEquals("{\"latitude\":\"31.2304\",\"longitude\":\"121.4737\",\"radius\":200}", family.get("geofence").getAsString());
        // The local record keeps the six-decimal form, unlike the server's geofence.
        assertTrue(FamilyDao.getInstance().findById("family-home").getPosition().contains("31.230400,121.473700"));
    }
}
