/*
 * Builds a dialog with a date picker stacked over a 24-hour time picker, both seeded from one
 * millisecond value in the device's default time zone, and reports the chosen moment back in
 * milliseconds. The constructor only creates the dialog. The OK button's behaviour is wired in
 * show, after the dialog is on screen, so that the listener's answer can keep the dialog open. The
 * listener field is read at click time, so setTimeListener works whether it is called before or
 * after show.
 */
package com.zenlavex.homemate.view.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Picks an end time (date and time of day), starting at the given time in milliseconds. The
 * listener decides whether the time is taken; the picker stays open when it is not.
 */
public class LockTimeSelectPopup {
    private final AlertDialog dialog;
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private ITimeListener listener;

    public LockTimeSelectPopup(Activity activity, long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        datePicker = new DatePicker(activity);
        // Calendar months are 0-based, as DatePicker expects, so the month value passes straight
        // through.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(datePicker);
        content.addView(timePicker);
        // The positive button gets a null listener here and is taken over in show. A listener set
        // through the builder would let the dialog dismiss itself after every click, whatever the
        // answer.
        dialog = new AlertDialog.Builder(activity).setView(content)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, null).create();
    }

    public void setTimeListener(ITimeListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
        // getButton has no button to return until the dialog has been shown, so this must follow
        // dialog.show(). Setting the button's own click listener replaces the dialog's automatic
        // dismiss on OK, while cancel still closes it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar picked = Calendar.getInstance();
                picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getHour(), timePicker.getMinute(), 0);
                // With no listener, OK always closes. Otherwise only a true answer closes, and
                // false leaves the pickers up for another choice.
                if (listener == null || listener.onTimeReturn(picked.getTimeInMillis())) {
                    dialog.dismiss();
                }
            }
        });
    }

    public interface ITimeListener {
        /**
         * @return true to take the time and close
         */
        boolean onTimeReturn(long time);
    }
}
