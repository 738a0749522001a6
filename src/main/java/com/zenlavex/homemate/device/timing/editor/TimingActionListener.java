package com.zenlavex.homemate.device.timing.editor;

import com.zenlavex.homemate.bo.Action;

/**
 * Told which action a timing will run.
 */
public interface TimingActionListener {
    void onActionSelected(Action action);
}
