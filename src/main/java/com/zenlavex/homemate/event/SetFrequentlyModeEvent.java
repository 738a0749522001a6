/*
 * Carries a uid and an updateTime alongside the command, serial and result codes passed to
 * BaseEvent; getUid returns the uid stored here.
 */
package com.zenlavex.homemate.event;

public class SetFrequentlyModeEvent extends BaseEvent {

    private String uid;

    private long updateTime;

    public SetFrequentlyModeEvent(String uid, int cmd, long serial, int result,long updateTime) {
        super(cmd, serial, result);
        this.uid = uid;
        this.updateTime=updateTime;
    }


    @Override
    public String getUid() {
        return uid;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
