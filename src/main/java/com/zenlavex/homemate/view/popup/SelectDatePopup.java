/*
 * Shows a popup with three wheels for day, hour and minute, and hands the chosen values to
 * selectTime, which a subclass overrides. The constructor fills the value lists once. show then
 * inflates the layout, binds each wheel to its list and selects the given defaults. Confirm maps
 * each wheel's selected position back through its list. Cancel and a tap on v1 call the cancle
 * hook and close the popup.
 */
package com.zenlavex.homemate.view.popup;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.NumberWheelAdapter;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.view.custom.wheelview.TosGallery;
import com.zenlavex.homemate.view.custom.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

public class SelectDatePopup extends CommonPopup implements View.OnClickListener, TosGallery.OnEndFlingListener {

    /**
     * Wheel positions index into these lists: dayList holds 1 to 28, hourList 0 to 23 and minList
     * 0 to 59, as built in initData.
     */
    private List<Integer> dayList = new ArrayList<Integer>();
    private List<Integer> hourList = new ArrayList<Integer>();
    private List<Integer> minList = new ArrayList<Integer>();


    private TextView cancel_tv;
    private TextView confirm_tv;
    private TextView title_tv;
    private View wheel_ll;

    private WheelView dayView;
    private WheelView hourView;
    private WheelView minView;

    public SelectDatePopup(Context context) {
        this.mCommonPopupContext = context;
        initData();
    }

    public void show(String title, int defaultDay, int defaultHour, int defaultMin) {
        View contentView = View.inflate(mCommonPopupContext, R.layout.popup_datepicker, null);
        title_tv = (TextView) contentView.findViewById(R.id.title_tv);
        cancel_tv = (TextView) contentView.findViewById(R.id.cancel_tv);
        confirm_tv = (TextView) contentView.findViewById(R.id.confirm_tv);

        title_tv.setText(title);
        wheel_ll = contentView.findViewById(R.id.wheel_ll);
        wheel_ll.startAnimation(AnimationUtils.loadAnimation(mCommonPopupContext, R.anim.bottom_to_top_in));
        cancel_tv.setOnClickListener(this);
        confirm_tv.setOnClickListener(this);
        contentView.findViewById(R.id.v1).setOnClickListener(this);

        String fontColor = AppSettingUtil.getFontColor();
        if (!TextUtils.isEmpty(fontColor)) {
            cancel_tv.setTextColor(Color.parseColor(fontColor));
            confirm_tv.setTextColor(Color.parseColor(fontColor));

        }

        dayView = (WheelView) contentView.findViewById(R.id.day);
        hourView = (WheelView) contentView.findViewById(R.id.hour);
        minView = (WheelView) contentView.findViewById(R.id.min);

        // Only the day labels get a unit string; the hour and minute adapters pass null instead.
        String unit = mCommonPopupContext.getString(R.string.day);
        dayView.setAdapter(new NumberWheelAdapter(mCommonPopupContext, dayList, unit));
        dayView.setOnEndFlingListener(this);
        // indexOf turns a value into a position, so defaultDay 5 gives position 4; a day outside 1
        // to 28 gives -1.
        int dayIndex = dayList.indexOf(defaultDay);
        dayView.setSelection(dayIndex);

        NumberWheelAdapter hourWheelAdapter = new NumberWheelAdapter(mCommonPopupContext, hourList, null);
        hourWheelAdapter.setDisplayMode(4);
        hourView.setAdapter(hourWheelAdapter);
        hourView.setOnEndFlingListener(this);
        // As with days, an hour outside 0 to 23 gives -1 here, because indexOf finds no match.
        int hourIndex = hourList.indexOf(defaultHour);
        hourView.setSelection(hourIndex);

        NumberWheelAdapter minWheelAdapter = new NumberWheelAdapter(mCommonPopupContext, minList, null);
        minWheelAdapter.setDisplayMode(4);
        minView.setAdapter(minWheelAdapter);
        minView.setOnEndFlingListener(this);
        // minList holds i at index i, so minList.get(defaultMin) equals defaultMin and serves as
        // its position; a value outside 0 to 59 makes get throw IndexOutOfBoundsException.
        minView.setSelection(minList.get(defaultMin));
        show(mCommonPopupContext, contentView, true);
    }

    private void initData() {
        // One loop of 60 builds all three lists: it adds an hour only while i is below 24 and a
        // day only for i from 1 to 28.
        for (int i = 0; i < 60; i++) {
            if (i < 24) {
                hourList.add(i);
            }
            minList.add(i);
            if (i > 0 && i < 29) {
                dayList.add(i);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel closes the popup first and then calls the cancle hook; the v1 case below
            // calls them in the opposite order.
            case R.id.cancel_tv: {
                wheel_ll.startAnimation(AnimationUtils.loadAnimation(mCommonPopupContext, R.anim.bottom_to_top_out));
                dismissPopupDelay();
                cancle();
                break;
            }
            // Confirm plays the exit animation and reports the selection, but it does not call
            // dismissPopupDelay or cancle itself.
            case R.id.confirm_tv: {
                wheel_ll.startAnimation(AnimationUtils.loadAnimation(mCommonPopupContext, R.anim.bottom_to_top_out));
                // Example: day position 4, hour position 8 and minute position 30 give
                // selectTime(5, 8, 30).
                int hour = hourList.get(hourView.getSelectedItemPosition());
                int min = minList.get(minView.getSelectedItemPosition());
                selectTime(dayList.get(dayView.getSelectedItemPosition()), hour, min);
                break;
            }

            case R.id.v1:
                cancle();
                dismissPopupDelay();
                break;
        }

    }

    @Override
    public void onEndFling(TosGallery parent) {
        parent.setSelection(parent.getSelectedItemPosition());
    }

    /**
     * 选中的时间
     */
    public void selectTime(int day, int hour, int min) {

    }

/**
 * Called from the cancel button and from v1 but never from confirm; the default body is empty.
 */
public void cancle(){

}
}
