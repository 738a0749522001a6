/*
 * Controls a clothes horse from its page and mirrors its reported state. The three motor buttons
 * send up, stop or down without a value; each function button sends its name with the opposite of
 * its stored state. Status comes from the DAO on resume and from DeviceStatusManager reports
 * filtered to this device, and both go through showStatus, which stores the status that the next
 * function tap reads. Command results show only failures, as error toasts.
 */
package com.zenlavex.homemate.device.clotheshorse;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.api.ClotheShorseControl;
import com.zenlavex.homemate.bo.clotheshorse.ClotheShorseStatus;
import com.zenlavex.homemate.callback.ResultListener;
import com.zenlavex.homemate.callback.StatusListener;
import com.zenlavex.homemate.dao.ClotheShorseStatusDao;
import com.zenlavex.homemate.device.control.BaseControlActivity;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.status.DeviceStatusManager;
import com.zenlavex.homemate.util.ToastUtil;

/**
 * A clothes horse's page: up, stop and down, and its four functions (lighting, UV sterilising,
 * hot-air and air drying), each switched on or off ("lighting" ... with value1 1 on, 0 off). The
 * state follows the device's status reports.
 */
public class ClotheShorseActivity extends BaseControlActivity implements StatusListener, ResultListener {
    /**
     * Parallel to FUNCTION_VIEWS and to the order that states() returns: index i gives one
     * function's command name, view and state.
     */
    private static final String[] FUNCTIONS = {"lighting", "sterilizing", "heatDrying", "windDrying"};
    private static final int[] FUNCTION_VIEWS = {R.id.tv_lighting, R.id.tv_sterilizing, R.id.tv_heat_drying, R.id.tv_wind_drying};
    private ClotheShorseStatus status;
    private TextView positionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clothe_shorse);
        positionView = (TextView) findViewById(R.id.tv_position);
        for (int id : new int[]{R.id.tv_up, R.id.tv_stop, R.id.tv_down}) {
            findViewById(id).setOnClickListener(this);
        }
        for (int id : FUNCTION_VIEWS) {
            findViewById(id).setOnClickListener(this);
        }
        DeviceStatusManager.getInstance(this).register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from the stored status each time the page comes back to the front.
        showStatus(new ClotheShorseStatusDao().findByDeviceId(deviceId));
    }

    private void showStatus(ClotheShorseStatus status) {
        this.status = status;
        // The motor position is shown as a bare number.
        positionView.setText(String.valueOf(status.getMotorPosition()));
        String[] states = states();
        for (int i = 0; i < FUNCTION_VIEWS.length; i++) {
            // Only the string "on" selects a view; any other value, null included, shows it as
            // off.
            findViewById(FUNCTION_VIEWS[i]).setSelected("on".equals(states[i]));
        }
    }

    private String[] states() {
        return new String[]{status.getLightingState(), status.getSterilizingState(), status.getHeatDryingState(),
                status.getWindDryingState()};
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The motor buttons map to their order; any other view leaves it null unless the loop
        // below matches a function view.
        String order = id == R.id.tv_up ? "up" : id == R.id.tv_stop ? "stop" : id == R.id.tv_down ? "down" : null;
        Integer value1 = null;
        for (int i = 0; i < FUNCTION_VIEWS.length; i++) {
            if (id == FUNCTION_VIEWS[i]) {
                order = FUNCTIONS[i];
                // Toggles: if lighting is reported "on", "lighting" is sent with 0; any other
                // state sends 1.
                value1 = "on".equals(states()[i]) ? 0 : 1;
            }
        }
        // A click on a view with no mapping sends nothing.
        if (order != null) {
            onControlStart();
            ClotheShorseControl.sendCommand(userName, uid, deviceId, order, value1, null, null, null, null, null, this);
        }
    }

    @Override
    public void onStatusChanged(ClotheShorseStatus status) {
        // Reports arrive for all devices; ids are compared ignoring case.
        if (status != null && deviceId.equalsIgnoreCase(status.getDeviceId())) {
            // Overweight and obstacle reports show a toast and still update the page.
            if ("overWeight".equals(status.getExceptionInfo())) {
                ToastUtil.showToast(getString(R.string.cth_over_weight_toast));
            } else if ("hitObstacle".equals(status.getExceptionInfo())) {
                ToastUtil.showToast(getString(R.string.cth_hit_obstacle_toast));
            }
            showStatus(status);
        }
    }

    @Override
    public void onResultReturn(BaseEvent event) {
        // Success shows nothing; the new state arrives through a status report.
        if (!event.isSuccess()) {
            ToastUtil.showErrorCode(event.getResult());
        }
    }
}
