/*
 * Set-top box page: adds the TV, back and look-back buttons to the shared button list, then lets
 * the base class bind every listed button to the remote's keys and to click handlers.
 */
package com.zenlavex.homemate.device.magiccube.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.view.custom.IrKeyButton;

/**
 * Set-top box remote: the shared pad plus the TV, back and look-back keys.
 */
public class STBControlFragment extends BaseStbControlFragment {
    protected IrKeyButton tvButton;
    protected IrKeyButton backButton;
    private IrKeyButton lookBackButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stb_remote_control, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // tvButton and backButton are kept if already set and looked up only when null;
        // onDestroyView clears them so a new view gets fresh lookups.
        if (tvButton == null) {
            tvButton = (IrKeyButton) view.findViewById(R.id.irKeyButtonTV);
        }
        if (backButton == null) {
            backButton = (IrKeyButton) view.findViewById(R.id.irKeyButtonBack);
        }
        lookBackButton = (IrKeyButton) view.findViewById(R.id.irKeyButtonLookBack);
        for (IrKeyButton button : new IrKeyButton[]{tvButton, backButton, lookBackButton}) {
            if (button != null && !irKeyButtons.contains(button)) {
                irKeyButtons.add(button);
            }
        }
        // super runs last because the base binds only the buttons already in irKeyButtons when it
        // runs.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        tvButton = null;
        backButton = null;
    }
}
