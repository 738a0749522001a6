/*
 * Requests the coarse and fine location permissions through Dexter and reports the outcome to a
 * PermissionResultListener. That listener must be set before the result arrives, or the outcome is
 * dropped. When a permission is granted but location services are off, a one-shot AMap location
 * runs, and the location tip screen opens if it fails. The permissions array stored by
 * requestLocationPermission is reused by onActivityResult to ask again once location is on. A
 * denial that returns within a short elapsed value of the time flag recorded before the request is
 * treated as don't-ask-again.
 */
package com.zenlavex.homemate.common.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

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
import com.zenlavex.homemate.scenelinkage.locationTip.ActivityLauncher;
import com.zenlavex.homemate.util.PermissionDialogUtil;
import com.zenlavex.homemate.util.PermissionFlagUtil;

import java.util.List;

/**
 * 定位
 */

public class LocationHelper implements AMapLocationListener{
    private Activity activity;
    private PermissionResultListener permissionListener;
    private AMapLocationClient locationClient;
    private boolean locating = false;
    /**
     * Set only by requestLocationPermission. onActivityResult asks again with this array, so if it
     * runs first it passes null and requestPermissions logs an error instead.
     */
    private String[] permissions;
    public LocationHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 获取定位权限
     */
    public void requestLocationPermission() {
        permissions = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};
        // The time is recorded before the request so the denial branch in requestPermissions can
        // measure how soon the result came back.
        PermissionFlagUtil.recordTime("requestLocationPermissionTimeFlag");
        requestPermissions(permissions);
    }

    /**
     * 启动定位
     */
    private void startLocation() {
        // The client is built on demand and released after its result. With once-location set,
        // each startLocation call yields a single onLocationChanged.
        if (locationClient == null) {
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            // 设置一次性定位
            mLocationOption.setOnceLocation(true);
            //初始化定位
            locationClient = new AMapLocationClient(activity.getApplicationContext());
            //设置定位回调监听
            locationClient.setLocationOption(mLocationOption);
            locationClient.setLocationListener(this);
        }
        //启动定位
        locationClient.startLocation();
    }

    /**
     * 定位结果返回
     *
     * @param aMapLocation
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        DebugLog.getCommAlt().debug(aMapLocation);
        // A null location is handled like a nonzero error code: both open the tip screen with
        // argument 1.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            DebugLog.getCommAlt().info("定位成功");
        } else {
            DebugLog.getCommAlt().warn("定位失败且GPS没有打开，弹框提示打开GPS");
            ActivityLauncher.startLocationTip(activity,1);
        }
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    /**
     * 申请权限（单次请求和多次请求）
     *
     * @param permissions 权限列表
     */
    public void requestPermissions(String... permissions) {
        if (permissions != null && permissions.length > 0) {
            Dexter.withActivity(activity)
                    .withPermissions(permissions)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            DebugLog.getCommAlt().debug("report:" + report);
                            // With no listener set, the report is ignored entirely, including the
                            // location probe and the tip screens.
                            if (permissionListener != null) {
                                // Any granted entry counts, so granting only coarse location still
                                // takes this branch.
                                if (report != null && report.getGrantedPermissionResponses().size() > 0) {
                                    //启动定位
                                    if (!PermissionDialogUtil.isLocationEnabled(activity)) {
                                        DebugLog.getCommAlt().warn("用户允许了定位权限，但GPS没有打开，尝试定位，如果定位失败则弹框提示没有打开GPS");
                                        // A location is started here only when services are off,
                                        // as a probe whose failure in onLocationChanged opens the
                                        // tip screen. When services are on, nothing is started.
                                        startLocation();
                                    }
                                    permissionListener.onPermissionsChecked(report, false);
                                } else {
                                    // If the elapsed value since the flag recorded in
                                    // requestLocationPermission is under 300, the denial is
                                    // treated as don't-ask-again: the tip screen opens with
                                    // argument 2 and the listener gets a null report with the flag
                                    // true. Otherwise the actual report is passed with the flag
                                    // false.
                                    if (Long.valueOf(PermissionFlagUtil.getElapsedTime("requestLocationPermissionTimeFlag")) < 300L) {
                                        //勾选了不再询问弹窗
                                        DebugLog.getCommAlt().warn("用户上次已拒绝权限且勾选了不再询问");
                                        ActivityLauncher.startLocationTip(activity,2);
                                        permissionListener.onPermissionsChecked(null, true);
                                    } else {
                                        //取消弹窗
                                        DebugLog.getCommAlt().warn("用户拒绝定位");
                                        permissionListener.onPermissionsChecked(report, false);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken permissionToken) {
                            DebugLog.getCommAlt().debug("permissions:" + permissions + ",permissionToken:" + permissionToken);
                            if (permissionToken != null) {
                                // Continuing the token skips any custom rationale and goes
                                // straight on with the system request.
                                permissionToken.continuePermissionRequest();
                            } else {
                                DebugLog.getCommAlt().warn("申请定位权限异常");
                            }
                        }
                    }).withErrorListener(new PermissionErrorListener())
                    .check();
        } else {
            DebugLog.getCommAlt().error("申请的权限为空");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10007 is handled. If location services are now on, the stored
        // permissions are requested again; otherwise OnPermissionDisable receives them.
        if (requestCode == 10007 ) {
            if (PermissionDialogUtil.isLocationEnabled(activity)) {
                DebugLog.getCommAlt().debug("打开了定位功能，申请定位权限");
                requestPermissions(permissions);
            } else {
                if (permissionListener != null) {
                    permissionListener.OnPermissionDisable(permissions);
                }
            }
        }
    }

    public void setPermissionListener(PermissionResultListener listener) {
        this.permissionListener = listener;
    }
}
