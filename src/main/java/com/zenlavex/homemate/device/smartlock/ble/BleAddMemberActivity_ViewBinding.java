/*
 * Connects the three views of BleAddMemberActivity to its fields and clears them again. The
 * constructor looks up each view by id in the given root and assigns the activity's
 * package-private fields. unbind nulls those fields and the stored target, so a second unbind
 * throws IllegalStateException.
 */
package com.zenlavex.homemate.device.smartlock.ble;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlavex.anxinzhineng.R;

public class BleAddMemberActivity_ViewBinding implements Unbinder {
    private BleAddMemberActivity target;

    @UiThread
    public BleAddMemberActivity_ViewBinding(BleAddMemberActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if a view with that id is missing or has a different type;
        // the quoted field name appears in that error message.
        target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
        target.ll_add_temp_user = Utils.findRequiredViewAsType(source, R.id.ll_add_temp_user, "field 'll_add_temp_user'", LinearLayout.class);
        target.tv_add_temp_user = Utils.findRequiredViewAsType(source, R.id.tv_add_temp_user, "field 'tv_add_temp_user'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BleAddMemberActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;
        target.ll_add_temp_user = null;
        target.tv_add_temp_user = null;
    }
}
