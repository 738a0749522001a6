package com.zenlavex.homemate.event.main;

/**
 * Asks the main screen to open the data-loading screen for a hub (uid) or the whole account.
 */
public class LoadDataEvent {
    private String uid;
    private boolean toMain;
    private int loadType;

    public LoadDataEvent(String uid, boolean toMain, int loadType) {
        this.uid = uid;
        this.toMain = toMain;
        this.loadType = loadType;
    }

    public String getUid() {
        return uid;
    }

    public boolean isToMain() {
        return toMain;
    }

    public int getLoadType() {
        return loadType;
    }
}
