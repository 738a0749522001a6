/*
 * Shows the camera's name and opens its setting pages. Taps come to onClick, which either opens
 * the recording plan at once or, for the time page, first reads the camera's time info over the
 * connection behind a loading view. In the time case, that info is passed on as an extra. Both
 * paths go through intent, which names the fragment DanaleSettingActivity should show by its
 * simple class name and passes the device along.
 */
package com.zenlavex.homemate.device.danale;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.danale.video.sdk.device.handler.DeviceResultHandler;
import com.danale.video.sdk.device.result.DeviceResult;
import com.danale.video.sdk.device.result.GetTimeInfoResult;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.util.ToastUtil;

/**
 * Main page of a camera's settings: its name, and the entries that open the recording plan (with
 * the SD card) and the camera's time and zone, each in its own DanaleSettingActivity.
 */
public class DanaleSettingFragment extends DanaleBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_danale_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView nameView = (TextView) view.findViewById(R.id.tv_device_name);
        // Without deviceInfo the name keeps whatever text the layout gives it.
        if (deviceInfo != null) {
            nameView.setText(deviceInfo.getDeviceName());
        }
        // The fragment itself is the click listener; taps are handled in onClick below.
        view.findViewById(R.id.rl_record_plan).setOnClickListener(this);
        view.findViewById(R.id.rl_set_time).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_record_plan:
                // The target is named by the fragment's simple class name, so renaming that class
                // changes the name DanaleSettingActivity receives.
                open(DanaleVideoRecordPlanFragment.class.getSimpleName());
                break;
            case R.id.rl_set_time:
                openSetTime();
                break;
            default:
                break;
        }
    }

    /**
     * The time page shows and changes the camera's time info ("danale_alarminfo_key"), read here.
     */
    private void openSetTime() {
        // Without a connection the tap does nothing: no loading view and no message.
        if (connection == null) {
            return;
        }
        // The loading view stays up until one of the handlers below hides it.
        showLoading();
        connection.getTimeInfo(0, 1, new DeviceResultHandler() {
            @Override
            public void onSuccess(DeviceResult result) {
                // Both handlers hide the loading view first, so it goes away whether or not the
                // page opens.
                hideLoading();
                if (getActivity() != null) {
                    // The time info goes in the danale_alarminfo_key extra, next to the device and
                    // fragment name that intent sets.
                    startActivity(intent(DanaleSetTimeFragment.class.getSimpleName()).putExtra("danale_alarminfo_key",
                            ((GetTimeInfoResult) result).getTimeInfo()));
                }
            }

            @Override
            public void onFailure(DeviceResult result, int errorCode) {
                hideLoading();
                // A toast needs no view of this fragment, so there is no attached check here.
                ToastUtil.showToastResId(R.string.connect_time_out);
            }
        });
    }

    private void open(String fragmentName) {
        startActivity(intent(fragmentName));
    }

    /**
     * Every page opened from here gets the device under "device" and its fragment name under
     * "fragment_name".
     */
    private Intent intent(String fragmentName) {
        Intent intent = new Intent(getActivity(), DanaleSettingActivity.class);
        intent.putExtra("device", deviceInfo);
        intent.putExtra("fragment_name", fragmentName);
        return intent;
    }
}
