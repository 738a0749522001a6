/*
 * Fragment that lists a BLE lock's operation records grouped in a LinkedHashMap and offers
 * firmware upgrades. createContentView inflates the layout once, reads the device from the
 * arguments, sets up the list and binds a BleLockRecordPresenter. onResume reloads the device from
 * DeviceDao, shows locally stored records and asks the presenter to fetch new records and check
 * firmware. The presenter answers through onRecordsLoaded and onQueryFirmwareVersion, which lead
 * to showRecords and the upgrade dialog. Pulling up the footer opens BleLockRecordActivity. If the
 * device is gone from the database, onResume or refreshData leaves the page.
 */
package com.zenlavex.homemate.device.smartlock.ble.status;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.GatewayDao;
import com.zenlavex.homemate.dao.StatusRecordDao;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.base.NewBaseFragment;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Gateway;
import com.zenlavex.homemate.bo.StatusRecord;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.device.setting.BaseDeviceSettingActivity;
import com.zenlavex.homemate.device.smartlock.help.SmartLockHelpNavigator;
import com.zenlavex.homemate.device.smartlock.auth.AuthLockFragment;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.firmwareupgrade.FirmwareUpGrateInfo;
import com.zenlavex.homemate.prefs.AppPrefs;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.TimeUtil;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.view.IosListView;
import com.zenlavex.homemate.view.custom.DialogFragmentTwoButton;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.custom.pulltorefresh.PullListMaskController;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * @Title: BleLockFragment
 * @Description: 显示BLE门锁操作记录
 */

public class BleLockFragment extends NewBaseFragment
        implements BleLockRecordContract.RecordView, BleLockRecordContract.RecordListener,
        IosListView.OnShowIosFootViewListener {
    @BindView(R.id.navigationBar)
    NavigationBar navigationBar;
    @BindView(R.id.lv_record)
    IosListView mRecordListView;
    /**
     * Created on the first showRecords call and reused after that.
     */
    private RecordAdapter recordAdapter;
    /**
     * 从BleLockRecordActivity返回后滚动到顶部
     */
    private boolean scrollToTopOnResume = false;
    private BleLockRecordPresenter presenter;
    /**
     * Reused across prompts; its click listener is replaced every time it is shown.
     */
    private DialogFragmentTwoButton upgradeDialog;

    @Override
    protected View createContentView() {
        View view;
        // rootView is reused when present, so the binding and presenter setup run only on the
        // first inflate.
        if (null == rootView) {
            view = (LinearLayout) LayoutInflater.from(getActivity())
                    .inflate(R.layout.fragment_ble_lock_status_records, null);
            ButterKnife.bind(this, view);
            device = (Device) this.getArguments().getSerializable("device");
            if (device != null) {
                navigationBar.setCenterTitleText(device.getDeviceName());
            }
            mRecordListView.setActivity(getBaseActivity());
            mRecordListView.setHeaderViewScrollEnable(false);
            mRecordListView.setFootViewScrollEnable(true);
            mRecordListView.setOnShowIosFootViewListener(this);
            int statusHeight = PhoneInfo.getStatusBarHeightCached(getBaseActivity());
            // Visible content height is screen height minus status bar minus navigation bar; for
            // example 1920 - 72 - 144 gives 1704 px.
            int screenHeight = PhoneInfo.getScreenSize(getBaseActivity())[1] - statusHeight -
                    (int) context.getResources().getDimension(R.dimen.bar_height);
            mRecordListView.setAppContentHeightPX(screenHeight);
            mRecordListView.setMinDistance(statusHeight);
            //在底部增加一个view
            View footerView = new View(context);
            int mFootHeight = LinearLayout.LayoutParams.MATCH_PARENT;
            int mFootWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
            // The first argument is the width, so the footer spans the full width and wraps its
            // height.
            footerView.setLayoutParams(new AbsListView.LayoutParams(mFootHeight, mFootWidth));
            mRecordListView.addFooterView(footerView);

            // The presenter is given this fragment as both view and listener before the device is
            // bound.
            presenter = new BleLockRecordPresenter(getBaseActivity(), this);
            presenter.setLatestOnly(false);
            presenter.setListener(this);
            presenter.bindDevice(device);
        } else {
            view = rootView;
        }
        return view;
    }

    @Override
    public void onRecordsLoaded(LinkedHashMap<String, List<StatusRecord>> recordsMap) {
        showRecords(recordsMap);
    }

    @Override
    public void onListViewStateChanged(PullListMaskController.ListViewState listViewState) {

    }

    @Override
    public void onQueryFirmwareVersion(int needUpgrade, List<FirmwareUpGrateInfo> firmwareInfo) {
        DebugLog.getUpgradeLogger().info("needUpgrade:" + needUpgrade + ",firmwareUpdateInfos:" + firmwareInfo);
        DebugLog.getUpgradeLogger().info("onQueryFirmwareVersion device:" + device);
        // needUpgrade 1 with a device is the only case handled; every other value is ignored.
        if (needUpgrade == 1 && device != null) {
            //有一个是强制升级则强制升级
            int isForceUpdate = 0;
            for (FirmwareUpGrateInfo info : firmwareInfo) {
                // Stays 1 once any entry is forced; for example isForce values 0, 1, 0 give 0, 1,
                // 1.
                isForceUpdate = isForceUpdate == 1 ? isForceUpdate : info.isForce();
            }
            //只有不强制升级的才要检测与上次提示的时间间隔
            if (isForceUpdate == 1 || TimeUtil.isLastShownOverADay(device.getDeviceId())) {
                showUpgradeDialog(isForceUpdate, firmwareInfo);
            } else {
                DebugLog.getUpgradeLogger().debug("前后相差不差过24小时，不显示");
            }
        }
    }

    private void showUpgradeDialog(int needUpgrade, List<FirmwareUpGrateInfo> firmwareUpdateInfos) {
        // No device or an empty list means there is nothing to show.
        if (device == null || CollectionUtil.isEmpty(firmwareUpdateInfos)) {
            return;
        }
        // 新版版本显示
        String newVersion;
        String description = "";
        String hardVersion;// 硬件版本
        String systemVersion = null;// 系统版本，新版版本需从固件请求中获取
        String softVersion = null;// 软件版本,新版版本需从固件请求中获取

        Gateway gateway = GatewayDao.getInstance().getGateway(device.getBlueExtAddr());

        for (FirmwareUpGrateInfo updateInfo : firmwareUpdateInfos) {
            String type = updateInfo.getType();
            if ("softwareVersion".equals(type)) {
                softVersion = updateInfo.getNewVersion();
            } else if ("systemVersion".equals(type)) {
                systemVersion = updateInfo.getNewVersion();
            }
            // Descriptions are joined with no separator, so "A" and "B" become "AB".
            description = description + updateInfo.getDescription();
        }
        // A type absent from the list falls back to the gateway's current version, if the gateway is found.
        if (systemVersion == null && gateway != null) {
            systemVersion = gateway.getSystemVersion();
        }
        if (softVersion == null && gateway != null) {
            softVersion = gateway.getSoftwareVersion();
        }
        hardVersion = gateway != null ? gateway.getHardwareVersion() : null;
        newVersion = systemVersion + "_" + softVersion + "_" + hardVersion;
        StringBuilder content = new StringBuilder(getString(R.string.update_content));
        content.append("\n").append(StringUtil.isEmpty(description) ? "" : description);
        if (upgradeDialog == null) {
            upgradeDialog = new DialogFragmentTwoButton();
        }
        upgradeDialog.setTitle(getString(R.string.firmware_upgrade));
        upgradeDialog.setContent(content.toString());
        upgradeDialog.setLeftButtonText(getString(R.string.dialog_btn_later));
        upgradeDialog.setRightButtonText(getString(R.string.update));
        // The listener is set on each call, so its closures use the latest needUpgrade value and
        // list.
        upgradeDialog.setOnTwoButtonClickListener(new DialogFragmentTwoButton.OnTwoButtonClickListener() {
            @Override
            public void onLeftButtonClick(View view) {
                // Saving the time restarts the one-day wait for non-forced prompts; a forced
                // upgrade that is put off closes the page.
                upgradeDialog.dismiss();
                AppPrefs.saveCurrentTime(device.getDeviceId());
                if (needUpgrade == 1) {
                    DebugLog.getUpgradeLogger().debug("强制升级，关闭页面");
                    getActivity().finish();
                }
            }

            @Override
            public void onRightButtonClick(View view) {
                upgradeDialog.dismiss();
                AppPrefs.saveCurrentTime(device.getDeviceId());
                // Passes the force flag and the list on, so the settings screen receives them as
                // extras.
                openDeviceSettings(needUpgrade, firmwareUpdateInfos);
            }
        });
        // Showing a fragment that is already added would fail, so the dialog is only shown when it
        // is not added.
        if (!upgradeDialog.isAdded()) {
            upgradeDialog.show(getActivity().getFragmentManager(), null);
        } else {
            DebugLog.getFirmwareLogger().info("versionUpdateTipDialog is Added");
        }
    }

    @Override
    public void onReadRecordsResult(int count, boolean readTime) {
        DebugLog.getCommAlt().debug("result:" + count + ",isRefresh:" + readTime);
        // Only a count of exactly 30 finishes every activity except MainActivity.
        if (count == 30) {
            DebugLog.getCommAlt().debug("Finish other activity without MainActivity");
            ActivityStack.getInstance().finishActivitiesExcept(new String[]{MainActivity.class.getName()});
        }

    }

    /**
     * Synchronized because it is reached from onResume, onRefresh and refreshData. It reads stored
     * records for the current family and device, passing the arguments 7 and 0.
     */
    private synchronized void loadRecords() {
        DebugLog.getCommAlt().trace();
        if (device != null) {
            LinkedHashMap<String, List<StatusRecord>> recordMap = StatusRecordDao
                    .getInstance().getLimitedRecordMap(familyId, device,
                            7, 0);
            showRecords(recordMap);
        }
    }

    private void showRecords(LinkedHashMap<String, List<StatusRecord>> recordMap) {
        DebugLog.getCommAlt().verbose("device:" + device);
        if (recordAdapter == null) {
            // The navigation bar is handed over on both paths before the data is shown.
            recordAdapter = new RecordAdapter(recordMap, getBaseActivity(), device, this, "HeaderView");
            recordAdapter.setNavigationBar(navigationBar);
            mRecordListView.setAdapter(recordAdapter);
        } else {
            recordAdapter.setNavigationBar(navigationBar);
            recordAdapter.updateData(device, recordMap, "HeaderView");
            recordAdapter.notifyDataSetChanged();
        }
        // Posted so that it runs after the list has laid out; by then the activity may be
        // finishing, hence the check.
        mRecordListView.post(new Runnable() {
            @Override
            public void run() {
                BaseActivity baseActivity = getBaseActivity();
                if (baseActivity == null || baseActivity.isFinishingOrDestroyed()) {
                    return;
                }
                // One quarter of the screen height, for example 1920 / 4 = 480 px.
                int gotoRecordMinDistance = PhoneInfo.getScreenSize(baseActivity)[1] / 4;
                mRecordListView.setGotoRecordMinDistance(gotoRecordMinDistance);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // INVISIBLE rather than GONE keeps the bar layout fixed for non-admin members.
        navigationBar.setRightImageVisibilityState(FamilyManager.isCurrentFamilyAdmin() ? View.VISIBLE : View.INVISIBLE);
        if (device != null && null != mRecordListView) {
            // The device is re-read on every resume, so renames and deletions made elsewhere are
            // picked up.
            Device storedDevice = DeviceDao.getInstance().getDeviceById(device.getDeviceId());
            if (storedDevice != null) {
                device = storedDevice;
                loadRecords();
                navigationBar.setCenterTitleText(device.getDeviceName());
                if (scrollToTopOnResume) {
                    mRecordListView.setSelection(0);
                }
                //目前只要界面显示，就去获取记录
                presenter.loadLatestRecords();
                presenter.readLockRecords();
                presenter.syncGatewayRecords();
                presenter.checkFirmwareUpgrade();
            } else {
                DebugLog.getCommAlt().debug("device is null");
                goBack();
            }
        }
        // Reset on every resume, so a scroll to the top happens at most once per return.
        scrollToTopOnResume = false;
    }

    private void openTemporaryPassword() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", device);
        // The current device goes to AuthLockFragment through its arguments bundle.
        AuthLockFragment fragment = new AuthLockFragment();
        fragment.setArguments(bundle);
        startFragment(fragment);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        loadRecords();
    }

    @Override
    public void refreshData(ViewEvent event) {
        // Local records reload on any non-empty table change. The presenter fetch runs only for
        // statusRecord or device changes, or for message changes with the same uid, because &&
        // binds tighter than ||.
        super.refreshData(event);
        if (event != null) {
            List<String> tableNames = event.tableNames;
            DebugLog.getCommAlt().verbose(event + " tables data changed." + "\n" + device);
            if (!CollectionUtil.isEmpty(tableNames) && device != null) {
                Device storedDevice = DeviceDao.getInstance().getDeviceById(device.getDeviceId());
                if (storedDevice == null) {//设备被删除
                    DebugLog.getCommAlt().debug("ble lock deleted.");
                    goBack();
                } else {
                    device = storedDevice;
                    navigationBar.setCenterTitleText(device.getDeviceName());
                    loadRecords();
                    //目前只要界面显示，就去获取记录
                    if (presenter != null && (tableNames.contains("statusRecord") || tableNames
                            .contains("device") ||
                            StringUtil.isEqual(device.getUid(), event.uid)
                                    && tableNames.contains("message"))) {
                        presenter.loadLatestRecords();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_empty_view_help_tip:
                SmartLockHelpNavigator.openHelp(getBaseActivity(), device);
                break;
        }
    }

    @Override
    public boolean onShowIosFootView() {
        DebugLog.getCommAlt().trace();
        // The record activity opens only when it is not already running and the adapter is not
        // showing its empty view. The method returns true in every case.
        if (!ActivityStack.getInstance().isActivityRunning(BleLockRecordActivity.class.getName())) {
            if (!recordAdapter.isShowingEmptyView()) {
                Intent intent = new Intent(getBaseActivity(), BleLockRecordActivity.class);
                intent.putExtra("device", device);
                startActivity(intent);
                getBaseActivity().overridePendingTransition(R.anim.bottom_to_top_in_translate,
                        0);
                // Marks the list to scroll to the top when this fragment resumes after the record
                // activity.
                scrollToTopOnResume = true;
            }
        }
        return true;
    }

    @Override
    public void onBarRightClick(View v) {
        super.onBarRightClick(v);
        // Opening settings from the bar passes no firmware list, so no upgrade extras are added.
        openDeviceSettings(0, null);
    }

    /**
     * 设备设置界面
     *
     * @param isForceUpdate    1表示强制升级，其他表示非强制升级
     * @param firmwareVersions 版本信息
     */
    protected void openDeviceSettings(int isForceUpdate, List<FirmwareUpGrateInfo> firmwareVersions) {
        Intent intent = new Intent(getActivity(), BaseDeviceSettingActivity.class);
        intent.putExtra("device", device);
        // Both upgrade extras are added only for a non-empty list; with null or empty only the
        // device is passed.
        if (!CollectionUtil.isEmpty(firmwareVersions)) {
            intent.putExtra("is_force_update", isForceUpdate);
            intent.putExtra("firmware_versions", (Serializable) firmwareVersions);
        }
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only requestCode 1 with RESULT_OK opens the grant page (AuthLockFragment).
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            openTemporaryPassword();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees presenter resources when the fragment is destroyed.
        presenter.releaseResources();
    }

}
