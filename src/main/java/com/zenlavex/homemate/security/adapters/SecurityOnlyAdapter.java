package com.zenlavex.homemate.security.adapters;

/**
 * The foot row of a security list without sensors: only the add-device button.
 */
public class SecurityOnlyAdapter {
}
