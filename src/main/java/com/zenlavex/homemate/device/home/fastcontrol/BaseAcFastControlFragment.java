/*
 * Shared base for air-conditioner quick-control dialogs: it inflates one layout that holds both a
 * whole-degree horizontal picker and a ruler wheel marked in tenths, routes its click targets to
 * the inherited click handler, and wraps the view in the blurred dialog built by the parent class.
 * Subclasses supply refreshStatus, which runs on every resume, and onTemperatureSelected, which
 * either temperature widget calls once the user settles on a value. Subclasses choose which widget
 * to fill by calling initTemperaturePicker or initRulerWheel, and drive the power display through
 * setPowerOnState.
 */
package com.zenlavex.homemate.device.home.fastcontrol;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.device.home.fastcontrol.magiccube.MagicCubeFastControlFragment;
import com.zenlavex.homemate.device.home.fastcontrol.magiccube.RulerWheel;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.util.NumberConvert;
import com.zenlavex.homemate.view.custom.horizontalwheelview.HorizontalView;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: BaseAcFastControlFragment
 * @Description: ac控制页，内含两种ui，一种升降温也控制一种拖动尺才控制
 */
public abstract class BaseAcFastControlFragment extends MagicCubeFastControlFragment {
    protected HorizontalView temperaturePicker;

    protected LinearLayout statusParentLayout, statusLayout;
    protected TextView temperatureText, currentTempText;
    protected ImageView modeIcon, windSpeedIcon, windDirectionIcon;

    protected TextView powerText, powerBgText, modeText, modeBgText,
            windSpeedText, windSpeedBgText, windDirectionText, windDirectionBgText;
    private ImageView moreIcon;
    protected RulerWheel ruler;
    protected boolean powerOn;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // initViews runs before createBlurDialog so that every view field and listener exists
        // before the dialog is built; subclasses can override initViews to add their own lookups.
        View view = View.inflate(getActivity(), R.layout.fragment_ac_fast_control, null);
        initViews(view);
        return createBlurDialog(view);
    }

    protected void initViews(View view) {
        nameText = (TextView) view.findViewById(R.id.tv_device_name);
        deviceIcon = (ImageView) view.findViewById(R.id.iv_device_icon);
        timerIcon = (ImageView) view.findViewById(R.id.iv_bottom_timer);
        timerIcon.setOnClickListener(this);
        setupIcon = (ImageView) view.findViewById(R.id.iv_bottom_setup);
        setupIcon.setOnClickListener(this);
        moreIcon = (ImageView) view.findViewById(R.id.ivMore);
        moreIcon.setOnClickListener(this);

        ruler = (RulerWheel) view.findViewById(R.id.rw_magicCube_Ac);

        statusParentLayout = (LinearLayout) view.findViewById(R.id.ll_fast_control_magic_cube_ac_status_parent);
        statusLayout = (LinearLayout) view.findViewById(R.id.ll_fast_control_magic_cube_ac_status);
        temperatureText = (TextView) view.findViewById(R.id.tv_temp);
        currentTempText = (TextView) view.findViewById(R.id.tv_cur_temp);
        modeIcon = (ImageView) view.findViewById(R.id.iv_acMode);
        windSpeedIcon = (ImageView) view.findViewById(R.id.iv_acWindSpeed);
        windDirectionIcon = (ImageView) view.findViewById(R.id.iv_acWindDirection);

        powerText = (TextView) view.findViewById(R.id.ll_air_conditioner_power);
        powerBgText = (TextView) view.findViewById(R.id.ll_air_conditioner_power_bg);
        modeText = (TextView) view.findViewById(R.id.ll_air_conditioner_model);
        modeBgText = (TextView) view.findViewById(R.id.ll_air_conditioner_model_bg);
        windSpeedText = (TextView) view.findViewById(R.id.ll_air_conditioner_windSpeed);
        windSpeedBgText = (TextView) view.findViewById(R.id.ll_air_conditioner_windSpeed_bg);
        windDirectionText = (TextView) view.findViewById(R.id.ll_air_conditioner_wind_direction);
        windDirectionBgText = (TextView) view.findViewById(R.id.ll_air_conditioner_wind_direction_bg);

        temperaturePicker = (HorizontalView) view.findViewById(R.id.pickViewTemp);
        temperaturePicker.setVoice(true, 4);

        // The four background texts, the timer, setup and more icons, and the top and bottom
        // strips all go to this fragment's onClick, which concrete subclasses extend.
        powerBgText.setOnClickListener(this);
        modeBgText.setOnClickListener(this);
        windSpeedBgText.setOnClickListener(this);
        windDirectionBgText.setOnClickListener(this);
        view.findViewById(R.id.view_bottom).setOnClickListener(this);
        view.findViewById(R.id.view_top).setOnClickListener(this);
        // Non-admin members of the current family never see the settings entry.
        if (!FamilyManager.isCurrentFamilyAdmin())
            setupIcon.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after the parent's onResume has filled in the name and icon, so subclass status
        // rendering starts from populated views.
        refreshStatus();
    }

    private void setStatusVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the status row's space, so the layout does not shift
        // when the power state toggles.
        statusLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public abstract void refreshStatus();

    public abstract void onTemperatureSelected(int temperature);

    protected void updatePowerState(boolean power) {
        statusParentLayout.setBackgroundResource(power ? R.drawable.pic_air_condition_off : R.drawable.pic_air_condition_on);
        setStatusVisible(!power);
    }

    /**
     * Power gates both temperature widgets: when it is off, the ruler and the picker are both
     * disabled and the status row is hidden.
     */
    protected void setPowerOnState(boolean power) {
        statusParentLayout.setBackgroundResource(power ? R.drawable.pic_air_condition_on : R.drawable.pic_air_condition_off);
        ruler.setEnabled(power);
        temperaturePicker.setEnable(power);
        setStatusVisible(power);
    }

    protected void initTemperaturePicker(int minTemperature, int maxTemperature, int targetTemperature, int curTemp) {
        final List<String> items = new ArrayList<>();
        // Bounds are inclusive, with one entry per whole degree, so 16 to 30 gives the 15 strings
        // "16" through "30".
        for (int i = minTemperature; i <= maxTemperature; i++) {
            items.add("" + i);
        }
        // indexOf yields -1 when the target lies outside min..max; the selection is then also set
        // by its string value.
        temperaturePicker.setData(items, items.indexOf("" + targetTemperature));
        temperaturePicker.setSelectedValue("" + targetTemperature);

        // Both labels start from the measured room temperature; the large label switches to the
        // chosen setpoint only after the user selects a value.
        temperatureText.setText(curTemp + getString(R.string.conditioner_temperature_unit));
        currentTempText.setText(getString(R.string.current_indoor_temperature) + curTemp + getString(R.string.conditioner_temperature_unit));

        temperaturePicker.setOnItemSelectListener(new HorizontalView.OnItemSelectListener() {
            @Override
            public void onItemSelect(int index) {
                // NumberFormatException from parseInt is an IllegalArgumentException, so a
                // malformed entry is dropped silently and onTemperatureSelected is not called.
                try {
                    // Rejects indices outside the list built above.
                    if (index >= items.size() || index < 0)
                        return;
                    String temp = items.get(index);
                    int temperature = Integer.parseInt(temp);
                    DebugLog.getControlLog().debug("set tem=" + temp);
                    temperatureText.setText(temperature + getString(R.string.conditioner_temperature_unit));
                    onTemperatureSelected(temperature);
                } catch (IllegalArgumentException e) {
                }
            }
        });
    }

    protected void initRulerWheel(final int minTemperature, int maxTemperature, int targetTemperature, final int curTemp) {
        DebugLog.getCommAlt().debug("minTem:" + minTemperature + ",maxTem:" + maxTemperature);
        final List<String> items = new ArrayList<String>();
        // Builds the scale in tenths: each whole degree below the maximum adds itself plus .1 to
        // .9, and then the maximum closes the list alone. For 16..18 that is 16, 16.1 up to 16.9,
        // 17, 17.1 up to 17.9, then 18, which makes 21 entries, so index 10 is "17" and whole
        // degrees sit at multiples of ten.
        for (int i = minTemperature; i < maxTemperature; i++) {
            items.add(i + "" );
            for (int j = 1; j < 10; j++) {
                items.add(i + "." + j);
            }
        }
        items.add(maxTemperature + "");
        ruler.setData(items);
        // The target is matched as a whole-degree string, which is present in the list whenever
        // min <= target <= max.
        ruler.setSelectedValue("" + targetTemperature);
        temperatureText.setText(curTemp + getString(R.string.conditioner_temperature_unit));
        currentTempText.setText(getString(R.string.current_indoor_temperature) + curTemp + getString(R.string.conditioner_temperature_unit));

        ruler.setScrollingListener(new RulerWheel.ScrollListener<String>() {
            @Override
            public void onChanged(RulerWheel wheel, String oldValue, String newValue) {

            }

            @Override
            public void onScrollingStarted(RulerWheel wheel) {

            }
            @Override
            public void onScrollingFinished(RulerWheel wheel) {
                try {
                    // getValue is used as an index into items; an out-of-range index or a parse
                    // failure drops into the catch below and is only logged.
                    int index = wheel.getValue();
                    String temp = items.get(index);
                    // The chosen entry is reduced to an int through NumberConvert, and the ruler
                    // is re-selected at that whole-degree string, so onTemperatureSelected
                    // receives a whole degree.
                    int temperature = NumberConvert.parseToInt(temp);
                    ruler.setSelectedValue("" + temperature);
                    temperatureText.setText(temperature + getString(R.string.conditioner_temperature_unit));
                    // Unlike the picker path, this also rewrites the indoor-temperature label, with
                    // the measured room value.
                    currentTempText.setText(getString(R.string.current_indoor_temperature) + curTemp + getString(R.string.conditioner_temperature_unit));
                    onTemperatureSelected(temperature);
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.getComm().exception(e);
                }
            }
        });
    }
}
