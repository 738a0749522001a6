/*
 * Fills a read-only summary of a finished unlock grant from its fragment arguments, under the
 * success title.
 */
package com.zenlavex.homemate.device.smartlock.auth;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.base.NewBaseFragment;
import com.zenlavex.homemate.bo.AuthUnlockData;
import com.zenlavex.homemate.bo.DoorUserBind;
import com.zenlavex.homemate.bo.DoorUserData;
import com.zenlavex.homemate.util.TimeUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;

/**
 * A grant of unlock rights that was made ("authUnlockData"): to whom ("ble_door_user" or
 * "doorUserData"), the phone told by SMS, how many times and until when.
 */
public class AuthInfoFragment extends NewBaseFragment {

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_auth_info, null);
        ((NavigationBar) view.findViewById(R.id.navigationBar)).setCenterTitleText(getString(R.string.auth_lock_success));
        AuthUnlockData data = (AuthUnlockData) getArguments().getSerializable("authUnlockData");
        Object user = getArguments().getSerializable("ble_door_user");
        // "doorUserData" wins when both users are given; with neither, the name is empty.
        String name = user instanceof DoorUserBind ? ((DoorUserBind) user).getName() : "";
        if (getArguments().getSerializable("doorUserData") instanceof DoorUserData) {
            name = ((DoorUserData) getArguments().getSerializable("doorUserData")).getName();
        }
        ((TextView) view.findViewById(R.id.tv_auth_name)).setText(name);
        // Without grant data, the phone, count and end time keep the layout's text.
        if (data != null) {
            ((TextView) view.findViewById(R.id.tv_auth_phone)).setText(data.getPhone());
            ((TextView) view.findViewById(R.id.tv_auth_number)).setText(String.valueOf(data.getNumber()));
            ((TextView) view.findViewById(R.id.tv_auth_until)).setText(
                    TimeUtil.formatDateTime((data.getStartTime() + data.getTime() * 60L) * 1000L));
        }
        return view;
    }
}
