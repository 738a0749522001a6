package com.zenlavex.homemate.event.login;

import java.io.Serializable;

/**
 * Result of the background login (the server login result), passed to the main screen.
 */
public class Login365Event implements Serializable {
    private int result;

    public Login365Event(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    public int getServerLoginResult() {
        return result;
    }

    @Override
    public String toString() {
        return "Login365Event{result=" + result + '}';
    }
}
