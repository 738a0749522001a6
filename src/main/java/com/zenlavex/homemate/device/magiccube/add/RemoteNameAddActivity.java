/*
 * Asks for a name for a new remote and registers it as a device. On save it checks the network and
 * a non-empty name, then calls ClotheShorseControl.addDevice with the device type from the intent,
 * the room and address of the current device, a timestamp sort number and the remark "-1". When
 * the result code is 0 it shows success, opens RemoteLearnActivity with the returned Device, posts
 * a MagicCubeRefreshEvent and finishes; any other code is shown as an error.
 */
package com.zenlavex.homemate.device.magiccube.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.device.control.BaseControlActivity;
import com.zenlavex.homemate.device.magiccube.MagicCubeRefreshEvent;
import com.zenlavex.homemate.device.magiccube.irlearn.RemoteLearnActivity;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.api.ClotheShorseControl;
import com.zenlavex.homemate.callback.ResultListener;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.EditTextWithCompound;
import com.zenlavex.homemate.view.custom.NavigationBar;

import de.greenrobot.event.EventBus;

/**
 * 添加遥控器
 */
public class RemoteNameAddActivity extends BaseControlActivity {
    private NavigationBar navigationBar;
    private EditTextWithCompound nicknameEditText;
    private Button saveButton;
    /**
     * Chooses the title; read from the intent, default true.
     */
    private boolean isAddCustomRemote = true;
    /**
     * Type for the new device, taken from the intent; -1 when the extra is absent.
     */
    private int deviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_nickname);
        isShouldFinish = true;
        // Views must be looked up before setListeners attaches its handler to saveButton.
        initViews();
        setListeners();
    }

    private void initViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        nicknameEditText = (EditTextWithCompound) findViewById(R.id.userNicknameEditText);
        nicknameEditText.setNeedRestrict(false);
        isAddCustomRemote = getIntent().getBooleanExtra("is_add_custom_remote_control", true);
        // Names are capped at 32 characters.
        nicknameEditText.setMaxLength(32);
        saveButton = (Button) findViewById(R.id.saveButton);
        if (isAddCustomRemote) {
            navigationBar.setCenterTitleText(getString(R.string.magiccube_custom_remote));
        } else {
            navigationBar.setCenterTitleText(getString(R.string.device_set_add_remote));
        }
        nicknameEditText.setHint(R.string.DEVICE_NAME_IR_NULL);
        saveButton.setText(R.string.next);
        deviceType = getIntent().getIntExtra("deviceType", -1);

        // For a uid that DeviceCapabilities reports as controllable, the input filter is turned
        // off.
        if (DeviceCapabilities.getInstance().isControllableUid(uid)) {
            nicknameEditText.isNeedFilter(false);
        }
    }

    private void setListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes first, so nothing is sent and no dialog opens while
                // offline.
                if (!NetUtils.isNetworkAvailable(RemoteNameAddActivity.this)) {
                    ToastUtil.showToastResIdWithDuration(R.string.network_canot_work, Toast.LENGTH_SHORT);
                    return;
                }
                String deviceName = nicknameEditText.getText().toString();
                if (StringUtil.isEmpty(deviceName)) {
                    ToastUtil.showToastResId(R.string.device_set_input_devicename_hint);
                } else {
                    // With no current device the remote is added with an empty room id and address.
                    String roomId = device != null ? device.getRoomId() : "";
                    String extAddr = device != null ? device.getExtAddr() : "";
                    // sortNum is the current time in whole seconds, e.g. 12345678 ms becomes
                    // "12345"; the remark is always "-1".
                    addRemote(uid, userName, deviceName, deviceType, roomId,
                            String.valueOf(System.currentTimeMillis() / 1000), extAddr, "-1");
                }
            }
        });
    }

    private void addRemote(String uid, String userName, String deviceName, int deviceType, String roomId
            , String sortNum, String extAddr, String remark) {
        // The progress dialog opens before the request and is dismissed first in the callback, so
        // it closes on success and on error alike.
        showDialog();
        ClotheShorseControl.addDevice(userName, uid, deviceType, deviceName, roomId, sortNum, extAddr, remark
                , false, new ResultListener.AddDeviceCallback() {
                    @Override
                    public void onResult(BaseEvent result, Object object) {
                        dismissDialog();
                        // A result of 0 means success; any other code is shown through
                        // showErrorCode and the screen stays open for another try.
                        if (result.getResult() == 0) {
                            if (result.getResult() == 0) {
                                ToastUtil.showToast(getString(R.string.allone_device_add)
                                        + getString(R.string.SUCCESS));
                                Intent intent = new Intent(RemoteNameAddActivity.this,RemoteLearnActivity.class);
                                // The callback's object is cast to the new Device and handed to
                                // the learning screen along with is_start_learn set to true.
                                intent.putExtra("device",(Device) object);
                                intent.putExtra("is_start_learn",true);
                                startActivity(intent);
                                // The refresh event is posted on the default EventBus for any
                                // subscriber, then this screen finishes so back navigation does
                                // not return to it.
                                EventBus.getDefault().post(new MagicCubeRefreshEvent());
                                finish();
                            } else {
                                ToastUtil.showErrorCode(result.getResult());
                            }
                        } else {
                            ToastUtil.showErrorCode(result.getResult());
                        }
                    }
                });
    }
}
