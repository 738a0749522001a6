package com.zenlavex.homemate.callback;

import com.zenlavex.homemate.bo.clotheshorse.ClotheShorseStatus;

/**
 * Told when a clothes horse reports a new status.
 */
public interface StatusListener {
    void onStatusChanged(ClotheShorseStatus status);
}
