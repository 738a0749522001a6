/*
 * Offers two ways to add a remote for the device type read from the intent: match one from a brand
 * list, or open the naming screen to copy an existing one. Matching picks the brand screen by type
 * and country and keeps this screen open. Copying finishes this screen after starting the next
 * one.
 */
package com.zenlavex.homemate.device.magiccube.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.device.control.BaseControlActivity;
import com.zenlavex.homemate.prefs.AllOneStore;

/**
 * 匹配或者复制遥控界面
 */
public class RemoteMatchOrCopyActivity extends BaseControlActivity {
    /**
     * Read from the deviceType extra, -1 when missing.
     */
    private int deviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_remote_control);
       isShouldFinish = true;
        deviceType = getIntent().getIntExtra("deviceType", -1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_match_remote_control:
                //匹配遥控添加设备
                openBrandListByType(deviceType);
                break;
            case R.id.ll_copy_remote_control:
                //复制遥控
                Intent intent = new Intent(this, RemoteNameAddActivity.class);
                intent.putExtra("device", device);
                // false marks this as a copied remote rather than a custom one.
                intent.putExtra("is_add_custom_remote_control", false);
                intent.putExtra("deviceType", deviceType);
                startActivity(intent);
                finish();
                break;
        }
    }


    private void openBrandListByType(int deviceType) {
        // Type 32 goes to StbBrandListActivity when the device's stored country is CN, ignoring
        // case, and otherwise to DeviceBrandListActivity with isGetRemoteSTB set. Type 6 goes
        // straight to DeviceBrandListActivity. Any other type, including -1, starts nothing.
        switch (deviceType) {
            case 32://机顶盒
                if ("CN".equalsIgnoreCase(AllOneStore.getCountryCode(device.getUid()))) {
                    Intent intent = new Intent(this, StbBrandListActivity.class);
                    intent.putExtra("device", device);
                    intent.putExtra("deviceType", deviceType);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, DeviceBrandListActivity.class);
                    intent.putExtra("device", device);
                    intent.putExtra("isGetRemoteSTB", true);
                    intent.putExtra("deviceType", deviceType);
                    startActivity(intent);
                }
                break;
            case 6:
                Intent intent = new Intent(this, DeviceBrandListActivity.class);
                intent.putExtra("device", device);
                intent.putExtra("deviceType", deviceType);
                startActivity(intent);
                break;
        }
    }
}
