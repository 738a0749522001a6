package com.zenlavex.homemate.voice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseFragment;

/**
 * A page of the voice screen: the list of things the voice control understands. Back goes to the page before.
 */
public class VoiceHelperListFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voice_helper_list, container, false);
    }

    @Override
    public void onLeftButtonClick(View v) {
        ((VoiceActivity) getActivity()).switchPreFragment(null, null);
    }
}
