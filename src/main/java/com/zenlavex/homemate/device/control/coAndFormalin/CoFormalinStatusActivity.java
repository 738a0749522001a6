/*
 * Shows the live state of one CO or formaldehyde sensor on a circular gauge and lets the user
 * clear its alarm or open its history, chart, settings or fix screen. Each resume reads the cached
 * reading and event through the DAOs, sets the gauge, then asks LoadTableManager to reload the
 * sensorEvent and sensorDataLast tables; onLoadResult repaints when sensorDataLast arrives, and
 * EventBus pushes update the gauge in between. The gauge's tag holds the timestamp of the reading
 * last shown, so older cached data is skipped. Registration with EventBus and LoadTableManager in
 * onCreate is undone in onDestroy.
 */
package com.zenlavex.homemate.device.control.coAndFormalin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.callback.EventDataListener;
import com.zenlavex.homemate.core.load.table.LoadTableManager;
import com.zenlavex.homemate.dao.SensorDataDao;
import com.zenlavex.homemate.dao.SensorEventDao;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.SensorData;
import com.zenlavex.homemate.bo.SensorEvent;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.load.LoadParam;
import com.zenlavex.homemate.core.load.LoadTarget;
import com.zenlavex.homemate.device.control.BaseControlActivity;
import com.zenlavex.homemate.device.manage.FormalinFixActivity;
import com.zenlavex.homemate.device.setting.BaseDeviceSettingActivity;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.ClearArmEvent;
import com.zenlavex.homemate.event.SensorDataReportEvent;
import com.zenlavex.homemate.event.SensorReportEvent;
import com.zenlavex.homemate.message.SensorStatusRecordActivity;
import com.zenlavex.homemate.model.ClearArmRequest;
import com.zenlavex.homemate.util.StatusBarHelper;
import com.zenlavex.homemate.util.NetworkUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.ArmCircleProressBar;
import com.zenlavex.homemate.view.custom.NavigationBar;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

public class CoFormalinStatusActivity extends BaseControlActivity implements
        EventDataListener, LoadTableManager.LoadTableListener,
        ArmCircleProressBar.ClearOnClistener, ArmCircleProressBar.LevelOnClickListener,
        ArmCircleProressBar.StatusColorListener {
    private TextView historyTextView;
    private ImageView historyImage;
    private TextView manageText;
    private FrameLayout containerLayout;
    private ArmCircleProressBar armCircleBar;
    private RelativeLayout historyLayout;
    private NavigationBar navigationBar;
    /**
     * 1 for device type 66, read as CO, and 2 for type 65, read as HCHO; any other type keeps the
     * previous value, 0 at first. It is passed to the helper and the chart screen.
     */
    private int sensorStyle;
    private SensorDataDao sensorDataDao;
    private SensorEventDao sensorEventDao;
    /**
     * Created on the first clear request and reused; its results arrive in onResultReturn.
     */
    private ClearArmRequest deviceControlModel;
    /**
     * Rebuilt on every refreshStatus with the current style.
     */
    private CoFormalinDataHelper dataHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_co_formalin_sensor);
        StatusBarHelper.setTransparentStatusBar(this);
        LoadTableManager.getInstance(getApplicationContext()).addLoadListener(this);
        sensorDataDao = new SensorDataDao();
        sensorEventDao = new SensorEventDao();
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        containerLayout = (FrameLayout) findViewById(R.id.container_layout);
        historyLayout = (RelativeLayout) findViewById(R.id.history_layout);
        armCircleBar = (ArmCircleProressBar) findViewById(R.id.armCircleBar);
        historyTextView = (TextView) findViewById(R.id.history_tv);
        historyImage = (ImageView) findViewById(R.id.history_img);
        manageText = (TextView) findViewById(R.id.formalin_manage);
        navigationBar = (NavigationBar) findViewById(R.id.nb_title);
        armCircleBar.setColorListener(this);
        armCircleBar.setListener(this);
        historyLayout.setOnClickListener(this);
        containerLayout.setOnClickListener(this);
        manageText.setOnClickListener(this);
    }


    @Override
    protected boolean userDefaultStatusBar() {
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        refreshStatus();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Swaps in a different device handed to a running instance; an equal device or a missing
        // extra keeps the current one. Clearing the tag lets the refresh that follows on resume
        // show the new device's reading whatever its timestamp.
        Serializable object = intent.getSerializableExtra("device");
        Device device = null;
        if (object != null && object instanceof Device) {
            device = (Device) object;
            if (device == null || device.equals(this.device)) {
                return;
            }
            this.device = device;
            deviceId = this.device.getDeviceId();
            uid = this.device.getUid();
            deviceName = this.device.getDeviceName();
            deviceType = this.device.getDeviceType();
            armCircleBar.setTag(null);
        }
    }

    public void applyStatusBarColor(int mColor) {
        StatusBarHelper.setStatusBarColor(CoFormalinStatusActivity.this, mColor, false);
    }

    /**
     * A stored tag newer than the cached reading's timestamp returns at once, before the helper is
     * rebuilt and the reload is requested; an equal timestamp goes on.
     */
    private void refreshStatus() {
        SensorData sensorData = sensorDataDao.getSensorData(uid);
        SensorEvent sensorEvent = sensorEventDao.getSensorEvent(uid);

        if (sensorData != null) {
            Object tag = armCircleBar.getTag();
            if (tag != null && (Integer) tag > sensorData.getTimestamp()) {
                return;
            } else {
                armCircleBar.setTag(sensorData.getTimestamp());
            }
        } else {
            // Without a cached reading the gauge leaves alarm state and the level below falls back
            // to 0.
            armCircleBar.setArm(false);
        }
        if (device != null && device.getDeviceType() == 66) {
            sensorStyle = 1;
            armCircleBar.setStyle(1);
            int coConcentration = 0;
            if (sensorData != null) {
                coConcentration = sensorData.getCoConcentration();
            }
            armCircleBar.setLevel_value(coConcentration, 1500L);
            navigationBar.setCenterTitleText(deviceName);
            armCircleBar.setIsShowMute(false);
        } else if (device != null && device.getDeviceType() == 65) {
            sensorStyle = 2;
            armCircleBar.setStyle(2);
            int hchoConcentration = 0;
            if (sensorData != null) {
                hchoConcentration = sensorData.getHchoConcentration();
            }
            // HCHO values arrive in hundredths, so a raw 8 shows as 0.08.
            armCircleBar.setLevel_value(hchoConcentration / 100f, 1500L);
            navigationBar.setCenterTitleText(deviceName);
            if (sensorEvent != null) {
                // A nonzero voice status shows the mute marker.
                armCircleBar.setIsShowMute(sensorEvent.getVoiceStatus() == 0 ? false : true);
            } else {
                armCircleBar.setIsShowMute(false);
            }
        }
        // Created before updateAlarmState, which skips the alarm-count check while dataHelper is
        // null.
        dataHelper = new CoFormalinDataHelper(this, sensorStyle);
        updateAlarmState(sensorData);
        armCircleBar.setClearOnClistener(this);
        loadSensorData();
    }

    /**
     * Without a network only a toast appears; otherwise a clear request with 0 goes out for this
     * device and its outcome comes back through onResultReturn.
     */
    private void clearAlarm() {
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            ToastUtil.showToast(mContext.getString(R.string.network_canot_work));
        } else {
            if (deviceControlModel == null) {
                deviceControlModel = new ClearArmRequest(this);
                deviceControlModel.setEventDataListener(this);
            }
            deviceControlModel.clearArm(uid, deviceId, 0);
        }
    }

    /**
     * Applies a pushed reading only when its uid matches the shown device; unlike refreshStatus it
     * neither checks nor updates the gauge's timestamp tag.
     */
    public void onEventMainThread(SensorDataReportEvent sensorDataReportEvent) {
        if (sensorDataReportEvent != null && sensorDataReportEvent.getSensorData() != null
                && device != null) {
            SensorData sensorData = sensorDataReportEvent.getSensorData();
            if (sensorData.getUid().equals(device.getUid())) {
                updateAlarmState(sensorData);
                if (device.getDeviceType() == 66) {
                    int coConcentration = sensorData.getCoConcentration();
                    armCircleBar.setLevel_value(coConcentration);
                    armCircleBar.setIsShowMute(false);
                } else if (device.getDeviceType() == 65) {
                    int hchoConcentration = sensorData.getHchoConcentration();
                    armCircleBar.setLevel_value(hchoConcentration / 100f);
                }
            }
        }
    }

    /**
     * For type 65 the limit check runs before setArm(true), so isArm still holds the earlier
     * state: only a change from clear to alarmed adds to the count, and once three such changes
     * are counted every alarmed reading shows the manage text. A null reading changes nothing.
     */
    private void updateAlarmState(SensorData sensorData) {
        if (sensorData != null) {
            if (sensorData.getAlarmStatus() != 0) {
                if (device.getDeviceType() == 65) {
                    if (dataHelper != null && dataHelper.checkArmLimit(armCircleBar.isArm())) {
                        manageText.setVisibility(View.VISIBLE);
                    } else {
                        manageText.setVisibility(View.GONE);
                    }
                }
                armCircleBar.setArm(true);
            } else {
                armCircleBar.setArm(false);
                manageText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Updates only the mute marker, and only for a type 65 device whose uid matches the event's.
     */
    public void onEventMainThread(SensorReportEvent sensorReportEvent) {
        SensorEvent sensorEvent = sensorReportEvent.getSensorEvent();
        if (sensorReportEvent != null && sensorEvent != null && sensorEvent.getUid() != null) {
            if (device.getDeviceType() == 65 && sensorEvent.getUid().equals(device.getUid())) {
                if (sensorEvent.getVoiceStatus() == 0) {
                    armCircleBar.setIsShowMute(false);
                } else {
                    armCircleBar.setIsShowMute(true);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the settings screen started by onBarRightClick; a result flagged
        // isDeleteDevice closes this screen.
        if (requestCode == 1) {
            if (data != null) {
                boolean isDeleteDevice = data.getBooleanExtra("isDeleteDevice", false);
                if (isDeleteDevice) {
                    finish();
                    return;
                }
            }
        }
    }

    private void loadSensorData() {
        // Both loads report back through onLoadResult, but only the sensorDataLast completion
        // repaints the gauge.
        LoadTableManager.getInstance(getApplicationContext()).loadTable(buildLoadParam("sensorEvent"));
        LoadTableManager.getInstance(getApplicationContext()).loadTable(buildLoadParam("sensorDataLast"));
    }

    private LoadParam buildLoadParam(String tableName) {
        return LoadParam.getLoadDeviceSingleTableParam(mAppContext, familyId, deviceId, tableName, uid);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.formalin_manage:
                Intent intent = new Intent(this, FormalinFixActivity.class);
                intent.putExtra("deviceType", device.getDeviceType());
                startActivity(intent);
                break;
            case R.id.history_layout:
                Intent recordIntent = new Intent(this, SensorStatusRecordActivity.class);
                recordIntent.putExtra("device", device);
                startActivity(recordIntent);
                break;
        }
    }

    @Override
    public void onBarRightClick(View view) {
        Intent intent = new Intent(this, BaseDeviceSettingActivity.class);
        intent.putExtra("device", device);
        startActivityForResult(intent, 1);
    }

    @Override
    public void setColor(int color) {
        // Gauge callback that tints the status bar and the history label and icon with the gauge's
        // current color.
        applyStatusBarColor(color);
        historyTextView.setTextColor(color);
        historyImage.setColorFilter(color);
    }

    @Override
    public void onLevelClick() {
        // Opens the chart screen, passing the device and sensorStyle.
        Intent intent = new Intent(this, CoFormalinSensorChartActivity.class);
        intent.putExtra("device", device);
        intent.putExtra("style", sensorStyle);
        startActivity(intent);
    }

    @Override
    public void onClearClick() {
        clearAlarm();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in onCreate so neither the bus nor the load manager keeps
        // calling this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
        LoadTableManager.getInstance(getApplicationContext()).removeLoadListener(this);
    }

    @Override
    public void onLoadResult(LoadTarget loadTarget, boolean isSuccessful, int errorCode) {
        // Results are ignored once the screen is finishing or destroyed, and so is any failed,
        // errored or non-sensorDataLast load.
        if (isFinishingOrDestroyed()) {
            return;
        }

        if (errorCode == 0 && isSuccessful && loadTarget != null) {
            if ("sensorDataLast".equals(loadTarget.tableName)) {
                DebugLog.getCommAlt().info("Load finish,ready to refresh view.");
                if (sensorDataDao != null) {
                    SensorData sensorData = sensorDataDao.getSensorData(uid);
                    if (sensorData != null) {
                        if (sensorStyle == 1) {
                            int coConcentration = sensorData.getCoConcentration();
                            armCircleBar.setLevel_value(coConcentration);
                        } else if (sensorStyle == 2) {
                            int hchoConcentration = sensorData.getHchoConcentration();
                            armCircleBar.setLevel_value(hchoConcentration / 100f);
                        }
                        // Alarm state follows the reloaded reading only when it is at least as new
                        // as the one last shown, while the level above is set regardless; the
                        // manage text is not touched here.
                        Object tag = armCircleBar.getTag();
                        if (tag == null || (Integer) tag <= sensorData.getTimestamp()) {
                            armCircleBar.setTag(sensorData.getTimestamp());
                            armCircleBar.setArm(sensorData.getAlarmStatus() != 0);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResultReturn(BaseEvent event) {
        // A successful ClearArmEvent hides the mute marker and confirms with a toast; any nonzero
        // result shows its error code, whatever the event type.
        if (event != null) {
            if (event.getResult() == 0) {
                if (event instanceof ClearArmEvent) {
                    armCircleBar.setIsShowMute(false);
                    ToastUtil.showToast(getString(R.string.device_mute));
                }
            } else {
                ToastUtil.showErrorCode(event.getResult());
            }
        }
    }
}
