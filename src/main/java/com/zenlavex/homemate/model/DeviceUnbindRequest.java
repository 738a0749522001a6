/*
 * Sends an unbind command for a device uid. Once the reply with command code 72 reports success,
 * it removes the device and its related local data. Send failures are posted as the same event
 * type, and onUnbindResult is called for every handled reply, success or not.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.AuthDataManager;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.StatusRecordDao;
import com.zenlavex.homemate.event.DeviceUnbindEvent;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.util.DataCleaner;

import de.greenrobot.event.EventBus;

public class DeviceUnbindRequest extends BaseRequest {

    private static final String TAG = DeviceUnbindRequest.class.getSimpleName();
    private Context mContext;

    public void unBind(Context context, final String uid) {
        mContext = context;
        Command command = RequestFactory.createUnbindCommand(context, uid);
        DebugLog.getComm().debug("unBind()-command:" + command);
        doRequestAsync(context, this, command);
    }

    public final void onEventMainThread(DeviceUnbindEvent event) {
        long reSerial = event.getSerial();
        if (needProcess(reSerial) && event.getCmd() == 72) {
            // Stops every outstanding request, not just this serial, and then unregisters.
            stopRequest();
            unregisterEvent(this);

            String uid = event.getUid();
            if (event.getResult() == 0) {
                DeviceDao deviceDao = DeviceDao.getInstance();
                if (uid != null) {
                    // The uid is matched against the extAddr column to find the device record
                    // before it is deleted.
                    Device device = deviceDao.getLatestDeviceByColumn("extAddr", uid);
                    // Devices of this type also have their authorization cleared and their status
                    // records soft-deleted.
                    if (DeviceCapabilities.isType107Device(device)) {
                        AuthDataManager.getInstance().setAuthorized(device.getDeviceId(), false);
                        StatusRecordDao.getInstance().softDeleteByDevice(device.getDeviceId());
                    }
                    // Removes all device rows with this uid.
                    deviceDao.deleteDevicesByUid(uid);
                }
                // Runs on every success, even when uid is null, using the current family id.
                DataCleaner.clearUserData(mContext, FamilyManager.getCurrentFamilyId(), uid);
            }
            onUnbindResult(event.getUid(), reSerial, event.getResult());
        } else {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal." + "reSerial:" + reSerial + ",serial:" + mSerials);
        }
    }

    public void onUnbindResult(String deviceId, long mSerial, int error) {

    }

    @Override
    protected final void onAsyncException(String uid, long mSerial, int error) {
        // A send failure becomes a DeviceUnbindEvent with code 72 and the error code.
        EventBus.getDefault().post(new DeviceUnbindEvent(uid, 72, mSerial, error));
    }
}
