/*
 * Drives a quick-control dialog for an infrared air conditioner through one KKACManagerV2 state
 * object. refreshStatus loads the state saved under deviceId, draws it, then asks KookongSDK for
 * the current state and redraws if one arrives. Each button press or temperature pick changes the
 * manager's state and redraws the affected widgets from it. It then asks KookongSDK for the IR
 * code of the named command, which ControlCommand.sendIrCommand sends to the device. The state is
 * written back to AllOneStore in onDestroy, so the next dialog starts from it, and the navigation
 * buttons open other screens and close the dialog.
 */
package com.zenlavex.homemate.device.home.fastcontrol.magiccube;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.hzy.tvmao.KKACManagerV2;
import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.hzy.tvmao.ir.ac.ACStateV2;
import com.seldeno.app.data.AcIr;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.util.json.JsonConverter;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.api.ControlCommand;
import com.zenlavex.homemate.core.SoundPlayer;
import com.zenlavex.homemate.data.ControlData;
import com.zenlavex.homemate.device.home.fastcontrol.BaseAcFastControlFragment;
import com.zenlavex.homemate.device.magiccube.RemoteControlActivity;
import com.zenlavex.homemate.device.setting.BaseDeviceSettingActivity;
import com.zenlavex.homemate.device.timing.TimingCountdownActivity;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.prefs.AllOneStore;
import com.zenlavex.homemate.util.ToastUtil;

public class MagicCubeAcFastControlFragment extends BaseAcFastControlFragment {
    /**
     * Holds the AC state that every update*Ui method reads and every command changes. Until
     * applyAcState runs, it holds whatever state a new KKACManagerV2 starts with.
     */
    private KKACManagerV2 acManager = new KKACManagerV2();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Loads the remote's IR data (rid and exts) when irData exists, then a state. A given state is
     * turned into JSON so it goes through the same string setter as the stored one. With a null
     * state the JSON stored for deviceId is used, and with a null state and a null deviceId the
     * manager keeps its current state.
     */
    private void applyAcState(ACStateV2 state) {
        if (irData != null) {
            acManager.initIRData(irData.rid, irData.exts, null);
        }
        if (state != null) {
            String json = JsonConverter.getInstance().toJson(state);
            acManager.setACStateV2FromString(json);
        } else if (deviceId != null) {
            String json = AllOneStore.getAcState(deviceId);
            acManager.setACStateV2FromString(json);
        }
    }

    private void refreshUi() {
        // powerOn must be set before the mode and power redraws below, because they read the
        // field. The wind speed and direction redraws read getPowerState() directly instead.
        boolean isAcOn = acManager.getPowerState() == 1;
        powerOn = isAcOn;
        super.updatePowerState(isAcOn);
        updatePowerUi();
        updateModeUi();
        updateWindSpeedUi();
        updateTempUi();
        updateWindDirectionUi();
        updateEnabledStates();
    }

    private void updatePowerUi() {
        // The drawable is the same either way; only the last argument changes, false when powerOn
        // and true otherwise.
        if (powerOn) {
            setTextDrawableState(R.drawable.off_highlight, powerText, false);
        } else {
            setTextDrawableState(R.drawable.off_highlight, powerText, true);
        }
    }

    private void updateModeUi() {
        // Mode values 0 to 4 each set an icon, a label and a highlighted drawable. Any other value
        // matches no case and leaves the mode widgets as they were.
        int modeState = acManager.getCurModelType();
        DebugLog.getCommAlt().debug("modeState:" + modeState);
        switch (modeState) {
            case 0: //制冷
                modeIcon.setImageResource(R.drawable.state_icon_cool_air);
                modeText.setText(R.string.ac_commands_cold_wind);
                if (powerOn) {
                    setTextDrawableState(R.drawable.icon_cold_highlight, modeText, false);
                } else {
                    setTextDrawableState(R.drawable.icon_cold_highlight, modeText, true);
                }
                break;
            case 1: //制热
                modeIcon.setImageResource(R.drawable.state_icon_warm_air);
                modeText.setText(R.string.ac_commands_warm_wind);
                if (powerOn) {
                    setTextDrawableState(R.drawable.icon_head_highlight, modeText, false);
                } else {
                    setTextDrawableState(R.drawable.icon_head_highlight, modeText, true);
                }
                break;
            case 2: //自动
                modeIcon.setImageResource(R.drawable.state_icon_self_motion);
                modeText.setText(R.string.ac_state_auto);
                if (powerOn) {
                    setTextDrawableState(R.drawable.icon_auto_highlight, modeText, false);
                } else {
                    setTextDrawableState(R.drawable.icon_auto_highlight, modeText, true);
                }
                break;
            case 3: //送风
                modeIcon.setImageResource(R.drawable.state_icon_centilator);
                modeText.setText(R.string.ac_state_model_fan);
                if (powerOn) {
                    setTextDrawableState(R.drawable.icon_blast_highlight, modeText, false);
                } else {
                    setTextDrawableState(R.drawable.icon_blast_highlight, modeText, true);
                }
                break;
            case 4: //除湿
                modeIcon.setImageResource(R.drawable.state_icon_dehumidification);
                modeText.setText(R.string.ac_state_model_dry);
                if (powerOn) {
                    setTextDrawableState(R.drawable.icon_chushi_highlight, modeText, false);
                } else {
                    setTextDrawableState(R.drawable.icon_chushi_highlight, modeText, true);
                }
                break;
        }
    }

    private void updateTempUi() {
        // The current-temperature text is hidden in both branches.
        currentTempText.setVisibility(View.GONE);
        // The ruler and picker span the manager's min to max, with the current temperature passed
        // for both of the last two arguments. For example, min 16, max 30 and current 26 give a 16
        // to 30 range set at 26.
        if (acManager.isTempCanControl()) { //可控
            ruler.setVisibility(View.VISIBLE);
            temperaturePicker.setVisibility(View.VISIBLE);
            temperaturePicker.setEnable(true);
            temperatureText.setVisibility(View.VISIBLE);
            int minTemp = acManager.getMinTemp();
            int maxTemp = acManager.getMaxTemp();
            DebugLog.getCommAlt().debug("minTem:" + minTemp + "maxTem:" + maxTemp + "mKKACManager.getCurTemp():" + acManager.getCurTemp());
            initRulerWheel(minTemp, maxTemp, acManager.getCurTemp(), acManager.getCurTemp());
            initTemperaturePicker(minTemp, maxTemp, acManager.getCurTemp(), acManager.getCurTemp());
        } else {
            // Without temperature control the ruler is hidden and the picker stays visible but
            // disabled, on a fixed 16 to 30 range at 25, with the text set to NA.
            ruler.setVisibility(View.INVISIBLE);
            temperaturePicker.setVisibility(View.VISIBLE);
            temperaturePicker.setEnable(false);
            initTemperaturePicker(16, 30, 25, 25);
            temperatureText.setText("NA");
        }
        DebugLog.getCommAlt().debug("temp:" + "");
    }

    private void updateWindSpeedUi() {
        // Speeds 0 to 3 each pick an icon and a drawable, with false as the last argument when the
        // power state is 1. Other speed values change nothing. When speed is not controllable only
        // the icon is hidden; windSpeedText keeps its last drawable and updateEnabledStates
        // disables it.
        if (acManager.isWindSpeedCanControl()) { //可控
            windSpeedIcon.setVisibility(View.VISIBLE);
            int windState = acManager.getCurWindSpeed();
            DebugLog.getCommAlt().debug("speed:" + windState);
            switch (windState) {
                case 0:
                    windSpeedIcon.setImageResource(R.drawable.state_icon_component);
                    if (acManager.getPowerState() == 1) {
                        setTextDrawableState(R.drawable.icon_windauto_highlight, windSpeedText, false);
                    } else {
                        setTextDrawableState(R.drawable.icon_windauto_highlight, windSpeedText, true);
                    }
                    break;
                case 1:
                    windSpeedIcon.setImageResource(R.drawable.state_icon_component1);
                    if (acManager.getPowerState() == 1) {
                        setTextDrawableState(R.drawable.icon_wind3_highlight, windSpeedText, false);
                    } else {
                        setTextDrawableState(R.drawable.icon_wind3_highlight, windSpeedText, true);
                    }
                    break;
                case 2:
                    windSpeedIcon.setImageResource(R.drawable.state_icon_component2);
                    if (acManager.getPowerState() == 1) {
                        setTextDrawableState(R.drawable.icon_wind2_highlight, windSpeedText, false);
                    } else {
                        setTextDrawableState(R.drawable.icon_wind2_highlight, windSpeedText, true);
                    }
                    break;
                case 3:
                    windSpeedIcon.setImageResource(R.drawable.state_icon_component3);
                    if (acManager.getPowerState() == 1) {
                        setTextDrawableState(R.drawable.icon_wind1_highlight, windSpeedText, false);
                    } else {
                        setTextDrawableState(R.drawable.icon_wind1_highlight, windSpeedText, true);
                    }
                    break;
            }
        } else { //不可控
            windSpeedIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void updateWindDirectionUi() {
        // Only UDDIRECT_FULL looks at the direct value. A value of 0 shows the swing icon with the
        // swing1 drawable and makes the icon visible; any other value gets the same swing2 look as
        // the two single-mode types. In each branch a second setTextDrawableState call with the
        // same drawable follows the first, so its power-dependent argument is the one that stays.
        // Any other type leaves the widgets unchanged.
        ACStateV2.UDWindDirectType directType = acManager.getCurUDDirectType();
        int direct = acManager.getCurUDDirect();
        DebugLog.getCommAlt().debug("directType:" + directType + ",windDirect_auto:" + direct);
        switch (directType) {
            case UDDIRECT_ONLY_SWING:  //摆风
                setTextDrawableState(R.drawable.icon_swing2_highlight, windDirectionText, false);
                windDirectionIcon.setImageResource(R.drawable.state_icon_no_shaofeng);
                if (acManager.getPowerState() == 1) {
                    setTextDrawableState(R.drawable.icon_swing2_highlight, windDirectionText, false);
                } else {
                    setTextDrawableState(R.drawable.icon_swing2_highlight, windDirectionText, true);
                }
                break;
            case UDDIRECT_ONLY_FIX: //定向送风
                setTextDrawableState(R.drawable.icon_swing2_highlight, windDirectionText, false);
                windDirectionIcon.setImageResource(R.drawable.state_icon_no_shaofeng);
                if (acManager.getPowerState() == 1) {
                    setTextDrawableState(R.drawable.icon_swing2_highlight, windDirectionText, false);
                } else {
                    setTextDrawableState(R.drawable.icon_swing2_highlight, windDirectionText, true);
                }
                break;
            case UDDIRECT_FULL: //全部支持
                if (direct == 0) {
                    setTextDrawableState(R.drawable.icon_swing1_highlight, windDirectionText, false);
                    windDirectionIcon.setImageResource(R.drawable.state_icon_shaofeng);
                    windDirectionIcon.setVisibility(View.VISIBLE);
                    if (acManager.getPowerState() == 1) {
                        setTextDrawableState(R.drawable.icon_swing1_highlight, windDirectionText, false);
                    } else {
                        setTextDrawableState(R.drawable.icon_swing1_highlight, windDirectionText, true);
                    }
                } else {
                    setTextDrawableState(R.drawable.icon_swing2_highlight, windDirectionText, false);
                    windDirectionIcon.setImageResource(R.drawable.state_icon_no_shaofeng);
                    if (acManager.getPowerState() == 1) {
                        setTextDrawableState(R.drawable.icon_swing2_highlight, windDirectionText, false);
                    } else {
                        setTextDrawableState(R.drawable.icon_swing2_highlight, windDirectionText, true);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void updateEnabledStates() {
        // Power and mode buttons are enabled unconditionally.
        powerText.setEnabled(true);
        powerBgText.setEnabled(true);
        modeText.setEnabled(true);
        modeBgText.setEnabled(true);
        if (acManager != null) {
            // Direction buttons are disabled for the swing-only and fix-only types and enabled for
            // every other type. Speed buttons follow isWindSpeedCanControl.
            ACStateV2.UDWindDirectType directType = acManager.getCurUDDirectType();
            switch (directType) {
                case UDDIRECT_ONLY_SWING:  //摆风
                case UDDIRECT_ONLY_FIX: //定向送风
                    windDirectionText.setEnabled(false);
                    windDirectionBgText.setEnabled(false);
                    break;
                default:
                    windDirectionText.setEnabled(true);
                    windDirectionBgText.setEnabled(true);
                    break;
            }

            windSpeedText.setEnabled(acManager.isWindSpeedCanControl());
            windSpeedBgText.setEnabled(acManager.isWindSpeedCanControl());
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        switch (id) {
            // Taps on the areas above and below the panel close the dialog and send nothing.
            case R.id.view_bottom:
            case R.id.view_top:
                dismissAllowingStateLoss();
                return;
        }

        String command = "";
        boolean needPower = true;
        // Power and the three navigation buttons are left out of the power pre-toggle below.
        if (id == R.id.ll_air_conditioner_power || id == R.id.ll_air_conditioner_power_bg
                || id == R.id.ivMore || id == R.id.iv_bottom_setup || id == R.id.iv_bottom_timer) {
            needPower = false;
        }
        // Every id that gets here, except the two power ids and the navigation buttons below,
        // first toggles a power state of 1. So the key is applied, and its code built, after the
        // power change.
        if (needPower && acManager.getPowerState() == 1) {
            togglePower();
        }
        // Each command case changes the manager's state before the code is requested. Power and
        // mode redraw every control, while direction and speed redraw only their own widgets.
        switch (id) {
            case R.id.ll_air_conditioner_power:
            case R.id.ll_air_conditioner_power_bg:
                command = "power";
                acManager.changePowerState();
                refreshUi();
                break;
            case R.id.ll_air_conditioner_wind_direction:
            case R.id.ll_air_conditioner_wind_direction_bg:
                command = "swing";
                acManager.changeUDWindDirect(ACStateV2.UDWindDirectKey.UDDIRECT_KEY_SWING);
                updateWindDirectionUi();
                break;
            case R.id.ll_air_conditioner_windSpeed:
            case R.id.ll_air_conditioner_windSpeed_bg:
                command = "windSpeed";
                acManager.changeWindSpeed();
                updateWindSpeedUi();
                break;
            case R.id.ll_air_conditioner_model:
            case R.id.ll_air_conditioner_model_bg:
                command = "mode";
                acManager.changeACModel();
                refreshUi();
                break;
            // The navigation buttons put the device in the Intent, open their screen and close the
            // dialog. They return before any IR code is requested.
            case R.id.ivMore:
                Intent intent = new Intent();
                intent.setClassName(getActivity(), RemoteControlActivity.class.getName());
                intent.putExtra("device", device);
                intent.putExtra("is_home_click",true);
                getActivity().startActivity(intent);
                dismissAllowingStateLoss();
                return;
            case R.id.iv_bottom_setup:
                Intent settingIntent = new Intent();
                settingIntent.putExtra("device", device);
                settingIntent.setClass(getActivity(), BaseDeviceSettingActivity.class);
                startActivity(settingIntent);
                dismissAllowingStateLoss();
                return;
            case R.id.iv_bottom_timer:
                Intent intentt = new Intent();
                intentt.putExtra("device", device);
                intentt.setClass(getActivity(), TimingCountdownActivity.class);
                startActivity(intentt);
                dismissAllowingStateLoss();
                return;
            default:
                // Unknown ids return without sound or a code, although the pre-toggle above may
                // already have changed the power state.
                return;
        }
        // Reached by power, direction, speed and mode. The command string is whatever the
        // switch left in it.
        if (irData != null) {
            SoundPlayer.getInstance().playTouchFeedback(4);
            // Button presses send an empty value; only the temperature path fills it.
            sendIrCommand(command, "");
        } else {
            DebugLog.getCommAlt().error("Could not found mIrData by " + device);
        }
    }

    @Override
    public void onTemperatureSelected(int temperature) {
        // Like the non-power buttons, a power state of 1 is flipped first; then the target
        // temperature is set and every control redrawn. The request carries the chosen temperature
        // as a decimal string, so 24 is sent as "24".
        if (acManager.getPowerState() == 1) {
            acManager.changePowerState();
        }
        acManager.setTargetTemp(temperature);
        refreshUi();
        if (irData != null) {
            sendIrCommand("temperature", temperature + "");
        } else {
            DebugLog.getCommAlt().error("Could not found mIrData by " + device);
        }
    }

    /**
     * Asks the Seldeno service for the AC's current state. By default the remote id comes from
     * irData. For device type 5, the device id is sent as tId, and a non-empty irDeviceId replaces
     * the remote id.
     */
    private void fetchAcStatus() {
        String tId = "";
        String rid = "";
        if (irData != null) {
            rid = String.valueOf(irData.rid);
        }
        if (device.getDeviceType() == 5) {
            tId = device.getDeviceId();
            if (!TextUtils.isEmpty(device.getIrDeviceId())) {
                rid = device.getIrDeviceId();
            }
        }
        // The callbacks run later. On success a non-null state replaces the manager's state and
        // the UI is redrawn, a null state changes nothing, and a failure only shows an error
        // toast.
        KookongSDK.getACStatus(rid, tId, new IRequestResult<ACStateV2>() {
            @Override
            public void onSuccess(String s, ACStateV2 acState) {
                applyResult(s, acState);
            }

            public void applyResult(String s, ACStateV2 acState) {
                if (acState != null) {
                    applyAcState(acState);
                    refreshUi();
                }
            }

            @Override
            public void onFail(Integer integer, String error) {
                ToastUtil.showToastResId(R.string.allone_error_data_tip);
            }
        });
    }

    /**
     * Picks rid and tId the same way as fetchAcStatus, and also passes type 1 for device type 5
     * and 0 otherwise. On success the returned frequency and pulse go through ControlData and are
     * sent to the device's uid and deviceId, with this fragment as the result listener. A null
     * code or a failure sends nothing and shows nothing.
     */
    private void sendIrCommand(String command, String value) {
        String tId = "";
        String rid = "";
        if (irData != null) {
            rid = String.valueOf(irData.rid);
        }
        int type = 0;
        if (device.getDeviceType() == 5) {
            tId = device.getDeviceId();
            type = 1;
            if (!TextUtils.isEmpty(device.getIrDeviceId())) {
                rid = device.getIrDeviceId();
            }
        }
        KookongSDK.getACIrByCmd(rid, command, value, type, tId, new IRequestResult<AcIr>() {
            @Override
            public void onSuccess(String s, AcIr acIr) {
                applyResult(s, acIr);
            }

            public void applyResult(String s, AcIr acIr) {
                if (acIr != null) {
                    // ControlData supplies the frequency, pulse count and pulse data that
                    // ControlCommand.sendIrCommand takes.
                    ControlData controlData = new ControlData(acIr.frequency, acIr.pulse);
                    ControlCommand.sendIrCommand(device.getUid(), deviceId, controlData.getFreq(),
                            controlData.getPluseNum(), controlData.getPluseData(), false,
                            MagicCubeAcFastControlFragment.this);
                }
            }

            @Override
            public void onFail(Integer integer, String s) {

            }
        });
    }

    @Override
    public void refreshStatus() {
        applyAcState(null);
        refreshUi();
        fetchAcStatus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves the manager's state as JSON under deviceId so applyAcState(null) can restore it
        // later. A null or empty deviceId saves nothing.
        if (!TextUtils.isEmpty(deviceId)) {
            String json = acManager.getACStateV2InString();
            AllOneStore.saveAcState(deviceId, json);
        }
    }

    /**
     * Flips the manager's power state and redraws every control; onClick calls it before applying
     * a non-power key.
     */
    private void togglePower() {
        acManager.changePowerState();
        refreshUi();
    }

    @Override
    public void onResultReturn(BaseEvent event) {
        super.onResultReturn(event);
        if (event != null && event.getResult() == 0) {
        }
    }

}
