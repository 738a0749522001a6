package com.zenlavex.homemate.device.smartlock.ble;

import com.zenlavex.homemate.bo.DoorUserBind;
import com.zenlavex.homemate.dao.DoorUserBindDao;
import com.zenlavex.homemate.device.smartlock.BaseLockRecordSettingFragment;

import java.util.List;

/**
 * Record settings of a Bluetooth lock: its members are the lock's door users.
 */
public class BleLockRecordSettingFragment extends BaseLockRecordSettingFragment {

    @Override
    protected List<DoorUserBind> getMembers() {
        return DoorUserBindDao.getInstance().getDoorUserBinds(device.getExtAddr());
    }
}
