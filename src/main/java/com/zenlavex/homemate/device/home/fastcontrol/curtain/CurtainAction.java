package com.zenlavex.homemate.device.home.fastcontrol.curtain;

import java.io.Serializable;

/**
 * What a curtain button sends: the command ("open", "stop", "close", "page up"...) and its value
 * (a percent, or an RF code such as 380000 for hub curtains).
 */
public class CurtainAction implements Serializable {
    private String command;
    private int value;

    public CurtainAction(String command, int value) {
        this.command = command;
        this.value = value;
    }

    public String getCommand() {
        return command;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "CurtainAction{command='" + command + "', value=" + value + '}';
    }
}
