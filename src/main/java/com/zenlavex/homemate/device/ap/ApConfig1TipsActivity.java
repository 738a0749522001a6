/*
 * Guides the user to join the device's own Wi-Fi hotspot, and closes itself once the phone is on
 * it. onCreate picks the target SSID from the add_device_scheme extra. The settings button opens
 * the system Wi-Fi settings for a result, and when that returns a NetChangeReceiver is registered.
 * onResume and each Wi-Fi CONNECTED broadcast both call checkApConnected; when the phone is on the
 * target network, it unregisters the receiver, returns result code 1 and finishes. The receiver is
 * also released in onDestroy, so it never outlives the activity.
 */
package com.zenlavex.homemate.device.ap;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.ap.ApConstants;
import com.zenlavex.homemate.ap.NetChangeReceiver;
import com.zenlavex.homemate.ap.WifiHelper;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.tencent.stat.StatService;

/**
 * Ap配置第一步，提示连接设备热点
 */
public class ApConfig1TipsActivity extends BaseActivity implements NetChangeReceiver.NetworkInfoListener {

    private static final String TAG = ApConfig1TipsActivity.class.getName();
    /**
     * Target hotspot name. It keeps the default constant unless the scheme is exactly
     * "socket/coco", which swaps in a fixed SSID literal.
     */
    private String apSsid = ApConstants.DEFAULT_SSID;

    private ImageView appLogoImageView;
    private TextView appNameTextView;
    private TextView apNameTextView;
    private Button goSettingButton;
    private NavigationBar navigationBar;

    private String addDeviceScheme;//指定添加设备方式

    private NetChangeReceiver netChangeReceiver;

    private String deviceTypeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_config1_tips_activity);
        Intent intent = getIntent();
        addDeviceScheme = intent.getStringExtra("add_device_scheme");
        // Missing extras become empty strings, so the equals check below never sees null.
        if (addDeviceScheme == null) {
            addDeviceScheme = "";
        }
        deviceTypeName = intent.getStringExtra("deviceTypeName");
        if (deviceTypeName == null) {
            deviceTypeName = "";
        }

        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        goSettingButton = (Button) findViewById(R.id.btnGoSetting);
        goSettingButton.setOnClickListener(this);

        apNameTextView = (TextView) findViewById(R.id.tvApName);
        appNameTextView = (TextView) findViewById(R.id.tvAppName);
        String app_name = mContext.getResources().getString(R.string.app_name);
        String text = String.format(mContext.getString(R.string.comeback_app), app_name);
        appNameTextView.setText(text);
        appLogoImageView = (ImageView) findViewById(R.id.ivApplog);
        appLogoImageView.setImageResource(R.drawable.app_logo);
        // Only the exact scheme "socket/coco" changes the SSID and the label. Any other value,
        // including the empty default, keeps the generic hotspot text.
        if (addDeviceScheme.equals("socket/coco")) {
            apSsid = "alink_ZENLAVEX";
            apNameTextView.setText(getString(R.string.coco_apname));

        } else {
            apNameTextView.setText(getString(R.string.wifi_apname));
        }

        findViewById(R.id.llNextStep).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so a user who comes back already connected finishes the
        // screen at once, without waiting for a broadcast.
        checkApConnected();
    }

    private void checkApConnected() {
        if (new WifiHelper(this).isInTargetNetwork(apSsid)) {
            // The receiver is released before finishing because this method can be reached from
            // the receiver's own onNetworkChanged callback.
            stopNetChangeListening();
            // Result code 1 tells the caller the hotspot was joined. The intent carries no extras.
            setResult(1, new Intent());
            finish();
        }
    }

    @Override
    public void onBarLeftClick(View v) {
        onBackPressed();
        super.onBarLeftClick(v);
    }

    @Override
    public void onBackPressed() {
        //"插座返回|添加CoCo|配网引导|返回"
        StatService.trackCustomKVEvent(mAppContext, getString(R.string.MTAClick_AddCoCo_ConnectionGuide_Back), null);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnGoSetting:
            case R.id.llNextStep:
                //"插座返回|添加CoCo|配网引导|去连接"
                StatService.trackCustomKVEvent(mAppContext, getString(R.string.MTAClick_AddCoCo_ConnectionGuide_ToConnect), null);
                try {
                    // Request code 1 is the one matched in onActivityResult. If the settings
                    // screen cannot be started, the catch only logs, and no listening begins.
                    startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), 1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DebugLog.getComm().errorTrace(ex);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // The result code and data are ignored. Only the return from the settings screen
            // matters; it starts listening for network changes.
            startNetChangeListening();
        }
    }

    private void startNetChangeListening() {
        // Unregistering first keeps at most one receiver registered when the settings screen is
        // opened several times.
        stopNetChangeListening();
        netChangeReceiver = new NetChangeReceiver(this);
        netChangeReceiver.register(this);
    }

    private void stopNetChangeListening() {
        if (netChangeReceiver != null) {
            netChangeReceiver.unregister();
            netChangeReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopNetChangeListening();
    }

    @Override
    public void onNetworkChanged(NetworkInfo networkInfo) {
        // Only Wi-Fi connections that reach CONNECTED trigger a check. Null info, other network
        // types and disconnects are ignored.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                checkApConnected();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key-down is consumed here instead of being passed to the superclass.
                // The navigation bar's left button still reaches onBackPressed.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
