/*
 * Drives a full air-conditioner remote panel. It loads the state into the SDK state manager, draws
 * icons and button availability from it, and on each key press changes that state locally before
 * asking the SDK for the matching infrared pulse, which it hands to the host activity. State comes
 * from an SDK request, a copy stored locally per device, or nothing. When the panel edits a scene
 * action, the action's encoded values are merged on top. onResume requests fresh state, every
 * state load ends in refreshPanel, and onDestroy stores the state back for home use.
 */
package com.zenlavex.homemate.device.magiccube.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.hzy.tvmao.KKACManagerV2;
import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.hzy.tvmao.ir.ac.ACStateV2;
import com.seldeno.api.GetAcIrByCmd;
import com.seldeno.api.GetAcStatus;
import com.seldeno.api.GetDefaultACStatus;
import com.seldeno.app.data.AcIr;
import com.seldeno.app.data.IrData;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.common.util.json.JsonConverter;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.data.ControlData;
import com.zenlavex.homemate.device.magiccube.listener.ControlFragmentListener;
import com.zenlavex.homemate.device.magiccube.listener.ControlHost;
import com.zenlavex.homemate.event.DeviceStateChangedEvent;
import com.zenlavex.homemate.prefs.AllOneStore;
import com.zenlavex.homemate.skin.theme.ThemeManager;
import com.zenlavex.homemate.util.AcCodeUtil;
import com.zenlavex.homemate.util.NumberUtil;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.IrKeyButton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * des:空调复杂面板
 */

public class ACComplexControlFragment extends Fragment implements View.OnClickListener, ControlFragmentListener {
    /**
     * Set in onAttach; receives each key button once its control data (frequency and pulse) has
     * arrived.
     */
    private ControlHost host;
    /**
     * Holds the whole AC state (power, mode, wind speed, direction, temperature); every panel
     * update reads from it, and every click changes it before the pulse request.
     */
    private KKACManagerV2 acManager = new KKACManagerV2();

    private IrData irData;
    /**
     * Last up/down wind direction value, written when an action is decoded and by
     * updateWindDirection.
     */
    private int udDirect;
    private Device device;

    //air condition remotecontrol view
    private IrKeyButton modelButton, powerButton, sweptWindButton, heatingButton, windDirectionButton, refrigerationButton, airVolumeButton, tempUpButton, tempDownButton;
    private ImageView workModelIcon, sweptWindIcon, windDirectionIcon, windVolumeIcon;
    private TextView temperatureText, temperatureValueText;
    private View dashDivideLine;

    private GetAcIrByCmd irCommandRequest;
    private GetAcStatus acStatusRequest;
    private GetDefaultACStatus defaultAcStatusRequest;

    protected Action action;
    /**
     * Random id made once per fragment in action mode. State is saved under it, and it is sent as
     * the remote id for command requests, so both refer to the same record.
     */
    private String sessionId;
    protected boolean isAction = false;

    /**
     * Time of the last accepted click, used for the 300 ms debounce in onClick.
     */
    private long lastClickTime;

    /**
     * All nine key buttons, filled in bindViews; used to attach this fragment as their click
     * listener.
     */
    protected List<IrKeyButton> keyButtons = new ArrayList<>();

    /**
     * When true and a device is set, state is read from and written to the local store for that
     * device id.
     */
    private boolean isHomeClick = false;

    /**
     * Remote id for command requests of a remote not yet bound to a device, in the form rid-uuid;
     * reused while the rid stays the same.
     */
    private String cachedRemoteId;

    /**
     * When true, state requests drop the device id and fetch the default state for the rid
     * instead.
     */
    private boolean isChangeRemote = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ac_complex_remotecontrol, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views and arguments must be bound before applyState, which reads irData; the state shown
        // here comes from the store or is empty until requestAcState answers.
        bindViews(view);
        applyState(null);
    }

    /**
     * bindViews
     *
     * @param view
     */
    private void bindViews(View view) {
        modelButton = (IrKeyButton) view.findViewById(R.id.tv_air_conditioner_model);
        powerButton = (IrKeyButton) view.findViewById(R.id.tv_air_conditioner_power);
        sweptWindButton = (IrKeyButton) view.findViewById(R.id.tv_air_conditioner_swept_wind);
        heatingButton = (IrKeyButton) view.findViewById(R.id.tv_air_conditioner_hearting);
        windDirectionButton = (IrKeyButton) view.findViewById(R.id.tv_air_conditioner_wind_direction);
        refrigerationButton = (IrKeyButton) view.findViewById(R.id.tv_air_conditioner_refrigeration);
        airVolumeButton = (IrKeyButton) view.findViewById(R.id.tv_air_conditioner_air_volume);
        tempUpButton = (IrKeyButton) view.findViewById(R.id.iv_wether_up);
        tempDownButton = (IrKeyButton) view.findViewById(R.id.iv_wether_down);
        temperatureValueText = (TextView) view.findViewById(R.id.tv_tempture);
        // Both temperature buttons get their backgrounds tinted with the fixed grey.
        Drawable tempUpBackground = tempUpButton.getBackground();
        ThemeManager.getInstance().tint("#4a4a4a", tempUpBackground);
        Drawable tempDownBackground = tempDownButton.getBackground();
        ThemeManager.getInstance().tint("#4a4a4a", tempDownBackground);

        keyButtons.add(modelButton);
        keyButtons.add(powerButton);
        keyButtons.add(sweptWindButton);
        keyButtons.add(heatingButton);
        keyButtons.add(windDirectionButton);
        keyButtons.add(refrigerationButton);
        keyButtons.add(airVolumeButton);
        keyButtons.add(tempUpButton);
        keyButtons.add(tempDownButton);

        workModelIcon = (ImageView) view.findViewById(R.id.iv_air_conditioner_work_model);
        temperatureText = (TextView) view.findViewById(R.id.tv_air_conditioner_temperature);
        dashDivideLine = view.findViewById(R.id.dash_divide_line);
        sweptWindIcon = (ImageView) view.findViewById(R.id.iv_swept_wind_state);
        windDirectionIcon = (ImageView) view.findViewById(R.id.iv_wind_direction_state);
        windVolumeIcon = (ImageView) view.findViewById(R.id.iv_wind_volume);

        // getArguments is used without a null check, so the fragment must be created with an
        // arguments bundle carrying these keys.
        Bundle arguments = getArguments();
        irData = (IrData) arguments.getSerializable("all_one_data");
        device = (Device) arguments.getSerializable("device");
        isHomeClick = arguments.getBoolean("is_home_click");
        isAction = arguments.getBoolean("is_action", false);
        isChangeRemote = arguments.getBoolean("is_change_remote", false);
        action = (Action) arguments.getSerializable("action");
        //监听是为了获取其测量完的宽度
        if (tempUpButton != null) {
            // The listener removes itself on the first layout pass, so the width cap is set once;
            // for example a 120 px up button limits the temperature text to 100 px.
            tempUpButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    tempUpButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if (temperatureValueText != null) {
                        temperatureValueText.setMaxWidth(tempUpButton.getWidth() - 20);
                    }

                }
            });
        }
    }

    private void applyState(ACStateV2 acState) {
        // The manager is re-initialised with the current rid and extra data on each call, before
        // any state string is applied; irData must be non-null here.
        acManager.initIRData(irData.rid, irData.exts, null);
        String state = "";
        // From the home screen a fetched state wins, falling back to the copy stored for the
        // device id; elsewhere only a fetched state is used, and otherwise the string stays empty.
        if (isHomeClick && device != null) {
            if (acState != null) {
                state = JsonConverter.getInstance().toJson(acState);
            } else {
                state = AllOneStore.getAcState(device.getDeviceId());
            }
        } else {
            if (acState != null) {
                state = JsonConverter.getInstance().toJson(acState);
            }
        }

        acManager.setACStateV2FromString(state);
        // Action values are applied after the base state so they override it, and the panel is
        // redrawn last from the merged state.
        applyActionState();
        refreshPanel();
    }

    /**
     * requestAcState
     */
    public void requestAcState() {
        // An action that already has pulse data keeps its saved state, so no request is made.
        if (isAction && action != null && !TextUtils.isEmpty(action.getPluseData())) {
            DebugLog.getDefaultLogger().warn("选择动作不用请求状态");
            return;
        } else {
            String remoteId = "";
            String rid = "";
            if (irData != null) {
                rid = String.valueOf(irData.rid);
            }
            //如果有irDeviceId 则这个remote是下发过的，则用设备id
            if (device != null && NumberUtil.toIntegerOrZero(device.getIrDeviceId()) > 0) {
                remoteId = device.getDeviceId();
                if (isChangeRemote) {
                    remoteId = "";
                }

            }

            // Both outcomes check isAdded first, because the answer may arrive after the fragment
            // has left its activity; a null state is ignored.
            IRequestResult requestResult = new IRequestResult() {
                @Override
                public void onSuccess(String requestId, Object response) {
                    ACStateV2 acState = (ACStateV2) response;
                    onStateReceived(requestId, acState);
                }

                public void onStateReceived(String requestId, ACStateV2 acState) {
                    if (isAdded() && acState != null) {
                        applyState(acState);
                    } else {
                        DebugLog.getDefaultLogger().warn("fragment is not added...");
                    }
                }

                @Override
                public void onFail(Integer errCode, String requestJson) {
                    if (!isAdded()) {
                        DebugLog.getDefaultLogger().warn("fragment is not added...");
                        return;
                    }
                    ToastUtil.showToastResId(R.string.allone_error_data_tip);
                }
            };

            //不能同时请求2个状态
            if (defaultAcStatusRequest != null) {
                defaultAcStatusRequest.cancelRequest();
            }
            if (acStatusRequest != null) {
                acStatusRequest.cancelRequest();
            }
            //注意判断是否有线下码 分两种请求
            if (StringUtil.isEmpty(remoteId)) {
                defaultAcStatusRequest = KookongSDK.getDefaultACStatus(rid, requestResult);
            } else {
                acStatusRequest = KookongSDK.getACStatus(rid, remoteId, requestResult);
            }

        }
    }

    private void applyActionState() {
        if (isAction && action != null) {
            // value2 holds the action's encoded state; zero or less means there is nothing to
            // apply.
            if (action.getValue2() > 0) {
                int[] array = AcCodeUtil.decodeFid(action.getValue2());
                // 0,power 1,model 2,wind speed 3,wind direct 4,temp
                int power = AcCodeUtil.powerFromCode(array[0]);

                // The manager only offers a power toggle, so it is flipped once when the current
                // power differs from the wanted one, then read again.
                int curPower = acManager.getPowerState();
                if (curPower != power) {
                    acManager.changePowerState();
                }
                curPower = acManager.getPowerState();
                // 关机时不设置其他状态
                if (curPower != 1) {
                    int model = AcCodeUtil.modelFromCode(array[1]);
                    if (acManager.isContainsTargetModel(model)) {
                        acManager.changeACTargetModel(model);
                    }

                    // 设置风力
                    acManager.setTargetWindSpeed(array[2]);
                    udDirect = array[3];
                    // 设置风向
                    acManager.setTargetUDWindDirect(array[3]);
                    // 设置温度
                    acManager.setTargetTemp(array[4]);
                }
            }
        }

        // In action mode the merged state is saved under the session id each time state is
        // applied, so later command requests using that id refer to it.
        if (isAction) {
            if (TextUtils.isEmpty(sessionId)) {
                sessionId = UUID.randomUUID().toString();
            }
            saveStateForAction(sessionId);
        }
    }

    private void refreshPanel() {
        // Stops redraws after detach, for example from a late SDK answer.
        if (isDetached()) {
            DebugLog.getCommAlt().warn("fragment is detached");
            return;
        }
        // While off, the status icons are hidden and their update methods are skipped; button
        // availability and listeners are refreshed in both cases.
        if (acManager.getPowerState() == 1) {
            workModelIcon.setVisibility(View.INVISIBLE);
            temperatureText.setVisibility(View.INVISIBLE);
            dashDivideLine.setVisibility(View.INVISIBLE);
            sweptWindIcon.setVisibility(View.INVISIBLE);
            windDirectionIcon.setVisibility(View.INVISIBLE);
            windVolumeIcon.setVisibility(View.INVISIBLE);
        } else {
            workModelIcon.setVisibility(View.VISIBLE);
            temperatureText.setVisibility(View.VISIBLE);
            dashDivideLine.setVisibility(View.VISIBLE);
            sweptWindIcon.setVisibility(View.VISIBLE);
            windDirectionIcon.setVisibility(View.VISIBLE);
            windVolumeIcon.setVisibility(View.VISIBLE);
            updateModelIcon();
            updateWindSpeed();
            updateTemperature();
            updateSweptWind();
        }
        updateButtonMatches();
        bindClickListeners();
    }


    /**
     * Setting the same listener again on each refresh changes nothing further.
     */
    private void bindClickListeners() {
        for (IrKeyButton button : keyButtons) {
            button.setOnClickListener(this);
        }
    }

    private void updateButtonMatches() {
        modelButton.setMatched(true);
        powerButton.setMatched(true);
        // The switch below has the final say on the swing and direction buttons, based on the
        // direction type. The other buttons follow what the remote supports: heating is mode 1,
        // cooling mode 0.
        sweptWindButton.setMatched(acManager.getCurUDDirectType() != ACStateV2.UDWindDirectType.UDDIRECT_ONLY_SWING);
        windDirectionButton.setMatched(true);
        heatingButton.setMatched(acManager.isContainsTargetModel(1));
        refrigerationButton.setMatched(acManager.isContainsTargetModel(0));
        tempUpButton.setMatched(acManager.isTempCanControl());
        tempDownButton.setMatched(acManager.isTempCanControl());

        switch (acManager.getCurUDDirectType()) {
            case UDDIRECT_ONLY_SWING://上下摆动 下方摇头没有了
                windDirectionButton.setMatched(false);
                sweptWindButton.setMatched(false);
                break;
            case UDDIRECT_ONLY_FIX://上下定向 只有下方摇头
                sweptWindButton.setMatched(false);
                windDirectionButton.setMatched(true);
                break;
            case UDDIRECT_FULL:
            default:
                windDirectionButton.setMatched(true);
                sweptWindButton.setMatched(true);
                break;
        }
        airVolumeButton.setMatched(acManager.isWindSpeedCanControl());
    }

    //--------------update ui state----------------

    /**
     * update ac model state
     */
    private void updateModelIcon() {
        // Mode numbers 0 to 4 map to the cool, heat, auto, fan and dry icons; any other value
        // keeps the previous icon.
        switch (acManager.getCurModelType()) {
            case 0://制冷
                setIconRes(workModelIcon, R.drawable.pic_state_cool);
                break;
            case 1://制热
                setIconRes(workModelIcon, R.drawable.pic_state_hot);
                break;
            case 2://自动
                setIconRes(workModelIcon, R.drawable.pic_state_auto);
                break;
            case 3://送风
                setIconRes(workModelIcon, R.drawable.pic_state_wind);
                break;
            case 4://除湿
                setIconRes(workModelIcon, R.drawable.pic_state_water);
                break;
        }
    }

    /**
     * update temperature
     */
    private void updateTemperature() {
        // getString needs an attached activity, so otherwise the text is left unchanged; a remote
        // without temperature control shows NA.
        if (getActivity() != null) {
            if (acManager.isTempCanControl()) {
                temperatureText.setText(acManager.getCurTemp() + getString(R.string.conditioner_temperature_unit));
            } else {
                temperatureText.setText("NA");
            }
        }
    }

    /**
     * update windSpeed
     */
    private void updateWindSpeed() {
        // Speeds 0 to 3 map to the auto, weak, medium and strong icons; other values keep the
        // previous icon.
        if (acManager.isWindSpeedCanControl()) {
            windVolumeIcon.setVisibility(View.VISIBLE);
            switch (acManager.getCurWindSpeed()) {
                case 0:
                    setIconRes(windVolumeIcon, R.drawable.icon_wind_auto);
                    break;
                case 1:
                    setIconRes(windVolumeIcon, R.drawable.icon_wind_weak);
                    break;
                case 2:
                    setIconRes(windVolumeIcon, R.drawable.icon_wind_medium);
                    break;
                case 3:
                    setIconRes(windVolumeIcon, R.drawable.icon_wind_strong);
                    break;
            }
        } else {
            windVolumeIcon.setVisibility(View.INVISIBLE);
        }
    }

    //set the skin icon,change the icon color
    private void setIconRes(ImageView imageView, int resId) {
        // Tints the drawable with the current theme using the application context, so it does not
        // need the fragment's activity.
        ThemeManager.getInstance().setTintedIcon(ViHomeProApp.getGlobalContext(), imageView, resId);
    }

    /**
     * updateWindDirection
     */
    private void updateWindDirection() {
        // Also updates the udDirect field. Zero shows the down icon; other values pick by
        // remainder of 3: 3 gives 0 (up-down swing), 4 gives 1 (down), 5 gives 2 (horizontal).
        udDirect = acManager.getCurUDDirect();
        windDirectionIcon.setVisibility(View.VISIBLE);
        if (udDirect == 0) {
            setIconRes(windDirectionIcon, R.drawable.icon_wind_direction_down);//向下
        } else {
            switch (udDirect % 3) {
                case 0://上下摇头
                    setIconRes(windDirectionIcon, R.drawable.icon_wind_direction_updown);
                    break;
                case 1://向下
                    setIconRes(windDirectionIcon, R.drawable.icon_wind_direction_down);
                    break;
                case 2://水平
                    setIconRes(windDirectionIcon, R.drawable.icon_wind_direction_horizontal);
                    break;
            }
        }


    }

    /**
     * updateSweptWind
     */
    private void updateSweptWind() {
        int power = acManager.getPowerState();
        if (power == 1) {
            sweptWindIcon.setVisibility(View.INVISIBLE);
        } else {
            ACStateV2.UDWindDirectType type = acManager.getCurUDDirectType();
            // This local shadows the field, so the field changes here only through
            // updateWindDirection.
            int udDirect = acManager.getCurUDDirect();

            // Only-swing remotes hide the direction icon and only-fix remotes always show it. Full
            // remotes treat direction 0 as swinging and show the swing icon; any other direction
            // shows the fixed-direction icon.
            switch (type) {
                case UDDIRECT_ONLY_SWING://上下摆动 下方摇头没有了
                    setIconRes(sweptWindIcon, R.drawable.icon_swept_wind_disable);
                    windDirectionIcon.setVisibility(View.INVISIBLE);
                    break;
                case UDDIRECT_ONLY_FIX://上下定向 只有下方摇头
                    setIconRes(sweptWindIcon, R.drawable.icon_swept_wind_disable);
                    updateWindDirection();
                    break;
                case UDDIRECT_FULL:
                    if (udDirect == 0) {//上下摇头
                        setIconRes(sweptWindIcon, R.drawable.icon_swept_wind_normal);
                        windDirectionIcon.setVisibility(View.INVISIBLE);
                    } else {
                        setIconRes(sweptWindIcon, R.drawable.icon_swept_wind_disable);
                        updateWindDirection();
                    }
                    break;
            }
        }
    }

    /**
     * trySwitchModel
     *
     * @param model
     * @return
     */
    private boolean trySwitchModel(int model) {
        // Returns false without any change when the remote lacks the mode; onClick ignores the
        // result and still sends the mode command.
        if (acManager.isContainsTargetModel(model)) {
            acManager.changeACTargetModel(model);
            refreshPanel();
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        // Clicks within 300 ms of the last accepted one are dropped and do not move lastClickTime;
        // for example, clicks at 0, 200 and 350 ms are handled at 0 and 350.
        if (System.currentTimeMillis() - lastClickTime < 300) {
            DebugLog.getDefaultLogger().warn("快速点击不处理");
            return;
        }
        lastClickTime = System.currentTimeMillis();

        // Only the key buttons carry this listener, so the cast holds.
        IrKeyButton button = (IrKeyButton) view;
        // Buttons marked unmatched by updateButtonMatches only show a hint and send nothing.
        if (!button.isMatched()) {
            ToastUtil.showToastResId(R.string.allone_ation_no_learn_tip);
            return;
        }

        String cmd = "";
        String modelCode = "";
        //if power is off ,and click other button ,power on first
        if (view.getId() != R.id.tv_air_conditioner_power && acManager.getPowerState() == 1) {
            acManager.changePowerState();
            refreshPanel();
        }
        // Each case changes the manager state, redraws the affected part and picks the command
        // name. Cooling and heating also pass a mode name, because they set a specific mode rather
        // than cycling to the next one.
        switch (view.getId()) {
            case R.id.tv_air_conditioner_power:
                cmd = "power";
                acManager.changePowerState();
                refreshPanel();
                break;
            case R.id.tv_air_conditioner_model:
                cmd = "mode";
                acManager.changeACModel();
                refreshPanel();
                break;
            case R.id.tv_air_conditioner_swept_wind:
                cmd = "swing";
                acManager.changeUDWindDirect(ACStateV2.UDWindDirectKey.UDDIRECT_KEY_SWING);
                updateSweptWind();
                break;
            case R.id.tv_air_conditioner_wind_direction:
                acManager.changeUDWindDirect(ACStateV2.UDWindDirectKey.UDDIRECT_KEY_FIX);
                updateSweptWind();
                cmd = "udWindMode";
                break;
            case R.id.tv_air_conditioner_refrigeration:
                trySwitchModel(0);
                cmd = "mode";
                modelCode = com.seldeno.util.AcModeNames.getModeName(0);
                break;
            case R.id.tv_air_conditioner_hearting:
                trySwitchModel(1);
                cmd = "mode";
                modelCode = com.seldeno.util.AcModeNames.getModeName(1);
                break;
            case R.id.tv_air_conditioner_air_volume:
                acManager.changeWindSpeed();
                updateWindSpeed();
                cmd = "windSpeed";
                break;
            case R.id.iv_wether_up:
                acManager.increaseTmp();
                updateTemperature();
                cmd = "temperatureUp";
                break;
            case R.id.iv_wether_down:
                acManager.decreaseTmp();
                updateTemperature();
                cmd = "temperatureDown";
                break;
        }

        // An unknown id leaves cmd empty, and the request is still sent.
        sendIrCommand(cmd, modelCode, button);
    }

    /**
     * sendIrCommand
     *
     * @param cmd
     * @param modelCode
     * @param keyButton
     */
    private void sendIrCommand(String cmd, String modelCode, final IrKeyButton keyButton) {
        // Only the newest command request is kept; one still running is cancelled.
        if (irCommandRequest != null) {
            irCommandRequest.cancelRequest();
        }

        String remoteId = "";
        String rid = "";
        if (irData != null) {
            rid = String.valueOf(irData.rid);
        }

        if (device != null && NumberUtil.toIntegerOrZero(device.getIrDeviceId()) > 0) {
            remoteId = device.getDeviceId();
        }

        // The remote id is the session id under which action state was saved in action mode;
        // otherwise the device id if the remote is bound; otherwise a cached rid-based id. For
        // example, rid 12 reuses a cached 12- id, but after switching to rid 34 the 34- prefix
        // check fails and a new id is made.
        if (isAction) {
            if (TextUtils.isEmpty(sessionId)) {
                sessionId = UUID.randomUUID().toString();
            }
            remoteId = sessionId;
        } else if (StringUtil.isEmpty(remoteId)) {
            if (TextUtils.isEmpty(cachedRemoteId) || !cachedRemoteId.startsWith(rid + "-")) {
                cachedRemoteId = rid + "-" + UUID.randomUUID().toString();
            }

            remoteId = cachedRemoteId;
        }

        irCommandRequest = KookongSDK.getACIrByCmd(rid, cmd, modelCode, 1, remoteId, new IRequestResult() {
            @Override
            public void onSuccess(String requestId, Object response) {
                AcIr data = (AcIr) response;
                onAcIrReceived(requestId, data);
            }

            public void onAcIrReceived(String requestId, AcIr data) {
                // Answers for another rid, such as one requested before setIrData swapped the
                // remote, are dropped.
                if (irData == null || data == null || irData.rid != data.rid) {
                    DebugLog.getDefaultLogger().warn("current irData:" + irData + ", AcIr:" + data);
                    return;
                }
                ControlData controlData = new ControlData(data.frequency, data.pulse);
                keyButton.setControlData(controlData);
                // In action mode the button also gets a fid. It is the power code, mode code, wind
                // speed, direction and temperature written one after another as decimal text, with
                // negatives as 0, in the order the decoded array is read in applyActionState. For
                // example, codes 1 and 2 with speed 1, direction 0 and 26 degrees give 121026.
                if (isAction && keyButton.isMatched()) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(AcCodeUtil.powerToCode(acManager.getPowerState()));
                    builder.append(AcCodeUtil.modelToCode(acManager.getCurModelType()));
                    builder.append(acManager.getCurWindSpeed() < 0 ? 0 : acManager.getCurWindSpeed());
                    builder.append(acManager.getCurUDDirect() < 0 ? 0 : acManager.getCurUDDirect());
                    builder.append(acManager.getCurTemp() < 0 ? 0 : acManager.getCurTemp());
                    keyButton.setFid(Integer.parseInt(builder.toString()));
                }
                // The host is told only after the button holds its pulse, so it can send or record
                // it.
                host.onControlDataReady(keyButton);
            }

            @Override
            public void onFail(Integer errCode, String requestJson) {
                DebugLog.getDefaultLogger().warn("getACIrByCmd onFail-->" + errCode);
                if (!isAdded()) {
                    return;
                }
                ToastUtil.showToastResId(R.string.allone_error_data_tip);
            }
        });
    }


    @Override
    public void onResume() {
        // State is requested again on every resume, so returning to the panel picks up changes
        // made elsewhere.
        acManager.onResume();
        requestAcState();
        super.onResume();
    }

    @Override
    public void onPause() {
        acManager.onPause();
        super.onPause();
    }


    @Override
    public void onDestroy() {
        // Only home use stores the state locally and posts a change event, since action editing
        // keeps its state in the action; pending status requests are then cancelled.
        if (!isAction && isHomeClick && device != null) {
            String acState = acManager.getACStateV2InString();
            AllOneStore.saveAcState(device.getDeviceId(), acState);
            EventBus.getDefault().post(new DeviceStateChangedEvent());
        }
        if (defaultAcStatusRequest != null) {
            defaultAcStatusRequest.cancelRequest();
        }
        if (acStatusRequest != null) {
            acStatusRequest.cancelRequest();
        }
        super.onDestroy();
    }


    /**
     * fragment 与 activity的关联
     *
     * @param activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The activity must implement ControlHost; otherwise attaching fails with a
            // ClassCastException.
            host = (ControlHost) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnArticleSelectedListener");
        }
    }


    @Override
    public void onIrDataChanged(IrData irData) {
    }

    @Override
    public void onActionChanged(Action action) {
    }

    public void setIrData(IrData irData) {
        // Stored or empty state for the new remote is shown at once, then replaced when the
        // request answers; the views must already be bound.
        this.irData = irData;
        applyState(null);
        requestAcState();

    }

    /**
     * 设置设备信息
     *
     * @param isHomeClick
     * @param device
     */
    public void setDeviceState(boolean isHomeClick, Device device) {
        // Only stores the values; they take effect on the next applyState or state request.
        this.isHomeClick = isHomeClick;
        this.device = device;
    }

    /**
     * 保存空调状态
     */
    public void saveAcState() {
        if (acManager != null && device != null) {
            // The state string is captured before the call, so the local copy saved on success
            // matches what was sent even if the panel changes meanwhile; failures are only logged.
            final String acState = acManager.getACStateV2InString();
            KookongSDK.saveACStatus(device.getDeviceId(), acState, new IRequestResult() {
                @Override
                public void onSuccess(String requestId, Object response) {
                    String result = (String) response;
                    onSaved(requestId, result);
                }

                public void onSaved(String requestId, String result) {
                    DebugLog.getDefaultLogger().info(result);
                    //保存到本地
                    AllOneStore.saveAcState(device.getDeviceId(), acState);
                }

                @Override
                public void onFail(Integer errCode, String requestJson) {
                    DebugLog.getDefaultLogger().info("onFail-->" + errCode);
                }
            });
        } else {
            DebugLog.getDefaultLogger().warn("the mKKACManager is null");
        }
    }


    /**
     * 保存动作的空调状态
     */
    private void saveStateForAction(String sessionId) {
        if (acManager != null) {
            // Saves under the session id rather than a device id; the result is only logged.
            KookongSDK.saveACStatus(sessionId, acManager.getACStateV2InString(), new IRequestResult() {
                @Override
                public void onSuccess(String requestId, Object response) {
                    String result = (String) response;
                    onSaved(requestId, result);
                }

                public void onSaved(String requestId, String result) {
                    DebugLog.getDefaultLogger().info("saveActionState-->" + result);
                }

                @Override
                public void onFail(Integer errCode, String requestJson) {
                    DebugLog.getDefaultLogger().info("onFail-->" + errCode);
                }
            });
        } else {
            DebugLog.getDefaultLogger().warn("the mKKACManager is null");
        }
    }

    /**
     * Returns the manager's state in the same string form that onDestroy and saveAcState store.
     */
    public String getAcStateString() {
        if (acManager != null) {
            return acManager.getACStateV2InString();
        } else {
            return "";
        }
    }


}
