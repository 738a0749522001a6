/*
 * Collects the target Wi-Fi network and its password, then hands them to ApBindActivity. The
 * network comes from the incoming intent as a ScanResult or an EntityWifi, chosen by the
 * "parameter" extra, or later from ApSelectWifiActivity's result. In both cases fillWifiInfo sets
 * the name, the security type, the minimum password length and the password field state. The start
 * button checks input against that state, and startBind forwards the same intent with the Wi-Fi
 * extras added. A layout listener nudges the scroll view when the soft keyboard appears.
 */
package com.zenlavex.homemate.device.ap;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.ap.EntityWifi;
import com.zenlavex.homemate.ap.WifiHelper;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.prefs.WifiPasswordStore;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.EditTextWithCompound;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.tencent.stat.StatService;

import java.io.Serializable;

/**
 * WiFi设备 Ap配网设置wifi
 */

public class ApConfig4Activity extends BaseActivity implements EditTextWithCompound.OnInputListener, EditTextWithCompound.OnIntactClearListener {
    private static final String TAG = ApConfig4Activity.class.getName();
    private EditTextWithCompound wifiPwdEditText;
    private ImageView pwdShowHideImageView;
    private TextView wifiNameTextView;
    /**
     * Set only by fillWifiInfo. It stays null if no network was supplied, and is forwarded as it
     * is.
     */
    private String securityType;
    private String deviceTypeName;
    private View rootView;
    /**
     * Optional device from the "ble_device" extra. It is passed on only when present.
     */
    private Device bleDevice;

    /**
     * SSID from the last fillWifiInfo call, used to mark the current choice in the picker. The
     * start button reads the name view instead.
     */
    private String ssid;

    /**
     * Message 6 opens ApSelectWifiActivity with request code 1. It passes the current SSID and the
     * list from this activity's own "wifiList" extra; without that extra nothing opens.
     */
    private Handler wifiListHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 6:
                    Serializable serializable = getIntent().getSerializableExtra("wifiList");
                    if (serializable != null) {
                        Intent intent = new Intent(ApConfig4Activity.this, ApSelectWifiActivity.class);
                        intent.putExtra("checkedWifi", ssid);
                        intent.putExtra("wifiList", serializable);
                        startActivityForResult(intent, 1);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(this, R.layout.ap_config4_activity, null);
        setContentView(rootView);

        deviceTypeName = getIntent().getStringExtra("deviceTypeName");
        bleDevice = (Device) getIntent().getSerializableExtra("ble_device");
        if (deviceTypeName == null) {
            deviceTypeName = "";
        }
        initViews();
        NavigationBar navigationBar = (NavigationBar) findViewById(com.zenlavex.anxinzhineng.R.id.navigationBar);
        navigationBar.setCenterTitleText(getString(com.zenlavex.anxinzhineng.R.string.match_net_tip));
    }

    private void initViews() {
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);

        wifiNameTextView = (TextView) findViewById(R.id.wifiNameTextView);
        wifiNameTextView.setHint(R.string.ap_config_searching);
        wifiNameTextView.setOnClickListener(this);
        wifiPwdEditText = (EditTextWithCompound) findViewById(R.id.wifiPwdEditText);
        wifiPwdEditText.setRightfulBackgroundDrawable(null);
        wifiPwdEditText.setOnInputListener(this);
        wifiPwdEditText.setOnIntactClearListener(this);
        wifiPwdEditText.isNeedFilter(false);
        wifiPwdEditText.setNeedRestrict(false);
        // Caps the password at 64 characters. The minimum length is kept separately, as the tag on
        // wifiNameTextView.
        wifiPwdEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
        pwdShowHideImageView = (ImageView) findViewById(R.id.pwdShowHideImageView);
        pwdShowHideImageView.setOnClickListener(this);
        Button configStartButton = (Button) findViewById(R.id.configStartButton);
        configStartButton.setOnClickListener(this);

        Intent intent = getIntent();
        int parameter = intent.getIntExtra("parameter", 0);
        // A parameter of 0, the default when the extra is absent, reads a parcelable ScanResult;
        // any other value reads a serializable EntityWifi. A missing network leaves the name empty
        // with the searching hint.
        Object wifi = parameter == 0 ? intent.getParcelableExtra("ScanResult") : intent.getSerializableExtra("EntityWifi");
        fillWifiInfo(wifi);
        wifiPwdEditText.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        //r will be populated with the coordinates of your view that area still visible.
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                        // A positive gap between the root view's height and the visible frame's
                        // bottom is taken as the keyboard being open. For example, a root of 1920
                        // px and a bottom of 1200 px give 720, which is greater than 0.
                        int heightDiff = getWindow().getDecorView().getRootView().getHeight() - r.bottom;
                        if (heightDiff > 0) {
                            // The flag makes the 20 dp scroll happen once per keyboard opening. It
                            // resets only when the gap returns to exactly 0.
                            if (!keyboardVisible) {
                                keyboardVisible = true;
                                scrollView.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        int offset = PhoneInfo.dpToPxRounded(ApConfig4Activity.this, 20);
                                        scrollView.smoothScrollBy(0, offset);
                                    }
                                }, 0);
                            }
                        } else if (heightDiff == 0) {
                            keyboardVisible = false;
                        }
                    }
                });
    }

    boolean keyboardVisible;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.pwdShowHideImageView:

                // Changing the transformation method can move the cursor, so the earlier position
                // is put back afterwards. At position 0 nothing is restored.
                int position = wifiPwdEditText.getSelectionStart();
                if (wifiPwdEditText.getTransformationMethod() instanceof PasswordTransformationMethod) {
                    wifiPwdEditText.setTransformationMethod(null);
                    pwdShowHideImageView.setImageResource(R.drawable.add_close);
                } else {
                    wifiPwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwdShowHideImageView.setImageResource(R.drawable.add_open);
                }
                if (position > 0) {
                    wifiPwdEditText.setSelection(position);
                }
                break;
            case R.id.configStartButton:
                //"插座返回|添加CoCo|输入WiFi信息|开始添加"
                StatService.trackCustomKVEvent(mAppContext, getString(R.string.MTAClick_AddCoCo_WiFi_StartAdd), null);
                // This local ssid shadows the field and uses whatever text the name view shows.
                String ssid = wifiNameTextView.getText().toString();
                String psw = wifiPwdEditText.getText().toString();
                Object tag = wifiNameTextView.getTag();
                // The minimum length comes from the tag set in fillWifiInfo: 5 for WEP, 8
                // otherwise. The default of 8 applies when no tag has been set.
                int wpaLength = 8;// 默认密码长度为8
                if (tag instanceof Integer) {
                    wpaLength = (Integer) tag;
                }

                // Checks run in order: an empty SSID first, then an empty or short password, but
                // the password is checked only while the field is enabled. For example, a WEP
                // password "abcd" gives 4 < 5 and the length toast. An open network has the field
                // disabled, so startBind receives an empty password.
                if (TextUtils.isEmpty(ssid)) {
                    ToastUtil.showToastResId(R.string.ap_config_ssid_empty);
                } else if (wifiPwdEditText.isEnabled() && (TextUtils.isEmpty(psw) || psw.length() < wpaLength)) {
                    //"插座返回|添加CoCo|输入WiFi信息|检查密码长度,密码为空的情况"
                    StatService.trackCustomKVEvent(mAppContext, getString(R.string.MTAClick_AddCoCo_WiFi_CheckPwdLength), null);
                    if (TextUtils.isEmpty(psw)) {
                        ToastUtil.showToastResId(R.string.wifi_password_not_null);
                    } else {
                        if (psw.length() < wpaLength) {
                            ToastUtil.showToastResId(R.string.ap_config_check_psw_length);
                        }
                    }
                } else {
                    startBind(ssid, psw);
                }
                break;
            case R.id.wifiNameTextView:
                //"插座返回|添加CoCo|输入WiFi信息|wifi选择"
                StatService.trackCustomKVEvent(mAppContext, getString(R.string.MTAClick_AddCoCo_WiFi_SelectWiFi), null);
                hideKeyboard(wifiPwdEditText);
                // Hides the keyboard, then sends message 6 so the picker opens 300 ms later. This
                // case falls into default, which only breaks.
                wifiListHandler.sendEmptyMessageDelayed(6, 300);
            default:
                break;
        }
    }

    @Override
    public void onBarLeftClick(View v) {
        onBackPressed();
    }

    private void startBind(String ssid, String psw) {
        // Reuses this activity's intent, so extras put on by earlier screens, such as
        // entityDevice, reach ApBindActivity together with the new ones.
        Intent intent = getIntent();
        intent.setClass(this, ApBindActivity.class);
        intent.putExtra("oldSSID", ssid);
        intent.putExtra("password", psw);
        intent.putExtra("securityType", securityType);
        intent.putExtra("default_ssid", getIntent().getStringExtra("default_ssid"));
        intent.putExtra("deviceTypeName", deviceTypeName);
        if (bleDevice != null) {
            intent.putExtra("ble_device", bleDevice);
        }
        startActivity(intent);
        finish();
    }

    /**
     * 隐藏输入密码的键盘
     */
    private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private void fillWifiInfo(Object wifi) {
        if (wifi != null) {
            boolean noPassword = false;
            // For a ScanResult, noPassword is the negation of WifiHelper.isValidScanResult.
            if (wifi instanceof ScanResult) {
                ScanResult scanResult = (ScanResult) wifi;
                ssid = scanResult.SSID;
                securityType = WifiHelper.getScanResultSecurity(scanResult);
                noPassword = !WifiHelper.isValidScanResult(scanResult);
            } else if (wifi instanceof EntityWifi) {
                EntityWifi entityWifi = (EntityWifi) wifi;
                ssid = entityWifi.getSsid();
                securityType = WifiHelper.getSecurityType(entityWifi);
                String auth = entityWifi.getAuth();
                String enc = entityWifi.getEnc();
                // An EntityWifi counts as open only when auth is null or "OPEN" and enc is null or
                // "NONE". For example, auth "OPEN" with enc "WEP" still asks for a password.
                if ((auth == null || auth
                        .equals("OPEN")) && (enc == null || enc.equals("NONE"))) {
                    noPassword = true;
                }
            }
            // WEP密码最短5位，其余最短8位
            wifiNameTextView.setTag(Integer.valueOf("WEP".equals(securityType) ? 5 : 8));
            wifiNameTextView.setText(ssid);
            // An open network gets a disabled, cleared field with the toggle hidden. Any other
            // network goes through configurePasswordField.
            if (noPassword) {
                disableWifiPassword();
            } else {
                configurePasswordField(ssid);
            }
        }
    }

    private void disableWifiPassword() {
        wifiPwdEditText.setHint(R.string.ap_config_wifi_password_disable_hint);
        wifiPwdEditText.setText("");
        wifiPwdEditText.setEnabled(false);
        wifiPwdEditText.hideDeleteDrawable();
        pwdShowHideImageView.setVisibility(View.GONE);
    }

    private void configurePasswordField(String ssid) {
        wifiPwdEditText.setEnabled(true);
        wifiPwdEditText.setHint(R.string.ap_config_wifi_password_hint);
        wifiPwdEditText.showDeleteDrawable();
        // A password saved for this SSID is shown masked through setIntactText, with long-press
        // and the extract UI turned off. Without a saved password, the field starts empty,
        // unmasked and long-clickable.
        String password = WifiPasswordStore.getPassword(this, ssid);
        if (!TextUtils.isEmpty(password)) {
            wifiPwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            wifiPwdEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            wifiPwdEditText.setLongClickable(false);
            pwdShowHideImageView.setImageResource(R.drawable.add_open);
            pwdShowHideImageView.setVisibility(View.VISIBLE);
            wifiPwdEditText.setIntactText(password);
        } else {
            wifiPwdEditText.setTransformationMethod(null);
            wifiPwdEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            wifiPwdEditText.setLongClickable(true);
            pwdShowHideImageView.setImageResource(R.drawable.add_close);
            pwdShowHideImageView.setVisibility(View.VISIBLE);
            wifiPwdEditText.setText("");
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRightful(EditTextWithCompound widget) {
        // All three input callbacks only keep the show/hide toggle visible.
        pwdShowHideImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUnlawful(EditTextWithCompound widget) {
        pwdShowHideImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClearText(EditTextWithCompound widget) {
        pwdShowHideImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onIntactClear() {
        // Puts the field in the same state as the no-saved-password branch of
        // configurePasswordField.
        wifiPwdEditText.setTransformationMethod(null);
        wifiPwdEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        wifiPwdEditText.setLongClickable(true);
        pwdShowHideImageView.setImageResource(R.drawable.add_close);
        pwdShowHideImageView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (data != null) {
                // A parameter of 0 reads "wifi" as a Parcelable, and 1 reads it as a Serializable,
                // before passing it to fillWifiInfo. Null data, other parameter values or a
                // missing extra keep the current network.
                int parameter = data.getIntExtra("parameter", 0);
                if (parameter == 0) {
                    Parcelable parcelable = data.getParcelableExtra("wifi");
                    if (parcelable != null) {
                        fillWifiInfo(parcelable);
                    }
                } else if (parameter == 1) {
                    Serializable serializable = data.getSerializableExtra("wifi");
                    if (serializable != null) {
                        fillWifiInfo(serializable);
                    }
                }
            }
        }
    }
}
