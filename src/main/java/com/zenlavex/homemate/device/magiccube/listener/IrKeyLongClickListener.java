/*
 * Callback for a long press on a learning remote's key button.
 */
package com.zenlavex.homemate.device.magiccube.listener;

import com.zenlavex.homemate.view.custom.IrKeyButton;

public interface IrKeyLongClickListener {
    void onIrKeyLongClick(IrKeyButton irKeyButton);
}
