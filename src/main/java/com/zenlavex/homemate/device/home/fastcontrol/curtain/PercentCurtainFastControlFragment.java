/*
 * Shows a quick-control dialog for curtain devices built around a CustomCurtainView with three
 * buttons and a draggable position. setupCurtainType picks the view style and each button's
 * command and value from the device kind and deviceType. A button press goes to onActionClick,
 * which sends either an RF command or a curtainControl call; updateAnimState then sets
 * targetProgress and waitingForStop. Replies come through the RF ResultListener or onCommandResult
 * and animate the view to targetProgress, while updateProgress turns reported positions into
 * button enable states and view progress. For special-list devices, a stop press makes the handler
 * re-read the stored status one second after the last progress update.
 */
package com.zenlavex.homemate.device.home.fastcontrol.curtain;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.api.ControlCommand;
import com.zenlavex.homemate.callback.ResultListener;
import com.zenlavex.homemate.dao.DeviceIrDao;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.bo.DeviceIr;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.device.control.CurtainCommonActivity;
import com.zenlavex.homemate.device.setting.BaseDeviceSettingActivity;
import com.zenlavex.homemate.device.timing.DeviceTimingListActivity;
import com.zenlavex.homemate.device.timing.TimingCountdownActivity;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.CurtainUtil;
import com.zenlavex.homemate.util.IdWhitelist;
import com.zenlavex.homemate.util.RemoteTypeUtil;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.CustomCurtainView;

/**
 * 百分比窗帘一键控制弹窗
 */
public class PercentCurtainFastControlFragment extends CurtainFastControlFragment implements View.OnClickListener, CustomCurtainView.OnBtnActionClickListener, CustomCurtainView.OnProgressChangedListener {

    /**
     * Draws the curtain and hosts the open, stop and close buttons; every command result and
     * reported position ends up shown through this view.
     */
    private CustomCurtainView curtainView;
    /**
     * 当前想要百分比窗帘自定义View执行的百分比
     */
    private int targetProgress = 0;

    /**
     * Created in initHandler; carries only the delayed stop-refresh message.
     */
    private Handler handler;
    /**
     * What-code of the one message the handler reacts to.
     */
    private final int stopMessageWhat = 1;
    /**
     * Milliseconds between the last progress update during a stop and the read of the stored
     * device status.
     */
    private final int stopDelayMillis = 1000;
    /**
     * Set only when stop is pressed on the percent-type devices in updateAnimState; while true,
     * onCommandResult skips its animation and scheduleStateRefresh arms the delayed status read.
     * Cleared on every new button press and when that read runs.
     */
    private boolean waitingForStop = false;
    /**
     * Set whenever a stop command is sent; for special-list devices it keeps updateProgress from
     * redrawing the view and makes the RF reply halt the animation instead of moving it. Reset at
     * the start of each button press.
     */
    private boolean stopRequested = false;
    /**
     * Status last read by the delayed stop refresh; its value1 becomes the animation target.
     */
    private DeviceStatus deviceStatus;
    /**
     * 更多按钮
     */
    private ImageView moreButton;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public PercentCurtainFastControlFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the dialog in a set order: views first, because setupCurtainType and the handlers all
     * use curtainView, then the device-specific setup, then data and the handler.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The parent's dialog is discarded; only its side effects are kept, and createDialog wraps
        // the inflated layout.
        super.onCreateDialog(savedInstanceState);
        View view = View.inflate(getActivity(), R.layout.fragment_percent_curtain_fast_control, null);
        initViews(view);
        setupCurtainType();
        initData();
        initHandler();
        return createDialog(view);
    }


    /**
     * 初始化控件
     *
     * @param view 弹窗布局
     */
    protected void initViews(View view) {
        deviceNameView = (TextView) view.findViewById(R.id.tv_device_name);
        deviceIconView = (ImageView) view.findViewById(R.id.iv_device_icon);
        timerButton = (ImageView) view.findViewById(R.id.iv_bottom_timer);
        timerButton.setOnClickListener(this);
        setupButton = (ImageView) view.findViewById(R.id.iv_bottom_setup);
        setupButton.setOnClickListener(this);
        curtainView = (CustomCurtainView) view.findViewById(R.id.custom_curtain_view);
        moreButton = (ImageView) view.findViewById(R.id.ivMore);
        curtainView.setOnActionClickListener(this);
        curtainView.setOnProgressChangedListener(this);
        curtainView.setSecondaryActivity(false);
        view.findViewById(R.id.view_top).setOnClickListener(this);
        view.findViewById(R.id.view_bottom).setOnClickListener(this);
        moreButton.setOnClickListener(this);
        // Users who are not admins of the current family lose the settings shortcut.
        if (!FamilyManager.isCurrentFamilyAdmin()) {
            setupButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The parent handles the click first, then the fragment's own buttons are matched by id.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_bottom_timer: {
                Intent intent = new Intent();
                intent.putExtra("device", selectedDevice);
                // Host-linked devices open the countdown screen; all others open the timing list.
                // The device travels in the "device" extra either way.
                if (DeviceCapabilities.isHostLinkedDevice(selectedDevice)) {
                    intent.setClass(getActivity(), TimingCountdownActivity.class);
                } else {
                    intent.setClass(getActivity(), DeviceTimingListActivity.class);
                }
                startActivity(intent);
                // The dialog closes once another screen starts; the allowing-state-loss variant
                // avoids an exception if the activity has already saved its state.
                dismissAllowingStateLoss();
                break;
            }
            case R.id.iv_bottom_setup: {
                Intent intent = new Intent();
                intent.putExtra("device", selectedDevice);
                intent.setClass(getActivity(), BaseDeviceSettingActivity.class);
                startActivity(intent);
                dismissAllowingStateLoss();
                break;
            }
            // Taps on the empty areas above and below the panel close the dialog.
            case R.id.view_bottom:
            case R.id.view_top:
                dismiss();
                break;
            case R.id.ivMore: {
                Intent intent = new Intent();
                // Opens the full curtain control screen; is_home_click marks that it was reached
                // from this shortcut.
                intent.setClassName(getActivity(), CurtainCommonActivity.class.getName());
                intent.putExtra("device", selectedDevice);
                intent.putExtra("is_home_click", true);
                getActivity().startActivity(intent);
                dismissAllowingStateLoss();
                break;
            }
        }
    }

    /**
     * 当设置上拉下拉停止按钮名称时使用
     *
     * @param device 按钮对应的红外码
     * @return 按钮名称,没有时为空字符串
     */
    private String getButtonText(DeviceIr device) {
        // A missing IR record gives an empty label rather than null, so setBtnText always gets
        // three strings.
        if (device != null) {
            return device.getKeyName();
        }
        return "";
    }

    /**
     * 设置百分比窗帘的类型
     */
    private void setupCurtainType() {
        boolean isHubDevice = DeviceCapabilities.isHubOrHostDevice(device);
        // This kind labels its buttons with the key names stored for the device's open, stop and
        // close IR records and hides the button images. It returns before setTouchAnim, so touch
        // animation is left as the view has it.
        if (DeviceCapabilities.getInstance().isType118Device(device)) {
            curtainView.setCurtainType(12);
            CurtainAction open = new CurtainAction("open", 100);
            CurtainAction stop = new CurtainAction("stop", 50);
            CurtainAction close = new CurtainAction("close", 0);
            DeviceIr openBtn = DeviceIrDao.getInstance().queryByDeviceAndCommand(device.getDeviceId(), "open");
            DeviceIr stopBtn = DeviceIrDao.getInstance().queryByDeviceAndCommand(device.getDeviceId(), "stop");
            DeviceIr closeBtn = DeviceIrDao.getInstance().queryByDeviceAndCommand(device.getDeviceId(), "close");
            curtainView.setBtnActions(open, stop, close);
            curtainView.setImgVisible(false);
            curtainView.setBtnText(getButtonText(openBtn), getButtonText(stopBtn), getButtonText(closeBtn));
        } else {
            // Hub or host devices get view types 8 to 11; their action values 380000, 380002 and
            // 380001 are not percents but are sent unchanged as the value of the "rf control"
            // command in onActionClick.
            if (isHubDevice) {
                // A deviceType matched by none of these checks leaves the view's type, icons and
                // actions unchanged.
                if (42 == deviceType) {
                    curtainView.setCurtainType(8);
                    curtainView.setButtonDrowTop(R.drawable.icon_oem_vti_roller_close, R.drawable.icon_oem_vti_stop, R.drawable.icon_oem_vti_roller_open);
                    CurtainAction open = new CurtainAction("open", 380000);
                    CurtainAction stop = new CurtainAction("stop", 380002);
                    CurtainAction close = new CurtainAction("close", 380001);
                    curtainView.setBtnActions(open, stop, close);
                } else if (34 == deviceType) {
                    curtainView.setCurtainType(9);
                    curtainView.setButtonDrowTop(R.drawable.icon_curtain_open, R.drawable.icon_curtain_pause, R.drawable.icon_curtain_close);
                    CurtainAction open = new CurtainAction("open", 380000);
                    CurtainAction stop = new CurtainAction("stop", 380002);
                    CurtainAction close = new CurtainAction("close", 380001);
                    curtainView.setBtnActions(open, stop, close);
                } else if (106 == deviceType) {
                    curtainView.setCurtainType(10);
                    curtainView.setButtonDrowTop(R.drawable.icon_oem_vti_sliding_open, R.drawable.icon_oem_vti_stop, R.drawable.icon_oem_vti_sliding_close);
                    CurtainAction open = new CurtainAction("open", 380000);
                    CurtainAction stop = new CurtainAction("stop", 380002);
                    CurtainAction close = new CurtainAction("close", 380001);
                    curtainView.setBtnActions(open, stop, close);
                } else if (105 == deviceType) {
                    curtainView.setCurtainType(11);
                    curtainView.setButtonDrowTop(R.drawable.icon_oem_vti_vertical_close, R.drawable.icon_oem_vti_stop, R.drawable.icon_oem_vti_vertical_open);
                    CurtainAction open = new CurtainAction("open", 380000);
                    CurtainAction stop = new CurtainAction("stop", 380002);
                    CurtainAction close = new CurtainAction("close", 380001);
                    curtainView.setBtnActions(open, stop, close);
                }
            } else {
                if (34 == deviceType) {
                    curtainView.setCurtainType(1);
                    curtainView.setButtonDrowTop(R.drawable.icon_curtain_open, R.drawable.icon_curtain_pause, R.drawable.icon_curtain_close);
                    CurtainAction open = new CurtainAction("open", 100);
                    CurtainAction stop = new CurtainAction("stop", 50);
                    CurtainAction close = new CurtainAction("open", 0);
                    curtainView.setBtnActions(open, stop, close);
                } else if (3 == deviceType) {
                    curtainView.setCurtainType(4);
                    curtainView.setButtonDrowTop(R.drawable.home_icon_screen_open, R.drawable.icon_curtain_pause, R.drawable.home_icon_screen_close);
                    CurtainAction open = new CurtainAction("open", 0);
                    CurtainAction stop = new CurtainAction("stop", 0);
                    CurtainAction close = new CurtainAction("close", 0);
                    curtainView.setBtnActions(open, stop, close);
                } else if (109 == deviceType) {
                    curtainView.setCurtainType(4);
                    curtainView.setButtonDrowTop(R.drawable.home_icon_screen_open, R.drawable.icon_curtain_pause, R.drawable.home_icon_screen_close);
                    CurtainAction open = new CurtainAction("open", 100);
                    CurtainAction stop = new CurtainAction("stop", 50);
                    CurtainAction close = new CurtainAction("open", 0);
                    curtainView.setBtnActions(open, stop, close);
                } else if (37 == deviceType) {
                    curtainView.setCurtainType(5);
                    curtainView.setButtonDrowTop(R.drawable.home_icon_window_open, R.drawable.icon_curtain_pause, R.drawable.home_icon_window_close);
                    CurtainAction open = new CurtainAction("open", 0);
                    CurtainAction stop = new CurtainAction("stop", 0);
                    CurtainAction close = new CurtainAction("close", 0);
                    curtainView.setBtnActions(open, stop, close);
                } else if (110 == deviceType) {
                    curtainView.setCurtainType(5);
                    curtainView.setButtonDrowTop(R.drawable.home_icon_window_open, R.drawable.icon_curtain_pause, R.drawable.home_icon_window_close);
                    CurtainAction open = new CurtainAction("open", 100);
                    CurtainAction stop = new CurtainAction("stop", 50);
                    CurtainAction close = new CurtainAction("open", 0);
                    curtainView.setBtnActions(open, stop, close);
                } else if (42 == deviceType) {
                    curtainView.setCurtainType(2);
                    curtainView.setButtonDrowTop(R.drawable.home_icon_juan_lian_open, R.drawable.icon_curtain_pause, R.drawable.home_icon_juan_lian_close);
                    CurtainAction open = new CurtainAction("open", 0);
                    CurtainAction stop = new CurtainAction("stop", 0);
                    CurtainAction close = new CurtainAction("close", 0);
                    curtainView.setBtnActions(open, stop, close);
                } else if (4 == deviceType) {
                    curtainView.setCurtainType(0);
                    curtainView.setButtonDrowTop(R.drawable.home_icon_juan_open, R.drawable.icon_curtain_pause, R.drawable.home_icon_juan_close);
                    CurtainAction open = new CurtainAction("open", 100);
                    CurtainAction stop = new CurtainAction("stop", 50);
                    CurtainAction close = new CurtainAction("open", 0);
                    curtainView.setBtnActions(open, stop, close);
                } else if (35 == deviceType) {
                    curtainView.setCurtainType(6);
                    curtainView.setButtonDrowTop(R.drawable.home_icon_juan_lian_open, R.drawable.icon_curtain_pause, R.drawable.home_icon_juan_lian_close);
                    CurtainAction open = new CurtainAction("open", 100);
                    CurtainAction stop = new CurtainAction("stop", 50);
                    CurtainAction close = new CurtainAction("open", 0);
                    curtainView.setBtnActions(open, stop, close);
                } else if (39 == deviceType) {
                    curtainView.setCurtainType(3);
                    curtainView.setButtonDrowTop(R.drawable.home_icon_juan_open, R.drawable.icon_curtain_pause, R.drawable.home_icon_juan_close);
                    CurtainAction open = new CurtainAction("open", 0);
                    CurtainAction stop = new CurtainAction("stop", 0);
                    CurtainAction close = new CurtainAction("close", 0);
                    curtainView.setBtnActions(open, stop, close);
                } else if (8 == deviceType) {
                    curtainView.setCurtainType(7);
                    curtainView.setButtonDrowTop(R.drawable.icon_curtain_open, R.drawable.icon_curtain_pause, R.drawable.icon_curtain_close);
                    CurtainAction open = new CurtainAction("open", 0);
                    CurtainAction stop = new CurtainAction("stop", 0);
                    CurtainAction close = new CurtainAction("close", 0);
                    curtainView.setBtnActions(open, stop, close);
                } else if (111 == deviceType) {
                    curtainView.setCurtainType(3);
                    curtainView.setButtonDrowTop(R.drawable.home_icon_juan_open, R.drawable.icon_curtain_pause, R.drawable.home_icon_juan_close);
                    CurtainAction open = new CurtainAction("open", 100);
                    CurtainAction stop = new CurtainAction("stop", 50);
                    CurtainAction close = new CurtainAction("close", 0);
                    curtainView.setBtnActions(open, stop, close);
                } else if (110 == deviceType) {
                    curtainView.setCurtainType(5);
                    curtainView.setButtonDrowTop(R.drawable.home_icon_window_open, R.drawable.icon_curtain_pause, R.drawable.home_icon_window_close);
                    CurtainAction open = new CurtainAction("open", 100);
                    CurtainAction stop = new CurtainAction("stop", 50);
                    CurtainAction close = new CurtainAction("close", 0);
                    curtainView.setBtnActions(open, stop, close);
                }
            }
            // Drag animation is enabled only when CurtainUtil treats the device as a curtain.
            curtainView.setTouchAnim(CurtainUtil.isCurtainDevice(device));
        }
    }

    /**
     * 根据百分比更新按钮状态与百分比窗帘自定义View
     *
     * @param progress      当前百分比
     * @param andInvalidate 是否刷新自定义View的进度
     */
    @Override
    public void updateProgress(int progress, boolean andInvalidate) {
        // Hub and host devices always keep both end buttons enabled, and their progress passes
        // through unclamped.
        if (DeviceCapabilities.isHubOrHostDevice(device)) {//HUB
            curtainView.setLeftRightButtonEnable();
        } else {//非HUB
            // Values above 100 are clamped to 100, except 255, which is kept so the branches below
            // can show the initialisation tip. For example 120 becomes 100.
            if (progress > 100) {
                if (progress != 255) {
                    progress = 100;
                }
            }
            // Between 3 and 97 both buttons are enabled; at 98 to 100 the left button is disabled;
            // at 0 to 2 the right one is. Type 111 models outside the first whitelist skip this
            // and stay fully enabled.
            if (34 == deviceType || 110 == deviceType || 111 == deviceType) {
                if (111 == deviceType && !IdWhitelist.isInFirstList(device.getModel())) {
                    curtainView.setLeftRightButtonEnable();
                } else {
                    if (progress < 98 && progress > 2) {
                        curtainView.setLeftRightButtonEnable();
                    } else if (progress >= 98 && progress <= 100) {
                        curtainView.setLeftButtonDisable();
                    } else if (progress == 255) {
                        ToastUtil.showToast(getString(R.string.curtain_init_tips));
                    } else {
                        curtainView.setRightButtonDisable();
                    }
                }
            } else if (39 == deviceType) {
                // Whitelisted models disable an end button only at exactly 100 or 0; others stay
                // fully enabled.
                if (IdWhitelist.isInFirstList(device.getModel())) {
                    if (progress == 100) {
                        curtainView.setLeftButtonDisable();
                    } else if (progress == 0) {
                        curtainView.setRightButtonDisable();
                    } else {
                        curtainView.setLeftRightButtonEnable();
                    }
                } else {
                    curtainView.setLeftRightButtonEnable();
                }
            } else if (109 == deviceType) {
                if (progress < 98 && progress > 2) {
                    curtainView.setLeftRightButtonEnable();
                } else if (progress >= 98 && progress <= 100) {
                    curtainView.setRightButtonDisable();
                } else if (progress == 255) {
                    ToastUtil.showToast(getString(R.string.curtain_init_tips));
                } else {
                    curtainView.setLeftButtonDisable();
                }
            } else if (3 == deviceType) {
                if (IdWhitelist.isInFirstList(device.getModel())) {
                    if (progress == 100) {
                        curtainView.setRightButtonDisable();
                    } else if (progress == 0) {
                        curtainView.setLeftButtonDisable();
                    } else {
                        curtainView.setLeftRightButtonEnable();
                    }
                } else {
                    curtainView.setLeftRightButtonEnable();
                }
            } else if (37 == deviceType || 42 == deviceType) {
                if (IdWhitelist.isInFirstList(device.getModel())) {
                    if (progress == 100) {
                        curtainView.setLeftButtonDisable();
                    } else if (progress == 0) {
                        curtainView.setRightButtonDisable();
                    } else {
                        curtainView.setLeftRightButtonEnable();
                    }
                } else {
                    curtainView.setLeftRightButtonEnable();
                }
            } else if (35 == deviceType) {
                if (progress < 98 && progress > 2) {
                    curtainView.setLeftRightButtonEnable();
                } else if (progress >= 98 && progress <= 100) {
                    curtainView.setLeftButtonDisable();
                } else if (progress == 255) {
                    ToastUtil.showToast(getString(R.string.curtain_init_tips));
                } else {
                    curtainView.setRightButtonDisable();
                }

                if (progress >= 98) {
                    progress = 100;
                } else if (progress <= 2) {
                    progress = 0;
                }
            } else if (4 == deviceType) {
                if (progress < 98 && progress > 2) {
                    curtainView.setLeftRightButtonEnable();
                } else if (progress >= 98) {
                    curtainView.setLeftButtonDisable();
                } else {
                    curtainView.setRightButtonDisable();
                }
                if (progress >= 98) {
                    progress = 100;
                } else if (progress <= 2) {
                    progress = 0;
                }
            } else if (8 == deviceType) {
                if (IdWhitelist.isInFirstList(device.getModel())) {
                    if (progress == 100) {
                        curtainView.setLeftButtonDisable();
                    } else if (progress == 0) {
                        curtainView.setRightButtonDisable();
                    } else {
                        curtainView.setLeftRightButtonEnable();
                    }
                } else {
                    curtainView.setLeftRightButtonEnable();
                }
            }
        }

        // Special-list devices redraw only when asked to and when no stop is pending, then may arm
        // the delayed refresh; all other devices are always redrawn.
        if (DeviceCapabilities.getInstance().isSpecialTypeListDevice(device)) {
            if (andInvalidate && !stopRequested) {
                curtainView.setProgress(deviceType, progress);
            }
            scheduleStateRefresh();
        } else {
            curtainView.setProgress(deviceType, progress);
        }
    }

    /**
     * 百分比窗帘按钮监听事件<br>
     *
     * @param action 三个按钮各自的命令号与百分比关系
     */
    @Override
    public void onActionClick(CurtainAction action) {
        // Both flags start clear on every press; the send branches and updateAnimState set them
        // again as the pressed action requires.
        waitingForStop = false;
        stopRequested = false;
        if (action != null) {
            // The RF path sends the action's value as is, so the hub-specific values set in
            // setupCurtainType reach the device unchanged.
            if (DeviceCapabilities.isHubOrHostDevice(device)) {//RF控制
                int percent = action.getValue();
                if (action.getCommand().equals("stop")) {
                    stopRequested = true;
                }
                // The callback reads targetProgress and stopRequested when the reply arrives, not
                // when the command was sent, so it sees the values updateAnimState and later
                // presses have set.
                ControlCommand.sendCommand(UserPrefs.getLastLoginUserName(getActivity()), uid, deviceId, "rf control", percent, 0, 0, 0, 0, new ResultListener() {
                    @Override
                    public void onResultReturn(BaseEvent result) {
                        if (RemoteTypeUtil.handleEventResult(result)) {
                            if (result.isSuccess()) {
                                if (DeviceCapabilities.getInstance().isSpecialTypeListDevice(selectedDevice)) {
                                    if (stopRequested) {
                                        curtainView.stopProgress();
                                    } else {
                                        curtainView.setAnim(targetProgress);
                                    }
                                } else {
                                    updateProgress(targetProgress, true);
                                }
                            }
                        }
                    }
                });
                // Right after an RF send both end buttons are enabled, whatever the position.
                curtainView.setLeftRightButtonEnable();
            } else {
                // Any button other than stop sends its value as a percent through
                // curtainPercentOpen, so the button with value 0 sends 0 and the one with value
                // 100 sends 100.
                if (34 == deviceType
                        || 111 == deviceType
                        || 110 == deviceType) {//百分比窗帘
                    String command = action.getCommand();
                    int percent = action.getValue();
                    if (command.equals("stop")) {
                        curtainControl.curtainStop(uid, deviceId, 0);
                        stopRequested = true;
                    } else {//当百分比=0 或 100 或其他的
                        curtainControl.curtainPercentOpen(uid, deviceId, percent, 0);
                    }
                } else if (109 == deviceType) {
                    String command = action.getCommand();
                    int percent = action.getValue();
                    // 停止命令
                    if (command.equals("stop")) {
                        curtainControl.curtainStop(uid, deviceId, 0);
                        stopRequested = true;
                    } else {
                        //控制百分比
                        percent = 100 - percent;
                        curtainControl.curtainPercentOpen(uid, deviceId, percent, 0);
                    }
                } else if (3 == deviceType) {//使用上下拉停止命令,开关方向相反
                    String command = action.getCommand();
                    if (command.equals("open")) {
                        curtainControl.curtainClose(uid, deviceId);
                    } else if (command.equals("close")) {
                        curtainControl.curtainOpen(uid, deviceId);
                    } else if (command.equals("stop")) {
                        curtainControl.curtainStop(uid, deviceId);
                        stopRequested = true;
                    }
                } else if (37 == deviceType || 42 == deviceType) {
                    String command = action.getCommand();
                    if (command.equals("open")) {
                        curtainControl.curtainOpen(uid, deviceId);
                    } else if (command.equals("close")) {
                        curtainControl.curtainClose(uid, deviceId);
                    } else if (command.equals("stop")) {
                        curtainControl.curtainStop(uid, deviceId);
                        stopRequested = true;
                    }
                } else if (4 == deviceType) {
                    String command = action.getCommand();
                    int percent = action.getValue();
                    // 停止命令
                    if (command.equals("stop")) {
                        curtainControl.curtainStop(uid, deviceId, 0);
                        stopRequested = true;
                    } else {
                        //控制百分比
                        curtainControl.curtainPercentOpen(uid, deviceId, percent, 0);
                    }
                } else if (35 == deviceType) {
                    if (StringUtil.isEqual("stop", action.getCommand())) {
                        curtainControl.curtainStop(uid, deviceId, 0);
                        stopRequested = true;
                    } else {
                        int percent = action.getValue();
                        if (currentProgress < percent) {
                            curtainControl.curtainPercentClose(uid, deviceId, percent, 0);
                        } else if (currentProgress >= percent) {
                            curtainControl.curtainPercentOpen(uid, deviceId, percent, 0);
                        }
                    }
                } else if (39 == deviceType || 8 == deviceType || 118 == deviceType) {
                    String command = action.getCommand();
                    if (command.equals("open")) {
                        curtainControl.curtainOpen(uid, deviceId);
                    } else if (command.equals("close")) {
                        curtainControl.curtainClose(uid, deviceId);
                    } else if (command.equals("stop")) {
                        curtainControl.curtainStop(uid, deviceId);
                        stopRequested = true;
                    }
                }
            }
            // The animation target is computed after sending, so the reply handlers read it once
            // it is set.
            updateAnimState(action);
            // A stop halts the view at once instead of waiting for the reply.
            if (stopRequested) {
                curtainView.stopProgress();
            }
            onControlSent();
        }
    }

    /**
     * 点击按钮时，根据命令计算动画要到达的窗帘位置
     *
     * @param action 被点击按钮的命令与百分比
     */
    private void updateAnimState(CurtainAction action) {
        // Hub and host devices map commands straight to positions: open 100, close 0, stop 50.
        // None of them waits for the stop refresh.
        if (DeviceCapabilities.isHubOrHostDevice(device)) {
            String command = action.getCommand();
            if (command.equals("open")) {
                targetProgress = 100;
            } else if (command.equals("close")) {
                targetProgress = 0;
            } else if (command.equals("stop")) {
                targetProgress = 50;
            }
            waitingForStop = false;
        } else {
            // The target becomes an end, not the button's percent: at 40, a button value of 100
            // targets 100 and a value of 0 targets 0. Stop uses 50 as a placeholder and sets
            // waitingForStop so the delayed status read supplies the real position.
            if (34 == deviceType
                    || 111 == deviceType
                    || 110 == deviceType
                    || 35 == deviceType) {//百分比窗帘
                if (StringUtil.isEqual("stop", action.getCommand())) {
                    targetProgress = 50;
                    waitingForStop = true;
                } else {
                    int percent = action.getValue();
                    if (currentProgress < percent) {
                        targetProgress = 100;
                    } else if (currentProgress >= percent) {
                        targetProgress = 0;
                    }
                    waitingForStop = false;
                }
            } else if (109 == deviceType) {
                String command = action.getCommand();
                int percent = action.getValue();
                // 停止命令
                if (command.equals("stop")) {
                    targetProgress = 50;
                    waitingForStop = true;
                } else {
                    //控制百分比
                    if (currentProgress < 100 - percent) {
                        targetProgress = 100;
                    } else if (currentProgress >= 100 - percent) {
                        targetProgress = 0;
                    }
                    waitingForStop = false;
                }
            } else if (42 == deviceType || 39 == deviceType || 8 == deviceType) {
                String command = action.getCommand();
                if (command.equals("open")) {
                    targetProgress = 100;
                } else if (command.equals("close")) {
                    targetProgress = 0;
                } else if (command.equals("stop")) {
                    targetProgress = 50;
                }
                waitingForStop = false;
            } else if (3 == deviceType) {
                String command = action.getCommand();
                if (command.equals("open")) {
                    targetProgress = 0;
                } else if (command.equals("close")) {
                    targetProgress = 100;
                } else if (command.equals("stop")) {
                    targetProgress = 50;
                }
                waitingForStop = false;
            }
        }
    }

    /**
     * 收到控制命令回复后的处理,成功时执行百分比窗帘自定义View的动画
     *
     * @param uid      网关uid
     * @param deviceId 设备id
     * @param result   返回结果,0为成功
     * @return true
     */
    @Override
    protected boolean onCommandResult(String uid, String deviceId, int result) {
        // A result of 0 means success; only special-list devices animate here, and not while a
        // stop waits for the status read. The method returns true in every case.
        if (result == 0) {
            if (DeviceCapabilities.getInstance().isSpecialTypeListDevice(selectedDevice)) {
                if (!waitingForStop) {
                    curtainView.setAnim(targetProgress);
                }
            }
        }
        return true;
    }

    /**
     * 百分比按钮停止后,延时根据设备状态设置动画效果
     */
    private void scheduleStateRefresh() {
        // Does nothing unless a stop is pending, so ordinary progress updates never arm the
        // refresh.
        if (waitingForStop) {
            DebugLog.getLogger().debug("控制百分比按钮的停止");
            // Dropping the pending message restarts the one-second wait, so several updates during
            // a stop produce one status read, 1000 ms after the last.
            if (handler != null && handler.hasMessages(stopMessageWhat)) {
                handler.removeMessages(stopMessageWhat);
            }
            Message message = Message.obtain();
            message.what = stopMessageWhat;
            // Needs the handler from initHandler; onCreateDialog creates it before the dialog is
            // returned.
            handler.sendMessageDelayed(message, stopDelayMillis);
        }
    }

    private void initHandler() {
        // A Handler built without a Looper binds to the creating thread's looper, here the thread
        // that ran onCreateDialog, so the view is touched on that thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == stopMessageWhat) {
                    // Checked again because a button press in the meantime clears the flag, which
                    // cancels this refresh.
                    if (waitingForStop) {
                        waitingForStop = false;
                        // The stored status, not targetProgress, decides where the stopped curtain
                        // is drawn; its value1 is the position passed to setAnim.
                        deviceStatus = DeviceStatusDao.getInstance().getStatusByDevice(selectedDevice);
                        DebugLog.getLogger().debug("控制百分比按钮的停止 状态刷新：" + deviceStatus.getValue1());
                        curtainView.setAnim(deviceStatus.getValue1());
                    }
                }
                // Returning false also lets the Handler's own handleMessage run, as
                // Handler.Callback defines.
                return false;
            }
        });
    }

    /**
     * 百分比窗帘自定义View的百分比监听事件,当前未使用
     *
     * @param mode 百分比
     */
    @Override
    public void onProgressChanged(int mode) {
    }

    /**
     * 拖动结束后按目标百分比控制窗帘
     *
     * @param finish 目标百分比
     */
    @Override
    public void onProgressFinish(int finish) {
        // Storing the drag target lets later reply handling animate to the position the user
        // dragged to.
        targetProgress = finish;
        // Direction uses the same comparison as the type 35 buttons for every deviceType: at 20
        // dragged to 60 this sends curtainPercentClose with 60; an equal or lower target sends
        // curtainPercentOpen.
        if (currentProgress < finish) {
            curtainControl.curtainPercentClose(uid, deviceId, finish, 0);
        } else if (currentProgress >= finish) {
            curtainControl.curtainPercentOpen(uid, deviceId, finish, 0);
        }
        onControlSent();
    }

}
