/*
 * Loads the IR data stored for deviceId when the fragment is created and closes the dialog at once
 * when a hub or host device has none. It also screens event results for hubs and hosts before they
 * reach the base fragment.
 */
package com.zenlavex.homemate.device.home.fastcontrol.magiccube;

import android.os.Bundle;

import com.seldeno.app.data.IrData;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.device.home.fastcontrol.BaseFastControlFragment;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.prefs.AllOneStore;
import com.zenlavex.homemate.util.RemoteTypeUtil;

public class MagicCubeFastControlFragment extends BaseFastControlFragment {
    /**
     * Null when nothing is stored for deviceId; both subclasses check it before sending a code.
     */
    protected IrData irData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        irData = AllOneStore.getIrData(deviceId);
        if (DeviceCapabilities.isHubOrHostDevice(device) && irData == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onResultReturn(BaseEvent baseEvent) {
        // For hubs and hosts, a result goes on only when RemoteTypeUtil.handleEventResult accepts
        // it. Other devices always pass it on.
        if (DeviceCapabilities.isHubOrHostDevice(device)) {
            if (RemoteTypeUtil.handleEventResult(baseEvent)) {
                super.onResultReturn(baseEvent);
            }
            return;
        }
        super.onResultReturn(baseEvent);
    }
}
