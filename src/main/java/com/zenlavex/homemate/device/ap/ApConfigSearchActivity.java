/*
 * Searches the phone's Wi-Fi scan list for the device's default access point and, once it is
 * found, opens ApConfig4Activity with the remaining networks. Message 1 on the handler starts a
 * scan on a ThreadManager worker. The worker then does one of three things: it hands off to the
 * next screen, it posts message 1 again after four seconds, or, after the fifteenth miss, it posts
 * message 2, which stops the spinning icon and shows the error layout. searchCount, scanResults
 * and the handler are shared between the UI thread and that worker. The re-search button resets
 * the count and restarts the same cycle, and onDestroy clears pending messages and nulls the
 * handler.
 */
package com.zenlavex.homemate.device.ap;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.ap.ApConstants;
import com.zenlavex.homemate.ap.WifiHelper;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.util.ThreadManager;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 搜索设备默认SSID：显示搜索进度、搜索失败提示，并提供重新搜索入口。
 */
public class ApConfigSearchActivity extends BaseActivity {

    private WifiHelper wifiHelper;
    /**
     * Message 1 runs a scan only while Wi-Fi is on and otherwise goes straight to the error
     * layout; message 2 is the give-up path once the scan limit is reached.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://查询WiFi列表
                    if (wifiHelper.isWifiEnabled()) {
                        searchWifiList();
                    } else {
                        DebugLog.getLogger().info("wifi 没有打开");
                        showErrorLayout();
                    }
                    break;
                case 2:
                    stopIconAnimation();
                    showErrorLayout();
                    break;

            }
        }
    };
    /**
     * Number of scans in the current round; it is set to zero in onCreate and on re-search, and
     * searchWifiList checks it against the limit of 15.
     */
    private int searchCount;
    private RelativeLayout searchLayout;
    private RelativeLayout errorLayout;
    private Animation rotateAnimation;
    /**
     * Latest scan list. removeMatchingResult takes the device's own entry out of it, so the list
     * that is cached and passed on holds only the other networks.
     */
    private List<ScanResult> scanResults = new ArrayList<>();
    private String defaultSsid;
    private Button reSearchButton;
    private NavigationBar navigationBar;
    private ImageView wifiIcon;
    private WifiListManager wifiListCache;
    private Device bleDevice;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_config_search);
        String scheme = getIntent().getStringExtra("add_device_scheme");
        bleDevice = (Device) getIntent().getSerializableExtra("ble_device");
        defaultSsid = ApConstants.DEFAULT_SSID;
        // One specific scheme combined with one specific app name switches to a different default
        // SSID; every other case keeps ApConstants.DEFAULT_SSID.
        if (scheme.equals("socket/coco") && AppConfig.APP_NAME.equals("ZhiJia365")) {
            defaultSsid = "alink_ZENLAVEX";
        }
        searchCount = 0;
        wifiHelper = new WifiHelper(mAppContext);
        wifiListCache = new WifiListManager();
        navigationBar = (NavigationBar) findViewById(R.id.nb);
        searchLayout = (RelativeLayout) findViewById(R.id.llSearchLayout);
        errorLayout = (RelativeLayout) findViewById(R.id.llErrorLayout);
        reSearchButton = (Button) findViewById(R.id.btnReSearch);
        wifiIcon = (ImageView) findViewById(R.id.ivIconWifi);
        // 延时后开始搜索WiFi列表，如果没有默认SSID
        // 再次刷新（最多15次）。如果还是没有则显示搜索不到wifi提示
        handler.sendEmptyMessageDelayed(1, 1000);
        reSearchButton.setOnClickListener(this);

        rotateAnimation = AnimationUtils.loadAnimation(mAppContext, R.anim.rotate_0_to_360_slow);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // The icon starts spinning at once, so progress shows during the one-second delay before
        // the first scan.
        startIconAnimation();
    }

    /**
     * <p>
     * 搜素Wifi 列表
     * <p>
     * 如果没有扫描到默认SSID则刷新再查询(最多15次)，扫描到则跳转到下一界面
     */
    private void searchWifiList() {
        ThreadManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                // Counted before the scan so the limit check below includes this attempt. The
                // fifteenth miss leaves searchCount at 15, fails the < 15 test and posts message
                // 2. With the 1 s first delay and 4 s retries, that is about 1 + 14 × 4 = 57 s
                // plus scan time.
                searchCount++;
                scanResults = wifiHelper.scanResults();
                // On a match the rest of the list is cached, and the network named by the oldSSID
                // extra is looked up in it to preselect on the next screen. Null is passed on when
                // that network is absent or seen only on 5 GHz.
                if (removeMatchingResult(defaultSsid)) {
                    wifiListCache.updateScanResults(scanResults);
                    String prevSsid = getIntent().getStringExtra("oldSSID");
                    startConfigActivity(
                            findScanResultBySsid(prevSsid));
                } else {
                    // Read once into a local because onDestroy may null the field on the UI
                    // thread; a null here means the screen is gone, so the search ends.
                    Handler currentHandler = handler;
                    if (currentHandler == null) {
                        return;
                    }
                    if (searchCount < 15) {
                        DebugLog.getLogger().info("尝试刷新查询手机wifi列表是否有默认ssid" + defaultSsid);
                        currentHandler.sendEmptyMessageDelayed(1, 4000);
                    } else {
                        DebugLog.getLogger().info("wifi 列表没有默认的ssid" + defaultSsid);
                        currentHandler.sendEmptyMessage(2);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        switch (viewId) {
            case R.id.btnReSearch:
                // Starting the count from zero gives the new round its full 15 attempts.
                searchCount = 0;
                startIconAnimation();
                navigationBar.setCenterTitleText(getString(R.string.searching_title));
                errorLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                handler.sendEmptyMessageDelayed(1, 1000);
                break;
        }
    }

    /**
     * 根据SSID在扫描到的列表里面找到ScanResult，过滤掉5Ghz的wifi。
     */
    private ScanResult findScanResultBySsid(String ssid) {
        // Returns the first 2.4 GHz entry whose SSID equals the argument exactly; an empty list or
        // an empty SSID gives null.
        if (!CollectionUtil.isEmpty(scanResults) && !StringUtil.isEmpty(ssid)) {
            for (ScanResult scanResult : scanResults) {
                if (WifiListManager.is5GHz(scanResult)) {
                    continue;
                }
                if (scanResult.SSID.equals(ssid)) {
                    return scanResult;
                }
            }
        }
        return null;
    }


    /**
     * 说明 移除匹配的结果
     *
     * @return true 表示匹配ssid 成功
     */
    private boolean removeMatchingResult(String ssid) {
        if (!CollectionUtil.isEmpty(scanResults) && !StringUtil.isEmpty(ssid)) {
            Iterator<ScanResult> it = scanResults.iterator();
            while (it.hasNext()) {
                ScanResult scanResult = it.next();
                // Since contains also covers equality, any SSID that has the default SSID inside
                // it counts, such as one with a suffix. Only the first such entry is removed, and
                // the method returns at once.
                if (scanResult.SSID.equals(ssid) || scanResult.SSID.contains(ssid)) {
                    it.remove();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * <p>
     * 开始AP配置界面
     * <p>
     * scanResult为null且wifiList 的数量>=2个时，直接使用List里面的第二个wifi。
     */
    private void startConfigActivity(ScanResult scanResult) {
        // This list travels to the next screen and also supplies the fallback choice below.
        ArrayList<Object> wifiList = wifiListCache.getWifiList(1);
        Object ssidObject = scanResult;
        // Fallback when nothing is preselected: with at least two entries, index 1 is used, so a
        // three-entry list gives its second element. With fewer entries, ssidObject stays null.
        if (scanResult == null && wifiList != null && wifiList.size() >= 2) {//wifiList可能为null
            ssidObject = wifiList.get(1);
            ScanResult result = (ScanResult) ssidObject;
            DebugLog.getLogger().info("从列表里面拿wifi ssid=" + result.SSID);
        } else if (scanResult != null) {
            DebugLog.getLogger().info("使用手机连接成功的wifi ssid=" + scanResult.SSID);
        }
        Intent intent = new Intent(this, ApConfig4Activity.class);
        intent.putExtra("parameter", 0);
        // parameter 0 marks the Wi-Fi extra as a ScanResult, the same value ApSelectWifiActivity
        // sets when a ScanResult is picked.
        intent.putExtra("ScanResult", (ScanResult) ssidObject);
        intent.putExtra("default_ssid", defaultSsid);
        intent.putExtra("wifiList", wifiList);
        intent.putExtra("add_device_scheme", getIntent().getStringExtra("add_device_scheme"));
        intent.putExtra("deviceTypeName", getIntent().getStringExtra("deviceTypeName"));
        if (bleDevice != null) {
            intent.putExtra("ble_device", bleDevice);
        }
        startActivity(intent);
        // Finishing takes the search screen off the back stack, so going back from the config
        // screen does not start another scan.
        finish();
    }

    private void showErrorLayout() {
        errorLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
        navigationBar.setCenterTitleText(getString(R.string.ap_config_empty));
    }

    private void startIconAnimation() {
        if (wifiIcon != null && rotateAnimation != null) {
            wifiIcon.setVisibility(View.VISIBLE);
            wifiIcon.startAnimation(rotateAnimation);
        }
    }

    private void stopIconAnimation() {
        if (wifiIcon != null) {
            wifiIcon.setVisibility(View.GONE);
            wifiIcon.clearAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token removes every pending message, including a queued retry. Nulling the
            // field then makes a worker that is still running return at its handler check instead
            // of posting again.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
