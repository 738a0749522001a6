/*
 * Shows a popup holding a ColorfulLightRGBView and hands the picked color to a subclass through
 * selectColor. show inflates the layout, wires the buttons and seeds the hue and duty cycle. It
 * also defers the RGB view's setup to a posted task. The view's change callbacks keep mHue and
 * mDutyCycle current. Confirm passes those two values and the view's duty-cycle color to
 * selectColor, while cancel and the v1 area close the popup without reporting anything.
 */
package com.zenlavex.homemate.view.popup;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.view.custom.ColorfulLightRGBView;

public abstract class SelectColorPopup extends CommonPopup implements View.OnClickListener, ColorfulLightRGBView.OnDutyCycleChangeListener, ColorfulLightRGBView.OnHueChangeListener {

    /**
     * Current hue and duty cycle: show sets them from its arguments, then the regular and smooth
     * callbacks overwrite them, so confirm reports the last value from either path.
     */
    private int mHue;
    private int mDutyCycle;

    private TextView cancel_tv;
    private TextView confirm_tv;
    private View color_ll;
    private ColorfulLightRGBView colorfulLightRGBView;

    public SelectColorPopup(Context context) {
        this.mCommonPopupContext = context;
        initData();
    }

    public void show(int hue, int dutyCycle) {
        View contentView = View.inflate(mCommonPopupContext, R.layout.popup_select_color, null);
        cancel_tv = (TextView) contentView.findViewById(R.id.cancel_tv);
        confirm_tv = (TextView) contentView.findViewById(R.id.confirm_tv);
        color_ll = (LinearLayout) contentView.findViewById(R.id.color_ll);

        cancel_tv.setOnClickListener(this);
        confirm_tv.setOnClickListener(this);
        color_ll.setOnClickListener(this);
        contentView.findViewById(R.id.v1).setOnClickListener(this);

        // The buttons keep the layout's text color unless a font color is stored; Color.parseColor
        // throws IllegalArgumentException for a string it cannot parse.
        String fontColor = AppSettingUtil.getFontColor();
        if (!TextUtils.isEmpty(fontColor)) {
            cancel_tv.setTextColor(Color.parseColor(fontColor));
            confirm_tv.setTextColor(Color.parseColor(fontColor));

        }

        mHue = hue;
        mDutyCycle = dutyCycle;

        colorfulLightRGBView = (ColorfulLightRGBView) contentView.findViewById(R.id.colorfulLightRGBView);
        colorfulLightRGBView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The setup is posted rather than run at once, so it runs later on the UI thread's queue,
        // after show below has put the content view in the popup, and it reads mHue and mDutyCycle
        // as they stand then.
        colorfulLightRGBView.post(new Runnable() {
            @Override
            public void run() {
                if (colorfulLightRGBView != null) {
                    colorfulLightRGBView.setLayoutSmall();
                    colorfulLightRGBView.initData(0, 120, mDutyCycle, mHue, false);
                }
            }
        });
        colorfulLightRGBView.setOnHueChangeListener(this);
        colorfulLightRGBView.setOnDutyCycleChangeListener(this);
        show(mCommonPopupContext, contentView, true);
    }

    private void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_tv: {
                // Cancel plays the exit animation and closes with no callback; confirm below does
                // the same after calling selectColor.
                color_ll.startAnimation(AnimationUtils.loadAnimation(mCommonPopupContext, R.anim.bottom_to_top_out));
                dismissPopupDelay();
                break;
            }
            case R.id.confirm_tv: {
                color_ll.startAnimation(AnimationUtils.loadAnimation(mCommonPopupContext, R.anim.bottom_to_top_out));
                selectColor(mHue, mDutyCycle, colorfulLightRGBView.getDutyCycleColor());
                dismissPopupDelay();
                break;
            }

            // A tap on v1 closes the popup without the exit animation and without reporting a
            // color.
            case R.id.v1:
                dismissPopupDelay();
                break;
        }

    }

    @Override
    public void onHueChange(int change, int state) {
        mHue = change;

    }

    @Override
    public void onDutyCycleChange(int change, int state) {
        mDutyCycle = change;
    }

    @Override
    public void onDutyCycleChangeSmooth(int change, int state) {
        mDutyCycle = change;

    }

    @Override
    public void onHueChangeSmooth(int change, int state, double px) {
        mHue = change;


    }

    /**
     * Called once per confirm with the current hue, the current duty cycle and the RGB view's
     * getDutyCycleColor result.
     */
    public abstract void selectColor(int hue, int dutyCycle, int color);
}
