package com.zenlavex.homemate.device.control;

import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.device.action.ChoiceActionActivity;

import java.util.Arrays;
import java.util.List;

/**
 * What a curtain, blind or window does: open, stop or close.
 */
public class Curtain2SelectActionActivity extends ChoiceActionActivity {
    @Override
    protected List<Action> buildChoices() {
        return Arrays.asList(choice("open", 100, 0, 0, 0), choice("stop", 50, 0, 0, 0), choice("close", 0, 0, 0, 0));
    }
}
