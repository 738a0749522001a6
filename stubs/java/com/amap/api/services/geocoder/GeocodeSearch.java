// Stand-in for the AMap search SDK (not served): a plain stand-in, only what the app calls. There is
// no map data here: answers are built from the coordinates or keywords given.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        if (query == null || query.point == null) {
            throw new AMapException("invalid parameter");
        }
        return new RegeocodeAddress(query.point);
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
