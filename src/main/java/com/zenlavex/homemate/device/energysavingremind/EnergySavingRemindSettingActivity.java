/*
 * Shows and changes the family's energy-saving reminder switch. showSetting loads the reminder
 * setting from the local table, or builds a default one when none is stored, then draws the switch
 * and the time range from it. The switch listener flips isPush, shows a progress dialog and sends
 * the whole setting. The request's result closes the dialog and redraws from the table.
 */
package com.zenlavex.homemate.device.energysavingremind;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.MessagePush;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.dao.MessagePushDao;
import com.zenlavex.homemate.model.SetMessagePushRequest;
import com.zenlavex.homemate.util.NumberUtil;
import com.zenlavex.homemate.util.TimeFormatUtils;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.SwitchButton;

/**
 * Turns the family's energy-saving reminder (message push type 11; isPush 1 is off) on or off and
 * shows its hours.
 */
public class EnergySavingRemindSettingActivity extends BaseActivity implements SwitchButton.OnSwitchButtonOnOffListener {
    private SwitchButton remindSwitch;
    private TextView timeView;
    /**
     * The setting currently shown; the switch changes it in place before it is sent.
     */
    private MessagePush energyPush;
    private SetMessagePushRequest pushRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_energy_saving_remind_setting);
        remindSwitch = (SwitchButton) findViewById(R.id.sb_energy_remind);
        remindSwitch.setOnSwitchButtonOnOffListener(this);
        timeView = (TextView) findViewById(R.id.tv_energy_remind_time);
        pushRequest = new SetMessagePushRequest() {
            @Override
            public void onSetMessagePushResult(int resultCode, MessagePush messagePush) {
                dismissDialog();
                if (resultCode != 0) {
                    ToastUtil.showErrorCode(resultCode);
                }
                // Redrawn from the table after every result, successful or not, so the switch
                // shows whatever is stored at that moment.
                showSetting();
            }
        };
        showSetting();
    }

    private void showSetting() {
        energyPush = new MessagePushDao().queryByFamilyAndType(familyId, 11);
        // With no stored setting, a default is built with a 10:00 to 16:00 window and isPush 0
        // (on), and the first toggle sends that whole default.
        if (energyPush == null) {
            energyPush = new MessagePush();
            energyPush.setUid("");
            energyPush.setFamilyId(familyId);
            energyPush.setTaskId("");
            energyPush.setStartTime("10:00:00");
            energyPush.setEndTime("16:00:00");
            energyPush.setWeek(255);
            energyPush.setIsPush(0);
            energyPush.setType(11);
        }
        // Any isPush value other than 1 shows as on.
        remindSwitch.setIsOn(energyPush.getIsPush() != 1);
        timeView.setText(hourMinute(energyPush.getStartTime()) + getString(R.string.time_interval_to)
                + hourMinute(energyPush.getEndTime()));
    }

    /**
     * A stored time ("10:00:00") as the phone shows a time of day.
     */
    private String hourMinute(String time) {
        // String.valueOf turns a null time into "null", which has no colon, so the result is an
        // empty string instead of an exception.
        String[] parts = String.valueOf(time).split(":");
        // Example: "10:00:00" gives hour 10 and minute 0, which are formatted for the phone; a
        // value with fewer than two parts gives an empty string.
        return parts.length > 1 ? TimeFormatUtils.formatTime(this, NumberUtil.toIntegerOrZero(parts[0]),
                NumberUtil.toIntegerOrZero(parts[1])) : "";
    }

    @Override
    public void onSwitchButtonOnOff(SwitchButton switchButton, View view, boolean on) {
        // Switching on stores isPush 0, and switching off stores 1.
        energyPush.setIsPush(on ? 0 : 1);
        // The dialog stays up until the request's result callback dismisses it.
        showDialog();
        pushRequest.setMessagePush(energyPush);
    }
}
