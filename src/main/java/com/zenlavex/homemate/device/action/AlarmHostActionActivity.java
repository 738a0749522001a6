package com.zenlavex.homemate.device.action;

import com.zenlavex.homemate.bo.Action;

import java.util.Arrays;
import java.util.List;

/**
 * What an alarm host does: arm away, arm at home, disarm, or sound / silence its siren.
 */
public class AlarmHostActionActivity extends ChoiceActionActivity {
    @Override
    protected List<Action> buildChoices() {
        return Arrays.asList(choice("outside security", 0, 0, 0, 0), choice("inside security", 0, 0, 0, 0),
                choice("cancel security", 0, 0, 0, 0), choice("start alarm", 0, 0, 0, 0), choice("stop alarm", 0, 0, 0, 0));
    }
}
