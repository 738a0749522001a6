package com.zenlavex.homemate.device.action;

import com.zenlavex.homemate.bo.Action;

import java.util.Arrays;
import java.util.List;

/**
 * What a security sensor does: arm or disarm.
 */
public class ActionSecurityActivity extends ChoiceActionActivity {
    @Override
    protected List<Action> buildChoices() {
        return Arrays.asList(choice("alarm", 0, 0, 0, 0), choice("disalarm", 0, 0, 0, 0));
    }
}
