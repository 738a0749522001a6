/*
 * Hosts the remote-control screen of an IR device in one of three modes set by intent flags:
 * choosing a key as a scene action, learning keys, or plain control, with isChangeRemote changing
 * how learning ends. onCreate may first send the user to country selection. It then builds the
 * title bar, adds a learn fragment picked by device type, and for types 6 and 32 sets up a two-tab
 * header that swaps that fragment with a channel list. Key taps come back through IrKeyListener
 * and branch on the mode: build an Action, open IrLearnActivity, or send the stored pulse data.
 * The fragment is reached through learnCallback, and onResume, leaving learn mode and
 * IrDeletedEvent all reload the KKDevice and push it to the fragment.
 */
package com.zenlavex.homemate.device.magiccube.irlearn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.api.ControlCommand;
import com.zenlavex.homemate.callback.ResultListener;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.KKDevice;
import com.zenlavex.homemate.bo.KKIr;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.core.SoundPlayer;
import com.zenlavex.homemate.dao.KKDeviceManager;
import com.zenlavex.homemate.device.control.BaseControlActivity;
import com.zenlavex.homemate.device.magiccube.RemoteControlActivity;
import com.zenlavex.homemate.device.magiccube.listener.IrKeyListener;
import com.zenlavex.homemate.device.magiccube.add.CountryListActivity;
import com.zenlavex.homemate.device.magiccube.fragment.ChangeChannelListFragment;
import com.zenlavex.homemate.device.timing.TimingCountdownActivity;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.IrDeletedEvent;
import com.zenlavex.homemate.event.OOReportEvent;
import com.zenlavex.homemate.model.OoReportManager;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.AllOneStore;
import com.zenlavex.homemate.util.ActivityJumper;
import com.zenlavex.homemate.util.BluetoothUtil;
import com.zenlavex.homemate.util.RemoteTypeUtil;
import com.zenlavex.homemate.util.VibratorUtil;
import com.zenlavex.homemate.view.custom.IrKeyButton;
import com.zenlavex.homemate.view.custom.LinearTipView;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.custom.TimingCountdownTabView;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;
import com.zenlavex.homemate.util.ToastUtil;

/**
 * 红外设备操作界面
 */
public class RemoteLearnActivity extends BaseControlActivity implements ResultListener,
        IrKeyListener, OoReportManager.OoReportListener, TimingCountdownTabView.OnTabSelectedListener {
    /**
     * Learning mode. The finish button and the exit dialog clear it and then rebuild the title
     * bar, the device data and the tab header for control mode.
     */
    protected boolean startLearn = false;
    /**
     * When set, ending learning closes the screen instead of switching to control mode, and the
     * tab header and offline handling stay off.
     */
    protected boolean isChangeRemote = false;
    /**
     * Action-picking mode: key taps build an Action, and leaving the screen returns it through
     * setResult.
     */
    protected boolean isAction = false;
    protected boolean reservedFlag = false;
    protected LinearTipView tipView;
    private NavigationBar navigationBar;
    private ImageView settingImage;
    /**
     * Looked up by the device's irDeviceId and deviceId. It keeps its previous value, initially
     * null, when irDeviceId is empty, and saveIrAction reads its rid and freq.
     */
    private KKDevice irDevice;
    private View circleNavView;
    private ChangeChannelListFragment channelListFragment;
    private BaseLearnFragment learnFragment;
    private RemoteLearnCallback learnCallback;
    /**
     * Comes from the "action" extra, is created on the first learned key tap in action mode if
     * absent, and is returned to the caller on exit.
     */
    private Action action;
    /**
     * Passed to the offline handler when an offline report arrives for this gateway.
     */
    private CustomizeDialog dialog;
    /**
     * 0 while the learn fragment shows and 1 while the channel list shows; initTabView and
     * resetFragments read it.
     */
    private int currentTab;
    /**
     * Only looked up when the tab header is built, so it stays null on screens that never show the
     * header.
     */
    private TimingCountdownTabView tabView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The mode flags must be read before the country check and the init calls below, which
        // branch on them.
        startLearn = intent.getBooleanExtra("is_start_learn", false);
        isChangeRemote = intent.getBooleanExtra("is_change_remote", false);
        isAction = intent.getBooleanExtra("is_action", false);
        // The country check runs only for an admin in plain control mode on device types 6 and 32.
        boolean updateCountry = FamilyManager.isCurrentFamilyAdmin()//是管理员
                && !isAction//非选择动作
                && !isChangeRemote//非切换遥控器
                && !startLearn//非学习状态
                && (deviceType == 6 || deviceType == 32);//这些类型需要区分国家地区
        //需要判断更新一把国家编号
        if (updateCountry) {
            String deviceCountryCode = AllOneStore.getGatewayCountryCode(uid);
            //如果没有国家编号，请切换国家
            if (TextUtils.isEmpty(deviceCountryCode)) {
                //手机有没有国家代码
                String countryCode = AllOneStore.getDefaultCountryCode();
                // Neither the gateway nor the phone has a country code. The same intent, with all
                // its extras, is retargeted to the country list, and this screen returns before
                // setContentView, so nothing below is set up.
                if (TextUtils.isEmpty(countryCode)){
                    DebugLog.getDev().warn("device has no countryCode");
                    //请手动选择国家地区
                    intent.setClass(this, CountryListActivity.class);
                    intent.putExtra("toMainSource", RemoteLearnActivity.class.getName());
                    startActivity(intent);
                    finish();
                    return;
                } else {
                    // The phone's default code and its country name are copied to the gateway, and
                    // the screen continues loading.
                    AllOneStore.syncCountryCode(uid, AllOneStore.getDefaultCountryCode(), RemoteTypeUtil.getCountryName(countryCode));
                }
            }
        }
        // Registered here and removed in onDestroy. The early return above skips the registration.
        OoReportManager.getInstance(getApplicationContext()).addListener(this);
        setContentView(R.layout.activity_remote_learn);
        // Read before initFragment, which puts it into the fragment arguments.
        action = (Action) intent.getSerializableExtra("action");
        // This order matters: updateTitleBar looks up navigationBar and tipView, which initTabView
        // and resetFragments then use.
        updateTitleBar();
        initFragment();
        initTabView();
        dialog = new CustomizeDialog(this);
    }

    private void updateTitleBar() {
        navigationBar = (NavigationBar) findViewById(R.id.nbTitle);
        tipView = (LinearTipView) findViewById(R.id.tipView);
        navigationBar.setCenterTitleText(deviceName);

        // Action mode hides the right-side controls and the tip and replaces the device name with
        // a prompt title.
        if (isAction) {
            navigationBar.setRightImageVisibilityState(View.GONE);
            navigationBar.setRightTextVisibility(View.GONE);
            navigationBar.setCenterTitleText(getString(R.string.device_set_action_tip));
            tipView.setVisibility(View.GONE);
        } else if (startLearn) {
            //学习按键
            navigationBar.setRightText(getString(R.string.finish));
            tipView.setVisibility(View.VISIBLE);
        } else {
            //非学习按键
            navigationBar.setViewCircleVisibility(View.VISIBLE);

            // Type 33 uses the more-menu icon, whose popup leads to the timing page in onClick.
            // Other types get a settings icon that non-admins see as INVISIBLE, so the bar layout
            // keeps its space.
            if (device.getDeviceType() == 33) {
                showMoreMenu = true;
                navigationBar.setRightImage(R.drawable.btn_navbar_more_black);
            } else {
                showMoreMenu = false;
                navigationBar.setRightImage(R.drawable.btn_navbar_setting_black);
                tipView.setVisibility(View.GONE);
                navigationBar.setRightImageVisibilityState(FamilyManager
                        .isCurrentFamilyAdmin() ? View.VISIBLE : View.INVISIBLE);
            }
        }
        // This runs after every branch, so type 33 never shows the tip, even in learn mode.
        if (device.getDeviceType() == 33) {
            tipView.setVisibility(View.GONE);
        }
    }

    /**
     * fragmentContainer
     */
    private void initFragment() {
        if (!TextUtils.isEmpty(device.getIrDeviceId())) {
            irDevice = KKDeviceManager.getInstance().getDevice(device.getIrDeviceId(), deviceId);
        }
        // A recreated screen gets its learn fragment back from the saved state.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof BaseLearnFragment) {
                learnFragment = (BaseLearnFragment) restored;
                return;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("all_one_data", irDevice);//allone红外设备
        bundle.putSerializable("device", device);//设备
        bundle.putBoolean("is_start_learn", startLearn);
        bundle.putBoolean("is_action", isAction);
        bundle.putSerializable("action", action);
        // Only types 6, 32 and 33 get a fragment, and the setArguments call below needs one.
        switch (device.getDeviceType()) {
            case 6:
                learnFragment = new TVLearnFragment();
                break;
            case 32:
                learnFragment = new STBLearnFragment();
                break;
            case 33:
                learnFragment = new CustomRemoteFragment();
                break;
        }
        learnFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                learnFragment).commitAllowingStateLoss();
    }

    private void initTabView() {
        // The tab header appears only for types 6 and 32 in plain control mode when
        // RemoteTypeUtil.isCnCountry(uid) is true. Every other case restores the plain bar.
        if (deviceType == 6 || deviceType == 32) {
            //判断是国内还是国外，国内才显示一个遥控器一个换台
            if (RemoteTypeUtil.isCnCountry(uid) && !isAction
                    && !isChangeRemote && !startLearn) {
                // onResume calls this every time. When the channel tab is already showing, the
                // header is left as is, so returning to the screen keeps the channel list up.
                if (tabView == null || currentTab == 0) {
                    navigationBar.setVisibility(View.GONE);
                    //整个布局
                    findViewById(R.id.bar_rl).setVisibility(View.VISIBLE);
                    tabView = (TimingCountdownTabView) findViewById(R.id.topTimingCountdownTabView);
                    circleNavView = findViewById(R.id.view_circle_nav);
                    settingImage = (ImageView) findViewById(R.id.iv_setting);
                    // The header's settings icon goes through onBarRightClick, the same path as
                    // the bar's right button.
                    settingImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onBarRightClick(view);
                        }
                    });

                    circleNavView.setVisibility(View.VISIBLE);
                    tabView.setOnTabSelectedListener(this);
                    tabView.initName(getResources().getString(R.string.tv_remote_control),
                            getResources().getString(R.string.change_channel));
                    tabView.setArmView(true);
                    tabView.setSelectedPosition(0);
                    circleNavView.setBackgroundDrawable(ContextCompat.getDrawable(ViHomeProApp.getGlobalContext(), R.drawable.circle_normal));
                } else {
                    DebugLog.getDev().info("该页面已经在前面了");
                }
            } else {
                resetFragments();
            }
        } else {
            resetFragments();
        }
    }

    private void resetFragments() {
        // Restores the plain bar. If the channel list was showing, it switches back to the learn
        // fragment and resets currentTab to 0, so the list can't stay visible without its header.
        navigationBar.setVisibility(View.VISIBLE);
        if (circleNavView != null) {
            circleNavView.setVisibility(View.GONE);
        }
        findViewById(R.id.bar_rl).setVisibility(View.GONE);
        if (currentTab == 1) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            hideFragment(transaction, channelListFragment);
            showFragment(transaction, learnFragment);
            currentTab = 0;
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * 设置导航栏文字
     */
    public void setRightText(String text) {
        // The null check keeps these public setters harmless when navigationBar has not been
        // looked up, as after the country redirect in onCreate.
        if (text != null && navigationBar != null) {
            navigationBar.setRightText(text);
        }
    }

    /**
     * 设置导航栏文字颜色
     */
    public void setRightTextColor(int color) {
        if (navigationBar != null) {
            navigationBar.setRightTextColor(color);
        }
    }

    /**
     * 设置导航栏右侧图标点击监听器
     */
    public void setRightClickListener(View.OnClickListener rightClickListener) {
        if (navigationBar != null) {
            navigationBar.setBarRightListener(rightClickListener);
        }
    }

    /**
     * 或者状态的变更需要刷新
     */
    private void reloadDevice() {
        if (!TextUtils.isEmpty(device.getIrDeviceId())) {
            irDevice = KKDeviceManager.getInstance().getDevice(device.getIrDeviceId(), deviceId);
        }
        // learnCallback must already be set by onAttachFragment. The fragment receives the current
        // learn flag so it can redraw for the active mode.
        learnCallback.refreshDevice(irDevice, startLearn);
    }

    @Override
    public void onBarLeftClick(View view) {
        exitPage();
    }

    /**
     * 完成按键的点击
     */
    @Override
    public void onBarRightClick(View view) {
        // In learn mode the right button reads "finish". Clearing the flag first makes the
        // following three calls rebuild the screen for control mode. When changing remotes, it
        // closes the screen instead.
        if (startLearn && !isChangeRemote) {
            startLearn = false;
            updateTitleBar();
            reloadDevice();
            initTabView();
        } else if (isChangeRemote) {
            finish();
        } else {
            super.onBarRightClick(view);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is refreshed from the device name on every resume, except in action mode,
        // where the prompt title set in updateTitleBar stays.
        if (device != null && !isAction) {
            navigationBar.setCenterTitleText(device.getDeviceName());
        }
        // Reloading on each resume makes keys learned in IrLearnActivity show up as learned.
        reloadDevice();
        initTabView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        OoReportManager.getInstance(getApplicationContext()).removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onIrKeyClick(IrKeyButton irKeyButton) {
        KKIr irKey = irKeyButton.getKkIr();
        // In action mode a tap picks the key. In learn mode it opens the learner. In control mode
        // a learned key sends its code, and an unlearned key only shows a hint.
        if (isAction) {
            saveIrAction(irKeyButton);
        } else if (startLearn) {
            // The button label is written into both fKey and fName because IrLearnActivity sends
            // those two fields with its learn request.
            irKey.setfKey(irKeyButton.getText().toString());
            irKey.setfName(irKeyButton.getText().toString());
            Intent intent = new Intent(this, IrLearnActivity.class);
            intent.putExtra("device", device);
            // IrLearnActivity uses this flag to decide whether to show its delete button.
            intent.putExtra("is_start_learn", irKeyButton.isLearned());
            intent.putExtra("all_one_ir_key", irKeyButton.getKkIr());
            startActivity(intent);
        } else if (irKeyButton.isLearned()) {
            SoundPlayer.getInstance().playTouchFeedback(4);
            if (navigationBar != null) {
                navigationBar.showViewCircle();
            }
            // The pulse count is the number of comma-separated values, so "9000,4500,560" gives 3.
            // getPluse must not be null here.
            int pluseNum = irKey.getPluse().split(",").length;
            // The send result comes back to onResultReturn of this activity.
            ControlCommand.sendIrCommand(device.getUid(), deviceId, irKey.getFreq(),
                    pluseNum, irKey.getPluse(), false, this);
        } else {
            ToastUtil.showToastResId(R.string.allone_ation_no_learn_tip);
        }
    }

    @Override
    public void onDeviceChanged(Device device) {
    }

    @Override
    public void onIrKeyLearned(KKIr kkIr, IrKeyButton irKeyButton) {

    }

    @Override
    public void onResultReturn(BaseEvent event) {
        dismissDialog();
        RemoteTypeUtil.handleEventResult(event);
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    /**
     * 退出页面
     */
    private void exitPage() {
        // Action mode returns the device and action only when an action exists. Otherwise it
        // finishes without setting a result.
        if (isAction) {
            if (action != null) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                //返回的设备
                intent.putExtra("device", device);
                bundle.putSerializable("action", action);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
            }
            finish();
        } else if (startLearn) {
            // Leaving learn mode asks first. Confirming either closes the screen when changing
            // remotes or switches to control mode the same way the finish button does.
            final CustomizeDialog dialog = new CustomizeDialog(this);
            dialog.setMultipleBtnText(getString(R.string.no), getString(R.string.yes));
            dialog.showMultipleBtnCustomDialog(getString(R.string.allone_learn_tip2), 2,
                    null, new OnBtnClickL() {
                        @Override
                        public void onBtnClick() {
                            dialog.dismiss();
                            if (isChangeRemote) {
                                finish();
                            } else {
                                startLearn = false;
                                updateTitleBar();
                                reloadDevice();
                                initTabView();
                            }
                        }
                    });
        } else if (finishOnBack) {
            finish();
        } else {
            ActivityJumper.jump(this, MainActivity.class);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.settingsTextView:
                super.onClick(view);
                break;
            case R.id.shareTextView:
                //定时倒计时页面
                menuPopup.dismiss();
                Intent intent = new Intent(this, TimingCountdownActivity.class);
                intent.putExtra("device", device);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onIrKeyEdit(IrKeyButton irKeyButton) {
        KKIr irKey = irKeyButton.getKkIr();
        // Editing only does something in learn mode, and it sends the key with the same label copy
        // as a learn tap, plus operation_type 1.
        if (startLearn) {
            irKey.setfKey(irKeyButton.getText().toString());
            irKey.setfName(irKeyButton.getText().toString());
            Intent intent = new Intent(this, EditIrButtonActivity.class);
            intent.putExtra("device", device);
            intent.putExtra("is_start_learn", irKeyButton.isLearned());
            intent.putExtra("all_one_ir_key", irKeyButton.getKkIr());
            intent.putExtra("operation_type", 1);
            startActivity(intent);
        }
    }

    /**
     * IrLearnActivity posts this after a delete or a successful learn, so the key states are
     * reloaded.
     */
    public void onEventMainThread(IrDeletedEvent event) {
        reloadDevice();
    }

    public void saveIrAction(IrKeyButton irKeyButton) {
        // Every tap vibrates, including taps on keys that are not learned.
        VibratorUtil.vibrateTap(mContext);
        if (irKeyButton.isLearned()) {
            KKIr irKey = irKeyButton.getKkIr();
            if (action == null) {
                action = new Action();
            }
            String name = irKeyButton.getText().toString();
            // An empty label falls back to a name derived from the key's fid.
            if (TextUtils.isEmpty(name)) {
                name = RemoteTypeUtil.getAlloneKeyName(irKeyButton.getFid());
            }
            //默认名字
            action.setName(name);
            action.setActionName(name);
            // rid and freq come from the device record, while onIrKeyClick sends the key's own
            // freq. irDevice must be loaded for this to work.
            action.setValue1(irDevice.getRid());
            action.setValue2(irKey.getFid());
            action.setFreq(irDevice.getFreq());
            //脉冲数
            int pluseNum = irKey.getPluse().split(",").length;
            action.setPluseNum(pluseNum);
            action.setPluseData(irKey.getPluse());
            action.setCommand("ir control");
            // The built action goes to the attached fragment and stays in the field, so exitPage
            // returns the last key picked.
            learnCallback.saveAction(action);
        } else {
            ToastUtil.showToastResId(R.string.allone_ation_no_learn_tip);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof ChangeChannelListFragment) {
            super.onAttachFragment(fragment);
            return;
        }
        try {
            // learnCallback points to the most recently attached learn fragment. The channel list
            // fragment is skipped. Any other fragment that does not implement the interface makes
            // this throw.
            learnCallback = (RemoteLearnCallback) fragment;
        } catch (Exception e) {
            throw new ClassCastException(toString()
                    + " must implement onRefreshListener");
        }
        super.onAttachFragment(fragment);
    }

    @Override
    public void onOoReport(OOReportEvent event) {
        DebugLog.getComm().debug("event:" + event);
        if (!startLearn && !isChangeRemote) {
            // Only reports from the hub or server for this gateway's uid count, and only in plain
            // control mode. Status 0 brings up the offline dialog.
            if (event.isHubOrServerReport() && event.getUid().equalsIgnoreCase(uid)) {
                if (event.getOoStatus() == 0) {
                    BluetoothUtil.setupMagicCubeOffline(dialog);
                }
            }
        }
    }

    private void ensureChannelFragment() {
        // The channel list is built once, on the first switch to tab 1, and reused afterwards;
        // showFragment adds it to the container the first time it is shown.
        if (channelListFragment == null) {
            channelListFragment = new ChangeChannelListFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("device", device);
            channelListFragment.setArguments(bundle);
        }
    }

    @Override
    protected NavigationBar getNavigationBar() {
        return navigationBar;
    }

    @Override
    protected View getCircleView() {
        return circleNavView;
    }

    /**
     * Called when a tab enters the selected state.
     *
     * @param position The position of the tab that was selected
     */
    @Override
    public void onTabSelected(int position) {
        DebugLog.getComm().debug("onTabSelected()-position:" + position);
        // Ignores tab taps that arrive while the activity is finishing or destroyed, so no
        // transaction runs against it.
        if (!isFinishingOrDestroyed()) {
            selectTab(position);
        }
    }

    private void selectTab(int position) {
        if (tabView != null) {
            tabView.setTabSelectedView(position);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (position) {
            // The learn fragment is only ever hidden after the channel list has been created, so
            // without a channel list there is nothing to show again.
            case 0:
                hideFragment(transaction, channelListFragment);
                if (channelListFragment != null) {
                    showFragment(transaction, learnFragment);
                }
                break;
            case 1:
                hideFragment(transaction, learnFragment);
                ensureChannelFragment();
                showFragment(transaction, channelListFragment);
                break;
        }
        // The tab is recorded before the commit so initTabView and resetFragments see it.
        currentTab = position;
        transaction.commitAllowingStateLoss();
    }

    private void hideFragment(FragmentTransaction transaction, Fragment baseFragment) {
        if (baseFragment != null) {
            transaction.hide(baseFragment);
        }
    }

    private synchronized void showFragment(FragmentTransaction transaction, Fragment baseFragment) {
        if (baseFragment != null) {
            try {
                boolean added = baseFragment.isAdded();
                DebugLog.getComm().debug("showFragment()-baseFragment:" + baseFragment + ",isAdded:" + added);
                // A fragment is added to the shared container the first time it is shown and only
                // made visible after that. A state exception is logged and the transaction carries
                // on without it.
                if (!added) {
                    transaction.add(R.id.fragment_container, baseFragment);
                } else {
                    transaction.show(baseFragment);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            }
        }
    }

    /**
     * Implemented by the learn fragments. saveAction receives the action built from a tapped key,
     * and refreshDevice receives the reloaded KKDevice and the learn flag.
     */
    public interface RemoteLearnCallback {
        void saveAction(Action action);

        void refreshDevice(KKDevice irDevice, boolean startLearn);
    }
}
