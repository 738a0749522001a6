/*
 * Queries, over the lock's BLE link, the Zigbee network state that ZigbeeHostQuerier reports, then
 * routes the user by the answer. The next button checks the network and opens the BLE link if
 * needed, and only then starts a query with the default listener. A status of 0x17 leads to a
 * family hub online check or to the device-add page. 0x15 and 0x16 lead to the "hub not found"
 * dialog. SSID reports carrying 0x13 or 0x14 and a hub uid go through an optional firmware version
 * query and then a bind status query, whose result picks the SSID config page, the smart lock page
 * or the "bound" dialog. The current querier, the dialog and each network request are held in
 * fields, so every new start replaces the old one and onDestroy can stop whatever is still
 * running.
 */
package com.zenlavex.homemate.device.smartlock.ble;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.dialog.listener.OnBtnClickL;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.ble.ZigbeeHostQuerier;
import com.zenlavex.homemate.bo.AppProductType;
import com.zenlavex.homemate.bo.AppSettingLanguage;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.AppSettingLanguageDao;
import com.zenlavex.homemate.dao.ProductTypeDao;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.device.manage.add.DeviceAddTwoPageActivity;
import com.zenlavex.homemate.device.smartlock.SmartLockActivity;
import com.zenlavex.homemate.device.smartlock.helper.BleConnectHelper;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.image.ImageLoader;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.model.UserPermissionSender;
import com.zenlavex.homemate.model.ble.FailType;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.firmwareupgrade.FirmwareUpdater;
import com.zenlavex.homemate.model.gateway.GatewayOnlineStatusRequest;
import com.zenlavex.homemate.model.gateway.bindstatus.GatewayBindStatusQuery;
import com.zenlavex.homemate.model.gateway.bindstatus.HubBindStatus;
import com.zenlavex.homemate.uart.UartManager;
import com.zenlavex.homemate.util.ActivityJumper;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.DeviceTypeUtil;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 查询是否连接上中转网关，检查中转网关的绑定状态
 *
 * @see BleSsidConfigActivity
 */
public class AddAlarmGateWayActivity extends BaseBleConnectActivity {

    /**
     * Message code for one retry of the Zigbee status query; the handler below is the only place
     * that re-sends it.
     */
    private static final int MSG_WHAT_ZIGBEE_STATUS = 1;

    /**
     * Each message starts a fresh query whose listener counts attempts. With retryCount starting
     * at 0, a run that never sees result 0 with 0x17 queues attempts 2 s apart until the fifth
     * answer raises retryCount to 5. Because 5 > 4, it then stops retrying and takes the same
     * permission update and jump as a success does.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_WHAT_ZIGBEE_STATUS:
                    startBleConfig(new ZigbeeHostQuerier.Listener() {
                        @Override
                        public void onZigbeeStatus(int result, int nwkStatus, int paired) {
                            DebugLog.getLockLog().info("第" + retryCount + "次查询zigbee组网状态：" + result + ",nwkStatus:" + nwkStatus + ",paired:" + paired);
                            // Clears any queued retry so that one answer never leaves two pending
                            // queries.
                            handler.removeMessages(MSG_WHAT_ZIGBEE_STATUS);

                            // Stops the querier once it has answered; the next retry, if any,
                            // creates a new one in startBleConfig.
                            if (bleConfig != null) {
                                bleConfig.stop();
                            }

                            retryCount++;

                            // Uses the same 0x17 value that the default listener in startBleConfig
                            // treats as its success case.
                            if (0 == result && nwkStatus == 0x17) {
                                hideLoadProgress();
                                UserPermissionSender.sendUserPermission(device.getUid(), userName, device.getDeviceId(), 0);//更新权限
                                ActivityJumper.jump(AddAlarmGateWayActivity.this, BleDeviceConfig2Activity.class, device);
                            } else {
                                if (retryCount > 4) {
                                    hideLoadProgress();
                                    UserPermissionSender.sendUserPermission(device.getUid(), userName, device.getDeviceId(), 0);//更新权限
                                    ActivityJumper.jump(AddAlarmGateWayActivity.this, BleDeviceConfig2Activity.class, device);
                                } else {
                                    // Re-enters this handler after 2000 ms, and startBleConfig
                                    // there stops and replaces bleConfig before querying again.
                                    handler.sendEmptyMessageDelayed(MSG_WHAT_ZIGBEE_STATUS, 2000);
                                }
                            }
                        }

                        // SSID reports are not used on this retry path; only the Zigbee status
                        // drives it.
                        @Override
                        public void onSetSsidReport(int retryCount, String ssid, int status, int versionId) {

                        }
                    });

                    break;
            }
        }
    };
    private Button nextButton;

    /**
     * Loaded in onCreate and may be null, in which case the detail image from the network is not
     * loaded.
     */
    private AppProductType productType;
    private ImageView imageView;
    /**
     * Started in ensureBleScanner so the placeholder animates until ImageLoader replaces the
     * image, if it does.
     */
    private AnimationDrawable animation;

    /**
     * Last zigbeeFlag from a successful query; only the default listener in startBleConfig writes
     * it.
     */
    private int nwkStatus;//zigbee组网状态
    /**
     * Counts answers in the handler's retry loop and is never reset, so a second loop in the same
     * instance starts from the old count.
     */
    private int retryCount;//查询zigbee网络状态次数

    /**
     * Current querier. startBleConfig stops and replaces it, and the listeners and onDestroy call
     * stop on it.
     */
    ZigbeeHostQuerier bleConfig;
    /**
     * Holds the firmware version request between upgradeFirmwareThenQuery and its callback, and is
     * stopped in onDestroy.
     */
    FirmwareUpdater firmwareUpgrade;
    /**
     * Shared by initConnectHelper, showConnectFailDialog and showNotSupportedDialog, each of which
     * dismisses the old dialog before building a new one.
     */
    CustomizeDialog hubDialog;
    /**
     * Created on the first call to verifyDevice and reused afterwards.
     */
    GatewayOnlineStatusRequest onlineStatusQuery;
    /**
     * Created on the first bind query and reused afterwards; onDestroy stops its search.
     */
    GatewayBindStatusQuery bindStatusQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_config1_activity);

        // Looks up the product entry used for the detail image URL in ensureBleScanner, so it must
        // be loaded before that call.
        productType = new ProductTypeDao().getAppProductType(getApplicationContext(), "smartlock/t1", 2);
        ensureBleScanner();
    }

    /**
     * Binds the views, sets the title and cancel text, starts the placeholder animation and, when
     * language and product data exist, loads the detail image.
     */
    private void ensureBleScanner() {
        nextButton = (Button) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        imageView = (ImageView) findViewById(R.id.blueGrayImageView);
        TextView tipsText1 = (TextView) findViewById(R.id.tipTextView1);
        navigationBar.setCenterTitleText(getString(R.string.title_connect_alarm_hub));
        // A non-empty font color from app settings replaces the default green of the cancel text.
        String fontColor = AppSettingUtil.getFontColor();
        if (!TextUtils.isEmpty(fontColor)) {
            navigationBar.setLeftText(mAppContext.getString(R.string.cancel), Color.parseColor(fontColor));
        } else {
            navigationBar.setLeftText(mAppContext.getString(R.string.cancel), mAppContext.getResources().getColor(R.color.green));
        }
        // Hides the left arrow so that only the cancel text is shown, which routes to
        // onBarLeftClick.
        navigationBar.getLeftImageView().setVisibility(View.GONE);

        tipsText1.setText(R.string.ble_lock_connect_alarm_hub_tips_temp);
        tipsText1.setGravity(Gravity.LEFT);

        imageView.setImageResource(R.drawable.bg_alarm_host_ap_config);
        // The cast needs the drawable resource to be an AnimationDrawable, or it throws
        // ClassCastException.
        animation = (AnimationDrawable) imageView.getDrawable();
        animation.start();
        AppSettingLanguageDao languageDao = new AppSettingLanguageDao();
        // Tries the phone's language first and falls back to English when no setting exists for
        // it.
        AppSettingLanguage appSettingLanguage = languageDao.getSettingLanguage(AppConfig.AppConfig, PhoneInfo.getLanguage(mAppContext));
        if (appSettingLanguage == null) {
            appSettingLanguage = languageDao.getSettingLanguage(AppConfig.AppConfig, PhoneInfo.getLanguageCodeEn());
        }
        if (appSettingLanguage != null && productType != null && !TextUtils.isEmpty(productType.getDetailIconUrl())) {
            // For example, a level of 2 and an icon "a.png" give sourceUrl + AppConfig +
            // "/list/2/a.png". The whole URL is then lower-cased.
            String sourceUrl = appSettingLanguage.getSourceUrl() + AppConfig.AppConfig + "/list/" + productType.getLevel() + "/" + productType.getDetailIconUrl();
            ImageLoader.getInstance().display(sourceUrl.toLowerCase(), imageView);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // There are three cases: with no network only a toast is shown; with the UART link
            // already open the query starts at once; otherwise the query starts from the connect
            // callback.
            case R.id.nextButton:
                if (!NetUtils.isNetworkAvailable(this)) {
                    ToastUtil.showToastResIdWithDuration(R.string.net_not_connect, Toast.LENGTH_SHORT);
                } else if (UartManager.getInstance().isConnected(device.getBlueExtAddr())) {
                    // Progress is shown here only on the already-connected path. The connect path
                    // relies on onBleReady, which shows it separately.
                    showLoadProgress();
                    startBleConfig(null);
                } else {
                    connectWithCallback(device.getBlueExtAddr(), new BleConnectHelper.ConnectCallback() {
                        @Override
                        public void onConnected() {
                            startBleConfig(null);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Shows the progress indicator when the base class reports BLE ready.
     */
    @Override
    protected void onBleReady() {
        super.onBleReady();
        showLoadProgress();
    }

    /**
     * Hides progress so no spinner is left showing when the screen is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        hideLoadProgress();
    }

    /**
     * Only one querier runs at a time: the old one is stopped first. A null listener means the
     * default routing below is used.
     */
    private void startBleConfig(ZigbeeHostQuerier.Listener listener) {
        if (bleConfig != null) {//取消上一次的查询
            bleConfig.stop();
            bleConfig = null;
        }
        bleConfig = new ZigbeeHostQuerier();
        if (listener != null) {
            bleConfig.setListener(listener);
        } else {
            bleConfig.setListener(new ZigbeeHostQuerier.Listener() {
                @Override
                public void onZigbeeStatus(int result, int zigbeeFlag, int signalStrength) {
                    // Only result 0 is routed by zigbeeFlag. Any other result hides progress and
                    // shows a BLE failure toast.
                    if (0 == result) {
                        nwkStatus = zigbeeFlag;
                        switch (nwkStatus) {
                            // Stops the querier and moves on to the online check or the device-add
                            // page.
                            case 0x17:
                                bleConfig.stop();
                                showCoarseLocationDialog();
                                break;
                            // Both values stop the querier and show the "hub not found" dialog.
                            case 0x15:
                            case 0x16:
                                bleConfig.stop();
                                initConnectHelper();
                                break;
                            // Any other flag is only logged; the querier is not stopped and
                            // progress stays shown.
                            default:
                                DebugLog.getLockLog().error("收到nwkStatus:" + zigbeeFlag);
                                break;
                        }
                    } else {
                        hideLoadProgress();
                        ToastUtil.showFailType(FailType.BLE, result);
                    }
                }

                @Override
                public void onSetSsidReport(int errorCode, String uid, int status, int versionId) {
                    DebugLog.getLockLog().debug("onSetSsidReport:" + errorCode + "," + uid + "," + status);
                    bleConfig.stop();
                    if (errorCode == 322) {
                        initConnectHelper();
                    } else if (errorCode == 0x13 || errorCode == 0x14) {
                        if (!TextUtils.isEmpty(uid)) {
                            upgradeFirmwareThenQuery(errorCode, uid, versionId);
                        } else {
                            initConnectHelper();
                        }
                    }
                }
            });
        }
        bleConfig.start();
    }

    @Override
    protected void onDestroy() {
        // Stops the querier and every outstanding request before the base teardown, so their
        // callbacks do not act on a destroyed activity.
        if (bleConfig != null) {
            bleConfig.stop();
        }
        BaseRequest.stopRequests(new BaseRequest[]{onlineStatusQuery, firmwareUpgrade});
        if (bindStatusQuery != null) {
            bindStatusQuery.stopSearch();
        }
        super.onDestroy();
    }

    /**
     * 查询网关固件版本，再查询绑定状态
     */
    private void upgradeFirmwareThenQuery(final int errorCode, final String uid, final int versionId) {
        // Stops any earlier version request so that its listener cannot start a second bind query.
        // When versionId is 0 or less, the version step is skipped.
        if (firmwareUpgrade != null) {
            firmwareUpgrade.stopProcessResult();
            firmwareUpgrade = null;
        }
        if (versionId <= 0) {
            DebugLog.getLockLog().info("versionId is null");
            queryHubBindStatus(errorCode, uid);
        } else {
            firmwareUpgrade = new FirmwareUpdater();
            firmwareUpgrade.setVersionId(versionId);
            firmwareUpgrade.setUid(uid);
            firmwareUpgrade.setUploadListener(new FirmwareUpdater.UploadListener() {
                @Override
                public void onUploadResult(BaseEvent baseEvent) {
                    DebugLog.getLockLog().info("onQueryFirwareVersion:" + baseEvent);
                    // The bind query runs whatever the event holds; the event is only logged.
                    queryHubBindStatus(errorCode, uid);
                }
            });
            firmwareUpgrade.queryVersion(device.getUid(), null);
        }
    }

    /**
     * 查询是否绑定
     */
    private void queryHubBindStatus(final int errorCode, final String uid) {
        // The bind query takes a list, so here it is a one-element list of the hub uid from the
        // SSID report.
        List<String> uids = new ArrayList<>();
        uids.add(uid);
        if (bindStatusQuery == null) {
            bindStatusQuery = new GatewayBindStatusQuery(getApplicationContext());
        }
        // Cancels any search still running before its listener is replaced.
        bindStatusQuery.stopSearch();
        bindStatusQuery.setListener(new GatewayBindStatusQuery.BindStatusListener() {
            @Override
            public void onBindStatusResult(int result, List<HubBindStatus> hubBindStatuses) {
                // Progress is hidden on every answer, success or not.
                hideLoadProgress();
                DebugLog.getHmDebug().debug("result:" + result + ",hubBindStatuses:" + hubBindStatuses);
                if (0 == result) {
                    // Keeps the status of the last entry only. For example, entries [4, 0] give 0,
                    // and an empty list leaves 0, which leads to SSID config.
                    int bindStatus = 0;
                    for (HubBindStatus hubBindStatus : hubBindStatuses) {
                        bindStatus = hubBindStatus.getBindStatus();
                    }
                    DebugLog.getLockLog().debug("bindStatus==" + bindStatus);
                    switch (bindStatus) {
                        case 0:
                            ActivityJumper.jump(AddAlarmGateWayActivity.this, BleSsidConfigActivity.class, device);
                            break;
                        // With 4 and 0x13, when the lock's own uid is a gateway uid equal to the
                        // reported one, the flow returns to SmartLockActivity and closes the
                        // add-result page; otherwise it goes to SSID config. 0x14 always goes to
                        // SSID config.
                        case 4:
                            if (errorCode == 0x13) {
                                if (device != null && DeviceCapabilities.isGatewayUid(getApplicationContext(), device.getUid()) && device.getUid().equals(uid)) {
                                    ActivityJumper.jumpAndFinish(AddAlarmGateWayActivity.this, SmartLockActivity.class, device);
                                    ActivityStack.getInstance().finishActivityByName(BleLockAddResultActivity.class.getName());
                                    finish();
                                } else {
                                    ActivityJumper.jump(AddAlarmGateWayActivity.this, BleSsidConfigActivity.class, device);
                                }
                            } else if (errorCode == 0x14) {
                                ActivityJumper.jump(AddAlarmGateWayActivity.this, BleSsidConfigActivity.class, device);
                            }
                            break;
                        // Any other bind status shows the "bound" dialog.
                        default:
                            showConnectFailDialog();
                            break;
                    }
                } else {
                    // On failure only an error toast and a log line follow; the user stays on this
                    // screen.
                    ToastUtil.showErrorCode(result);
                    DebugLog.getHmDebug().warn("Fail to query hub bind status");
                }
            }
        });
        bindStatusQuery.queryBindStatus(uids);
    }

    /**
     * Shows the "hub not found" dialog after hiding progress; its button only dismisses it, so the
     * user can retry with the next button.
     */
    private void initConnectHelper() {
        if (hubDialog != null) {
            hubDialog.dismiss();
        }
        hideLoadProgress();
        hubDialog = new CustomizeDialog(this);
        hubDialog.setDialogTitleText(getString(R.string.dialog_title_hub_not_found));
        hubDialog.showSingleBtnDialog(getString(R.string.dialog_content_hub_not_found_temp), false, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                hubDialog.dismiss();
            }
        });
    }

    @Override
    public void onBarLeftClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back and cancel both leave for SmartLockActivity and close this screen instead of
        // returning to the previous one.
        ActivityJumper.jumpAndFinish(AddAlarmGateWayActivity.this, SmartLockActivity.class, device);
        finish();
    }

    /**
     * Shows the "bound" message; its button only dismisses the dialog.
     */
    private void showConnectFailDialog() {
        if (hubDialog != null) {
            hubDialog.dismiss();
        }
        hideLoadProgress();
        hubDialog = new CustomizeDialog(this);
        hubDialog.showSingleBtnDialog(getString(R.string.dialog_content_hub_binded_temp), false, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                hubDialog.dismiss();
            }
        });
    }

    /**
     * Offline dialog; its button leaves the add flow for SmartLockActivity and also closes any
     * open BleLockAddResultActivity.
     */
    private void showNotSupportedDialog() {
        if (hubDialog != null) {
            hubDialog.dismiss();
        }
        hideLoadProgress();
        hubDialog = new CustomizeDialog(this);
        hubDialog.setDialogTitleText(getString(R.string.gateway_offline));
        hubDialog.showSingleBtnDialog(getString(R.string.dialog_content_hub_offline), true, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                hubDialog.dismiss();
                ActivityJumper.jumpAndFinish(AddAlarmGateWayActivity.this, SmartLockActivity.class, device);
                ActivityStack.getInstance().finishActivityByName(BleLockAddResultActivity.class.getName());
                finish();
            }
        });
    }

    /**
     * Asks for the online state of the current family's hubs. Any entry with value 1 and a valid
     * uid counts as online and opens BleDeviceConfig2Activity; otherwise the offline dialog is
     * shown, and a non-zero result only shows a toast.
     */
    private void verifyDevice() {
        if (onlineStatusQuery == null) {
            onlineStatusQuery = new GatewayOnlineStatusRequest() {

                @Override
                protected void onOnlineStatusResult(int result, Map<String, Integer> hubOnlineStatuses) {
                    super.onOnlineStatusResult(result, hubOnlineStatuses);
                    hideLoadProgress();
                    if (result == 0) {
                        boolean isOnline = false;
                        if (CollectionUtil.isNotEmpty(hubOnlineStatuses)) {
                            for (Map.Entry<String, Integer> entry : hubOnlineStatuses.entrySet()) {
                                String uid = entry.getKey();
                                if (entry.getValue() == 1 && DeviceCapabilities.isValidUid(uid)) {
                                    isOnline = true;
                                    break;
                                }
                            }
                        }
                        if (isOnline) {
                            ActivityJumper.jump(AddAlarmGateWayActivity.this, BleDeviceConfig2Activity.class, device);
                            // Returning here skips the warning log, which is written only on the
                            // offline and error paths.
                            return;
                        } else {
                            showNotSupportedDialog();
                        }
                    } else {
                        ToastUtil.showErrorCode(result);
                    }
                    DebugLog.getCommAlt().warn("result:" + result + ",hubOnlineStatuses:" + hubOnlineStatuses);
                }
            };
        }
        // Called before every request, including the first one, and then the current family is
        // queried.
        onlineStatusQuery.stopProcessResult();
        onlineStatusQuery.requestOnlineStatus(FamilyManager.getCurrentFamilyId());
    }

    private void showCoarseLocationDialog() {
        // Hub builds check hub online state. Other builds close any open DeviceAddTwoPageActivity
        // and open a new one with the "add_host.png" product entry.
        if (DeviceTypeUtil.isHubBuild()) {
            verifyDevice();
        } else {
            hideLoadProgress();
            ActivityStack.getInstance().finishActivityByName(DeviceAddTwoPageActivity.class.getName());
            ProductTypeDao productTypeDao = new ProductTypeDao();
            AppProductType productType = productTypeDao.getAppProductType(getApplicationContext(), "add_host.png", 1);
            Intent intent = new Intent(this, DeviceAddTwoPageActivity.class);
            intent.putExtra("productType", productType);
            startActivity(intent);
        }
    }

}
