package com.zenlavex.homemate.device.action.infrareddevice;

import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.device.action.ChoiceActionActivity;

import java.util.Arrays;
import java.util.List;

/**
 * What an IR air conditioner does: on or off.
 */
public class ActionConditionerActivity extends ChoiceActionActivity {
    @Override
    protected List<Action> buildChoices() {
        return Arrays.asList(choice("on", 0, 0, 0, 0), choice("off", 1, 0, 0, 0));
    }
}
