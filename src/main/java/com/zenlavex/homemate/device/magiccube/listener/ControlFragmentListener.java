package com.zenlavex.homemate.device.magiccube.listener;

import com.seldeno.app.data.IrData;
import com.zenlavex.homemate.bo.Action;

/**
 * A remote's control fragment, as its host screen tells it about changes.
 */
public interface ControlFragmentListener {
    /**
     * The remote's codes changed (another remote id was chosen, or they were loaded again).
     */
    void onIrDataChanged(IrData irData);

    /**
     * The action being chosen changed; fragments that show a chosen key override this.
     */
    default void onActionChanged(Action action) {
    }
}
