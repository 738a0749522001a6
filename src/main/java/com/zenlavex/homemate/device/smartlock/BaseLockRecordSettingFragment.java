/*
 * Builds a checklist of a lock's members and writes one on/off device setting per member.
 * onCreateView reads the "device" argument and asks the subclass for members through getMembers.
 * It looks up each member's "record_<authorizedId>" setting in DeviceSettingDao and hands the
 * members whose value is "0" to the adapter as its selected users. save later turns the adapter's
 * selection back into values, sends them with DeviceParamSetter, and closes the hosting
 * LockRecordSettingActivity when the send succeeds.
 */
package com.zenlavex.homemate.device.smartlock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceSetting;
import com.zenlavex.homemate.bo.DoorUserBind;
import com.zenlavex.homemate.common.BaseFragment;
import com.zenlavex.homemate.dao.DeviceSettingDao;
import com.zenlavex.homemate.device.smartlock.ble.DoorUserAdapter;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.DeviceParamSetter;
import com.zenlavex.homemate.callback.EventDataListener;
import com.zenlavex.homemate.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Whose records of a lock ("device") the family sees: every member is ticked unless its
 * "record_<authorizedId>" setting of the device is 0. save() sends the ticks as device settings.
 */
public abstract class BaseLockRecordSettingFragment extends BaseFragment {
    private List<DoorUserBind> members;
    private DoorUserAdapter adapter;

    /**
     * @return the lock's members (authorizedId and name)
     */
    protected abstract List<DoorUserBind> getMembers();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_lock_record_setting, container, false);
        // Must be set before getMembers runs, since a subclass may read device there, as
        // SmartLockRecordSettingFragment does.
        device = (Device) getArguments().getSerializable("device");
        members = getMembers();
        List<DoorUserBind> hidden = new ArrayList<>();
        for (DoorUserBind member : members) {
            DeviceSetting setting = DeviceSettingDao.getInstance().findByDeviceIdAndParamId(device.getDeviceId(),
                    "record_" + member.getAuthorizedId());
            // A missing setting counts like any value other than "0", so that member is left out
            // of the selection.
            if (setting != null && "0".equals(setting.getParamValue())) {
                hidden.add(member);
            }
        }
        adapter = new DoorUserAdapter(getActivity(), members, R.layout.item_select_scene);
        adapter.setSelectedUsers(hidden);
        ((ListView) layout.findViewById(R.id.lv_members)).setAdapter(adapter);
        return layout;
    }

    /**
     * Needs onCreateView to have run first, as it reads members and adapter. Each member gets 0
     * when selected and 1 otherwise; with ids 3 and 5 and only 5 selected, the map is {record_3=1,
     * record_5=0}.
     */
    public void save() {
        Map<String, Integer> params = new HashMap<>();
        for (DoorUserBind member : members) {
            params.put("record_" + member.getAuthorizedId(), adapter.getSelectedUsers().contains(member) ? 0 : 1);
        }
        // The host must be a LockRecordSettingActivity, or this cast throws.
        final LockRecordSettingActivity activity = (LockRecordSettingActivity) getActivity();
        activity.showLoading();
        DeviceParamSetter setter = new DeviceParamSetter(mAppContext);
        setter.setEventDataListener(new EventDataListener() {
            @Override
            public void onResultReturn(BaseEvent event) {
                activity.hideLoading();
                if (event != null && event.isSuccess()) {
                    activity.finish();
                } else {
                    // With no event at all, error code 1 is shown; otherwise the event's own
                    // result code is shown.
                    ToastUtil.showErrorCode(event == null ? 1 : event.getResult());
                }
            }
        });
        setter.setParams(device.getUid(), userName, device.getDeviceId(), params);
    }
}
