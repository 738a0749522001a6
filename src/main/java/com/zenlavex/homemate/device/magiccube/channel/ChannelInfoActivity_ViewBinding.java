package com.zenlavex.homemate.device.magiccube.channel;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.view.custom.CustomItemView;
import com.zenlavex.homemate.view.custom.NavigationBar;

/**
 * Connects ChannelInfoActivity's annotated fields and click handler to the views under a given
 * root: the constructor looks up each view by id, stores it on the activity, and routes taps on
 * both buttons to onViewClicked, while unbind reverses all of it exactly once. The two button
 * views are kept in fields here so their listeners can be removed later.
 */
public class ChannelInfoActivity_ViewBinding implements Unbinder {
  private ChannelInfoActivity target;

  private View saveButtonView;
  private View deleteButtonView;

  @UiThread
  public ChannelInfoActivity_ViewBinding(final ChannelInfoActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails at bind time if the layout lacks the id, and the quoted text
    // names the field in that error.
    target.nar = Utils.findRequiredViewAsType(source, R.id.nar, "field 'nar'", NavigationBar.class);
    target.civ_channel_name = Utils.findRequiredViewAsType(source, R.id.civ_channel_name, "field 'civ_channel_name'", CustomItemView.class);
    target.et_channel_number = Utils.findRequiredViewAsType(source, R.id.et_channel_number, "field 'et_channel_number'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'btn_save' and method 'onViewClicked'");
    target.btn_save = Utils.castView(view, R.id.btn_save, "field 'btn_save'", Button.class);
    saveButtonView = view;
    // ButterKnife's DebouncingOnClickListener ignores taps that arrive in quick succession before
    // passing the view to onViewClicked, which then switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'btn_delete' and method 'onViewClicked'");
    target.btn_delete = Utils.castView(view, R.id.btn_delete, "field 'btn_delete'", Button.class);
    deleteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChannelInfoActivity target = this.target;
    // A second unbind throws; target is cleared first so the binding counts as spent before fields
    // and listeners are released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nar = null;
    target.civ_channel_name = null;
    target.et_channel_number = null;
    target.btn_save = null;
    target.btn_delete = null;

    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    deleteButtonView.setOnClickListener(null);
    deleteButtonView = null;
  }
}
