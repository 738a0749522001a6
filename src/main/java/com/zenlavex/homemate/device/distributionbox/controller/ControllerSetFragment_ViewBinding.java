/*
 * Fills the fragment's annotated view fields from the inflated layout and routes clicks on the two
 * clickable rows to onViewClicked. ButterKnife.bind in onCreateView creates this binding, and the
 * fragment keeps it as its Unbinder. unbind nulls every field and removes both click listeners; a
 * second call throws.
 */
package com.zenlavex.homemate.device.distributionbox.controller;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.view.custom.CustomItemView;

public class ControllerSetFragment_ViewBinding implements Unbinder {
    private ControllerSetFragment target;

    /**
     * The two clickable views are kept so unbind can remove their listeners.
     */
    private View electricView;
    private View selfCheckTimeView;

    @UiThread
    public ControllerSetFragment_ViewBinding(final ControllerSetFragment target, View source) {
        this.target = target;

        View view;
        target.mCvPowerCheck = Utils.findRequiredViewAsType(source, R.id.cv_power_check, "field 'mCvPowerCheck'", CustomItemView.class);
        target.mCvElectricCheck = Utils.findRequiredViewAsType(source, R.id.cv_electric_check, "field 'mCvElectricCheck'", CustomItemView.class);
        // A required lookup fails with the given description when the layout lacks the id, so a
        // layout without any of these rows cannot be bound.
        view = Utils.findRequiredView(source, R.id.cv_electric_view, "field 'mCvElectricView' and method 'onViewClicked'");
        target.mCvElectricView = Utils.castView(view, R.id.cv_electric_view, "field 'mCvElectricView'", CustomItemView.class);
        electricView = view;
        // The debouncing listener drops clicks that arrive before it re-enables, which keeps a
        // double tap from opening two pickers.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mCvSelfCheckView = Utils.findRequiredViewAsType(source, R.id.cv_self_check, "field 'mCvSelfCheckView'", CustomItemView.class);
        view = Utils.findRequiredView(source, R.id.cv_self_check_time_view, "field 'mCvSelfCheckTime' and method 'onViewClicked'");
        target.mCvSelfCheckTime = Utils.castView(view, R.id.cv_self_check_time_view, "field 'mCvSelfCheckTime'", CustomItemView.class);
        selfCheckTimeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mTvSelfCheckTip = Utils.findRequiredViewAsType(source, R.id.selfcheckTv, "field 'mTvSelfCheckTip'", TextView.class);
        target.mSettingGroupLL = Utils.findRequiredViewAsType(source, R.id.settingGroupLL, "field 'mSettingGroupLL'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ControllerSetFragment target = this.target;
        // Clearing target first makes a second unbind throw instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCvPowerCheck = null;
        target.mCvElectricCheck = null;
        target.mCvElectricView = null;
        target.mCvSelfCheckView = null;
        target.mCvSelfCheckTime = null;
        target.mTvSelfCheckTip = null;
        target.mSettingGroupLL = null;

        // Removing the listeners means the kept views no longer reference the fragment after
        // unbinding.
        electricView.setOnClickListener(null);
        electricView = null;
        selfCheckTimeView.setOnClickListener(null);
        selfCheckTimeView = null;
    }
}
