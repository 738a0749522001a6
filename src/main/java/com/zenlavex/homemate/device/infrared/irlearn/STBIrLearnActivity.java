package com.zenlavex.homemate.device.infrared.irlearn;

import com.zenlavex.homemate.device.infrared.STBControllerActivity;

/**
 * Learning the keys of a set-top box remote: a tap makes the blaster learn that key.
 */
public class STBIrLearnActivity extends STBControllerActivity {
    @Override
    protected boolean isLearning() {
        return true;
    }
}
