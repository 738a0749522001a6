package com.zenlavex.homemate.device.magiccube.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseIntArray;
import android.view.View;

import com.seldeno.app.data.IrData;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.data.ControlData;
import com.zenlavex.homemate.device.magiccube.listener.ControlFragmentListener;
import com.zenlavex.homemate.device.magiccube.listener.ControlHost;
import com.zenlavex.homemate.view.custom.IrKeyButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base of a library remote's control page: the remote's codes ("all_one_data"), its fixed key
 * buttons (keyButtons, each bound to the library key of its fid) and the keys no button shows
 * (keys, for the "more keys" grid). A tap hands the button to the host, which sends its code.
 */
public class BaseRemoteControlFragment extends Fragment implements ControlFragmentListener {
    /**
     * The library's key id (fid) of each fixed key button.
     */
    private static final SparseIntArray KEY_FIDS = new SparseIntArray();

    static {
        int[][] fids = {{R.id.irKeyButtonPower, 1}, {R.id.irKeyButtonOk, 42}, {R.id.irKeyButtonChannelAdd, 43},
                {R.id.irKeyButtonChannelMinus, 44}, {R.id.irKeyButtonMenu, 45}, {R.id.irKeyButtonUp, 46},
                {R.id.irKeyButtonDown, 47}, {R.id.irKeyButtonLeft, 48}, {R.id.irKeyButtonRight, 49},
                {R.id.irKeyButtonVolumeAdd, 50}, {R.id.irKeyButtonVolumeMinus, 51}, {R.id.irKeyButtonMute, 106},
                {R.id.irKeyButtonInput, 111}, {R.id.irKeyButtonBack, 116}, {R.id.irKeyButtonHomepage, 136},
                {R.id.irKeyButtonLookBack, 141}, {R.id.irKeyButtonPlay, 186}, {R.id.irKeyButtonPause, 191},
                {R.id.irKeyButtonStop, 196}, {R.id.irKeyButtonPrevious, 201}, {R.id.irKeyButtonNext, 206},
                {R.id.irKeyButtonRewind, 211}, {R.id.irKeyButtonForward, 216}, {R.id.irKeyButtonTV, -100},
                {R.id.irKeyButtonZoomin, 2807}, {R.id.irKeyButtonZoomout, 2812}, {R.id.irKeyButtonFanSpeed, 9367},
                {R.id.irKeyButtonSwing, 9372}, {R.id.irKeyButtonSwingMode, 9362}, {R.id.tv_light_power, 1},
                {R.id.tv_light_power_on, 1128}, {R.id.tv_light_power_off, 5907}, {R.id.tv_light_lamp, 5912},
                {R.id.tv_light_extinguishing, 2212}, {R.id.tv_light_cold, 2217}, {R.id.tv_light_warm, 2222},
                {R.id.iv_wether_up, 2202}, {R.id.iv_wether_down, 2207}};
        for (int[] fid : fids) {
            KEY_FIDS.put(fid[0], fid[1]);
        }
    }

    /**
     * The library's key id of the key button viewId, or defaultFid for another view.
     */
    public static int getKeyFid(int viewId, int defaultFid) {
        return KEY_FIDS.get(viewId, defaultFid);
    }

    protected ControlHost host;
    protected Device device;
    protected String deviceId;
    protected int deviceType;
    protected IrData irData;
    /**
     * The library's remote id (rid) of irData.
     */
    protected int remoteId;
    protected Action action;
    protected boolean isAction;
    /**
     * Digits typed for a channel and not sent yet.
     */
    protected String pendingNumber;
    protected List<IrKeyButton> keyButtons = new ArrayList<>();
    /**
     * The remote's keys that no fixed button shows.
     */
    protected List<IrData.IrKey> keys = new ArrayList<>();
    /**
     * The remote's keys by fid.
     */
    protected HashMap<Integer, IrData.IrKey> keyMap = new HashMap<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        host = (ControlHost) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        device = (Device) arguments.getSerializable("device");
        irData = (IrData) arguments.getSerializable("all_one_data");
        action = (Action) arguments.getSerializable("action");
        isAction = arguments.getBoolean("is_action", false);
        if (device != null) {
            deviceId = device.getDeviceId();
            deviceType = arguments.getInt("deviceType", device.getDeviceType());
        }
        remoteId = irData == null ? 0 : irData.rid;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshKeys();
        for (final IrKeyButton button : keyButtons) {
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onKeyTapped(button);
                    }
                });
            }
        }
        if (isAction && action != null) {
            saveAction(action);
        }
    }

    /**
     * A key is sent, or kept as the chosen action's code when choosing an action.
     */
    protected void onKeyTapped(IrKeyButton button) {
        if (isAction) {
            host.onControlDataReady(button);
        } else {
            host.onKeyClicked(button);
        }
    }

    /**
     * Binds every fixed button to the key of its fid and puts the other keys into keys.
     */
    protected void refreshKeys() {
        keyMap.clear();
        List<IrData.IrKey> others = new ArrayList<>();
        if (irData != null && irData.keys != null) {
            for (IrData.IrKey key : irData.keys) {
                keyMap.put(key.fid, key);
                others.add(key);
            }
        }
        for (IrKeyButton button : keyButtons) {
            if (button == null) {
                continue;
            }
            int fid = adjustKeyFid(getKeyFid(button.getId(), button.getFid()));
            IrData.IrKey key = keyMap.get(fid);
            button.setFid(fid);
            button.setMatched(key != null);
            button.setControlData(key == null ? null : new ControlData(irData.fre, key.pulse));
            others.remove(key);
        }
        keys = others;
    }

    /**
     * The fid to look up for a button's fid; remotes whose library names a key differently
     * override this.
     */
    protected int adjustKeyFid(int name) {
        return name;
    }

    @Override
    public void onIrDataChanged(IrData irData) {
        this.irData = irData;
        remoteId = irData == null ? 0 : irData.rid;
        refreshKeys();
    }

    @Override
    public void onActionChanged(Action action) {
        saveAction(action);
    }

    /**
     * The chosen action: its key (value2 is the fid) is shown selected.
     */
    public void saveAction(Action action) {
        this.action = action;
        for (IrKeyButton button : keyButtons) {
            if (button != null) {
                button.setSelected(action != null && action.getValue2() == button.getFid());
            }
        }
    }
}
