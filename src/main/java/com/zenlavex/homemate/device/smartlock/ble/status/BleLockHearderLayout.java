/*
 * Shows a BLE smart lock's state in a page header and routes its taps to follow-up pages.
 * bindDevice stores the activity and device and asks a LockStatusMonitor to refresh them. Status
 * then arrives through onDeviceStatus, either from that monitor or from property reports filtered
 * by device id, while refreshAddHubView switches to the no-hub prompt instead. onDeviceStatus
 * rebuilds the safety banner and then the online, door, lock, inner-lock, arming and battery
 * cells: black when online, gray when offline, and an alert color for an open door, offline state
 * or low battery. Reports are heard only while the view is attached, and bindDevice must run
 * before any status or click arrives because drawing and navigation read the stored activity and
 * device.
 */
package com.zenlavex.homemate.device.smartlock.ble.status;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.base.BaseFragmentActivity;
import com.zenlavex.homemate.ble.frame.BleDeviceUtils;
import com.zenlavex.homemate.bo.AppProductType;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.MessagePush;
import com.zenlavex.homemate.bo.PayloadData;
import com.zenlavex.homemate.callback.PropertyReportListener;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.MessagePushDao;
import com.zenlavex.homemate.dao.ProductTypeDao;
import com.zenlavex.homemate.device.manage.add.DeviceAddTwoPageActivity;
import com.zenlavex.homemate.device.smartlock.GestureActivity;
import com.zenlavex.homemate.device.smartlock.ble.AddAlarmGateWayActivity;
import com.zenlavex.homemate.device.smartlock.ble.BleDeviceConfig2Activity;
import com.zenlavex.homemate.device.smartlock.ble.CommonBleConnectActivity;
import com.zenlavex.homemate.device.smartlock.auth.AuthLockFragment;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.model.PropertyReportManager;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.gateway.GatewayOnlineStatusRequest;
import com.zenlavex.homemate.prefs.DeviceOnlinePrefs;
import com.zenlavex.homemate.prefs.LockPrefs;
import com.zenlavex.homemate.uart.UartManager;
import com.zenlavex.homemate.util.ActivityJumper;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.ClickUtil;
import com.zenlavex.homemate.util.DeviceTypeUtil;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;

import java.util.ArrayList;
import java.util.Map;

/**
 * Header for a BLE lock status page. Either the status grid or the no-hub prompt is visible, never
 * both, and setHubView is the only place that switches them. It also opens the unlock-rights grant,
 * safety-problem and hub-setup flows.
 */
public class BleLockHearderLayout extends LinearLayout implements View.OnClickListener,
        PropertyReportListener, FirmwareQueryManager.QueryUpgradeListener {
    /**
     * 智能锁绑定状态
     */
    LinearLayout statusLayout;
    /**
     * 智能锁无关联网关
     */
    LinearLayout noHubLayout;

    /**
     * 智能锁安全状态
     */
    LinearLayout securityStateLayout;
    /**
     * Text inside the no-hub prompt; refreshAddHubView sets its message and its right arrow
     * according to whether the user is the family admin.
     */
    TextView addHubView;
    private Device device;
    private Button temporaryPasswordButton;
    private TextView onlineStatusView;
    private TextView doorStatusView;
    private TextView lockStatusView;
    private TextView innerLockStatusView;
    private TextView securityStatusView;
    private TextView powerStatusView;

    private TextView titleView;
    private TextView tipView;
    private ImageView safeStatusImage;
    private TextView unsafeCountView;
    private ImageView unsafeArrowView;

    /**
     * Last non-empty uid passed in through bindDevice; a device with an empty uid leaves the
     * earlier value in place. It is the key for the DeviceOnlinePrefs online check.
     */
    private String uid;
    /**
     * Created on the first bindDevice and reused afterwards; later binds only ask it to refresh
     * the new device.
     */
    private LockStatusMonitor presenter;
    private BaseFragmentActivity activity;
    /**
     * Built lazily by checkHubAndConnect, reused for every later hub check, and stopped when the
     * view detaches.
     */
    private GatewayOnlineStatusRequest onlineStatusRequest;
    /**
     * Optional; when set, its progress bar is shown for the length of the hub online-status
     * request.
     */
    private NavigationBar mNavigationBar;

    /**
     * Rebuilt on every status update. The safety-banner click reads its problem list, so that
     * click relies on at least one status having been drawn.
     */
    private BleLockSecurityState mBleLockSecurityState;

    public BleLockHearderLayout(Context context) {
        super(context);
        initViews(context);
    }


    /**
     * Inflates the header into this layout (attachToRoot true) and caches its views. Only the
     * temporary-password button, the no-hub prompt and the safety banner get this object as their
     * click listener.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.header_ble_lock_record, this, true);
        statusLayout = (LinearLayout) findViewById(R.id.ll_status);
        noHubLayout = (LinearLayout) findViewById(R.id.ll_no_hub);
        securityStateLayout = (LinearLayout) findViewById(R.id.ll_lock_security_state);
        safeStatusImage = (ImageView) findViewById(R.id.iv_lock_safe_status);

        temporaryPasswordButton = (Button) findViewById(R.id.btn_temporary_password);
        temporaryPasswordButton.setOnClickListener(this);
        onlineStatusView = (TextView) findViewById(R.id.tv_online_status);
        doorStatusView = (TextView) findViewById(R.id.tv_status_door);
        lockStatusView = (TextView) findViewById(R.id.tv_status_lock);
        innerLockStatusView = (TextView) findViewById(R.id.tv_status_reserver_lock);
        securityStatusView = (TextView) findViewById(R.id.tv_status_security);
        powerStatusView = (TextView) findViewById(R.id.tv_status_power);
        addHubView = (TextView) findViewById(R.id.tv_add_hub);
        titleView = (TextView) findViewById(R.id.tv_lock_status_title);
        tipView = (TextView) findViewById(R.id.tv_lock_status_tip);
        unsafeCountView = (TextView) findViewById(R.id.tv_ble_lock_unsafe_count);
        unsafeArrowView = (ImageView) findViewById(R.id.iv_ble_lock_unsafe_arrow);
        noHubLayout.setOnClickListener(this);
        securityStateLayout.setOnClickListener(this);
    }

    /**
     * Must run before status updates or clicks are handled, since both read activity and device.
     * Calling it again with another device keeps the same monitor and just refreshes it.
     */
    public void bindDevice(BaseFragmentActivity activity, Device device) {
        this.activity = activity;
        this.device = device;
        DebugLog.getCommAlt().debug("device:" + device);
        if (!TextUtils.isEmpty(device.getUid())) {
            uid = device.getUid();
        }
        if (presenter == null) {
            presenter = new LockStatusMonitor(activity, this);
        }
        presenter.refreshDevice(this.device);
    }


    public void setNavigationBar(NavigationBar navigationBar) {
        this.mNavigationBar = navigationBar;
    }


    /**
     * Property reports can come for any device, so only reports whose device id matches the bound
     * device are drawn. Before bindDevice, device is null and every report is dropped.
     */
    @Override
    public void onNewPropertyReport(Device report, DeviceStatus deviceStatus, PayloadData payloadData) {
        DebugLog.getCommAlt().debug(report + "\n" + payloadData);
        if (device != null && StringUtil.isEqual(device.getDeviceId(), report.getDeviceId())) {
            onDeviceStatus(deviceStatus);
        }
    }

    /**
     * A status means the lock is reachable, so the grid replaces the no-hub prompt before any cell
     * is drawn.
     */
    @Override
    public void onDeviceStatus(DeviceStatus deviceStatus) {
        DebugLog.getCommAlt().info(deviceStatus);
        setHubView(true);
        if (statusLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        setSecurityState(deviceStatus);
        //是否上锁
        int isLock = BleDeviceUtils.extractBits30To31(deviceStatus.getValue2());
        //是否反锁
        int isReverseLock = BleDeviceUtils.extractBits29To30(deviceStatus.getValue2());
        // The online flag in the status counts only if the stored online state for uid also says
        // online. For example, a status with online true but a prefs entry saying offline draws
        // every cell in offline gray.
        boolean isOnline = deviceStatus.isOnline();
        if (isOnline && device != null) {
            isOnline = DeviceOnlinePrefs.isOnline(activity, uid);
        }
        setOnlineView(isOnline);
        // value1 is passed raw as the door flag, while value2 is decoded by the BleDeviceUtils
        // helpers into the lock and reverse-lock flags here and the arming flag in
        // updateSecurityView.
        updateDoorView(isOnline, deviceStatus.getValue1());
        //是否上锁
        updateLockView(isOnline, isLock);
        //是否反锁
        updateInnerLockView(isOnline, isReverseLock);
        //是否布防
        updateSecurityView(isOnline, deviceStatus.getValue2());
        //设置电量
        updatePowerView(isOnline, BleDeviceUtils.getLevelFromStatus(deviceStatus));
    }

    /**
     * Exactly one of the status grid and the no-hub prompt is visible after each call.
     */
    private void setHubView(boolean isConnected) {
        statusLayout.setVisibility(isConnected ? VISIBLE : GONE);
        noHubLayout.setVisibility(isConnected ? GONE : VISIBLE);
    }

    /**
     * Builds a fresh BleLockSecurityState from the status and copies its background, title, tip,
     * icon and unsafe count into the banner.
     */
    private void setSecurityState(DeviceStatus deviceStatus) {
        mBleLockSecurityState = new BleLockSecurityState(activity.getApplicationContext(), device, deviceStatus);
        DebugLog.getCommAlt().debug("mBleLockSecurityState:" + mBleLockSecurityState);
        securityStateLayout.setClickable(true);
        // The arrow that hints at a problem list shows only for states 1 and 2; state 0 and any
        // other value hide it.
        switch (mBleLockSecurityState.getBlelockState()) {
            case 0:
                unsafeArrowView.setVisibility(GONE);
                break;
            case 1:
            case 2:
                unsafeArrowView.setVisibility(VISIBLE);
                break;
            default:
                unsafeArrowView.setVisibility(GONE);
                break;
        }

        securityStateLayout.setBackgroundDrawable(activity.getResources().getDrawable(mBleLockSecurityState.getHeaderIcon()));
        titleView.setText(mBleLockSecurityState.getStateTitle());
        tipView.setText(mBleLockSecurityState.getStateTip());
        safeStatusImage.setImageResource(mBleLockSecurityState.getStateIcon());

        // The badge shows the count as text only when it is positive; a count of zero or below
        // hides it.
        if (mBleLockSecurityState.getUnsafeCount() > 0) {
            unsafeCountView.setVisibility(VISIBLE);
            unsafeCountView.setText("" + mBleLockSecurityState.getUnsafeCount());
        } else {
            unsafeCountView.setVisibility(GONE);
        }
    }

    /**
     * The offline branch uses setAlertDrawable, which also applies the alert text color, so it
     * needs no separate color call.
     */
    private void setOnlineView(boolean isOnline) {
        if (isOnline) {
            setTextColorRes(onlineStatusView, R.color.black);
            setTextRes(onlineStatusView, R.string.ble_status_online);
            setTopDrawable(onlineStatusView, R.drawable.ble_lock_online);
        } else {
            setAlertDrawable(onlineStatusView, R.drawable.ble_lock_offline);
            setTextRes(onlineStatusView, R.string.ble_status_offline);
        }
    }

    private void updateDoorView(boolean isOnline, int isOpen) {
        MessagePushDao messagePushDao = new MessagePushDao();
        // Door text and icons are drawn in full only when a push setting of type 23 exists for
        // this device in the current family and its isPush is 0. Otherwise the else branch draws
        // the door gray whether online or not and sets no text, so the cell keeps its earlier
        // text.
        MessagePush messagePush = messagePushDao.queryMessagePush(FamilyManager.getCurrentFamilyId(), device, 23);
        //门磁消息推送（0：开启，1：关闭）
        if (messagePush != null && messagePush.getIsPush() == 0) {
            //门磁状态：0：开门 1：关门
            if (isOpen == 0) {
                setTextRes(doorStatusView, R.string.ble_door_opened);
            } else {
                setTextRes(doorStatusView, R.string.closed);
            }
            if (isOnline) {
                if (isOpen == 0) {
                    //开启-打开
                    setAlertDrawable(doorStatusView, R.drawable.ble_lock_door_open);
                } else {
                    setTextColorRes(doorStatusView, R.color.black);
                    setTopDrawable(doorStatusView, R.drawable.ble_lock_door_close);
                }
            } else {
                setTextColorRes(doorStatusView, R.color.gray_ble_lock_offline);
                if (isOpen == 0) {
                    setTopDrawable(doorStatusView, R.drawable.ble_lock_door_open_offline);
                } else {
                    setTopDrawable(doorStatusView, R.drawable.ble_lock_door_close_offline);
                }
            }
        } else {
            //门磁状态：0：开门 1：关门
            setTextColorRes(doorStatusView, R.color.gray_ble_lock_offline);
            if (isOpen == 0) {
                setTopDrawable(doorStatusView, R.drawable.ble_lock_door_open_offline);
            } else {
                setTopDrawable(doorStatusView, R.drawable.ble_lock_door_close_offline);
            }
        }
    }

    /**
     * isLock 1 means locked; any other value, including out-of-range ones, draws the not-locked
     * text and icon.
     */
    private void updateLockView(boolean isOnline, int isLock) {
        if (isLock == 1) {
            setTextRes(lockStatusView, R.string.ble_status_locked);
        } else {
            setTextRes(lockStatusView, R.string.ble_status_not_locked);
        }
        if (isOnline) {
            setTextColorRes(lockStatusView, R.color.black);
            if (isLock == 1) {
                setTopDrawable(lockStatusView, R.drawable.ble_lock_locked);
            } else {
                setTopDrawable(lockStatusView, R.drawable.ble_lock_unlock);
            }
        } else {
            setTextColorRes(lockStatusView, R.color.gray_ble_lock_offline);
            if (isLock == 1) {
                setTopDrawable(lockStatusView, R.drawable.ble_lock_locked_offline);
            } else {
                setTopDrawable(lockStatusView, R.drawable.ble_lock_unlock_offline);
            }
        }
    }

    /**
     * The text is chosen by isReverseLock == 1 and the icon by isReverseLock == 0, so for the
     * values 0 and 1 the two agree.
     */
    private void updateInnerLockView(boolean isOnline, int isReverseLock) {
        if (isReverseLock == 1) {
            setTextRes(innerLockStatusView, R.string.ble_status_inner_locked);
        } else {
            setTextRes(innerLockStatusView, R.string.ble_status_inner_not_locked);
        }
        if (isOnline) {
            setTextColorRes(innerLockStatusView, R.color.black);
            if (isReverseLock == 0) {
                setTopDrawable(innerLockStatusView, R.drawable.ble_lock_no_reverse);
            } else {
                setTopDrawable(innerLockStatusView, R.drawable.ble_lock_reverse);
            }
        } else {
            setTextColorRes(innerLockStatusView, R.color.gray_ble_lock_offline);
            if (isReverseLock == 0) {
                setTopDrawable(innerLockStatusView, R.drawable.ble_lock_no_reverse_offline);
            } else {
                setTopDrawable(innerLockStatusView, R.drawable.ble_lock_reverse_offline);
            }
        }
    }

    /**
     * Takes the raw value2 and decodes the arming flag itself, unlike the lock cells, which
     * receive already-decoded flags; 1 means armed.
     */
    private void updateSecurityView(boolean intOnline, int isDef) {
        int isDefend = BleDeviceUtils.extractBits28To29(isDef);
        if (isDefend == 1) {
            setTextRes(securityStatusView, R.string.ble_lock_defend);
        } else {
            setTextRes(securityStatusView, R.string.ble_lock_undefend);
        }
        if (intOnline) {
            setTextColorRes(securityStatusView, R.color.black);
            if (isDefend == 1) {
                setTopDrawable(securityStatusView, R.drawable.ico_ble_lock_defend);
            } else {
                setTopDrawable(securityStatusView, R.drawable.ico_ble_lock_undefend);
            }
        } else {
            setTextColorRes(securityStatusView, R.color.gray_ble_lock_offline);
            if (isDefend == 1) {
                setTopDrawable(securityStatusView, R.drawable.ico_ble_lock_defend_offline);
            } else {
                setTopDrawable(securityStatusView, R.drawable.ico_ble_lock_undefend_offline);
            }
        }
    }

    /**
     * Levels 1 and 2 both count as normal and 0 as low. For any other level the text is left as it
     * was, and only the color changes, so the previous icon also stays.
     */
    private void updatePowerView(boolean isOnline, int level) {
        switch (level) {
            case 1:
            case 2:
                setTextView(powerStatusView, getStringById(R.string.sensor_normal));
                break;
            case 0:
                setTextView(powerStatusView, getStringById(R.string.ble_status_power_low));
                break;
        }

        if (isOnline) {
            switch (level) {
                case 0:
                    setAlertDrawable(powerStatusView, R.drawable.ble_lock_battery_low);
                    break;
                case 1:
                case 2:
                    setTextColorRes(powerStatusView, R.color.black);
                    setTopDrawable(powerStatusView, R.drawable.ble_lock_battery_hight);
                    break;
                default:
                    setTextColorRes(powerStatusView, R.color.black);
                    break;
            }
        } else {
            setTextColorRes(powerStatusView, R.color.gray_ble_lock_offline);
            switch (level) {
                case 0:
                    setTopDrawable(powerStatusView, R.drawable.ble_lock_battery_low_offline);
                    break;
                case 1:
                case 2:
                    setTopDrawable(powerStatusView, R.drawable.ble_lock_battery_hight_offline);
                    break;
            }
        }
    }

    private void setTextRes(TextView textView, int stringRes) {
        textView.setText(getStringById(stringRes));
    }

    /**
     * getText returns a CharSequence, so toString drops any styling the resource carries.
     */
    private String getStringById(int stringId) {
        return getResources().getText(stringId).toString();
    }

    private void setTextView(TextView textView, String text) {
        textView.setText(text);
    }

    /**
     * Places the icon above the text and clears the left, right and bottom drawables.
     */
    private void setTopDrawable(TextView textView, int drawableRes) {
        Drawable drawable = getResources().getDrawable(drawableRes);
        textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    /**
     * Same placement as setTopDrawable, plus the alert text color. It reads resources through
     * activity, so bindDevice must have run first.
     */
    private void setAlertDrawable(TextView textView, int drawableRes) {
        textView.setTextColor(activity.getResources().getColor(R.color.stroke_auth_code));
        Drawable drawable = activity.getResources().getDrawable(drawableRes);
        textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    private void setTextColorRes(TextView textView, int colorRes) {
        textView.setTextColor(getContext().getResources().getColor(colorRes));
    }

    /**
     * Switches to the no-hub prompt. Admins see the add-hub tip with an arrow; others see an
     * offline title joined to a no-permission tip by a comma, with no arrow. This matches onClick,
     * which ignores prompt taps from non-admins.
     */
    @Override
    public void refreshAddHubView() {
        setHubView(false);
        noHubLayout.setClickable(true);
        if (FamilyManager.isCurrentFamilyAdmin()) {
            addHubView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.arrow_right_small), null);
            addHubView.setText(getContext().getText(R.string.ble_lock_status_add_hub_tip));
        } else {
            addHubView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            addHubView.setText(getContext().getText(R.string.LOCK_PROBLEM_WARN_HUB_OFFLINE_LOCK_OFFLINE_TITLE) + "," + getContext().getText(R.string.no_permission_tip));
        }
    }

    @Override
    public void onClick(View v) {
        DebugLog.getCommAlt().debug("Click " + v);
        switch (v.getId()) {
            case R.id.btn_temporary_password:
                // When ClickUtil reports a fast double click, the tap is dropped, so a quick burst
                // of taps starts the flow once.
                if (ClickUtil.isFastDoubleClick()) {
                    DebugLog.getCommAlt().warn("fast double click,don't handle click event.");
                    break;
                }
                // A stored, unexpired lock password opens the grant page (AuthLockFragment) at once.
                // Otherwise GestureActivity is started from the current fragment with request code
                // 1, so that fragment receives the result.
                if (LockPrefs.hasPassword() && !LockPrefs.isLockPasswordExpired()) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("device", device);
                    AuthLockFragment authLockFragment = new AuthLockFragment();
                    authLockFragment.setArguments(bundle);
                    activity.startFragment(authLockFragment);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("device", device);
                    intent.setClass(activity, GestureActivity.class);
                    intent.putExtra("toMainSource", getClass().getName());
                    activity.getCurrentFragment().startActivityForResult(intent, 1);
                }
                break;
            case R.id.ll_lock_security_state:
                // The problems come from the last built security state. An empty or null list only
                // logs, so no page opens when there is nothing to show.
                ArrayList<LockSafetyProblem> lockProblems = mBleLockSecurityState.getSafetyProblems();
                if (CollectionUtil.isNotEmpty(lockProblems)) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("device", device);
                    bundle.putSerializable("lockProblems", lockProblems);
                    BleLockSecurityProblemFragment problemFragment = new BleLockSecurityProblemFragment();
                    problemFragment.setArguments(bundle);
                    activity.startFragment(problemFragment);
                    if (CollectionUtil.isNotEmpty(lockProblems)) {
                        // Index 0 is taken as the latest problem. For problem types 5 through 10,
                        // its update time is saved for this device and a view event naming
                        // "device" is posted so views listening for that name refresh.
                        LockSafetyProblem latestProblem = lockProblems.get(0);
                        int problemType = latestProblem.getProblemType();
                        if (problemType == 5
                                || problemType == 6
                                || problemType == 7
                                || problemType == 8
                                || problemType == 9
                                || problemType == 10) {
                            LockPrefs.saveUnsafeLatestTime(device.getDeviceId(),latestProblem.getUpdateTime());
                            ViewEvent.postViewEvent("device");
                        }
                    }
                } else {
                    DebugLog.getCommAlt().info("T1 Safty");
                }
                break;
            case R.id.ll_no_hub:
                // Non-admins get no action, matching the prompt text refreshAddHubView shows them.
                if (!FamilyManager.isCurrentFamilyAdmin()) {
                    DebugLog.getCommAlt().warn("Not admin,could not connect ble");
                    return;
                }
                //预设设备走蓝牙连接
                if (device.getIsPreset() == 1) {
                    // Preset locks go straight to the add-alarm-gateway page if the BLE link to
                    // the lock's address is already up. Otherwise the connect page opens and is
                    // told, by class name, which page to open once connected and which activity
                    // started it.
                    boolean isConnect = UartManager.getInstance().isConnected(device.getBlueExtAddr());
                    //如果蓝牙已连接，直接跳转
                    if (isConnect) {
                        ActivityJumper.jump(activity, AddAlarmGateWayActivity.class, device);
                        return;
                    }
                    //蓝牙未连接跳转到连接页面
                    Intent intent = new Intent();
                    intent.putExtra("device", device);
                    intent.putExtra("activity_from", activity.getClass().getName());
                    intent.putExtra("type_to_when_connect", AddAlarmGateWayActivity.class.getName());
                    ActivityJumper.jump(activity, CommonBleConnectActivity.class, intent);
                    return;
                }
                // Locks that are not preset take the hub-setup path.
                startHubSetup();
                break;
            default:
                break;
        }
    }

    /**
     * Reports are received only while the view is attached; a report arriving while it is detached
     * is not drawn.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        PropertyReportManager.getInstance(activity).registerNewPropertyReportListener(this);
    }

    /**
     * Undoes the registration from onAttachedToWindow, unregisters the monitor and stops the hub
     * online-status request.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (presenter != null) {
            presenter.unregister();
        }
        PropertyReportManager.getInstance(activity).unregisterNewPropertyReportListener(this);
        BaseRequest.stopRequests(onlineStatusRequest);
    }

    /**
     * Asks for the online state of the current family's hubs and, if a valid hub is online, moves
     * on to BLE configuration of the lock; the reply is handled in the anonymous callback below.
     */
    private void checkHubAndConnect() {
        if (onlineStatusRequest == null) {
            onlineStatusRequest = new GatewayOnlineStatusRequest() {
                @Override
                protected void onOnlineStatusResult(int result, Map<String, Integer> hubOnlineStatuses) {
                    // Every reply, success or failure, first closes the loading bar.
                    super.onOnlineStatusResult(result, hubOnlineStatuses);
                    DebugLog.getCommAlt().warn("result:" + result + ",hubOnlineStatuses:" + hubOnlineStatuses);
                    if (mNavigationBar != null) {
                        mNavigationBar.cancelLoadProgressBar(true);
                    }
                    // Result 0 is treated as success; any other result is shown through ToastUtil
                    // as an error code.
                    if (result == 0) {
                        if (CollectionUtil.isNotEmpty(hubOnlineStatuses)) {
                            // The first entry with status 1 and a valid uid decides the outcome.
                            // The hub uid, which shadows the field, is only checked; the jump
                            // still carries the lock device. Example: {hubA:0, hubB:1} with hubB
                            // valid goes on via hubB, while an empty map or one whose statuses are
                            // all 0 falls through to the gateway-offline toast.
                            for (Map.Entry<String, Integer> entry : hubOnlineStatuses.entrySet()) {
                                String uid = entry.getKey();
                                Integer connectionStatus = entry.getValue();
                                //网关在线
                                if (connectionStatus == 1 && DeviceCapabilities.isValidUid(uid)) {
                                    // An open BLE link to the lock leads straight to the config
                                    // page; otherwise the connect page opens with the config page
                                    // as its target.
                                    boolean isConnect = UartManager.getInstance().isConnected(device.getBlueExtAddr());
                                    if (isConnect) {
                                        ActivityJumper.jump(activity, BleDeviceConfig2Activity.class, device);
                                        return;
                                    }
                                    //蓝牙未连接跳转到连接页面
                                    Intent intent = new Intent();
                                    intent.putExtra("device", device);
                                    intent.putExtra("activity_from", activity.getClass().getName());
                                    intent.putExtra("type_to_when_connect", BleDeviceConfig2Activity.class.getName());
                                    ActivityJumper.jump(activity, CommonBleConnectActivity.class, intent);
                                    return;
                                }
                            }
                        }
                        ToastUtil.showToastResId(R.string.gateway_offline);
                    } else {
                        ToastUtil.showErrorCode(result);
                    }
                }
            };
        }
        onlineStatusRequest.stopProcessResult();
        //请求在线状态
        if (mNavigationBar != null) {
            mNavigationBar.showLoadProgressBar();
        }
        onlineStatusRequest.requestOnlineStatus(FamilyManager.getCurrentFamilyId());


    }

    /**
     * 安装网关
     */
    private void startHubSetup() {
        // Hub builds check hub online state first. Other builds open the add-device page, passing
        // the lock as ble_device and a product type looked up by the add_host image name.
        if (DeviceTypeUtil.isHubBuild()) {
            checkHubAndConnect();
        } else {
            AppProductType productType = new ProductTypeDao().getAppProductType(activity.getApplicationContext(), "add_host.png", 1);
            Intent intent = new Intent(activity, DeviceAddTwoPageActivity.class);
            intent.putExtra("ble_device", device);
            intent.putExtra("productType", productType);
            activity.startActivity(intent);
        }

    }

}
