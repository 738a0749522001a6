/*
 * Shows the colour-temperature page of a colourful light. It works like the RGB page but binds the
 * presenter with page index 1 and acts only on reports whose value3 is above 100. The first
 * onViewCreated, or a later refresh, binds the presenter, registers it for property reports and
 * attaches listeners. updateLightState then feeds reported brightness and temperature into the
 * ruler, the temperature view and the five-colour strip. User changes go out through
 * setTemperatureValues or moveToLevel. onShow saves device state and, in action mode, the edited
 * values, then detaches listeners; onDestroy releases the temperature view.
 */
package com.zenlavex.homemate.device.light.colorfullight;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.device.light.action.ColorfulLightActionActivity;
import com.zenlavex.homemate.model.PropertyReportManager;
import com.zenlavex.homemate.prefs.DeviceSpfCache;
import com.zenlavex.homemate.view.custom.ColorfulLightTemperatureView;
import com.zenlavex.homemate.view.custom.RoundImageView;
import com.zenlavex.homemate.view.custom.rulerview.RulerView;

/**
 * 炫彩灯色温界面
 *
 */
public class ColorfulTemperatureLightFragment extends BaseColorfulFragment implements View.OnTouchListener,
        ColorfulFiveColorView.OnFiveColorClickListener,
        ColorfulLightView.LightPageView, ColorfulLightTemperatureView.OnCenterSwitchClickListener,
        ColorfulLightTemperatureView.OnColorTemperatureChangeListener, RulerView.OnRulerViewScrollListener {

    private LinearLayout brightnessLayout;
    private RulerView rulerView;
    private TextView brightnessText, previewText;
    private ColorfulLightTemperatureView temperatureView;
    private ColorfulFiveColorView fiveColorView;
    private RoundImageView currentColorImage;
    private ColorfulLightData lightData;
    /**
     * The ruler's percent as text, read in initPresenter to fill the brightness label before any
     * report arrives.
     */
    private String currentValueText;
    /**
     * Set by the first onViewCreated. It gates the setup steps in refresh.
     */
    private boolean initialized = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_colorful_temperature_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        if (!initialized) {
            DebugLog.getLogger().debugCaller();
            initialized = true;
            initPresenter();
            bindListeners();
            if (isAction && device != null) {
                colorMode = DeviceSpfCache.getCurrentPosition(getActivity(), device.getDeviceId());
                // Colour mode 1 is this temperature page, matching the index passed to
                // presenter.bind and checked in onBack.
                if (colorMode == 1) {
                    ((ColorfulLightActionActivity) getActivity()).setRightEnable(true);
                    presenter.markMusicPaused();
                    DeviceSpfCache.setThemeSelected(getActivity(), device.getDeviceId(), false);
                }
            }
        }
    }

    /**
     * 初始化控件
     *
     * @param view
     */
    private void initViews(View view) {
        rulerView = view.findViewById(R.id.rulerView);
        currentColorImage = view.findViewById(R.id.iv_current_color);
        temperatureView = view.findViewById(R.id.colorfulLightTemperatureView);
        fiveColorView = view.findViewById(R.id.colorfulFiveColorView);
        brightnessText = view.findViewById(R.id.tv_brightness);
        previewText = view.findViewById(R.id.tv_preview);
        brightnessLayout = view.findViewById(R.id.ll_brightness);
        if (isAction) {
            previewText.setVisibility(View.VISIBLE);
        } else {
            previewText.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化presenter数据
     */
    private void initPresenter() {
        // A new lightData on every call, so a refresh discards the colour previously given to the
        // strip. Page index 1 marks this page for the presenter. The temperature view's software
        // layer is set here, on each bind, not in initViews.
        lightData = new ColorfulLightData();
        DebugLog.getLogger().debug("初始化*********");
        presenter.bind(device, action, 1, isAction);
        // Fills the label from the ruler itself, so a percent is shown before the first state
        // report.
        currentValueText = String.valueOf(rulerView.getCurrentValue());
        temperatureView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        PropertyReportManager.getInstance(getActivity()).registerNewPropertyReportListener(presenter);
        DebugLog.getLogger().debug("注册："+presenter);
        brightnessText.setText(String.format(getString(R.string.action_level), currentValueText) + "%");
    }

    /**
     * 绑定监听
     */
    private void bindListeners() {
        rulerView.setScrollingListener(this);
        temperatureView.setOnCenterSwitchClickListener(this);
        temperatureView.setOnColorTemperatureChangeListener(this);
        fiveColorView.setOnClickFiveColorListener(this);
        brightnessLayout.setOnTouchListener(this);
    }

    /**
     * Empty: brightness arrives through updateLightState.
     */
    @Override
    public void setBrightness(int value2) {
    }

    /**
     * 状态上报后的重新赋值
     *
     * @param onOff      开关
     * @param brightness 亮度
     * @param value3     色温
     * @param value4     预留
     * @param alarmType  报警
     * @param local      本地
     */
    @Override
    public void updateLightState(int onOff, final int brightness, final int value3, final int value4, int alarmType, boolean local) {
        DebugLog.getLogger().debug("isAdd:" + isAdded() + "value3:" + value3 + "value4:" + value4);
        // A detached fragment is ignored because getString and getActivity need a host. In action
        // mode, local reports leave the edited values alone, but the theme background is still
        // refreshed.
        if (isAdded()) {
            if (!isAction || !local) {
                // Converts 0..120 brightness to a ruler percent. For example, 30 gives round(25.0)
                // = 25 and 120 gives 100.
                rulerView.setCurrentValue((int) Math.round(brightness * 100 / 120.0));
                brightnessText.setText(String.format(getString(R.string.action_level), rulerView.getCurrentValue() + "") + "%");
                // Only temperature reports (value3 above 100) without an alarm update the
                // temperature view, lightData (type 1) and the strip. Values of 100 or less belong
                // to the RGB page.
                if (value3 > 100 && alarmType == 0) {
                    // Unlike the RGB page, initData is called directly here rather than posted to
                    // the view.
                    temperatureView.initData(onOff, brightness, value3, value4, true);
                    temperatureView.setIsAction(isAction);
                    lightData.setTemperature(value3);
                    lightData.setType(1);
                    lightData.setColor(temperatureView.getTemperatureColor());
                    lightData.setValue4(value4);
                    // This setColorData overload also takes the temperature view;
                    // onColorTemperatureChange uses the shorter one.
                    fiveColorView.setColorData(device.getDeviceId(), lightData, temperatureView, isAction);
                }
            }
            ColorfulThemeHelper.showThemeBackground(getActivity(), currentColorImage, device, isAction);
        }
    }

    /**
     * The same view refresh as updateLightState without the action/local filter, lightData or the
     * strip. onFiveColorClick uses it to show a preset it has already sent.
     */
    public void updateLightStateNoSend(int onOff, final int brightness, final int value3, final int value4, int alarmType) {
        DebugLog.getLogger().debug("isAdd:" + isAdded() + "value3:" + value3 + "value4:" + value4);
        if (isAdded()) {
            rulerView.setCurrentValue((int) Math.round(brightness * 100 / 120.0));
            brightnessText.setText(String.format(getString(R.string.action_level), rulerView.getCurrentValue() + "") + "%");
            if (value3 > 100 && alarmType == 0) {
                temperatureView.initData(onOff, brightness, value3, value4, true);
                temperatureView.setIsAction(isAction);
            }
        }
    }

    @Override
    public void onPowerChanged(boolean onOff) {

    }

    @Override
    public void onCommandReceived(String ssid) {

    }

    /**
     * 亮度ruler变化结束时
     *
     * @param rulerView
     * @param oldValue
     * @param newValue
     */
    @Override
    public void onChanged(RulerView rulerView, Object oldValue, Object newValue) {
        String value = String.valueOf(newValue);
        brightnessText.setText(String.format(getString(R.string.action_level), value) + "%");
        // Percent back to device level: 75 gives 90 and 33 gives round(39.6) = 40. It is sent with
        // flag 1.
        int level2 = (int) Math.round(rulerView.getCurrentValue() * 120 / 100.0);
        presenter.moveToLevel(level2, 1);
    }

    /**
     * 亮度ruler变化中
     *
     * @param rulerView
     * @param oldValue
     * @param newValue
     */
    @Override
    public void onChangedShow(RulerView rulerView, Object oldValue, Object newValue) {
        String value = String.valueOf(newValue);
        brightnessText.setText(String.format(getString(R.string.action_level), value) + "%");
        // Unlike the RGB page, the preview swatch is repainted with the current temperature colour
        // while the ruler moves.
        currentColorImage.setBackgroundColor(temperatureView.getTemperatureColor());
    }

    @Override
    public void onScrollingStarted(RulerView rulerView) {

    }

    /**
     * 亮度ruler变化停止时
     *
     * @param rulerView
     */
    @Override
    public void onScrollingFinished(RulerView rulerView) {
        // Same scaling as onChanged, but sent with flag 0 instead of 1.
        int level = (int) Math.round(rulerView.getCurrentValue() * 120 / 100.0);
        presenter.moveToLevel(level, 0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the finger is down or moving, the parent may not intercept the gesture, so ruler
        // drags stay on the brightness area. UP and CANCEL let the parent intercept again.
        // Returning false leaves the event to normal handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                brightnessLayout.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                brightnessLayout.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                brightnessLayout.getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onCenterClick() {
        presenter.applySingleLightState();
    }

    /**
     * 色温的变化触发
     *
     * @param temperature 色温值
     * @param value4      预留
     * @param isWhite     是否白光
     */
    @Override
    public void onColorTemperatureChange(int temperature, int value4, int isWhite) {
        // Sends the temperature command with the ruler level scaled to 0..120 (80 percent gives
        // 96), plus the new temperature, value4 and isWhite, with the last flag false;
        // onFiveColorClick sends true. It then copies colour, temperature and value4 into
        // lightData for the strip and repaints the preview.
        presenter.setTemperatureValues("color temperature", (int) Math.round(rulerView.getCurrentValue() * 120 / 100.0), temperature, value4, isWhite, false);
        lightData.setColor(temperatureView.getTemperatureColor());
        lightData.setTemperature(temperature);
        lightData.setValue4(value4);
        fiveColorView.setColorData(device.getDeviceId(), lightData, isAction);
        currentColorImage.setBackgroundColor(temperatureView.getTemperatureColor());
    }

    @Override
    public void onFiveColorClick(ColorfulLightData data) {
        // Sends the preset's temperature and value4 with isWhite 0 and the last flag true. It then
        // redraws the ruler and temperature view through updateLightStateNoSend with onOff 0. A
        // preset temperature of 100 or less leaves the temperature view as it was.
        presenter.setTemperatureValues("color temperature", (int) Math.round(rulerView.getCurrentValue() * 120 / 100.0),
                data.getTemperature(), data.getValue4(), 0, true);
        updateLightStateNoSend(0, (int) Math.round(rulerView.getCurrentValue() * 120 / 100.0),
                data.getTemperature(), data.getValue4(), 0);

    }

    @Override
    public void onBack(int currentPage) {
        // Acts only on page 1. In action mode it writes on/off, scaled brightness, temperature and
        // value4 into the action, pairing an empty theme id with the colour temperature command.
        // The action is changed in memory here; onShow saves it through saveTemperatureAction.
        if (currentPage == 1) {
            presenter.markMusicPaused();
            if (isAction && action != null) {
                action.setValue1((int) temperatureView.getOnOff());
                action.setValue2((int) Math.round(rulerView.getCurrentValue() * 120 / 100.0));
                action.setValue3(temperatureView.getColorTemperature());
                action.setValue4(temperatureView.getValue4());
                action.setThemeId("");
                action.setCommand("color temperature");
            }
        }
    }

    /**
     * 右边点击
     *
     * @param currentPage
     *         当前页
     */
    @Override
    public void onRightClick(int currentPage) {
        // presenter is null after onDestroy.
        if (presenter != null) {
            presenter.markMusicPaused();
        }
        // Finish returns this page's values, written into the action as onBack writes them.
        onBack(currentPage);
    }

    @Override
    public void onShow() {
        // Saves the device as temperature state only when its stored status is a temperature
        // report without an alarm (value3 above 100, alarm type 0), the same test updateLightState
        // uses. A missing status saves nothing.
        if (device != null && temperatureView != null) {
            DeviceStatus status = DeviceStatusDao.getInstance().getStatusByDevice(device);
            if (status != null && status.getValue3() > 100 && status.getAlarmType() == 0) {
                ColorfulThemeHelper.saveTemperatureDevice(getActivity(), device);
            }
        }
        // In action mode the edited values go into the action and are saved, leaving theme id and
        // command untouched. Listeners and the report registration are then dropped until refresh.
        if (isAction && action != null) {
            action.setValue1((int) temperatureView.getOnOff());
            action.setValue2((int) Math.round(rulerView.getCurrentValue() * 120 / 100.0));
            action.setValue3(temperatureView.getColorTemperature());
            action.setValue4(temperatureView.getValue4());
            DebugLog.getLogger().debug("mAction:" + action);
            ColorfulThemeHelper.saveTemperatureAction(getActivity(), action);
        }
        unbindListeners();
    }

    /**
     * view销毁，要取消监听
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugLog.getLogger().debugCaller();
        // Also done in onShow and onDestroy. The null checks in unbindListeners let it run more
        // than once.
        unbindListeners();
    }

    private void unbindListeners(){
        // Undoes everything bindListeners attached, including the brightness touch listener, and
        // the report registration from initPresenter. Each view is null-checked.
        if (rulerView != null) {
            rulerView.setScrollingListener(null);
        }
        if (temperatureView != null) {
            temperatureView.setOnCenterSwitchClickListener(null);
            temperatureView.setOnColorTemperatureChangeListener(null);
        }
        if (fiveColorView != null) {
            fiveColorView.setOnClickFiveColorListener(null);
        }
        if (brightnessLayout != null) {
            brightnessLayout.setOnTouchListener(null);
        }
        PropertyReportManager.getInstance(getActivity()).unregisterNewPropertyReportListener(presenter);
        DebugLog.getLogger().debug("反注册："+presenter);
    }

    @Override
    public void refresh() {
        // Rebinds listeners before the presenter, the reverse of onViewCreated's order. Both steps
        // wait for initialized, but the colour-mode 1 check below runs even when it is false, and
        // it uses presenter and the action activity host.
        if (initialized) {
            bindListeners();
            initPresenter();
        }
        if (isAction && device != null){
            colorMode = DeviceSpfCache.getCurrentPosition(getActivity(),device.getDeviceId());
            if (colorMode == 1){
                ((ColorfulLightActionActivity)getActivity()).setRightEnable(true);
                presenter.markMusicPaused();
                DeviceSpfCache.setThemeSelected(getActivity(),device.getDeviceId(),false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases temperatureView and sets it to null after unbinding. presenter is set to null
        // too, which onRightClick checks.
        unbindListeners();
        temperatureView.release();
        temperatureView = null;
        presenter = null;
    }
}
