package com.zenlavex.homemate.device.control;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.PopupWindow;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.PayloadData;
import com.zenlavex.homemate.callback.PropertyReportListener;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.device.setting.BaseDeviceSettingActivity;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.PropertyReportManager;
import com.zenlavex.homemate.model.control.DeviceControl;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;

/**
 * Base of a device's control page: the device from the "device" extra, a DeviceControl whose
 * results go to onControlResult/onControlFailed, the send feedback (circle or status animation),
 * the settings button and closing the page when the device is deleted.
 */
public class BaseControlActivity extends BaseActivity implements PropertyReportListener {
    protected Device device;
    protected String uid;
    protected String deviceId;
    protected String deviceName;
    protected int deviceType;
    /**
     * The page title: the device name.
     */
    protected String title;
    protected DeviceControl control;
    /**
     * Close the page when the device is deleted.
     */
    protected boolean isShouldFinish;
    /**
     * Show the device name in the NavigationBar on resume.
     */
    protected boolean needsTitle = true;
    /**
     * The right bar button opens menuPopup (settings, timing) instead of the settings page.
     */
    protected boolean showMoreMenu;
    /**
     * Leaving the page goes back to the previous screen rather than to the main screen.
     */
    protected boolean finishOnBack;
    protected PopupWindow menuPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDevice((Device) getIntent().getSerializableExtra("device"));
        control = new DeviceControl(mAppContext) {
            @Override
            public void onControlDeviceResult(String uid, String deviceId, int result) {
                if (!onControlResult(uid, deviceId, result) && result != 0) {
                    onControlFailed(uid, deviceId, result);
                }
            }
        };
        PropertyReportManager.getInstance(mAppContext).registerNewPropertyReportListener(this);
    }

    @Override
    public void onNewPropertyReport(Device reportDevice, DeviceStatus deviceStatus, PayloadData payloadData) {
        if (reportDevice != null && deviceStatus != null && reportDevice.getDeviceId().equals(deviceId)) {
            onDeviceStatusChanged(deviceId, deviceStatus.getOnline(), deviceStatus.getValue1(), deviceStatus.getValue2(),
                    deviceStatus.getValue3(), deviceStatus.getValue4(), 0, payloadData);
        }
    }

    /**
     * A property report of this page's device (stored before this is called; reports carry four
     * values, so value5 is 0).
     */
    public void onDeviceStatusChanged(String deviceId, int onLineStatus, int value1, int value2, int value3,
                                      int value4, int value5, PayloadData payloadData) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PropertyReportManager.getInstance(mAppContext).unregisterNewPropertyReportListener(this);
        control.stopProcessResult();
    }

    private void setDevice(Device device) {
        this.device = device;
        if (device != null) {
            uid = device.getUid();
            deviceId = device.getDeviceId();
            deviceName = device.getDeviceName();
            deviceType = device.getDeviceType();
            title = deviceName;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NavigationBar navigationBar = getNavigationBar();
        if (needsTitle && navigationBar != null && title != null) {
            navigationBar.setCenterTitleText(title);
        }
    }

    /**
     * Reloads the device when the device table changed; closes the page if it was deleted and
     * isShouldFinish is set.
     */
    @Override
    protected void onRefresh(ViewEvent event) {
        super.onRefresh(event);
        if (deviceId != null && isLoadedTables(event, "device")) {
            Device stored = DeviceDao.getInstance().getDeviceById(deviceId);
            if (stored == null) {
                if (isShouldFinish) {
                    finish();
                }
            } else {
                setDevice(stored);
            }
        }
    }

    protected NavigationBar getNavigationBar() {
        View view = findViewById(R.id.navigationBar);
        return view instanceof NavigationBar ? (NavigationBar) view : null;
    }

    /**
     * The circle that flashes when a command is sent; null when the page has none.
     */
    protected View getCircleView() {
        return null;
    }

    /**
     * The status view animated when a command is sent and the page shows no circle.
     */
    protected View getStatusView() {
        return null;
    }

    protected void showViewCircle() {
        View circle = getCircleView();
        if (circle != null) {
            ScaleAnimation animation = new ScaleAnimation(0.8f, 1.2f, 0.8f, 1.2f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(300);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(1);
            circle.startAnimation(animation);
        }
    }

    protected void showStatusAnimation() {
        View statusView = getStatusView();
        if (statusView != null) {
            AlphaAnimation animation = new AlphaAnimation(1f, 0.3f);
            animation.setDuration(300);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(1);
            statusView.startAnimation(animation);
        }
    }

    /**
     * A command is about to be sent: shows the send feedback.
     */
    public void onControlStart() {
        View circle = getCircleView();
        View statusView = getStatusView();
        if (circle != null && circle.getVisibility() == View.VISIBLE) {
            showViewCircle();
        } else if (statusView != null && statusView.getVisibility() == View.VISIBLE) {
            showStatusAnimation();
        }
    }

    /**
     * Result of a command sent through control. Returns true when the page handled it; otherwise a
     * failure goes to onControlFailed.
     */
    protected boolean onControlResult(String uid, String deviceId, int errorCode) {
        return false;
    }

    protected void onControlFailed(String uid, String deviceId, int errorCode) {
        ToastUtil.showErrorCode(errorCode);
    }

    @Override
    public void onBarRightClick(View view) {
        if (showMoreMenu) {
            showMenuPopup(view);
        } else {
            openDeviceSetting();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.settingsTextView) {
            if (menuPopup != null) {
                menuPopup.dismiss();
            }
            openDeviceSetting();
        }
    }

    /**
     * The "more" menu: settings and timing; taps go to onClick.
     */
    private void showMenuPopup(View anchor) {
        if (menuPopup == null) {
            View content = LayoutInflater.from(this).inflate(R.layout.popup_control_menu, null);
            content.findViewById(R.id.settingsTextView).setOnClickListener(this);
            content.findViewById(R.id.shareTextView).setOnClickListener(this);
            menuPopup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            menuPopup.setOutsideTouchable(true);
        }
        menuPopup.showAsDropDown(anchor);
    }

    private void openDeviceSetting() {
        if (device != null) {
            Intent intent = new Intent(this, BaseDeviceSettingActivity.class);
            intent.putExtra("device", device);
            startActivity(intent);
        }
    }
}
