/*
 * Shows a lock's event records in two tabs, all and abnormal, each held by its own
 * BleLockRecordFragment that is created on first selection and afterwards only hidden or shown.
 * Fragments are looked up by tag on creation, so existing ones are reused after the activity is
 * rebuilt; the tags given when adding must match those lookups. Data-change events for the
 * statusRecord or family tables refresh only the current tab's fragment and recheck the help icon,
 * which is also rechecked on every resume.
 */
package com.zenlavex.homemate.device.smartlock.ble.status;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.StatusRecord;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.BaseFragment;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.StatusRecordDao;
import com.zenlavex.homemate.device.smartlock.help.SmartLockHelpNavigator;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.view.custom.TimingCountdownTabView;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 智能锁记录.
 */
public class BleLockRecordActivity extends BaseActivity implements TimingCountdownTabView.OnTabSelectedListener {
    /**
     * Taken from the launching intent, then replaced by the stored copy whenever
     * updateHelperVisibility finds one.
     */
    private Device device;

    @BindView(R.id.topTimingCountdownTabView)
    TimingCountdownTabView mTimingCountdownTabView;
    @BindView(R.id.iv_lock_record_helper)
    ImageView iv_lock_record_helper;

    /**
     * Last position passed to selectTab; starts at 0, the all-records tab.
     */
    private int currentTabPosition;
    private BleLockRecordFragment allRecordFragment;
    private BleLockRecordFragment abnormalRecordFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_lock_record_list);
        ButterKnife.bind(this);
        device = (Device) getIntent().getSerializableExtra("device");
        // After recreation the fragment manager may already hold these fragments. Finding them by
        // the tags used in showFragment keeps selectTab from adding second copies.
        allRecordFragment = (BleLockRecordFragment) getFragmentManager().findFragmentByTag("allRecord");
        abnormalRecordFragment = (BleLockRecordFragment) getFragmentManager().findFragmentByTag("abnormalRecord");
        initTabs();
    }

    private void initTabs() {
        mTimingCountdownTabView.setOnTabSelectedListener(this);
        String all = getResources().getString(R.string.lock_record_all);
        String abnormal = getResources().getString(R.string.lock_record_abnormal);
        mTimingCountdownTabView.initName(all, abnormal);
        mTimingCountdownTabView.setArmView(true);
        mTimingCountdownTabView.setSelectedPosition(0);
    }


    /**
     * The help icon shows only when the device's model uid is not controllable and its record map
     * is not empty. If the device is no longer stored, the icon keeps its current state.
     */
    private synchronized void updateHelperVisibility() {
        if (device == null) {
            return;
        }
        Device realDevice = DeviceDao.getInstance().getDeviceById(device.getDeviceId());
        // Queried before device is replaced by the stored copy, so it uses the device currently
        // held.
        LinkedHashMap<String, List<StatusRecord>> recordMap = StatusRecordDao.getInstance().getLimitedRecordMap(familyId, device, -1, 0);
        if (realDevice != null) {
            device = realDevice;
            boolean showHelper = !DeviceCapabilities.getInstance().isControllableModelUid(device.getUid())
                    //没有记录不显示
                    && !CollectionUtil.isEmpty(recordMap);
            if (showHelper) {
                iv_lock_record_helper.setVisibility(View.VISIBLE);
                iv_lock_record_helper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SmartLockHelpNavigator.openHelp(BleLockRecordActivity.this, device);
                    }
                });
            } else {
                iv_lock_record_helper.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateHelperVisibility();
    }

    @Override
    protected void onRefresh(ViewEvent viewEvent) {
        super.onRefresh(viewEvent);
        if (viewEvent != null) {
            List<String> changedTables = viewEvent.tableNames;
            DebugLog.getCommAlt().debug(changedTables + " tables data changed");
            if (CollectionUtil.isEmpty(changedTables) || device == null) {
                return;
            }
            // Only the visible tab is refreshed; the hidden fragment keeps its data until a later
            // event arrives while its tab is selected.
            if (changedTables.contains("statusRecord") || changedTables.contains("family")) {
                updateHelperVisibility();
                if (currentTabPosition == 0) {
                    if (allRecordFragment != null) {
                        allRecordFragment.refreshData(viewEvent);
                    }
                } else if (currentTabPosition == 1) {
                    if (abnormalRecordFragment != null) {
                        abnormalRecordFragment.refreshData(viewEvent);
                    }
                }
            }
        }
    }

    @Override
    public void onTabSelected(int position) {
        DebugLog.getComm().debug("onTabSelected()-position:" + position);
        // Tab events that come after the activity starts finishing are ignored, so no transaction
        // is begun on a closing activity.
        if (isFinishingOrDestroyed()) {
            return;
        }
        selectTab(position);
    }

    private void selectTab(int position) {
        if (mTimingCountdownTabView != null) {
            mTimingCountdownTabView.setTabSelectedView(position);
        }
        // Each switch hides the other fragment, creates the wanted one on first use (type 0 for
        // all, 1 for abnormal) and shows it. Positions other than 0 and 1 only update
        // currentTabPosition and commit an empty transaction.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        switch (position) {
            case 0:
                hideFragment(transaction, abnormalRecordFragment);
                if (allRecordFragment == null) {
                    allRecordFragment = new BleLockRecordFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("device", device);
                    bundle.putInt("type", 0);
                    allRecordFragment.setArguments(bundle);
                }
                showFragment(transaction, allRecordFragment);
                break;
            case 1:
                hideFragment(transaction, allRecordFragment);
                if (abnormalRecordFragment == null) {
                    abnormalRecordFragment = new BleLockRecordFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("device", device);
                    bundle.putInt("type", 1);
                    abnormalRecordFragment.setArguments(bundle);
                }
                showFragment(transaction, abnormalRecordFragment);
                break;
        }
        currentTabPosition = position;
        // commitAllowingStateLoss lets a tap that lands after state is saved still switch tabs
        // instead of throwing, though that change is then not saved.
        transaction.commitAllowingStateLoss();
    }

    private void hideFragment(FragmentTransaction transaction, BaseFragment baseFragment) {
        if (baseFragment != null) {
            transaction.hide(baseFragment);
        }
    }

    /**
     * On the first call it adds the fragment under the tag onCreate looks up; later calls only
     * show it. onVisible is called either way. Errors, including a null fragment, are logged and
     * the tab switch goes on.
     */
    private synchronized void showFragment(FragmentTransaction transaction, BaseFragment baseFragment) {
        try {
            boolean isAdd = baseFragment.isAdded();
            DebugLog.getComm().debug("showFragment()-baseFragment:" + baseFragment + ",isAdded:" + isAdd);
            if (!isAdd) {
                transaction.add(R.id.container, baseFragment, baseFragment == abnormalRecordFragment ? "abnormalRecord" : "allRecord");
            } else {
                transaction.show(baseFragment);
            }
            baseFragment.onVisible();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
    }
}
