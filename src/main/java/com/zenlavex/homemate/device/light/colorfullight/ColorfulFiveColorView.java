/*
 * Shows five saved color swatches for one device and lets the user store and recall light settings
 * in them, with all values kept in DeviceSpfCache per device, swatch index (1 to 5) and color
 * mode. setColorData records the light's current state and repaints the swatches; a long press
 * saves that state into a swatch, and a plain click reads a swatch back as ColorfulLightData for
 * the OnFiveColorClickListener. Mode 0 stores hue and duty, other modes store temperature and
 * value4. setColorData must run before the swatches are used, since deviceId and colorMode come
 * from it, and in mode 1 it must be the overload that passes the temperature view.
 */
package com.zenlavex.homemate.device.light.colorfullight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.prefs.DeviceSpfCache;
import com.zenlavex.homemate.view.custom.ColorfulLightTemperatureView;
import com.zenlavex.homemate.view.custom.RoundImageView;

/**
 * Describe:自定义彩色灯颜色说明类。
 */
public class ColorfulFiveColorView extends LinearLayout implements
        View.OnClickListener, View.OnLongClickListener {
    /**
     * Receives the recalled swatch data; clicks are dropped while it is null.
     */
    private OnFiveColorClickListener clickListener;
    /**
     * Used only to turn a default temperature into a color when a mode-1 swatch has no cached
     * color.
     */
    private ColorfulLightTemperatureView temperatureView;
    private String deviceId;
    private boolean isAction;
    private LinearLayout swatchContainer;
    private RoundImageView swatch1;
    private RoundImageView swatch2;
    private RoundImageView swatch3;
    private RoundImageView swatch4;
    private RoundImageView swatch5;
    private ColorfulLightData lightData;
    /**
     * Selects which of the two cached color sets the swatches show: 0 uses hue and duty, any other
     * value uses temperature and value4.
     */
    private int colorMode;
    private Context context;
    /**
     * Snapshot of the last lightData passed to setColorData; a long press writes these values into
     * the chosen swatch.
     */
    private int colorValue;
    private int brightnessValue;
    private int temperatureValue;
    private int hueValue;
    private int saturationValue;

    public ColorfulFiveColorView(Context context) {
        super(context);
        initView(context, null);
    }

    public ColorfulFiveColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ColorfulFiveColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        // attachToRoot is true, so the layout's views become children of this LinearLayout and the
        // findViewById calls below search within it.
        LayoutInflater.from(context).inflate(R.layout.view_colorful_five_color, this, true);
        bindViews();
    }

    private void bindViews() {
        swatch1 = (RoundImageView) this.findViewById(R.id.customColorImageView1);
        swatch2 = (RoundImageView) this.findViewById(R.id.customColorImageViewView2);
        swatch3 = (RoundImageView) this.findViewById(R.id.customColorImageView3);
        swatch4 = (RoundImageView) this.findViewById(R.id.customColorImageView4);
        swatch5 = (RoundImageView) this.findViewById(R.id.customColorImageView5);
        swatchContainer = (LinearLayout) this.findViewById(R.id.customColorLinearLayout);
        swatchContainer.setVisibility(VISIBLE);
        swatch1.setOnClickListener(this);
        swatch2.setOnClickListener(this);
        swatch3.setOnClickListener(this);
        swatch4.setOnClickListener(this);
        swatch5.setOnClickListener(this);
        swatch1.setOnLongClickListener(this);
        swatch2.setOnLongClickListener(this);
        swatch3.setOnLongClickListener(this);
        swatch4.setOnLongClickListener(this);
        swatch5.setOnLongClickListener(this);
    }

    /**
     * A disabled swatch delivers neither click nor long click, so this blocks both saving and
     * recalling.
     */
    public void setEnable(boolean enable) {
        swatchContainer.setEnabled(enable);
        swatch1.setEnabled(enable);
        swatch2.setEnabled(enable);
        swatch3.setEnabled(enable);
        swatch4.setEnabled(enable);
        swatch5.setEnabled(enable);
    }

    /**
     * 直接设置背景色
     */
    public void refreshSwatches() {
        swatch1.setBackgroundColor(swatchColor(1));
        swatch2.setBackgroundColor(swatchColor(2));
        swatch3.setBackgroundColor(swatchColor(3));
        swatch4.setBackgroundColor(swatchColor(4));
        swatch5.setBackgroundColor(swatchColor(5));
    }

    /**
     * Returns the cached color, or when it is 0 a default for modes 0 and 1. In mode 0 the default
     * is duty 20 with a per-index hue, for example index 3 gives toColor(20, 155); in mode 1 it is
     * a per-index temperature from 2200 (index 1) to 6900 (index 5). Only the hue and duty, or the
     * temperature and value4, are written back; the color is not, so the default color is computed
     * again on each refresh until a long press stores one. Other modes return the cached value,
     * which may be 0.
     */
    private int swatchColor(int index) {
        int color = DeviceSpfCache.getColor(context, deviceId, index, colorMode);
        if (color == 0 && colorMode == 0) {
            // An index outside 1 to 5 keeps hue 0.
            int hue = 0;
            switch (index) {
                case 1:
                    hue = 229;
                    break;
                case 2:
                    hue = 205;
                    break;
                case 3:
                    hue = 155;
                    break;
                case 4:
                    hue = 110;
                    break;
                case 5:
                    hue = 41;
                    break;
            }
            color = ColorfulThemeHelper.toColor(20, hue);
            DeviceSpfCache.setDuty(context, deviceId, index, 20);
            DeviceSpfCache.setHue(context, deviceId, index, hue);
        } else if (color == 0
                && colorMode == 1) {
            // Index 1 and any index outside 2 to 5 keep 2200.
            int temperature = 2200;
            switch (index) {
                case 2:
                    temperature = 2500;
                    break;
                case 3:
                    temperature = 4300;
                    break;
                case 4:
                    temperature = 6100;
                    break;
                case 5:
                    temperature = 6900;
                    break;
            }
            // In mode 1 temperatureView must already be set through the four-argument
            // setColorData, or this call throws.
            color = temperatureView.getTemperatureColor(temperature);
            DeviceSpfCache.setTemperature(context, deviceId, index, temperature);
            DeviceSpfCache.setValue4(context, deviceId, index, 0);
        }
        return color;
    }

    public void setColorData(String deviceId, ColorfulLightData lightData,
                             boolean isAction) {
        this.deviceId = deviceId;
        this.isAction = isAction;
        // Logs the previous lightData, since the field is replaced on the next line.
        DebugLog.getInstance().debug("mColorfulLightData = " + this.lightData);

        this.lightData = lightData;
        // A null lightData keeps the values and mode from the previous call but still repaints.
        if (this.lightData != null) {
            this.colorValue = this.lightData.getColor();
            this.hueValue = this.lightData.getHue();
            this.saturationValue = this.lightData.getDutyCycle();
            this.temperatureValue = this.lightData.getTemperature();
            this.brightnessValue = this.lightData.getValue4();
            this.colorMode = this.lightData.getType();
        }
        refreshSwatches();
    }

    public void setColorData(String deviceId,
                             ColorfulLightData lightData, ColorfulLightTemperatureView temperatureView,
                             boolean isAction) {
        // Assigned before delegating so refreshSwatches can already compute mode-1 defaults.
        this.temperatureView = temperatureView;
        setColorData(deviceId, lightData, isAction);
    }

    @Override
    public boolean onLongClick(View v) {
        // Swatch 2 uses the id customColorImageViewView2; the id to index mapping must match the
        // one in onClick.
        switch (v.getId()) {
            case R.id.customColorImageView1:
                applySwatch(1, swatch1);
                break;
            case R.id.customColorImageView3:
                applySwatch(3, swatch3);
                break;
            case R.id.customColorImageView4:
                applySwatch(4, swatch4);

                break;
            case R.id.customColorImageView5:
                applySwatch(5, swatch5);

                break;
            case R.id.customColorImageViewView2:
                applySwatch(2, swatch2);
                break;
        }
        // Returning true consumes the long press, so no click (and no recall) follows the save.
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.customColorImageView1:
                dispatchSwatchClick(1);
                break;
            case R.id.customColorImageView3:
                dispatchSwatchClick(3);
                break;
            case R.id.customColorImageView4:
                dispatchSwatchClick(4);
                break;
            case R.id.customColorImageView5:
                dispatchSwatchClick(5);
                break;
            case R.id.customColorImageViewView2:
                dispatchSwatchClick(2);

                break;
        }
    }

    /**
     * 记录选中的颜色
     *
     * @param num  第几个按钮
     * @param view 点击的按钮
     */
    private void applySwatch(int num, View view) {
        DebugLog.getInstance().debug("pixelColor = " + colorValue);
        // In action-edit mode a long press changes nothing, so the saved swatches are not
        // overwritten while an action is edited.
        if (!isAction) {
            // The color is stored under the current mode, so each mode keeps its own five colors
            // for the same index.
            DeviceSpfCache.setColor(context, deviceId, num, colorValue, colorMode);
            view.setBackgroundColor(colorValue);
            if (colorMode == 0) {
                DeviceSpfCache.setDuty(context, deviceId, num, saturationValue);
                DeviceSpfCache.setHue(context, deviceId, num, hueValue);
            } else {
                DeviceSpfCache.setTemperature(context, deviceId, num, temperatureValue);
                DeviceSpfCache.setValue4(context, deviceId, num, brightnessValue);
            }
        }
    }

    /**
     * 点击按钮事件的响应和赋值
     *
     * @param num 第几个点击事件
     */
    private void dispatchSwatchClick(int num) {
        // Builds the data from the cache for swatch num. Mode 0 leaves temperature and value4
        // unset, and other modes leave hue and duty unset. The color is read under the current
        // colorMode.
        ColorfulLightData data = new ColorfulLightData();
        if (colorMode == 0) {
            int duty = DeviceSpfCache.getDuty(context, deviceId, num);
            int hue = DeviceSpfCache.getHue(context, deviceId, num);
            data.setDutyCycle(duty);
            data.setHue(hue);
        } else {
            int temperature = DeviceSpfCache.getTemperature(context, deviceId, num);
            data.setTemperature(temperature);
            data.setValue4(DeviceSpfCache.getValue4(context, deviceId, num));
        }
        data.setColor(DeviceSpfCache.getColor(context, deviceId, num, colorMode));
        // The listener decides what to do with the data; nothing is sent from here.
        if (clickListener != null) {
            clickListener.onFiveColorClick(data);
        }
    }

    public void setOnClickFiveColorListener(OnFiveColorClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Sets the same listeners as bindViews again, skipping any swatch that was not found.
     */
    public void bindListeners() {
        if (swatch1 != null) {
            swatch1.setOnClickListener(this);
            swatch1.setOnLongClickListener(this);
        }
        if (swatch2 != null) {
            swatch2.setOnClickListener(this);
            swatch2.setOnLongClickListener(this);
        }
        if (swatch3 != null) {
            swatch3.setOnClickListener(this);
            swatch3.setOnLongClickListener(this);
        }
        if (swatch4 != null) {
            swatch4.setOnClickListener(this);
            swatch4.setOnLongClickListener(this);
        }
        if (swatch5 != null) {
            swatch5.setOnClickListener(this);
            swatch5.setOnLongClickListener(this);
        }
    }

    public interface OnFiveColorClickListener {
        void onFiveColorClick(ColorfulLightData data);
    }
}
