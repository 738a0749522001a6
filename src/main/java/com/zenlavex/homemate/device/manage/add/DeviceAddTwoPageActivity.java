/*
 * Android screen that lists the child product types under one chosen product type and routes a
 * tapped item into that product's add-device flow. onCreate loads the children from
 * ProductTypeDao, falling back to English when the current language has none. When a BLE device is
 * passed in, it narrows the list to alarm hosts, mini hosts and mixpad. onItemClick either asks
 * the user to log in or starts the add intent, and the smartlock/t1 scheme must pass Bluetooth
 * checks first. A Bluetooth-enable result with request code 2001 resumes that flow, while the
 * unbind helper is refreshed on each resume and released on destroy.
 */
package com.zenlavex.homemate.device.manage.add;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.ble.frame.BleAdapterHelper;
import com.zenlavex.homemate.bo.AppProductType;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.ProductTypeDao;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.device.unbind.UnbindDeviceHelper;
import com.zenlavex.homemate.device.manage.adapter.DeviceProductAdapter;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.user.LoginActivity;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.BluetoothUtil;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.DeviceAddHelper;
import com.zenlavex.homemate.util.LanguageUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;
import com.tencent.stat.StatService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 添加设备的二级页面
 */
public class DeviceAddTwoPageActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * 产品类型
     */
    private AppProductType productType;
    /**
     * 产品类型列表
     */
    private List<AppProductType> productTypes;
    /**
     * 设备类型名称
     */
    private String deviceTypeName;
    /**
     * 设备适配器
     */
    private DeviceProductAdapter deviceAdapter;
    /**
     * 未绑定设备列表显示的文本框
     */
    private TextView unbindDeviceTextView;
    /**
     * 未绑定设备Helper
     */
    private UnbindDeviceHelper unbindHelper;

    /**
     * Sent to LoginActivity as the "loginIntent" extra; onItemClick sets it to 2 for the
     * COCO-class schemes and to 0 otherwise, just before showLoginDialog reads it.
     */
    private int loginIntent = 0;
    /**
     * 登录界面入口：ViHome 或 COCO
     */
    private String loginEntry;


    /**
     * Set on every item click and kept so onActivityResult can resume the add flow for the same
     * product after Bluetooth has been switched on.
     */
    private AppProductType selectedProductType;

    /**
     * Created lazily by whichever of onItemClick, onActivityResult or the Bluetooth dialog needs
     * it first.
     */
    private BleAdapterHelper bleHelper;
    private CustomizeDialog bleDialog;
    /**
     * Taken from the "ble_device" extra; when non-null it filters the list, replaces the title,
     * and is forwarded to the add intent started from onItemClick.
     */
    private Device bleDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_two_page);
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        Intent intent = getIntent();
        Serializable serializable = intent.getSerializableExtra("productType");
        bleDevice = (Device) intent.getSerializableExtra("ble_device");
        // Without an AppProductType extra, productTypes stays null, so initViews attaches no
        // adapter and the list stays empty.
        if (serializable != null && serializable instanceof AppProductType) {
            productType = (AppProductType) serializable;
            ProductTypeDao productTypeDao = new ProductTypeDao();
            // The query takes the language, the parent product type id, the app version code and
            // the constant 2; an empty result triggers a second query with the English language
            // code.
            productTypes = productTypeDao.getProductTypes(AppConfig.AppConfig, LanguageUtil.getLanguage(mAppContext), productType.getProductTypeId(), AppUtils.getVersionCode(mAppContext), 2);
            if (CollectionUtil.isEmpty((Collection) productTypes)) {
                productTypes = productTypeDao.getProductTypes(AppConfig.AppConfig, LanguageUtil.getLanguageCodeEn(), productType.getProductTypeId(), AppUtils.getVersionCode(mAppContext), 2);
            }

            // Only alarm hosts and mini hosts survive, and every other entry is dropped. Each
            // alarm host is inserted at index 0, so [miniA, alarmB, miniC] becomes [alarmB, miniA,
            // miniC]; two alarm hosts end up in reverse of their source order.
            if (bleDevice != null) {
                List<AppProductType> hostWithoutLocker = new ArrayList<>();
                for (AppProductType p : productTypes) {
                    String viewUrl = p.getViewUrl();
                    // 警报主机
                    if (viewUrl.contains("host/alarmHost")) {
                        hostWithoutLocker.add(0, p);
                    } else if (viewUrl.contains("host/hostDefault") && p.getSmallIconUrl().contains("mini_host")) {
                        // 主机
                        hostWithoutLocker.add(p);
                    }
                }
                // The mixpad type is looked up separately by its view URL and appended last, so it
                // follows every host.
                AppProductType mixpadProductType = productTypeDao.getAppProductType(mAppContext, "mixpad/mixpadDefault", 2);
                if (mixpadProductType != null) {
                    hostWithoutLocker.add(mixpadProductType);
                } else {
                    // If no mixpad configuration exists, a warning is logged and the list simply
                    // goes without it.
                    DebugLog.getLogger().warn("\u627e\u4e0d\u5230mixpad\u7684\u914d\u7f6e\u9009\u9879");
                }
                // The DAO's list is rewritten in place, so the same instance later given to the
                // adapter holds only the filtered entries.
                productTypes.clear();
                productTypes.addAll(hostWithoutLocker);
            }
        }

        // Defaulting to "" keeps the fallback title from being null.
        deviceTypeName = getIntent().getStringExtra("deviceTypeName");
        if (deviceTypeName == null) {
            deviceTypeName = "";
        }
        // Title order is the product type's custom name, then deviceTypeName; the BLE title set
        // below overrides both.
        if (productType != null) {
            if (productType != null && !TextUtils.isEmpty(productType.getCustomName())) {
                navigationBar.setCenterTitleText(productType.getCustomName());
            } else {
                navigationBar.setCenterTitleText(deviceTypeName);
            }
        } else {
            navigationBar.setCenterTitleText(deviceTypeName);
        }
        if (bleDevice != null) {
            navigationBar.setCenterTitleText(getString(R.string.title_add_lock_hub));
        }
        initViews();
    }

    private void initViews() {
        ListView deviceListView = (ListView) findViewById(R.id.deviceListView);
        // The adapter and click listener are attached only for a non-empty list, so onItemClick
        // can rely on deviceAdapter existing.
        if (!CollectionUtil.isEmpty((Collection) productTypes)) {
            deviceAdapter = new DeviceProductAdapter(mAppContext, productTypes);
            deviceListView.setAdapter(deviceAdapter);
            deviceListView.setOnItemClickListener(this);
        }

        unbindDeviceTextView = (TextView) findViewById(R.id.unbindDeviceTextView);
        // The helper is given the text view it updates; onResume and onDestroy drive its
        // lifecycle.
        unbindHelper = new UnbindDeviceHelper(this, unbindDeviceTextView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on each resume keeps the unbound-device text current after returning from an
        // add flow.
        if (unbindHelper != null)
            unbindHelper.refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent,
                            View view, int position, long id) {
        if (!CollectionUtil.isEmpty((Collection) productTypes)) {
            // The position indexes productTypes directly because the adapter was built from this
            // same list.
            selectedProductType = productTypes.get(position);
            String addDeviceScheme = DeviceAddHelper.stripAddDevicePrefix(selectedProductType.getViewUrl());
            // A view URL that yields an empty scheme makes the tap do nothing.
            if (!TextUtils.isEmpty(addDeviceScheme)) {
                String lastLoginUserName = UserPrefs.getLastLoginUserName(mAppContext);
                int userStatus = UserPrefs.getUserStatus(mAppContext, lastLoginUserName);
                // Any status other than 0 or -1 leads to the login prompt instead of the add flow;
                // only 0 and -1 continue.
                if (userStatus != 0 && userStatus != -1) {
                    // These socket, hanger and remote schemes log in with entry "COCO" and
                    // loginIntent 2; all others use "ViHome" and 0.
                    if (addDeviceScheme.equals("socket/coco")
                            || addDeviceScheme.equals("socket/s20c")
                            || addDeviceScheme.equals("socket/s30")
                            || addDeviceScheme.equals("socket/yidong")
                            || addDeviceScheme.equals("socket/yidong_wfg3")
                            || addDeviceScheme.equals("socket/lincoln")
                            || addDeviceScheme.equals("socket/xiaoe")
                            || addDeviceScheme.equals("hanger/zicheng")
                            || addDeviceScheme.equals("hanger/liangba")
                            || addDeviceScheme.equals("remote/xiaofang")
                            || addDeviceScheme.equals("hanger/aoke")
                            || addDeviceScheme.equals("hanger/mairun")
                            || addDeviceScheme.equals("hanger/yushun")
                            || addDeviceScheme.equals("hanger/zenlavex")) {//COCO类产品
                        loginIntent = 2;
                        loginEntry = "COCO";
                    } else {//普通产品
                        loginIntent = 0;
                        loginEntry = "ViHome";
                    }
                    showLoginDialog();
                } else {
                    // Only smartlock/t1 needs Bluetooth. If the hardware lacks it, a notice is
                    // shown; if it is off, the enable dialog is shown. Either way the method
                    // returns, and selectedProductType stays set for onActivityResult.
                    if ("smartlock/t1".equals(addDeviceScheme)) {
                        if (bleHelper == null) {
                            bleHelper = new BleAdapterHelper();
                        }
                        if (!bleHelper.isBleAvailable()) {
                            BluetoothUtil.showBleNotSupported(this);
                            return;
                        }
                        if (!bleHelper.isBluetoothEnabled()) {
                            showBleNotOpenDialog();
                            return;
                        }
                    }

                    // A null intent means the helper has no screen for this scheme, and nothing is
                    // started.
                    Intent intentLogin = DeviceAddHelper.getAddDeviceIntent(this, addDeviceScheme);
                    if (intentLogin != null) {
                        // The display name comes from the adapter so the next screen shows the
                        // same label as the list row.
                        intentLogin.putExtra("deviceTypeName", deviceAdapter.getDisplayName(selectedProductType));
                        intentLogin.putExtra("productType", selectedProductType);
                        intentLogin.putExtra("add_device_scheme", addDeviceScheme);
                        if (bleDevice != null) {
                            intentLogin.putExtra("ble_device", bleDevice);
                        }
                        startActivity(intentLogin);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2001 with RESULT_OK is handled. Bluetooth is checked again, and if it
        // is still off the flow stops with an info log.
        if (requestCode == 2001) {
            if (resultCode == RESULT_OK) {
                // 蓝牙已打开则继续进入所选设备的添加流程
                if (bleHelper == null) {
                    bleHelper = new BleAdapterHelper();
                }
                if (bleHelper.isBluetoothEnabled()) {
                    if (selectedProductType != null) {
                        String addDeviceScheme = DeviceAddHelper.stripAddDevicePrefix(selectedProductType.getViewUrl());
                        // This rebuilds the same intent as onItemClick from the remembered
                        // selection, but without the "ble_device" extra.
                        Intent intent = DeviceAddHelper.getAddDeviceIntent(this, addDeviceScheme);
                        if (intent != null) {
                            intent.putExtra("deviceTypeName", deviceAdapter.getDisplayName(selectedProductType));
                            intent.putExtra("productType", selectedProductType);
                            intent.putExtra("add_device_scheme", addDeviceScheme);
                            startActivity(intent);
                        }
                    }
                } else {
                    DebugLog.getLogger().info("\u84dd\u7259\u672a\u8fde\u63a5");
                }
            }
        }
    }

    @Override
    public void showLoginDialog() {
        CustomizeDialog dialog = new CustomizeDialog(this);
        // The first button gets no listener. The second dismisses the dialog and opens
        // LoginActivity with the entry and intent values chosen in onItemClick, using request code
        // 1, which onActivityResult does not handle.
        dialog.showTwoBtnCustomDialog(getString(R.string.login_now_title), getString(R.string.login), new OnBtnClickL[]{null,
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        Intent loginActivityIntent = new Intent(DeviceAddTwoPageActivity.this, LoginActivity.class);
                        loginActivityIntent.putExtra("login_entry", loginEntry);
                        loginActivityIntent.putExtra("loginIntent", loginIntent);
                        startActivityForResult(loginActivityIntent, 1);
                    }
                }});
    }

    /**
     * 提示蓝牙是否打开
     */
    private void showBleNotOpenDialog() {
        // Any earlier dialog is dismissed and dropped first so repeated taps never stack two
        // prompts.
        if (bleDialog != null) {
            bleDialog.dismiss();
            bleDialog = null;
        }
        bleDialog = new CustomizeDialog(this);
        bleDialog.setDialogTitleText(getString(R.string.ble_not_open));
        // The first button only closes the dialog. The second asks the system to enable Bluetooth,
        // and the outcome comes back through onActivityResult.
        bleDialog.showTwoBtnCustomDialog(getString(R.string.dialog_content_ble_not_open), getString(R.string.scene_action_on), new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        bleDialog.dismiss();
                    }
                },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        bleDialog.dismiss();
                        if (bleHelper == null) {
                            bleHelper = new BleAdapterHelper();
                        }
                        bleHelper.requestEnableBluetooth(DeviceAddTwoPageActivity.this);
                    }
                });
    }

    @Override
    public void onBarLeftClick(View v) {
        // Routing through onBackPressed makes the toolbar back button record the same tracking
        // event as the system back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The click event is recorded before super.onBackPressed finishes the activity.
        StatService.trackCustomKVEvent(mAppContext, getString(R.string.MTAClick_AddDeviceBack), null);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing here pairs with the helper created in initViews; the null check covers a
        // destroy before initViews ran.
        if (unbindHelper != null)
            unbindHelper.release();
    }
}
