package com.zenlavex.homemate.security.listener;

/**
 * What the security manager tells the security page besides the sensor list: the arm state and
 * the countdown text.
 */
public interface SecurityActionListener {

    void onSecurityStatusChanged(int status, long when);

    void showTimingText(String time);
}
