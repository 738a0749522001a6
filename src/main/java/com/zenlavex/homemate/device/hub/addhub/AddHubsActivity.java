/*
 * Runs the hub search screen. It reads the launch extras and creates the presenter, which drives
 * the View callbacks for the list, loading dialog, top, bottom and not-found areas, errors and
 * bind results. It also creates a ZigBeeAddHelper that pairs ZigBee devices from the bottom
 * add-device option. Row actions go from AddHubAdapter straight to the presenter. A successful
 * bind returns through showBindResult, which points the helper at the new hub and, when a BLE lock
 * started the flow, moves on to lock setup and closes this screen. onDestroy releases the
 * presenter and stops the helper.
 */
package com.zenlavex.homemate.device.hub.addhub;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.device.hub.ZigBeeAddHelper;
import com.zenlavex.homemate.device.manage.add.AddVicenterTipActivity;
import com.zenlavex.homemate.device.manage.add.DeviceAddTwoPageActivity;
import com.zenlavex.homemate.device.smartlock.SmartLockActivity;
import com.zenlavex.homemate.device.smartlock.ble.BleDeviceConfig2Activity;
import com.zenlavex.homemate.device.smartlock.ble.CommonBleConnectActivity;
import com.zenlavex.homemate.uart.UartManager;
import com.zenlavex.homemate.util.ActivityJumper;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.ProgressDialogFragment;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;

import java.util.List;

/**
 * 自动搜索hub页面
 */
public class AddHubsActivity extends BaseActivity implements AddHubView.View, ProgressDialogFragment.OnCancelClickListener {

    private AddHubPresenter presenter;
    private AddHubAdapter adapter;
    private ListView hubListView;
    private LinearLayout bottomLayout;
    private TextView goBackHomeText;
    private TextView addDeviceText;
    private LinearLayout hubNotFoundLayout;
    private LinearLayout topLayout;
    private View bottomLine;
    private View headerView;
    private View footerView;
    private ZigBeeAddHelper hubHelper;
    /**
     * Non-null only in the BLE lock flow. In that case showBindResult continues to lock setup and
     * the bottom bar is kept hidden.
     */
    private Device bleDevice;
    private RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_hub);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_parent);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        topLayout = (LinearLayout) findViewById(R.id.ll_top);
        hubNotFoundLayout = (LinearLayout) findViewById(R.id.ll_hub_not_found);
        goBackHomeText = (TextView) findViewById(R.id.tv_goback_home);
        addDeviceText = (TextView) findViewById(R.id.tv_add_device);
        bottomLine = findViewById(R.id.view_bottom_line);
        goBackHomeText.setOnClickListener(this);
        addDeviceText.setOnClickListener(this);
        String schemePath = getIntent().getStringExtra("add_device_scheme");
        String deviceTypeName = getIntent().getStringExtra("deviceTypeName");
        // The add-device label is reworded with the device type name only when both extras are
        // present and the scheme is not host/hostDefault. A formatting failure is logged and
        // leaves the label from the layout.
        if (!TextUtils.isEmpty(schemePath) && !TextUtils.isEmpty(deviceTypeName)) {
            try {
                if (!schemePath.equals("host/hostDefault")) {
                    String placeHolderString = getString(R.string.add_hub_contine_add_zigbee_device);
                    String formatString = String.format(placeHolderString, deviceTypeName);
                    addDeviceText.setText(formatString);
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            }
        }
        bleDevice = (Device) getIntent().getSerializableExtra("ble_device");
        // The presenter is created and given the intent before the helper. The helper's first uid
        // comes from the boundHub extra, not from the presenter.
        presenter = new AddHubPresenter(this, this);
        presenter.loadIntentExtras(getIntent());
        initHubHelper();
    }

    @Override
    public void showHubList(List<AddHubBean> addHubBeens) {
        DebugLog.getCommAlt().info("addHubBeens:" + addHubBeens);
        // The adapter and the header and footer dividers are created on the first call only, and
        // the dividers are added only if that first list is non-empty. The adapter gets the
        // presenter as its listener, so row clicks reach it directly.
        if (adapter == null) {
            hubListView = (ListView) findViewById(R.id.lv_hub_list);
            if (CollectionUtil.isNotEmpty(addHubBeens)) {
                headerView = View.inflate(this, R.layout.layout_all_line_normal, null);
                footerView = View.inflate(this, R.layout.layout_all_line_normal, null);
                hubListView.addHeaderView(headerView, null, false);
                hubListView.addFooterView(footerView, null, false);
            }
            adapter = new AddHubAdapter(presenter, addHubBeens);
            hubListView.setAdapter(adapter);
        } else {
            //update
            adapter.setHubs(addHubBeens);
        }
        // headerView and footerView stay null when the first list was empty, and any exception
        // from the removal is only logged.
        if (CollectionUtil.isEmpty(addHubBeens)) {//去掉头和尾
            try {
                hubListView.removeHeaderView(headerView);
                hubListView.removeFooterView(footerView);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            }
        }
    }

    @Override
    public void showLoadingDialog(int show) {
        // Cancelling this dialog asks the presenter to stop the bind in progress.
        final boolean showDialog = (show == View.VISIBLE);
        DebugLog.getCommAlt().debug("showDialog:" + showDialog);
        if (showDialog) {
            showDialogNow();
            showDialogNow(new ProgressDialogFragment.OnCancelClickListener() {
                @Override
                public void onCancelClick(View v) {
                    presenter.cancelAdding();
                }
            });
        } else {
            dismissDialog();
        }

    }

    @Override
    public void showTopView(boolean show) {
        DebugLog.getCommAlt().debug("show:" + show);
        topLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        // Hiding the top area switches the root background to white, and showing it again does not
        // restore the old background.
        if (!show) {
            rootLayout.setBackgroundResource(R.drawable.common_view_bg_white_ffffff);
        }
    }

    @Override
    public void showNotFoundView(boolean show) {
        DebugLog.getCommAlt().debug("show:" + show);
        hubNotFoundLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hideBottomView() {
        DebugLog.getCommAlt().debug("Hide bottom view");
        bottomLayout.setVisibility(View.GONE);
    }

    @Override
    public void showBottomView(boolean isGotoMainOptionExist) {
        DebugLog.getCommAlt().debug("Show bottom view." + "isShowGotoMainView:" + isGotoMainOptionExist);
        bottomLayout.setVisibility(View.VISIBLE);
        // The go-home text and its divider share one visibility, while the add-device text always
        // shows with the bar.
        goBackHomeText.setVisibility(isGotoMainOptionExist ? View.VISIBLE : View.GONE);
        addDeviceText.setVisibility(View.VISIBLE);
        bottomLine.setVisibility(isGotoMainOptionExist ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showError(String uid, int errorCode) {
        // Nothing is shown once the activity is finishing or destroyed.
        if (isFinishingOrDestroyed()) {
            return;
        }
        // Codes 68, 112 and 113 each map to a fixed string shown in a one-button dialog; every
        // other code goes to ToastUtil.showErrorCode.
        if (errorCode == 68
                || errorCode == 112
                || errorCode == 113) {//这几个错误码弹窗提示，其他错误码toast提示
            String contentString = null;
            switch (errorCode) {
                case 68:
                    contentString = getString(R.string.add_hub_upgrade_tip);
                    break;
                case 112:
                    contentString = getString(R.string.BIND_HUB_REJECTED_EXIST_MINIHUB);
                    break;
                case 113:
                    contentString = getString(R.string.BIND_HUB_NOT_SUPPORT_MINIHUB);
                    break;
                default:
                    break;
            }
            showContentDialog(contentString);
        } else {
            ToastUtil.showErrorCode(errorCode);
        }
    }

    @Override
    public void showBindResult(String uid) {
        // The helper is replaced first, so a later tap on the add-device option pairs ZigBee
        // devices through the newly bound hub.
        hubHelper = new ZigBeeAddHelper(this, uid);
        // Nothing more outside the BLE flow.
        if (bleDevice != null) {
            hideBottomView();
            // In the BLE flow, a uid that DeviceCapabilities rejects gets a two-button dialog that
            // cannot be cancelled. The first button closes every activity except the main and
            // smart-lock ones and then closes this screen; the second only dismisses the dialog.
            boolean isHubUid = DeviceCapabilities.isValidUid(uid);
            if (!isHubUid) {
                //不是HUB,出提示弹窗.
                final CustomizeDialog dialog = new CustomizeDialog(this);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        DebugLog.getLockLog().verbose("点击了重新设置按钮：");
                    }
                });
                dialog.setCancelable(false);
                dialog.setMultipleBtnText(getString(R.string.finish), getString(R.string.dialog_button_add_new_hub));
                if (!StringUtil.isEmpty(fontColor)) {
                    int color = Color.parseColor(fontColor);
                    dialog.btnTextColor(color, color);
                }
                dialog.showMultipleBtnCustomDialog(getString(R.string.dialog_content_add_new_hub), 2, new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        ActivityStack.getInstance().finishActivitiesExcept(MainActivity.class.getName(), SmartLockActivity.class.getName());
                        finish();
                    }
                }, new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                    }
                });
            } else {
                //连接门锁
                //判断是否已建立连接
                boolean isOTAState = UartManager.getInstance().isConnected(bleDevice.getBlueExtAddr());
                if (isOTAState) {
                    ActivityStack.getInstance().finishActivitiesExcept(MainActivity.class.getName(), SmartLockActivity.class.getName());
                    ActivityJumper.jump(this, BleDeviceConfig2Activity.class, bleDevice);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("device", bleDevice);
                    intent.putExtra("type_to_when_connect", BleDeviceConfig2Activity.class.getName());
                    ActivityStack.getInstance().finishActivitiesExcept(MainActivity.class.getName(), SmartLockActivity.class.getName());
                    ActivityJumper.jump(this, CommonBleConnectActivity.class, intent);
                }
                // The earlier add-device pages and this screen are closed, so back navigation does
                // not return into the completed add flow.
                ActivityStack.getInstance().finishActivitiesByName(DeviceAddTwoPageActivity.class.getName(), AddVicenterTipActivity.class.getName());
                finish();//跳转页面后，关掉这页。
            }
        }
    }

    private void initHubHelper() {
        // The helper runs the ZigBee device pairing started from the bottom "add device" option, on
        // the first hub already bound, and on the newly bound one once showBindResult has run.
        List<AddHubBean> boundHubs = (List<AddHubBean>) getIntent().getSerializableExtra("boundHub");
        // A missing or empty boundHub extra gives the helper a null uid.
        hubHelper = new ZigBeeAddHelper(this, boundHubs == null || boundHubs.isEmpty() ? null : boundHubs.get(0).getUid());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_add_device:
                DebugLog.getCommAlt().debug("zigbee 设备组网");
                // The cancel callback reads the hubHelper field when it fires, so after a bind it
                // cancels the helper for the new hub.
                showDialogNow(new ProgressDialogFragment.OnCancelClickListener() {
                    @Override
                    public void onCancelClick(View v) {
                        hubHelper.cancelAdding();
                    }
                });
                hubHelper.startAdding();
                break;
            case R.id.tv_goback_home:
                DebugLog.getCommAlt().debug("回首页");
                startActivity(new Intent(this, MainActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Required by ProgressDialogFragment.OnCancelClickListener; the dialogs shown here pass their
     * own cancel listeners.
     */
    @Override
    public void onCancelClick(View v) {
        //do nothing
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 carrying a Device extra renames the adapter row whose uid matches that
        // device.
        if (requestCode == 1 && data != null && data.hasExtra("device")) {
            Device device = (Device) data.getSerializableExtra("device");
            DebugLog.getCommAlt().debug("device:" + device);
            if (device != null) {
                adapter.updateHubName(device.getUid(), device.getDeviceName());
            }
        }
    }

    private void showContentDialog(String contentString) {
        DebugLog.getCommAlt().debug("content:" + contentString);
        // An empty message closes the screen instead of showing a dialog.
        if (TextUtils.isEmpty(contentString)) {
            DebugLog.getCommAlt().error("InnfoPushMsg is null");
            finish();
            return;
        }
        final CustomizeDialog dialog = new CustomizeDialog(this);
        dialog.showSingleKnowBtnDialog(contentString);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter and stops any pairing the helper is still running.
        if (presenter != null) {
            presenter.release();
        }
        if (hubHelper != null) {
            hubHelper.stopAdding();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bleDevice != null) {//BLE流程下，不能提示回到首页的东西
            //证明是本地配网流程
            hideBottomView();
        }
    }
}
