/*
 * Supplies the base record settings screen with members from DoorUserManager.
 */
package com.zenlavex.homemate.device.smartlock;

import com.zenlavex.homemate.bo.DoorUserBind;
import com.zenlavex.homemate.bo.DoorUserData;
import com.zenlavex.homemate.dao.DoorUserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Record settings of a lock that lists its own door users.
 */
public class SmartLockRecordSettingFragment extends BaseLockRecordSettingFragment {

    @Override
    protected List<DoorUserBind> getMembers() {
        List<DoorUserBind> members = new ArrayList<>();
        // Copies only each door user's id and name into a DoorUserBind, the two values the base
        // class uses. device is already set when the base class calls this.
        for (DoorUserData doorUser : DoorUserManager.getInstance().getDoorUsers(device.getDeviceId())) {
            DoorUserBind member = new DoorUserBind();
            member.setAuthorizedId(doorUser.getAuthorizedId());
            member.setName(doorUser.getName());
            members.add(member);
        }
        return members;
    }
}
