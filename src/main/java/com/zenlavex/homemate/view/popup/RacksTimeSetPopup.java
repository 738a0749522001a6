package com.zenlavex.homemate.view.popup;

import android.app.Activity;
import android.view.View;

import com.zenlavex.anxinzhineng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a duration of hours (0-23) and minutes (0-59) for a clothes horse function; the result
 * goes to the OnTimeResultListener with the view it was opened for.
 */
public class RacksTimeSetPopup extends TwoWheelPopup {
    private OnTimeResultListener onTimeResultListener;
    private View view;

    public interface OnTimeResultListener {
        void timeResult(View view, int hours, int minutes);
    }

    public RacksTimeSetPopup(Activity activity) {
        super(activity);
    }

    public void setOnTimeResultListener(OnTimeResultListener listener) {
        onTimeResultListener = listener;
    }

    /**
     * hourMinute: the current {hours, minutes}.
     */
    public void show(View view, String title, int[] hourMinute) {
        this.view = view;
        showWheels(title, numbers(24, R.string.time_hours), hourMinute[0], numbers(60, R.string.time_minutes), hourMinute[1]);
    }

    private List<String> numbers(int count, int unitRes) {
        String unit = mCommonPopupContext.getString(unitRes);
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            values.add(i + unit);
        }
        return values;
    }

    @Override
    protected void onConfirm(int leftIndex, int rightIndex) {
        if (onTimeResultListener != null) {
            onTimeResultListener.timeResult(view, leftIndex, rightIndex);
        }
    }
}
