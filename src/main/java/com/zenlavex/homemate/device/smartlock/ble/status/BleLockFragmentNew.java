/*
 * Shows a BLE smart lock's status page: a header that changes with the lock's state and a list of
 * recent status records, fed by BleLockStatusPresenter. createContentView inflates and binds the
 * layout once, reads the "device" argument and starts the presenter. The presenter then calls back
 * through the StatusView methods to switch the header between alarm, warning, normal, protecting
 * and no-hub layouts, rebuild the record list, toggle the low-battery bar and offer firmware
 * upgrades. onResume and refreshData reload the device from DeviceDao and ask the presenter again,
 * going back when the device is gone. The shared device field and the last shown problems feed the
 * click handlers, which open authorization, record history, problem details, hub setup or device
 * settings.
 */
package com.zenlavex.homemate.device.smartlock.ble.status;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.base.BaseFragmentActivity;
import com.zenlavex.homemate.base.NewBaseFragment;
import com.zenlavex.homemate.bo.AppProductType;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.DoorUserData;
import com.zenlavex.homemate.bo.Gateway;
import com.zenlavex.homemate.bo.MessagePush;
import com.zenlavex.homemate.bo.StatusRecord;
import com.zenlavex.homemate.api.ClotheShorseControl;
import com.zenlavex.homemate.callback.ResultListener;
import com.zenlavex.homemate.ble.frame.BleDeviceUtils;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.GatewayDao;
import com.zenlavex.homemate.dao.MessagePushDao;
import com.zenlavex.homemate.dao.ProductTypeDao;
import com.zenlavex.homemate.device.manage.add.DeviceAddTwoPageActivity;
import com.zenlavex.homemate.device.setting.BaseDeviceSettingActivity;
import com.zenlavex.homemate.device.smartlock.GestureActivity;
import com.zenlavex.homemate.device.smartlock.SmartLockActivity;
import com.zenlavex.homemate.device.smartlock.help.SmartLockHelpNavigator;
import com.zenlavex.homemate.device.smartlock.ble.AddAlarmGateWayActivity;
import com.zenlavex.homemate.device.smartlock.ble.BleDeviceConfig2Activity;
import com.zenlavex.homemate.device.smartlock.ble.CommonBleConnectActivity;
import com.zenlavex.homemate.device.smartlock.ble.firmware.SmartLockOtaManager;
import com.zenlavex.homemate.device.smartlock.auth.AuthLockFragment;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.firmwareupgrade.FirmwareUpGrateInfo;
import com.zenlavex.homemate.model.gateway.GatewayOnlineStatusRequest;
import com.zenlavex.homemate.prefs.AppPrefs;
import com.zenlavex.homemate.prefs.LockPrefs;
import com.zenlavex.homemate.security.adapters.SectionItem;
import com.zenlavex.homemate.skin.theme.ThemeManager;
import com.zenlavex.homemate.uart.UartManager;
import com.zenlavex.homemate.util.ActivityJumper;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.ClickUtil;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.DeviceTypeUtil;
import com.zenlavex.homemate.util.LockTypeHelper;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.StatusListFlattener;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.TimeFormatUtils;
import com.zenlavex.homemate.util.TimeUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.DialogFragmentTwoButton;
import com.zenlavex.homemate.view.custom.LineView;
import com.zenlavex.homemate.view.custom.NavigationBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as both the presenter's status view, passed to its constructor, and its record listener,
 * registered through setStatusListener; both roles report back into this fragment's views.
 */
public class BleLockFragmentNew extends NewBaseFragment implements BleLockStatusContract.StatusView, BleLockStatusContract.RecordListener {

    @BindView(R.id.navigationBar)
    NavigationBar navigationBar;
    @BindView(R.id.tv_danger_type_title)
    TextView tv_danger_type_title;
    @BindView(R.id.tv_danger_type_solve)
    TextView tv_danger_type_solve;
    @BindView(R.id.tv_t1_header_tip2)
    TextView tv_t1_header_tip2;
    @BindView(R.id.ll_tl_status_danger)
    LinearLayout mDangerHeaderLayout;
    @BindView(R.id.ll_records)
    LinearLayout ll_records;
    @BindView(R.id.tv_record)
    TextView tv_record;
    @BindView(R.id.iv_t1_header_alarm_icon)
    ImageView iv_t1_header_alarm_icon;
    @BindView(R.id.iv_t1_header_bg)
    ImageView iv_t1_header_bg;
    @BindView(R.id.ll_t1_header_solution2)
    LinearLayout ll_t1_header_solution2;
    @BindView(R.id.tv_t1_header_solution1)
    TextView tv_t1_header_solution1;
    @BindView(R.id.ll_t1_header_content)
    LinearLayout ll_t1_header_content;
    @BindView(R.id.tv_time_danger)
    TextView tv_time_danger;
    @BindView(R.id.fl_t1_status_header)
    RelativeLayout fl_t1_status_header;
    @BindView(R.id.ll_tl_status_no_hub)
    RelativeLayout ll_tl_status_no_hub;
    @BindView(R.id.ll_t1_header_call_police)
    LinearLayout ll_t1_header_call_police;
    @BindView(R.id.tv_auth)
    TextView tv_auth;
    @BindView(R.id.line1)
    View line1;
    @BindView(R.id.view_compat1)
    View view_compat1;
    @BindView(R.id.line2)
    View line2;
    @BindView(R.id.line3)
    View line3;
    @BindView(R.id.line4)
    View line4;
    @BindView(R.id.tv_t1_normal_status1)
    TextView tv_t1_normal_status1;
    @BindView(R.id.tv_t1_normal_status2)
    TextView tv_t1_normal_status2;
    @BindView(R.id.tv_t1_normal_status3)
    TextView tv_t1_normal_status3;

    /**
     * Drives the three wave ImageViews around the header icon; every header state calls start with
     * its own drawable, and showHubOffline and onStop stop it.
     */
    private AlarmWaveAnimator alarmWaveAnimator;
    @BindView(R.id.title_top_view)
    View title_top_view;
    @BindView(R.id.rl_icon_parent)
    RelativeLayout rl_icon_parent;
    @BindView(R.id.ll_lock_status)
    LinearLayout ll_lock_status;
    @BindView(R.id.t1_alarm_wave1)
    ImageView t1_alarm_wave1;
    @BindView(R.id.t1_alarm_wave2)
    ImageView t1_alarm_wave2;
    @BindView(R.id.t1_alarm_wave3)
    ImageView t1_alarm_wave3;
    @BindView(R.id.ll_low_battery)
    LinearLayout ll_low_battery;

    /**
     * These arrays are parallel: localizeWeekDate swaps the English name at index i for the
     * Chinese name at the same index, so it only runs when both arrays have the same length.
     */
    private String[] weekNamesEn;
    private String[] weekNamesCn;

    /**
     * The last problems passed to showWarnProblem and showSafetyProblem. The solution links open
     * details for mWarnProblem and the ignore button hands mAlarmProblem to the presenter. Neither
     * is cleared when the header later switches to another state.
     */
    private LockSafetyProblem mWarnProblem;
    private LockSafetyProblem mAlarmProblem;
    public static int defaultRecordCount = 6;
    private BleLockStatusPresenter mPresenter;
    /**
     * Created lazily on the first queryHubOnline and reused for later taps; onDestroy stops it
     * through BaseRequest.stopRequests.
     */
    private GatewayOnlineStatusRequest mHubOnlineStatusRequest;

    /**
     * One dialog instance is reused for every firmware prompt; showFirmwareUpdateDialog resets its
     * texts and listener each time before showing it.
     */
    private DialogFragmentTwoButton versionUpdateTipDialog;

    /**
     * Builds the view only when rootView is still null; otherwise the existing view is returned,
     * with no rebinding and no second presenter start, so setup below runs once per fragment
     * instance.
     */
    @Override
    protected View createContentView() {
        View view;
        if (rootView == null) {
            view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_ble_lock_status_records_new, null);
            ButterKnife.bind(this, view);
            // The device comes from the "device" serializable argument. When it is null the title
            // stays unset, and most handlers below skip their device work.
            device = (Device) getArguments().getSerializable("device");
            if (device != null) {
                navigationBar.setCenterTitleText(device.getDeviceName());
            }
            alarmWaveAnimator = new AlarmWaveAnimator(t1_alarm_wave1, t1_alarm_wave2, t1_alarm_wave3);
            weekNamesCn = getResources().getStringArray(R.array.weeks_message_cn);
            weekNamesEn = getResources().getStringArray(R.array.weeks_message_en);
            // The presenter is built with this fragment as its view and started with the device.
            // The record listener is then set through setStatusListener.
            mPresenter = new BleLockStatusPresenter(getBaseActivity(), this);
            mPresenter.start(device);
            mPresenter.setStatusListener(this);
        } else {
            view = rootView;
        }
        return view;
    }


    /**
     * Like every view callback here, it changes the UI only when isFragmentWork reports the
     * fragment usable; otherwise it just logs a warning.
     */
    @Override
    public void showStatusRecords(LinkedHashMap<String, List<StatusRecord>> statusRecordsMap) {
        if (isFragmentWork()) {
            refreshRecords(statusRecordsMap);
        } else {
            DebugLog.getCommAlt().warn(this + " is not work");
        }

    }

    /**
     * Switches the header to alarm mode: alarm background, danger icon, white title with the
     * problem's tip, the call-police row and the time, while the no-hub panel, the normal lock
     * lines and the solution links are hidden. The problem is kept in mAlarmProblem for the ignore
     * button.
     */
    @Override
    public void showSafetyProblem(LockSafetyProblem lockSafetyProblem) {
        if (isFragmentWork()) {
            mAlarmProblem = lockSafetyProblem;
            DebugLog.getCommAlt().debug("lockSafetyProblem:" + lockSafetyProblem);
            ll_tl_status_no_hub.setVisibility(View.GONE);
            mDangerHeaderLayout.setVisibility(View.VISIBLE);
            iv_t1_header_bg.setVisibility(View.GONE);
            fl_t1_status_header.setBackgroundResource(R.drawable.t1_header_alarm_bg);
            tv_auth.setVisibility(View.VISIBLE);
            ll_t1_header_content.setVisibility(View.VISIBLE);
            rl_icon_parent.setVisibility(View.VISIBLE);
            title_top_view.setVisibility(View.GONE);
            view_compat1.setVisibility(View.GONE);
            ll_lock_status.setVisibility(View.GONE);

            // The alarm state uses the plain circle shape for its waves; the warning types below
            // pick red or yellow shapes instead.
            alarmWaveAnimator.start(R.drawable.wave_circle_shape);
            tv_danger_type_solve.setVisibility(View.VISIBLE);
            tv_t1_header_solution1.setVisibility(View.GONE);
            ll_t1_header_solution2.setVisibility(View.GONE);
            ll_t1_header_call_police.setVisibility(View.VISIBLE);
            tv_time_danger.setVisibility(View.VISIBLE);
            tv_danger_type_title.setText(lockSafetyProblem.getTitle());
            tv_danger_type_solve.setText(lockSafetyProblem.getTip());
            iv_t1_header_alarm_icon.setVisibility(View.VISIBLE);
            iv_t1_header_alarm_icon.setImageResource(R.drawable.t1_status_header_danger_icon);
            // The title is set back to white here because showWarnProblem may have left it red or
            // in the stroke_auth_code color.
            tv_danger_type_title.setTextColor(getResources().getColor(R.color.white));
            showProblemTime(lockSafetyProblem);
        } else {
            DebugLog.getCommAlt().warn(this + " is not work");
        }

    }

    /**
     * Shows a non-alarm problem on the normal header background with the problem's own icon and no
     * call-police row. The rest depends on getProblemType: types 0, 1 and 2 show a red title and
     * the single solution link, and type 4 shows both tips and the second solution row. Any other
     * type leaves the waves, title color and solution views as the previous state left them.
     */
    @Override
    public void showWarnProblem(LockSafetyProblem lockSafetyProblem) {
        DebugLog.getCommAlt().debug("lockSafetyProblem:" + lockSafetyProblem);
        if (isFragmentWork()) {
            mWarnProblem = lockSafetyProblem;
            ll_tl_status_no_hub.setVisibility(View.GONE);
            mDangerHeaderLayout.setVisibility(View.VISIBLE);
            iv_t1_header_bg.setVisibility(View.GONE);
            fl_t1_status_header.setBackgroundResource(R.drawable.t1_header_bg);
            tv_auth.setVisibility(View.VISIBLE);
            rl_icon_parent.setVisibility(View.VISIBLE);
            ll_t1_header_content.setVisibility(View.VISIBLE);
            ll_lock_status.setVisibility(View.GONE);
            view_compat1.setVisibility(View.GONE);
            tv_time_danger.setVisibility(View.VISIBLE);
            showProblemTime(lockSafetyProblem);
            iv_t1_header_alarm_icon.setVisibility(View.VISIBLE);//还是显示报警图标
            iv_t1_header_alarm_icon.setImageResource(lockSafetyProblem.getIconResId());
            tv_danger_type_title.setText(lockSafetyProblem.getTitle());
            ll_t1_header_call_police.setVisibility(View.GONE);
            // Example: a problem of type 1 hides tv_danger_type_solve and shows
            // tv_t1_header_solution1. A tap on it reaches onViewClicked, which opens the details
            // of mWarnProblem.
            switch (lockSafetyProblem.getProblemType()) {
                case 0:
                case 1:
                case 2:
                    title_top_view.setVisibility(View.VISIBLE);
                    tv_danger_type_solve.setVisibility(View.GONE);
                    ll_t1_header_solution2.setVisibility(View.GONE);
                    tv_t1_header_solution1.setVisibility(View.VISIBLE);
                    tv_danger_type_title.setTextColor(context.getResources().getColor(R.color.t1_warn_red));
                    alarmWaveAnimator.start(R.drawable.wave_circle_shape_red_alpha);
                    break;
                case 4:
                    alarmWaveAnimator.start(R.drawable.wave_circle_shape_yellow);
                    title_top_view.setVisibility(View.GONE);
                    ll_t1_header_solution2.setVisibility(View.VISIBLE);
                    tv_danger_type_solve.setVisibility(View.VISIBLE);
                    tv_t1_header_solution1.setVisibility(View.GONE);
                    // Type 4 fills both tip texts: getTip goes to tv_danger_type_solve and getTip2
                    // to the second solution row.
                    tv_danger_type_solve.setText(lockSafetyProblem.getTip());
                    tv_t1_header_tip2.setText(lockSafetyProblem.getTip2());
                    tv_danger_type_title.setTextColor(context.getResources().getColor(R.color.stroke_auth_code));

                    break;
                default:
                    break;
            }
        } else {
            DebugLog.getCommAlt().warn(this + " is not work");
        }
    }

    /**
     * Formats the problem's cast time with TimeUtil.formatDateTime. When the result is empty, the
     * clock icon is removed so no lone icon is shown beside blank text.
     */
    private void showProblemTime(LockSafetyProblem lockSafetyProblem) {
        String time = TimeUtil.formatDateTime(lockSafetyProblem.getProblemCastTime());
        tv_time_danger.setText(time);
        if (TextUtils.isEmpty(time)) {
            tv_time_danger.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            tv_time_danger.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_time_white, 0, 0, 0);
        }
    }

    /**
     * Shows the normal status from a DeviceStatus. When extractBits28To29 of value2 is 1, the
     * header shows the protecting state. Otherwise it shows the closed state with three lines,
     * locked, anti-locked and battery, taken from two bit fields of value2 and from value4.
     */
    @Override
    public void showDeviceStatus(DeviceStatus deviceStatus) {
        DebugLog.getCommAlt().debug("deviceStatus:" + deviceStatus);
        if (isFragmentWork()) {
            // Problem-only views such as the solution links, call-police row and tip text are
            // reset first, so nothing from an earlier alarm or warning stays on screen.
            mDangerHeaderLayout.setVisibility(View.VISIBLE);
            ll_tl_status_no_hub.setVisibility(View.GONE);
            title_top_view.setVisibility(View.GONE);
            // INVISIBLE keeps the time row's space in the layout, unlike GONE.
            tv_time_danger.setVisibility(View.INVISIBLE);
            tv_t1_header_solution1.setVisibility(View.GONE);
            ll_t1_header_solution2.setVisibility(View.GONE);
            ll_t1_header_call_police.setVisibility(View.GONE);
            tv_danger_type_solve.setVisibility(View.GONE);
            tv_auth.setVisibility(View.VISIBLE);
            title_top_view.setVisibility(View.VISIBLE);
            tv_danger_type_title.setTextColor(getResources().getColor(R.color.white));
            // Example: when extractBits28To29 returns 1, the waves use the safe animation
            // drawable, the protecting background and texts are shown, and the three lock status
            // lines are hidden.
            if (BleDeviceUtils.extractBits28To29(deviceStatus.getValue2()) == 1) {
                iv_t1_header_bg.setVisibility(View.GONE);
                view_compat1.setVisibility(View.GONE);
                alarmWaveAnimator.start(R.drawable.t1_status_header_safe_anim_icon);
                fl_t1_status_header.setBackgroundResource(R.drawable.t1_header_protecting_bg);
                iv_t1_header_alarm_icon.setImageResource(R.drawable.t1_status_header_safe_icon);
                ll_lock_status.setVisibility(View.GONE);
                ll_t1_header_content.setVisibility(View.VISIBLE);
                rl_icon_parent.setVisibility(View.VISIBLE);
                tv_danger_type_solve.setVisibility(View.VISIBLE);
                tv_danger_type_title.setText(getResources().getString(R.string.t1_protecting_when_leave_home));
                tv_danger_type_solve.setText(getResources().getString(R.string.t1_protecting_when_leave_home_tip));
            } else {
                // Divider widths are fixed only after layout (see alignStatusLines), because the
                // status texts' widths are not known yet at this point.
                alignStatusLines();
                tv_danger_type_title.setText(getResources().getString(R.string.t1_closed));
                alarmWaveAnimator.start(R.drawable.wave_circle_shape);
                iv_t1_header_alarm_icon.setImageResource(R.drawable.icon_t1_close);
                ll_lock_status.setVisibility(View.VISIBLE);

                // The current family's push setting for this device with type 23 picks the header
                // look. An isPush of 0 shows the normal background with icon and title. Any other
                // value, or no record at all, hides the icon block and shows view_compat1 on the
                // danger background.
                MessagePushDao messagePushDao = new MessagePushDao();
                MessagePush messagePush = messagePushDao.queryMessagePush(FamilyManager.getCurrentFamilyId(), device, 23);
                if (messagePush != null && messagePush.getIsPush() == 0) {
                    fl_t1_status_header.setBackgroundResource(R.drawable.t1_header_bg);
                    ll_t1_header_content.setVisibility(View.VISIBLE);
                    rl_icon_parent.setVisibility(View.VISIBLE);
                    iv_t1_header_bg.setVisibility(View.GONE);
                    view_compat1.setVisibility(View.GONE);
                    int doorStateValue = deviceStatus.getValue1();
                    if (doorStateValue != 1) {
                        DebugLog.getCommAlt().error("error");
                    }
                } else {
                    iv_t1_header_bg.setVisibility(View.INVISIBLE);
                    fl_t1_status_header.setBackgroundResource(R.drawable.t1_status_header_danger_bg);
                    ll_t1_header_content.setVisibility(View.GONE);
                    rl_icon_parent.setVisibility(View.GONE);
                    view_compat1.setVisibility(View.VISIBLE);
                }

                // Active states use white text and the filled perform icon; inactive states use
                // white_alpha text and the hollow circle.
                int statusColor = getResources().getColor(R.color.white);
                int statusAlphColor = getResources().getColor(R.color.white_alpha);
                // Only a result of exactly 1 counts as locked or anti-locked; every other value
                // from these bit extractors shows the unlocked or not-anti-locked text.
                int lockState = BleDeviceUtils.extractBits30To31(deviceStatus.getValue2());
                int antiLockState = BleDeviceUtils.extractBits29To30(deviceStatus.getValue2());
                if (lockState == 1) {
                    tv_t1_normal_status1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_perform, R.drawable.line_white_alpha, 0, R.drawable.line_white_alpha);
                    tv_t1_normal_status1.setText(context.getText(R.string.t1_locked));
                    tv_t1_normal_status1.setTextColor(statusColor);
                } else {
                    tv_t1_normal_status1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_hollow_circle, R.drawable.line_white_alpha, 0, R.drawable.line_white_alpha);
                    tv_t1_normal_status1.setText(context.getText(R.string.t1_unlock));
                    tv_t1_normal_status1.setTextColor(statusAlphColor);
                }
                if (antiLockState == 1) {
                    tv_t1_normal_status2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_perform, 0, 0, R.drawable.line_white_alpha);
                    tv_t1_normal_status2.setText(context.getText(R.string.lock_state_antilocked));
                    tv_t1_normal_status2.setTextColor(statusColor);
                } else {
                    tv_t1_normal_status2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_hollow_circle, 0, 0, R.drawable.line_white_alpha);
                    tv_t1_normal_status2.setText(context.getText(R.string.lock_state_unantilock));
                    tv_t1_normal_status2.setTextColor(statusAlphColor);
                }
                // Curtain devices hide the anti-lock line and its divider, and alignStatusLines
                // likewise leaves that line's width out of its maximum.
                if (DeviceCapabilities.isCurtainDevice(device)) {
                    tv_t1_normal_status2.setVisibility(View.GONE);
                    line3.setVisibility(View.GONE);
                }
                // A value4 above 10 shows battery high; 10 or less (low level, as
                // BleDeviceUtils.levelFromValue counts it) shows battery low with the themed icon.
                if (deviceStatus.getValue4() > 10) {
                    tv_t1_normal_status3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_perform, 0, 0, R.drawable.line_white_alpha);
                    tv_t1_normal_status3.setText(context.getText(R.string.battery_high));
                    tv_t1_normal_status3.setTextColor(statusColor);
                } else {
                    // The low-battery icon is tinted through ThemeManager. The text takes the app
                    // font color when AppSettingUtil returns one; if Color.parseColor rejects it,
                    // the error is logged and the text keeps its current color.
                    Drawable startIcon = ContextCompat.getDrawable(getActivity(), R.drawable.icon_hollow_circle2);
                    ThemeManager themeManager = ThemeManager
                            .getInstance();
                    startIcon = themeManager.tint(startIcon);
                    Drawable endIcon = ContextCompat.getDrawable(getActivity(), R.drawable.line_white_alpha);
                    tv_t1_normal_status3.setCompoundDrawablesWithIntrinsicBounds(startIcon, null, null, endIcon);
                    tv_t1_normal_status3.setText(context.getText(R.string.battery_low));
                    String defaultColor = AppSettingUtil.getFontColor();
                    if (!StringUtil.isEmpty(defaultColor)) {
                        try {
                            tv_t1_normal_status3.setTextColor(Color.parseColor(defaultColor));
                        } catch (Exception e) {
                            DebugLog.getUpgradeLog().errorTrace(e);
                        }

                    } else {
                        tv_t1_normal_status3.setTextColor(statusAlphColor);
                    }
                }
            }
        } else {
            DebugLog.getCommAlt().warn(this + " is not work");
        }
    }

    /**
     * Posts to the battery text so the widths are read after the next layout pass; read right
     * away, they could still be 0. The four dividers get the widest text width plus 2 pixels at a
     * height of 1, but only when that fits inside ll_lock_status. Example: widths 120, 150 and 90
     * in a 300-wide parent give 152-pixel lines. On a curtain device w2 is skipped, so they give
     * 122.
     */
    private void alignStatusLines() {
        tv_t1_normal_status3.post(new Runnable() {
            @Override
            public void run() {
                int parentW = ll_lock_status.getWidth();
                int w1 = tv_t1_normal_status1.getWidth();
                int w2 = tv_t1_normal_status2.getWidth();
                int w3 = tv_t1_normal_status3.getWidth();
                DebugLog.getCommAlt().debug("get text width." + "w1:" + w1 + ",w2:" + w2 + ",w3:" + w3 + ",parentW:" + parentW);
                int maxLineWith;
                if (DeviceCapabilities.isCurtainDevice(device)) {
                    maxLineWith = Math.max(w1, w3);
                } else {
                    maxLineWith = w1 > w2 ? w1 : w2;
                    maxLineWith = maxLineWith > w3 ? maxLineWith : w3;
                }

                if (parentW > maxLineWith) {
                    // A single LayoutParams instance is shared by all four dividers, so they
                    // always end up the same size.
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(maxLineWith + 2, 1);
                    line1.setLayoutParams(linearLayoutParams);
                    line2.setLayoutParams(linearLayoutParams);
                    line3.setLayoutParams(linearLayoutParams);
                    line4.setLayoutParams(linearLayoutParams);
                }
            }
        });
    }

    /**
     * Hides the whole status header content and the authorization entry, stops the waves and shows
     * the no-hub panel. The tip icon on that panel leads to hub setup in onViewClicked.
     */
    @Override
    public void showHubOffline() {
        if (isFragmentWork()) {
            mDangerHeaderLayout.setVisibility(View.GONE);
            fl_t1_status_header.setBackgroundResource(R.drawable.t1_status_header_no_hub_bg);
            tv_auth.setVisibility(View.GONE);
            alarmWaveAnimator.stop();
            ll_tl_status_no_hub.setVisibility(View.VISIBLE);
        } else {
            DebugLog.getCommAlt().warn(this + " is not work");
        }

    }

    /**
     * Shows the low-battery bar when showTip is true, unless the user closed it less than 24 hours
     * ago. If the device was created after the stored close time, it counts as newly added: the
     * stored time is cleared and the bar shown. Nothing happens without a device.
     */
    @Override
    public void updateLowBatteryTip(boolean showTip) {
        if (device != null) {
            if (isFragmentWork()) {
                if (showTip) {
                    int lastIgnoreTime = LockPrefs.getLowBatteryNotice(device.getDeviceId());
                    // getCreateTime is divided by 1000 so it is on the same seconds scale as the
                    // stored time and as now below.
                    int deviceCreateTime = (int) (device.getCreateTime() / 1000);
                    if (deviceCreateTime > lastIgnoreTime) {//添加设备需要清除之前忽略时时间的记录
                        DebugLog.getCommAlt().debug("设备创建时间大于上次记录的时间，认为此设备为新添加的设备，重新显示低电量");
                        LockPrefs.clearLowBatteryNotice(device.getDeviceId());
                        ll_low_battery.setVisibility(View.VISIBLE);
                        return;
                    }
                    // Example: closed at 1,000,000 and now 1,090,000 gives 90,000 > 86,400, so the
                    // bar shows again; at 1,050,000 the difference is 50,000 and the bar stays
                    // hidden.
                    int now = (int) (System.currentTimeMillis() / 1000);
                    int aDay = 24 * 60 * 60;  //24小时自动重新展示
                    if (now - lastIgnoreTime > aDay) {
                        ll_low_battery.setVisibility(View.VISIBLE);
                    } else {
                        DebugLog.getCommAlt().debug("未超过24小时，不显示低电量提醒." + "lastIgnoreTime:" + lastIgnoreTime);
                        ll_low_battery.setVisibility(View.GONE);
                    }
                } else {
                    ll_low_battery.setVisibility(View.GONE);
                }

            } else {
                DebugLog.getCommAlt().warn(this + " is not work");
            }
        }
    }


    /**
     * A result of 30 from the presenter finishes every activity on the stack except MainActivity;
     * any other code is only logged.
     */
    @Override
    public void handleResultCode(int result) {
        DebugLog.getCommAlt().warn("result:" + result);
        if (result == 30) {
            DebugLog.getCommAlt().warn("Finish other activity without MainActivity");
            ActivityStack.getInstance().finishActivitiesExcept(new String[]{MainActivity.class.getName()});
        }
    }

    /**
     * Acts only when needUpgrade is 1 and a device is present. The force flag is sticky: once any
     * entry's isForce gives 1 the loop keeps 1, so entries with 0, 1, 0 give 1. A forced upgrade
     * always shows the dialog. Otherwise the dialog shows only if TimeUtil.isLastShownOverADay
     * allows it for this device, and the dialog buttons record their time with
     * AppPrefs.saveCurrentTime.
     */
    @Override
    public void onFirmwareVersionQueried(int needUpgrade, List<FirmwareUpGrateInfo> firmwareUpdateInfos) {
        DebugLog.getUpgradeLog().info("needUpgrade:" + needUpgrade + ",firmwareUpdateInfos:" + firmwareUpdateInfos);
        DebugLog.getUpgradeLog().info("onQueryFirmwareVersion device:" + device);
        if (needUpgrade == 1 && device != null) {
            int forceUpgrade = 0;//如果服务器返回的任何一个需要强制升级，就整个升级都需要强制升级
            for (FirmwareUpGrateInfo info : firmwareUpdateInfos) {
                forceUpgrade = forceUpgrade == 1 ? forceUpgrade : info.isForce();
            }
            if (forceUpgrade == 1 || TimeUtil.isLastShownOverADay(device.getDeviceId())) {
                showFirmwareUpdateDialog(forceUpgrade, firmwareUpdateInfos);
            } else {
                DebugLog.getUpgradeLog().warn("前后相差不差过24小时，不显示");
            }
        }
    }

    /**
     * 固件版本升级提示对话框
     */
    private void showFirmwareUpdateDialog(final int forceUpgrade, final List<FirmwareUpGrateInfo> firmwareUpdateInfos) {
        // The prompt is dropped, with a log, unless an activity is attached and the fragment is
        // visible; there is no retry here.
        if (getActivity() == null || !isFragmentVisible()) {
            DebugLog.getUpgradeLog().warn("getActivity:" + getActivity() + ",isFragmentVisible:" + isFragmentVisible());
            return;
        }
        if (device == null || CollectionUtil.isEmpty(firmwareUpdateInfos)) {
            return;
        }
        String content = "";
        String versionUpdateTitle = "";
        String descriptionTips = "";
        Gateway gateway = GatewayDao.getInstance().getGateway(device.getBlueExtAddr());
        String systemVersion = null;
        String softVersion = null;
        // Takes the new system and software versions from entries typed "systemVersion" and
        // "softwareVersion" and joins every non-empty description. A missing version falls back to
        // the gateway found by the device's getBlueExtAddr, when there is one.
        for (FirmwareUpGrateInfo fw : firmwareUpdateInfos) {
            String type = fw.getType();
            if ("softwareVersion".equals(type)) {
                softVersion = fw.getNewVersion();
            } else if ("systemVersion".equals(type)) {
                systemVersion = fw.getNewVersion();
            }
            if (!TextUtils.isEmpty(fw.getDescription())) {
                descriptionTips += fw.getDescription();
            }
        }
        if (systemVersion == null && gateway != null) {
            systemVersion = gateway.getSystemVersion();
        }
        if (softVersion == null && gateway != null) {
            softVersion = gateway.getSoftwareVersion();
        }
        versionUpdateTitle = systemVersion + "_" + softVersion + "_" + (gateway != null ? gateway.getHardwareVersion() : null);
        // With no descriptions, default_update_tips takes their place, so the content always ends
        // up as update_content, a newline, then the joined descriptions or the default tips.
        if (StringUtil.isEmpty(descriptionTips)) {
            descriptionTips = getString(R.string.default_update_tips);
        }
        content = getString(R.string.default_update_tips);
        if (!StringUtil.isEmpty(descriptionTips)) {
            content = getString(R.string.update_content) + "\n" + (StringUtil.isEmpty(descriptionTips) ? "" : descriptionTips);
        }

        if (versionUpdateTipDialog == null) {
            versionUpdateTipDialog = new DialogFragmentTwoButton();
        }
        versionUpdateTipDialog.setTitle(getString(R.string.firmware_upgrade));
        versionUpdateTipDialog.setContent(content);
        // A forced upgrade makes the dialog non-cancelable, and its left button, labelled cancel,
        // also finishes the activity, so declining a forced upgrade closes the lock page. An
        // optional upgrade offers "later" instead.
        if (forceUpgrade == 1) {
            versionUpdateTipDialog.setCancelable(false);
            versionUpdateTipDialog.setLeftButtonText(getString(R.string.cancel));
        } else {
            versionUpdateTipDialog.setLeftButtonText(getString(R.string.dialog_btn_later));
        }
        versionUpdateTipDialog.setRightButtonText(getString(R.string.update));
        versionUpdateTipDialog.setOnTwoButtonClickListener(new DialogFragmentTwoButton.OnTwoButtonClickListener() {
            @Override
            public void onLeftButtonClick(View view) {
                // Both buttons dismiss the dialog and store the current time for this device
                // through AppPrefs.saveCurrentTime before doing anything else.
                versionUpdateTipDialog.dismiss();
                AppPrefs.saveCurrentTime(device.getDeviceId());
                if (forceUpgrade == 1) {
                    DebugLog.getUpgradeLog().warn("强制升级，关闭页面");
                    getActivity().finish();
                }
            }

            @Override
            public void onRightButtonClick(View view) {
                versionUpdateTipDialog.dismiss();
                AppPrefs.saveCurrentTime(device.getDeviceId());
                // Accepting opens device settings with the force flag and the firmware list as
                // extras.
                openDeviceSettings(forceUpgrade, firmwareUpdateInfos);
            }
        });
        // Because the same instance is reused, show is skipped while the dialog is already added.
        if (!versionUpdateTipDialog.isAdded()) {
            versionUpdateTipDialog.show(getActivity().getFragmentManager(), null);
        } else {
            DebugLog.getDialogLog().info("versionUpdateTipDialog is Added");
        }
    }


    /**
     * 刷新状态记录列表
     */
    private void refreshRecords(LinkedHashMap<String, List<StatusRecord>> statusRecordsMap) {
        DebugLog.getCommAlt().debug("device:" + device);
        // The list is rebuilt from scratch on each call. An empty map shows the empty view and
        // sets the content description "empty", which the tv_record click checks before opening
        // history. A non-empty map adds the right arrow to tv_record.
        ll_records.removeAllViews();
        if (CollectionUtil.isEmpty(statusRecordsMap)) {
            tv_record.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_record, 0, 0, 0);
            ll_records.addView(createEmptyRecordView());
            ll_records.setContentDescription("empty");
        } else {
            ll_records.removeAllViews();
            ll_records.setContentDescription("");
            tv_record.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_record, 0, R.drawable.arrow_right_small, 0);
            // The flattened list mixes SectionItem entries, drawn as date rows, with StatusRecord
            // entries, drawn as record rows.
            List<Object> recordList = StatusListFlattener.flattenStatusRecords(statusRecordsMap);

            int size = recordList.size();
            boolean isLast, isSectionInto;
            // Example: for [Mon, r1, r2, Tue, r3], r1 gets isLast false, r2 gets isLast true
            // because Tue follows, and r3 gets isSectionInto true; r2 and r3 hide their dividers.
            for (int i = 0; i < size; i++) {
                Object object = recordList.get(i);
                // The final element gets isSectionInto = true, which hides its divider. An
                // earlier StatusRecord gets isLast when the next element starts a new date.
                if (i < size - 1) {
                    isLast = recordList.get(i + 1) instanceof SectionItem;
                    isSectionInto = false;
                } else {
                    isLast = false;
                    isSectionInto = true;
                }
                if (object instanceof SectionItem) {
                    ll_records.addView(createDateRecordView((SectionItem) object));
                } else {
                    ll_records.addView(createStatusRecordView((StatusRecord) object, isLast, isSectionInto));
                }
            }
        }
    }


    /**
     * 创建日期选项.
     *
     * @param sectionItem 区域数据
     * @return View
     */
    private View createDateRecordView(SectionItem sectionItem) {
        View dateRecordView = View.inflate(getBaseActivity(), R.layout.unstatusrecord_item, null);
        TextView dateTextView = (TextView) dateRecordView.findViewById(R.id.dateTextView);
        // The section title is shown after localizeWeekDate translates its weekday name.
        dateTextView.setText(localizeWeekDate(sectionItem.getTitle()));
        return dateRecordView;
    }

    /**
     * On a phone set to simplified or traditional Chinese, replaces the first English weekday name
     * found in date with the Chinese name at the same index, and stops after that one. Other
     * locales, missing arrays or arrays of different lengths return date unchanged. Because
     * matching uses contains, array order decides which name matches first.
     */
    private String localizeWeekDate(String date) {
        if ((PhoneInfo.isSimplifiedChinese() || PhoneInfo.isTraditionalChinese()) && weekNamesEn != null && weekNamesCn != null && weekNamesEn.length == weekNamesCn.length) {
            int n = weekNamesEn.length;
            for (int i = 0; i < n; i++) {
                if (date.contains(weekNamesEn[i])) {
                    date = date.replace(weekNamesEn[i], weekNamesCn[i]);
                    break;
                }
            }
        }
        return date;
    }

    /**
     * 创建记录选项.
     *
     * @param record 实体
     * @return View
     */
    private View createStatusRecordView(StatusRecord record, boolean lastItem, boolean isSectionInto) {
        View recordView = View.inflate(getBaseActivity(), R.layout.item_status_record, null);

        // 获取对象
        TextView timeText = (TextView) recordView.findViewById(R.id.timeText);
        TextView statusText = (TextView) recordView.findViewById(R.id.statusRecordText);
        ImageView smailCircle = (ImageView) recordView.findViewById(R.id.smail_circle);
        View line1 = recordView.findViewById(R.id.image_line1);
        LineView line = (LineView) recordView.findViewById(R.id.line);

        ImageView memberEdit = (ImageView) recordView.findViewById(R.id.memberEdit);
        // 初始化对象
        timeText.setText(TimeFormatUtils.format(record.getTime() * 1000L, false));
        statusText.setText(record.getText());
        memberEdit.setVisibility(View.INVISIBLE);

        // The edit icon shows only for a door user with an empty name, delFlag 0, a record value4
        // other than 5, and only while the current user is the family admin. Tapping it opens a
        // name dialog whose confirm sends the name through ClotheShorseControl.setDoorUserName.
        DoorUserData mDoorUserData = record.getDoorUser();
        if (mDoorUserData != null && TextUtils.isEmpty(mDoorUserData.getName())
                && mDoorUserData.getDelFlag() == 0 && record.getValue4() != 5
                && FamilyManager.isCurrentFamilyAdmin()) {
            memberEdit.setVisibility(View.VISIBLE);
            memberEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast requires the host to be SmartLockActivity, which supplies the
                    // device, userName and the progress dialog used below.
                    final SmartLockActivity activity = (SmartLockActivity) getActivity();
                    DialogFragmentTwoButton dialogFragmentTwoButton = new DialogFragmentTwoButton();
                    dialogFragmentTwoButton.setTitle(String.format(context.getString(R.string.lock_member_set_tip), record.getValue2()));
                    dialogFragmentTwoButton.setEditText("", 32);
                    dialogFragmentTwoButton.setLeftButtonText(context.getString(R.string.cancel));
                    dialogFragmentTwoButton.setOnTwoButtonClickListener(new DialogFragmentTwoButton.OnTwoButtonClickListener() {

                        @Override
                        public void onLeftButtonClick(View v) {
                        }

                        @Override
                        public void onRightButtonClick(View v) {
                            // Empty input sends nothing. The request uses the device the activity
                            // holds, not this fragment's field.
                            if (!TextUtils.isEmpty(dialogFragmentTwoButton.getEditTextWithCompound())) {
                                Device device = activity.getDevice();
                                if (device != null) {
                                    activity.showDialog();
                                    ClotheShorseControl.setDoorUserName(activity.userName
                                            , device.getUid(), mDoorUserData.getDoorUserId(), dialogFragmentTwoButton.getEditTextWithCompound(), new ResultListener() {

                                                @Override
                                                public void onResultReturn(BaseEvent event) {
                                                    // Result 0 reloads the records through the presenter
                                                    // so the new name appears; 277 shows the timeout
                                                    // text, and any other code shows the generic failure
                                                    // text.
                                                    activity.dismissDialog();
                                                    if (event.getResult() == 0) {
                                                        mPresenter.showRecords();
                                                    } else if (event.getResult() == 277) {
                                                        ToastUtil.showToast(context.getString(R.string.TIMEOUT));
                                                    } else {
                                                        ToastUtil.showToast(context.getString(R.string.FAIL));
                                                    }
                                                }
                                            });
                                }
                            }
                        }
                    });
                    dialogFragmentTwoButton.show(activity.getFragmentManager(), "");
                }
            });
        }
        //优化item项之间的间隙
        line.setVisibility(isSectionInto || lastItem ? View.GONE : View.VISIBLE);
        line1.setVisibility(View.VISIBLE);
        // Records that are neither a lock alarm code, judged by value2 and value4, nor of type 1
        // get the gray circle and gray text. The rest get the yellow circle shape and the
        // stroke_auth_code color.
        if (!LockTypeHelper.isLockAlarmCode(record.getValue2(),
                record.getValue4()) && record.getType() != 1) {
            smailCircle.setBackgroundResource(R.drawable.hollow_circle_gray_shape);
            statusText.setTextColor(context.getResources()
                    .getColor(R.color.gray_line_color));
        } else {
            smailCircle.setBackgroundResource(R.drawable.hollow_circle_yellow_shape);
            statusText.setTextColor(context
                    .getResources().getColor(R.color.stroke_auth_code));
        }

        return recordView;
    }

    /**
     * Measured header height, written by createEmptyRecordView and used there to size the empty
     * view.
     */
    private int headerHeight;

    /**
     * 创建空纪录的视图
     *
     * @return View
     */
    private View createEmptyRecordView() {
        View emptyRecordView = View.inflate(getBaseActivity(), R.layout.layout_t1_record_empty, null);
        TextView tvHelpTip = (TextView) emptyRecordView.findViewById(R.id.tv_empty_view_help_tip);
        boolean isHub;
        // The help tip shows only to an admin and only when the device's uid is not a gateway uid.
        // Its clicks go to this fragment's onClick, which opens SmartLockHelpNavigator.
        if (device != null) {
            isHub = DeviceCapabilities.isGatewayUid(context, device.getUid());
        } else {
            isHub = false;
        }
        boolean isAdmin = FamilyManager.isCurrentFamilyAdmin();
        if (!isHub && isAdmin) {
            tvHelpTip.setVisibility(View.VISIBLE);
            tvHelpTip.setOnClickListener(this);
        } else {
            tvHelpTip.setVisibility(View.GONE);
        }

        // Measuring with UNSPECIFIED specs gives the header's natural height even if it has not
        // been laid out yet.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int spec2 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        fl_t1_status_header.measure(spec, spec2);
        headerHeight = fl_t1_status_header.getMeasuredHeight();
        int screenH = PhoneInfo.getScreenSize(getBaseActivity())[1];
        int statusBarH = PhoneInfo.getStatusBarHeight(getBaseActivity());
        int navigationBarH = (int) getResources().getDimension(R.dimen.bar_height);
        int button = (int) getResources().getDimension(R.dimen.button_height);
        int et = (int) getResources().getDimension(R.dimen.et_height);
        int t1Padding = (int) getResources().getDimension(R.dimen.t1_padding);
        // A freshly inflated view has not been laid out, so emptyViewH is 0 here and any positive
        // listH below is applied.
        int emptyViewH = emptyRecordView.getHeight();
        DebugLog.getCommAlt().debug("mHeaderHeight:" + headerHeight + ",emptyViewH:" + emptyViewH);
        // 离底部的间距
        //若没有数据，才需要添入空的高度，补上相关的差额
        int listH = screenH - statusBarH - navigationBarH - headerHeight - button - t1Padding * 3;
        // Example: screen 1920, status bar 60, navigation bar 132, header 600, button 120 and
        // padding 30 give 1920-60-132-600-120-90 = 918. A hub device also subtracts et and a
        // fourth padding.
        if (isHub) {
            listH = screenH - statusBarH - navigationBarH - headerHeight - button - et - t1Padding * 4;
        }
        if (listH > emptyViewH) {
            emptyRecordView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listH));
        }
        return emptyRecordView;
    }


    /**
     * Each time the page returns, the device is read again from DeviceDao so the title and data
     * follow changes made on other pages; a missing device sends the user back. It then asks the
     * presenter for status, records, the latest record, lock records and gateway status, and only
     * admins trigger the firmware check.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Non-admins get an INVISIBLE settings icon, which keeps its space in the bar.
        navigationBar.setRightImageVisibilityState(FamilyManager.isCurrentFamilyAdmin() ?
                View.VISIBLE : View.INVISIBLE);
        if (device != null) {
            Device newDevice = DeviceDao.getInstance().getDeviceById(device.getDeviceId());
            if (newDevice != null) {
                device = newDevice;
                mPresenter.refreshStatus();
                navigationBar.setCenterTitleText(device.getDeviceName());
                mPresenter.showRecords();
                mPresenter.loadLatestRecord();
                mPresenter.readLockRecords();
                mPresenter.requestGatewayStatus();
                if (FamilyManager.isCurrentFamilyAdmin()) {
                    mPresenter.checkFirmwareUpgrade();
                }
            } else {
                // device can not be null.Maybe deleted. Go back then.
                DebugLog.getCommAlt().warn("device is null");
                goBack();
            }
        }
    }

    /**
     * The waves stop while the page is stopped; the next header state callback starts them again.
     */
    @Override
    public void onStop() {
        super.onStop();
        alarmWaveAnimator.stop();
    }

    /**
     * 进入到临时密码.
     */
    private void openTemporaryPassword() {
        // Opens AuthLockFragment with the device as argument; it is reached from onActivityResult
        // after a successful gesture check.
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", device);
        AuthLockFragment authLockFragment = new AuthLockFragment();
        authLockFragment.setArguments(bundle);
        startFragment(authLockFragment);
    }

    /**
     * A refresh only asks the presenter to reread the status; records are not reloaded here.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        if (isFragmentWork()) {
            mPresenter.refreshStatus();
        }
    }

    /**
     * Handles data-change events. An event with table names reloads the device, goes back if it
     * was deleted, and refreshes status. The latest record is reloaded only when statusRecord or
     * device changed, or when message changed and the event's uid equals the device's uid.
     */
    @Override
    public void refreshData(ViewEvent event) {
        super.refreshData(event);
        if (event != null) {
            List<String> tableNames = event.tableNames;
            DebugLog.getCommAlt().debug(event + " tables data changed.\n" + this.device);
            // Events without table names, or arriving while no device is held, are ignored.
            if (!CollectionUtil.isEmpty(tableNames) && this.device != null) {
                Device deviceNew = DeviceDao.getInstance().getDeviceById(this.device.getDeviceId());
                if (deviceNew == null) {// device deleted.
                    DebugLog.getCommAlt().warn("ble lock deleted.");
                    goBack();
                } else {
                    device = deviceNew;
                    navigationBar.setCenterTitleText(device.getDeviceName());
                    mPresenter
                            .refreshStatus();
                    if (mPresenter != null &&
                            (tableNames.contains("statusRecord")
                                    || tableNames.contains("device")
                                    || (StringUtil.isEqual(
                                    device.getUid(), event.uid) && tableNames
                                    .contains("message")))) {
                        mPresenter.loadLatestRecord();
                    }

                }
            }
        }
    }

    /**
     * ButterKnife routes taps on every listed view here.
     */
    @OnClick({R.id.tv_call_police, R.id.tv_ignore, R.id.tv_auth, R.id.tv_t1_header_solution1, R.id.tv_t1_header_solution2, R.id.tv_record, R.id.iv_no_hub_tip, R.id.iv_low_battery_tip_close})
    public void onViewClicked(View view) {
        DebugLog.getCommAlt().debug("Click " + view);
        switch (view.getId()) {
            // Closing the low-battery bar stores the close time that updateLowBatteryTip compares
            // against to keep the bar hidden for 24 hours.
            case R.id.iv_low_battery_tip_close:
                if (device != null) {
                    LockPrefs.saveLowBatteryNoticeTime(device.getDeviceId());
                }
                if (ll_low_battery != null) {
                    ll_low_battery.setVisibility(View.GONE);
                }
                break;
            // Hub setup needs a device, an admin user and no OTA upgrade in progress. Preset
            // devices (getIsPreset 1) go to AddAlarmGateWayActivity, through
            // CommonBleConnectActivity first when UartManager reports no connection for the
            // device's getBlueExtAddr; other devices go through startHubSetup.
            case R.id.iv_no_hub_tip:
                if (device == null) {
                    DebugLog.getCommAlt().error("device is null.");
                    return;
                }
                if (!FamilyManager.isCurrentFamilyAdmin()) {
                    DebugLog.getCommAlt().warn("Not admin,could not connect ble");
                    return;
                }
                //检查是否固件正在更新中...这时候不能添加设备
                if (SmartLockOtaManager.getInstance().queryUpgrading()) {
                    DebugLog.getCommAlt().warn("ota uploading...");
                    ToastUtil.showToast(getString(R.string.rom_upgrading_try_later));
                    return;
                }
                if (device.getIsPreset() == 1) {
                    boolean deviceExists = UartManager.getInstance().isConnected(device.getBlueExtAddr());
                    if (deviceExists) {
                        ActivityJumper.jump(getBaseActivity(), AddAlarmGateWayActivity.class, device);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("device", device);
                        intent.putExtra("activity_from", getBaseActivity().getClass().getName());
                        intent.putExtra("type_to_when_connect", AddAlarmGateWayActivity.class.getName());//连接之后跳转
                        ActivityJumper.jump(getBaseActivity(), CommonBleConnectActivity.class, intent);
                    }
                    return;
                }
                startHubSetup();
                break;
            case R.id.tv_auth:
                // Fast double taps are dropped so the grant page or gesture screen does not open
                // twice.
                if (ClickUtil.isFastDoubleClick()) {
                    DebugLog.getCommAlt().warn("fast double click," + "don't handle click event.");
                    return;
                }

                // A gesture verified within its timeout opens the grant page (AuthLockFragment)
                // directly. Otherwise GestureActivity is started with request code 1, and
                // onActivityResult opens the page on RESULT_OK.
                if (LockPrefs.hasPassword() && !LockPrefs.isLockPasswordExpired()) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("device", device);
                    AuthLockFragment authLockFragment = new AuthLockFragment();
                    authLockFragment.setArguments(bundle);
                    startFragment(authLockFragment);
                    return;
                }
                Intent gestureIntent = new Intent();
                gestureIntent.putExtra("device", device);
                gestureIntent.setClass(getBaseActivity(), GestureActivity.class);
                gestureIntent.putExtra("toMainSource",
                        getClass().getName());
                // The request code 1 must match the check in onActivityResult, which opens the
                // grant page on RESULT_OK.
                getBaseActivity().getCurrentFragment().startActivityForResult(
                        gestureIntent, 1);
                break;
            case R.id.tv_call_police:
                // PhoneInfo.dial is given a null number; what gets dialled is left to that helper.
                PhoneInfo.dial(this.getActivity(), null);
                break;
            case R.id.tv_ignore:
                // Hands the stored alarm problem back to the presenter; it is null if no alarm has
                // been shown yet.
                mPresenter.handleProblem(mAlarmProblem);
                break;
            case R.id.tv_record:  //跳转到记录页面
                // The "empty" content description set by refreshRecords keeps the history page
                // closed when there are no records.
                if (ClickUtil.isFastDoubleClick() || StringUtil.isEqual(ll_records.getContentDescription() + "", "empty")) {
                    return;
                }
                Intent intent = new Intent(getBaseActivity(), BleLockRecordActivity.class);
                intent.putExtra("device", device);
                startActivity(intent);
                break;
            case R.id.tv_t1_header_solution1:
            case R.id.tv_t1_header_solution2:
                // Both solution links open BleLockSecurityProblemFragment with a one-element list
                // holding the last warning problem; the ArrayList is put in the bundle as
                // Serializable.
                if (mWarnProblem != null) {
                    List<LockSafetyProblem> mWarnProblems = new ArrayList<>();
                    mWarnProblems.add(mWarnProblem);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("device", device);
                    bundle.putSerializable("lockProblems", (Serializable) mWarnProblems);
                    BleLockSecurityProblemFragment lockDangerShowFragment = new BleLockSecurityProblemFragment();
                    lockDangerShowFragment.setArguments(bundle);
                    startFragment(lockDangerShowFragment);
                } else {
                    DebugLog.getCommAlt().warn("mWarnProblem is null.");
                }
                break;
        }


    }


    /**
     * 查询Hub在线状态,开启设备配置Activity
     */
    private void queryHubOnline() {
        // The request object is created once and reused. Its callback clears the progress bar,
        // stops if the activity is gone, and on result 0 looks for any entry with status 1 and a
        // valid uid. An online hub leads to BleDeviceConfig2Activity, through
        // CommonBleConnectActivity when the lock is not connected. No online hub shows the offline
        // toast, and a nonzero result shows its error code.
        if (mHubOnlineStatusRequest == null) {
            mHubOnlineStatusRequest = new GatewayOnlineStatusRequest() {
                @Override
                protected void onOnlineStatusResult(int result, Map<String, Integer> hubOnlineStatuses) {
                    super.onOnlineStatusResult(result, hubOnlineStatuses);
                    DebugLog.getCommAlt().warn("result:" + result + ",hubOnlineStatuses:" + hubOnlineStatuses);
                    if (navigationBar != null) {
                        navigationBar.cancelLoadProgressBar(true);
                    }
                    BaseFragmentActivity activity = getBaseActivity();
                    if (activity == null) {
                        return;
                    }
                    if (result == 0) {
                        boolean isOnline = false;
                        if (CollectionUtil.isNotEmpty(hubOnlineStatuses)) {
                            for (Map.Entry<String, Integer> entry : hubOnlineStatuses.entrySet()) {
                                String uid = entry.getKey();
                                int status = entry.getValue();
                                if (status == 1 && DeviceCapabilities.isValidUid(uid)) {
                                    isOnline = true;
                                    break;
                                }
                            }
                        }
                        if (isOnline) {
                            boolean deviceExists = UartManager.getInstance().isConnected(device.getBlueExtAddr());
                            if (deviceExists) {
                                ActivityJumper.jump(activity, BleDeviceConfig2Activity.class, device);
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("device", device);
                                intent.putExtra("activity_from", activity.getClass().getName());
                                intent.putExtra("type_to_when_connect", BleDeviceConfig2Activity.class.getName());//连接之后跳转
                                ActivityJumper.jump(activity, CommonBleConnectActivity.class, intent);
                            }
                        } else {
                            ToastUtil.showToastResId(R.string.gateway_offline);
                        }
                    } else {
                        ToastUtil.showErrorCode(result);
                    }
                }
            };
        }
        // stopProcessResult runs before each new query for the current family. The load progress
        // bar then shows until the callback cancels it.
        mHubOnlineStatusRequest.stopProcessResult();
        if (navigationBar != null) {
            navigationBar.showLoadProgressBar();
        }
        mHubOnlineStatusRequest.requestOnlineStatus(FamilyManager.getCurrentFamilyId());
    }

    /**
     * 开始连接配置hub.
     */
    private void startHubSetup() {
        // Hub builds check that a hub is online first. Other builds open DeviceAddTwoPageActivity
        // with the product type looked up for "add_host.png" and 1, passing the lock as
        // "ble_device".
        if (DeviceTypeUtil.isHubBuild()) {
            queryHubOnline();
        } else {
            ProductTypeDao productTypeDao = new ProductTypeDao();
            AppProductType appProductType = productTypeDao.getAppProductType(mAppContext, "add_host.png", 1);
            Intent intent = new Intent(getBaseActivity(), DeviceAddTwoPageActivity.class);
            intent.putExtra("productType", appProductType);
            intent.putExtra("ble_device", device);
            startActivity(intent);
        }
    }

    /**
     * Receives taps on the empty-view help tip, whose listener createEmptyRecordView sets to this
     * fragment.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_empty_view_help_tip) {//记录空的帮助提示
            SmartLockHelpNavigator
                    .openHelp(getBaseActivity(), device);
        }
    }

    /**
     * The settings icon opens device settings with a null firmware list, so no upgrade extras are
     * added.
     */
    @Override
    public void onBarRightClick(View rightView) {
        super.onBarRightClick(rightView);
        openDeviceSettings(0, null);
    }

    /**
     * Firmware extras are added only for a non-empty list; otherwise the settings page gets just
     * the device.
     */
    protected void openDeviceSettings(int force, List<FirmwareUpGrateInfo> fw) {
        Intent intent = new Intent(getActivity(), BaseDeviceSettingActivity.class);
        intent.putExtra("device", device);
        if (!CollectionUtil.isEmpty(fw)) {
            intent.putExtra("is_force_update", force);
            intent.putExtra("firmware_versions", (Serializable) fw);
        }
        startActivity(intent);
    }

    /**
     * When MainActivity is not running, the left bar button starts it instead of the base back
     * handling.
     */
    @Override
    public void onBarLeftClick(View leftView) {
        if (ActivityStack.getInstance().isActivityRunning(MainActivity.class.getName())) {
            super.onBarLeftClick(leftView);
        } else {
            startActivity(new Intent(getBaseActivity(), MainActivity.class));
        }
    }


    /**
     * Only a gesture result with request code 1 and RESULT_OK opens the temporary password page;
     * any other result leaves the page as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            openTemporaryPassword();
        }
    }

    /**
     * Releases the presenter and stops the hub online request so neither keeps working after the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.release();
        BaseRequest.stopRequests(mHubOnlineStatusRequest);
    }
}
