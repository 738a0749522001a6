/*
 * Shows one row per device with its name and a switch for that device's type-1 message push
 * setting in the current family. Each getView reads the setting from MessagePushDao, or builds an
 * unsaved one with isPush 0 when none is stored. It puts that setting on the switch as its tag so
 * the shared listener can tell which device and setting changed. The switch is on exactly when
 * isPush is 0.
 */
package com.zenlavex.homemate.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.MessagePush;
import com.zenlavex.homemate.dao.MessagePushDao;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.view.custom.SwitchButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The timing reminder switch of each device: a row per device whose switch carries the device's
 * push setting (type 1; isPush 0 is on, as when none is stored) as its tag.
 */
public class UpgradeInfoFilter extends BaseAdapter {
    private final Context context;
    private final SwitchButton.OnSwitchButtonOnOffListener listener;
    /**
     * Never null: setDevices replaces a null list with an empty one, so getCount returns 0 instead
     * of failing.
     */
    private List<Device> devices = new ArrayList<>();

    public UpgradeInfoFilter(Context context, SwitchButton.OnSwitchButtonOnOffListener listener, List<Device> devices) {
        this.context = context;
        this.listener = listener;
        setDevices(devices);
    }

    public void setDevices(List<Device> devices) {
        this.devices = devices != null ? devices : new ArrayList<Device>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Device getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_timing_message_setting, parent, false);
        }
        Device device = devices.get(position);
        String familyId = FamilyManager.getCurrentFamilyId();
        // The setting is read from the DAO on every bind, not cached, so a redrawn row shows
        // whatever is stored at that moment.
        MessagePush push = new MessagePushDao().queryMessagePush(familyId, device, 1);
        // With no stored row the default is on: a device never set gets isPush 0, so its switch
        // starts on. This object is only placed on the tag here, never saved.
        if (push == null) {
            push = new MessagePush();
            push.setUserId(UserPrefs.getCurrentUserId(context));
            push.setFamilyId(familyId);
            push.setTaskId(device.getDeviceId());
            push.setType(1);
            push.setIsPush(0);
        }
        ((TextView) convertView.findViewById(R.id.tv_device_name)).setText(device.getDeviceName());
        SwitchButton switchButton = (SwitchButton) convertView.findViewById(R.id.sb_timing_remind);
        // Tag and listener are set on every bind because convertView may be a recycled row that
        // still holds another device's setting.
        switchButton.setTag(push);
        switchButton.setIsOn(push.getIsPush() == 0, false);
        switchButton.setOnSwitchButtonOnOffListener(listener);
        return convertView;
    }
}
