/*
 * Lists the home's devices, gateway binds and curtains for diagnosis, and opens
 * DeviceDiagnosisInfoActivity when an entry is tapped. loadData rebuilds a DiagnosisResult from
 * the database on resume, on table change events, on property reports and on OO reports, and the
 * adapter is refreshed with it. While the list scrolls, a table change refresh is postponed
 * through refreshHandler. countListener decides between the list and an empty view: "no device"
 * when all three lists are empty, "all OK" otherwise.
 */
package com.zenlavex.homemate.device.manage;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.callback.PropertyReportListener;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.dao.RoomDao;
import com.zenlavex.homemate.dao.UserGatewayBindDao;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.PayloadData;
import com.zenlavex.homemate.bo.UserGatewayBind;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.event.OOReportEvent;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.prefs.DeviceOnlinePrefs;
import com.zenlavex.homemate.model.OoReportManager;
import com.zenlavex.homemate.model.PropertyReportManager;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.roomfloor.util.RoomFloorHelper;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.view.custom.PinnedSectionListView;
import com.zenlavex.homemate.view.custom.pulltorefresh.ErrorMaskView;
import com.zenlavex.homemate.view.custom.pulltorefresh.PullListMaskController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceDiagnosisActivity extends BaseActivity
        implements PropertyReportListener, DeviceDiagnosisAdapter.DiagnosisListener
        , OoReportManager.OoReportListener {
    private PinnedSectionListView listView;
    private RelativeLayout listContainer;
    private TextView emptyView;
    private PullListMaskController maskController;

    private DeviceDiagnosisAdapter adapter;
    private DiagnosisResult diagnosisData;
    /**
     * Set by the scroll listener; true for any state other than idle.
     */
    private boolean isScrolling;
    private Handler refreshHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (!isScrolling) {
                        adapter.refreshData(diagnosisData);
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_device_diagnosis);
        OoReportManager.getInstance(DeviceDiagnosisActivity.this).addListener(this);
        PropertyReportManager.getInstance(this).registerNewPropertyReportListener(this);

        // diagnosisData is still null here; onResume fills it. countListener is already set,
        // because field initializers run when the activity is constructed, before onCreate.
        adapter = new DeviceDiagnosisAdapter(DeviceDiagnosisActivity.this, diagnosisData, countListener);
        adapter.setDiagnosisListener(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made on the info screen show on return.
        loadData();
        adapter.refreshData(diagnosisData);
    }

    private void initViews() {
        listContainer = (RelativeLayout) findViewById(R.id.rlList);
        emptyView = (TextView) findViewById(R.id.tvEmpty);
        listView = (PinnedSectionListView) findViewById(R.id.listView);
        ErrorMaskView maskView = (ErrorMaskView) findViewById(R.id.maskView);
        maskController = new PullListMaskController(listView, maskView);
        maskController.showViewStatus(PullListMaskController.ListViewState.LIST_REFRESH_NO_MORE);
        listView.setShadowVisible(false);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                isScrolling = scrollState != SCROLL_STATE_IDLE;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void loadData() {
        // Each call builds a new DiagnosisResult. The adapter sees it only when refreshData is
        // called with it.
        diagnosisData = new DiagnosisResult();
        // Curtains are queried by FamilyManager's current family id; the other two lists use the
        // familyId field.
        List<Device> curtainDevices = DeviceDao.getInstance().queryCurtainsByFamily(FamilyManager.getCurrentFamilyId());
        List<UserGatewayBind> gatewayBindList = getGatewayBinds();
        List<String> roomIds = RoomDao.getInstance().getRoomIdsByFamily(familyId);
        List<Device> sortedDOIRList = RoomFloorHelper.getDevicesOfRooms(familyId, roomIds, null, null, null, true, false);
        List<Device> filtedDevices = filterDevices(sortedDOIRList);
        List<Device> sortedDevices = RoomFloorHelper.sortDevicesByRoomAndFloor(filtedDevices);
        diagnosisData.setDeviceList(sortedDevices);
        diagnosisData.setGatewayBindList(gatewayBindList);
        diagnosisData.setOtherDeviceList(curtainDevices);
    }

    // Removes devices of type 67 and stores their online state
    private List<Device> filterDevices(List<Device> devices) {
        // Removes entries from the given list in place and returns the same list. Null entries are
        // kept.
        if (CollectionUtil.isNotEmpty(devices)) {
            Iterator<Device> iterator = devices.iterator();
            while (iterator.hasNext()) {
                Device device = iterator.next();
                if (device != null) {
                    if (device.getDeviceType() == 67) {
                        DeviceStatus deviceStatus = DeviceStatusDao.getInstance().getStatusByDevice(device);
                        if (deviceStatus != null) {
                            if (deviceStatus.isOnline()) {
                                DeviceOnlinePrefs.setOnline(this, device.getUid());
                            } else {
                                DeviceOnlinePrefs.setOffline(this, device.getUid());
                            }
                        }
                        // A type 67 device is removed even when it has no status, in which case no
                        // online state is written.
                        iterator.remove();
                    }
                }
            }
        }
        return devices;
    }

    @Override
    protected void onRefresh(ViewEvent event) {
        super.onRefresh(event);
        // Only changes to the device, gateway or deviceStatus tables reload the data.
        if (event != null && (event.tableNames.contains("device")
                || event.tableNames.contains("gateway")
                || event.tableNames.contains("deviceStatus"))) {
            loadData();
            if (!isScrolling) {
                adapter.refreshData(diagnosisData);
            } else {
                refreshHandler.removeMessages(1);
                // Example: a device change arrives mid-fling, so the refresh runs 1000 ms later if
                // the list is idle by then. If it is still scrolling, that refresh is dropped
                // until the next trigger. Removing message 1 first folds a burst of changes into
                // one pending refresh.
                refreshHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    }

    /**
     * A bind whose uid is a controllable model is kept only if it is not a gateway in the home,
     * and its devices are not examined. Any other bind is added once if it has at least one type 67
     * device.
     */
    private List<UserGatewayBind> getGatewayBinds() {
        List<UserGatewayBind> gatewayBindList = new ArrayList<>();
        UserGatewayBindDao dao = UserGatewayBindDao.getInstance();
        List<UserGatewayBind> bindList = dao.findByFamilyId(familyId);
        if (CollectionUtil.isNotEmpty(bindList)) {
            for (UserGatewayBind userGatewayBind : bindList) {
                if (DeviceCapabilities.getInstance().isControllableModelUid(userGatewayBind.getUid())) {
                    if (!DeviceCapabilities.getInstance().isGatewayUidInHome(userGatewayBind.getUid())) {
                        gatewayBindList.add(userGatewayBind);
                    }
                    continue;
                }
                List<Device> deviceList = DeviceDao.getInstance().queryDevicesOrderedByUpdate(userGatewayBind.getUid());
                if (CollectionUtil.isNotEmpty(deviceList)) {
                    for (Device device : deviceList) {
                        if (device != null) {
                            if (device.getDeviceType() == 67) {
                                gatewayBindList.add(userGatewayBind);
                                // The break stops the scan at the first type 67 device, so the
                                // bind is added once.
                                break;
                            }
                        }
                    }
                }
            }
        }
        return gatewayBindList;
    }

    @Override
    public void onDeviceDiagnosisClick(Device device, Diagnosis diagnosis) {
        Intent intent = new Intent(this, DeviceDiagnosisInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("diagnosisType", diagnosis.getDisgnosisType());
        bundle.putInt("diagnosis", diagnosis.getDiagnosis());
        bundle.putSerializable("diagnosisBean", diagnosis);
        intent.putExtra("diagnosis_bundle", bundle);
        startActivity(intent);
    }

    @Override
    public void onGatewayDiagnosisClick(UserGatewayBind userGatewayBind, Diagnosis diagnosis, List<Device> offlineDevices) {
        Intent intent = new Intent(this, DeviceDiagnosisInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("diagnosis", diagnosis.getDiagnosis());
        bundle.putInt("diagnosisType", diagnosis.getDisgnosisType());
        bundle.putSerializable("diagnosisBean", diagnosis);
        // The device list key is set only for a non-null list, so the info screen may find it
        // missing.
        if (offlineDevices != null) {
            bundle.putSerializable("diagnosisDeviceList", (Serializable) offlineDevices);
        }
        intent.putExtra("diagnosis_bundle", bundle);
        startActivity(intent);
    }

    @Override
    public void onDeviceListDiagnosisClick(Device device, Diagnosis diagnosis, List<Device> unbindDevices) {
        Intent intent = new Intent(this, DeviceDiagnosisInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("diagnosis", diagnosis.getDiagnosis());
        bundle.putInt("diagnosisType", diagnosis.getDisgnosisType());
        bundle.putSerializable("diagnosisBean", diagnosis);
        if (unbindDevices != null) {
            bundle.putSerializable("diagnosisDeviceList", (Serializable) unbindDevices);
        }
        intent.putExtra("diagnosis_bundle", bundle);
        startActivity(intent);
    }

    @Override
    public void onNewPropertyReport(Device device, DeviceStatus deviceStatus, PayloadData payloadData) {
        loadData();
        adapter.refreshData(diagnosisData);
    }

    @Override
    public void onOoReport(OOReportEvent ooReportEvent) {
        loadData();
        adapter.refreshData(diagnosisData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears a pending deferred refresh and removes the two listeners registered in onCreate.
        refreshHandler.removeCallbacksAndMessages(null);
        OoReportManager.getInstance(DeviceDiagnosisActivity.this).removeListener(this);
        PropertyReportManager.getInstance(this).unregisterNewPropertyReportListener(this);
    }

    /**
     * A non-static inner class holding the three lists the adapter shows. The fully qualified
     * Device is the same type as the imported one.
     */
    public class DiagnosisResult {
        private List<com.zenlavex.homemate.bo.Device> deviceList;
        private List<UserGatewayBind> gatewayBindList;
        private List<com.zenlavex.homemate.bo.Device> otherDeviceList;

        public List<com.zenlavex.homemate.bo.Device> getDeviceList() {
            return deviceList;
        }

        public void setDeviceList(List<com.zenlavex.homemate.bo.Device> deviceList) {
            this.deviceList = deviceList;
        }

        public List<UserGatewayBind> getGatewayBindList() {
            return gatewayBindList;
        }

        public void setGatewayBindList(List<UserGatewayBind> gatewayBindList) {
            this.gatewayBindList = gatewayBindList;
        }

        public List<Device> getOtherDeviceList() {
            return otherDeviceList;
        }

        public void setOtherDeviceList(List<Device> otherDeviceList) {
            this.otherDeviceList = otherDeviceList;
        }

    }

    /**
     * Count zero hides the list. The text chosen for the empty view then depends on whether the
     * data had anything at all.
     */
    private CountListener countListener = new CountListener() {
        @Override
        public void onCountChanged(int count) {
            if (count == 0) {
                listContainer.setVisibility(View.GONE);
                if (diagnosisData != null) {
                    // All three lists empty means there was nothing to diagnose. Otherwise items
                    // existed but the adapter reported none to show, which is shown as all devices
                    // OK.
                    if (CollectionUtil.isEmpty(diagnosisData.getDeviceList())
                            && CollectionUtil.isEmpty(diagnosisData.getGatewayBindList())
                            && CollectionUtil.isEmpty(diagnosisData.getOtherDeviceList())) {
                        Drawable drawable = getResources().getDrawable(R.drawable.pic_device);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        emptyView.setCompoundDrawables(null, drawable, null, null);
                        emptyView.setText(R.string.device_empty);
                    } else {
                        Drawable drawable = getResources().getDrawable(R.drawable.pic_normal);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        emptyView.setCompoundDrawables(null, drawable, null, null);
                        emptyView.setText(R.string.all_device_ok);
                    }
                }
            } else {
                listContainer.setVisibility(View.VISIBLE);
            }
        }
    };

}
