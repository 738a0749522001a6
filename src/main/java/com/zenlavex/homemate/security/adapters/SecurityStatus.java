package com.zenlavex.homemate.security.adapters;

/**
 * The head row of the security list: the family's arm state (0 disarmed, 1 home armed, 2 away
 * armed, 3 home alarm, 4 away alarm, 5 away arming countdown, -1 unknown) and since when.
 */
public class SecurityStatus {
    private int state;
    private long time;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
