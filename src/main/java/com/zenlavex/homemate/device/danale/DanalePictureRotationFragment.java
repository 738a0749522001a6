/*
 * Shows the camera's picture rotation setting as read-only text. Whatever value the opener put
 * under "picture_rotation_key" in the fragment's arguments is turned into a string.
 */
package com.zenlavex.homemate.device.danale;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;

/**
 * Shows the picture rotation of the camera, as its opener passes it ("picture_rotation_key").
 */
public class DanalePictureRotationFragment extends DanaleBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_danale_picture_rotation, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() must be set by the opener. A missing key shows empty text, and a value of
        // any type is shown through String.valueOf.
        Object value = getArguments().get("picture_rotation_key");
        ((TextView) view.findViewById(R.id.tv_setting_value)).setText(value == null ? "" : String.valueOf(value));
    }
}
