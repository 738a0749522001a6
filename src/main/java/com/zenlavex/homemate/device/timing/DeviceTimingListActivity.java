/*
 * Lists the timings of a scene or a device from TimingDao and edits them in a panel on the same
 * page. The field editing selects the mode: null shows the list with an add button, and non-null
 * shows the editor with a save button; openEditor and closeEditor switch between the two. Saving
 * goes through modifyRequest, switching through activateRequest and deleting through
 * TimingControl. The list reloads after modify and activate results, on back from the editor, and
 * whenever onRefresh reports the timing table.
 */
package com.zenlavex.homemate.device.timing;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.api.TimingControl;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Scene;
import com.zenlavex.homemate.bo.Timing;
import com.zenlavex.homemate.callback.ResultListener;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.dao.TimingDao;
import com.zenlavex.homemate.device.timing.editor.TimingActionListener;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.ActivateTimerRequest;
import com.zenlavex.homemate.model.TimerModifyRequest;
import com.zenlavex.homemate.util.TimeFormatUtils;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.custom.SwitchButton;

import java.util.Calendar;
import java.util.List;

/**
 * The timings of a device ("device") or a scene ("scene"): a tap on a row's switch turns the timing
 * on or off, a long press deletes it. The right bar button opens the editor for a new timing (time
 * and action); a tap on a row edits that one; the bar button then saves it.
 */
public class DeviceTimingListActivity extends BaseActivity implements TimingActionListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    /**
     * Week value given to each new timing.
     */
    private static final int EVERY_DAY = 0xFF;

    private Device device;
    private Scene scene;
    /**
     * The device's uid, or an empty string when the page only has a scene. It is sent with every
     * save, switch and delete.
     */
    private String uid;
    private NavigationBar navigationBar;
    private ListView timingListView;
    private TextView emptyView;
    private View editLayout;
    private TextView timeView;
    private TimingAdapter adapter;
    private TimingEditorManager editorManager;
    /**
     * The timing being edited (new or from the list), null when the editor is closed.
     */
    private Timing editing;
    /**
     * The last action the editor reported through onActionSelected. A save needs it, and
     * closeEditor clears it.
     */
    private Action editingAction;
    /**
     * Both request objects are made once in onCreate, reused for every call, and stopped in
     * onDestroy.
     */
    private TimerModifyRequest modifyRequest;
    private ActivateTimerRequest activateRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_timing_list);
        device = (Device) getIntent().getSerializableExtra("device");
        scene = (Scene) getIntent().getSerializableExtra("scene");
        uid = device != null ? device.getUid() : "";
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setCenterTitleText(getString(R.string.device_timing));
        timingListView = (ListView) findViewById(R.id.lv_timing);
        emptyView = (TextView) findViewById(R.id.tv_timing_empty);
        editLayout = findViewById(R.id.ll_timing_edit);
        timeView = (TextView) findViewById(R.id.tv_timing_time);
        timeView.setOnClickListener(this);
        adapter = new TimingAdapter(this, null, this, device, scene);
        timingListView.setAdapter(adapter);
        timingListView.setOnItemClickListener(this);
        timingListView.setOnItemLongClickListener(this);
        modifyRequest = new TimerModifyRequest(mAppContext) {
            @Override
            public void onTimerResult(String uid, long serial, int result) {
                dismissDialog();
                // On success the editor closes and the list reloads. On failure only the error is
                // shown, so the editor stays open for another try.
                if (result == 0) {
                    closeEditor();
                    loadTimings();
                } else {
                    ToastUtil.showErrorCode(result);
                }
            }
        };
        activateRequest = new ActivateTimerRequest(mAppContext) {
            @Override
            public void onActivateTimerResult(String uid, long serial, int result) {
                if (result != 0) {
                    ToastUtil.showErrorCode(result);
                }
                // The list reloads whatever the result, so after a failure the switch flipped in
                // onClick returns to the stored state.
                loadTimings();
            }
        };
        // Starts in list mode: the editor is hidden and the right bar button shows the add text.
        closeEditor();
        loadTimings();
    }

    private void loadTimings() {
        List<Timing> timings;
        // A scene wins when both extras are given. Scene timings are looked up by family and scene
        // number; device timings by uid and device id, which is empty when there is no device.
        if (scene != null) {
            timings = new TimingDao().queryTimingsByScene(familyId, scene.getSceneNo());
        } else {
            timings = new TimingDao().getDeviceTimings(uid, device == null ? "" : device.getDeviceId());
        }
        adapter.updateList(timings);
        emptyView.setVisibility(timings.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onRefresh(ViewEvent event) {
        super.onRefresh(event);
        if (isLoadedTables(event, "timing")) {
            loadTimings();
        }
    }

    private void openEditor(Timing timing) {
        editing = timing;
        Action action = null;
        // A timing with no command, such as a new one, gets no action, so the editor starts with
        // nothing chosen.
        if (timing.getCommand() != null && !timing.getCommand().isEmpty()) {
            action = new Action(timing.getDeviceId(), timing.getCommand(), timing.getValue1(), timing.getValue2(),
                    timing.getValue3(), timing.getValue4(), "", timing.getThemeId());
        }
        // A fresh editor manager is made on each opening. Action mode 3 is used for a scene and 0
        // for a device.
        editorManager = new TimingEditorManager(this);
        editorManager.setListener(this);
        editorManager.setTiming(timing);
        editorManager.setScene(scene);
        editorManager.setActionMode(scene != null ? 3 : 0);
        editorManager.setDevice(device);
        editorManager.setViews((LinearLayout) findViewById(R.id.ll_timing_option),
                (LinearLayout) findViewById(R.id.ll_timing_action_detail), (LinearLayout) findViewById(R.id.ll_timing_switch));
        editorManager.submitAction(action);
        // showTime reads editing, so editing must be set above first.
        showTime();
        editLayout.setVisibility(View.VISIBLE);
        navigationBar.setRightText(getString(R.string.save));
    }

    private void closeEditor() {
        editing = null;
        editingAction = null;
        editLayout.setVisibility(View.GONE);
        navigationBar.setRightText(getString(R.string.add));
    }

    private void showTime() {
        timeView.setText(TimeFormatUtils.formatTime(this, editing.getHour(), editing.getMinute()));
    }

    @Override
    public void onActionSelected(Action action) {
        editingAction = action;
    }

    @Override
    public void onBarRightClick(View v) {
        // With the editor closed, the button adds. A new timing starts at the current time (for
        // example, 14:05 if opened then) with the every-day week value.
        if (editing == null) {
            Timing timing = new Timing();
            Calendar now = Calendar.getInstance();
            timing.setHour(now.get(Calendar.HOUR_OF_DAY));
            timing.setMinute(now.get(Calendar.MINUTE));
            timing.setWeek(EVERY_DAY);
            openEditor(timing);
        } else if (editingAction != null) {
            Action.setData(editing, editingAction);
            editing.setUid(uid);
            // isPause 1 is the state onClick shows as switched on, so every saved timing is stored
            // switched on.
            editing.setIsPause(1);
            showDialog();
            modifyRequest.modifyTimer(uid, familyId, editing);
        }
    }

    @Override
    public void onBarLeftClick(View v) {
        if (editing != null) {
            // Back from the editor closes it and reloads from TimingDao, so the rows show stored
            // values rather than times changed in the picker.
            closeEditor();
            loadTimings();
        } else {
            super.onBarLeftClick(v);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == timeView && editing != null) {
            // A 24-hour picker that starts at the timing's own time. The chosen time is written
            // into editing at once but is stored only on save.
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    editing.setHour(hourOfDay);
                    editing.setMinute(minute);
                    showTime();
                }
            }, editing.getHour(), editing.getMinute(), true).show();
        } else if (v instanceof SwitchButton && v.getTag() instanceof Timing) {
            Timing timing = (Timing) v.getTag();
            // Flips the timing's state, 1 to 0 or 0 to 1. The switch shows on for 1 before the
            // server answers.
            int isPause = timing.getIsPause() == 1 ? 0 : 1;
            ((SwitchButton) v).setIsOn(isPause == 1);
            // The third argument is 1 for a scene timing and 0 for a device timing.
            activateRequest.activateTimer(uid, userName, scene != null ? 1 : 0, timing.getTimingId(), isPause);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openEditor((Timing) adapter.getItem(position));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Timing timing = (Timing) adapter.getItem(position);
        // Deletes at once, with no confirm. Returning true keeps the long press from also opening
        // the editor. On success nothing reloads here; the list changes only through onRefresh.
        showDialog();
        TimingControl.deleteTiming(uid, timing.getTimingId(), new ResultListener() {
            @Override
            public void onResultReturn(BaseEvent event) {
                dismissDialog();
                if (!event.isSuccess()) {
                    ToastUtil.showErrorCode(event.getResult());
                }
            }
        });
        return true;
    }

    /**
     * The colour chosen on the colour page (TimingActionPicker's colour item, request 1).
     */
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
        // The delete started in onItemLongClick has no request object, so it is not stopped here.
        modifyRequest.stopRequest();
        activateRequest.stopRequest();
    }
}
