/*
 * Reads the device from the intent, titles the screen with its name and binds a plain text list to
 * rows. A StatusRecordRequest subclass handles the reply. On success each record becomes one "time
 * text" row appended to rows, and the adapter is told to redraw. On failure an error toast is
 * shown and the rows stay as they were. The request starts in onCreate and is cancelled in
 * onDestroy.
 */
package com.zenlavex.homemate.message;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.StatusRecord;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.model.StatusRecordRequest;
import com.zenlavex.homemate.util.TimeUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The status records of one sensor (extra "device"), newest first, as the server keeps them.
 */
public class SensorStatusRecordActivity extends BaseActivity {
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private StatusRecordRequest recordRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_status_record);
        // The activity needs this extra. Without it, device is null and getDeviceName on the next
        // line throws.
        Device device = (Device) getIntent().getSerializableExtra("device");
        ((NavigationBar) findViewById(R.id.nbTitle)).setCenterTitleText(device.getDeviceName());
        // The adapter wraps rows directly, so appending to rows and calling notifyDataSetChanged
        // is enough to show new lines.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        ((ListView) findViewById(R.id.lv_status_record)).setAdapter(adapter);
        recordRequest = new StatusRecordRequest(this) {
            @Override
            public void onStatusRecordResult(int result, List<StatusRecord> records, int minSequence) {
                // A non-zero result shows the error code and adds no rows.
                if (result != 0) {
                    ToastUtil.showErrorCode(result);
                    return;
                }
                // Records are appended in the order received. Each time is in seconds, for example
                // 60 becomes 60000 ms before formatting.
                for (StatusRecord record : records) {
                    rows.add(TimeUtil.formatDateTime(record.getTime() * 1000L) + "  " + record.getText());
                }
                adapter.notifyDataSetChanged();
            }
        };
        // userName and familyId are not declared here; they come from BaseActivity.
        recordRequest.loadLatest(userName, familyId, device);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the request created in onCreate, so the request ends with this screen.
        recordRequest.cancel();
    }
}
