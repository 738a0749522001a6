/*
 * Adds Danale cameras found on the local network, racing a 90-second countdown. It fetches a
 * Danale access token from the app's cloud and logs in to the Danale session with it. It then
 * searches the LAN, sorts the found devices by add state, and for each addable camera runs unbind,
 * then bind, then add to the Danale server. Each network step retries after a delay on the shared
 * handler while countdownSeconds stays positive. The same handler ticks the countdown once a
 * second and ends the flow: it opens device settings once every addable camera is bound, or at
 * timeout picks the settings page, the fail page or a fail dialog.
 */
package com.zenlavex.homemate.device.danale;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.danale.video.comm.entity.AppType;
import com.danale.video.sdk.Danale;
import com.danale.video.sdk.device.constant.DeviceCmd;
import com.danale.video.sdk.device.entity.AirLink;
import com.danale.video.sdk.device.entity.Connection;
import com.danale.video.sdk.device.handler.DeviceResultHandler;
import com.danale.video.sdk.device.result.DeviceResult;
import com.danale.video.sdk.device.result.SearchLanDeviceResult;
import com.danale.video.sdk.http.exception.HttpException;
import com.danale.video.sdk.platform.base.PlatformResult;
import com.danale.video.sdk.platform.constant.AddType;
import com.danale.video.sdk.platform.constant.DeviceType;
import com.danale.video.sdk.platform.constant.OnlineType;
import com.danale.video.sdk.platform.entity.DeviceAddState;
import com.danale.video.sdk.platform.entity.DeviceOtherInfo;
import com.danale.video.sdk.platform.entity.Location;
import com.danale.video.sdk.platform.entity.Session;
import com.danale.video.sdk.platform.handler.PlatformResultHandler;
import com.danale.video.sdk.platform.result.GetDeviceAddStateResult;
import com.danale.video.sdk.platform.result.GetDeviceOtherInfoResult;
import com.flyco.dialog.listener.OnBtnClickL;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.api.ClotheShorseControl;
import com.zenlavex.homemate.callback.ResultListener;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.SdkManager;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.UserGatewayBind;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.device.danale.secondstage.DanaleAddFirstLevelPageActivity;
import com.zenlavex.homemate.device.danale.secondstage.DanaleScanResultActivity;
import com.zenlavex.homemate.device.manage.DeviceSettingActivity;
import com.zenlavex.homemate.device.manage.add.DeviceAddTwoPageActivity;
import com.zenlavex.homemate.device.ys.YsAdd1Activity;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.LocationResultEvent;
import com.zenlavex.homemate.event.danale.DanaleGetTokenEvent;
import com.zenlavex.homemate.prefs.WifiPasswordStore;
import com.zenlavex.homemate.model.DeviceBindRequest;
import com.zenlavex.homemate.model.DeviceUnbindRequest;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.danale.DanaleGetTokenBean;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.DeviceDisplayUtil;
import com.zenlavex.homemate.util.LocationRequester;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;
import com.tencent.stat.StatService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 扫描局域网内的大拿摄像头并绑定添加。
 */
public class ScanAndLinkDanaleCameraActivity extends BaseActivity implements ResultListener {

    private static final String LOG_TAG = ScanAndLinkDanaleCameraActivity.class.getSimpleName();

    /**
     * 取消按钮
     */
    private Button cancelButton;
    /**
     * 提示文案
     */
    private TextView tipsTextView;
    /**
     * 倒计时剩余时间
     */
    private TextView countDownTextView;
    /**
     * 等待指针
     */
    private ImageView pointImageView;
    /**
     * 页面是否处于暂停状态
     */
    private boolean paused = false;
    /**
     * 倒计时标准
     */
    private int countdownSeconds = 90;
    /**
     * Wi-Fi name from the "ssid_key" extra. Together with password it picks the tip and dialog
     * texts, and navigateToSuccess stores the password only when both are non-empty.
     */
    private String ssid;
    private String password;
    /**
     * String resource chosen once in onCreate and reused by every countdown tick, which formats it
     * with the remaining seconds as a string.
     */
    private int tipsStringId;
    private WifiManager wifiManager;
    /**
     * Ids from the latest LAN search that passed the targetDeviceId filter; a new list is created
     * on every search pass.
     */
    private List<String> searchedDeviceIds;
    /**
     * Devices reported as not yet added and online. Each tick compares its size with
     * boundDeviceIds to see whether all of them are bound.
     */
    private List<DeviceAddState> addableStates;
    /**
     * Devices that are already added or are offline. At timeout, if nothing was bound and this
     * list is non-empty, it is handed to the fail page.
     */
    private List<DeviceAddState> unaddableStates;
    /**
     * 8.存储绑定上的设备id，添加到app列表
     */
    private List<String> boundDeviceIds;
    /**
     * Device id chosen on an earlier page. When it is null, every device found is taken; otherwise
     * only an exact id match is kept.
     */
    private String targetDeviceId;
    /**
     * Binds a camera once its unbind has succeeded. Its callback passes successful binds to
     * addDeviceToDanale and retries failed ones.
     */
    private DeviceBindRequest bindManager;
    /**
     * Unbinds each addable camera first; a successful unbind starts the bind through bindManager
     * for the same id.
     */
    private DeviceUnbindRequest unbindManager;
    /**
     * Undoes the bind when adding to the Danale server fails. Its callback ignores the result, so
     * the rollback never changes the flow.
     */
    private DeviceUnbindRequest failureUnbindManager;
    /**
     * Stored so that login retries and bind calls can reuse the token. It is also passed to the
     * fail page.
     */
    private String accessToken;
    private String tokenSecret;
    /**
     * Device id mapped to the info from getDeviceOtherInfo. The bind and unbind callbacks read the
     * product code from here, so an id that is missing from the map would make get return null.
     */
    private ConcurrentHashMap<String, DeviceOtherInfo> deviceOtherInfos = new ConcurrentHashMap<>();
    /**
     * Counts scheduled unbinds and is never reset. Each camera's unbind therefore starts 2000 ms
     * after the previous one, even across later query passes.
     */
    private int bindIndex = 0;
    /**
     * Stays null until a location event with result 0 arrives; it is passed to addDevice as it is.
     */
    private Location location;

    /**
     * 返回成功页面
     *
     * @param boundDeviceIds 绑定的deviceIds
     */
    private void navigateToSuccess(List<String> boundDeviceIds) {
        // Only saved when both values are non-empty, so the plain scan flow, which has neither,
        // stores nothing.
        if (!StringUtil.isEmpty(ssid) && !StringUtil.isEmpty(password)) {
            WifiPasswordStore.savePassword(this, ssid, password);
        }

        List<Device> devices = new LinkedList<>();
        DeviceDao deviceDao = DeviceDao.getInstance();
        // Every bound id must already have at least one local row, since get(0) is taken without a
        // size check. The list keeps the order of boundDeviceIds.
        for (int index = 0; index < boundDeviceIds.size(); index++) {
            String bindDeviceId = boundDeviceIds.get(index);
            List<Device> queriedDevices = deviceDao.queryDevicesOrderedByUpdate(bindDeviceId);
            devices.add(queriedDevices.get(0));
        }

        //跳转到设备设置页面
        Intent intent = new Intent(this, DeviceSettingActivity.class);
        intent.putExtra("deviceTypeName", getString(R.string.xiao_ou_camera));
        intent.putExtra("add_device_scheme", "camera/xiaoou");
        intent.putExtra("add_success_device_list", (Serializable) devices);
        startActivity(intent);
        // Dropping pending ticks keeps the countdown from navigating a second time, or from
        // showing a timeout result, after this page has moved on.
        handler.removeMessages(1);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the views, then starts the countdown and the token request. initBindManagers must
        // run before any search result can lead to an unbind.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_bind_activity);

        // Location starts only if a permission is already granted; the fix arrives later through
        // onEventMainThread.
        checkLocationPermission();
        cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);
        pointImageView = (ImageView) findViewById(R.id.pointImageView);
        cancelButton.setOnClickListener(this);
        tipsTextView = (TextView) findViewById(R.id.tipsTextView);
        countDownTextView = (TextView) findViewById(R.id.countDownTextView);
        countDownTextView.setVisibility(View.VISIBLE);
        cancelButton.setText(R.string.cancel);

        //1.获取intent的ssid和password,如果ssid和password为空，那么就不显示连接wifi这一步的文案
        ssid = getIntent().getExtras().getString("ssid_key");
        password = getIntent().getExtras().getString("password_key");
        // Both extras empty means a plain LAN scan, which selects the scan tips; any non-empty
        // value selects the connecting tips. The first text shows the full 90 seconds before any
        // tick.
        if (TextUtils.isEmpty(ssid) && TextUtils.isEmpty(password)) {
            tipsStringId = R.string.danale_cracle_scan_tips;
        } else {
            tipsStringId = R.string.connecting_danale_camera_tips;
        }
        tipsTextView.setText(getString(tipsStringId, countdownSeconds + ""));

        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

        //2.初始化大拿SDK
        SdkManager.getInstance().initDanale(getApplication());
        //3.开始加载
        startRotateAnimation();
        //初始化绑定接口和解绑接口
        initBindManagers();
        //4.获取用户选择的设备id
        targetDeviceId = getIntent().getStringExtra("danale_camera_deviceid_key");
        //5.启动倒计时
        handler.sendEmptyMessage(1);
        //6.请求登录的accessToken
        requestAccessToken();

        //--------------------------------------------------------------------------------------
    }

    /**
     * 检查定位权限
     */
    private void checkLocationPermission() {
        // Either fine or coarse location is enough. Nothing is requested here, so without a
        // permission location stays null.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationRequester.startLocation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }
    //--------------------------------------------------------------------------------------

    /**
     * 8.开始局域网查询设备
     */
    private void searchLanDevices() {
        // Both lists are replaced on every pass, so a retried search also starts boundDeviceIds
        // empty.
        if (!isFinishingOrDestroyed()) {
            boundDeviceIds = new ArrayList<>();
            searchedDeviceIds = new ArrayList<>();
            Connection.searchLanDevice(0, DeviceType.ALL, new DeviceResultHandler() {
                @Override
                public void onSuccess(DeviceResult result) {
                    // A reply can arrive after the page has started closing; returning here stops
                    // any further request or retry.
                    if (isFinishingOrDestroyed()) {
                        return;
                    }
                    // Only replies to the searchLanDevice command are handled; any other reply
                    // ends this pass without a retry.
                    if (result.getRequestCommand() == DeviceCmd.searchLanDevice) {
                        SearchLanDeviceResult searchResult = (SearchLanDeviceResult) result;
                        if (searchResult.getLanDeviceList() != null && searchResult.getLanDeviceList().size() > 0) {
                            for (int index = 0; index < searchResult.getLanDeviceList().size(); index++) {
                                // Example: with target "A" and found devices A and B, only A is
                                // kept. With a null target, both are kept.
                                if (targetDeviceId == null) {
                                    // 如果没有选择设备id，无论搜索到几台都要进行添加
                                    searchedDeviceIds.add(searchResult.getLanDeviceList().get(index).getDeviceId());
                                } else {
                                    if (targetDeviceId.equals(searchResult.getLanDeviceList().get(index).getDeviceId())) {
                                        searchedDeviceIds.add(searchResult.getLanDeviceList().get(index).getDeviceId());
                                    }
                                }
                            }
                            // Called whenever the search returned devices, even if the target
                            // filter left searchedDeviceIds empty.
                            checkAddState(searchedDeviceIds);
                        } else {
                            //继续扫描，直到超时
                            if (countdownSeconds > 0) {
                                scheduleSearchRetry();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(DeviceResult result, int errCode) {
                    if (isFinishingOrDestroyed()) {
                        return;
                    }
                    if (countdownSeconds > 0) {
                        //继续扫描，直到超时
                        scheduleSearchRetry();
                    }
                }
            });
        }
    }

    /**
     * Schedules the next LAN search 5000 ms later on the countdown handler. Callers check
     * countdownSeconds > 0 first, so retries stop once the countdown has run out.
     */
    private void scheduleSearchRetry() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchLanDevices();
            }
        }, 5000);
    }

    /**
     * 校验设备是否可添加
     *
     * @param searchedDeviceIds 搜索到的设备id
     */
    private void checkAddState(List<String> searchedDeviceIds) {
        // Both result lists are recreated before the query, so the tick never compares against
        // states from an older pass.
        if (!isFinishingOrDestroyed()) {
            addableStates = new ArrayList<>();
            unaddableStates = new ArrayList<>();
            Danale.getSession().getDeviceAddState(0, searchedDeviceIds, 1, searchedDeviceIds.size(), new PlatformResultHandler() {
                @Override
                public void onSuccess(PlatformResult result) {
                    if (isFinishingOrDestroyed()) {
                        return;
                    }
                    List<DeviceAddState> deviceStates = ((GetDeviceAddStateResult) result).getDeviceState();
                    for (int index = 0; index < deviceStates.size(); index++) {
                        // Addable requires both conditions. For example, an online device that is
                        // already added, or an offline device that is not yet added, goes to
                        // unaddableStates.
                        if (AddType.NO_ADDED == deviceStates.get(index).getAddType() && OnlineType.ONLINE == deviceStates.get(index).getOnlineType()) {
                            DebugLog.getTraceLogger().info("可添加的小欧设备id=" + deviceStates.get(index).getDeviceId());
                            addableStates.add(deviceStates.get(index));
                        } else {
                            DebugLog.getTraceLogger().info("不可添加的小欧设备id=" + deviceStates.get(index).getDeviceId());
                            unaddableStates.add(deviceStates.get(index));
                        }
                    }
                    // With nothing addable, the search repeats while time remains, so a camera
                    // that comes online later can still be picked up.
                    if (addableStates != null && addableStates.size() > 0) {
                        //有可添加的设备，进入绑定步骤
                        DebugLog.getTraceLogger().info("有可添加的大拿摄像头");
                        // No further search is scheduled on this path; from here on the flow moves
                        // through the unbind, bind and add callbacks.
                        queryDeviceModels(addableStates);
                    } else {
                        if (countdownSeconds > 0) {
                            scheduleSearchRetry();
                        }
                    }
                }

                @Override
                public void onCommandExecFailure(PlatformResult result, int errCode) {
                    if (isFinishingOrDestroyed()) {
                        return;
                    }
                    if (countdownSeconds > 0) {
                        scheduleSearchRetry();
                    }
                }

                @Override
                public void onOtherFailure(PlatformResult result, HttpException httpEx) {
                    if (isFinishingOrDestroyed()) {
                        return;
                    }
                    if (countdownSeconds > 0) {
                        scheduleSearchRetry();
                    }
                }
            });
        }

    }

    /**
     * 查询可添加摄像头的信息（productCode），然后依次先解绑再绑定这些摄像头。
     */
    private void queryDeviceModels(List<DeviceAddState> addableStates) {
        List<String> deviceIds = new ArrayList<>();
        for (int index = 0; index < addableStates.size(); index++) {
            deviceIds.add(addableStates.get(index).getDeviceId());
        }
        DebugLog.getTraceLogger().info("检查可添加的大拿摄像头ModelId");
        Danale.getSession().getDeviceOtherInfo(0, deviceIds, new PlatformResultHandler() {
            @Override
            public void onSuccess(PlatformResult result) {
                try {
                    DebugLog.getTraceLogger().info("检查可添加的大拿摄像头ModelId成功");
                    // This local list shadows the field of the same name, which is why the map is
                    // written through the qualified outer reference.
                    final List<DeviceOtherInfo> deviceOtherInfos = ((GetDeviceOtherInfoResult) result).getDeviceOtherInfos();
                    for (DeviceOtherInfo deviceOtherInfo : deviceOtherInfos) {
                        DebugLog.getTraceLogger().info("获取摄像头信息，添加到mDeviceOtherInfos");
                        ScanAndLinkDanaleCameraActivity.this.deviceOtherInfos.put(deviceOtherInfo.getDeviceId(), deviceOtherInfo);
                    }

                    // Example: with bindIndex at 0 and three cameras, the unbinds run at 0, 2000
                    // and 4000 ms, and bindIndex ends at 3. Each runnable reads its own captured
                    // position.
                    for (int i = 0; i < deviceOtherInfos.size(); i++) {
                        DebugLog.getTraceLogger().info("开始绑定摄像头，" + i + ";摄像头deviceId = " + deviceOtherInfos.get(i).getDeviceId());

                        final int position = i;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DebugLog.getTraceLogger().info("先解绑摄像头 deviceId = " + deviceOtherInfos.get(position).getDeviceId());
                                unbindManager.unBind(ScanAndLinkDanaleCameraActivity.this, deviceOtherInfos.get(position).getDeviceId());
                            }
                        }, bindIndex * 2000);
                        bindIndex++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.getErrorLogger().error(e);
                }

            }

            @Override
            public void onCommandExecFailure(PlatformResult result, int errCode) {
                DebugLog.getTraceLogger().info("检查可添加的大拿摄像头ModelId失败 onCommandExecFailure");
                if (isFinishingOrDestroyed()) {
                    return;
                }
                // A failed info query restarts the whole search, which also resets boundDeviceIds
                // and searchedDeviceIds.
                if (countdownSeconds > 0) {
                    scheduleSearchRetry();
                }
            }

            @Override
            public void onOtherFailure(PlatformResult result, HttpException httpEx) {
                DebugLog.getTraceLogger().info("检查可添加的大拿摄像头ModelId失败 onOtherFailure");
                if (isFinishingOrDestroyed()) {
                    return;
                }
                if (countdownSeconds > 0) {
                    scheduleSearchRetry();
                }
            }
        });
    }

    /**
     * 添加设备到大拿的服务器
     */
    private void addDeviceToDanale(final String deviceId, String defaultAlia) {
        DebugLog.getTraceLogger().info("添加到大拿的服务器 deviceId = " + deviceId + ";and alia = " + defaultAlia);

        // location is whatever the last successful location event recorded, or null if none has
        // arrived.
        Danale.getSession().addDevice(0, deviceId, defaultAlia, location, new PlatformResultHandler() {
            @Override
            public void onSuccess(PlatformResult result) {
                // This list is what the countdown tick watches: once its size equals
                // addableStates, the success page opens.
                boundDeviceIds.add(deviceId);
                DebugLog.getTraceLogger().info("绑定小欧摄像头到大拿服务器：" + deviceId + " 成功");
            }

            @Override
            public void onCommandExecFailure(PlatformResult result, int errCode) {
                DebugLog.getTraceLogger().info("绑定小欧摄像头到大拿服务器：" + deviceId + " 失败 i = " + errCode);
                // A failed add rolls back the bind, and the id never reaches boundDeviceIds. For
                // example, with two addable cameras and one failure, the sizes never match, and at
                // timeout the settings page opens with the one bound camera.
                failureUnbindManager.unBind(ScanAndLinkDanaleCameraActivity.this, deviceId);
            }

            @Override
            public void onOtherFailure(PlatformResult result, HttpException e) {
                DebugLog.getTraceLogger().info("绑定小欧摄像头到大拿服务器：" + deviceId + " 失败 e = " + e.getMessage());
                failureUnbindManager.unBind(ScanAndLinkDanaleCameraActivity.this, deviceId);
            }
        });
    }
    //--------------------------------------------------------------------------------------

    /**
     * 1.连接WiFi倒计时
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Log.d(LOG_TAG, "countdownTime:" + countdownSeconds);
                    // Post-decrement: with 90 left, the first tick tests 90 and shows 89. The tick
                    // that tests 0 takes the timeout branch and leaves the counter at -1, which
                    // stops every retry guarded by countdownSeconds > 0.
                    if (countdownSeconds-- > 0)
                    {
                        tipsTextView.setText(getString(tipsStringId, countdownSeconds + ""));

                        // Ends early only when every addable device is bound. For example, two
                        // addable and two bound navigates now, while two addable and one bound
                        // waits for timeout.
                        if (addableStates!=null && boundDeviceIds != null && addableStates.size() > 0 && boundDeviceIds.size() > 0 && addableStates.size() == boundDeviceIds.size()) {
                            navigateToSuccess(boundDeviceIds);
                            // Clearing the field makes the null check below skip scheduling
                            // another tick.
                            handler = null;
                        }

                        if (handler != null) //判空是因为 handler可能被置空了
                            handler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        //倒计时完毕，停止旋转动画
                        stopRotateAnimation();

                        // At timeout a partial result still counts: one bound camera is enough to
                        // open the settings page.
                        if (boundDeviceIds != null && boundDeviceIds.size() > 0) {
                            navigateToSuccess(boundDeviceIds);
                        } else {
                            // The fail page, with the unaddable list and the token, is used only
                            // when nothing was bound. With neither bound nor unaddable devices,
                            // the dialog is shown instead.
                            if (unaddableStates != null && unaddableStates.size() > 0) {
                                Intent intent = new Intent(ScanAndLinkDanaleCameraActivity.this, DanaleAddDeviceFailActivity.class);
                                intent.putExtra("cannot_add_device_list", (Serializable) unaddableStates);
                                intent.putExtra("accessToken_key", accessToken);
                                startActivity(intent);
                                handler.removeMessages(1);
                                finish();
                            } else {
                                showFailDialog();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 停止加载动画
     */
    private void stopRotateAnimation() {
        if (pointImageView != null) {
            pointImageView.clearAnimation();
        }
    }

    /**
     * 开始加载动画
     */
    private void startRotateAnimation() {
        if (pointImageView != null) {
            Animation mGlobalPointRotateAnimation = AnimationUtils.loadAnimation(
                    this, R.anim.rotate_0_to_360_slow);// 从XML文件获取动画
            // A linear interpolator keeps the pointer turning at constant speed rather than easing
            // in and out.
            mGlobalPointRotateAnimation.setInterpolator(new LinearInterpolator());// 设置匀速运动
            pointImageView.startAnimation(mGlobalPointRotateAnimation);
        }
    }

    /**
     * 设备添加失败弹窗
     */
    private void showFailDialog() {
        final CustomizeDialog dialog = new CustomizeDialog(this);
        String content = "";
        String title = "";
        // Uses the same ssid and password test as onCreate, so the dialog wording matches the scan
        // or the connect flow.
        if (TextUtils.isEmpty(ssid) && TextUtils.isEmpty(password)) {
            title = getString(R.string.add_device_fail_title);
            content = getString(R.string.danale_cracle_scan_fail_dialog_tips);
        } else {
            title = getString(R.string.ap_bind_connect_fail_title);
            content = getString(R.string.connecting_danale_camera_timeout_tips);
        }
        dialog.setDialogTitleText(title);
        dialog.showSingleBtnDialog(content, false,
                new OnBtnClickL() {// 单按钮设置

                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        // Records the confirm click as a custom statistics event before the add
                        // flow is closed.
                        StatService.
                                trackCustomKVEvent(mAppContext, getString(R.string.MTAClick_AddCoCo_BeingAdded_Confirm_PsdError), null);
                        clearAddActivities();
                        finish();
                    }
                });

        // Closing the dialog by any other means also closes the add flow and this page.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                clearAddActivities();
                finish();
            }
        });
    }

    /**
     * 初始化绑定接口和解绑接口
     */
    private void initBindManagers() {
        bindManager = new DeviceBindRequest() {

            @Override
            public void onBindResult(String deviceId, long orderIndex, int result, UserGatewayBind userGatewayBind) {
                Log.d(LOG_TAG, "onBindResult result:" + result);
                // stopBind runs before the destroyed check, so the bind request is ended even when
                // the page is closing.
                stopBind();
                if (isFinishingOrDestroyed()) {
                    return;
                }
                // result 0 means the bind succeeded; any other value counts as a failure and is
                // retried.
                if (result == 0) {
                    Log.i(LOG_TAG, deviceId + "绑定365成功");
                    //绑定成功调用添加接口
                    addDeviceToDanale(deviceId, getString(R.string.xiao_ou_camera));
                } else {
                    //绑定失败重新进行绑定
                    if (countdownSeconds > 0) {
                        // Retries the bind after 2000 ms, looking the product code up again in
                        // deviceOtherInfos; once the countdown ends, failures are no longer
                        // retried.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                String productCode = deviceOtherInfos.get(deviceId).getProductCode();
                                // This is the bindManager's own bindCamera, called from inside its
                                // anonymous subclass.
                                bindCamera(mAppContext, deviceId, userName, "", DeviceDisplayUtil.getDeviceKind(productCode), productCode, accessToken);
                            }
                        }, 2000);

                    }
                }
            }

        };

        unbindManager = new DeviceUnbindRequest() {

            @Override
            public void onUnbindResult(String deviceId, long orderIndex, int result) {
                if (isFinishingOrDestroyed()) {
                    return;
                }
                // A successful unbind leads straight to binding the same id. The product code also
                // gives the device kind through DeviceDisplayUtil.
                if (result == 0) {
                    String productCode = deviceOtherInfos.get(deviceId).getProductCode();
                    bindManager.bindCamera(mAppContext, deviceId, userName, "", DeviceDisplayUtil.getDeviceKind(productCode), productCode, accessToken);
                    Log.i(LOG_TAG, deviceId + "解绑365成功");
                } else {
                    if (countdownSeconds > 0) {
                        DebugLog.getTraceLogger().info("解绑失败了");
                        // A failed unbind is repeated on this same request object after 2000 ms
                        // while time remains.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                unBind(mAppContext, deviceId);
                            }
                        }, 2000);
                    }
                }
            }

        };

        // The empty callback means the result of the rollback unbind is not acted on.
        failureUnbindManager = new DeviceUnbindRequest() {
            @Override
            public void onUnbindResult(String deviceId, long seq, int resultCode) {

            }
        };
    }
    //--------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            // Cancel closes the earlier add-flow pages as well as this one.
            case R.id.cancelButton:
                clearAddActivities();
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 退出添加设备流程界面
     */
    private void clearAddActivities() {
        DebugLog.getTraceLogger().info("取消大拿AriLink配网");

        // Asks ActivityStack to finish each listed add-flow page by its class name.
        ActivityStack.getInstance().finishActivityByName(YsAdd1Activity.class.getName());
        ActivityStack.getInstance().finishActivityByName(DanaleAddFirstLevelPageActivity.class.getName());
        ActivityStack.getInstance().finishActivityByName(DeviceAddTwoPageActivity.class.getName());
        ActivityStack.getInstance().finishActivityByName(DanaleMatchActivity.class.getName());
        ActivityStack.getInstance().finishActivityByName(DanaleScanResultActivity.class.getName());
        ActivityStack.getInstance().finishActivityByName(DanaleCameraTypeActivity.class.getName());
        ActivityStack.getInstance().finishActivityByName(DanaleWiredActivity.class.getName());
    }

    @Override
    protected void onDestroy() {
        // Pending ticks are dropped and the field is cleared, so no countdown message runs against
        // a destroyed page.
        if (handler != null) {
            handler.removeMessages(1);
            handler = null;
        }
        super.onDestroy();
        // AirLink.stop is called after super.onDestroy, once the page is torn down.
        AirLink.stop();
    }


    //--------------------------------------------------------------------------------------
    /**
     * 3.用accesstoken登录大拿服务器
     */
    private void loginWithToken(String accessToken, String tokenSecret) {
        // A successful login is the only place that starts the LAN search.
        Session.loginWithTokenAuth(0, accessToken, tokenSecret, AppType.ANDROID, null, null, new PlatformResultHandler() {
            @Override
            public void onSuccess(PlatformResult result) {
                DebugLog.getDebugLogger().debug("loginByAccessToken:onSuccess");
                //4.登录成功后，开始添加设备流程
                searchLanDevices();
            }

            @Override
            public void onCommandExecFailure(PlatformResult result, int errCode) {
                retryLoginLater();
            }

            @Override
            public void onOtherFailure(PlatformResult result, HttpException httpEx) {
                retryLoginLater();
            }
        });
    }

    private void retryLoginLater() {
        // Login retries stop once the page is closing or the countdown has reached zero.
        if (isFinishingOrDestroyed() || countdownSeconds <= 0) {
            return;
        }

        // Retries after 2000 ms with the token and secret stored by onResultReturn.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loginWithToken(accessToken, tokenSecret);
            }
        }, 2000);
    }

    /**
     * 2.云平台请求登录用的accessToken
     */
    private void requestAccessToken() {
        // The result comes back through onResultReturn, because this page passes itself as the
        // listener.
        ClotheShorseControl.getDanaleToken(FamilyManager.getCurrentFamilyId(), "", this);
    }

    @Override
    public void onResultReturn(BaseEvent event) {
        // Events that arrive after timeout or while closing are ignored.
        if (isFinishingOrDestroyed() || countdownSeconds <= 0) {
            return;
        }
        if (event.isSuccess()) {
            DanaleGetTokenEvent getTokenEvent = (DanaleGetTokenEvent) event;
            DanaleGetTokenBean danaleGetTokenBean = getTokenEvent.getDanaleGetTokenBean();
            // If the response lacks either value, nothing more is requested, and the flow waits
            // for the timeout branch.
            if (danaleGetTokenBean != null && danaleGetTokenBean.getAccessToken() != null && danaleGetTokenBean.getTokenSecret() != null) {
                accessToken = danaleGetTokenBean.getAccessToken();
                tokenSecret = danaleGetTokenBean.getTokenSecret();
                loginWithToken(danaleGetTokenBean.getAccessToken(), danaleGetTokenBean.getTokenSecret());
            }
        } else {
            // Unlike the other retries, this request is repeated at once, without a delay.
            if (countdownSeconds > 0) {
                //继续请求，直到超时
                requestAccessToken();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A back press also finishes the earlier add-flow pages.
        clearAddActivities();
    }

    /**
     * 定位成功后记录位置，添加设备到大拿服务器时使用
     */
    public final void onEventMainThread(LocationResultEvent event) {
        // Only a result of 0 records a location; any other result leaves the previous value in
        // place.
        if (event.getResult() == 0) {
            location = new Location();
            location.setLatitude(event.getLatitude());
            location.setLongitude(event.getLongitude());
        }
    }
}
