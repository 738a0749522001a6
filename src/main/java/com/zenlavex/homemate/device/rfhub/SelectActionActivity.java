package com.zenlavex.homemate.device.rfhub;

import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.device.action.ChoiceActionActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * What a device an RF hub drives does: one of its RF codes ("rf control").
 */
public class SelectActionActivity extends ChoiceActionActivity {
    @Override
    protected List<Action> buildChoices() {
        List<Action> choices = new ArrayList<>();
        for (int code : RfCodes.codes(device == null ? 0 : device.getDeviceType())) {
            choices.add(choice("rf control", code, 0, 0, 0));
        }
        return choices;
    }
}
