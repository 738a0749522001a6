package com.zenlavex.homemate.device.manage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseFragment;

/**
 * Fragment that only inflates its layout. attachToRoot is false because the fragment manager
 * attaches the view to the container.
 */
public class CommonDeviceManageFragment extends BaseFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_common_device_manage, container, false);

        return view;
    }
}
