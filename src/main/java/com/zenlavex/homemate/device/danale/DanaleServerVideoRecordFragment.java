package com.zenlavex.homemate.device.danale;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.danale.video.sdk.cloud.storage.constant.CloudState;
import com.danale.video.sdk.cloud.storage.entity.CloudStateInfo;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.device.danale.secondstage.CloudStateCallback;
import com.zenlavex.homemate.device.danale.secondstage.SecondStageListener;

import java.util.Collections;
import java.util.List;

/**
 * The cloud tab of the recordings: whether the camera records to the cloud, asked each time the
 * tab is shown. It has no settings of its own.
 */
public class DanaleServerVideoRecordFragment extends DanaleVideoRecordBaseFragment {
    private TextView stateView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_danale_server_record, container, false);
        stateView = (TextView) view.findViewById(R.id.tv_cloud_state);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onShown();
    }

    public boolean isSettingEnabled() {
        return false;
    }

    public void onSettingClick() {
    }

    public void prepareShow() {
    }

    public void prepareHide() {
    }

    public void onShown() {
        if (stateView == null || device == null) {
            return;
        }
        new SecondStageListener(activity).queryCloudState(Collections.singletonList(device.getUid()), new CloudStateCallback() {
            @Override
            public void onCloudStateLoaded(List<CloudStateInfo> cloudStateInfoList) {
                boolean opened = false;
                for (CloudStateInfo info : cloudStateInfoList) {
                    opened |= device.getUid().equals(info.getDeviceId()) && info.getCloudState() == CloudState.OPENED;
                }
                if (getActivity() != null) {
                    stateView.setText(opened ? R.string.cloud_record_opened : R.string.cloud_record_not_opened);
                }
            }

            @Override
            public void onCloudStateFailed(String error) {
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
