/*
 * Sends the room through createRoomCommand for the current family and expects the reply under cmd
 * 10. On success the room parsed from the payload, if any, is saved in RoomDao. onResult gets the
 * request's serial with 0, or with the server's code on failure.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.core.AuthorityParser;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.RoomDao;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.family.FamilyManager;

/**
 * Changes a room's name, floor or image (cmd 10); onResult gets the request's serial.
 */
public abstract class ModifyRoomTask extends BaseRequest {

    public ModifyRoomTask(Context context) {
        mContext = context;
        cmd = 10;
    }

    public void execute(Room room) {
        request(RequestFactory.createRoomCommand(mContext, FamilyManager.getCurrentFamilyId(), room));
    }

    public void cancel() {
        stopRequest();
    }

    @Override
    protected void onMainThreadSuccessResult(BaseEvent event) {
        Room room = AuthorityParser.parseRoom(event.getPayloadJson());
        if (room != null) {
            RoomDao.getInstance().saveRoom(room);
        }
        // Success reports 0 even when the payload holds no room to save.
        onResult(event.getSerial(), 0);
    }

    @Override
    protected void onMainThreadFailResult(BaseEvent event) {
        onResult(event.getSerial(), event.getResult());
    }

    public abstract void onResult(long id, int result);
}
