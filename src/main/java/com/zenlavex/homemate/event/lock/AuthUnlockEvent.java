/*
 * Carries a smart-lock user permission record, door user data and a code string. It is built from
 * a command, serial, uid and error code, which go to a BaseEvent constructor that also takes the
 * uid.
 */
package com.zenlavex.homemate.event.lock;

import com.zenlavex.homemate.bo.AuthUnlockData;
import com.zenlavex.homemate.bo.DoorUserData;
import com.zenlavex.homemate.event.BaseEvent;

/**
 * @Package com.zenlavex.homemate.event.lock
 */

public class AuthUnlockEvent extends BaseEvent {
    private AuthUnlockData authUnlockData;//智能锁用户权限
    private DoorUserData doorUserData;
    private String code;

    /**
     * The argument order differs from the fields: data becomes doorUserData, errorCode is passed
     * to BaseEvent, and code stays here.
     */
    public AuthUnlockEvent(AuthUnlockData authUnlockData,DoorUserData data, int cmd, long serial,String uid, int errorCode, String code) {
        super(cmd, serial,uid, errorCode);
        this.authUnlockData = authUnlockData;
        this.doorUserData=data;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public AuthUnlockData getAuthUnlockData() {
        return authUnlockData;
    }

    public DoorUserData getDoorUserData() {
        return doorUserData;
    }
}
