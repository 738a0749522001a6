/*
 * Queries the current family's unbound devices and shows their count in a text view, which stays
 * hidden while there are none. The constructor hides the view. Each refresh cancels any open query
 * and starts a new one, and that query's reply sets the view's visibility and text. release
 * cancels the open query.
 */
package com.zenlavex.homemate.device.unbind;

import android.view.View;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.DeviceQueryUnbind;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.model.DeviceUnbindQueryModel;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.util.CollectionUtil;

import java.util.ArrayList;

/**
 * On the add-device page: asks the server for the account's devices that are in no family yet
 * (cmd 66) and shows how many there are in the given text view (hidden when there are none).
 */
public class UnbindDeviceHelper {
    private final BaseActivity activity;
    private final TextView unbindDeviceTextView;
    private DeviceUnbindQueryModel queryModel;

    public UnbindDeviceHelper(BaseActivity activity, TextView unbindDeviceTextView) {
        this.activity = activity;
        this.unbindDeviceTextView = unbindDeviceTextView;
        unbindDeviceTextView.setVisibility(View.GONE);
    }

    public void refresh() {
        if (queryModel != null) {
            queryModel.cancel();
        }
        queryModel = new DeviceUnbindQueryModel(activity.getApplicationContext()) {
            @Override
            public void onDeviceUnbindListResult(ArrayList<DeviceQueryUnbind> unbinds, long serial, int result) {
                // A reply that arrives after the activity is finishing or destroyed leaves the
                // view untouched.
                if (activity.isFinishingOrDestroyed()) {
                    return;
                }
                // A failed query counts as none, so the view is hidden. For example, result 0 with
                // three devices makes the view visible with the count string formatted with 3.
                boolean any = result == 0 && !CollectionUtil.isEmpty(unbinds);
                unbindDeviceTextView.setVisibility(any ? View.VISIBLE : View.GONE);
                if (any) {
                    unbindDeviceTextView.setText(activity.getString(R.string.device_unbind_count, unbinds.size()));
                }
            }
        };
        queryModel.queryUnbinds(activity.getApplicationContext(), false, FamilyManager.getCurrentFamilyId());
    }

    public void release() {
        if (queryModel != null) {
            queryModel.cancel();
        }
    }
}
