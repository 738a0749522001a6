package com.zenlavex.homemate.device.magiccube.irlearn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.view.custom.IrKeyButton;

/**
 * Learn fragment that RemoteLearnActivity adds for device type 6. It inflates its layout and
 * appends its input and homepage buttons to the inherited irKeyButtons list, then runs the base
 * setup.
 */
public class TVLearnFragment extends AlloneBaseLearnFragment implements View.OnClickListener {
    private IrKeyButton inputButton;
    private IrKeyButton homepageButton;

    /**
     * Android needs this public no-argument constructor to recreate the fragment.
     */
    public TVLearnFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tv_remote_control, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The two buttons must be in irKeyButtons before the base class's onViewCreated runs, so
        // they are added first.
        initButtons(view);
        super.onViewCreated(view, savedInstanceState);
    }

    private void initButtons(View view) {
        inputButton = (IrKeyButton) view.findViewById(R.id.irKeyButtonInput);
        homepageButton = (IrKeyButton) view.findViewById(R.id.irKeyButtonHomepage);
        irKeyButtons.add(inputButton);
        irKeyButtons.add(homepageButton);
    }
}
