package com.zenlavex.homemate.device.manage.add;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.event.DeviceJoinEvent;

import java.util.ArrayList;

/**
 * Shown while a hub is in Zigbee join mode: a countdown, and the devices that join meanwhile.
 * VICENTER_ADD_ACTION_TYPE tells who opened it (2: the hub list).
 */
public class AddZigBeeActivity extends BaseActivity {
    /**
     * A hub's join mode was opened and not closed yet.
     */
    public static boolean isAdding;
    /**
     * This screen is up, so new devices are listed here rather than announced by a dialog.
     */
    public static boolean isAddingZigBee;
    /**
     * A lock is joining a hub.
     */
    public static boolean isJoining;

    private static final int JOIN_SECONDS = 180;

    private final Handler handler = new Handler();
    private final ArrayList<String> joinedNames = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView countdownView;
    private int remainSeconds = JOIN_SECONDS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_zigbee);
        isAddingZigBee = true;
        countdownView = (TextView) findViewById(R.id.tv_countdown);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, joinedNames);
        ((ListView) findViewById(R.id.lv_joined_devices)).setAdapter(adapter);
        findViewById(R.id.btn_finish).setOnClickListener(this);
        registerEvent(this);
        handler.post(tick);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            countdownView.setText(getString(R.string.zigbee_join_countdown, remainSeconds));
            if (remainSeconds-- > 0) {
                handler.postDelayed(this, 1000);
            } else {
                isAdding = false;
            }
        }
    };

    public void onEventMainThread(DeviceJoinEvent event) {
        if (event.getDevice() != null) {
            joinedNames.add(event.getDevice().getDeviceName());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_finish) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        unregisterEvent(this);
        isAddingZigBee = false;
        super.onDestroy();
    }
}
