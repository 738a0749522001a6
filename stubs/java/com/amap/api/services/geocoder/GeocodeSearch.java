// Stand-in for the AMap search SDK (not served): a plain stand-in, only what the app calls. There is
// no map data here: answers are built from the coordinates or keywords given; a reverse geocode takes
// its province, city and district from the host's android.location.Geocoder.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

import java.io.IOException;
import java.util.List;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;
    private final Context context;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        if (query == null || query.point == null) {
            throw new AMapException("invalid parameter");
        }
        Address address = null;
        try {
            List<Address> found = new Geocoder(context).getFromLocation(query.point.getLatitude(), query.point.getLongitude(), 1);
            address = found == null || found.isEmpty() ? null : found.get(0);
        } catch (IOException e) {
            // no place names: the coordinate is still the address
        }
        return new RegeocodeAddress(query.point, address);
    }

    /** Answers on the main thread through the listener. */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final OnGeocodeSearchListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l == null) {
                    return;
                }
                try {
                    l.onRegeocodeSearched(new RegeocodeResult(getFromLocation(query)), AMapException.CODE_AMAP_SUCCESS);
                } catch (AMapException e) {
                    l.onRegeocodeSearched(null, 1101);
                }
            }
        });
    }
}
