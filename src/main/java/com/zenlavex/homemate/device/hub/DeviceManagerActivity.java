/*
 * Builds the family's device-management screen: a header of shortcuts to all devices, diagnosis,
 * upgrade and usage log, then a list of the family's devices followed by its online hubs. Every
 * onResume rebuilds the list from the local DAOs, asks for hub online status to redraw the rows,
 * and asks the shared HubVersionManager to check firmware versions. The manager's listener
 * callbacks clear the progress bar and set the upgrading-count badge. The log shortcut needs a
 * channel token: a stored one is used directly, otherwise one is fetched before the web page
 * opens. The listener is added in onCreate and removed in onDestroy.
 */
package com.zenlavex.homemate.device.hub;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.common.http.HttpCallBack;
import com.zenlavex.common.http.HttpResult;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Gateway;
import com.zenlavex.homemate.bo.UserGatewayBind;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.GatewayDao;
import com.zenlavex.homemate.dao.UserGatewayBindDao;
import com.zenlavex.homemate.data.AppDataHelper;
import com.zenlavex.homemate.device.manage.DeviceDiagnosisActivity;
import com.zenlavex.homemate.device.manage.edit.DeviceInfoActivity;
import com.zenlavex.homemate.device.setting.BaseDeviceSettingActivity;
import com.zenlavex.homemate.model.channel.ChannelTokenRequest;
import com.zenlavex.homemate.model.device.queryDeviceVersion.DeviceNewVersionInfo;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.gateway.GatewayOnlineStatusRequest;
import com.zenlavex.homemate.prefs.SessionPrefs;
import com.zenlavex.homemate.prefs.TipStore;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.user.AppWebViewActivity;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.DeviceDisplayUtil;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.StatTracker;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 设备管理
 */
public class DeviceManagerActivity extends BaseActivity implements DeviceManagerAdapter.OnItemClickListener, HubVersionManager.VersionListener {

    private NavigationBar navigationBar;
    private RecyclerView recyclerView;
    private DeviceManagerAdapter adapter;
    private RelativeLayout allDeviceLayout;
    private RelativeLayout diagnosisLayout;
    private RelativeLayout logLayout;
    private RelativeLayout updateLayout;
    private TextView updatingNumberView;//正在升级的设备数
    /**
     * Obtained through getInstance and shared; this activity registers itself as a listener in
     * onCreate and unregisters in onDestroy.
     */
    private HubVersionManager hubManager;
    /**
     * Backing list handed to the adapter when it is created; refreshDeviceList clears and refills
     * this same instance instead of replacing it.
     */
    private List<Device> deviceList = new ArrayList<>();
    /**
     * Pending token request for the log page, or null when none is outstanding; cancelled before a
     * new one starts and on destroy.
     */
    protected ChannelTokenRequest tokenRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manager);
        navigationBar = (NavigationBar) findViewById(R.id.nbTitle);
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        hubManager = HubVersionManager.getInstance();
        hubManager.addListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a detail or upgrade screen shows the current
        // local data.
        refreshDeviceList();
        // When checkVersions returns true the progress bar is shown; each of the three
        // VersionListener callbacks below cancels it.
        if (hubManager.checkVersions()) {
            navigationBar.showLoadProgressBar();
        }
    }

    /**
     * Called only once, when the adapter is first created, so updatingNumberView stays null until
     * then, which onVersionCountChanged checks for.
     */
    private void addHeader(RecyclerView recyclerView) {
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_device_manager, recyclerView, false);
        allDeviceLayout = (RelativeLayout) headerView.findViewById(R.id.rlAlldevice);
        diagnosisLayout = (RelativeLayout) headerView.findViewById(R.id.rlDiagnosis);
        updateLayout = (RelativeLayout) headerView.findViewById(R.id.rlUpdate);
        logLayout = (RelativeLayout) headerView.findViewById(R.id.rlLog);
        updatingNumberView = (TextView) headerView.findViewById(R.id.updatingNumber);
        allDeviceLayout.setOnClickListener(this);
        diagnosisLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        logLayout.setOnClickListener(this);
        // Runs before recyclerView.setAdapter in refreshDeviceList, so the header is in place when
        // the list is first bound.
        adapter.setHeaderView(headerView);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; the switch acts only on the four header rows
        // registered in addHeader.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rlAlldevice://全部设备
                StatTracker.trackCustomKVEvent(getString(R.string.MTAClick_Me_devices_ID), getString(R.string.MTAClick_Property_Me_devices_Function), getString(R.string.MTAClick_Property_Me_devices_Function_all));
                startActivity(new Intent(DeviceManagerActivity.this, AllDeviceForFamilyActivity.class));
                break;
            case R.id.rlDiagnosis://诊断
                StatTracker.trackCustomKVEvent(getString(R.string.MTAClick_Me_devices_ID), getString(R.string.MTAClick_Property_Me_devices_Function), getString(R.string.MTAClick_Property_Me_devices_Function_diagnose));
                startActivity(new Intent(DeviceManagerActivity.this, DeviceDiagnosisActivity.class));
                break;
            case R.id.rlUpdate://升级
                StatTracker.trackCustomKVEvent(getString(R.string.MTAClick_Me_devices_ID), getString(R.string.MTAClick_Property_Me_devices_Function), getString(R.string.MTAClick_Property_Me_devices_Function_upgrade));
                Intent intent = new Intent(DeviceManagerActivity.this, DeviceUpdateActivity.class);
                // Passes the version list the manager currently holds; when it is null or empty
                // and the family has devices, DeviceUpdateActivity runs its own check.
                intent.putExtra("versionKey", (Serializable) hubManager.getNewVersionInfos());
                startActivity(intent);
                break;
            case R.id.rlLog://日志
                StatTracker.trackCustomKVEvent(getString(R.string.MTAClick_Me_devices_ID), getString(R.string.MTAClick_Property_Me_devices_Function), getString(R.string.MTAClick_Property_Me_devices_Function_record));
                openLogPage();
                break;
            default:
                break;
        }
    }

    private void openLogPage() {
        // Cancels an earlier token request so at most one is outstanding and a late reply cannot
        // open a second log page.
        if (tokenRequest != null) {
            tokenRequest.cancelRequest();
            tokenRequest = null;
        }
        // The channel token is kept in TipStore under the server session id; an empty value means
        // it has to be fetched first.
        String serverToken = TipStore.getTip(SessionPrefs.getServerSessionId(ViHomeApplication.getContext()));
        if (StringUtil.isEmpty(serverToken)) {
            navigationBar.showLoadProgressBar();
            //设置token为空
            TipStore.setTip(SessionPrefs.getServerSessionId(ViHomeApplication.getContext()), "");
            String serverSessionId = SessionPrefs.getServerSessionId(ViHomeApplication.getContext());
            tokenRequest = new ChannelTokenRequest(serverSessionId);
            tokenRequest.setHttpCallBack(new HttpCallBack() {
                @Override
                public void onSuccess(HttpResult result) {
                    navigationBar.cancelLoadProgressBar();
                    // Reads the token back from TipStore rather than from result, so the page uses
                    // whatever is stored under the session id when the reply arrives.
                    String url = "https://app.smarthome.example/log?familyId=" + FamilyManager.getCurrentFamilyId() + "&userId=" + UserPrefs.getCurrentUserId(DeviceManagerActivity.this) + "&language=" + PhoneInfo.getLanguage(DeviceManagerActivity.this) + "&token=" + TipStore.getTip(SessionPrefs.getServerSessionId(ViHomeApplication.getContext())) + "&color=" + getTopicColor();
                    openWebPage(url);
                }

                @Override
                public void onFail(int errorCode, String message) {
                    navigationBar.cancelLoadProgressBar();
                    DebugLog.getDevLog().info("获取token失败");
                    // On failure no page opens; only the error code is shown.
                    ToastUtil.showErrorCode(errorCode);
                }
            });
            tokenRequest.request();
        } else {
            // Same query as the success path: family id, user id, phone language, token and the
            // theme color without its leading '#'.
            String url = "https://app.smarthome.example/log?familyId=" + FamilyManager.getCurrentFamilyId() + "&userId=" + UserPrefs.getCurrentUserId(DeviceManagerActivity.this) + "&language=" + PhoneInfo.getLanguage(DeviceManagerActivity.this) + "&token=" + serverToken + "&color=" + getTopicColor();
            openWebPage(url);
        }
    }

    private String getTopicColor() {
        String topicColor = AppSettingUtil.getTopicColor();
        // Example: "#336699" becomes "336699", so the value can sit in the URL query without a '#'
        // starting a fragment; a value without '#' is returned unchanged.
        if (topicColor.startsWith("#")) {
            topicColor = topicColor.substring(1, topicColor.length());
        }
        return topicColor;
    }

    private void openWebPage(String url) {
        Intent intent = new Intent(this, AppWebViewActivity.class);
        intent.putExtra("webTitle", getString(R.string.use_log));
        intent.putExtra("webURL", AppDataHelper.resolveUrl(url));
        intent.putExtra("webRightSrc", R.drawable.icon_refresh);
        intent.putExtra("isShowLeftProgressBar", true);
        startActivity(intent);
    }

    //生成自定义设备（mixpad,智能中控）
    private Device createNamedDevice(String deviceName) {
        Device device = new Device();
        device.setDeviceName(deviceName);
        // Type -1 marks an entry with no real device behind it; loadDeviceList uses such entries
        // as the heading row of each group.
        device.setDeviceType(-1);
        return device;
    }

    //加载设备列表，包括mixpad及配置的其他智能中控设备
    private List<Device> loadDeviceList() {
        // Result order: [mixpad heading, family devices...] when the family has devices, then [hub
        // heading, online hubs by bind time] when any uid is online; an empty group is left out
        // with its heading, so both empty gives an empty list.
        List<Device> allDeviceList = new ArrayList<>();
        List<Device> deviceList = DeviceDao.getInstance().queryDevicesWithRoomInfo(FamilyManager.getCurrentFamilyId());
        if (CollectionUtil.isNotEmpty(deviceList)) {
            allDeviceList.add(createNamedDevice(getString(R.string.mixpad)));
            allDeviceList.addAll(deviceList);
        }
        ArrayList<String> onlineUids = (ArrayList<String>) FamilyManager.getCurrentOnlineUids();
        List<Device> otherDeviceList = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(onlineUids)) {
            allDeviceList.add(createNamedDevice(getString(R.string.hub_list_title)));
            for (String uid : onlineUids) {
                // Hub rows are built from the online uid rather than read from DeviceDao.
                Device secondDevice = DeviceDisplayUtil.buildDeviceFromUid(uid);
                otherDeviceList.add(secondDevice);
            }
            // Only the hub group is sorted, so the headings and the family devices keep their
            // positions.
            sortByBindTime(otherDeviceList);
            allDeviceList.addAll(otherDeviceList);
        }

        return allDeviceList;
    }

    private void refreshDeviceList() {
        List<Device> allDeviceList = loadDeviceList();
        // The type -2 entry always ends up at index 0, whether or not other entries exist, so the
        // adapter always receives it as the first item.
        Device device = new Device();
        device.setDeviceType(-2);
        if (CollectionUtil.isEmpty(allDeviceList)) {
            allDeviceList.add(device);
        } else {
            allDeviceList.add(0, device);
        }
        // Clearing and refilling in place keeps the adapter on the same list instance it was built
        // with.
        deviceList.clear();
        deviceList.addAll(allDeviceList);
        // The first call, from the first onResume, builds the adapter and header; later calls only
        // hand over the refilled list.
        if (adapter == null) {
            adapter = new DeviceManagerAdapter(this, deviceList);
            adapter.setItemClickListener(this);
            addHeader(recyclerView);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(deviceList);
        }
        if (CollectionUtil.isNotEmpty(allDeviceList)) {
            // The reply does not change the list: with resultCode 0 and a non-empty map it only
            // redraws the rows, and otherwise leaves them as drawn. familyId is inherited from
            // BaseActivity.
            new GatewayOnlineStatusRequest() {
                @Override
                protected void onOnlineStatusResult(int resultCode, Map<String, Integer> statusMap) {
                    super.onOnlineStatusResult(resultCode, statusMap);
                    stopProcessResult();
                    if (resultCode == 0 && CollectionUtil.isNotEmpty(statusMap)) {
                        adapter.notifyDataSetChanged();
                    }

                }
            }.requestOnlineStatus(familyId);
        }
    }

    /**
     * 按绑定时间排序
     */
    private void sortByBindTime(List<Device> deviceList) {
        // A null list is left alone. Each comparison makes two UserGatewayBindDao lookups for the
        // current familyId.
        if (deviceList != null) {
            Collections.sort(deviceList, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareBindTime((Device) lhs, (Device) rhs);
                }

                public int compareBindTime(Device lhs, Device rhs) {
                    // Ascending by bind create time, earliest bind first: times 300 and 100 give
                    // 1, placing the 100 hub first. A missing bind record on either side, or equal
                    // times, counts as equal, and Collections.sort is stable, so such pairs keep
                    // their input order.
                    int result = 0;
                    UserGatewayBind lhsBind = UserGatewayBindDao.getInstance().getBind(familyId, lhs.getUid());
                    UserGatewayBind rhsBind = UserGatewayBindDao.getInstance().getBind(familyId, rhs.getUid());
                    if (lhsBind != null && rhsBind != null) {
                        if (lhsBind.getCreateTime() > rhsBind.getCreateTime()) {
                            result = 1;
                        } else if (lhsBind.getCreateTime() < rhsBind.getCreateTime()) {
                            result = -1;
                        }
                    }
                    return result;
                }
            });
        }
    }


    @Override
    public void onItemClick(final int position, final Device device) {
        DebugLog.getCommAlt().debug("Select device:" + device);
        if (device != null) {
            // Type 114 opens BaseDeviceSettingActivity with only the device; any other type opens
            // DeviceInfoActivity with the stored Gateway for the device's uid, and only that
            // branch records the statistics event.
            if (device.getDeviceType() == 114) {
                Intent intent = new Intent();
                intent.putExtra("device", device);
                intent.setClass(this, BaseDeviceSettingActivity.class);
                startActivity(intent);
            } else {
                StatTracker.trackCustomKVEvent(getString(R.string.MTAClick_Me_devices_ID), getString(R.string.MTAClick_Property_Me_devices_Function), getString(R.string.MTAClick_Property_Me_devices_Function_info));
                Intent intent = new Intent(DeviceManagerActivity.this, DeviceInfoActivity.class);
                if (device != null) {
                    Gateway gateway = GatewayDao.getInstance().getGateway(device.getUid());
                    DebugLog.getCommAlt().debug("gateway:" + gateway);
                    intent.putExtra("gateway", gateway);
                }
                intent.putExtra("device", device);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onVersionError(int errorCode) {
        // Clears the bar shown in onResume, then reports the error code.
        navigationBar.cancelLoadProgressBar();
        ToastUtil.showErrorCode(errorCode);
    }

    @Override
    public void onVersionCountChanged(int updatingCount) {
        navigationBar.cancelLoadProgressBar();
        // The badge view exists only after addHeader has run. A count of 3 shows "3" on the
        // rounded badge; 0 clears the text and switches to the transparent background so no empty
        // badge is drawn.
        if (updatingNumberView != null) {
            if (updatingCount != 0) {
                updatingNumberView.setText(updatingCount + "");
                updatingNumberView.setBackgroundResource(R.drawable.radius_rect_shape);
            } else {
                updatingNumberView.setText("");
                updatingNumberView.setBackgroundResource(R.drawable.tran);
            }
        }
    }

    @Override
    public void onVersionInfos(List<DeviceNewVersionInfo> versionInfos) {
        // The infos themselves are not used here; DeviceUpdateActivity gets them through the
        // intent extra, so this screen only clears the bar.
        navigationBar.cancelLoadProgressBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is a shared instance, so the listener is removed here to stop callbacks into
        // a destroyed activity.
        if (hubManager != null) {
            hubManager.removeListener(this);
        }
        // A pending token request is cancelled and dropped together with the screen.
        if (tokenRequest != null) {
            tokenRequest.cancelRequest();
            tokenRequest = null;
        }
    }
}
