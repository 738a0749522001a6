/*
 * Turns the subclass's buildChoices list into a single-choice ListView, with row i naming
 * choices[i] through DeviceDisplayUtil. An action shown again through onSelectedAction is checked
 * when its command and values match. A tap names the chosen action and hands it to returnAction,
 * which closes the screen with it.
 */
package com.zenlavex.homemate.device.action;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.util.DeviceDisplayUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;

import java.util.ArrayList;
import java.util.List;

/**
 * An action screen whose actions are a fixed list: each row is one action of the device (its name
 * as the app names actions); a tap returns it.
 */
public abstract class ChoiceActionActivity extends BaseActionActivity implements AdapterView.OnItemClickListener {
    private List<Action> choices;
    private ListView choiceListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate reads the extras first, so deviceId is set before buildChoices calls
        // choice.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_action);
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        // The title is the device's name, or a generic prompt when no device was passed.
        navigationBar.setCenterTitleText(device != null ? device.getDeviceName() : getString(R.string.device_set_action_tip));
        choices = buildChoices();
        List<String> names = new ArrayList<>();
        // Names are built in the choices' order, so a row position indexes choices directly.
        for (Action choice : choices) {
            names.add(DeviceDisplayUtil.getActionName(this, choice));
        }
        choiceListView = (ListView) findViewById(R.id.lv_action);
        choiceListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        choiceListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        choiceListView.setOnItemClickListener(this);
    }

    @Override
    protected void onSelectedAction(Action action) {
        for (int i = 0; i < choices.size(); i++) {
            // Runs from onPostCreate, after the choices and the list exist; a row is checked only
            // when both its values and its command match.
            if (Action.isValueEqual(choices.get(i), action) && choices.get(i).getCommand().equals(action.getCommand())) {
                choiceListView.setItemChecked(i, true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Action choice = choices.get(position);
        // The name is stored on the returned action, not only shown.
        choice.setActionName(DeviceDisplayUtil.getActionName(this, choice));
        returnAction(choice);
    }

    /**
     * An action of this device with command and values.
     */
    protected Action choice(String command, int value1, int value2, int value3, int value4) {
        return new Action(deviceId, command, value1, value2, value3, value4, "");
    }

    protected abstract List<Action> buildChoices();
}
