/*
 * Lists the recordings on a camera's SD card and plays the tapped one. Each time the tab is shown,
 * onShown asks the camera for its details over the shared connection. If a card is present, it
 * shows the card's size and free space, and loadRecords then fetches the record list. That list
 * fills both records and the adapter in the same order, so a row position picks the matching
 * RecordInfo. Taps go to the host activity's RecordPlayer, and prepareHide stops that player when
 * the tab is left.
 */
package com.zenlavex.homemate.device.danale;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.danale.video.sdk.device.entity.DeviceDetails;
import com.danale.video.sdk.device.entity.RecordInfo;
import com.danale.video.sdk.device.handler.DeviceResultHandler;
import com.danale.video.sdk.device.result.DeviceResult;
import com.danale.video.sdk.device.result.GetDeviceDetailsResult;
import com.danale.video.sdk.device.result.GetRecordListResult;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.util.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The SD card tab of the recordings: the card's state (none, or its size and free space) and its
 * recordings, read from the camera each time the tab is shown; the one tapped plays in the page's
 * player. Its setting opens the recording plan.
 */
public class DanaleSDCardVideoRecordFragment extends DanaleVideoRecordBaseFragment {
    private TextView stateView;
    /**
     * Kept parallel to the adapter's rows: the click handler looks up the tapped row's position
     * here, so both must be cleared and filled together.
     */
    private final List<RecordInfo> records = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_danale_sdcard_record, container, false);
        stateView = (TextView) view.findViewById(R.id.tv_sdcard_state);
        // The adapter holds only display strings; the RecordInfo behind each row lives in records.
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        ListView recordList = (ListView) view.findViewById(R.id.lv_sd_record);
        recordList.setAdapter(adapter);
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Casts activity without a type check, so the host must be a
            // DanaleVideoRecordActivity; the tapped recording's start time tells the player which
            // recording to stream.
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                ((DanaleVideoRecordActivity) activity).getRecordPlayer().playSdCard(connection,
                        records.get(position).getStartTime());
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the card state as soon as the views exist, because stateView and adapter are set
        // only in onCreateView.
        onShown();
    }

    /**
     * Always true: this tab has a setting entry.
     */
    public boolean isSettingEnabled() {
        return true;
    }

    /** Nothing to ready: onShown reads the card and its recordings. */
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
        // Before onCreateView the views are missing; onViewCreated calls this again once they
        // exist.
        if (stateView == null) {
            return;
        }
        // Without a connection the camera can't be asked, so the state line shows the timeout text
        // and the list keeps its old rows.
        if (connection == null) {
            stateView.setText(R.string.connect_time_out);
            return;
        }
        // The answer arrives later through this handler, and the fragment may have been detached
        // by then; hence the getActivity checks inside.
        connection.getDeviceDetail(0, 1, new DeviceResultHandler() {
            @Override
            public void onSuccess(DeviceResult result) {
                DeviceDetails details = ((GetDeviceDetailsResult) result).getDeviceDetails();
                // A detached fragment can't resolve strings, and a missing details object gives
                // nothing to show.
                if (getActivity() == null || details == null) {
                    return;
                }
                // A size of zero or less counts as no card: both the rows and the records they
                // index are cleared, so a tap can't reach an old recording.
                if (details.getSdcardSize() <= 0) {
                    stateView.setText(R.string.sdcard_not_found);
                    records.clear();
                    adapter.clear();
                } else {
                    // Both sizes pass through FileSizeFormatter into the sdcard_space text; the
                    // list is loaded only once a card has been found.
                    stateView.setText(getString(R.string.sdcard_space, FileSizeFormatter.formatSize(details.getSdcardSize()),
                            FileSizeFormatter.formatSize(details.getSdcardFree())));
                    loadRecords();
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

    /**
     * Called only from onShown after a card is found, so connection was non-null when the request
     * began.
     */
    private void loadRecords() {
        connection.getRecordList(0, 1, new DeviceResultHandler() {
            @Override
            public void onSuccess(DeviceResult result) {
                if (getActivity() == null) {
                    return;
                }
                // Replaces rather than appends, so showing the tab again doesn't duplicate rows.
                records.clear();
                records.addAll(((GetRecordListResult) result).getRecordList());
                adapter.clear();
                // One row per record, in the same order, so row n maps to records.get(n); each row
                // shows the start time, formatted by TimeFormatUtils, and the record length.
                for (RecordInfo record : records) {
                    adapter.add(getString(R.string.sdcard_record, TimeFormatUtils.formatDateTime(record.getStartTime()),
                            record.getLength()));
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

    /**
     * Nothing to do here; playback is stopped in prepareHide.
     */
    public void onHidden() {
    }

    /**
     * Leaves full screen and forces the page back to portrait.
     */
    public void exitFullScreen() {
        setFullScreen(false);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
