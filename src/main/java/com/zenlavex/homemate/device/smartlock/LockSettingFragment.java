/*
 * Builds a lock's settings screen, where device kind, whether the user created the current family,
 * and first-edit mode decide which items and dividers are visible. bindListeners runs after the
 * view exists. It wires the member list, record clearing, record settings and timing items. For
 * switch-panel or 2d56 devices it also wires an unlock push switch; type 107 and 77d7 locks go
 * through setupBleLock instead. setupBleLock adds firmware upgrade and, for gateway uids, a
 * magnetic push switch and a forced-warning entry. Each push switch flips a MessagePush's isPush,
 * sends it with SetMessagePushRequest, and re-reads the stored record on failure. For type 107
 * locks, onResume registers as a LoadTableListener and reloads two tables, and onPause
 * unregisters.
 */
package com.zenlavex.homemate.device.smartlock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.MessagePush;
import com.zenlavex.homemate.bo.Security;
import com.zenlavex.homemate.bo.SecurityWarning;
import com.zenlavex.homemate.common.BaseFragment;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.core.load.LoadParam;
import com.zenlavex.homemate.core.load.LoadTarget;
import com.zenlavex.homemate.core.load.table.LoadTableManager;
import com.zenlavex.homemate.dao.DoorUserManager;
import com.zenlavex.homemate.dao.MessagePushDao;
import com.zenlavex.homemate.dao.DoorUserBindDao;
import com.zenlavex.homemate.dao.SecurityDao;
import com.zenlavex.homemate.dao.SecurityWarningDao;
import com.zenlavex.homemate.dao.StatusRecordDao;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.device.timing.DeviceTimingListActivity;
import com.zenlavex.homemate.device.setting.BaseDeviceSettingActivity;
import com.zenlavex.homemate.device.smartlock.ble.firmware.LockFirmwareUpgradeController;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.SetMessagePushRequest;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.firmwareupgrade.FirmwareUpGrateInfo;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.smartscene.manager.SecurityWarningActivity;
import com.zenlavex.homemate.util.ActivityJumper;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.CustomItemView;
import com.zenlavex.homemate.view.custom.SwitchButton;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;

import java.io.Serializable;
import java.util.List;

public class LockSettingFragment extends BaseFragment implements LoadTableManager.LoadTableListener {

    private Device lockDevice;
    /**
     * Created lazily, both in bindListeners and in getMessagePush.
     */
    MessagePushDao lockManager;
    private List<FirmwareUpGrateInfo> firmwareVersions;
    private CustomItemView unlockView;
    private CustomItemView forceWarningView;
    private CustomItemView memberView;
    /**
     * Push record of event type 7 for the current user, toggled by the unlock switch. It is
     * replaced by the server's answer on success or re-read on failure.
     */
    private MessagePush unlockPush;
    /**
     * Push record of event type 23, looked up by device only (empty uid) and toggled by the
     * magnetic switch.
     */
    private MessagePush lockPush;
    /**
     * From "first_edit_device". It hides the clear-record item and decides which bottom dividers
     * are dropped.
     */
    private boolean firstEdit;
    private LockFirmwareUpgradeController otaUpdater;
    private RelativeLayout otaUpdateView;
    /**
     * Passed unchanged to the firmware upgrade controller as its upgrade type.
     */
    private int forceUpdateFlag;
    private CustomItemView lockedView;
    private TextView magneticTips;
    private CustomItemView magneticView;
    private Context appContext;
    private CustomItemView clearRecordView;
    private CustomItemView recordSettingView;
    /**
     * Whether the current user created the family. It is refreshed in onResume, but the
     * record-setting item's visibility is set only in bindListeners.
     */
    private boolean isAdmin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = ViHomeProApp.getGlobalContext();
        isAdmin = FamilyManager.isCurrentFamilyCreator();
        // Expects arguments that carry the device.
        lockDevice = (Device) getArguments().getSerializable("device");
        firstEdit = getArguments().getBoolean("first_edit_device", false);
        firmwareVersions = (List<FirmwareUpGrateInfo>) getArguments().getSerializable("firmware_versions");
        forceUpdateFlag = getArguments().getInt("is_force_update");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lock_setting, container, false);
        unlockView = (CustomItemView) view.findViewById(R.id.unlockView);
        forceWarningView = (CustomItemView) view.findViewById(R.id.forceWarning);
        memberView = (CustomItemView) view.findViewById(R.id.memberView);
        lockedView = (CustomItemView) view.findViewById(R.id.lockedView);
        magneticView = (CustomItemView) view.findViewById(R.id.civ_magnetic_setting);
        otaUpdateView = (RelativeLayout) view.findViewById(R.id.civ_ota_update);
        magneticTips = (TextView) view.findViewById(R.id.tv_magnetic_tips);

        clearRecordView = (CustomItemView) view.findViewById(R.id.civ_clear_record);
        // Clearing records is offered only when not in first-edit mode.
        clearRecordView.setVisibility(firstEdit ? View.GONE : View.VISIBLE);
        recordSettingView = (CustomItemView) view.findViewById(R.id.civ_lock_record_setting);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindListeners();
    }

    private void bindListeners() {
        memberView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (!(DeviceCapabilities.isType107Device(lockDevice) || DeviceCapabilities.isModel77d7Device(lockDevice))) {
                    // Type 107 and model 77d7 locks get no door-user list. onResume reads type 107
                    // members from DoorUserBindDao instead.
                    intent.putExtra("doorUserData", (Serializable) DoorUserManager.getInstance().getDoorUsers(lockDevice.getDeviceId()));
                }
                intent.putExtra("device", lockDevice);
                ActivityJumper.jump(getActivity(), LockMemberListActivity.class, intent);
            }
        });

        clearRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClearRecordDialog();
            }
        });
        recordSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityJumper.jump(getActivity(), LockRecordSettingActivity.class, lockDevice);
            }
        });

        // Created here so the getMessagePush calls below have a DAO.
        if (lockManager == null) {
            lockManager = new MessagePushDao();
        }

        // Only the family creator sees the record settings entry.
        if (isAdmin) {
            recordSettingView.setVisibility(View.VISIBLE);
        } else {
            recordSettingView.setVisibility(View.GONE);
        }

        // A 2d56 device hides both the unlock and timing items, and a 444d device keeps the layout
        // as is; both only trim the divider. Other switch-panel devices show both items, with the
        // unlock divider kept except on first edit.
        if (DeviceCapabilities.isSwitchPanelDevice(lockDevice) || DeviceCapabilities.isModel2d56Device(lockDevice)) {
            if (DeviceCapabilities.isModel444dDevice(lockDevice) || DeviceCapabilities.isModel2d56Device(lockDevice)) {
                if (DeviceCapabilities.isModel2d56Device(lockDevice)) {
                    unlockView.setVisibility(View.GONE);
                    lockedView.setVisibility(View.GONE);
                    hideBottomLine();
                } else {
                    hideBottomLine();
                }
            } else {
                lockedView.setVisibility(View.VISIBLE);
                unlockView.setVisibility(View.VISIBLE);
                unlockView.setBottomLine(firstEdit ? false : true);
            }
            // In the OEM_FCSmartHome build, a 447f model hides the timing item whatever the branch
            // above chose.
            if (AppConfig.AppConfig.equals("OEM_FCSmartHome") && DeviceCapabilities.isModel447fDevice(lockDevice) ) {
                lockedView.setVisibility(View.GONE);
            }
            // getMessagePush never returns null; a missing record comes back with isPush 0, which
            // the switch shows as on.
            unlockPush = getMessagePush(userId, familyId, lockDevice.getDeviceId(), 7);
            unlockView.setRightCheck(unlockPush.getIsPush() == 0);
            unlockView.setOnRightCheckListener(new SwitchButton.OnSwitchButtonOnOffListener() {
                @Override
                public void onSwitchButtonOnOff(SwitchButton button, View view, boolean isOn) {
                    SetMessagePushRequest messagePushRequest = new SetMessagePushRequest() {
                        @Override
                        public void onSetMessagePushResult(int result, MessagePush messagePush) {
                            if (result != 0) {
                                unlockPush = getMessagePush(userId, familyId, lockDevice.getDeviceId(), 7);
                                unlockView.setRightCheck(unlockPush.getIsPush() == 0);
                                ToastUtil.showErrorCode(result);
                            } else {
                                ViewEvent.postViewEvent("messagePush");
                                // A successful answer with no record is treated as isPush 0, so
                                // the switch shows on.
                                if (messagePush == null) {
                                    messagePush = new MessagePush();
                                    messagePush.setUid(lockDevice.getUid());
                                    messagePush.setIsPush(0);
                                }
                                unlockPush = messagePush;
                                unlockView.setRightCheck(messagePush.getIsPush() == 0);
                            }
                            // Runs after both outcomes, so the progress ends whether or not the
                            // request succeeded.
                            stopProcessResult();
                        }
                    };
                    // The local record is flipped before sending (1 becomes 0, anything else
                    // becomes 1). If the request fails, this change is undone by re-reading the
                    // stored record.
                    if (unlockPush.getIsPush() == 1) {
                        unlockPush.setIsPush(0);
                    } else {
                        unlockPush.setIsPush(1);
                    }
                    messagePushRequest.setMessagePush(unlockPush);
                }
            });
        } else {
            // Type 107 and 77d7 locks get the BLE layout; any other device only has its divider
            // trimmed.
            if (DeviceCapabilities.isType107Device(lockDevice) || DeviceCapabilities.isModel77d7Device(lockDevice)) {
                setupBleLock();
            } else {
                hideBottomLine();
            }
        }

        // Opens the lock's timing list. It is wired for every device, including those whose timing
        // item was hidden above.
        lockedView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DeviceTimingListActivity.class);
                intent.putExtra("device", lockDevice);
                startActivity(intent);
            }
        });
    }

    /**
     * Acts only on first edit. It removes the divider under the record-setting item for admins,
     * and under the member item for everyone else.
     */
    private void hideBottomLine() {
        if (firstEdit) {
            if (isAdmin) {
                recordSettingView.setBottomLine(false);
            } else {
                memberView.setBottomLine(false);
            }
        }
    }

    /**
     * 设置蓝牙锁相关信息
     */
    private void setupBleLock() {
        otaUpdateView.setVisibility(View.VISIBLE);
        // The host activity must be a BaseDeviceSettingActivity. The controller gets the
        // forced-update flag and the firmware list passed in, then checks for an update.
        otaUpdater = new LockFirmwareUpgradeController(((BaseDeviceSettingActivity) getActivity()), lockDevice, otaUpdateView);
        otaUpdater.setUpgradeType(forceUpdateFlag);
        otaUpdater.setRequestedUpgradeInfos(firmwareVersions);
        otaUpdater.checkUpdate();
        // A gateway uid gets the full set: forced warning, timing (unless a curtain device), and
        // the magnetic switch. Otherwise those items are hidden and the upgrade row is pushed down
        // by margin_x4.
        if (DeviceCapabilities.isGatewayUid(getActivity(), lockDevice.getUid())) {
            // The forced-warning item appears only when PhoneInfo reports a Chinese phone.
            forceWarningView.setVisibility(PhoneInfo.isChinese() ? View.VISIBLE : View.GONE);
            if (DeviceCapabilities.isCurtainDevice(lockDevice)) {
                lockedView.setVisibility(View.GONE);
            }else{
                lockedView.setVisibility(View.VISIBLE);
                lockedView.setBottomLine(true);
            }
            magneticView.setVisibility(View.VISIBLE);
            magneticTips.setVisibility(View.VISIBLE);
            // The empty uid makes getMessagePush query by device instead of by user.
            lockPush = getMessagePush("", familyId, lockDevice.getDeviceId(), 23);

            magneticView.setRightCheck(!(lockPush.getIsPush() != 0));
            magneticView.setOnRightCheckListener(new SwitchButton.OnSwitchButtonOnOffListener() {
                @Override
                public void onSwitchButtonOnOff(SwitchButton button, View view, boolean isOn) {

                    SetMessagePushRequest messagePushRequest = new SetMessagePushRequest() {
                        @Override
                        public void onSetMessagePushResult(int result, MessagePush messagePush) {
                            if (result != 0) {
                                lockPush = getMessagePush("", familyId, lockDevice.getDeviceId(), 23);
                                if (lockPush != null) {
                                    magneticView.setRightCheck(!(lockPush.getIsPush() != 0));
                                }
                                ToastUtil.showErrorCode(result);
                            } else {
                                ViewEvent.postViewEvent("messagePush");
                                if (messagePush == null) {
                                    messagePush = new MessagePush();
                                    messagePush.setUid(lockDevice.getUid());
                                    messagePush.setTaskId(lockDevice.getDeviceId());
                                    messagePush.setType(23);
                                    messagePush.setIsPush(0);
                                }

                                lockPush = messagePush;
                                magneticView.setRightCheck(!(lockPush.getIsPush() != 0));
                            }
                            stopProcessResult();
                        }
                    };
                    if (lockPush.getIsPush() == 1) {
                        lockPush.setIsPush(0);
                    } else {
                        lockPush.setIsPush(1);
                    }
                    messagePushRequest.setMessagePush(lockPush);
                }
            });

            forceWarningView.setRightText(getSecurityWarningText());

            forceWarningView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The click does nothing when the family has no security record for id 1.
                    // Otherwise SecurityWarningActivity gets a Security with secType 107, that
                    // record's id and this lock's device id.
                    Security setSecurity = SecurityDao.getInstance().getSecurity(familyId, 1);
                    if (setSecurity != null) {
                        String securityId = setSecurity.getSecurityId();
                        Security security=new Security();
                        security.setSecType(107);
                        security.setSecurityId(securityId);
                        security.setDeviceId(lockDevice.getDeviceId());
                        Intent intent=new Intent(mAppContext, SecurityWarningActivity.class);
                        intent.putExtra("security",security);
                        startActivity(intent);
                    }
                }
            });
            // On first edit, the timing item's divider set a few lines above is turned off again.
            lockedView.setBottomLine(firstEdit ? false : true);
        } else {
            forceWarningView.setVisibility(View.GONE);
            lockedView.setVisibility(View.GONE);
            magneticView.setVisibility(View.GONE);
            magneticTips.setVisibility(View.GONE);
            // The upgrade row's layout params must be LinearLayout params, or this cast throws.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) otaUpdateView.getLayoutParams();
            params.setMargins(0, (int) getResources().getDimension(R.dimen.margin_x4), 0, 0);
            otaUpdateView.setLayoutParams(params);
            hideBottomLine();
        }
        // Every path through setupBleLock ends with the upgrade row shown, the unlock switch
        // hidden and the member item relabeled.
        otaUpdateView.setVisibility(View.VISIBLE);
        unlockView.setVisibility(View.GONE);
        memberView.setLeftText(getString(R.string.title_ble_member_list));
    }

    private void showClearRecordDialog() {
        final CustomizeDialog dialog = new CustomizeDialog(getActivity());
        // Only the second button has an action: it closes the dialog, soft-deletes older records
        // for this family and lock, and shows the success toast.
        dialog.showTwoBtnCustomDialog(getString(R.string.dialog_content_clear_lock_record), getString(R.string.message_clear),
        new OnBtnClickL[]{null, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
                StatusRecordDao.getInstance().softDeleteOlderRecords(familyId, lockDevice.getDeviceId());
                ToastUtil.showToastResId(R.string.tips_clear_lock_record_success);
            }
        }});

    }

    /**
     * 获取强制警报的显示文字
     */
    private String getSecurityWarningText() {
        // A stored warning for the current user and lock with a non-zero type selects the
        // app-plus-phone text. No record, or type 0, gives the app-only text.
        SecurityWarning securityWarning = new SecurityWarningDao().getSecurityWarning(UserPrefs.getCurrentUserId(mAppContext), lockDevice.getDeviceId());
        if (securityWarning != null && securityWarning.getWarningType() != 0) {
            return getResources().getString(R.string.security_warning_setting_app_phone);
        } else {
            return getResources().getString(R.string.security_warning_setting_app);
        }
    }

    /**
     * An empty uid queries by family, device and event type; a non-empty one (callers pass userId)
     * queries per user. A missing record is replaced by a default with the lock's uid, its device
     * id as task id, isPush 0 and the given type, so the result is never null.
     */
    private MessagePush getMessagePush(String uid, String familyId, String taskId, int eventType) {
        if (lockManager == null) {
            lockManager = new MessagePushDao();
        }
        MessagePush messagePush;
        if (StringUtil.isEmpty(uid)) {
            messagePush = lockManager.queryMessagePushByDevice(familyId, taskId, eventType);
        } else {
            messagePush = lockManager.getDeviceMessagePush(uid, familyId, taskId, eventType);
        }
        DebugLog.getDeviceLogger().verbose("messagePush:" + messagePush);
        if (messagePush == null) {
            messagePush = new MessagePush();
            messagePush.setUid(lockDevice.getUid());
            messagePush.setTaskId(lockDevice.getDeviceId());
            messagePush.setIsPush(0);
            messagePush.setType(eventType);
        }
        return messagePush;
    }

    @Override
    public void onResume() {
        super.onResume();
        isAdmin = FamilyManager.isCurrentFamilyCreator();
        // Type 107 members come from DoorUserBindDao by extAddr, and an empty list shows the
        // no_voice text. Reloading both tables leads onLoadResult to refresh the forced-warning
        // text.
        if (DeviceCapabilities.isType107Device(lockDevice)) {
            List bleMembers = DoorUserBindDao.getInstance().getDoorUserBinds(lockDevice.getExtAddr());
            if (CollectionUtil.isEmpty(bleMembers)) {
                memberView.setRightText(getString(R.string.no_voice));
            } else {
                // For example, 3 bound users show as "3" followed by the common_unit text.
                memberView.setRightText(bleMembers.size() + getString(R.string.common_unit));
            }
            forceWarningView.setRightText(getSecurityWarningText());
            // The listener is added before both loads start, so their results reach onLoadResult.
            LoadTableManager.getInstance(appContext).addLoadListener(this);
            LoadTableManager.getInstance(appContext).loadTable(LoadParam.getLoadDeviceSingleTableParam(appContext, familyId, null, "securityWarning"));
            LoadTableManager.getInstance(appContext).loadTable(LoadParam.getLoadDeviceSingleTableParam(appContext, familyId, null, "warningMember"));
        } else {
            // For other locks, the count of door users for the device is shown, followed by the
            // unit text.
            List doorUserData = DoorUserManager.getInstance().getDoorUsers(lockDevice.getDeviceId());
            memberView.setRightText(doorUserData.size() + getString(R.string.common_unit));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener added in onResume is removed here, so no load result reaches a page that
        // is away or gone; onResume adds it again and reloads both tables.
        LoadTableManager.getInstance(appContext).removeLoadListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.getActivityLogger().verbose("onActivityResult()requestCode=" + requestCode + " resultCode=" + resultCode);
        // Activity results go to the upgrade controller only for type 107 locks, and only once
        // setupBleLock has created it.
        if (DeviceCapabilities.isType107Device(lockDevice) && otaUpdater != null) {
            otaUpdater.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onLoadResult(LoadTarget loadTarget, boolean load, int result) {
        // Only successful loads of the two warning tables refresh the forced-warning text; other
        // tables' results are ignored.
        if (load && (loadTarget.tableName.equals("securityWarning") || loadTarget.tableName.equals("warningMember"))) {
            forceWarningView.setRightText(getSecurityWarningText());
        }
    }
}
