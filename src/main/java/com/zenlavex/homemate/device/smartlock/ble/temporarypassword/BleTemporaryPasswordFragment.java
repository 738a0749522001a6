package com.zenlavex.homemate.device.smartlock.ble.temporarypassword;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.base.NewBaseFragment;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.view.custom.NavigationBar;

import homateap.zenlavex.com.securitylibrary.SecurityAes;

/**
 * A temporary password for the lock ("device"), made from the lock's address; it opens the door
 * within the current ten minutes.
 */
public class BleTemporaryPasswordFragment extends NewBaseFragment {

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_ble_temporary_password, null);
        ((NavigationBar) view.findViewById(R.id.navigationBar)).setCenterTitleText(getString(R.string.temporary_password));
        Device lock = (Device) getArguments().getSerializable("device");
        String password = "";
        try {
            password = SecurityAes.generatePassword(lock.getBlueExtAddr().getBytes("UTF-8"))[0];
        } catch (Exception e) {
            DebugLog.getSecurity().errorTrace(e);
        }
        ((TextView) view.findViewById(R.id.tv_temporary_password)).setText(password);
        return view;
    }
}
