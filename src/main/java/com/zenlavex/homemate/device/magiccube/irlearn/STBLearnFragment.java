/*
 * Learn fragment that RemoteLearnActivity adds for device type 32. It inflates its own layout,
 * finds its four extra key buttons and appends them to the inherited irKeyButtons list before the
 * base class's onViewCreated runs.
 */
package com.zenlavex.homemate.device.magiccube.irlearn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.view.custom.IrKeyButton;

public class STBLearnFragment extends AlloneBaseLearnFragment implements View.OnClickListener {
    private static final String TAG = STBLearnFragment.class.getSimpleName();
    private IrKeyButton channelAddButton;
    private IrKeyButton channelMinusButton;
    private IrKeyButton lookBackButton;
    private IrKeyButton tvButton;

    /**
     * The public no-argument constructor lets Android recreate the fragment after the process is
     * restored.
     */
    public STBLearnFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stb_remote_control, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The buttons are added before the super call, so the inherited list already holds them
        // when the base class's onViewCreated runs.
        initButtons(view);
        super.onViewCreated(view, savedInstanceState);
    }

    private void initButtons(View view) {
        channelAddButton = (IrKeyButton) view.findViewById(R.id.irKeyButtonChannelAdd);
        channelMinusButton = (IrKeyButton) view.findViewById(R.id.irKeyButtonChannelMinus);
        lookBackButton = (IrKeyButton) view.findViewById(R.id.irKeyButtonLookBack);
        tvButton = (IrKeyButton) view.findViewById(R.id.irKeyButtonTV);
        irKeyButtons.add(channelAddButton);
        irKeyButtons.add(channelMinusButton);
        irKeyButtons.add(lookBackButton);
        irKeyButtons.add(tvButton);
    }
}
