/*
 * Renders the presenter's device list as two kinds of row, device rows and spacer rows, telling
 * them apart by an empty device id. It keeps no list of its own and reads presenter.getDevices()
 * on every call, so notifyDataSetChanged is enough to show a list the presenter has swapped in.
 * Each device row shows an icon, a name, a divider line and an optional status label. The status
 * is looked up for that row from DeviceStatusDao on every bind, so status changes appear on the
 * next redraw without reloading the list.
 */
package com.zenlavex.homemate.device.home.otherdevice;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.util.DeviceDisplayUtil;
import com.zenlavex.homemate.view.custom.LineView;

import java.util.List;

/**
 * 其它设备adapter
 */
public class OtherDeviceAdapter extends BaseAdapter {
    private OtherDevicePresenter presenter;
    /**
     * Singleton status source, queried by device id each time a device row is bound.
     */
    private DeviceStatusDao deviceStatusManager;


    public OtherDeviceAdapter(OtherDevicePresenter presenter) {
        this.presenter = presenter;
        deviceStatusManager = DeviceStatusDao.getInstance();
    }

    @Override
    public int getCount() {
        List<Device> devices = presenter.getDevices();
        return devices != null ? devices.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        List<Device> devices = presenter.getDevices();
        return devices != null ? devices.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow a device when the list is
        // refreshed.
        return position;
    }

    /**
     * 设备ID为空的是分割项(1)，其余为设备项(0)
     */
    @Override
    public int getItemViewType(int position) {
        String deviceId = presenter.getDevices().get(position).getDeviceId();
        // The list view uses this value to pick which recycled view to pass back, so it must stay
        // within 0 to getViewTypeCount() - 1. Example: a row whose deviceId is "" or null is type
        // 1 and gets the spacer layout.
        return TextUtils.isEmpty(deviceId) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // One count for the device layout and one for the spacer; adding a new type value above
        // needs this raised too.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewTpe = getItemViewType(position);
        if (itemViewTpe == 0) {
            DeviceViewHolder deviceViewHolder = null;
            // Holder pattern: findViewById runs only when a new row is inflated, and recycled rows
            // reuse the holder kept in the tag. The type check above means a recycled view here
            // always came from this device branch.
            if (convertView == null) {
                deviceViewHolder = new DeviceViewHolder();
                convertView = View.inflate(parent.getContext(), R.layout.activity_other_device_item, null);
                deviceViewHolder.iconImageView = (ImageView) convertView.findViewById(R.id.iconImageView);
                deviceViewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
                deviceViewHolder.lineView = (LineView) convertView.findViewById(R.id.lineImageView);
                deviceViewHolder.sleepTextView = (TextView) convertView.findViewById(R.id.sleepView);
                convertView.setTag(deviceViewHolder);
            } else {
                deviceViewHolder = (DeviceViewHolder) convertView.getTag();
            }
            int iconId = 0;
            List<Device> devices = presenter.getDevices();
            Device device = devices.get(position);
            DeviceStatus deviceStatus = deviceStatusManager.getStatusByDeviceId(device.getDeviceId());
            iconId = DeviceDisplayUtil.getDeviceIconRes(device, false);
            String devicePrefs = device.getDeviceName();

            deviceViewHolder.iconImageView.setImageResource(iconId);
            deviceViewHolder.nameTextView.setText(devicePrefs);

            //根据当前设备位置的一下一个Item是否是分割线做相应调整,不是分割线时，显示分割线
            if (position + 1 < devices.size()) {
                String nextDeviceId = devices.get(position + 1).getDeviceId();
                if (TextUtils.isEmpty(nextDeviceId)) {
                    deviceViewHolder.lineView.setVisibility(View.GONE);
                } else {
                    deviceViewHolder.lineView.setVisibility(View.VISIBLE);
                }
            } else {
                deviceViewHolder.lineView.setVisibility(View.GONE);
            }

            //判断设备是否在线（设备类型为93且子设备类型为-2的设备不显示状态）
            if (deviceStatus == null
                    || deviceStatus.isOnline()
                    || (device.getDeviceType() == 93 && device.getSubDeviceType() == -2)) {
                if (deviceStatus == null) {
                    DebugLog.general().d("deviceStatus is null." + device);
                }
                deviceViewHolder.sleepTextView.setVisibility(View.GONE);
            } else {
                // Type 93 devices and those DeviceCapabilities reports as type 114 read as
                // offline; every other offline device reads as sleeping.
                if (device.getDeviceType() == 93
                        || DeviceCapabilities.getInstance().isType114Device(device)) {
                    deviceViewHolder.sleepTextView.setText(R.string.offline);
                } else {
                    deviceViewHolder.sleepTextView.setText(R.string.sleep);
                }
                deviceViewHolder.sleepTextView.setVisibility(View.VISIBLE);
            }
        } else {
            SpacingHolder spacingHolder = null;
            if (convertView == null) {
                // Spacer rows bind no data; the empty holder is only there so that every row view
                // carries a tag.
                spacingHolder = new SpacingHolder();
                convertView = View.inflate(parent.getContext(), R.layout.item_spacing_other_device, null);
                convertView.setTag(spacingHolder);
            } else {
                spacingHolder = (SpacingHolder) convertView.getTag();
            }
        }
        return convertView;
    }

    class DeviceViewHolder {
        ImageView iconImageView;
        TextView nameTextView, sleepTextView;
        LineView lineView;
    }

    class SpacingHolder {

    }
}
