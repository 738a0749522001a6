package com.zenlavex.homemate.device.magiccube.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.seldeno.app.data.IrData;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.view.custom.IrKeyButton;

import java.util.List;

/**
 * Base of the TV-like remotes (TV, set-top box, TV box, projector, speaker): the shared key pad
 * (power, volume, channel, arrows, OK, menu) and the grid of the remote's other keys.
 */
public class BaseStbControlFragment extends BaseRemoteControlFragment implements View.OnClickListener {
    private static final int[] PAD_KEYS = {R.id.irKeyButtonPower, R.id.irKeyButtonVolumeAdd,
            R.id.irKeyButtonVolumeMinus, R.id.irKeyButtonChannelAdd, R.id.irKeyButtonChannelMinus, R.id.irKeyButtonUp,
            R.id.irKeyButtonDown, R.id.irKeyButtonLeft, R.id.irKeyButtonRight, R.id.irKeyButtonOk, R.id.irKeyButtonMenu};

    /**
     * The key buttons of the page; the same list as keyButtons.
     */
    protected List<IrKeyButton> irKeyButtons = keyButtons;
    /**
     * The view whose width limits the labels beside the pad.
     */
    protected View anchorView;
    protected GridView gridView;
    protected IrKeyAdapter keyAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        for (int id : PAD_KEYS) {
            View key = view.findViewById(id);
            if (key instanceof IrKeyButton && !irKeyButtons.contains(key)) {
                irKeyButtons.add((IrKeyButton) key);
            }
        }
        anchorView = view.findViewById(R.id.irKeyButtonVolumeAdd);
        gridView = (GridView) view.findViewById(R.id.moreKeyGridView);
        super.onViewCreated(view, savedInstanceState);
        if (gridView != null && irData != null) {
            keyAdapter = new IrKeyAdapter(getActivity(), keys, irData.fre, host, true);
            keyAdapter.setSelectedAction(action);
            keyAdapter.setHighlightEnabled(isAction);
            gridView.setAdapter(keyAdapter);
        }
    }

    @Override
    public void onIrDataChanged(IrData irData) {
        super.onIrDataChanged(irData);
        onIrDataLoaded(irData);
    }

    /**
     * New codes for the page: the pad and the grid are bound again.
     */
    public void onIrDataLoaded(IrData irData) {
        this.irData = irData;
        refreshKeys();
        if (keyAdapter != null && irData != null) {
            keyAdapter.setKeys(keys, irData.fre);
        } else if (gridView != null && irData != null) {
            keyAdapter = new IrKeyAdapter(getActivity(), keys, irData.fre, host, true);
            keyAdapter.setSelectedAction(action);
            keyAdapter.setHighlightEnabled(isAction);
            gridView.setAdapter(keyAdapter);
        }
    }

    @Override
    public void saveAction(Action action) {
        super.saveAction(action);
        if (keyAdapter != null) {
            keyAdapter.setSelectedAction(action);
            keyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v instanceof IrKeyButton) {
            onKeyTapped((IrKeyButton) v);
        }
    }
}
