/*
 * Turns location results into either an upload of the user's position or a callback to the host
 * screen. onEventMainThread takes each result. Code 0 uploads through a LocationUploader created
 * on first use. Any other code calls the LocationCallback, but only when LocationPrefs says an
 * upload is due for permissionKey and no successful upload has been flagged. A successful upload
 * sets that flag, which then silences those callbacks for the same key.
 */
package com.zenlavex.homemate.common.location;

import android.content.Context;

import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.event.LocationResultEvent;
import com.zenlavex.homemate.model.LocationUploader;
import com.zenlavex.homemate.prefs.LocationPrefs;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.TimeUtil;

/**
 * 处理位置信息
 */

public class LocationResultHandler {
    private LocationUploader resultListener;
    private Context context;
    private BaseActivity activity;
    private String permissionKey;
    private LocationListeners.LocationCallback callback;
    public static boolean locating = false;

    public LocationResultHandler(BaseActivity activity, String permissionKey, LocationListeners.LocationCallback callback) {
        this.activity = activity;
        this.context = activity;
        this.permissionKey = permissionKey;
        this.callback = callback;
    }

    // 定位结果
    public final void onEventMainThread(LocationResultEvent event) {
        DebugLog.getCommAlt().debug(event);
        // Results that arrive after the activity is finishing or destroyed are logged and dropped,
        // because context is that same activity.
        if (activity != null && !activity.isFinishingOrDestroyed()) {
            String countryCode = event.getCountry();
            String province = event.getState();
            String city = event.getCity();
            double longitude = event.getLongitude();
            double latitude = event.getLatitude();
            int errorCode = event.getResult();
            if (errorCode == 0) {
                String lon = String.valueOf(longitude);
                String lat = String.valueOf(latitude);
                // Created on the first success and reused afterwards, so later uploads share one
                // listener.
                initResultListener();
                String userName = UserPrefs.getLastLoginUserName(context);
                String phoneId = PhoneInfo.getDeviceId(context);
                int timeZone = TimeUtil.getTimeZoneOffsetSeconds();
                int timeZoneId = TimeUtil.getZoneOffsetSeconds();
                resultListener.uploadLocation(userName, phoneId, lon, lat, countryCode, province, city,
                        timeZone, timeZoneId);
            }  else if (errorCode == 352) {
                // Code 352 goes to onLocationUnavailable. Both failure branches use the same
                // check: an upload is due and none has been flagged yet.
                if (LocationPrefs.isUploadDue(context, permissionKey)
                        && !LocationPrefs.getUploadFlag(context, permissionKey)) {
                    callback.onLocationUnavailable();
                }
            }else {
                if (LocationPrefs.isUploadDue(context, permissionKey)
                        && !LocationPrefs.getUploadFlag(context, permissionKey)) {
                    // Every other nonzero code becomes onLocationError with the fixed value 1, so
                    // the actual code is not passed on.
                    callback.onLocationError(1);
                }
            }
        } else {
            DebugLog.getCommAlt().error(activity + " or activity isFinishingOrDestroyed");
        }
    }

    private void initResultListener() {
        if (resultListener == null) {
            resultListener = new LocationUploader() {

                @Override
                public void onUploadResult(int resultType, String result) {
                    DebugLog.getCommAlt().debug("errorCode:" + resultType + ",errorMessage:" + result);
                    // Only resultType 0 sets the flag, so after a failed upload later failing
                    // results can still reach the callback.
                    if (resultType == 0) {
                        LocationPrefs.setUploadFlag(context, true, permissionKey);
                    }
                }
            };
        }
    }

}
