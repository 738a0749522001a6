/*
 * Sets the navigation targets for a door-lock alarm push, on top of the parent's processData.
 * Notifications go to the main screen and the alarm shows as an in-app dialog. A device that
 * passes the type-107 capability check opens the smart-lock screen and starts a lock-record count
 * check for the current family. Any other device, or no device id at all, falls back to the
 * lock-record screen.
 */
package com.zenlavex.homemate.model.push;

import android.text.TextUtils;

import com.zenlavex.homemate.ble.record.DeviceRecordScheduler;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.InfoPushPropertyReportInfo;
import com.zenlavex.homemate.bo.PayloadData;
import com.zenlavex.homemate.model.family.FamilyManager;

public class InfoPushDoorLockAlarm extends InfoPushPropertyReportInfo {

    @Override
    public void processData() {
        super.processData();
        setNotificationActivityUrl("com.zenlavex.homemate.common.main.MainActivity");
        setMsgActivityUrl("com.zenlavex.homemate.security.SecurityMessageActivity");
        setShowDialogAfterEnterApp(false);
        setShowDialogOnApp(true);
        PayloadData data = getPayloadData();
        // setPushMsg does not copy deviceId, so on a freshly wrapped message this is empty unless
        // super.processData set it. The payload's id is then used and written back, so later
        // getDeviceId callers see it.
        String deviceId = getDeviceId();
        if (TextUtils.isEmpty(deviceId) && data != null) {
            deviceId = data.getDeviceId();
            setDeviceId(deviceId);
        }
        String activityUrl;
        if (!TextUtils.isEmpty(deviceId)) {
            Device device = DeviceDao.getInstance().getDeviceById(deviceId);
            if (DeviceCapabilities.isType107Device(device)) {
                activityUrl = "com.zenlavex.homemate.device.smartlock.SmartLockActivity";
                setMsgActivityUrl(activityUrl);
                //获取门锁记录数
                DeviceRecordScheduler.getInstance().scheduleCheck(FamilyManager.getCurrentFamilyId(), device);
            } else {
                activityUrl = "com.zenlavex.homemate.device.smartlock.LockRecordActivity";
            }

        } else {
            activityUrl = "com.zenlavex.homemate.device.smartlock.LockRecordActivity";
        }
        setMsgSchemeUrl(activityUrl);
    }

}
