/*
 * Lets the user pick one of the Wi-Fi networks that a BLE-connected lock reports, then sends that
 * network's seq and a password to the lock. On creation the activity asks the lock for its SSID
 * list through a BleScanner. Once that request succeeds, reportListener receives one
 * ScanSsidReport per network, merges it into wifiReports and may select one automatically.
 * selectedReport, set only by selectWifi, drives the password field, the popup's marked row and
 * what the start button sends through a WifiConfigurator. A Handler carries the list timeout, a
 * delayed fallback selection and a dialog-dismiss message, and onDestroy clears all pending
 * messages.
 */
package com.zenlavex.homemate.device.smartlock.ble;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.ap.WifiHelper;
import com.zenlavex.homemate.ble.BleScanner;
import com.zenlavex.homemate.ble.PropertyReportManager;
import com.zenlavex.homemate.ble.WifiConfigurator;
import com.zenlavex.homemate.ble.listener.ScanSsidReportListener;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.lock.response.ScanSsidReport;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.prefs.WifiPasswordStore;
import com.zenlavex.homemate.device.smartlock.SmartLockActivity;
import com.zenlavex.homemate.device.smartlock.helper.BleConnectHelper;
import com.zenlavex.homemate.model.ble.FailType;
import com.zenlavex.homemate.uart.UartManager;
import com.zenlavex.homemate.util.ActivityJumper;
import com.zenlavex.homemate.util.ClickUtil;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.PopupUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.util.WifiUtil;
import com.zenlavex.homemate.view.custom.EditTextWithCompound;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the password field's input and intact-clear callbacks so the show/hide icon and
 * masking stay consistent. View clicks registered with this instance arrive in onClick, which lets
 * the base class handle them first.
 */
public class BleSsidConfigActivity extends BaseBleConnectActivity implements
        EditTextWithCompound.OnInputListener, EditTextWithCompound.OnIntactClearListener {
    private Device lockDevice;
    /**
     * Reported networks shown by the popup adapter, read by the fallback selection and filled by
     * reportListener; updateWifiList replaces an entry rather than appending when its seq or SSID
     * is already listed.
     */
    private List<ScanSsidReport> wifiReports;
    private PopupWindow wifiListPopup;
    private WifiSsidAdapter wifiListAdapter;
    private TextView wifiNameTextView;
    private EditTextWithCompound wifiPwdEditText;
    private ImageView pwdShowHideImageView;
    private Button configStartButton;
    /**
     * Null until a manual pick, a current-SSID match or the 10-second fallback chooses a network;
     * the start button refuses to send while it is null.
     */
    private ScanSsidReport selectedReport;
    private View rootView;
    /**
     * Read once at creation, so a network change on the phone afterwards is not seen; a report
     * with this SSID is selected automatically if nothing is selected yet.
     */
    private String currentSsid;
    /**
     * Once the weak-signal dialog has been shown, the start button stops blocking a network whose
     * rssi is below 25.
     */
    private boolean weakSignalShown = false;
    private String title;
    /**
     * Created lazily by showNotSupportedDialog; stopped and cleared in onDestroy, as is
     * wifiConfigurator.
     */
    private BleScanner ssidScanner;
    private WifiConfigurator wifiConfigurator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(this, R.layout.ap_config4_activity, null);
        setContentView(rootView);

        Intent intent = getIntent();
        lockDevice = (Device) intent.getSerializableExtra("device");
        title = getString(R.string.title_config_alarm_hub);
        // Binds the name, password, icon and start views and creates the empty list and adapter
        // before the list request goes out, so reports land in the list the adapter displays.
        ensureBleScanner();

        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setCenterTitleText(title);

        configStartButton = (Button) findViewById(R.id.configStartButton);
        configStartButton.setText(getString(R.string.btn_start_connect));
        new WifiHelper(mAppContext);
        currentSsid = WifiUtil.getSsid(mAppContext);

        // Requests the SSID list from the lock as soon as the screen opens.
        showNotSupportedDialog();

        // Unless a selection cancels it first, WHAT_NO_WIFI_LIST fires after 10 seconds and picks
        // the first reported network.
        handler.sendEmptyMessageDelayed(WHAT_NO_WIFI_LIST, 10 * 1000);
    }

    private void ensureBleScanner() {
        wifiNameTextView = (TextView) findViewById(R.id.wifiNameTextView);
        wifiNameTextView.setHint(R.string.ap_config_searching);
        wifiNameTextView.setOnClickListener(this);

        wifiPwdEditText = (EditTextWithCompound) findViewById(R.id.wifiPwdEditText);
        wifiPwdEditText.setRightfulBackgroundDrawable(null);
        wifiPwdEditText.setOnInputListener(this);
        wifiPwdEditText.setOnIntactClearListener(this);
        wifiPwdEditText.isNeedFilter(false);
        wifiPwdEditText.setNeedRestrict(false);

        pwdShowHideImageView = (ImageView) findViewById(R.id.pwdShowHideImageView);
        pwdShowHideImageView.setOnClickListener(this);

        Button startButton = (Button) findViewById(R.id.configStartButton);
        startButton.setOnClickListener(this);

        wifiReports = new ArrayList<>();
        wifiListAdapter = new WifiSsidAdapter(getApplicationContext(), wifiReports, R.layout.ap_wifi_item);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.wifiNameTextView:
                initConnectHelper();
                break;

            case R.id.pwdShowHideImageView:
                // The caret position is saved and put back after masking is toggled; a caret at
                // position 0 is not restored.
                int selectionStart = wifiPwdEditText.getSelectionStart();
                if (wifiPwdEditText.getTransformationMethod() instanceof PasswordTransformationMethod) {
                    wifiPwdEditText.setTransformationMethod(null);
                    pwdShowHideImageView.setImageResource(R.drawable.add_close);
                } else {
                    wifiPwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwdShowHideImageView.setImageResource(R.drawable.add_open);
                }
                if (selectionStart > 0) {
                    wifiPwdEditText.setSelection(selectionStart);
                }
                break;

            case R.id.configStartButton:
                // Example: a selected network with rssi 20 shows the weak-signal dialog on the
                // first press and nothing is sent; that sets weakSignalShown, so a second press
                // goes on to the checks below. Choosing a weak network in the popup sets the flag
                // too.
                if (!weakSignalShown && selectedReport != null && selectedReport.getRssi() < 25) {
                    showConnectFailDialog();
                    break;
                }
                String ssid = wifiNameTextView.getText().toString();
                final String password = wifiPwdEditText.getText().toString();
                if (TextUtils.isEmpty(ssid) || selectedReport==null) {
                    ToastUtil.showToastResId(R.string.ap_config_ssid_empty);
                    break;
                }
                // The length rule applies only while the field is enabled, which selectWifi turns
                // off for open networks (enc 1). Example: a 7-character password shows the length
                // toast and nothing is sent; 8 characters pass.
                if (wifiPwdEditText.isEnabled() && (TextUtils.isEmpty(password) || password.length() < 8)) {
                    StatService.trackCustomKVEvent(mAppContext, getString(R.string.MTAClick_AddCoCo_WiFi_CheckPwdLength), null);
                    if (TextUtils.isEmpty(password)) {
                        ToastUtil.showToastResId(R.string.wifi_password_not_null);
                    } else if (password.length() < 8) {
                        ToastUtil.showToastResId(R.string.ap_config_check_psw_length);
                    }
                    break;
                }

                // With a live UART link the config is sent at once under a progress dialog;
                // otherwise a BLE connection is made first and sending waits for onConnected.
                if (UartManager.getInstance().isConnected(lockDevice.getBlueExtAddr())) {
                    showDialog();
                    sendWifiConfig(selectedReport, password);
                } else {
                    final ScanSsidReport report = selectedReport;
                    connectWithCallback(lockDevice.getBlueExtAddr(), new BleConnectHelper.ConnectCallback() {
                        @Override
                        public void onConnected() {
                            // The network's seq and password were both captured when the
                            // button was pressed.
                            sendWifiConfig(report, password);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onBleReady() {
        super.onBleReady();
        // The progress dialog shown here is dismissed by the scanner's status callback, the
        // configurator's result or onConnectFailed.
        showDialog();
    }

    @Override
    protected void onConnectFailed() {
        dismissDialog();
        super.onConnectFailed();
    }

    @Override
    public void onBarLeftClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back opens SmartLockActivity for this device instead of returning to the previous
        // screen, then finishes this one.
        ActivityJumper.jump(this, SmartLockActivity.class, lockDevice);
        finish();
    }

    private void initConnectHelper() {
        // The popup and its list view are built on the first tap and reused; later taps only show
        // it again over rootView.
        if (wifiListPopup == null) {
            View popupView = View.inflate(this, R.layout.ap_wifi_list, null);
            NavigationBar wifiListNavBar = (NavigationBar) popupView.findViewById(R.id.navigationBar_wifi_list);
            wifiListNavBar.setBarLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wifiListPopup.dismiss();
                }
            });
            wifiListNavBar.setBarRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A refresh pressed again within 10 seconds is ignored; otherwise the list is
                    // emptied so the next reports rebuild it from scratch.
                    if (!ClickUtil.isFastClick(10000)) {
                        if (wifiReports != null) {
                            wifiReports.clear();
                            wifiListAdapter.notifyDataSetChanged();
                        }
                        // Connected: show progress and request the list now. Not connected:
                        // connect first and request in onConnected.
                        if (UartManager.getInstance().isConnected(lockDevice.getBlueExtAddr())) {
                            showDialogNow();
                            showNotSupportedDialog();
                        } else {
                            connectWithCallback(lockDevice.getBlueExtAddr(), new BleConnectHelper.ConnectCallback() {
                                @Override
                                public void onConnected() {
                                    showNotSupportedDialog();
                                }
                            });
                        }
                    } else {
                        DebugLog.getKDebug().debug("频繁点击了,不处理");
                    }
                }
            });

            ListView wifiListView = (ListView) popupView.findViewById(R.id.wifiListView);
            wifiListView.setAdapter(wifiListAdapter);
            wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // A manual pick cancels the 10-second fallback so it cannot override this
                    // choice.
                    handler.removeMessages(WHAT_NO_WIFI_LIST);
                    ScanSsidReport scanSsidReport = (ScanSsidReport) wifiListAdapter.getItem(position);
                    selectWifi(scanSsidReport);
                    // A weak network (rssi below 25) is still selected, but the popup stays open
                    // behind the warning so another can be chosen.
                    if (scanSsidReport.getRssi() < 25) {
                        showConnectFailDialog();
                    } else {
                        wifiListPopup.dismiss();
                    }
                }
            });
            wifiListPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            PopupUtil.initPopupWithAnim(wifiListPopup, getResources().getDrawable(R.color.transparent), 1);
        }
        wifiListPopup.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
    }

    private void selectWifi(ScanSsidReport scanSsidReport) {
        // Called by a manual pick, the current-SSID match and the fallback; besides storing the
        // report it marks the SSID in the adapter and sets up the password field to match the
        // network.
        selectedReport = scanSsidReport;
        String ssid = scanSsidReport.getSsid();
        wifiListAdapter.setSelectedSsid(ssid);
        wifiNameTextView.setText(ssid);
        if (1 == scanSsidReport.getEnc()) {//开网WiFi不让编辑密码
            wifiPwdEditText.setHint(R.string.ap_config_wifi_password_disable_hint);
            wifiPwdEditText.setText("");
            // Disabling the field is what lets the start button skip the length check and send an
            // empty password for this network.
            wifiPwdEditText.setEnabled(false);
            wifiPwdEditText.hideDeleteDrawable();
            pwdShowHideImageView.setVisibility(View.GONE);
        } else {//加密WiFi让输入密码
            wifiPwdEditText.setEnabled(true);
            wifiPwdEditText.setHint(R.string.ap_config_wifi_password_hint);
            wifiPwdEditText.showDeleteDrawable();
            // A password stored for this SSID is filled in masked, with long-press and the extract
            // UI off; clearing it whole triggers onIntactClear, which returns the field to plain
            // editing.
            String oldWiFiPwd = WifiPasswordStore.getPassword(this, ssid);
            if (!TextUtils.isEmpty(oldWiFiPwd)) {
                wifiPwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                wifiPwdEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                wifiPwdEditText.setLongClickable(false);
                pwdShowHideImageView.setImageResource(R.drawable.add_open);
                pwdShowHideImageView.setVisibility(View.VISIBLE);
                wifiPwdEditText.setIntactText(oldWiFiPwd);
            } else {
                // With no stored password the field starts empty and unmasked, ready for typing.
                wifiPwdEditText.setTransformationMethod(null);
                wifiPwdEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                wifiPwdEditText.setLongClickable(true);
                pwdShowHideImageView.setImageResource(R.drawable.add_close);
                pwdShowHideImageView.setVisibility(View.VISIBLE);
                wifiPwdEditText.setText("");
            }
        }
    }

    private void showConnectFailDialog() {
        // Setting the flag here means the warning can block the start button only once per screen,
        // although the popup shows it on every weak pick.
        weakSignalShown = true;
        CustomizeDialog showDialog = new CustomizeDialog(this);
        showDialog.showSingleKnowBtnDialog(getString(R.string.ap_config_wifi_weak_sinal));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops listening for reports, cancels any send, stops the scanner and drops pending
        // handler messages so none fires after the activity is gone.
        PropertyReportManager.getInstance().unregisterPropertyReportListener(reportListener);
        if (wifiConfigurator != null) {
            wifiConfigurator.cancel();
            wifiConfigurator = null;
        }
        if (ssidScanner != null) {
            ssidScanner.stop();
            ssidScanner = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Each input callback keeps the show/hide icon visible whatever the text's validity.
     */
    @Override
    public void onRightful(EditTextWithCompound editTextWithCompound) {
        pwdShowHideImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUnlawful(EditTextWithCompound editTextWithCompound) {
        pwdShowHideImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClearText(EditTextWithCompound editTextWithCompound) {
        pwdShowHideImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onIntactClear() {
        // Mirrors the no-stored-password branch of selectWifi, returning the field to plain
        // editable text.
        wifiPwdEditText.setTransformationMethod(null);
        wifiPwdEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        wifiPwdEditText.setLongClickable(true);
        pwdShowHideImageView.setImageResource(R.drawable.add_close);
        pwdShowHideImageView.setVisibility(View.VISIBLE);
    }

    /**
     * 发送消息给设备,获取wifi列表
     */
    private void showNotSupportedDialog() {
        // The scanner and its status listener are created on the first call; every call, including
        // refreshes from the popup, sends a fresh list request.
        if (ssidScanner == null) {
            ssidScanner = new BleScanner();
            ssidScanner.setStatusListener(new BleScanner.StatusListener() {
                @Override
                public void onStatusChanged(int status) {
                    dismissDialog();
                    // Status 0 means the request was accepted: reports are listened for and the
                    // 90-second timeout restarts. Any other status is shown as a BLE failure.
                    if (status == 0) {
                        PropertyReportManager.getInstance().registerPropertyReportListener(reportListener);
                        handler.removeMessages(WHAT_TIMEOUT);
                        handler.sendEmptyMessageDelayed(WHAT_TIMEOUT, 90 * 1000);
                    } else {
                        ToastUtil.showFailType(FailType.BLE, status);
                    }
                }
            });
        }
        ssidScanner.requestSsidList();
    }

    private void sendWifiConfig(final ScanSsidReport report, final String password) {
        if (wifiConfigurator == null) {
            wifiConfigurator = new WifiConfigurator();
        }
        // Cancelling first stops an earlier send before the listener is replaced for this one.
        wifiConfigurator.cancel();
        wifiConfigurator.setResultListener(new WifiConfigurator.ResultListener() {
            @Override
            public void onSendResult(int status) {
                dismissDialog();
                // On success the SSID and password go on to BleDeviceConfig2Activity; this
                // activity stays open but stops taking reports.
                if (status == 0) {
                    Intent intent = new Intent(BleSsidConfigActivity.this, BleDeviceConfig2Activity.class);
                    intent.putExtra("set_wifi_ssid", true);
                    intent.putExtra("oldSSID", report.getSsid());
                    intent.putExtra("password", password);
                    intent.putExtra("device", lockDevice);
                    BleSsidConfigActivity.this.startActivity(intent);
                    PropertyReportManager.getInstance().unregisterPropertyReportListener(reportListener);
                } else {
                    ToastUtil.showFailType(FailType.BLE, status);
                }
            }
        });
        // Only the network's seq and the password go to the lock; the SSID itself is not sent.
        wifiConfigurator.send(report.getSeq(), password);
    }

    /**
     * 【监听】热点上报wifi列表
     */
    private ScanSsidReportListener reportListener = new ScanSsidReportListener() {
        @Override
        public void onReport(ScanSsidReport scanSsidReport) {
            // A report cancels the 90-second timeout, and nothing restarts it per report, so the
            // timeout toast appears only when no report follows a request.
            handler.removeMessages(WHAT_TIMEOUT);
            DebugLog.getKDebug().debug("收到热点主动上报report:" + scanSsidReport + ",currentSsid:" + currentSsid);
            updateWifiList(scanSsidReport);
            if (wifiListAdapter != null) {
                wifiListAdapter.notifyDataSetChanged();
            }
            // Auto-selection happens only while nothing is selected, so an earlier or manual pick
            // is never replaced; a match also cancels the fallback.
            if (selectedReport == null && !TextUtils.isEmpty(currentSsid)) {
                if (currentSsid.equals(scanSsidReport.getSsid())) {
                    selectWifi(scanSsidReport);
                    handler.removeMessages(WHAT_NO_WIFI_LIST);
                }
            }
        }
    };

    private void updateWifiList(ScanSsidReport scanSsidReport) {
        if (wifiReports == null) {
            wifiReports = new ArrayList<>();
        }
        // Both matches are found in a single pass over the list; if several entries match, the
        // last one wins.
        ScanSsidReport sameSsidReport = null;
        ScanSsidReport sameSeqReport = null;

        for (ScanSsidReport report : wifiReports) {
            if (report.getSsid().equals(scanSsidReport.getSsid())) {
                sameSsidReport = report;
            }
            if (report.getSeq() == scanSsidReport.getSeq()) {
                sameSeqReport = report;
            }
        }

        // A seq match keeps that entry's position: the new report takes the slot of the entry with
        // the same seq.
        if (sameSeqReport != null) {
            if (sameSsidReport == null) {
                DebugLog.getKDebug().info("序列号相同，ssid不同");
                wifiReports.set(wifiReports.indexOf(sameSeqReport), scanSsidReport);
            } else if (sameSsidReport.getSsid().equals(sameSeqReport.getSsid())) {
                DebugLog.getKDebug().info("序列号相同，ssid相同，同一个");
                wifiReports.set(wifiReports.indexOf(sameSeqReport), scanSsidReport);
            } else {
                DebugLog.getKDebug().info("序列号相同，ssid相同，不是同一个");
                wifiReports.set(wifiReports.indexOf(sameSeqReport), scanSsidReport);
                wifiReports.remove(sameSsidReport);
            }
        } else {
            // A report with a new seq and a new SSID is appended. A new seq for a known SSID
            // replaces that SSID's entry in place, as when "Home" moves from seq 1 to seq 3.
            if (sameSsidReport == null) {
                DebugLog.getKDebug().info("序列号不同，ssid不同");
                wifiReports.add(scanSsidReport);
            } else {
                DebugLog.getKDebug().info("序列号不同，ssid相同");
                wifiReports.set(wifiReports.indexOf(sameSsidReport), scanSsidReport);
            }
        }
    }

    /**
     * 获取AP热点WIFI列表超时时间Message类型
     */
    private static final int WHAT_TIMEOUT = 17;
    /**
     * 没有收到WIFI列表时获取当前选中热点的wifi Message类型
     */
    private static final int WHAT_NO_WIFI_LIST = 3;
    /**
     * 隐藏注册进度
     */
    private static final int CLOSE_AP_PROGRESS = 5;
    /**
     * Runs on the main thread. WHAT_TIMEOUT ends listening after 90 seconds without a report,
     * WHAT_NO_WIFI_LIST is the 10-second fallback selection and CLOSE_AP_PROGRESS dismisses the
     * progress dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CLOSE_AP_PROGRESS:
                    dismissDialog();
                    break;
                case WHAT_TIMEOUT:
                    // After a timeout no reports are taken until a refresh from the popup requests
                    // the list again and registers the listener.
                    PropertyReportManager.getInstance().unregisterPropertyReportListener(reportListener);
                    ToastUtil.showToast(getString(R.string.TIMEOUT));
                    break;
                case WHAT_NO_WIFI_LIST:
                    // With nothing selected, the first listed network is chosen. If a network is
                    // already selected or the list is empty, only the hint changes to ask the user
                    // to check Wi-Fi.
                    if (selectedReport == null && !CollectionUtil.isEmpty(wifiReports)) {
                        selectWifi(wifiReports.get(0));
                    } else {
                        wifiNameTextView.setHint(R.string.ap_config_check_wifi_hint);
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
