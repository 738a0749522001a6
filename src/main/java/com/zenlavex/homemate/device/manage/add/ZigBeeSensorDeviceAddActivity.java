package com.zenlavex.homemate.device.manage.add;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.device.hub.ZigBeeAddHelper;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.util.CollectionUtil2;
import com.zenlavex.homemate.util.ToastUtil;

import java.util.List;

/**
 * Adding a Zigbee sensor (smoke, CO, water, temperature, button): after the preparation steps,
 * Next opens the family's hub for joining (AddZigBeeActivity shows what joins).
 */
public class ZigBeeSensorDeviceAddActivity extends ZigBeeDeviceAddActivity {
    private ZigBeeAddHelper addHelper;

    @Override
    protected void startConfig() {
        List<String> hubUids = FamilyManager.getCurrentGatewayUids();
        if (CollectionUtil2.isEmpty(hubUids)) {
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
