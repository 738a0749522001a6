/*
 * Runs the last stage of access-point set-up in one of two passes, chosen by whether the
 * "entityDevice" extra is present when start runs. Without it, an ApConnector joins the access
 * point, and on credentials the flow moves to ApConfig2Activity with the same extras plus the
 * gateway address; a failed join or a timeout opens ApConfig1TipsActivity instead. With it, the
 * Wi-Fi extras and this listener go to the shared ApConfigManager, whose callbacks here update the
 * tip text. onSetupSuccess starts bindTask, which polls the network once a second before
 * bindDevice runs. Each failure path shows the retry button, and the retry button reruns start.
 */
package com.zenlavex.homemate.device.ap;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.ap.ApConnector;
import com.zenlavex.homemate.ap.ApConstants;
import com.zenlavex.homemate.ap.EntityDevice;
import com.zenlavex.homemate.ap.WifiHelper;
import com.zenlavex.homemate.bo.UserGatewayBind;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.model.DeviceBindRequest;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;

import java.util.ArrayList;

/**
 * Last step of the access-point set-up. Without a queried device ("entityDevice") it joins the
 * device's access point and hands over to ApConfig2Activity, which queries the device. With one, it
 * gives the device the home Wi-Fi through ApConfigManager, waits for the phone to be back online and
 * binds the device (its MAC) to the family.
 */
public class ApBindActivity extends BaseActivity implements ApConfigManager.ApConfigListener {
    /**
     * Request code for ApConfig1TipsActivity; onActivityResult acts only on results that carry it.
     */
    private static final int REQUEST_JOIN_AP = 1;
    /**
     * Checks for the phone being back online, one a second, before the bind is sent anyway.
     */
    private static final int MAX_NETWORK_CHECKS = 20;

    private TextView tipTextView;
    private View retryView;
    private String apSsid;
    private EntityDevice device;
    private ApConfigManager apConfigManager;
    private ApConnector apConnector;
    private DeviceBindRequest bindRequest;
    private final Handler handler = new Handler();
    /**
     * Counts bindTask runs since onSetupSuccess reset it to 0. With MAX_NETWORK_CHECKS at 20, the
     * bind is sent on the 20th run at the latest, which is about 19 seconds after the first run.
     */
    private int networkChecks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_bind);
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setCenterTitleText(getIntent().getStringExtra("deviceTypeName"));
        tipTextView = (TextView) findViewById(R.id.tipTextView);
        retryView = findViewById(R.id.retryButton);
        retryView.setOnClickListener(this);
        // The access point to join; without the extra, ApConstants.DEFAULT_SSID is used both for
        // the join and for connectAp.
        apSsid = getIntent().getStringExtra("default_ssid");
        if (apSsid == null) {
            apSsid = ApConstants.DEFAULT_SSID;
        }
        // Decides which path start takes; onDeviceInfo can later replace it with the device that
        // ApConfigManager reports.
        device = (EntityDevice) getIntent().getSerializableExtra("entityDevice");
        apConfigManager = ApConfigManager.getInstance();
        start();
    }

    private void start() {
        retryView.setVisibility(View.GONE);
        tipTextView.setText(R.string.ap_config_connecting_device);
        if (device == null) {
            joinAp();
        } else {
            // The Wi-Fi name, password and security type, and then this listener, are handed to
            // the shared ApConfigManager before connectAp, so its callbacks below land on this
            // page.
            apConfigManager.setWifiInfo(getIntent().getStringExtra("oldSSID"), getIntent().getStringExtra("password"),
                    getIntent().getStringExtra("securityType"));
            apConfigManager.setApConfigListener(this);
            apConfigManager.connectAp(apSsid);
        }
    }

    /**
     * Joins the device's access point, then lets ApConfig2Activity query the device at the access
     * point's gateway address.
     */
    private void joinAp() {
        apConnector = new ApConnector(this) {
            @Override
            public void onConnecting() {
            }

            @Override
            public void onCredentials(String ssid, String gatewayIp) {
                // Copies this activity's intent, so every extra (Wi-Fi details, type name, scheme)
                // travels on, and adds the gateway address as "ip". This page then finishes, so
                // back does not return to it.
                Intent intent = new Intent(getIntent());
                intent.setClass(ApBindActivity.this, ApConfig2Activity.class);
                intent.putExtra("ip", gatewayIp);
                startActivity(intent);
                finish();
            }

            @Override
            public void onConnectFailed() {
                openJoinTips();
            }

            @Override
            public void onDeviceResponse(String result) {
            }

            @Override
            public void onTimeout() {
                // The connector is cancelled before the tips page opens; onConnectFailed opens the
                // tips page without cancelling it.
                cancel();
                openJoinTips();
            }
        };
        apConnector.connect(apSsid);
    }

    private void openJoinTips() {
        // Callbacks may arrive after the page has closed; in that case the tips page is not
        // started.
        if (isFinishingOrDestroyed()) {
            return;
        }
        Intent intent = new Intent(this, ApConfig1TipsActivity.class);
        intent.putExtra("add_device_scheme", getIntent().getStringExtra("add_device_scheme"));
        intent.putExtra("deviceTypeName", getIntent().getStringExtra("deviceTypeName"));
        startActivityForResult(intent, REQUEST_JOIN_AP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_JOIN_AP) {
            // Result code 1 from the tips page restarts the whole flow. Any other code, including
            // a cancel, shows the connection error with the retry button.
            if (resultCode == 1) {
                start();
            } else {
                showFailure(R.string.ap_config_connect_error);
            }
        }
    }

    private void showFailure(int resId) {
        tipTextView.setText(resId);
        retryView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.retryButton) {
            start();
        }
    }

    @Override
    public void onWifiList(ArrayList<Object> list) {
        // The device never saw the home Wi-Fi in its own scan.
        showFailure(R.string.ap_config_wifi_not_found);
    }

    @Override
    public void onDeviceInfo(EntityDevice device) {
        this.device = device;
    }

    @Override
    public void onApConnected() {
        tipTextView.setText(R.string.ap_config_sending_wifi);
    }

    @Override
    public void onApConnectTimeout() {
        openJoinTips();
    }

    @Override
    public void onSendFail() {
        showFailure(R.string.ap_config_connect_error);
    }

    @Override
    public void onSetupSuccess() {
        tipTextView.setText(R.string.ap_config_binding);
        networkChecks = 0;
        // Runs the first check at once; the counter is reset so that a repeated setup again gets
        // the full 20 checks.
        handler.post(bindTask);
    }

    @Override
    public void onConfigComplete() {
        tipTextView.setText(R.string.ap_config_wifi_sent);
    }

    @Override
    public void onException() {
        showFailure(R.string.ap_config_connect_error);
    }

    @Override
    public void onNoResponse() {
        showFailure(R.string.ap_config_connect_error);
    }

    /**
     * Binds the device once the phone has left the device's access point (which has no internet
     * access, and which the phone leaves a moment after the home Wi-Fi is picked) and is back online.
     */
    private final Runnable bindTask = new Runnable() {
        @Override
        public void run() {
            networkChecks++;
            // Waits while the phone is offline or still on the device's access point. For example,
            // if it is still offline on run 5, the check repeats one second later; if it is online
            // on another network by run 3, the bind starts straight away.
            if ((!NetUtils.isNetworkAvailable(mAppContext) || new WifiHelper(mAppContext).isInTargetNetwork(apSsid))
                    && networkChecks < MAX_NETWORK_CHECKS) {
                handler.postDelayed(this, 1000);
                return;
            }
            bindDevice();
        }
    };

    private void bindDevice() {
        DebugLog.getAp().info("bindDevice()-device:" + device);
        bindRequest = new DeviceBindRequest() {
            @Override
            public void onBindResult(String deviceId, long serial, int result, UserGatewayBind data) {
                // The bind may answer after the page is gone; the UI is then left alone.
                if (isFinishingOrDestroyed()) {
                    return;
                }
                // Result 0 means success: a toast, the main screen, and this page closes. Any
                // other code shows that error and the bind-failure text with retry, and retry
                // reruns start from the top.
                if (result == 0) {
                    ToastUtil.showToastResId(R.string.ap_config_bind_success);
                    startMainActivity();
                    finish();
                } else {
                    ToastUtil.showErrorCode(result);
                    showFailure(R.string.ap_config_bind_fail);
                }
            }
        };
        // Uses the device from the extra or from the latest onDeviceInfo report; its MAC and
        // software version go into the request.
        bindRequest.bind(mAppContext, device.getMac(), device.getSoftwareVersion());
    }

    @Override
    protected void onDestroy() {
        // Drops pending bindTask runs, stops the connector and any bind in progress, and detaches
        // from the shared ApConfigManager, so no callback reaches a destroyed page.
        handler.removeCallbacksAndMessages(null);
        if (apConnector != null) {
            apConnector.cancel();
        }
        if (bindRequest != null) {
            bindRequest.stopBind();
        }
        apConfigManager.setApConfigListener(null);
        super.onDestroy();
    }
}
