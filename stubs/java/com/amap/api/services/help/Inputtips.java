// Stand-in for the AMap search SDK (not served): a plain stand-in, only what the app calls. There is
// no map data here: answers are built from the coordinates or keywords given.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    /**
     * Answers on the main thread with one tip named by the keyword, in the query's city; a keyword
     * "latitude,longitude" is a place at that coordinate.
     */
    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<>();
        if (!TextUtils.isEmpty(query.keyword)) {
            tips.add(new Tip(query.keyword, query.city, coordinate(query.keyword)));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetInputtips(tips, AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    private static LatLonPoint coordinate(String keyword) {
        String[] parts = keyword.split(",");
        try {
            return parts.length == 2 ? new LatLonPoint(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
