/*
 * Wires the fragment's four item views to its fields with ButterKnife and sends clicks on each of
 * them to onViewClicked through a debouncing listener. The constructor needs the inflated root
 * view. unbind undoes each step and may be called only once.
 */
package com.zenlavex.homemate.device.clotheshorse;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.view.custom.CustomItemView;

public class ClotheShorseSetFragment_ViewBinding implements Unbinder {
  private ClotheShorseSetFragment target;

  private View viewWindDryingTime;

  private View viewHeatDryingTime;

  private View viewSterilizingTime;

  private View viewLightingTime;

  @UiThread
  public ClotheShorseSetFragment_ViewBinding(final ClotheShorseSetFragment target, View source) {
    // The target is held so that unbind can clear its fields.
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, and the message names the
    // field and method involved.
    view = Utils.findRequiredView(source, R.id.itemWindDryingTime, "field 'itemWindDryingTime' and method 'onViewClicked'");
    // castView checks that the found view is a CustomItemView before it is assigned.
    target.itemWindDryingTime = Utils.castView(view, R.id.itemWindDryingTime, "field 'itemWindDryingTime'", CustomItemView.class);
    // The view is kept so that unbind can detach its click listener.
    viewWindDryingTime = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap cannot open the popup
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.itemHeatDryingTime, "field 'itemHeatDryingTime' and method 'onViewClicked'");
    target.itemHeatDryingTime = Utils.castView(view, R.id.itemHeatDryingTime, "field 'itemHeatDryingTime'", CustomItemView.class);
    viewHeatDryingTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.itemSterilizingTime, "field 'itemSterilizingTime' and method 'onViewClicked'");
    target.itemSterilizingTime = Utils.castView(view, R.id.itemSterilizingTime, "field 'itemSterilizingTime'", CustomItemView.class);
    viewSterilizingTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.itemLightingTime, "field 'itemLightingTime' and method 'onViewClicked'");
    target.itemLightingTime = Utils.castView(view, R.id.itemLightingTime, "field 'itemLightingTime'", CustomItemView.class);
    viewLightingTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ClotheShorseSetFragment target = this.target;
    // A second unbind fails here because target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemWindDryingTime = null;
    target.itemHeatDryingTime = null;
    target.itemSterilizingTime = null;
    target.itemLightingTime = null;

    // Detaching the listeners removes each view's reference to the anonymous listener, and through
    // it to the fragment.
    viewWindDryingTime.setOnClickListener(null);
    viewWindDryingTime = null;
    viewHeatDryingTime.setOnClickListener(null);
    viewHeatDryingTime = null;
    viewSterilizingTime.setOnClickListener(null);
    viewSterilizingTime = null;
    viewLightingTime.setOnClickListener(null);
    viewLightingTime = null;
  }
}
