package com.zenlavex.homemate.view.popup;

import android.app.Activity;

import com.zenlavex.anxinzhineng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a breaker's over-current protection: the current (1 A up to its rated current) and how
 * long it may last (1-60 minutes); the choice goes to the ITimeListener.
 */
public class ElectricDataSelectPopup extends TwoWheelPopup {
    private final int ratedCurrent;
    private final int electricValue;
    private final int electricTime;
    private ITimeListener timeListener;

    public interface ITimeListener {
        void onTimeReturn(int electric, int timeMinute);
    }

    /**
     * mainBreaker: a distribution box's main breaker (type 64) rather than a branch breaker.
     */
    public ElectricDataSelectPopup(Activity activity, int ratedCurrent, int electricValue, int electricTime,
                                   boolean mainBreaker) {
        super(activity);
        this.ratedCurrent = Math.max(1, ratedCurrent);
        this.electricValue = electricValue;
        this.electricTime = electricTime;
    }

    public void setTimeListener(ITimeListener listener) {
        timeListener = listener;
    }

    public void show() {
        List<String> currents = new ArrayList<String>();
        for (int i = 1; i <= ratedCurrent; i++) {
            currents.add(i + "A");
        }
        List<String> minutes = new ArrayList<String>();
        String unit = mCommonPopupContext.getString(R.string.time_minutes);
        for (int i = 1; i <= 60; i++) {
            minutes.add(i + unit);
        }
        showWheels("", currents, electricValue - 1, minutes, electricTime - 1);
    }

    @Override
    protected void onConfirm(int leftIndex, int rightIndex) {
        if (timeListener != null) {
            timeListener.onTimeReturn(leftIndex + 1, rightIndex + 1);
        }
    }
}
