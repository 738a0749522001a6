/*
 * Opens a ZigBee search on the hub with the given uid and, once the hub reports the search is
 * open, moves to AddZigBeeActivity. A DeviceSearchRequest is built on the first startAdding and
 * reused afterwards; its callbacks keep AddZigBeeActivity.isAdding in step and dismiss the
 * caller's dialog. stopAdding only stops result handling, while cancelAdding also closes the
 * search.
 */
package com.zenlavex.homemate.device.hub;

import android.content.Context;
import android.content.Intent;

import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.device.manage.add.AddZigBeeActivity;
import com.zenlavex.homemate.model.DeviceSearchRequest;
import com.zenlavex.homemate.util.ToastUtil;

/**
 * Hub配对zigbee子设备的辅助类
 */
public class ZigBeeAddHelper {
    private BaseActivity activity;
    private Context context;
    private String uid;

    private DeviceSearchRequest processor;

    public ZigBeeAddHelper(BaseActivity activity, String uid) {
        this.activity = activity;
        context = activity.getApplicationContext();
        this.uid = uid;
    }

    public void startAdding() {
        if (processor == null) {
            createProcessor();
        }
        processor.open(uid, true);
    }

    public void stopAdding() {
        if (processor != null) {
            processor.stopProcessResult();
        }
    }

    public void cancelAdding() {
        if (processor != null) {
            processor.stopProcessResult();
            processor.close();
        }
    }

    private void createProcessor() {
        processor = new DeviceSearchRequest(context, uid) {

            @Override
            public void onOpenSuccess() {
                if (isActivityAlive()) {
                    // The flag is set before launching; action type 2 and request code 1 route the
                    // result back to the calling activity's onActivityResult.
                    AddZigBeeActivity.isAdding = true;
                    activity.dismissDialog();
                    Intent intent = new Intent(context, AddZigBeeActivity.class);
                    intent.putExtra("VICENTER_ADD_ACTION_TYPE", 2);
                    activity.startActivityForResult(intent, 1);
                }
            }

            @Override
            public void onCloseSuccess() {
                // Cleared on close whatever the activity's state, unlike onOpenSuccess and
                // onError.
                AddZigBeeActivity.isAdding = false;
            }

            @Override
            public void onError(int result) {
                // When the activity is finishing or destroyed, all of this is skipped, so isAdding
                // is left unchanged.
                if (isActivityAlive()) {
                    AddZigBeeActivity.isAdding = false;
                    activity.dismissDialog();
                    ToastUtil.showErrorCode(result);
                }
            }
        };
    }

    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishingOrDestroyed();
    }
}
