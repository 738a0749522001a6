/*
 * Screen for naming a device and choosing its room. It opens either with a single device extra or,
 * for the XiaoOu add-device scheme, with a list of newly added devices. Saving takes one of two
 * routes: alarm-type devices go through alarmHostListener and all others through
 * deviceUpdater.modifyDevice, and each callback dismisses the progress dialog and moves on.
 * Picking a room also calls modifyDevice at once. The returnToMain flag and previousRoomId are
 * shared by save, the room popup and onModifyResult: they tell the callback whether a result came
 * from a name save or a room change, and which room to restore if it fails.
 */
package com.zenlavex.homemate.device.manage;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Floor;
import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.RoomDao;
import com.zenlavex.homemate.device.danale.CameraModelUtils;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.CountrySaveTask;
import com.zenlavex.homemate.model.DeviceControlSender;
import com.zenlavex.homemate.prefs.RoomStore;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.skin.theme.ThemeManager;
import com.zenlavex.homemate.user.family.authority.device.AddAlarmHostFinishActivity;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.EditTextWithCompound;
import com.zenlavex.homemate.view.popup.DeviceSetSelectRoomPopup;
import com.tencent.stat.StatService;

import java.util.List;

/**
 * 设备名称页面编辑.
 */

public class DeviceSettingActivity extends BaseActivity {

    private static final String TAG = DeviceSettingActivity.class.getSimpleName();

    private TextView addDeviceTipView;
    /**
     * 选择房间
     */
    private TextView roomTextView;
    private TextView roomNameTextView;
    /**
     * 输入设备名
     */
    private EditTextWithCompound deviceNameEditText;

    private Device device;

    private DeviceControlSender deviceUpdater;

    private DeviceSetSelectRoomPopup selectRoomPopup;
    /**
     * 是否返回主页面
     */
    private boolean returnToMain;

    /**
     * 选择房间前设备所在的房间
     */
    private String previousRoomId;

    private List<Device> addSuccessDevices;

    private View deviceNameLayout;

    private String deviceTypeName;//设备type对应的名字

    private String addDeviceScheme;//添加设备类型

    /**
     * 保存报警模块监听器
     */
    private CountrySaveTask alarmHostListener = new CountrySaveTask(this) {
        @Override
        public void onResult(String uid, long serial, int result) {
            dismissDialog();
            if (result == 0) {
                if (DeviceCapabilities.getInstance().isType113Device(device)) {
                    Intent intent = new Intent(DeviceSettingActivity.this, AddAlarmHostFinishActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    DebugLog.getCommAlt().warn(uid + "不是报警网关，跳转到首页");
                    ActivityStack.getInstance().finishActivitiesExcept(MainActivity.class.getName());
                }
            } else if (result == 277) {
                ToastUtil.showToast(getString(R.string.TIMEOUT));
            } else {
                ToastUtil.showErrorCode(result);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_setting_activity);
        Intent intent = getIntent();
        // A missing scheme becomes an empty string, so the XiaoOu checks here and in save() always
        // receive a non-null value.
        addDeviceScheme = intent.getStringExtra("add_device_scheme");
        if (addDeviceScheme == null) {
            addDeviceScheme = "";
        }
        device = (Device) intent.getSerializableExtra("device");
        DebugLog.getComm().debug("device: " + device);
        deviceTypeName = getIntent().getStringExtra("deviceTypeName");
        if (deviceTypeName == null) {
            deviceTypeName = "";
        }

        // The XiaoOu scheme builds the views from the add_success_device_list extra. Every other
        // entry needs the device extra; initViews repeats the null check and returns early once
        // finish() has been called.
        if (CameraModelUtils.isXiaoOuModel(addDeviceScheme)) {
            initAddDeviceViews();
        } else {
            if (device == null) {
                finish();
            }
            initViews();
        }

        // The sender is built after either view setup, and showRoomSelectPopup builds a new one
        // again before each room change.
        initDeviceUpdater();
    }

    /**
     * 设置设备控制协议回调接口.
     */
    private void initDeviceUpdater() {
        deviceUpdater = new DeviceControlSender(mAppContext) {

            @Override
            public void onModifyResult(String uid, long serial, int result) {
                DebugLog.getComm().debug("result:" + result);
                dismissDialog();
                // A failed room change (returnToMain false) puts back the room id written in
                // onSelect, so the local device returns to its earlier room. A failed name save
                // leaves the device unchanged.
                if (result != 0) {
                    if (!returnToMain) {
                        device.setRoomId(previousRoomId);
                    }
                    ToastUtil.showErrorCode(result);
                    return;
                }
                if (DeviceCapabilities.getInstance().isType43Device(device)) {
                    // 统计添加完成后的保存.
                    StatService.trackCustomKVEvent(mAppContext, getString(R.string.MTAClick_AddCoCo_AddSuccessfully_Save), null);
                }
                // On success, the device's current room is stored as the family's room choice and
                // a "floor" view event is posted. The room label is then refreshed from the local
                // room table.
                RoomStore.saveRoomForFamily(DeviceSettingActivity.this, userId, familyId, device.getRoomId());
                ViewEvent.postViewEvent("floor");
                Room room = RoomDao.getInstance().getRoom(device.getRoomId());
                if (room != null && roomNameTextView != null) {
                    roomNameTextView.setText(room.getRoomName());
                }
                // Only a name save (returnToMain true) leaves for MainActivity on tab 0; a room
                // change keeps the user on this screen.
                if (returnToMain) {
                    Intent intent = new Intent(DeviceSettingActivity.this, MainActivity.class);
                    intent.putExtra("tab", 0);
                    startActivity(intent);
                    finish();
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Back runs the full save instead of closing, so with no network or an empty name the
        // screen stays open and shows a toast.
        save(null);
    }

    private void initViews() {
        roomTextView = (TextView) findViewById(R.id.tvRoom);
        roomNameTextView = (TextView) findViewById(R.id.tvRoomName);
        deviceNameEditText = (EditTextWithCompound) findViewById(R.id.deviceNameEditText);
        deviceNameEditText.setRightfulBackgroundDrawable(getResources().getDrawable(R.color.white));
        if (device == null) {
            finish();
            return;
        }
        String deviceName = device.getDeviceName();
        // Hub models turn off the edit text's name restriction. Every name is capped at 32
        // characters, and the cursor is placed after the existing name.
        if (DeviceCapabilities.getInstance().isHubUid(device.getModel())) {
            deviceNameEditText.setNeedRestrict(false);
        }

        roomTextView.setOnClickListener(this);
        roomNameTextView.setOnClickListener(this);
        deviceNameEditText.setText(deviceName + "");
        deviceNameEditText.setMaxLength(32);
        deviceNameEditText.setSelection(deviceNameEditText.length());

        // The room label comes from the local room table; an unknown room id leaves the layout's
        // default text.
        Room room = RoomDao.getInstance().getRoom(device.getRoomId());
        if (room != null) {
            roomNameTextView.setText(room.getRoomName());
        }

        // This must run after the room views are found, because it hides them for device type 113.
        hideRoomViews();

        addDeviceTipView = (TextView) findViewById(R.id.addDeviceTip);
        // The themed tip icon replaces the layout default only when a topic color is configured.
        if (!StringUtil.isEmpty(AppSettingUtil.getTopicColor())) {
            Drawable drawable = ThemeManager.getInstance().getTipDrawable(mContext);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            addDeviceTipView.setCompoundDrawables(null, drawable, null, null);
        }
    }

    /**
     * 隐藏房间信息
     */
    private void hideRoomViews() {
        // Type 113 shows no room row, so the room label, the room name and the divider line are
        // all hidden.
        if (device != null && device.getDeviceType() == 113) {
            roomTextView.setVisibility(View.GONE);
            roomNameTextView.setVisibility(View.GONE);
            findViewById(R.id.line).setVisibility(View.GONE);
        }
    }

    /**
     * 保存按钮点击方法
     *
     * @param view
     */
    public void save(View view) {
        // The branches are checked in order. Offline stops with a toast; a XiaoOu add of more than
        // one device skips naming and goes to MainActivity; otherwise the typed name must be
        // non-empty. Example: a XiaoOu add of 3 devices finishes straight to the main screen,
        // while a single device falls through to the name path, with device taken from the list.
        if (!NetUtils.isNetworkAvailable(this)) {
            ToastUtil.showToast(getString(R.string.net_not_connect));
        } else if (CameraModelUtils.isXiaoOuModel(addDeviceScheme) && addSuccessDevices != null && addSuccessDevices.size() > 1) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            String name = deviceNameEditText.getText().toString();
            if (TextUtils.isEmpty(name)) {
                ToastUtil.showToast(getString(R.string.device_setting_name_empty));
            } else {
                // device stays null when neither the extra nor a one-item list supplied one; then
                // no dialog is shown and nothing is sent.
                if (device != null) {
                    showDialogNow();
                    // Alarm-type device types save through alarmHostListener with userName.
                    // returnToMain is not set here because that listener does its own navigation.
                    if (DeviceCapabilities.getInstance().isType44Or45Or113Or114(device.getDeviceType())) {
                        alarmHostListener.save(userName, device.getUid(), name);
                    } else {
                        // The flag is set before the request so that onModifyResult navigates home
                        // on success. A null IR device id is sent as "0".
                        returnToMain = true;
                        deviceUpdater.modifyDevice(device.getUid(), UserPrefs.getLastLoginUserName(this), name, device.getDeviceType(),
                                device.getRoomId(), device.getIrDeviceId() == null ? "0" : device.getIrDeviceId(), device.getDeviceId(), null);
                    }
                }
            }
        }
    }

    private void initAddDeviceViews() {
        addDeviceTipView = (TextView) findViewById(R.id.addDeviceTip);
        if (!StringUtil.isEmpty(AppSettingUtil.getTopicColor())) {
            Drawable drawable = ThemeManager.getInstance().getTipDrawable(mContext);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            addDeviceTipView.setCompoundDrawables(null, drawable, null, null);
        }

        deviceNameLayout = findViewById(R.id.deviceNameLinearLayout);//输入名称的布局
        Button saveButton = (Button) findViewById(R.id.saveButton);

        deviceNameEditText = (EditTextWithCompound) findViewById(R.id.deviceNameEditText);
        deviceNameEditText.setRightfulBackgroundDrawable(getResources().getDrawable(R.color.white));
        roomTextView = (TextView) findViewById(R.id.tvRoom);
        roomNameTextView = (TextView) findViewById(R.id.tvRoomName);

        roomTextView.setOnClickListener(this);
        roomNameTextView.setOnClickListener(this);

        // The list decides the layout. Exactly one device becomes device and is edited as in
        // initViews. More than one hides the name field, shows the count in the tip and relabels
        // the button. A null or empty list leaves the layout as inflated.
        addSuccessDevices = (List<Device>) getIntent().getSerializableExtra("add_success_device_list");

        if (addSuccessDevices != null && addSuccessDevices.size() == 1) {
            device = addSuccessDevices.get(0);
            saveButton.setText(R.string.save);
            String deviceName = device.getDeviceName();
            if (DeviceCapabilities.getInstance().isHubUid(device.getModel())) {
                deviceNameEditText.setNeedRestrict(false);
            }
            deviceNameEditText.setText(deviceName + "");
            deviceNameEditText.setMaxLength(32);
            deviceNameEditText.setSelection(deviceNameEditText.length());
        } else if (addSuccessDevices != null && addSuccessDevices.size() > 1) {
            // For example, with 3 devices the count is passed as the string "3" into
            // add_danale_device_n.
            addDeviceTipView.setText(getString(R.string.add_danale_device_n, addSuccessDevices.size() + ""));
            deviceNameLayout.setVisibility(View.GONE);
            saveButton.setText(R.string.finish);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The room caption and the room name both open the same popup.
        switch (v.getId()) {
            case R.id.tvRoom:
            case R.id.tvRoomName:
                showRoomSelectPopup();
                break;
        }
    }

    private void hideSoftInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes the keyboard so it does not cover the room popup.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 选择房间的弹出框
     */
    private void showRoomSelectPopup() {
        // A new sender is created each time the popup opens, replacing the one built in onCreate.
        initDeviceUpdater();
        hideSoftInput(deviceNameEditText);
        // The popup is built once and reused; its callback reads the device field at the moment a
        // room is selected.
        if (selectRoomPopup == null) {
            selectRoomPopup = new DeviceSetSelectRoomPopup(mContext, device.getUid()) {

                @Override
                public void onSelect(Floor floor, Room myRoom) {
                    DebugLog.getCommAlt().debug("floor:" + floor + ",room:" + myRoom);
                    // If no room is chosen, an empty room id is sent.
                    String roomId = "";
                    if (myRoom != null) {
                        roomId = myRoom.getRoomId();
                    }
                    // The old room is saved before it is overwritten so that a failed
                    // onModifyResult can restore it. returnToMain false keeps the user here after
                    // success. The stored device name is sent, not any unsaved text in the edit
                    // field.
                    previousRoomId = device.getRoomId();
                    device.setRoomId(roomId);
                    showDialog();
                    returnToMain = false;
                    deviceUpdater.modifyDevice(device.getUid(), userName, device.getDeviceName(), device.getDeviceType(), device.getRoomId(), device.getIrDeviceId(),
                            device.getDeviceId(), null);
                }
            };
        }
        // The current room id is passed so the popup opens on the device's present room.
        selectRoomPopup.show(device.getRoomId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 144 reopens the room popup.
        if (requestCode == 144) {
            showRoomSelectPopup();
        }
    }

}
