/*
 * Shows a tip screen for adding a host and, when the next button is pressed, finds local gateways
 * and opens AddHubsActivity with them. Control runs from onClick through searchGateways to
 * onGatewaysFound, which stores the search result in gatewayInfos and then starts a DataLoader
 * load. onLoadFinished reads that stored list on a ThreadManager task. It splits the gateways into
 * unbound candidates and already bound hubs and posts them to messageHandler, which starts the
 * next screen. Cancelling the progress dialog or destroying the screen stops the search and
 * detaches from the shared DataLoader.
 */
package com.zenlavex.homemate.device.manage.add;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.AppProductType;
import com.zenlavex.homemate.bo.AppSettingLanguage;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.util.ThreadManager;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.core.load.loader.DataLoader;
import com.zenlavex.homemate.core.load.loader.LoadListener;
import com.zenlavex.homemate.dao.AppSettingLanguageDao;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.device.hub.addhub.AddHubBean;
import com.zenlavex.homemate.device.hub.addhub.AddHubBeanFactory;
import com.zenlavex.homemate.device.hub.addhub.AddHubsActivity;
import com.zenlavex.homemate.image.ImageLoader;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.gateway.GatewaySearcher;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.custom.ProgressDialogFragment;
import com.zenlavex.searchgateway.bo.GatewayInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * @ClassName: AddVicenterTipActivity
 * @Description:创建T1的提示界面
 */
public class AddVicenterTipActivity extends BaseActivity implements LoadListener,
        GatewaySearcher.GatewaySearchListener, ProgressDialogFragment.OnCancelClickListener {
    private NavigationBar navigationBar;
    private Button nextButton;
    private AppProductType productType;
    private GatewaySearcher gatewayController;
    /**
     * Null until a search reports; set in onGatewaysFound just before startHubLoad, so
     * onLoadFinished always sees the latest result.
     */
    private List<GatewayInfo> gatewayInfos;
    private String addDeviceScheme;
    private String deviceTypeName;
    /**
     * When non-null, bound hubs whose uid fails isValidUid are dropped in onLoadFinished, and the
     * device is forwarded to AddHubsActivity.
     */
    private Device bleDevice;
    private boolean fromScan;//是否是从扫描进入的主机


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vicenter);
        Intent intent = getIntent();
        // productType may be null, in which case initView skips the product image.
        productType = (AppProductType) intent.getSerializableExtra("productType");
        fromScan = intent.getBooleanExtra("IsFromScan", false);
        addDeviceScheme = intent.getStringExtra("add_device_scheme");
        // Defaulted to an empty string so the title concatenation and the extras passed on later
        // never carry null; deviceTypeName below follows the same rule.
        if (addDeviceScheme == null) {
            addDeviceScheme = "";
        }
        deviceTypeName = intent.getStringExtra("deviceTypeName");
        if (deviceTypeName == null) {
            deviceTypeName = "";
        }
        bleDevice = (Device) intent.getSerializableExtra("ble_device");
        initView();
    }

    private void initView() {
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        // A scanned host gets the generic host title; otherwise the caller's deviceTypeName is
        // appended, which may be empty.
        navigationBar.setCenterTitleText(getString(R.string.add) + (fromScan ? getString(R.string.device_add_host) : deviceTypeName));
        AppSettingLanguageDao appSettingLanguageDao = new AppSettingLanguageDao();
        AppSettingLanguage appSettingLanguage = appSettingLanguageDao.getSettingLanguage(AppConfig
                .APP_NAME, PhoneInfo.getLanguage(mAppContext));
        // Falls back to the English language entry when none matches the phone language; if both
        // are missing, no image is loaded.
        if (appSettingLanguage == null) {
            appSettingLanguage = appSettingLanguageDao.getSettingLanguage(AppConfig.APP_NAME,
                    PhoneInfo.getLanguageCodeEn());
        }
        if (appSettingLanguage != null && productType != null && !TextUtils.isEmpty
                (productType.getDetailIconUrl())) {

            String appName = AppConfig.APP_NAME;
            // For example, level 2 and icon "T1.png" give sourceUrl + app name + "/list/2/T1.png".
            // The whole URL is lowercased before display, so the icon becomes "t1.png".
            String url = appSettingLanguage.getSourceUrl() + appName + "/list/" +
                    productType.getLevel()
                    + "/" + productType.getDetailIconUrl();
            DebugLog.getCommAlt().debug("url:" + url);
            ImageView blueGrayImageView = (ImageView) findViewById(R.id.blueGrayImageView);
            ImageLoader.getInstance().display(url.toLowerCase(), blueGrayImageView);
        }

        nextButton = (Button) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.nextButton:
                // The progress dialog is shown only after the Wi-Fi check passes, and
                // searchGateways checks again before searching.
                if (isNetworkReady()) {
                    showDialogNow(AddVicenterTipActivity.this);
                    searchGateways();
                }
                break;
        }
    }

    /**
     * 加载主机
     */
    private void startHubLoad() {
        // DataLoader is a shared instance, so this screen registers itself only for the duration
        // of one load. It is removed again in onLoadFinished, onCancelClick and releaseResources.
        DataLoader dataLoader = DataLoader.getInstance(mAppContext);
        dataLoader.setListener(this);
        dataLoader.load();
    }

    /**
     * 查找网关
     */
    private void searchGateways() {
        if (isNetworkReady()) {
            // Created lazily on the first press and reused on later presses; the listener is set
            // again each time before starting.
            if (gatewayController == null) {
                gatewayController = new GatewaySearcher(mAppContext);
            }
            gatewayController.setListener(this);
            gatewayController.startSearch();
        }
    }


    /**
     * 网络是否可达
     *
     * @return true为可达
     */
    private boolean isNetworkReady() {
        boolean ready = false;
        // No network at all shows error code 319; a network that is not Wi-Fi shows the
        // not-connected-to-Wi-Fi text instead.
        if (!NetUtils.isNetworkAvailable(mAppContext)) {
            ToastUtil.showErrorCode(319);// 无网络
        } else if (!NetUtils.isWifiConnected(mAppContext)) {
            ToastUtil.showToastResId(R.string.add_hub_not_connect_wifi);// 未连接wifi
        } else {
            ready = true;
        }
        return ready;
    }


    @Override
    public void onLoadFinished(List<String> uids, int returnCode) {
        // Detaches first so a later load triggered elsewhere does not rerun this handler.
        DataLoader.getInstance(mAppContext).removeListener(this);
        ThreadManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                ArrayList<AddHubBean> unbindHubList = new ArrayList<AddHubBean>();
                List<String> allUids = FamilyManager.getCurrentConnectedUids();
                List<GatewayInfo> gatewayList = new ArrayList<>();
                DebugLog.getCommAlt().debug("Family all hub " + allUids + "," + familyId);
                // A gateway counts as unbound only if its uid is not among the family's connected
                // uids and its model is not a Mixpad host prefix. Matching entries are added to
                // unbindHubList and gatewayList in the same order, so the two lists line up index
                // by index.
                for (GatewayInfo gatewayInfo : gatewayInfos) {
                    String model = gatewayInfo.model;
                    if (!allUids.contains(gatewayInfo.uid) && !DeviceCapabilities.isMixpadHostPrefix(model)) {
                        AddHubBean addHubBean = AddHubBeanFactory.create(mAppContext, gatewayInfo.uid, gatewayInfo.model, 7);
                        unbindHubList.add(addHubBean);
                        gatewayList.add(gatewayInfo);
                    }
                }
                // Built from every connected uid, independent of what the search found.
                ArrayList<AddHubBean> boundHubList = AddHubBeanFactory.createBeans(mAppContext, allUids);
                // The iterator's own remove is used so entries can be dropped while looping
                // without a ConcurrentModificationException.
                if (bleDevice != null && !CollectionUtil.isEmpty((Collection) boundHubList)) {
                    Iterator<AddHubBean> iterator = boundHubList.iterator();
                    while (iterator.hasNext()) {
                        String uid = iterator.next().getUid();
                        if (!DeviceCapabilities.isValidUid(uid)) {
                            DebugLog.getDeviceLog().warn("uid:" + uid + "不支持T1门锁");
                            iterator.remove();
                        }
                    }
                }
                // The lists travel to the Handler in a Bundle, so the activity is started from the
                // Handler's thread rather than from the worker task.
                Message msg = messageHandler.obtainMessage(MSG_OPEN_ADDHUB_ACTIVITY);
                Bundle bundle = new Bundle();
                bundle.putSerializable("unbindHud", unbindHubList);
                bundle.putSerializable("boundHub", boundHubList);
                bundle.putSerializable("gatewayList", (ArrayList<GatewayInfo>) gatewayList);
                msg.setData(bundle);
                messageHandler.sendMessage(msg);
            }
        });
    }


    /**
     * 查询到网关的回调。
     *
     * @param gateways 网关
     */
    @Override
    public void onGatewaysFound(List<GatewayInfo> gateways) {
        DebugLog.getCommAlt().debug("gatewayInfos:" + gateways);
        // The search result is re-checked against the current network state: a lost network sends
        // 319 and a lost Wi-Fi link sends 316. Both go to the Handler, which dismisses the dialog.
        // An empty gateway list still proceeds to the load.
        Message msg = messageHandler.obtainMessage(MSG_NETWORK_ERROR);
        if (!NetUtils.isNetworkAvailable(mAppContext)) {
            msg.arg1 = 319;
            messageHandler.sendMessage(msg);
        } else if (!NetUtils.isWifiConnected(mAppContext)) {
            msg.arg1 = 316;
            messageHandler.sendMessage(msg);
        } else {
            // Store the search result before starting the hub load, because onLoadFinished reads it.
            gatewayInfos = gateways;
            startHubLoad();
        }
    }

    /**
     * Dialog click event callback.
     *
     * @param v The clicked view.
     */
    @Override
    public void onCancelClick(View v) {
        // Stops the search and detaches from the loader so this screen no longer receives their
        // callbacks.
        DebugLog.getCommAlt().warn("Dialog canceled.");
        if (gatewayController != null) {
            gatewayController.stopSearch();
        }
        DataLoader.getInstance(mAppContext).removeListener(this);
    }

    /**
     * Besides stopping work, this sets result 1 and finishes; it runs from onDestroy.
     */
    private void releaseResources() {
        if (gatewayController != null) {
            gatewayController.stopSearch();
        }
        DataLoader.getInstance(mAppContext).removeListener(this);
        setResult(1);
        finish();
    }

    private static final int MSG_OPEN_ADDHUB_ACTIVITY = 1;
    private static final int MSG_NETWORK_ERROR = 2;

    /**
     * Created with the no-argument constructor during construction, so it is bound to the looper
     * of the thread that builds the activity.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_OPEN_ADDHUB_ACTIVITY://打开搜索到的主机所在界面
                    dismissDialog();
                    Bundle bundle = msg.getData();
                    // These keys must match the ones written in onLoadFinished, including the
                    // "unbindHud" spelling.
                    ArrayList<AddHubBean> unbindHudList = (ArrayList<AddHubBean>) bundle.getSerializable("unbindHud");
                    ArrayList<AddHubBean> boundHubList = (ArrayList<AddHubBean>) bundle.getSerializable("boundHub");
                    ArrayList<GatewayInfo> gatewayList = (ArrayList<GatewayInfo>) bundle.getSerializable("gatewayList");
                    Intent intent = new Intent(mContext, AddHubsActivity.class);
                    // The other extras reuse the keys written in onLoadFinished.
                    intent.putExtra("VICENTER_ADD_ACTION_TYPE", 1);
                    intent.putExtra("unbindHud", unbindHudList);
                    intent.putExtra("boundHub", boundHubList);
                    if (bleDevice != null) {
                        intent.putExtra("ble_device", bleDevice);
                    }
                    intent.putExtra("gatewayList", gatewayList);
                    intent.putExtra("deviceTypeName", deviceTypeName);
                    intent.putExtra("add_device_scheme", addDeviceScheme);
                    // Request code 1; onActivityResult below does not check the request code.
                    startActivityForResult(intent, 1);
                    break;
                case MSG_NETWORK_ERROR:
                    dismissDialog();
                    int errorCode = msg.arg1;
                    // Only positive codes are shown, so a message with arg1 left at 0 just
                    // dismisses the dialog.
                    if (errorCode > 0) {
                        ToastUtil.showErrorCode(errorCode);// 网络错误码
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.getComm().debug("resultCode:" + resultCode);
        // Result codes 1 and 2 both close this screen with result 1; any other code leaves it open
        // for another try.
        if (resultCode == 1) {
            setResult(1);
            finish();
        } else if (resultCode == 2) {
            setResult(1);
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        releaseResources();
        // Drops pending messages so a late MSG_OPEN_ADDHUB_ACTIVITY cannot start AddHubsActivity
        // after this screen is gone.
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
