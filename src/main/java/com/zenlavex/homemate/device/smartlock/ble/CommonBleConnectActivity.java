/*
 * Shows a scanning animation while the base activity connects over BLE to `device`, then decides
 * where to go next once the connection ends. The launch intent supplies the next screen's class
 * name, the calling screen and a force-update flag, and the same intent object is reused to open
 * that next screen. Launched from SmartLockActivity with no target, it runs a Zigbee host query
 * whose result picks one of three paths: the alarm gateway screen, the device-add page, or a
 * gateway online-status request that picks the next screen. With force update on, backing out or
 * dismissing the failure dialog also finishes every activity except MainActivity. The querier and
 * the status request are created lazily, reused, and stopped in onStop and onDestroy.
 */
package com.zenlavex.homemate.device.smartlock.ble;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.ble.ZigbeeHostQuerier;
import com.zenlavex.homemate.bo.AppProductType;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.ProductTypeDao;
import com.zenlavex.homemate.device.manage.add.DeviceAddTwoPageActivity;
import com.zenlavex.homemate.device.smartlock.SmartLockActivity;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.gateway.GatewayOnlineStatusRequest;
import com.zenlavex.homemate.skin.theme.ThemeManager;
import com.zenlavex.homemate.util.ActivityJumper;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.DeviceTypeUtil;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.custom.ProgressDialogFragment;

import java.util.Map;

public class CommonBleConnectActivity extends BaseBleConnectActivity implements ProgressDialogFragment.OnCancelClickListener {

    /**
     * Created on first use in showConnectFailDialog and reused afterwards; onDestroy passes it to
     * BaseRequest.stopRequests, even when it was never created.
     */
    GatewayOnlineStatusRequest hubStatusRequest;
    private ImageView lineImage, willingImage;
    private Animation translateAnimation;
    private ZigbeeHostQuerier bleConnector;
    /**
     * Fully qualified class to open after a successful connection; empty means no forward screen.
     */
    private String targetClassName;
    /**
     * Kept as the outgoing intent in onConnectEnd, so any extras the caller passed are forwarded
     * to the target screen along with "device".
     */
    private Intent launchIntent;
    /**
     * True only when the "is_force_update" int extra equals 1; it also drives isReturnToMain.
     */
    private boolean forceUpdate = false;
    private String fromActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ble_connect);
        launchIntent = getIntent();
        targetClassName = getIntent().getStringExtra("type_to_when_connect");
        if (launchIntent != null && launchIntent.hasExtra("is_force_update")) {
            forceUpdate = launchIntent.getIntExtra("is_force_update", 0) == 1 ? true : false;
        }
        fromActivity = launchIntent.getStringExtra("activity_from");
        // `device` comes from the base activity; without it the screen closes before any view is
        // bound or a connection starts.
        if (device == null) {
            DebugLog.getMainLogger().error("the device is null");
            finish();
            return;
        }
        // Binds the views and builds the animation that onBleReady and onConnectFailed use later,
        // so it has to run before connect.
        ensureBleScanner();
        connect(device.getBlueExtAddr());


    }


    private void ensureBleScanner() {
        lineImage = (ImageView) findViewById(R.id.lineImageView);
        willingImage = (ImageView) findViewById(R.id.willingImageView);
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        // The line and point images are tinted by the theme only when the base class supplies a
        // font colour; otherwise the layout's own images remain.
        if (!TextUtils.isEmpty(fontColor)) {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.line_bg);
            drawable = ThemeManager.getInstance().tint(drawable);

            Drawable pointDrawable = mContext.getResources().getDrawable(R.drawable.point_bg);
            pointDrawable = ThemeManager.getInstance().tint(pointDrawable);
            lineImage.setImageDrawable(drawable);
            willingImage.setImageDrawable(pointDrawable);
        }

        // Slides the point image horizontally from 0 to 94% of its parent's width; with REVERSE
        // and INFINITE repeat it goes back and forth, taking 1000 ms each way, until cleared.
        translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT,
                0.94f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
        translateAnimation.setDuration(1000);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        // Replaces the point image's layout params with plain wrap-content params that carry no
        // layout rules.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        willingImage.setLayoutParams(layoutParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks `device` again when the screen returns, and closes it if the device is gone.
        if (device == null) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the base connection helper. If the app is no longer in the foreground, it also
        // stops the Zigbee query and drops pending hub status results.
        releaseConnectHelper();
        if (!AppUtils.isAppOnForeground(getApplicationContext())) {
            showNotSupportedDialog();
        }
    }


    @Override
    public void onBarLeftClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Under force update, leaving this screen finishes every activity except MainActivity, so
        // the user lands on the home screen instead of the previous one.
        if (forceUpdate) {
            DebugLog.getMainLogger().info("强制升级连接蓝牙取消，直接返回首页");
            ActivityStack.getInstance().finishActivitiesExcept(new String[]{MainActivity.class.getName()});
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops result processing on the base class's pending request and clears it, so no
        // callback reaches the destroyed activity.
        if (resultRequest != null) {
            resultRequest.stopProcessResult();
            resultRequest = null;
        }
        if (willingImage != null) {
            willingImage.clearAnimation();
        }
        // Stops the Zigbee querier and drops hub status results; it shows no dialog.
        showNotSupportedDialog();
        BaseRequest.stopRequests(hubStatusRequest);
    }

    @Override
    public void onCancelClick(View clickView) {

    }

    /**
     * 开始查询主机，按结果跳转
     */
    private void initConnectHelper() {
        // The listener is attached only once; later calls reuse the same querier.
        if (bleConnector == null) {
            bleConnector = new ZigbeeHostQuerier();
            bleConnector.setListener(new ZigbeeHostQuerier.Listener() {
                @Override
                public void onZigbeeStatus(int bleRssi, int rssi, int deviceCapacity) {
                    // Stops the query on the first status report, so only one report is acted on.
                    bleConnector.stop();
                    // bleRssi 0 leads to a choice of next screen; any other value is treated as a
                    // failed connection.
                    if (bleRssi == 0) {
                        if (deviceCapacity == 0x01) {//报警
                            ActivityJumper.jump(CommonBleConnectActivity.this, AddAlarmGateWayActivity.class, device);
                            finish();
                        } else {
                            // In a hub build, the gateway online-status query picks the next
                            // screen; otherwise the device-add page opens with the product type
                            // that ProductTypeDao looks up for "add_host.png".
                            if (DeviceTypeUtil.isHubBuild()) {
                                showConnectFailDialog();
                            } else {
                                AppProductType productType = new ProductTypeDao().getAppProductType(getApplicationContext(), "add_host.png", 1);
                                Intent intent = new Intent(CommonBleConnectActivity.this, DeviceAddTwoPageActivity.class);
                                intent.putExtra("productType", productType);
                                startActivity(intent);
                                finish();
                            }
                        }
                    } else {
                        onConnectFailed();
                    }
                }

                @Override
                public void onSetSsidReport(int bleRssi, String deviceName, int rssi, int deviceCapacity) {
                    //异常
                }
            });
        }
        // Stopping before starting restarts a query that is already running instead of running two
        // at once.
        bleConnector.stop();
        bleConnector.start();
    }


    @Override
    protected void onConnectFailed() {
        // After the base failure handling, the scanning animation is stopped; the null check
        // covers an activity that finished before its views were bound.
        super.onConnectFailed();
        if (willingImage != null) {
            willingImage.clearAnimation();
        }
    }

    @Override
    protected void onFailDialogDismissed() {
        super.onFailDialogDismissed();
        // As on back press: with force update, everything except MainActivity is finished before
        // this screen closes.
        if (forceUpdate) {
            DebugLog.getMainLogger().info("强制升级连接蓝牙失败，直接返回首页");
            ActivityStack.getInstance().finishActivitiesExcept(new String[]{MainActivity.class.getName()});
        }
        finish();
    }

    @Override
    protected void onBleReady() {
        super.onBleReady();
        // The animation starts only once the base class reports that BLE is ready.
        willingImage.startAnimation(translateAnimation);
    }

    @Override
    protected void onConnectEnd() {
        super.onConnectEnd();
        // In the background, a finished connection moves nowhere, and the screen stays as it is.
        if (!AppUtils.isAppOnForeground(getApplicationContext())) {
            DebugLog.getMainLogger().error("不在前台，不处理");
            return;
        }
        if (launchIntent == null) {
            launchIntent = new Intent();
        }
        // Launched from SmartLockActivity with no target, it runs the Zigbee host query; with a
        // target from any caller, it forwards the device to that class; from any other caller with
        // no target, it returns RESULT_OK to the caller.
        if (!StringUtil.isEmpty(fromActivity) && fromActivity.equals(SmartLockActivity.class.getName())) {
            DebugLog.getTraceLogger().info("wu123");
            if (StringUtil.isEmpty(targetClassName)) {
                initConnectHelper();
            } else {
                launchIntent.setClassName(this, targetClassName);
                launchIntent.putExtra("device", device);
                startActivity(launchIntent);
                finish();
            }
        } else {
            if (StringUtil.isEmpty(targetClassName)) {
                DebugLog.getTraceLogger().info("here");
                setResult(RESULT_OK);
                finish();
            } else {
                DebugLog.getTraceLogger().info("here123");
                launchIntent.setClassName(this, targetClassName);
                launchIntent.putExtra("device", device);
                startActivity(launchIntent);
                finish();
            }
        }
    }

    @Override
    protected boolean isReturnToMain() {
        // The base class reads this flag to decide whether to return to the home screen.
        DebugLog.getMainLogger().info("是否是强制升级回到首页:" + forceUpdate);
        return forceUpdate;
    }

    /**
     * 查询网关在线状态,跳转到对应的配置或绑定网关界面
     */
    private void showConnectFailDialog() {
        // Asks for the online status of the current family's hubs. If the request succeeds and any
        // entry with status 1 is a gateway UID, BleDeviceConfig2Activity opens. In every other
        // case (a non-zero result code, an empty map, or no online gateway)
        // AddAlarmGateWayActivity opens. For example, {A:0, B:1} with B a gateway opens the config
        // screen.
        if (hubStatusRequest == null) {
            hubStatusRequest = new GatewayOnlineStatusRequest() {
                @Override
                protected void onOnlineStatusResult(int resultCode, Map<String, Integer> hubOnlineStatuses) {
                    super.onOnlineStatusResult(resultCode, hubOnlineStatuses);
                    hideLoadProgress();
                    DebugLog.getCommAlt().warn("result:" + resultCode + ",hubOnlineStatuses:" + hubOnlineStatuses);
                    boolean match = false;
                    if (resultCode == 0 && CollectionUtil.isNotEmpty(hubOnlineStatuses)) {
                        for (Map.Entry<String, Integer> entry : hubOnlineStatuses.entrySet()) {
                            String uid = entry.getKey();
                            Integer onlineStatus = entry.getValue();
                            if (onlineStatus == 1 && DeviceCapabilities.isGatewayUid(getApplicationContext(), uid)) {
                                match = true;
                                break;
                            }

                        }
                        if (match) {
                            ActivityJumper.jump(CommonBleConnectActivity.this, BleDeviceConfig2Activity.class, device);
                            finish();
                            return;
                        }

                    }
                    ActivityJumper.jump(CommonBleConnectActivity.this, AddAlarmGateWayActivity.class, device);
                    finish();
                }
            };
        }
        // Drops any result still pending from an earlier call before asking again, so only the
        // latest answer moves the screen.
        hubStatusRequest.stopProcessResult();
        hubStatusRequest.requestOnlineStatus(FamilyManager.getCurrentFamilyId());
    }

    private void showNotSupportedDialog() {
        if (bleConnector != null) {
            bleConnector.stop();
        }
        if (hubStatusRequest != null) {
            hubStatusRequest.stopProcessResult();
        }

    }

}
