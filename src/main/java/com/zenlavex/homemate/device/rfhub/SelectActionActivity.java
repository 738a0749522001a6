package com.zenlavex.homemate.device.rfhub;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.device.action.ChoiceActionActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What a device an RF hub drives does: one of its RF codes ("rf control"); a device that switches,
 * on or off.
 */
public class SelectActionActivity extends ChoiceActionActivity {
    @Override
    protected List<Action> buildChoices() {
        List<Action> choices = new ArrayList<>();
        // the devices that switch on and off (as SecurityDeviceUtil's default actions)
        if (device != null && Arrays.asList(1, 2, 10, 29, 43, 64, 102, 104).contains(device.getDeviceType())) {
            Action on = choice("on", 0, 0, 0, 0);
            on.setActionName(getString(R.string.action_on));
            return Arrays.asList(on, choice("off", 1, 0, 0, 0));
        }
        for (int code : RfCodes.codes(device == null ? 0 : device.getDeviceType())) {
            choices.add(choice("rf control", code, 0, 0, 0));
        }
        return choices;
    }
}
