package console;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The phone's geocoder for the console and the tests that name it in @Config(shadows): every Geocoder,
 * also one the app makes itself, names the places given here (Robolectric's ShadowGeocoder keeps its
 * answer per instance).
 */
@Implements(Geocoder.class)
public class PhoneGeocoder {
    private static List<Address> places = Collections.emptyList();

    public static void setPlaces(List<Address> addresses) {
        places = addresses;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(places.subList(0, Math.min(maxResults, places.size())));
    }

    @Resetter
    public static void reset() {
        places = Collections.emptyList();
    }
}
