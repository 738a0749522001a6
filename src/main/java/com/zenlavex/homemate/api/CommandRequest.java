package com.zenlavex.homemate.api;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.BaseRequest;

/**
 * One command sent for the api facades; its result event (success or failure) is handed to
 * onResult on the main thread.
 */
abstract class CommandRequest extends BaseRequest {

    void send(Command command) {
        cmd = command.getCmd();
        request(command);
    }

    abstract void onResult(BaseEvent event);

    @Override
    protected void onMainThreadSuccessResult(BaseEvent event) {
        onResult(event);
    }

    @Override
    protected void onMainThreadFailResult(BaseEvent event) {
        onResult(event);
    }
}
