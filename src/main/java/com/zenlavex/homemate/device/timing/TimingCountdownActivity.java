/*
 * Lists a device's countdowns from CountdownDao and lets the user add, start, stop and delete
 * them. While the page is resumed, tick redraws the list once a second so the remaining times
 * move; onPause stops it. The boolean editing switches between list mode and an editor panel.
 * Adding and switching share resultListener, and deleting goes through deleteRequest. The list
 * reloads on a successful delete and whenever onRefresh reports the countdown table. The device
 * extra must be present, since its uid and id are read with no null check.
 */
package com.zenlavex.homemate.device.timing;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.api.TimingControl;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Countdown;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.callback.ResultListener;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.dao.CountdownDao;
import com.zenlavex.homemate.device.timing.editor.TimingActionListener;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.DeleteCountdownRequest;
import com.zenlavex.homemate.util.TimeUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.custom.SwitchButton;

import java.util.List;

/**
 * The countdowns of a device ("device"): each row counts down to its action; its switch starts or
 * stops it, a long press deletes it. The right bar button opens the editor for a new countdown
 * (duration and action) and then saves it.
 */
public class TimingCountdownActivity extends BaseActivity implements TimingActionListener,
        SwitchButton.OnSwitchButtonOnOffListener, AdapterView.OnItemLongClickListener {
    /**
     * Redraw period in milliseconds.
     */
    private static final long TICK = 1000;

    private Device device;
    private NavigationBar navigationBar;
    private TextView emptyView;
    private View editLayout;
    private TextView durationView;
    private CountdownAdapter adapter;
    private TimingEditorManager editorManager;
    private boolean editing;
    /**
     * Duration in minutes, 30 until the picker changes it. It is not reset when the editor closes,
     * so the next new countdown starts from the last choice.
     */
    private int minutes = 30;
    private Action editingAction;
    private DeleteCountdownRequest deleteRequest;
    private final Handler handler = new Handler();
    /**
     * Reposts itself after each run, so once started it redraws every second until
     * removeCallbacks. onResume starts it and onPause stops it.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
            handler.postDelayed(this, TICK);
        }
    };
    /**
     * Shared by add and activate. Success closes the editor, even after a switch from the list,
     * and leaves the reload to onRefresh. Failure shows the error and keeps the editor open.
     */
    private final ResultListener resultListener = new ResultListener() {
        @Override
        public void onResultReturn(BaseEvent event) {
            dismissDialog();
            if (event.isSuccess()) {
                closeEditor();
            } else {
                ToastUtil.showErrorCode(event.getResult());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing_countdown);
        device = (Device) getIntent().getSerializableExtra("device");
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setCenterTitleText(getString(R.string.device_countdown));
        ListView countdownListView = (ListView) findViewById(R.id.lv_countdown);
        emptyView = (TextView) findViewById(R.id.tv_countdown_empty);
        editLayout = findViewById(R.id.ll_countdown_edit);
        durationView = (TextView) findViewById(R.id.tv_countdown_time);
        durationView.setOnClickListener(this);
        adapter = new CountdownAdapter(this, null, this);
        countdownListView.setAdapter(adapter);
        countdownListView.setOnItemLongClickListener(this);
        deleteRequest = new DeleteCountdownRequest(mAppContext) {
            @Override
            public void onDeleteCountdownResult(String uid, long serial, int result) {
                dismissDialog();
                if (result == 0) {
                    loadCountdowns();
                } else {
                    ToastUtil.showErrorCode(result);
                }
            }
        };
        // Starts in list mode, with the add text on the right bar button.
        closeEditor();
        loadCountdowns();
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(tick, TICK);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(tick);
    }

    private void loadCountdowns() {
        List<Countdown> countdowns = new CountdownDao().queryByUidAndDeviceId(device.getUid(), device.getDeviceId());
        adapter.updateList(countdowns);
        emptyView.setVisibility(countdowns.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onRefresh(ViewEvent event) {
        super.onRefresh(event);
        if (isLoadedTables(event, "countdown")) {
            loadCountdowns();
        }
    }

    private void openEditor() {
        editing = true;
        editorManager = new TimingEditorManager(this);
        editorManager.setListener(this);
        editorManager.setActionMode(0);
        editorManager.setDevice(device);
        editorManager.setViews((LinearLayout) findViewById(R.id.ll_countdown_option),
                (LinearLayout) findViewById(R.id.ll_countdown_action_detail), (LinearLayout) findViewById(R.id.ll_countdown_switch));
        // The editor starts with no action chosen, so save waits for onActionSelected.
        editorManager.submitAction(null);
        durationView.setText(TimeUtil.formatMinutes(minutes));
        editLayout.setVisibility(View.VISIBLE);
        navigationBar.setRightText(getString(R.string.save));
    }

    private void closeEditor() {
        editing = false;
        editingAction = null;
        editLayout.setVisibility(View.GONE);
        navigationBar.setRightText(getString(R.string.add));
    }

    @Override
    public void onActionSelected(Action action) {
        editingAction = action;
    }

    @Override
    public void onBarRightClick(View v) {
        if (!editing) {
            openEditor();
        } else if (editingAction != null && minutes > 0) {
            showDialog();
            TimingControl.addCountdown(device.getUid(), editingAction, editingAction.getActionName(), minutes, resultListener);
        }
    }

    @Override
    public void onBarLeftClick(View v) {
        if (editing) {
            // Closing the editor here does not reload the list.
            closeEditor();
        } else {
            super.onBarLeftClick(v);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == durationView) {
            // Opens at the current duration split back into hours and minutes; for example, 90
            // opens at 1:30.
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hours, int mins) {
                    // The picker's hours and minutes are read as a duration: 1:30 gives 90
                    // minutes, and the largest pick, 23:59, gives 1439.
                    minutes = hours * 60 + mins;
                    durationView.setText(TimeUtil.formatMinutes(minutes));
                }
            }, minutes / 60, minutes % 60, true).show();
        }
    }

    @Override
    public void onSwitchButtonOnOff(SwitchButton switchButton, View view, boolean on) {
        Countdown countdown = (Countdown) switchButton.getTag();
        // Switches without a Countdown tag are ignored. On sends 1 and off sends 0.
        if (countdown != null) {
            showDialog();
            TimingControl.activateCountdown(device.getUid(), countdown.getCountdownId(), on ? 1 : 0, resultListener);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Countdown countdown = (Countdown) adapter.getItem(position);
        // Deletes at once, with no confirm. Returning true keeps the long press from counting as a
        // tap. deleteRequest reloads the list on success.
        showDialog();
        deleteRequest.deleteCountdown(device.getUid(), countdown.getCountdownId(), device.getDeviceId());
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getSerializableExtra("action") != null) {
            editorManager.submitAction((Action) data.getSerializableExtra("action"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause has already removed tick; removing it again has no effect.
        handler.removeCallbacks(tick);
        deleteRequest.cancelDelete();
    }
}
