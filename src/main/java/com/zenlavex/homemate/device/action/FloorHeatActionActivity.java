package com.zenlavex.homemate.device.action;

import com.zenlavex.homemate.bo.Action;

import java.util.ArrayList;
import java.util.List;

/**
 * What a floor heating does: off, or heat to a set temperature (10-30 °C; "temperature setting"
 * with mode 8 and the temperature less 10, as DeviceControl.setFloorHeatTemp sends it).
 */
public class FloorHeatActionActivity extends ChoiceActionActivity {
    @Override
    protected List<Action> buildChoices() {
        List<Action> choices = new ArrayList<>();
        choices.add(choice("off", 1, 0, 0, 0));
        for (int temperature = 10; temperature <= 30; temperature++) {
            choices.add(choice("temperature setting", 8, temperature - 10, 0, 0));
        }
        return choices;
    }
}
