/*
 * Base for Danale screens that, in onCreate, takes the Device from the "device" intent extra, so
 * subclasses can use the device field after calling super.onCreate.
 */
package com.zenlavex.homemate.device.danale;

import android.content.Intent;
import android.os.Bundle;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.BaseActivity;

import java.io.Serializable;

public class DanaleBaseActivity extends BaseActivity {
    protected Device device;
    protected com.danale.video.sdk.platform.entity.Device platformDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadDeviceFromIntent();
    }
    private void loadDeviceFromIntent() {
        Intent intent = getIntent();
        Serializable extra = intent.getSerializableExtra("device");
        // A missing extra, or one of another type, leaves device null.
        if (extra != null && extra instanceof Device) {
            device = (Device) extra;
        }
    }
}
