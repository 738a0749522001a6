package com.zenlavex.homemate.device.action.infrareddevice;

import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.device.action.ChoiceActionActivity;
import com.zenlavex.homemate.util.ValueUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * What an air-conditioner panel does ("ac control", values packed as ValueUtils describes): off,
 * or on in one of its modes (auto, cool, dry, fan, heat) at 26 °C.
 */
public class ActionAcPanelActivity extends ChoiceActionActivity {
    private static final int MODES = 5;
    private static final int TEMPERATURE = 26;

    @Override
    protected List<Action> buildChoices() {
        List<Action> choices = new ArrayList<>();
        choices.add(choice("ac control", ValueUtils.setOnoff(0, 0), ValueUtils.setTemperature(0, TEMPERATURE), 0, 0));
        for (int mode = 0; mode < MODES; mode++) {
            int value1 = ValueUtils.setModel(ValueUtils.setOnoff(0, 1), mode);
            choices.add(choice("ac control", value1, ValueUtils.setTemperature(0, TEMPERATURE), 0, 0));
        }
        return choices;
    }
}
