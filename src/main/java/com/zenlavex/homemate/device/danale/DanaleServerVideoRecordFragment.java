/*
 * Shows whether a camera records to the cloud and, if so, its alarm recordings by day, playing the
 * tapped one. Each onShown asks SecondStageListener for the cloud state of this one device and
 * sets the state line from the answer. Only when cloud recording is on does a new CloudVideoLoader
 * refresh the message list, which comes back through onMsgListLoaded into the adapter. Taps arrive
 * through onPushMsgClick and go to the host activity's RecordPlayer, which prepareHide stops when
 * the tab is left.
 */
package com.zenlavex.homemate.device.danale;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.danale.video.sdk.cloud.storage.constant.CloudState;
import com.danale.video.sdk.cloud.storage.entity.CloudStateInfo;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.device.danale.secondstage.CloudStateCallback;
import com.zenlavex.homemate.device.danale.secondstage.CloudVideoListCallback;
import com.zenlavex.homemate.device.danale.secondstage.CloudVideoLoader;
import com.zenlavex.homemate.device.danale.secondstage.SecondStageListener;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.view.custom.pulltorefresh.PullListMaskController;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The cloud tab of the recordings: whether the camera records to the cloud, asked each time the
 * tab is shown, and then its cloud recordings (those of its alarms) by day; the one tapped plays in
 * the page's player. It has no settings of its own.
 */
public class DanaleServerVideoRecordFragment extends DanaleVideoRecordBaseFragment implements CloudVideoListCallback,
        PushMsgClickListener {
    private TextView stateView;
    private SecurityVideoAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_danale_server_record, container, false);
        stateView = (TextView) view.findViewById(R.id.tv_cloud_state);
        // Starts empty; each load replaces the groups with everything loaded so far.
        adapter = new SecurityVideoAdapter(inflater.getContext(), new LinkedHashMap<String, List<FormatPushMsg>>(), this);
        ((ListView) view.findViewById(R.id.lv_cloud_record)).setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs the first state query as soon as the views exist.
        onShown();
    }

    /**
     * Always false: this tab has no setting entry, and onSettingClick does nothing.
     */
    public boolean isSettingEnabled() {
        return false;
    }

    public void onSettingClick() {
    }

    /** Nothing to ready: onShown asks the state and loads the recordings. */
    public void prepareShow() {
    }

    /** The recording this tab plays stops: the other tab takes the player. */
    public void prepareHide() {
        // If activity is null or of another type, nothing is stopped.
        if (activity instanceof DanaleVideoRecordActivity) {
            ((DanaleVideoRecordActivity) activity).getRecordPlayer().stop();
        }
    }

    public void onShown() {
        // Before onCreateView stateView is null; onViewCreated calls this again once it is set.
        if (stateView == null || device == null) {
            return;
        }
        // The query covers a one-element list holding only this device's uid.
        new SecondStageListener(activity).queryCloudState(Collections.singletonList(device.getUid()), new CloudStateCallback() {
            @Override
            public void onCloudStateLoaded(List<CloudStateInfo> cloudStateInfoList) {
                // Becomes true only if some entry matches this uid and reports CloudState.OPENED;
                // the |= keeps a true once found, and an empty answer or other devices' entries
                // leave it false.
                boolean opened = false;
                for (CloudStateInfo info : cloudStateInfoList) {
                    opened |= device.getUid().equals(info.getDeviceId()) && info.getCloudState() == CloudState.OPENED;
                }
                // The answer may come after the fragment is detached, so views are touched only
                // while it is attached.
                if (getActivity() != null) {
                    stateView.setText(opened ? R.string.cloud_record_opened : R.string.cloud_record_not_opened);
                }
                // A fresh loader is built each time, and refreshMsgList clears it and loads the
                // newest page; with cloud recording off, the list keeps whatever rows it already
                // had.
                if (opened && getActivity() != null) {
                    new CloudVideoLoader(activity, DanaleServerVideoRecordFragment.this, FamilyManager.getCurrentFamilyId(),
                            device.getUid()).refreshMsgList(0, device.getUid());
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

    @Override
    public void onMsgListLoaded(LinkedHashMap<String, List<FormatPushMsg>> msgMap, String loadType,
                                PullListMaskController.ListViewState listViewState, boolean isRefresh) {
        // Replaces the groups with the loader's copy of everything loaded so far.
        if (getActivity() != null) {
            adapter.updateGroups(msgMap);
        }
    }

    @Override
    public void onLoadFailed(String error) {
        // A failed list load shows in the state line, replacing the opened or not-opened text.
        if (getActivity() != null) {
            stateView.setText(R.string.connect_time_out);
        }
    }

    /**
     * Casts activity without a check, so the host must be a DanaleVideoRecordActivity; the
     * message's create time is the start time the player asks the cloud for.
     */
    @Override
    public void onPushMsgClick(Object pushMsg) {
        ((DanaleVideoRecordActivity) activity).getRecordPlayer().playCloud(device.getUid(),
                ((FormatPushMsg) pushMsg).getPushMsg().getCreateTime());
    }
}
