/*
 * Offers a fixed list of commands in a bottom dialog and writes the chosen one into the timing's
 * action. The three arrays are parallel. Row i shows the string for labels[i], and a tap on it
 * passes commands[i] to applyCommand, with values1[i] as value1 and zero for value2 to value4;
 * applyCommand then announces the change to the listener.
 */
package com.zenlavex.homemate.device.timing.editor;

import android.app.Activity;
import android.view.View;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.roomfloor.widget.dialog.ActionBottomDialog;
import com.zenlavex.homemate.roomfloor.widget.dialog.ItemClickListener;

/**
 * A timing editor whose actions are a short list of commands, picked from a bottom menu.
 */
abstract class ChoiceTimingEditor extends TimingEditor {
    /**
     * The arrays must be at least as long as labels, since the dialog is sized by labels but the
     * tap reads commands and values1 at the same position.
     */
    private final int[] labels;
    private final String[] commands;
    private final int[] values1;

    ChoiceTimingEditor(Activity activity, int[] labels, String[] commands, int[] values1) {
        super(activity);
        this.labels = labels;
        this.commands = commands;
        this.values1 = values1;
    }

    @Override
    protected void pickAction() {
        String[] items = new String[labels.length];
        for (int i = 0; i < labels.length; i++) {
            items[i] = activity.getString(labels[i]);
        }
        final ActionBottomDialog dialog = new ActionBottomDialog(activity, items, null);
        dialog.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                dialog.dismiss();
                // For curtains, for example, a tap on row 1 applies "stop" with value1 50.
                applyCommand(commands[position], values1[position], 0, 0, 0);
            }
        });
        dialog.setTitleText(activity.getString(R.string.device_set_action_tip))
                .setCancelableOnTouchOutside(true)
                .setLayoutAnimation((LayoutAnimationController) null)
                .show();
    }
}
