package com.zenlavex.homemate.model;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.UserPrefs;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Gives the current user rights to a device that joined a hub (cmd 237).
 */
public class UserPermissionSender extends BaseRequest {

    /**
     * @param uid       the hub of the device
     * @param userName  the signed-in user
     * @param deviceId  the device
     * @param authority 0: the user may use it
     */
    public static void sendUserPermission(String uid, String userName, String deviceId, int authority) {
        Map<String, Object> deviceAuthority = new HashMap<>();
        deviceAuthority.put("uid", uid);
        deviceAuthority.put("deviceId", deviceId);
        deviceAuthority.put("authority", authority);
        Command command = RequestFactory.modifyAuthorityDevice(FamilyManager.getCurrentFamilyId(),
                UserPrefs.getCurrentUserId(ViHomeApplication.getContext()), Collections.singletonList(deviceAuthority));
        UserPermissionSender sender = new UserPermissionSender();
        sender.cmd = command.getCommand();
        sender.doRequestAsync(ViHomeApplication.getContext(), sender, command);
    }

    @Override
    protected void onMainThreadSuccessResult(BaseEvent event) {
        unregisterEvent(this);
    }

    @Override
    protected void onMainThreadFailResult(BaseEvent event) {
        unregisterEvent(this);
    }
}
