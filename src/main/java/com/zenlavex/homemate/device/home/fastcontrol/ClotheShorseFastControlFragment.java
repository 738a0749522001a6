/*
 * Quick-control popup for a motorised clothes rack: up, stop and down buttons send commands, and a
 * background image plus the button states show where the rack sits. Devices for which
 * DeviceCapabilities.isHostLinkedDevice is true (isRfDevice) send numeric rf control codes through
 * ControlCommand and move the display only after a successful reply, because no stored status is
 * read for them. Other devices send named commands through ClotheShorseControl with this fragment
 * as listener, read the last stored ClotheShorseStatus from the DAO, and subscribe to
 * DeviceStatusManager so that onStatusChanged keeps the display in step with reported motor
 * positions. initViews must run before refreshStatus, which picks the path from isRfDevice.
 */
package com.zenlavex.homemate.device.home.fastcontrol;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.api.ClotheShorseControl;
import com.zenlavex.homemate.api.ControlCommand;
import com.zenlavex.homemate.callback.ResultListener;
import com.zenlavex.homemate.callback.StatusListener;
import com.zenlavex.homemate.core.SoundPlayer;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.ClotheShorseStatusDao;
import com.zenlavex.homemate.dao.DeviceDescDao;
import com.zenlavex.homemate.bo.DeviceDesc;
import com.zenlavex.homemate.bo.clotheshorse.ClotheShorseStatus;
import com.zenlavex.homemate.data.DeviceMode;
import com.zenlavex.homemate.device.clotheshorse.ClotheShorseActivity;
import com.zenlavex.homemate.device.setting.BaseDeviceSettingActivity;
import com.zenlavex.homemate.device.timing.DeviceTimingListActivity;
import com.zenlavex.homemate.device.timing.TimingCountdownActivity;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.status.DeviceStatusManager;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.RemoteTypeUtil;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;

public class ClotheShorseFastControlFragment extends BaseFastControlFragment implements StatusListener {

    /**
     * Position scale shared by the stored status and the display: 0 means up, 100 means down, and
     * 50 is the value used for the middle image, which RF mode also shows when the position is
     * unknown.
     */
    private static int POSITION_UP = 0;
    private static int POSITION_DOWN = 100;
    private static int POSITION_MIDDLE = 50;
    private ImageView backgroundImage;

    private TextView upButton, stopButton, downButton, nameLabel;
    private View bottomArea, topArea;
    private ClotheShorseStatusDao statusDao;
    private ClotheShorseStatus status;
    /**
     * Chosen from the model's device flag in refreshStatus; it decides whether reported positions
     * are mirrored in updateMotorPosition.
     */
    private int motorType;
    private ImageView moreIcon;
    private boolean isRfDevice = false;//是否为射频控制

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_clotheshorse_fast_control, null);
        // refreshStatus needs the views and the isRfDevice value set by initViews, and it may
        // dismiss the fragment before the blurred dialog is even returned.
        initViews(view);
        refreshStatus();
        return createBlurDialog(view);
    }

    private void initViews(View view) {
        nameLabel = (TextView) view.findViewById(R.id.tv_device_name);
        deviceIcon = (ImageView) view.findViewById(R.id.iv_device_icon);
        timerIcon = (ImageView) view.findViewById(R.id.iv_bottom_timer);
        timerIcon.setOnClickListener(this);
        setupIcon = (ImageView) view.findViewById(R.id.iv_bottom_setup);
        setupIcon.setOnClickListener(this);
        upButton = (TextView) view.findViewById(R.id.tv_clotheshorse_up);
        stopButton = (TextView) view.findViewById(R.id.tv_clotheshorse_stop);
        downButton = (TextView) view.findViewById(R.id.tv_clotheshorse_down);
        backgroundImage = (ImageView) view.findViewById(R.id.iv_clothe_bg);
        bottomArea = view.findViewById(R.id.view_bottom);
        topArea = view.findViewById(R.id.view_top);
        moreIcon = (ImageView) view.findViewById(R.id.ivMore);

        upButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        downButton.setOnClickListener(this);
        bottomArea.setOnClickListener(this);
        topArea.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        if (!FamilyManager.isCurrentFamilyAdmin())
            setupIcon.setVisibility(View.GONE);

        // Decided once per dialog; the timer entry is shown only for these devices.
        isRfDevice = DeviceCapabilities.isHostLinkedDevice(device);
        if (isRfDevice) {
            timerIcon.setVisibility(View.VISIBLE);
        } else {
            timerIcon.setVisibility(View.GONE);
        }
    }

    protected void refreshStatus() {
        // Hands the label to the base class, whose onResume then fills in the device name and
        // icon.
        nameText = nameLabel;
        if (!isRfDevice) {
            statusDao = new ClotheShorseStatusDao();
            status = statusDao.findByDeviceId(deviceId);
            // Without a stored status there is nothing to show, so the dialog closes and returns
            // before updateMotorPosition would read the null status.
            if (status == null) {
                dismissAllowingStateLoss();
                return;
            } else {
                String model = device.getModel();
                DeviceDescDao deviceDescDaoImpl = new DeviceDescDao();
                DeviceDesc desc = deviceDescDaoImpl.queryByModel(model);
                // Device flag 1 maps to MODE_FLAG_ONE, flags 3, 4 and 5 map to
                // MODE_FLAG_THREE_TO_FIVE, and anything else maps to MODE_DEFAULT, including a
                // model with no description row.
                if (desc != null && desc.getDeviceFlag() == 1) {
                    motorType = DeviceMode.MODE_FLAG_ONE;
                } else if (desc != null && (desc.getDeviceFlag() == 3 || desc.getDeviceFlag() == 4 || desc.getDeviceFlag() == 5)) {
                    motorType = DeviceMode.MODE_FLAG_THREE_TO_FIVE;
                } else {
                    motorType = DeviceMode.MODE_DEFAULT;
                }
                // Registration routes pushed status updates to onStatusChanged; RF devices are
                // never registered.
                DeviceStatusManager.getInstance(getActivity()).register(this);
            }
        }
        updateMotorPosition();
    }

    @Override
    public void onClick(View view) {
        // The base onClick only logs; the branches below do the work.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ivMore:
                Intent intent = new Intent();
                intent.setClassName(getActivity(), ClotheShorseActivity.class.getName());
                intent.putExtra("device", device);
                // Opens the full clothes-rack screen for this device, flagged as launched from the
                // home quick control, and then closes the popup.
                intent.putExtra("is_home_click", true);
                getActivity().startActivity(intent);
                dismissAllowingStateLoss();
                break;
            case R.id.view_top:
            // The strips above and below the card close the popup, acting as an outside tap.
            case R.id.view_bottom:
                dismissAllowingStateLoss();
                break;
            case R.id.iv_bottom_setup:
                intent = new Intent();
                intent.putExtra("device", device);
                intent.setClass(getActivity(), BaseDeviceSettingActivity.class);
                startActivity(intent);
                dismissAllowingStateLoss();
                break;
            case R.id.iv_bottom_timer:
                intent = new Intent();
                intent.putExtra("device", device);
                // Host-linked devices go to the countdown screen and all others go to the timing
                // list.
                if (isRfDevice) {
                    intent.setClass(getActivity(), TimingCountdownActivity.class);
                } else {
                    intent.setClass(getActivity(), DeviceTimingListActivity.class);
                }
                startActivity(intent);
                dismissAllowingStateLoss();
                break;
            case R.id.tv_clotheshorse_up:
                SoundPlayer.getInstance().playTouchFeedback(4);
                if (!isRfDevice) {
                    // Non-RF commands report back to the base onResultReturn, which handles only
                    // failures; the buttons change later, when a status push arrives.
                    ClotheShorseControl.sendCommand(UserPrefs.getLastLoginUserName(getActivity()), device.getUid(), deviceId, "up", null, null, null, null, null, null, this);
                } else {
                    // RF mode has no position feedback, so the display moves to the assumed end
                    // position only when RemoteTypeUtil accepts the reply and the reply reports
                    // success; each button sends its own code.
                    ControlCommand.sendCommand(UserPrefs.getLastLoginUserName(getActivity()), device.getUid(), deviceId, "rf control", 381005, 0, 0, 0, 0, new ResultListener() {
                        @Override
                        public void onResultReturn(BaseEvent event) {
                            boolean isHandle = RemoteTypeUtil.handleEventResult(event);
                            if (isHandle && event.isSuccess()) {
                                updateButtons(POSITION_UP);
                            }
                        }
                    });
                }
                break;
            case R.id.tv_clotheshorse_stop:
                SoundPlayer.getInstance().playTouchFeedback(4);
                if (!isRfDevice) {
                    ClotheShorseControl.sendCommand(UserPrefs.getLastLoginUserName(getActivity()), device.getUid(), deviceId, "stop", null, null, null, null, null, null, this);
                } else {
                    ControlCommand.sendCommand(UserPrefs.getLastLoginUserName(getActivity()), device.getUid(), deviceId, "rf control", 381006, 0, 0, 0, 0, new ResultListener() {
                        @Override
                        public void onResultReturn(BaseEvent event) {
                            boolean isHandle = RemoteTypeUtil.handleEventResult(event);
                            if (isHandle && event.isSuccess()) {
                                // Stop is shown as the middle position, because the real stopping
                                // point is unknown.
                                updateButtons(POSITION_MIDDLE);
                            }
                        }
                    });
                }
                break;
            case R.id.tv_clotheshorse_down:
                SoundPlayer.getInstance().playTouchFeedback(4);
                if (!isRfDevice) {
                    ClotheShorseControl.sendCommand(UserPrefs.getLastLoginUserName(getActivity()), device.getUid(), deviceId, "down", null, null, null, null, null, null, this);
                } else {
                    ControlCommand.sendCommand(UserPrefs.getLastLoginUserName(getActivity()), device.getUid(), deviceId, "rf control", 381007, 0, 0, 0, 0, new ResultListener() {
                        @Override
                        public void onResultReturn(BaseEvent event) {
                            boolean isHandle = RemoteTypeUtil.handleEventResult(event);
                            if (isHandle && event.isSuccess()) {
                                updateButtons(POSITION_DOWN);
                            }
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onStatusChanged(ClotheShorseStatus status) {
        // Pushes for other devices are ignored, and the device id match ignores case.
        if (status != null && deviceId.equalsIgnoreCase(status.getDeviceId())) {
            this.status = status;
            // Toasts need an attached fragment, but the status is stored and the display updated
            // either way.
            if (isAdded()) {
                // Only the overWeight and hitObstacle exception texts raise a toast; any other
                // value stays silent.
                if (!StringUtil.isEmpty(status.getExceptionInfo()) && status.getExceptionInfo().equals("overWeight")) {
                    ToastUtil.showToast(getString(R.string.cth_over_weight_toast));
                } else if (!StringUtil.isEmpty(status.getExceptionInfo()) && status.getExceptionInfo().equals("hitObstacle")) {
                    ToastUtil.showToast(getString(R.string.cth_hit_obstacle_toast));
                }
            }
            updateMotorPosition();
        }
    }

    private void updateMotorPosition(){
        if(!isRfDevice) {
            int positon = status.getMotorPosition();
            // For MODE_DEFAULT the two ends are swapped before display: a reported 100 is drawn as
            // up and a reported 0 as down. Values in between, such as 30, pass through unchanged
            // and end up on the middle image. The other two motor types use the raw value.
            if (motorType == DeviceMode.MODE_DEFAULT) {
                if (positon == POSITION_DOWN) {
                    positon = POSITION_UP;
                } else if (positon == POSITION_UP) {
                    positon = POSITION_DOWN;
                }
            }
            updateButtons(positon);
        }else{
            // RF devices always open showing the middle position.
            updateButtons(POSITION_MIDDLE);
        }
    }

    private void updateButtons(int position){
        // Exactly 0 picks the up image, exactly 100 picks the down image, and every other value
        // picks the middle one.
        int bgRes = R.drawable.blind_liangyi10;
        if(position == POSITION_UP){
            bgRes = R.drawable.blind_liangyi10;
        }else if(position == POSITION_DOWN){
            bgRes = R.drawable.blind_liangyi1;
        }else{
            bgRes = R.drawable.blind_liangyi5;
        }
        // Only non-RF devices get end-stop handling: the button for an end that has been reached
        // is disabled and shows its alternate icon, while at any middle value both buttons stay
        // enabled. RF buttons are never disabled here.
        if(!isRfDevice) {
            setTextDrawableTop(position == POSITION_UP ? R.drawable.icon_clotheshorse_up_d : R.drawable.clotheshorse_up_old, upButton);
            upButton.setEnabled(position == POSITION_UP ? false : true);
            setTextDrawableTop(position == POSITION_DOWN ? R.drawable.icon_clotheshorse_down_d : R.drawable.clotheshorse_down_old, downButton);
            downButton.setEnabled(position == POSITION_DOWN ? false : true);
        }
        backgroundImage.setImageResource(bgRes);
    }
}
