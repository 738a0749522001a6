/*
 * Shows a grid of curtain and shade device types for the device passed in the "device" extra and
 * changes that device's type through the gateway when a different one is tapped. loadImageNames
 * builds one of three item sets and also sets model and limitedTypes, which onCreate reads
 * afterwards to style the grid. Tapping the current type sends nothing; tapping another sends
 * modifyDevice, and onModifyResult copies the new type into the device only on success before
 * finishWithResult runs. For type 118, finishWithResult first reloads the "deviceIr" table, and
 * onLoadResult then opens EditCustomBoxKeyActivity.
 */
package com.zenlavex.homemate.device.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Gateway;
import com.zenlavex.homemate.bo.ImageName;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.core.load.LoadParam;
import com.zenlavex.homemate.core.load.LoadTarget;
import com.zenlavex.homemate.core.load.table.LoadTableManager;
import com.zenlavex.homemate.dao.GatewayDao;
import com.zenlavex.homemate.device.bind.adapter.DeviceTypeAdapter;
import com.zenlavex.homemate.model.DeviceControlSender;
import com.zenlavex.homemate.util.ActivityJumper;
import com.zenlavex.homemate.util.IdWhitelist;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.util.VersionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:选择设备类型界面
 *
 */
public class SelectDeviceTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener, LoadTableManager.LoadTableListener {

    /**
     * Device to edit, taken from the intent; its type is overwritten only after the gateway
     * accepts the change, and it is returned under "device" as the result.
     */
    private Device device;
    /**
     * Type most recently chosen; onModifyResult and finishWithResult both read it, so it must be
     * set before modifyDevice is sent.
     */
    int deviceType = 0;

    private DeviceTypeAdapter adapter;


    /**
     * Filled once by loadImageNames and handed to DeviceTypeAdapter in onCreate.
     */
    private List<ImageName> imageNames = new ArrayList<ImageName>();
    private DeviceControlSender deviceUpdater;
    private View backgroundView;
    private View bottomLine;
    /**
     * Copied from the device in loadImageNames and checked against the whitelist both there and in
     * onCreate.
     */
    private String model = "";
    /**
     * Set to true by loadImageNames in the whitelisted-model and default branches and left false
     * for host-linked devices; when true, onCreate gives the screen a white background, hides the
     * bottom line and tells the adapter.
     */
    private boolean limitedTypes = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_device_type);

        device = (Device) getIntent().getSerializableExtra("device");

        backgroundView = findViewById(R.id.ll_bg);
        bottomLine = findViewById(R.id.view_bottom_line);

        GridView typeGv = (GridView) findViewById(R.id.type_gv);
        // Must run before limitedTypes and model are read below, because it is what sets them.
        loadImageNames();


        deviceType = device.getDeviceType();
        // The device's current type is passed in alongside the item list.
        adapter = new DeviceTypeAdapter(mContext, imageNames, device.getDeviceType());
        if (limitedTypes) {
            backgroundView.setBackgroundResource(R.color.white);
            bottomLine.setVisibility(View.GONE);
            // Only whitelisted models get two columns; the other limited set keeps the layout's
            // column count.
            if (isValidModel(model)) {
                int columns = 2;
                typeGv.setNumColumns(columns);
            }
            adapter.setLimitedTypes(limitedTypes);
        }
        typeGv.setAdapter(adapter);

        typeGv.setOnItemClickListener(this);
    }


    private void loadImageNames() {
        // These two items are used only by the host-linked branch.
        ImageName shade = new ImageName(34, R.drawable.scene_pic_open_window, R.string.device_type_CURTAIN_8);
        ImageName curtain = new ImageName(42, R.drawable.scene_pic_shutter, R.string.device_type_ROLLER_SHUTTERS_42);
        if (device != null) {
            model = device.getModel();
        }
        // Host-linked devices get two items with ids 34 and 42; whitelisted models get six, in the
        // order 35, 34, 109, 111, 4, 110; all others get 8, 42, 3, 39, 37 followed by a sixth
        // entry chosen by gateway version.
        if (DeviceCapabilities.isHostLinkedDevice(device)) {
            imageNames.add(shade);
            imageNames.add(curtain);
        } else if (isValidModel(model)) {
            ImageName shutter = new ImageName(109, R.drawable.btn_set_device_type_curtain, R.string.device_type_SCREEN_3);
            ImageName window = new ImageName(4, R.drawable.btn_set_device_type_shade, R.string.device_type_WINDOW_SHADES_4);
            ImageName curtainSmall = new ImageName(34, R.drawable.btn_set_device_type_window_curtain, R.string.device_type_CURTAIN_8);
            ImageName rollShutter = new ImageName(111, R.drawable.btn_set_device_type_rolling_shutter, R.string.device_type_ROLLING_GATE_39);
            ImageName closet = new ImageName(110, R.drawable.btn_set_device_type_push_window, R.string.device_type_CURTAIN_37);
            ImageName curtain15 = new ImageName(35, R.drawable.btn_set_device_type_shutter, R.string.device_type_CURTAIN_35);

            imageNames.add(curtain15);
            imageNames.add(curtainSmall);
            imageNames.add(shutter);
            imageNames.add(rollShutter);
            imageNames.add(window);
            imageNames.add(closet);

            limitedTypes = true;
        } else {
            ImageName shutter = new ImageName(3, R.drawable.icon_fr_curtains_selector, R.string.device_type_SCREEN_3);
            ImageName window = new ImageName(8, R.drawable.icon_fr_window_selector, R.string.device_type_CURTAIN_8);
            ImageName rollShutter = new ImageName(39, R.drawable.icon_fr_rolling_shutter_selector, R.string.device_type_ROLLING_GATE_39);
            ImageName closet = new ImageName(37, R.drawable.icon_fr_pushwindow_selector, R.string.device_type_CURTAIN_37);
            ImageName curtain15 = new ImageName(42, R.drawable.icon_fr_shutter_selector, R.string.device_type_ROLLER_SHUTTERS_42);
            ImageName customBox = new ImageName(118, R.drawable.icon_fr_controlbox_selector, R.string.device_set_ir_repeater_self_define);
            // Placeholder with -1 in every field; it fills the sixth slot when the custom box
            // entry is not offered, and onItemClick ignores taps on id -1.
            ImageName placeboderItem = new ImageName(-1, -1, -1);

            imageNames.add(window);
            imageNames.add(curtain15);
            imageNames.add(shutter);
            imageNames.add(rollShutter);
            imageNames.add(closet);
            // The gateway is looked up by the device's uid; when no gateway is found, the
            // placeholder is used, as with a gateway that fails the version check.
            String uid = device.getUid();
            Gateway gateway = GatewayDao.getInstance().getGateway(uid);
            // 网关版本不支持自定义控制盒时用占位项代替
            if (gateway != null) {
                if (VersionUtil.isAtLeast320(gateway.getSoftwareVersion())) {
                    imageNames.add(customBox);
                } else {
                    imageNames.add(placeboderItem);
                }
            } else {
                imageNames.add(placeboderItem);
            }

            limitedTypes = true;
        }

        // Sender is created once here; its callback reads deviceType and device when the gateway
        // answers.
        initDeviceUpdater();
    }

    private void initDeviceUpdater() {
        deviceUpdater = new DeviceControlSender(mContext) {
            @Override
            public void onModifyResult(String uid, long serial, int result) {
                super.onModifyResult(uid, serial, result);
                // 0 means accepted, so the device takes the chosen type before being returned; 277
                // shows a timeout toast; any other code is offered to showErrorIfNeeded first, and
                // showErrorCode runs only when that returns false.
                if (result == 0) {
                    device.setDeviceType(deviceType);
                    finishWithResult();
                } else if (result == 277) {
                    dismissDialog();
                    ToastUtil.showToast(getString(R.string.TIMEOUT));
                } else {
                    dismissDialog();
                    if (!ToastUtil.showErrorIfNeeded(result)) {
                        ToastUtil.showErrorCode(result);
                    }
                }
            }
        };
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Item id from the adapter; -1 marks the placeholder, so the tap is only logged.
        int type = (int) adapter.getItemId(position);
        if (type == -1) {
            DebugLog.getDeviceLogger().d("the item id " + type + " is invalid");
            return;
        } else {
            deviceType = (int) adapter.getItemId(position);
            // Re-selecting the current type sends no request: 118 opens the custom box key editor
            // and finishes without setting a result, and any other type returns the unchanged
            // device through finishWithResult.
            if (deviceType == device.getDeviceType()) {
                showDialog();
                if (deviceType == 118) {
                    ActivityJumper.jump(this, EditCustomBoxKeyActivity.class, device);
                    finish();
                } else {
                    finishWithResult();
                }
                return;
            }
        }
        // The selection changes before the request is sent; the local device takes the new type
        // only once the gateway accepts it (onModifyResult), so the device returned has it.
        adapter.setSelectedType(deviceType);
        showDialog();
        // All device fields are sent unchanged except the new type; the dialog stays up until
        // onModifyResult dismisses it or finishes.
        deviceUpdater.modifyDevice(device.getUid(), device.getUserName(), device.getDeviceName(), deviceType, device.getRoomId(), device.getIrDeviceId(), device.getDeviceId(), null);
    }

    private void finishWithResult() {

        // For 118 the activity registers for load results and reloads the family's "deviceIr"
        // table, leaving the dialog shown until onLoadResult; for any other type it returns
        // RESULT_OK with the device at once.
        if (deviceType == 118) {
            LoadTableManager.getInstance(mAppContext).addLoadListener(this);
            LoadTableManager.getInstance(mAppContext).loadTable(LoadParam.getLoadFamilySingleTableParam(mAppContext, familyId, "deviceIr"));
        } else {
            dismissDialog();
            Intent intent = new Intent();
            intent.putExtra("device", device);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private boolean isValidModel(String model) {
        // A model counts as valid only if it is in IdWhitelist's first list.
        return IdWhitelist.isInFirstList(model);
    }

    @Override
    public void onLoadResult(LoadTarget target, boolean isLoading, int resultCode) {
        // The dialog closes on every load result; the editor opens only for a successful load with
        // a target while the activity is still alive, a non-zero code shows an error, and a
        // successful load with a null target does nothing more.
        dismissDialog();
        if (!isFinishingOrDestroyed() && resultCode == 0 && target != null) {
            DebugLog.getLoadLogger().info(target.tableName + "读表完成");
            ActivityJumper.jump(this, EditCustomBoxKeyActivity.class, device);
            finish();
        } else if (resultCode != 0) {
            ToastUtil.showErrorCode(resultCode);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in finishWithResult, so a later load result no longer reaches
        // this activity.
        LoadTableManager.getInstance(ViHomeProApp.getGlobalContext()).removeLoadListener(this);
    }
}
