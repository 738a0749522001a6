package com.zenlavex.homemate.callback;

import com.zenlavex.homemate.model.push.InfoPushMsg;

/**
 * Receives each info push (cmd 82) converted to a message.
 */
public interface InfoPushListener {
    void onInfoPushMsg(InfoPushMsg infoPushMsg);
}
