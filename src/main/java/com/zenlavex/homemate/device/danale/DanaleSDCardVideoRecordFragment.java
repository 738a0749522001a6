package com.zenlavex.homemate.device.danale;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.danale.video.sdk.device.entity.DeviceDetails;
import com.danale.video.sdk.device.handler.DeviceResultHandler;
import com.danale.video.sdk.device.result.DeviceResult;
import com.danale.video.sdk.device.result.GetDeviceDetailsResult;
import com.zenlavex.anxinzhineng.R;

/**
 * The SD card tab of the recordings: the card's state (none, or its size and free space) read from
 * the camera each time the tab is shown. Its setting opens the recording plan.
 */
public class DanaleSDCardVideoRecordFragment extends DanaleVideoRecordBaseFragment {
    private TextView stateView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_danale_sdcard_record, container, false);
        stateView = (TextView) view.findViewById(R.id.tv_sdcard_state);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onShown();
    }

    public boolean isSettingEnabled() {
        return true;
    }

    public void prepareShow() {
    }

    public void prepareHide() {
    }

    public void onShown() {
        if (stateView == null) {
            return;
        }
        if (connection == null) {
            stateView.setText(R.string.connect_time_out);
            return;
        }
        connection.getDeviceDetail(0, 1, new DeviceResultHandler() {
            @Override
            public void onSuccess(DeviceResult result) {
                DeviceDetails details = ((GetDeviceDetailsResult) result).getDeviceDetails();
                if (getActivity() == null || details == null) {
                    return;
                }
                if (details.getSdcardSize() <= 0) {
                    stateView.setText(R.string.sdcard_not_found);
                } else {
                    stateView.setText(getString(R.string.sdcard_space, FileSizeFormatter.formatSize(details.getSdcardSize()),
                            FileSizeFormatter.formatSize(details.getSdcardFree())));
                }
            }

            @Override
            public void onFailure(DeviceResult result, int errorCode) {
                if (getActivity() != null) {
                    stateView.setText(R.string.connect_time_out);
                }
            }
        });
    }

    public void onHidden() {
    }

    public void exitFullScreen() {
        setFullScreen(false);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
