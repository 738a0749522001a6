/*
 * Inflates a layout with three number pickers and confirm and cancel views, sets each picker's
 * range and start value, then shows it through CommonPopup. The popup is its own click listener.
 * Confirm passes the three current values to selectTime, which does nothing here and is meant to
 * be overridden. Confirm does not dismiss the popup. The pickers are only created in show, so
 * onClick depends on show having run first.
 */
package com.zenlavex.homemate.view.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;

/**
 * Picks a duration in hours, minutes and seconds at the bottom of the screen; OK hands it to
 * selectTime.
 */
public class SelectTimePopup extends CommonPopup implements View.OnClickListener {
    private final Context context;
    private NumberPicker hourPicker, minutePicker, secondPicker;

    public SelectTimePopup(Context context) {
        this.context = context;
    }

    public void show(String title, int hours, int minutes, int seconds) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_select_time, null);
        ((TextView) contentView.findViewById(R.id.tv_title)).setText(title);
        hourPicker = picker(contentView, R.id.np_hour, 23, hours);
        minutePicker = picker(contentView, R.id.np_minute, 59, minutes);
        secondPicker = picker(contentView, R.id.np_second, 59, seconds);
        contentView.findViewById(R.id.tv_confirm).setOnClickListener(this);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        show(context, contentView, true);
    }

    private NumberPicker picker(View contentView, int id, int max, int value) {
        NumberPicker picker = (NumberPicker) contentView.findViewById(id);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        // Out-of-range start values are clamped to the range. For example, hours 30 becomes 23 and
        // -5 becomes 0.
        picker.setValue(Math.max(0, Math.min(max, value)));
        return picker;
    }

    @Override
    public void onClick(View v) {
        // Only confirm and cancel are registered, so any view other than confirm dismisses the
        // popup.
        if (v.getId() == R.id.tv_confirm) {
            selectTime(hourPicker.getValue(), minutePicker.getValue(), secondPicker.getValue());
        } else {
            dismiss();
        }
    }

    /**
     * The picked duration.
     */
    public void selectTime(int hours, int minutes, int seconds) {
    }
}
