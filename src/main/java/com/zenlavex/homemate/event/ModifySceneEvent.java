/*
 * Carries the outcome of a scene change. The command, serial and result codes go to BaseEvent, and
 * the uid kept here is what getUid returns.
 */
package com.zenlavex.homemate.event;

public class ModifySceneEvent extends BaseEvent {

    private String uid;

    public ModifySceneEvent(String uid, int cmd, long serial, int result) {
        super(cmd, serial, result);
        this.uid = uid;
    }


    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "ModifySceneEvent{" +
                "uid='" + uid + '\'' +
                "} " + super.toString();
    }

}
