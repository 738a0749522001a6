package com.zenlavex.homemate.common.appwidget;

/**
 * Asks the home-screen widgets to redraw from the local data (0: all of them).
 */
public class WidgetUpdateEvent {
    private final int type;

    public WidgetUpdateEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
