package com.zenlavex.homemate.device.smartlock.ble;

import com.zenlavex.homemate.bo.DoorUserBind;
import com.zenlavex.homemate.dao.PreferenceManager2;
import com.zenlavex.homemate.device.smartlock.BaseLockRecordSettingFragment;

import java.util.List;

/**
 * Record settings of a Bluetooth lock: its members are the lock's door users.
 */
public class BleLockRecordSettingFragment extends BaseLockRecordSettingFragment {

    @Override
    protected List<DoorUserBind> getMembers() {
        return PreferenceManager2.getInstance().getDoorUserBinds(device.getExtAddr());
    }
}
