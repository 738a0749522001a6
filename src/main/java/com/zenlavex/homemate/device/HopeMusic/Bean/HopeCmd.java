package com.zenlavex.homemate.device.HopeMusic.Bean;

/**
 * A command for the background-music player: its name ("play", "volumeset", ...) and value.
 */
public class HopeCmd {
    private String cmd;
    private Object object;

    public HopeCmd(String cmd) {
        this.cmd = cmd;
    }

    public HopeCmd(String cmd, Object object) {
        this.cmd = cmd;
        this.object = object;
    }

    public String getCmd() {
        return cmd;
    }

    public Object getObject() {
        return object;
    }

    @Override
    public String toString() {
        return "HopeCmd{" + cmd + ", " + object + "}";
    }
}
