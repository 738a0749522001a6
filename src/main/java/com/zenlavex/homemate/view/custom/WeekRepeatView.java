package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.zenlavex.anxinzhineng.R;

/**
 * Seven day boxes, Monday to Sunday, for the days a plan repeats on. The week is a bit set (Monday
 * bit 0 ... Sunday bit 6, see WeekUtil); each change by the user is reported with the new week.
 */
public class WeekRepeatView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    public interface OnSelectWeekListener {
        void onSelectWeek(int week);
    }

    private final CheckBox[] dayBoxes = new CheckBox[7];
    private OnSelectWeekListener listener;
    private boolean refreshing;

    public WeekRepeatView(Context context) {
        this(context, null);
    }

    public WeekRepeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        String[] names = context.getResources().getStringArray(R.array.weeks_message_en);
        for (int day = 0; day < 7; day++) {
            dayBoxes[day] = new CheckBox(context);
            dayBoxes[day].setText(names[day]);
            dayBoxes[day].setOnCheckedChangeListener(this);
            addView(dayBoxes[day], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * The kind of plan shown; there is one layout for every kind.
     */
    public void setContentType(int contentType) {
    }

    public void setOnSelectWeekListener(OnSelectWeekListener listener) {
        this.listener = listener;
    }

    public void setStatus(boolean enabled) {
        setAllCheckBoxClickable(enabled);
    }

    public void setAllCheckBoxClickable(boolean clickable) {
        for (CheckBox box : dayBoxes) {
            box.setEnabled(clickable);
        }
    }

    /**
     * Shows week; with notify the listener hears of it too.
     */
    public void refresh(int week, boolean notify) {
        checkChangeRefresh(week);
        if (notify && listener != null) {
            listener.onSelectWeek(week);
        }
    }

    /**
     * Shows week without telling the listener.
     */
    public void checkChangeRefresh(int week) {
        refreshing = true;
        for (int day = 0; day < 7; day++) {
            dayBoxes[day].setChecked((week & (1 << day)) != 0);
        }
        refreshing = false;
    }

    private int getWeek() {
        int week = 0;
        for (int day = 0; day < 7; day++) {
            if (dayBoxes[day].isChecked()) {
                week |= 1 << day;
            }
        }
        return week;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!refreshing && listener != null) {
            listener.onSelectWeek(getWeek());
        }
    }
}
