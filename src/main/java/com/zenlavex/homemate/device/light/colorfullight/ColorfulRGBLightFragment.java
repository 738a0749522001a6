/*
 * Shows the RGB colour page of a colourful light and passes the user's input to a shared
 * presenter. The first onViewCreated, and any later refresh, bind the presenter with page index 0,
 * register it for property reports and attach the view listeners. The presenter then reports
 * device state back through updateLightState. The brightness ruler, the colour ring and the
 * five-colour strip each send commands through the presenter and keep lightData in step for the
 * strip. In action mode, onShow and onBack copy the ring and ruler state into the action; onShow,
 * onDestroyView and onDestroy detach the listeners and the report registration.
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
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.device.light.action.ColorfulLightActionActivity;
import com.zenlavex.homemate.model.PropertyReportManager;
import com.zenlavex.homemate.prefs.DeviceSpfCache;
import com.zenlavex.homemate.view.custom.ColorfulLightRGBView;
import com.zenlavex.homemate.view.custom.RoundImageView;
import com.zenlavex.homemate.view.custom.rulerview.RulerView;

/**
 * 炫彩灯RGB界面
 *
 */
public class ColorfulRGBLightFragment extends BaseColorfulFragment implements View.OnTouchListener,
        ColorfulLightActionActivity.BackListener, ColorfulLightActionActivity.RightClickListener,
        ColorfulFiveColorView.OnFiveColorClickListener,
        ColorfulLightView.LightPageView, ColorfulLightRGBView.OnCenterSwitchClickListener,
        ColorfulLightRGBView.OnDutyCycleChangeListener, ColorfulLightRGBView.OnHueChangeListener, RulerView.OnRulerViewScrollListener {

    private LinearLayout backgroundLayout, brightnessLayout;
    private RulerView rulerView;
    private ColorfulLightRGBView rgbView;
    private TextView brightnessText, previewText, angleText;
    private ColorfulFiveColorView fiveColorView;
    private RoundImageView currentColorImage;
    /**
     * Colour handed to the five-colour strip. Each initPresenter replaces it with a new object,
     * and it is filled from state reports and from ring changes.
     */
    private ColorfulLightData lightData;
    /**
     * Set by the first onViewCreated. A recreated view then only re-finds its widgets, and refresh
     * does nothing until this flag is set.
     */
    private boolean initialized = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_colorful_rgb_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation because the widgets are new each time. Presenter binding and
        // listener setup happen only on the first creation.
        initViews(view);
        if (!initialized) {
            DebugLog.getLogger().debugCaller();
            initialized = true;
            initPresenter();
            bindListeners();
            // Colour mode 0 is this RGB page, the same index passed to presenter.bind and checked
            // in onBack. In action mode, opening on it enables the right button, stops music and
            // clears the theme selection.
            if (isAction && device != null){
                colorMode = DeviceSpfCache.getCurrentPosition(getActivity(),device.getDeviceId());
                if (colorMode == 0){
                    ((ColorfulLightActionActivity)getActivity()).setRightEnable(true);
                    presenter.markMusicPaused();
                    DeviceSpfCache.setThemeSelected(getActivity(),device.getDeviceId(),false);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化控件
     *
     * @param view
     */
    private void initViews(View view) {
        backgroundLayout = view.findViewById(R.id.ll_bg);
        rulerView = view.findViewById(R.id.rulerView);
        angleText = view.findViewById(R.id.tv_angle);
        previewText = view.findViewById(R.id.tv_preview);
        brightnessText = view.findViewById(R.id.tv_brightness);
        rgbView = view.findViewById(R.id.colorfulLightRGBView);
        rgbView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        fiveColorView = view.findViewById(R.id.colorfulFiveColorView);
        currentColorImage = view.findViewById(R.id.iv_current_color);
        brightnessLayout = view.findViewById(R.id.ll_brightness);
        // The preview label appears only while an action is being edited.
        if (isAction) {
            previewText.setVisibility(View.VISIBLE);
        } else {
            previewText.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化数据
     */
    private void initPresenter() {
        // Each call makes a fresh lightData, so a refresh drops whatever colour the strip was last
        // given. Registering the presenter lets it receive property reports; unbindListeners
        // removes that registration.
        lightData = new ColorfulLightData();
        presenter.bind(device, action, 0, isAction);
        PropertyReportManager.getInstance(getActivity()).registerNewPropertyReportListener(presenter);
        DebugLog.getLogger().debug("注册："+presenter);
    }

    /**
     * 绑定监听
     */
    private void bindListeners() {
        brightnessLayout.setOnTouchListener(this);
        rulerView.setScrollingListener(this);
        rgbView.setOnCenterSwitchClickListener(this);
        rgbView.setOnHueChangeListener(this);
        rgbView.setOnDutyCycleChangeListener(this);
        fiveColorView.setOnClickFiveColorListener(this);
    }

    /**
     * Left empty: brightness reaches this page through updateLightState instead.
     */
    @Override
    public void setBrightness(int value2) {
    }

    @Override
    public void updateLightState(int onOff, int brightness, int value3, final int value4, int alarmType, boolean local) {
        // Nothing happens while the fragment is detached, because getString and getActivity need a
        // host. In action mode, local reports do not overwrite the values being edited, but the
        // theme background is still refreshed.
        if (isAdded()) {
            if (!isAction || !local) {
                // Device brightness runs from 0 to 120 and the ruler shows a percent. For example,
                // 60 gives round(50.0) = 50 and 100 gives round(83.33) = 83.
                rulerView.setCurrentValue((int) Math.round(brightness * 100 / 120.0));
                brightnessText.setText(String.format(getString(R.string.action_level), rulerView.getCurrentValue() + "") + "%");
                DebugLog.getLogger().debug("value1:" + onOff + "value2:" + brightness + "value3:" + value3 + "value4:" + value4);
                // A value3 of 100 or less is treated as RGB state. The temperature page handles
                // values above 100. Alarm reports are skipped here.
                if (value3 <= 100 && alarmType == 0) {
                    final int value2 = brightness;
                    final int value1 = onOff;
                    // Posted so that initData runs after the ring has been laid out. The null
                    // check covers a Runnable that runs after onDestroy has cleared rgbView.
                    rgbView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (rgbView != null) {
                                rgbView.initData(value1, value2, value3, value4, true);
                                rgbView.setIsAction(isAction);
                            }

                        }
                    });
                    // lightData gets the reported duty cycle and hue, type 0 and the colour
                    // derived from them, and is then handed to the strip.
                    lightData.setDutyCycle(value3);
                    lightData.setHue(value4);
                    lightData.setType(0);
                    lightData.setColor(ColorfulThemeHelper.toColor(value3, value4));
                    fiveColorView.setColorData(device.getDeviceId(), lightData, isAction);
                }
            }
            ColorfulThemeHelper.showThemeBackground(getActivity(), currentColorImage, device, isAction);
        }
    }


    /**
     * Does the same view refresh as updateLightState but skips the action/local filter, lightData
     * and the strip. onFiveColorClick uses it to show a preset it has just sent.
     */
    public void updateLightStateNoSend(int onOff, int brightness, int value3, final int value4, int alarmType) {
        if (isAdded()) {
            rulerView.setCurrentValue((int) Math.round(brightness * 100 / 120.0));
            brightnessText.setText(String.format(getString(R.string.action_level), rulerView.getCurrentValue() + "") + "%");
            if (value3 <= 100 && alarmType == 0) {
                final int value2 = brightness;
                final int value1 = onOff;
                rgbView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (rgbView != null) {
                            rgbView.initData(value1, value2, value3, value4, true);
                            rgbView.setIsAction(isAction);
                        }

                    }
                });
            }
        }
    }

    @Override
    public void onPowerChanged(boolean onOff) {

    }

    @Override
    public void onCommandReceived(String ssid) {

    }

    @Override
    public void onChanged(RulerView rulerView, Object oldValue, Object newValue) {
        // Called when the ruler settles on a value. The label shows the percent, and the level is
        // scaled back to 0..120 (50 percent gives 60) before moveToLevel is called with flag 1.
        // onScrollingFinished sends the same level with flag 0.
        String value = String.valueOf(newValue);
        brightnessText.setText(String.format(getString(R.string.action_level), value) + "%");
        int level2 = (int) Math.round(rulerView.getCurrentValue() * 120 / 100.0);
        presenter.moveToLevel(level2, 1);
    }

    @Override
    public void onChangedShow(RulerView rulerView, Object oldValue, Object newValue) {
        // Runs while the ruler is dragged. Only the label changes and no command is sent.
        String value = String.valueOf(newValue);
        brightnessText.setText(String.format(getString(R.string.action_level), value) + "%");
    }

    @Override
    public void onScrollingStarted(RulerView rulerView) {

    }

    @Override
    public void onScrollingFinished(RulerView rulerView) {
        // Rounded as in onChanged: 33 percent gives 40 here as well.
        int level = (int) Math.round(rulerView.getCurrentValue() * 120 / 100.0);
        presenter.moveToLevel(level, 0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While a finger is down or moving on the brightness area, the parent is stopped from
        // intercepting the gesture, so the ruler keeps the drag. UP and CANCEL let the parent
        // intercept again. Returning false leaves the event to normal handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                brightnessLayout.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                brightnessLayout.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                brightnessLayout.getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 中心切换灯
     */
    @Override
    public void onCenterClick() {
        // The centre switch hands the decision entirely to the presenter, which was bound with the
        // device and action in initPresenter.
        presenter.applySingleLightState();
    }

    /**
     * 色环色调的变化
     *
     * @param hue        色调
     * @param saturation 饱和度
     */
    @Override
    public void onHueChange(int hue, int saturation) {
        // Called when a hue pick is complete. It sends hue and saturation with last argument 1
        // (onDutyCycleChange passes 0), then updates lightData's hue and colour from the ring so
        // the strip matches.
        presenter.setColorValues("color control", hue, saturation, 1);
        lightData.setHue(hue);
        lightData.setColor(rgbView.getDutyCycleColor());
        fiveColorView.setColorData(device.getDeviceId(), lightData, isAction);
    }

    @Override
    public void onHueChangeSmooth(int colorLevel, int dutyCycle, double hue) {
        // During a drag, only the preview swatch follows the ring.
        currentColorImage.setBackgroundColor(rgbView.getDutyCycleColor());
    }

    /**
     * 环的饱和度变化
     *
     * @param saturation 饱和度
     * @param hue        色调
     */
    @Override
    public void onDutyCycleChange(int saturation, int hue) {
        // Sends only the command. lightData's duty cycle was already tracked during the drag by
        // onDutyCycleChangeSmooth.
        presenter.setColorValues("color control", hue, saturation, 0);
    }

    @Override
    public void onDutyCycleChangeSmooth(int saturation, int hue) {
        currentColorImage.setBackgroundColor(rgbView.getDutyCycleColor());
        // Unlike the hue path, the duty cycle goes into lightData and the strip while the drag is
        // still in progress.
        lightData.setDutyCycle(saturation);
        lightData.setColor(rgbView.getDutyCycleColor());
        fiveColorView.setColorData(device.getDeviceId(), lightData, isAction);
    }

    @Override
    public void onFiveColorClick(ColorfulLightData data) {
        // Sends the preset's hue and duty cycle, then redraws the page through
        // updateLightStateNoSend. It passes the current ruler level converted to 0..120, with
        // onOff and alarm type 0. A preset duty cycle above 100 leaves the ring unchanged.
        presenter.setColorValues("color control", data.getHue(), data.getDutyCycle(), 0);
        updateLightStateNoSend(0, (int) Math.round(rulerView.getCurrentValue() * 120 / 100.0), data.getDutyCycle(), data.getHue(), 0);
    }

    @Override
    public void onBack(int currentPage) {
        // Acts only when page 0 is current. In action mode it writes on/off, brightness scaled to
        // 0..120, duty cycle and hue into value1..value4. It pairs an empty theme id with the
        // colour control command and saves the action.
        if (currentPage == 0) {
            presenter.markMusicPaused();
            if (isAction && action != null) {
                action.setValue1((int) rgbView.getOnOff());
                action.setValue2((int) Math.round(rulerView.getCurrentValue() * 120 / 100.0));
                action.setValue3((int) rgbView.getDutyCycle());
                action.setValue4((int) rgbView.getHue());
                action.setThemeId("");
                action.setCommand("color control");
                ColorfulThemeHelper.saveColorAction(getActivity(), action);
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
        // onDestroy sets presenter to null, hence this check.
        if (presenter != null) {
            presenter.markMusicPaused();
        }
        // Finish returns this page's values, written into the action as onBack writes them.
        onBack(currentPage);
    }

    @Override
    public void onShow() {
        // Saves the device's colour state. In action mode it copies the ring and ruler values into
        // the action and saves it, leaving theme id and command as they are. It then drops the
        // listeners and the presenter's report registration; refresh binds them again.
        if (device != null && rgbView != null) {
            ColorfulThemeHelper.saveColorDevice(getActivity(), device);
        }
        if (isAction && action != null) {
            action.setValue1((int) rgbView.getOnOff());
            action.setValue2((int) Math.round(rulerView.getCurrentValue() * 120 / 100.0));
            action.setValue3((int) rgbView.getDutyCycle());
            action.setValue4((int) rgbView.getHue());
            DebugLog.getLogger().debug("mAction:" + action);
            ColorfulThemeHelper.saveColorAction(getActivity(), action);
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
        // Listeners are also detached in onShow and onDestroy. unbindListeners checks each view
        // for null, so it can run again after the views are gone.
        unbindListeners();
    }

    private void unbindListeners(){
        if (rulerView != null) {
            rulerView.setScrollingListener(null);
        }
        if (rgbView != null) {
            rgbView.setOnCenterSwitchClickListener(null);
            rgbView.setOnHueChangeListener(null);
            rgbView.setOnDutyCycleChangeListener(null);
        }
        if (fiveColorView != null) {
            fiveColorView.setOnClickFiveColorListener(null);
        }
        // Undoes the registration made in initPresenter.
        PropertyReportManager.getInstance(getActivity()).unregisterNewPropertyReportListener(presenter);
        DebugLog.getLogger().debug("反注册："+presenter);
    }

    @Override
    public void refresh() {
        DebugLog.getLogger().debugCaller();
        // Does nothing before the first onViewCreated. Afterwards it rebuilds lightData, registers
        // the presenter again, rebinds listeners and repeats the colour-mode 0 check from
        // onViewCreated.
        if (initialized) {
            initPresenter();
            bindListeners();
            if (isAction && device != null){
                colorMode = DeviceSpfCache.getCurrentPosition(getActivity(),device.getDeviceId());
                if (colorMode == 0){
                    ((ColorfulLightActionActivity)getActivity()).setRightEnable(true);
                    presenter.markMusicPaused();
                    DeviceSpfCache.setThemeSelected(getActivity(),device.getDeviceId(),false);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindListeners();
        // rgbView is released and set to null after unbinding, so a still-posted Runnable finds
        // null and skips its work. Setting presenter to null is why onRightClick checks it.
        rgbView.release();
        rgbView = null;
        presenter = null;
        fiveColorView.setOnClickFiveColorListener(null);
        fiveColorView = null;
    }


}
