/*
 * Requests coarse and fine location permission through Dexter. When at least one is granted while
 * the device's location service is off, it makes a single locate attempt with an AMap client. The
 * result arrives in onLocationChanged, which releases the client and reports success or failure
 * through onLocateFinished, an empty method that subclasses can override. When location is already
 * on, no attempt is made and the hook is not called.
 */
package com.zenlavex.homemate.scenelinkage.locationTip;

import android.Manifest;
import android.app.Activity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.permission.PermissionErrorListener;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.PermissionDialogUtil;

import java.util.List;

/**
 * 获取定位
 */

public class LocationFetcher implements AMapLocationListener {
    /**
     * Created lazily on a locate attempt and released once that attempt delivers its result.
     */
    private AMapLocationClient locationClient;
    private Activity activity;

    public LocationFetcher(Activity activity) {
        this.activity = activity;
    }

    public void requestPermissionsAndLocate() {
        String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        Dexter.withActivity(activity).withPermissions(permissions)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        DebugLog.getCommAlt().debug("report:" + report);
                        // One granted permission is enough to continue. A null report or an empty
                        // granted list ends the flow without a callback.
                        if (report != null && CollectionUtil.isNotEmpty(report.getGrantedPermissionResponses())) {
                            boolean locationEnabled = PermissionDialogUtil.isLocationEnabled(activity);
                            if (!locationEnabled) {
                                DebugLog.getCommAlt().warn("没有打开GPS，先尝试定位，定位失败后再弹框提示");
                                startLocation();
                            }
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        DebugLog.getCommAlt().debug("permissions:" + permissions + ",permissionToken:" + token);
                        // Continuing the token resumes the request without showing a rationale of
                        // its own; a null token leaves the request unresumed and only logs.
                        if (token != null) {
                            token.continuePermissionRequest();
                        } else {
                            DebugLog.getCommAlt().warn("申请定位权限异常");
                        }
                    }
                })
                .withErrorListener(new PermissionErrorListener()).check();
    }

    private void startLocation() {
        // An existing client is reused, for example when a second attempt starts before the first
        // result arrives.
        if (locationClient == null) {
            AMapLocationClientOption option = new AMapLocationClientOption();
            // One-shot mode gives a single result per start, and onLocationChanged then tears the
            // client down.
            option.setOnceLocation(true);
            locationClient = new AMapLocationClient(activity.getApplicationContext());
            locationClient.setLocationOption(option);
            locationClient.setLocationListener(this);
        }
        locationClient.startLocation();
    }

    @Override
    public final void onLocationChanged(AMapLocation location) {
        DebugLog.getCommAlt().debug(location);
        // Success needs a non-null location with error code 0; any other code or a null location
        // counts as failure.
        boolean locateSuccess = location != null && location.getErrorCode() == 0;
        if (locateSuccess) {
            DebugLog.getCommAlt().info("定位成功");
        } else {
            DebugLog.getCommAlt().warn("定位失败且GPS没有打开，弹框提示打开GPS");
        }
        // The client is released before the hook runs, so a locate started from onLocateFinished
        // builds a fresh client.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        onLocateFinished(locateSuccess);
    }

    /**
     * 定位结束
     */
    public void onLocateFinished(boolean locateSuccess) {

    }
}
