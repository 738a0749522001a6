/*
 * Abstract popup for picking an hour, minute and second on three number wheels, reporting the
 * choice through timeResult, which subclasses implement. show inflates the layout, wires the
 * buttons and wheels to this class and slides the wheel panel in; onClick then reads the wheels
 * and leaves dismissal to the CommonPopup helpers. show must run before any click, since the wheel
 * fields are only assigned there.
 */
package com.zenlavex.homemate.view.popup;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;

public abstract class ActionTimeSetPopup extends CommonPopup implements
        View.OnClickListener, NumberPicker.OnValueChangeListener {

    private View wheel_ll;
    private NumberPicker hourPicker, minutePicker, secondPicker;

    public  ActionTimeSetPopup(Context context){
            // Stores the context in the superclass field that show and the animations use.
            mCommonPopupContext = context ;
    }

    public void show(String title, int hour, int minute, int second) {
        View view = View.inflate(mCommonPopupContext,
                R.layout.popup_action_set_time, null);
        wheel_ll = view.findViewById(R.id.wheel_ll);
        wheel_ll.startAnimation(AnimationUtils.loadAnimation(mCommonPopupContext,
                R.anim.bottom_to_top_in));
        view.findViewById(R.id.cancel_tv).setOnClickListener(this);
        view.findViewById(R.id.confirm_tv).setOnClickListener(this);
        view.findViewById(R.id.v1).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.title_tv)).setText(title);
        hourPicker = (NumberPicker) view.findViewById(R.id.hourPicker);
        hourPicker.setOnValueChangedListener(this);
        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        // The range is set before the value so NumberPicker keeps the value inside 0 to 23.
        hourPicker.setValue(hour);
        hourPicker
                .setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutePicker = (NumberPicker) view.findViewById(R.id.minutePicker);
        minutePicker.setOnValueChangedListener(this);
        minutePicker.setMinValue(0);
        minutePicker
                .setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutePicker.setMaxValue(59);
        minutePicker.setValue(minute);
        secondPicker = (NumberPicker) view.findViewById(R.id.secondPicker);
        secondPicker.setOnValueChangedListener(this);
        secondPicker.setMinValue(0);
        secondPicker
                .setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        secondPicker.setMaxValue(59);
        secondPicker.setValue(second);
        show(mCommonPopupContext, view, true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_tv:
                // Cancel still calls timeResult, reporting 0, 0, 0, so by the values alone it
                // looks like a confirmed zero time.
                timeResult(0, 0, 0);
                wheel_ll.startAnimation(AnimationUtils.loadAnimation(mCommonPopupContext,
                        R.anim.bottom_to_top_out));
                dismissPopupDelay();
                break;
            case R.id.confirm_tv:
                // The wheel values are read only here, at confirm time.
                timeResult(hourPicker.getValue(), minutePicker.getValue(),
                        secondPicker.getValue());
                wheel_ll.startAnimation(AnimationUtils.loadAnimation(mCommonPopupContext,
                        R.anim.bottom_to_top_out));
                dismissPopupDelay();
                break;
            case R.id.v1:
                // The v1 view dismisses without the exit animation and without calling timeResult.
                dismissPopupDelay();
                break;
        }
    }

    @Override
    public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
    }

    // hour[0-23],minute[0-59],second[0-59]
    public abstract void timeResult(int hour, int minute, int second);

}
