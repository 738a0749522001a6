package com.zenlavex.homemate.model.control;

import com.zenlavex.homemate.bo.Command;

/**
 * Told when a registered control command got its final result.
 */
public interface RequestCommandCallback {
    void onCommandResult(int result, Command command);
}
