package com.zenlavex.homemate.model.automation;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;
import com.zenlavex.homemate.common.util.DeviceIdManager;
import com.zenlavex.homemate.device.SignedInFamily;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * F6: with an "arrive home" automation for this phone, the family's geofence is asked for (cmd
 * 279) and set; being inside it is reported to the server (cmd 278).
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceManagerTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phoneAtHome() {
        // The condition row below carries this phone's own id, as DeviceIdManager gives it for the
        // application.
        String phone = DeviceIdManager.getDeviceId(app);
        servers.store().put("linkage", JsonObject("linkageId", "lk-arrive", "linkageName", "Arrive home",
                "familyId", "family-home", "userId", "user-alice", "isPause", 0));
        servers.store().put("linkageCondition", JsonObject("linkageConditionId", "lkc-arrive", "linkageId", "lk-arrive",
                "linkageType", 7, "condition", 9, "deviceId", phone, "authorizedId", "user-alice"));
        // The family row is fetched, given a geofence stored as a JSON string, and written back
        // with put.
        JsonObject family = servers.store().row("family", "family-home");
        // The fence is centred at latitude 22.5, longitude 113.9, with radius 200.
        family.addProperty("geofence", "{\"longitude\":\"113.9\",\"latitude\":\"22.5\",\"radius\":200}");
        servers.store().put("family", family);
        // Robolectric's shadow grants both the fine and the coarse location permission, so
        // permission checks on the application pass.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The fix is 0.0001 degrees off the fence centre on each axis. That is about 11 m north
        // and 10 m east, so about 15 m from the centre.
        here.setLatitude(22.5001);
        here.setLongitude(113.9001);
        // The shadowed LocationManager returns this fix as the last known GPS location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        SignedInFamily.signIn();
    }

    /**
     * Builds a JsonObject from alternating key and value arguments. A Number value is added as a
     * number, and any other value is cast to String. An odd number of arguments throws on the
     * missing value, and a value that is neither Number nor String throws ClassCastException.
     */
    private static JsonObject JsonObject(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Number) {
                o.addProperty((String) pairs[i], (Number) pairs[i + 1]);
            } else {
                o.addProperty((String) pairs[i], (String) pairs[i + 1]);
            }
        }
        return o;
    }

    @Test
    public void reportsArrivingHome() {
        GeofenceManager.getInstance().checkPositionAutomation();

        // Waits for the fence request (cmd 279) before waiting for the report. Its body is not
        // checked.
        servers.await(279, null);
        StandIns.Received report = servers.await(278, null);
        // The report's data array is read, and only its first entry is checked.
        JsonObject info = report.json.getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("family-home", info.get("familyId").getAsString());
        // The test expects value 1 for a phone whose fix lies inside the family's fence.
        assertEquals(1, info.get("value").getAsInt());
    }
}
