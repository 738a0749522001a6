package com.zenlavex.homemate.security.adapters;

/**
 * The foot row of a security list that has sensors: add device and unlock.
 */
public class SecurityListAdapter {
}
