/*
 * Asks the server to delete a floor and removes the local floor row on success. The reply is
 * handled in onEventMainThread, which resolves the floor id, posts a "floor" view event and then
 * calls onDeleteFloorResult followed by eventDataListener.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.FloorDao;
import com.zenlavex.homemate.event.DeleteFloorEvent;
import com.zenlavex.homemate.event.ViewEvent;

import de.greenrobot.event.EventBus;

/**
 * 删除楼层
 */
public abstract class DeleteFloorRequest extends BaseRequest {

    private static final String TAG = DeleteFloorRequest.class.getSimpleName();

    private Context context;

    private String floorId;

    public DeleteFloorRequest(Context context) {
        this.context = context;
    }

    public void deleteFloor(String uid, String floorId) {
        this.floorId = floorId;
        Command command = RequestFactory.deleteFloor(context, uid, floorId);
        doRequestAsync(context, this, command);
    }

    /**
     * After this, EventBus no longer delivers a late reply, so the floor stays in FloorDao.
     */
    public void cancel() {
        unregisterEvent(this);
        stopRequest();
    }

    public final void onEventMainThread(DeleteFloorEvent event) {
        long reSerial = event.getSerial();
        if (needProcess(reSerial) && event.getCmd() == 12) {
            unregisterEvent(this);
            if (!isUpdateData(reSerial, event.getResult())) {
                stopRequest(reSerial);
                int result = event.getResult();
                String deletedFloorId = "";
                // On 0 the id comes from the reply. On 26 the stored floorId is used and the
                // result becomes 0. Any other result deletes nothing and reports "" as the floor
                // id.
                if (result == 0) {
                    deletedFloorId = event.getFloorId();
                    FloorDao.getInstance().deleteByFloorId(deletedFloorId);
                } else if (result == 26) {
                    deletedFloorId = floorId;
                    FloorDao.getInstance().deleteByFloorId(deletedFloorId);
                    result = 0;
                }
                if (result == 0) {
                    ViewEvent.postViewEvent("floor");
                }

                onDeleteFloorResult(reSerial, result, deletedFloorId);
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
        // The null floor id only matters for result 0; other codes never read it.
        EventBus.getDefault().post(new DeleteFloorEvent(12, serial, errorCode, null));
    }

    /**
     * @param floorId 楼层ID
     */
    public abstract void onDeleteFloorResult(long serial, int result, String floorId);
}
