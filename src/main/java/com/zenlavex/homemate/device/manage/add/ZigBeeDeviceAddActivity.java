package com.zenlavex.homemate.device.manage.add;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.device.hub.ZigBeeAddHelper;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.ToastUtil;

import java.util.List;

/**
 * First page of adding a device ("deviceTypeName", "productType" extras): how to get the device
 * ready, then Next starts the configuration: a Zigbee device joins through the family's hub, whose
 * join mode is opened (AddZigBeeActivity shows what joins). A device of another kind overrides it.
 */
public class ZigBeeDeviceAddActivity extends BaseActivity {
    protected String deviceTypeName;
    private ZigBeeAddHelper addHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zigbee_device_add);
        deviceTypeName = getIntent().getStringExtra("deviceTypeName");
        ((TextView) findViewById(R.id.tv_device_type_name)).setText(deviceTypeName);
        findViewById(R.id.nextButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.nextButton) {
            startConfig();
        }
    }

    protected void startConfig() {
        List<String> hubUids = FamilyManager.getCurrentGatewayUids();
        if (CollectionUtil.isEmpty(hubUids)) {
            ToastUtil.showToast(getString(R.string.no_hub_tip));
            return;
        }
        if (addHelper == null) {
            addHelper = new ZigBeeAddHelper(this, hubUids.get(0));
        }
        showDialog();
        addHelper.startAdding();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (addHelper != null) {
            addHelper.stopAdding();
        }
    }
}
