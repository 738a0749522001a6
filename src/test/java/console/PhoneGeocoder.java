/*
 * Replaces Geocoder's lookup with one static list of places, so every shadowed Geocoder gives the
 * same answer. The console or a test fills the list with setPlaces, possibly from JSON parsed by
 * read. getFromLocation then sorts a copy by distance from the queried point and returns at most
 * maxResults, nearest first. Robolectric's reset empties the list between tests.
 */
package console;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The phone's geocoder for the console and the tests that name it in @Config(shadows): every Geocoder,
 * also one the app makes itself, names the places given here, nearest first (Robolectric's
 * ShadowGeocoder keeps its answer per instance).
 */
@Implements(Geocoder.class)
public class PhoneGeocoder {
    /**
     * Until setPlaces is called, this list is empty, so getFromLocation returns an empty list.
     */
    private static List<Address> places = Collections.emptyList();

    public static void setPlaces(List<Address> addresses) {
        places = addresses;
    }

    /** The places of a data file (stubs/data/places.json): coordinates, country, province, city, district. */
    public static List<Address> read(JsonArray data) {
        List<Address> read = new ArrayList<>();
        for (JsonElement e : data) {
            JsonObject p = e.getAsJsonObject();
            Address address = new Address(Locale.CHINA);
            // Each entry needs all seven keys: for a missing key, p.get returns null and the getAs
            // call throws.
            address.setLatitude(p.get("latitude").getAsDouble());
            address.setLongitude(p.get("longitude").getAsDouble());
            address.setCountryCode(p.get("countryCode").getAsString());
            address.setCountryName(p.get("countryName").getAsString());
            address.setAdminArea(p.get("adminArea").getAsString());
            address.setLocality(p.get("locality").getAsString());
            address.setSubLocality(p.get("subLocality").getAsString());
            read.add(address);
        }
        return read;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Sorting a copy leaves the shared list untouched, which matters because it may be
        // immutable, like the empty default.
        List<Address> nearest = new ArrayList<>(places);
        nearest.sort(Comparator.comparingDouble(a -> distance(latitude, longitude, a)));
        // With 5 places and maxResults 3, the 3 nearest come back; with maxResults 0, none do.
        return new ArrayList<>(nearest.subList(0, Math.min(maxResults, nearest.size())));
    }

    private static float distance(double latitude, double longitude, Address place) {
        // distanceBetween writes the distance in metres into element 0.
        float[] metres = new float[1];
        Location.distanceBetween(latitude, longitude, place.getLatitude(), place.getLongitude(), metres);
        return metres[0];
    }

    @Resetter
    public static void reset() {
        places = Collections.emptyList();
    }
}
