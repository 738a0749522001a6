package com.zenlavex.homemate.device.timing.editor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Timing;
import com.zenlavex.homemate.util.DeviceDisplayUtil;

/**
 * Edits the action of a timing: the action detail layout shows the action's name, a tap on the
 * option layout lets the user pick another action ({@link #pickAction}), and the pick goes to the
 * listener. Subclasses offer the actions of their kind of device.
 */
public abstract class TimingEditor implements View.OnClickListener {
    protected final Activity activity;
    protected Device device;
    protected Timing timing;
    protected Action action;
    protected int actionMode;
    protected TimingActionListener listener;
    protected LinearLayout optionLayout;
    protected LinearLayout actionDetailLayout;
    protected ViewGroup switchGroup;
    private TextView actionNameView;

    protected TimingEditor(Activity activity) {
        this.activity = activity;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setListener(TimingActionListener listener) {
        this.listener = listener;
    }

    public void setTiming(Timing timing) {
        this.timing = timing;
    }

    public void setActionMode(int actionMode) {
        this.actionMode = actionMode;
    }

    public void setOptionLayout(LinearLayout optionLayout) {
        this.optionLayout = optionLayout;
        if (optionLayout != null) {
            optionLayout.setOnClickListener(this);
        }
    }

    public void setActionDetailLayout(LinearLayout actionDetailLayout) {
        this.actionDetailLayout = actionDetailLayout;
        if (actionDetailLayout != null) {
            actionNameView = new TextView(activity);
            actionDetailLayout.removeAllViews();
            actionDetailLayout.addView(actionNameView);
        }
        showAction();
    }

    public void setSwitchGroup(ViewGroup switchGroup) {
        this.switchGroup = switchGroup;
    }

    /**
     * The action the timing runs now; it is shown and handed to the listener.
     */
    public void setAction(Action action) {
        this.action = action;
        onActionChanged();
    }

    protected void onActionChanged() {
        showAction();
        if (listener != null && action != null) {
            listener.onActionSelected(action);
        }
    }

    private void showAction() {
        if (actionNameView != null) {
            actionNameView.setText(action == null ? "" : DeviceDisplayUtil.getActionName(activity, action));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == optionLayout && action != null) {
            pickAction();
        }
    }

    /**
     * Lets the user pick another action; the pick ends in {@link #setAction}.
     */
    protected abstract void pickAction();

    /**
     * Sets the action to command with values and announces it.
     */
    protected void applyCommand(String command, int value1, int value2, int value3, int value4) {
        action.setCommand(command);
        action.setValue1(value1);
        action.setValue2(value2);
        action.setValue3(value3);
        action.setValue4(value4);
        action.setActionName("");
        action.setActionName(DeviceDisplayUtil.getActionName(activity, action));
        onActionChanged();
    }
}
