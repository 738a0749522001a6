package com.zenlavex.homemate.callback;

import com.zenlavex.homemate.bo.clotheshorse.ClotheShorseCountdown;

/**
 * Told when a clothes horse's countdown settings change.
 */
public interface ActionResultListener {
    void onCountdownChanged(ClotheShorseCountdown countdown);
}
