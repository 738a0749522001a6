/*
 * Binds the status fragment's views into its fields and routes clicks on eight views to its
 * onViewClicked. The constructor looks up each required view under the given root; unbind later
 * clears the fields and click listeners. The constructor must run before the fragment touches any
 * bound field, and unbind may run only once.
 */
package com.zenlavex.homemate.device.smartlock.ble.status;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.view.custom.NavigationBar;

public class BleLockFragmentNew_ViewBinding implements Unbinder {
    /**
     * The eight views whose clicks go to onViewClicked; tv_record, tv_auth and
     * tv_t1_header_solution1 are also bound as fields, so they are looked up twice.
     */
    private static final int[] CLICK_IDS = {R.id.tv_call_police, R.id.tv_ignore, R.id.tv_auth, R.id.tv_t1_header_solution1, R.id.tv_t1_header_solution2, R.id.tv_record, R.id.iv_no_hub_tip, R.id.iv_low_battery_tip_close};

    /**
     * Set to null by unbind, which marks the bindings as cleared.
     */
    private BleLockFragmentNew target;

    /**
     * Holds each clicked view at the same index as its id, so unbind can remove its listener.
     */
    private final View[] clickViews = new View[CLICK_IDS.length];

    /**
     * Each lookup throws if its id is missing under source or the view has the wrong type, so a
     * layout lacking any of these views fails here.
     */
    @UiThread
    public BleLockFragmentNew_ViewBinding(final BleLockFragmentNew target, View source) {
        this.target = target;

        target.navigationBar = Utils.findRequiredViewAsType(source, R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
        target.tv_danger_type_title = Utils.findRequiredViewAsType(source, R.id.tv_danger_type_title, "field 'tv_danger_type_title'", TextView.class);
        target.tv_danger_type_solve = Utils.findRequiredViewAsType(source, R.id.tv_danger_type_solve, "field 'tv_danger_type_solve'", TextView.class);
        target.tv_t1_header_tip2 = Utils.findRequiredViewAsType(source, R.id.tv_t1_header_tip2, "field 'tv_t1_header_tip2'", TextView.class);
        // The field name differs from its id: mDangerHeaderLayout takes R.id.ll_tl_status_danger.
        target.mDangerHeaderLayout = Utils.findRequiredViewAsType(source, R.id.ll_tl_status_danger, "field 'mDangerHeaderLayout'", LinearLayout.class);
        target.ll_records = Utils.findRequiredViewAsType(source, R.id.ll_records, "field 'll_records'", LinearLayout.class);
        target.tv_record = Utils.findRequiredViewAsType(source, R.id.tv_record, "field 'tv_record'", TextView.class);
        target.iv_t1_header_alarm_icon = Utils.findRequiredViewAsType(source, R.id.iv_t1_header_alarm_icon, "field 'iv_t1_header_alarm_icon'", ImageView.class);
        target.iv_t1_header_bg = Utils.findRequiredViewAsType(source, R.id.iv_t1_header_bg, "field 'iv_t1_header_bg'", ImageView.class);
        target.ll_t1_header_solution2 = Utils.findRequiredViewAsType(source, R.id.ll_t1_header_solution2, "field 'll_t1_header_solution2'", LinearLayout.class);
        target.tv_t1_header_solution1 = Utils.findRequiredViewAsType(source, R.id.tv_t1_header_solution1, "field 'tv_t1_header_solution1'", TextView.class);
        target.ll_t1_header_content = Utils.findRequiredViewAsType(source, R.id.ll_t1_header_content, "field 'll_t1_header_content'", LinearLayout.class);
        target.tv_time_danger = Utils.findRequiredViewAsType(source, R.id.tv_time_danger, "field 'tv_time_danger'", TextView.class);
        target.fl_t1_status_header = Utils.findRequiredViewAsType(source, R.id.fl_t1_status_header, "field 'fl_t1_status_header'", RelativeLayout.class);
        target.ll_tl_status_no_hub = Utils.findRequiredViewAsType(source, R.id.ll_tl_status_no_hub, "field 'll_tl_status_no_hub'", RelativeLayout.class);
        target.ll_t1_header_call_police = Utils.findRequiredViewAsType(source, R.id.ll_t1_header_call_police, "field 'll_t1_header_call_police'", LinearLayout.class);
        target.tv_auth = Utils.findRequiredViewAsType(source, R.id.tv_auth, "field 'tv_auth'", TextView.class);
        // line1 through line4, view_compat1 and title_top_view are bound as plain View, with no
        // type check.
        target.line1 = Utils.findRequiredView(source, R.id.line1, "field 'line1'");
        target.view_compat1 = Utils.findRequiredView(source, R.id.view_compat1, "field 'view_compat1'");
        target.line2 = Utils.findRequiredView(source, R.id.line2, "field 'line2'");
        target.line3 = Utils.findRequiredView(source, R.id.line3, "field 'line3'");
        target.line4 = Utils.findRequiredView(source, R.id.line4, "field 'line4'");
        target.tv_t1_normal_status1 = Utils.findRequiredViewAsType(source, R.id.tv_t1_normal_status1, "field 'tv_t1_normal_status1'", TextView.class);
        target.tv_t1_normal_status2 = Utils.findRequiredViewAsType(source, R.id.tv_t1_normal_status2, "field 'tv_t1_normal_status2'", TextView.class);
        target.tv_t1_normal_status3 = Utils.findRequiredViewAsType(source, R.id.tv_t1_normal_status3, "field 'tv_t1_normal_status3'", TextView.class);
        target.title_top_view = Utils.findRequiredView(source, R.id.title_top_view, "field 'title_top_view'");
        target.rl_icon_parent = Utils.findRequiredViewAsType(source, R.id.rl_icon_parent, "field 'rl_icon_parent'", RelativeLayout.class);
        target.ll_lock_status = Utils.findRequiredViewAsType(source, R.id.ll_lock_status, "field 'll_lock_status'", LinearLayout.class);
        target.t1_alarm_wave1 = Utils.findRequiredViewAsType(source, R.id.t1_alarm_wave1, "field 't1_alarm_wave1'", ImageView.class);
        target.t1_alarm_wave2 = Utils.findRequiredViewAsType(source, R.id.t1_alarm_wave2, "field 't1_alarm_wave2'", ImageView.class);
        target.t1_alarm_wave3 = Utils.findRequiredViewAsType(source, R.id.t1_alarm_wave3, "field 't1_alarm_wave3'", ImageView.class);
        target.ll_low_battery = Utils.findRequiredViewAsType(source, R.id.ll_low_battery, "field 'll_low_battery'", LinearLayout.class);

        for (int i = 0; i < CLICK_IDS.length; i++) {
            clickViews[i] = Utils.findRequiredView(source, CLICK_IDS[i], "method 'onViewClicked'");
            // The debouncing listener turns a burst of quick taps into one call.
            clickViews[i].setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    // Every listed view calls the same method; onViewClicked tells them apart by
                    // the view it receives.
                    target.onViewClicked(v);
                }
            });
        }
    }

    /**
     * A second call throws IllegalStateException, because the first one already set target to
     * null.
     */
    @Override
    @CallSuper
    public void unbind() {
        // Copies target to a local before clearing the field, so the rest of the method can still
        // reach the fragment.
        BleLockFragmentNew target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields keeps the fragment from holding the old view tree after unbind.
        target.navigationBar = null;
        target.tv_danger_type_title = null;
        target.tv_danger_type_solve = null;
        target.tv_t1_header_tip2 = null;
        target.mDangerHeaderLayout = null;
        target.ll_records = null;
        target.tv_record = null;
        target.iv_t1_header_alarm_icon = null;
        target.iv_t1_header_bg = null;
        target.ll_t1_header_solution2 = null;
        target.tv_t1_header_solution1 = null;
        target.ll_t1_header_content = null;
        target.tv_time_danger = null;
        target.fl_t1_status_header = null;
        target.ll_tl_status_no_hub = null;
        target.ll_t1_header_call_police = null;
        target.tv_auth = null;
        target.line1 = null;
        target.view_compat1 = null;
        target.line2 = null;
        target.line3 = null;
        target.line4 = null;
        target.tv_t1_normal_status1 = null;
        target.tv_t1_normal_status2 = null;
        target.tv_t1_normal_status3 = null;
        target.title_top_view = null;
        target.rl_icon_parent = null;
        target.ll_lock_status = null;
        target.t1_alarm_wave1 = null;
        target.t1_alarm_wave2 = null;
        target.t1_alarm_wave3 = null;
        target.ll_low_battery = null;

        // Each slot was filled by the constructor, so every entry here is non-null on the first
        // unbind.
        for (int i = 0; i < clickViews.length; i++) {
            clickViews[i].setOnClickListener(null);
            clickViews[i] = null;
        }
    }
}
