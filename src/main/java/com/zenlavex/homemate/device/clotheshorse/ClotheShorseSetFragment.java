/*
 * Shows and edits four countdown durations of one clothes-rack device: wind drying, heat drying,
 * sterilizing and lighting. onCreate reads the device from the arguments and its stored countdown
 * from the DAO, and onCreateView shows those values, so onCreate must run first. Tapping an item
 * opens a time popup, unless the status DAO reports that item as "on". A picked time that differs
 * from the stored one is sent as a control command whose result returns through onResultReturn.
 * The registry pushes later countdown changes into onCountdownChanged, which replaces the cached
 * countdown and redraws the items.
 */
package com.zenlavex.homemate.device.clotheshorse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.api.ClotheShorseControl;
import com.zenlavex.homemate.callback.ActionResultListener;
import com.zenlavex.homemate.callback.ResultListener;
import com.zenlavex.homemate.dao.ClotheShorseCountdownDao;
import com.zenlavex.homemate.dao.ClotheShorseStatusDao;
import com.zenlavex.homemate.dao.DeviceDescDao;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceDesc;
import com.zenlavex.homemate.bo.clotheshorse.ClotheShorseCountdown;
import com.zenlavex.homemate.bo.clotheshorse.ClotheShorseStatus;
import com.zenlavex.homemate.common.BaseFragment;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.countdown.CountdownRegistry;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.TimeFormatUtils;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.CustomItemView;
import com.zenlavex.homemate.view.popup.RacksTimeSetPopup;

public class ClotheShorseSetFragment extends BaseFragment implements View.OnClickListener,
        ResultListener,
        ActionResultListener,
        RacksTimeSetPopup.OnTimeResultListener{

    private Device device;
    /**
     * Last known countdown, taken from the DAO or from registry pushes; timeResult compares picked
     * values against it so that unchanged times are not sent.
     */
    private ClotheShorseCountdown countdown;//初始化获取
    private RacksTimeSetPopup timePopup;

    /**
     * Kept as a separate clone so the popup's starting values never alias countdown; it is
     * re-cloned whenever countdown is replaced.
     */
    private ClotheShorseCountdown editCountdown;//时间选择弹窗显示用的副本

    Unbinder unbinder;
    @BindView(R.id.itemWindDryingTime)
    CustomItemView itemWindDryingTime;
    @BindView(R.id.itemHeatDryingTime)
    CustomItemView itemHeatDryingTime;
    @BindView(R.id.itemSterilizingTime)
    CustomItemView itemSterilizingTime;
    @BindView(R.id.itemLightingTime)
    CustomItemView itemLightingTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // With no "device" argument, device and countdown both stay null.
        device = (Device) arguments.getSerializable("device");
        if (device != null) {
            countdown = new ClotheShorseCountdownDao().findByDeviceId(device.getDeviceId());
        }
        // Needed so that onCountdownChanged receives updates; onDestroy removes this registration.
        CountdownRegistry.getInstance(getActivity()).register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clothe_shorse_device_edit, container, false);
        // Binding must come before initView, which writes to the four item views; onDestroyView
        // releases the unbinder.
        unbinder = ButterKnife.bind(this, view);
        initView();
        return view;
    }

    private void initView() {
        editCountdown = countdown.clone();
        timePopup = new RacksTimeSetPopup(getActivity());
        timePopup.setOnTimeResultListener(this);
        showCountdown(countdown);
        if (device != null &&
                !StringUtil.isEmpty(device.getModel())) {
            //设备描述表，型号适配
            DeviceDescDao deviceDescDao = new DeviceDescDao();
            DeviceDesc deviceDesc = deviceDescDao.queryByModel(device.getModel());
            if (deviceDesc != null) {
                int flag = deviceDesc.getDeviceFlag();
                // For device flags 1, 3, 4 and 5, all four items are hidden. Any other flag, a
                // blank model or a missing description row leaves them visible.
                if (flag == 1 ||
                        flag == 3 ||
                        flag == 4 ||
                        flag == 5){
                    itemLightingTime.setVisibility(View.GONE);
                    itemSterilizingTime.setVisibility(View.GONE);
                    itemHeatDryingTime.setVisibility(View.GONE);
                    itemWindDryingTime.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 显示设备的倒计时
     *  @param countdown
     */
    private void showCountdown(ClotheShorseCountdown countdown) {
        if (countdown != null) {
            int lightTime = countdown.getLightingTime();
            // A lighting time of 0 shows the daily-lighting text instead of a formatted duration.
            itemLightingTime.setRightText(lightTime == 0 ? getString(R.string.lighting_daily) :
                    TimeFormatUtils.format(TimeFormatUtils.toTime(lightTime)));

            itemSterilizingTime.setRightText(TimeFormatUtils.format(TimeFormatUtils.toTime(countdown.getSterilizingTime())));
            itemHeatDryingTime.setRightText(TimeFormatUtils.format(TimeFormatUtils.toTime(countdown.getHeatDryingTime())));
            itemWindDryingTime.setRightText(TimeFormatUtils.format(TimeFormatUtils.toTime(countdown.getWindDryingTime())));
        }
    }


    @Override
    public void timeResult(View view, int hours, int minutes) {
        // The minutes are compared with the stored value for the tapped item. For example, 1 h 30
        // min gives 90; if the stored value is already 90, nothing is sent and no dialog appears.
        int totalMinutes = hours * 60 + minutes;
        switch (view.getId()) {
            case R.id.itemLightingTime://照明时间
                if (totalMinutes != countdown.getLightingTime()) {
                    showDialog();//发送控制前，显示加载框
                    // The new value goes in the lighting position and -1 in the other three. The
                    // display is not updated here; it changes only when onCountdownChanged
                    // delivers new data.
                    ClotheShorseControl.setCountdown(UserPrefs.getLastLoginUserName(getActivity()), device.getUid(),
                            device.getDeviceId(), totalMinutes,-1,-1,-1,this);
                }
                break;
            case R.id.itemSterilizingTime://紫外消毒时间
                if (totalMinutes != countdown.getSterilizingTime()) {
                    showDialog();//发送控制前，显示加载框
                    ClotheShorseControl.setCountdown(UserPrefs.getLastLoginUserName(getActivity()), device.getUid(),
                            device.getDeviceId(), -1,totalMinutes,-1,-1,this);
                }
                break;
            case R.id.itemHeatDryingTime://热风烘干时间
                if (totalMinutes != countdown.getHeatDryingTime()) {
                    showDialog();//发送控制前，显示加载框
                    ClotheShorseControl.setCountdown(UserPrefs.getLastLoginUserName(getActivity()), device.getUid(),
                            device.getDeviceId(), -1,-1,totalMinutes,-1,this);
                }
                break;
            case R.id.itemWindDryingTime://常温风干时间
                if (totalMinutes != countdown.getWindDryingTime()) {
                    showDialog();//发送控制前，显示加载框
                    ClotheShorseControl.setCountdown(UserPrefs.getLastLoginUserName(getActivity()), device.getUid(),
                            device.getDeviceId(), -1,-1,-1,totalMinutes,this);
                }
                break;
        }
    }


    /**
     * 倒计时更改的通知
     *
     * @param clotheshorsecountdown 晾衣架倒计时
     */
    @Override
    public void onCountdownChanged(ClotheShorseCountdown clotheshorsecountdown) {
        // Updates that are null or belong to another device are ignored.
        if (device != null && !StringUtil.isEmpty(device.getDeviceId()) && clotheshorsecountdown != null) {
            if (device.getDeviceId().equals(clotheshorsecountdown.getDeviceId())) {
                countdown = clotheshorsecountdown;
                editCountdown = countdown.clone();
                showCountdown(clotheshorsecountdown);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops the registry from calling a destroyed fragment.
        CountdownRegistry.getInstance(getActivity()).unregister(this);
        super.onDestroy();
    }

    @OnClick({R.id.itemWindDryingTime, R.id.itemHeatDryingTime, R.id.itemSterilizingTime, R.id.itemLightingTime})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.itemWindDryingTime://常温风干时间
                // A running function cannot have its time changed, so a toast is shown instead of
                // the popup.
                if (!isItemOn(view.getId())) {
                    timePopup.show(view, getString(R.string.select)+getString(R.string.item_wind_drying_time), TimeFormatUtils.toTime(editCountdown.getWindDryingTime()));
                } else {
                    ToastUtil.showToast(getString(R.string.cth_time_change_tip));
                }
                break;
            case R.id.itemHeatDryingTime://热风烘干时间
                if (!isItemOn(view.getId())) {
                    timePopup.show(view, getString(R.string.select)+getString(R.string.item_heat_drying_time), TimeFormatUtils.toTime(editCountdown.getHeatDryingTime()));
                } else {
                    ToastUtil.showToast(getString(R.string.cth_time_change_tip));
                }
                break;
            case R.id.itemSterilizingTime://紫外消毒时间
                if (!isItemOn(view.getId())) {
                    timePopup.show(view, getString(R.string.select)+getString(R.string.item_sterilizing_time), TimeFormatUtils.toTime(editCountdown.getSterilizingTime()));
                } else {
                    ToastUtil.showToast(getString(R.string.cth_time_change_tip));
                }
                break;
            case R.id.itemLightingTime://照明时间
                if (!isItemOn(view.getId())) {
                    // Unlike the other three items, the lighting popup title has no "select"
                    // prefix.
                    timePopup.show(view, getString(R.string.item_lighting_time), TimeFormatUtils.toTime(editCountdown.getLightingTime()));
                } else {
                    ToastUtil.showToast(getString(R.string.cth_time_change_tip));
                }
                break;

        }
    }
    /**
     * 检查该项目是否开启（风干、烘干、消毒、照明）
     *
     * @param itemId
     * @return true 开启 false 关闭
     */
    public boolean isItemOn(int itemId) {
        // Status is read fresh from the DAO on every click, so the check reflects the latest
        // stored state.
        ClotheShorseStatusDao clothesDryingDao = new ClotheShorseStatusDao();
        ClotheShorseStatus clotheShorseStatus = clothesDryingDao.findByDeviceId(device.getDeviceId());
        switch (itemId) {
            case R.id.itemWindDryingTime:
                if (clotheShorseStatus.getWindDryingState().equals("on")) {
                    return true;
                }
                break;
            case R.id.itemHeatDryingTime:
                if (clotheShorseStatus.getHeatDryingState().equals("on")) {
                    return true;
                }
                break;
            case R.id.itemSterilizingTime:
                if (clotheShorseStatus.getSterilizingState().equals("on")) {
                    return true;
                }
                break;
            case R.id.itemLightingTime:

                if (clotheShorseStatus.getLightingState().equals("on")) {
                    return true;
                }
                break;
        }
        // Unknown ids and any state other than "on" count as off.
        return false;
    }

    /**
     * 控制结果回调
     * @param baseEvent
     */
    @Override
    public void onResultReturn(BaseEvent baseEvent) {
        // The dialog is hidden whatever the outcome. Result 0 passes silently; any other code is
        // shown as an error toast.
        dismissDialog();//收到设备返回，隐藏加载框
        if (baseEvent.getResult() != 0) {
            ToastUtil.showErrorCode(baseEvent.getResult());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound item fields after the view is torn down; onCreateView will bind them
        // again.
        unbinder.unbind();
    }
}
