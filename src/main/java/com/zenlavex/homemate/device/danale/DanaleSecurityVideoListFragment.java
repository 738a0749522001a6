/*
 * Shows a camera's alarm messages grouped by day and opens a day's recordings when one is tapped.
 * Once the view exists, it starts a CloudVideoLoader for the first page, ending now, while a
 * progress view shows. The loader answers through onMsgListLoaded or onLoadFailed; both hide the
 * progress, and they either fill the adapter or show the empty text. The adapter reports taps back
 * through onPushMsgClick.
 */
package com.zenlavex.homemate.device.danale;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.device.danale.secondstage.CloudVideoListCallback;
import com.zenlavex.homemate.device.danale.secondstage.CloudVideoLoader;
import com.zenlavex.homemate.device.danale.secondstage.DanaleDateCloudVideoActivity;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.view.custom.pulltorefresh.PullListMaskController;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Alarm list of a camera without cloud recording: its motion and sound alarms, grouped by day.
 */
public class DanaleSecurityVideoListFragment extends DanaleBaseFragment implements PushMsgClickListener, CloudVideoListCallback {
    private SecurityVideoAdapter adapter;
    private View loadingView;
    private TextView emptyView;
    /**
     * Set true by the first successful load and never reset; failures leave it false.
     */
    private boolean dataLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_danale_security_video_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = view.findViewById(R.id.pb_loading);
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        // Starts with an empty map; updateGroups swaps in the day groups once they load.
        adapter = new SecurityVideoAdapter(getActivity(), new LinkedHashMap<String, List<FormatPushMsg>>(), this);
        ((ListView) view.findViewById(R.id.lv_security_video)).setAdapter(adapter);
        // Without deviceInfo nothing is requested, and the list stays empty with no progress
        // shown.
        if (deviceInfo != null) {
            setLoadingShown(true);
            // The loader is not kept, so only this first page is ever requested here; the current
            // time is the end time, so the newest messages come first.
            new CloudVideoLoader(getActivity(), this, FamilyManager.getCurrentFamilyId(), deviceInfo.getUid())
                    .loadMsgList(0, deviceInfo.getUid(), System.currentTimeMillis(), "load_type_init");
        }
    }

    public void setLoadingShown(boolean shown) {
        // Does nothing before onViewCreated has found the view.
        if (loadingView != null) {
            loadingView.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    @Override
    public void onMsgListLoaded(LinkedHashMap<String, List<FormatPushMsg>> msgMap, String loadType,
                                PullListMaskController.ListViewState listViewState, boolean isRefresh) {
        // Results can arrive after the fragment is detached, and the views are left alone then.
        if (getActivity() == null) {
            return;
        }
        dataLoaded = true;
        setLoadingShown(false);
        adapter.updateGroups(msgMap);
        // An empty map means no alarms, so the empty text takes the list's place.
        emptyView.setVisibility(msgMap.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadFailed(String error) {
        if (getActivity() == null) {
            return;
        }
        setLoadingShown(false);
        // The empty view doubles as the error line, with its text replaced by the timeout message.
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(R.string.connect_time_out);
    }

    /**
     * The adapter passes the tapped FormatPushMsg; its day's recordings are shown.
     */
    @Override
    public void onPushMsgClick(Object pushMsg) {
        // Only the message's day string and the device are passed on, so the next page shows that
        // whole day, not just this message.
        Intent intent = new Intent(getActivity(), DanaleDateCloudVideoActivity.class);
        intent.putExtra("cloud_video_date_key", ((FormatPushMsg) pushMsg).getDate());
        intent.putExtra("device", deviceInfo);
        startActivity(intent);
    }
}
