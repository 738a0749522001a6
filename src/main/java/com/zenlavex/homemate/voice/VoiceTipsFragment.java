package com.zenlavex.homemate.voice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseFragment;

/**
 * A page of the voice screen: the tips on what can be said, shown before anything is heard. Back goes to the page before (from the first page it closes the screen).
 */
public class VoiceTipsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voice_tips, container, false);
    }

    @Override
    public void onLeftButtonClick(View v) {
        ((VoiceActivity) getActivity()).switchPreFragment(null, null);
    }
}
