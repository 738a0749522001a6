/*
 * Pairs the command, serial and result codes of a registration reply with a userId that getUserId
 * returns unchanged.
 */
package com.zenlavex.homemate.event;

public class RegisterEvent extends BaseEvent {

    private String userId;

    public RegisterEvent(int cmd, long serial, int result, String userId) {
        super(cmd, serial, result);
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

}
