/*
 * Sends the room through createRoomCommand for the current family and expects the reply under cmd
 * 8. On success the room parsed from the payload is saved in RoomDao and passed on. On failure
 * onResult gets null and the server's code.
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
 * Adds a room to the current family (cmd 8); the stored room comes back through onResult.
 */
public abstract class AddRoomTask extends BaseRequest {

    public AddRoomTask(Context context) {
        mContext = context;
        cmd = 8;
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
        // Reports 0 even when the payload does not parse; then room is null and nothing is saved.
        onResult(room, 0);
    }

    @Override
    protected void onMainThreadFailResult(BaseEvent event) {
        onResult(null, event.getResult());
    }

    public abstract void onResult(Room room, int result);
}
