package com.zenlavex.homemate.view.custom.datetimepicker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a date, and with showSpecificTime also the time of day; the choice goes to the handler as
 * "yyyy-MM-dd HH:mm".
 */
public class CustomDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    private final Activity activity;
    private final ResultHandler handler;
    private boolean specificTime;

    public CustomDatePicker(Activity activity, ResultHandler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void showSpecificTime(boolean show) {
        specificTime = show;
    }

    /**
     * The pickers of the platform do not wrap around, so there is nothing to turn off.
     */
    public void setIsLoop(boolean loop) {
    }

    /**
     * Opens the picker at time ("yyyy-MM-dd HH:mm"), or now when it cannot be read.
     */
    public void show(String time) {
        final Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(time));
        } catch (ParseException | NullPointerException e) {
            // starts at now
        }
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth);
                if (!specificTime) {
                    handler.handle(format.format(calendar.getTime()));
                    return;
                }
                new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        handler.handle(format.format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
