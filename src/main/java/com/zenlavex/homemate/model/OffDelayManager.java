/*
 * Sends an off-delay configuration (a delay time plus an enable flag) for one device, and stores
 * both values as device settings when the matching reply arrives. setOffDelayTime prepares the two
 * DeviceSetting records in fields and starts the async request. onEventMainThread takes the reply
 * with command 119 whose serial passes needProcess, and it persists the records only on result 0.
 * A failed send is posted as an OffDelayTimeEvent so that it goes through the same handler.
 */
package com.zenlavex.homemate.model;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.DeviceSetting;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.DeviceSettingDao;
import com.zenlavex.homemate.event.OffDelayTimeEvent;

import de.greenrobot.event.EventBus;

public class OffDelayManager extends BaseRequest {

    private static OffDelayManager INSTANCE = new OffDelayManager();

    public static OffDelayManager getInstance() {
        return INSTANCE;
    }

    private OffDelayManager() {
    }

    /**
     * These are the pending records for the request in flight. A second call before the reply
     * replaces them, so only the latest call's values are saved.
     */
    private DeviceSetting delayTimeSetting;
    private DeviceSetting delayEnableSetting;

    public void setOffDelayTime(String uid, String familyId, String deviceId, int delayTime, boolean enable) {
        delayTimeSetting = new DeviceSetting();
        delayTimeSetting.setDeviceId(deviceId);
        delayTimeSetting.setParamId("off_delay_time");
        delayTimeSetting.setParamType(DeviceSetting.ParmType.INT.ordinal());
        delayTimeSetting.setParamValue(String.valueOf(delayTime));
        delayEnableSetting = new DeviceSetting();
        delayEnableSetting.setDeviceId(deviceId);
        delayEnableSetting.setParamId("off_delay_enable");
        delayEnableSetting.setParamType(DeviceSetting.ParmType.BOOL.ordinal());
        delayEnableSetting.setParamValue(String.valueOf(enable));
        Command command = RequestFactory.createOffDelayRequest(mContext, familyId, uid, deviceId, delayTime, enable);
        doRequestAsync(mContext, this, command);

    }

    public final void onEventMainThread(OffDelayTimeEvent event) {
        long reSerial = event.getSerial();
        if (needProcess(reSerial)) {
            if (event.getCmd() == 119) {
                unregisterEvent(this);
                // Unregistering happens before this check, so after a matching reply no further
                // events reach this instance until it is registered again.
                if (!isUpdateData(reSerial, event.getResult())) {
                    stopRequest(reSerial);
                    if (event.getResult() == 0) {
                        DeviceSettingDao.getInstance().insert(delayTimeSetting);
                        DeviceSettingDao.getInstance().insert(delayEnableSetting);
                    }
                    if (eventDataListener != null) {
                        eventDataListener.onResultReturn(event);
                    }
                }
            }
        }
    }

    @Override
    protected final void onAsyncException(String uid, long serial, int result) {
        // Routes the failure through onEventMainThread with command 119, so listeners get the same
        // event type as for a server reply.
        EventBus.getDefault().post(new OffDelayTimeEvent(119, serial, uid, result));
    }
}
