/*
 * Deletes an infrared remote or a single key on the server, then removes the matching local rows.
 * Which local rows go depends on the fields deleteIrKey stored: remoteId, keyId and type.
 * onEventMainThread reads them when the reply arrives.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.DeviceIrDao;
import com.zenlavex.homemate.dao.IrKeyDao;
import com.zenlavex.homemate.dao.LinkageOutputDao;
import com.zenlavex.homemate.event.DeleteIrKeyEvent;

import de.greenrobot.event.EventBus;

/**
 * 删除一个红外按键,同时删除掉相关联的联动数据
 */
public abstract class DeleteIrKeyRequest extends BaseRequest {

    private Context context;
    private String deviceIrId;
    private String remoteId;
    private String keyId;
    /**
     * Picks the key lookup: 1 deletes by key id, any other value by key code.
     */
    private int type;

    public DeleteIrKeyRequest(Context context) {
        this.context = context;
    }

    public void deleteIrKey(String uid, String deviceIrId, String remoteId, String keyId, int type) {
        this.deviceIrId = deviceIrId;
        this.remoteId = remoteId;
        this.keyId = keyId;
        this.type = type;
        Command command = RequestFactory.deleteIrKey(context, deviceIrId, uid, remoteId, keyId, type);
        doRequestAsync(context, this, command);
    }

    public final void onEventMainThread(DeleteIrKeyEvent event) {
        long reSerial = event.getSerial();
        if (needProcess(reSerial) && event.getCmd() == 65) {
            unregisterEvent(this);
            if (!isUpdateData(reSerial, event.getResult())) {
                stopRequest(reSerial);
                int result = event.getResult();
                // Results 0 and 26 both count as success and are reported as 0 on both the event
                // and the callback.
                if (result == 0 || result == 26) {
                    if (remoteId != null) {
                        // Linkage outputs are matched with the uid and deviceIrId from the reply,
                        // while the DeviceIr row is removed by the stored remoteId.
                        new LinkageOutputDao().deleteByIrDevice(event.getUid(), event.getDeviceIrId());
                        DeviceIrDao.getInstance().deleteById(remoteId);
                    }
                    // A null keyId skips key deletion. With remoteId null as well, nothing local
                    // is removed, but the result is still reported as 0.
                    if (keyId != null) {
                        if (type == 1) {
                            IrKeyDao.getInstance().deleteKeyById(keyId);
                        } else {
                            IrKeyDao.getInstance().deleteKeyByCode(keyId);
                        }
                    }
                    event.setResult(0);
                    result = 0;
                }

                onDeleteIrKeyResult(deviceIrId, reSerial, result);
                if (eventDataListener != null) {
                    eventDataListener.onResultReturn(event);
                }
            }
        } else {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal." + "reSerial:" + reSerial + ",serial:" + mSerials);
        }
    }

    @Override
    protected final void onAsyncException(String uid, long serial, int errorCode) {
        // Empty ids and type 0 fill the event's fields.
        EventBus.getDefault().post(new DeleteIrKeyEvent(65, serial, errorCode, "", "", "", 0));
    }

    public abstract void onDeleteIrKeyResult(String deviceIrId, long serial, int result);
}
