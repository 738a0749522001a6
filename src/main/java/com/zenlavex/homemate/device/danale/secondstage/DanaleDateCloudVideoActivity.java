/*
 * Shows one day's alarm recordings for a camera and plays the one the user taps. onCreate reads
 * the date, sets up the player, and gives the list an adapter over an empty map. If a device is
 * known, it starts one loader request. The loader answers through onMsgListLoaded or onLoadFailed,
 * and only the group keyed by the date string is kept. A tap on a recording comes back through
 * onPushMsgClick, which hands the alarm's creation time to the player. onDestroy stops the player
 * before the base class tears down.
 */
package com.zenlavex.homemate.device.danale.secondstage;

import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.device.danale.DanaleBaseActivity;
import com.zenlavex.homemate.device.danale.FormatPushMsg;
import com.zenlavex.homemate.device.danale.PushMsgClickListener;
import com.zenlavex.homemate.device.danale.RecordPlayer;
import com.zenlavex.homemate.device.danale.SecurityVideoAdapter;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.custom.pulltorefresh.PullListMaskController;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The alarm recordings of one day ("cloud_video_date_key") of a camera ("device"); the one tapped
 * plays in the page's player.
 */
public class DanaleDateCloudVideoActivity extends DanaleBaseActivity implements CloudVideoListCallback, PushMsgClickListener {
    private String date;
    private SecurityVideoAdapter adapter;
    private TextView emptyView;
    private RecordPlayer recordPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_danale_date_cloud_video);
        // The date is also the key looked up in onMsgListLoaded, so it must match the loader's day
        // keys exactly for anything to show.
        date = getIntent().getStringExtra("cloud_video_date_key");
        ((NavigationBar) findViewById(R.id.navigationBar)).setCenterTitleText(date);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        recordPlayer = new RecordPlayer(this, (SurfaceView) findViewById(R.id.sv_record_player),
                (TextView) findViewById(R.id.tv_record_playing));
        // Starts empty so the list has an adapter before the asynchronous load answers.
        adapter = new SecurityVideoAdapter(this, new LinkedHashMap<String, List<FormatPushMsg>>(), this);
        ((ListView) findViewById(R.id.lv_date_video)).setAdapter(adapter);
        // device comes from the base class; without it nothing is loaded and taps play nothing.
        if (device != null) {
            new CloudVideoLoader(this, this, FamilyManager.getCurrentFamilyId(), device.getUid())
                    .loadMsgList(0, device.getUid(), System.currentTimeMillis(), "load_type_init");
        }
    }

    @Override
    public void onMsgListLoaded(LinkedHashMap<String, List<FormatPushMsg>> msgMap, String loadType,
                                PullListMaskController.ListViewState listViewState, boolean isRefresh) {
        // The answer can arrive after the page is closing, and then the views are left alone.
        if (isFinishingOrDestroyed()) {
            return;
        }
        // Only this page's day is kept. Example: a map with days A and B, with date B, becomes a
        // one-group map holding B's list.
        LinkedHashMap<String, List<FormatPushMsg>> day = new LinkedHashMap<>();
        if (msgMap.containsKey(date)) {
            day.put(date, msgMap.get(date));
        }
        adapter.updateGroups(day);
        // The empty note shows when the loaded map has no entry for the date and is hidden
        // otherwise.
        emptyView.setVisibility(day.isEmpty() ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    @Override
    public void onLoadFailed(String error) {
        if (!isFinishingOrDestroyed()) {
            // Only the text changes; the note's visibility stays as it was.
            emptyView.setText(R.string.connect_time_out);
        }
    }

    /** Plays the tapped alarm's cloud recording. */
    @Override
    public void onPushMsgClick(Object pushMsg) {
        if (device != null) {
            // The tapped item is cast to FormatPushMsg, and the recording to play is found by the
            // alarm's creation time.
            recordPlayer.playCloud(device.getUid(), ((FormatPushMsg) pushMsg).getPushMsg().getCreateTime());
        }
    }

    @Override
    protected void onDestroy() {
        // The player is stopped before super.onDestroy, so playback ends before the base class
        // finishes teardown.
        recordPlayer.stop();
        super.onDestroy();
    }
}
