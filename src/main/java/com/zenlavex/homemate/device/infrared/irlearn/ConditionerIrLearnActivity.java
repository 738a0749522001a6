package com.zenlavex.homemate.device.infrared.irlearn;

import com.zenlavex.homemate.device.infrared.ConditionerActivity;

/**
 * Learning the keys of an air-conditioner remote: a tap makes the blaster learn that key.
 */
public class ConditionerIrLearnActivity extends ConditionerActivity {
    @Override
    protected boolean isLearning() {
        return true;
    }
}
