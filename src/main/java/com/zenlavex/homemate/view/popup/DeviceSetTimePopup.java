/*
 * Wraps the platform time picker dialog: show opens it at the given time and clock format with a
 * title, and the chosen time goes to the subclass's onSetTime.
 */
package com.zenlavex.homemate.view.popup;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.widget.TimePicker;

/**
 * Picks an hour and minute, shown with a title; the choice goes to onSetTime.
 */
public abstract class DeviceSetTimePopup {
    private final Activity activity;
    private final boolean cancelable;

    public DeviceSetTimePopup(Activity activity, boolean cancelable) {
        this.activity = activity;
        this.cancelable = cancelable;
    }

    public void show(String title, int hour, int minute, boolean is24) {
        TimePickerDialog dialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                onSetTime(hourOfDay, minuteOfHour);
            }
        }, hour, minute, is24);
        dialog.setTitle(title);
        // When cancelable is false, back press leaves the dialog open.
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public abstract void onSetTime(int hour, int minute);
}
