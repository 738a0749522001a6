/*
 * Lets the user pick a sub type for the current device from an icon grid and saves it to the
 * server. It can also rename the device after the chosen type. onCreate picks one of three
 * SensorTypeUtil tables by device kind, and the adapter draws a check mark on the entry equal to
 * selectedSubType. A tap either saves at once or first asks about renaming. saveSubDeviceType
 * writes the value onto device and sends the request. onResultReturn then either rolls the value
 * back on failure, or reloads the device, optionally calls modifyDevice with the chosen label, and
 * closes the screen.
 */
package com.zenlavex.homemate.device.manage.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.api.ClotheShorseControl;
import com.zenlavex.homemate.callback.EventDataListener;
import com.zenlavex.homemate.callback.ResultListener;
import com.zenlavex.homemate.common.appwidget.WidgetUpdateEvent;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.device.control.BaseControlActivity;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.SetSubDeviceTypeRequest;
import com.zenlavex.homemate.skin.theme.ThemeManager;
import com.zenlavex.homemate.util.DeviceDisplayUtil;
import com.zenlavex.homemate.util.SensorTypeUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;

import de.greenrobot.event.EventBus;

/**
 * Description :类型修改主界面
 */
public class SensorModifyTypeActivity extends BaseControlActivity
        implements AdapterView.OnItemClickListener, ResultListener, EventDataListener {
    private SensorTypeAdapter adapter;
    private NavigationBar navigationBar;
    private GridView gridView;
    /**
     * Three parallel arrays from one SensorTypeUtil table: icon, label string and sub type value
     * for each grid position. They must have equal lengths, because the adapter counts by
     * iconResIds and indexes all three with one position.
     */
    private int[] iconResIds;
    private int[] labelResIds;
    private int[] typeValues;
    private SetSubDeviceTypeRequest deviceControl;
    /**
     * Label of the tapped entry, used as the new device name when the rename is accepted.
     */
    private String selectedTypeName;
    /**
     * Set by the tap handler or the dialog before each save; onResultReturn reads it to decide
     * whether a modifyDevice call follows a successful save.
     */
    private boolean modifyName;
    /**
     * Sub type whose grid entry shows the check mark; -1 matches no entry until a value is known.
     */
    private int selectedSubType = -1;
    /**
     * Checked value before the last tap, restored when the save fails.
     */
    private int previousSubType = -1;
    /**
     * The device's stored sub type before the last save, written back onto device when the server
     * returns an error.
     */
    private int previousDeviceSubType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_device_type);
        navigationBar = (NavigationBar) findViewById(R.id.nbTitle);
        gridView = (GridView) findViewById(R.id.gview);
        // Without a device nothing is set up: the grid gets no adapter and deviceControl stays
        // null.
        if (device != null) {
            // Device type 93 uses table 1 in two columns and keeps the default title. A stored sub
            // type of 0 leaves selectedSubType at -1, so no entry is checked.
            if (device.getDeviceType() == 93) {
                gridView.setNumColumns(2);
                selectedSubType = device.getSubDeviceType() == 0 ? selectedSubType :
                        device.getSubDeviceType();
                int[][] arrays = SensorTypeUtil.getTypeArrays(1);
                iconResIds = arrays[0];
                labelResIds = arrays[1];
                typeValues = arrays[2];
            } else if (DeviceDisplayUtil.isSmartOutlet(device)) {
                selectedSubType = device.getSubDeviceType() == 0 ? 0 : device.getSubDeviceType();
                navigationBar.setCenterTitleText(getString(R.string.link_device));
                gridView.setNumColumns(3);
                int[][] arrays = SensorTypeUtil.getTypeArrays(2);
                iconResIds = arrays[0];
                labelResIds = arrays[1];
                typeValues = arrays[2];
            } else if (DeviceDisplayUtil.isLampOrSocket(device)) {
                selectedSubType = device.getSubDeviceType() == 0 ? 0 : device.getSubDeviceType();
                navigationBar.setCenterTitleText(getString(R.string.link_device));
                gridView.setNumColumns(3);
                int[][] arrays = SensorTypeUtil.getTypeArrays(3);
                iconResIds = arrays[0];
                labelResIds = arrays[1];
                typeValues = arrays[2];
            }
            adapter = new SensorTypeAdapter();
            gridView.setOnItemClickListener(this);
            gridView.setAdapter(adapter);
            // The request must exist before any tap can reach saveSubDeviceType.
            initController();
        }
    }

    private void initController() {
        // The activity is given to the request both in the constructor and as event listener, so
        // results come back to this activity.
        deviceControl = new SetSubDeviceTypeRequest(this);
        deviceControl.setEventDataListener(this);
    }

    /**
     * Redraws the grid on each view refresh event so the check marks follow the current
     * selectedSubType.
     */
    @Override
    protected void onRefresh(ViewEvent event) {
        super.onRefresh(event);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag was put on the icon view by getView and holds typeValues at this position.
        int subType = (int) view.findViewById(R.id.iconIv).getTag();
        // Tapping the entry that is already checked does nothing.
        if (subType != selectedSubType) {
            previousSubType = selectedSubType;
            adapter.notifyDataSetChanged();
            selectedSubType = subType;
            // Type 93 saves at once without renaming. Outlets and lamps or sockets do so only for
            // the last entry of their table. Every other choice goes through the rename dialog.
            if (device != null && device.getDeviceType() == 93) {
                modifyName = false;
                saveSubDeviceType(selectedSubType);
            } else if (DeviceDisplayUtil.isSmartOutlet(device) && (selectedSubType == typeValues[typeValues.length - 1])) {
                modifyName = false;
                saveSubDeviceType(selectedSubType);
            } else if (DeviceDisplayUtil.isLampOrSocket(device) && (selectedSubType == typeValues[typeValues.length - 1])) {
                modifyName = false;
                saveSubDeviceType(selectedSubType);
            } else {
                selectedTypeName = getString(labelResIds[position]);
                // selectedSubType returns to the old value while the dialog is open;
                // saveSubDeviceType sets it again once either button is pressed.
                selectedSubType = previousSubType;
                showModifyNameDialog(selectedTypeName, subType);
            }

        }
    }

    /**
     * The sub type is written onto device before the request, which sends the whole device.
     * onResultReturn cancels the progress bar.
     */
    private void saveSubDeviceType(int subType) {
        previousDeviceSubType = device.getSubDeviceType();
        device.setSubDeviceType(subType);
        selectedSubType = subType;
        deviceControl.setSubDeviceType(userName, device);
        navigationBar.showLoadProgressBar();
    }

    private void showModifyNameDialog(String oldName, final int subType) {
        final CustomizeDialog dialog = new CustomizeDialog(this);
        // Both buttons save the chosen sub type. The first keeps the current name. The second sets
        // modifyName, so a successful save is followed by renaming the device to oldName, the
        // tapped label.
        dialog.showIgnoreAndYesTwoBtnDialog(String.format(getString(R.string.ask_modify_name), oldName),
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        modifyName = false;
                        dialog.dismiss();
                        saveSubDeviceType(subType);
                    }
                }, new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        modifyName = true;
                        dialog.dismiss();
                        saveSubDeviceType(subType);
                    }
                });
    }

    /**
     * Draws one cell per position of the three parallel arrays. getItem and getItemId carry no
     * data, because a cell is identified by the sub type tag on its icon.
     */
    class SensorTypeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return iconResIds.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a cell only when no recycled view is offered, and caches its three child
            // views in a ViewHolder stored as the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SensorModifyTypeActivity.this).inflate(R.layout.item_sensor_type, null);
                holder.typeText = (TextView) convertView.findViewById(R.id.typeTV);
                holder.checkView = (ImageView) convertView.findViewById(R.id.checkIv);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iconIv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // onItemClick reads this tag back to learn the tapped sub type.
            holder.iconView.setTag(typeValues[position]);
            holder.iconView.setImageResource(iconResIds[position]);
            holder.typeText.setText(labelResIds[position]);
            // When selectedSubType is a panel type, it is replaced by the third value of the
            // table, so that entry is the one checked.
            if (DeviceCapabilities.isPanelType(selectedSubType)) {
                selectedSubType = typeValues[2];
            }
            holder.checkView.setImageDrawable(ThemeManager.getInstance().getCheckIcon(SensorModifyTypeActivity.this));
            // Only the cell whose value equals selectedSubType shows the themed check icon.
            holder.checkView.setVisibility(selectedSubType == typeValues[position] ? View.VISIBLE : View.GONE);
            return convertView;
        }

        class ViewHolder {
            TextView typeText;
            ImageView checkView;
            ImageView iconView;
        }
    }

    @Override
    public void onResultReturn(BaseEvent event) {
        navigationBar.cancelLoadProgressBar();
        // Result 0 counts as success; any other code takes the rollback branch.
        if (event.getResult() == 0) {
            if (device != null) {
                // Replaces the in-memory device with the one DeviceDao returns for the same id;
                // the later checks and modifyDevice use this instance.
                device = DeviceDao.getInstance().getDeviceById(device.getDeviceId());
                // Outlets and lamps or sockets also post a widget update and a "device" view
                // event.
                if (DeviceDisplayUtil.isSmartOutlet(device) || DeviceDisplayUtil.isLampOrSocket(device)) {
                    EventBus.getDefault().post(new WidgetUpdateEvent(0));
                    ViewEvent.postViewEvent("device");
                }
                if (modifyName) {
                    // Renames the device to the chosen label and passes its other fields as read
                    // from device. The screen closes only when this second call returns 0;
                    // otherwise it stays open and shows the error.
                    ClotheShorseControl.modifyDevice(userName, device.getUid(),
                            device.getDeviceId(), selectedTypeName, device.getDeviceType(),
                            device.getRoomId(), device.getIrDeviceId(), null, new ResultListener() {
                                @Override
                                public void onResultReturn(BaseEvent event) {
                                    if (event.getResult() == 0) {
                                        if (DeviceDisplayUtil.isSmartOutlet(device) || DeviceDisplayUtil.isLampOrSocket(device)) {
                                            EventBus.getDefault().post(new WidgetUpdateEvent(0));
                                            ViewEvent.postViewEvent("device");
                                        }
                                        finish();
                                    } else {
                                        adapter.notifyDataSetChanged();
                                        navigationBar.cancelLoadProgressBar();
                                        showResultError(event.getResult());
                                    }
                                }
                            }
                    );
                } else {
                    finish();
                }

            }
        } else {
            // Puts both the check mark and the device's sub type back to their values from before
            // the failed save.
            selectedSubType = previousSubType;
            device.setSubDeviceType(previousDeviceSubType);
            adapter.notifyDataSetChanged();
            navigationBar.cancelLoadProgressBar();
            showResultError(event.getResult());
        }
    }

    private void showResultError(int result) {
        // For a device that DeviceCapabilities does not report as supported, error code 8 is shown
        // as code 373 instead.
        if (!DeviceCapabilities.getInstance().isSupportedDevice(device) && result == 8) {
            result = 373;
        }
        ToastUtil.showErrorCode(result);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // deviceControl is null when onCreate had no device and never created the request.
        if (deviceControl != null) {
            deviceControl.stopProcessResult();
        }
    }
}
