/*
 * Step in adding a wired camera. It shows a title and product image chosen from the add-device
 * scheme in the intent, asks for coarse and fine location permission on creation, and then waits
 * for the next button. The button checks, in order, that Wi-Fi is connected and that the logged-in
 * account is usable on the camera platform and has a phone or email. The first failing check shows
 * a toast or dialog and stops. When both pass, it opens the scan-and-link screen with the received
 * camera id and empty SSID and password extras.
 */
package com.zenlavex.homemate.device.danale;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.karumi.dexter.Dexter;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.permission.LocationPermissionListener;
import com.zenlavex.homemate.permission.PermissionErrorListener;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;

public class DanaleWiredActivity extends BaseActivity {

    private ImageView productImage;
    private Button nextButton;
    private NavigationBar navigationBar;
    private TextView matchTipText;

    /**
     * Read from the intent; it decides both the title suffix and the product image.
     */
    private String addDeviceScheme;
    /**
     * 设备id
     */
    private String danaleDeviceId;
    private LocationPermissionListener permissionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_danale_wired);
        // Either extra may be absent: the id is then passed on as null, and the image falls back
        // to the default.
        danaleDeviceId = getIntent().getStringExtra("danale_camera_deviceid_key");
        addDeviceScheme = getIntent().getStringExtra("add_device_scheme");
        navigationBar = (NavigationBar) findViewById(R.id.nbTitle);
        navigationBar.setCenterTitleText(getString(R.string.add) + CameraModelUtils.getCameraName(this, addDeviceScheme));
        productImage = (ImageView) findViewById(R.id.productImageView);
        productImage.setImageResource(getProductImageRes(addDeviceScheme));
        nextButton = (Button) findViewById(R.id.nextButton);
        matchTipText = (TextView) findViewById(R.id.matchTipTv);
        matchTipText.setText(R.string.camera_connect_network_tips);
        /**此处设置了字体大小*/
        matchTipText.setTextSize(14);
        nextButton.setOnClickListener(this);
        //请求定位权限
        requestLocationPermission();
    }

    /**
     * Asks for both location permissions through Dexter; the outcome goes to the
     * LocationPermissionListener and request errors go to PermissionErrorListener.
     */
    private void requestLocationPermission() {
        permissionListener = new LocationPermissionListener(this, getString(R.string.location_permission_no_get_tips), "");
        //Dexter库申请定位权限
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                )
                .withListener(permissionListener)
                .withErrorListener(new PermissionErrorListener())
                .check();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.nextButton:
                proceedIfNetworkReady();
                break;
        }
    }

    /**
     * Wi-Fi is checked before the account, so a missing connection never leads to the login
     * dialog.
     */
    private void proceedIfNetworkReady() {
        // 判断当前是否处于wifi连接状态
        if (!NetUtils.isWifiConnected(this)) {
            ToastUtil.showToastResId(R.string.camera_connect_tip);
            return;
        }
        //判断是否有联网账号
        if (!isAccountBound()) {
            return;
        }
        startScanActivity();
    }

    /**
     * 是否有联网账号
     */
    private boolean isAccountBound() {
        // Returns true only when the account named by the inherited userName is usable on the
        // platform and has a phone or email. Each false path shows its own dialog, either login or
        // bind phone or email, before returning.
        boolean accountBound = false;
        //判断是否绑定了联网账号
        if (!DanaleUtils.isNetworkUsable(this, userName)) {
            //弹出登录对话框
            showLoginDialog();
        } else {
            //判断是否开启手机或邮箱
            if (DanaleUtils.hasPhoneOrEmail(userName)) {
                accountBound = true;
            } else {
                //弹出未开启手机或邮箱的对话框
                CustomizeDialog customizeDialog = new CustomizeDialog(this);
                customizeDialog.showSingleKnowBtnDialog(getString(R.string.need_bind_phone_or_email));
            }
        }
        return accountBound;
    }

    /**
     * The scan flow gets empty SSID and password strings, so the only value passed on from this
     * screen is the device id.
     */
    private void startScanActivity() {
        //跳转至扫码连接的页面
        Intent intent = new Intent(this, ScanAndLinkDanaleCameraActivity.class);
        //扫码连接 ssid 设置为空字符串
        intent.putExtra("ssid_key", "");
        //密码设置为空字符串
        intent.putExtra("password_key", "");
        //设备id
        intent.putExtra("danale_camera_deviceid_key", danaleDeviceId);
        startActivity(intent);
    }

    private int getProductImageRes(String addDeviceScheme) {
        int imageRes = R.drawable.bg_camera1;
        // Only the "camera/sc30pt" scheme has its own image; any other value, null included, keeps
        // bg_camera1.
        if ("camera/sc30pt".equals(addDeviceScheme)) {
            imageRes = R.drawable.bg_camera1_sc30pt;
        }
        return imageRes;
    }

    /**
     * 同意获取定位权限回调
     *
     * @param permissionName the permission name
     */
    @Override
    public void showPermissionGranted(String permissionName) {
        // Adds only a log line on top of the base handling of a granted permission.
        super.showPermissionGranted(permissionName);
        DebugLog.getDefault().info("同意获取定位权限");
    }

    /**
     * 拒绝获取定位权限回调
     *
     * @param permissionName the permission name
     * @param isPermanent    whether the denial is permanent
     */
    @Override
    public void showPermissionDenied(String permissionName, boolean isPermanent) {
        // Adds only a log line on top of the base handling of a refused permission.
        super.showPermissionDenied(permissionName, isPermanent);
        DebugLog.getDefault().info("拒绝获取定位权限");
    }

}
