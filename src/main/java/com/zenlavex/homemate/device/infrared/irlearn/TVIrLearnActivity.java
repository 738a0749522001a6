package com.zenlavex.homemate.device.infrared.irlearn;

import com.zenlavex.homemate.device.infrared.TVControllerActivity;

/**
 * Learning the keys of a TV remote: a tap makes the blaster learn that key.
 */
public class TVIrLearnActivity extends TVControllerActivity {
    @Override
    protected boolean isLearning() {
        return true;
    }
}
