/*
 * Drives a control screen for curtain, shade and window devices: it reads the device's stored
 * status, sets up a custom curtain view's three buttons for the device type, and sends commands
 * when a button is pressed or the progress bar is released. onResume shows a one-time tips screen,
 * sets the title and limit-set layout, builds the buttons, loads frequently-used modes or infrared
 * key rows, and then draws the stored percent. Each button action sends a command and records
 * targetPercent, waitingStop and stopped, which the control results and handler messages read
 * later to decide whether to animate. Status pushes are batched into one refresh 500 ms later
 * through handler message 1. Handler message 2 ends the wait for a stop and animates to the real
 * position.
 */
package com.zenlavex.homemate.device.control;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.api.ControlCommand;
import com.zenlavex.homemate.callback.ResultListener;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.core.load.LoadParam;
import com.zenlavex.homemate.core.load.LoadTarget;
import com.zenlavex.homemate.core.load.table.LoadTableManager;
import com.zenlavex.homemate.dao.DeviceIrDao;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.dao.FrequentlyModeDao;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceIr;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.FrequentlyMode;
import com.zenlavex.homemate.bo.PayloadData;
import com.zenlavex.homemate.device.home.fastcontrol.curtain.CurtainAction;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.control.DeviceControl;
import com.zenlavex.homemate.prefs.CurtainTypePrefs;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.BuildUtils;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.CurtainUtil;
import com.zenlavex.homemate.util.IdWhitelist;
import com.zenlavex.homemate.util.RemoteTypeUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.CustomCurtainView;
import com.zenlavex.homemate.view.custom.NavigationBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 窗帘控制页面
 */
public class CurtainCommonActivity extends BaseControlActivity implements View.OnClickListener,
        LoadTableManager.TableDataCallback,
        CustomCurtainView.OnBtnActionClickListener,
        CustomCurtainView.OnProgressChangedListener {

    private CustomCurtainView curtainView;
    /**
     * Percent last read from the stored status's value1. onProgressFinish and the type 35 actions
     * compare against it to choose between a percent-close and a percent-open command.
     */
    private int currentPercent;

    private final int minValue = 1;

    /**
     * Delay that resetRefreshDelay uses when it moves a pending refresh earlier.
     */
    private final int refreshDelayMs = 15;
    /**
     * Read from the "limit_set" intent extra. When true, button presses go to limit-tuning
     * commands and the percent-based button enabling is skipped.
     */
    private boolean limitSetMode = false;
    /**
     * Set to true in updateNavigationBar for models in the second or third whitelist. Otherwise it
     * keeps its default of false.
     */
    private boolean reverseLimitSet = false;
    /**
     * Set to true only for models in the third whitelist. In updateTitle it takes priority over
     * reverseLimitSet.
     */
    private boolean reverseCurtain = false;
    private NavigationBar navigationBar;
    /**
     * Written by updateAnimState and onProgressFinish, then read by the control-result paths to
     * animate. A stop action stores 50 as a placeholder.
     */
    private int targetPercent = 0;//窗帘最终百分比
    private final int threshold = 2;
    /**
     * Delay before handler message 2, which ends waitingStop and animates to the stored value.
     */
    private final int resendDelayMs = 1000;
    private DeviceStatusDao deviceStatusManager;
    /**
     * Refreshed from the DAO on every status push and refresh. It can be null when no status is
     * stored, and every reader checks for that.
     */
    private DeviceStatus deviceStatus;//窗帘实际所处状态
    //等待窗帘返回停止的状态，不要动画
    private boolean waitingStop = false;
    //按了停止，不用动画
    private boolean stopped = false;
    private TextView notPercentTextView;
    private TextView percentTextView;
    /**
     * Created lazily on the first "toggle" in limit-set mode and reused afterwards, so its result
     * callback is installed only once.
     */
    private DeviceControl deviceController;
    private FrequentlyModeDao frequentlyModeManager;
    /**
     * Holds the result of findTopByDeviceId. A list of exactly four switches the view into
     * mode-button layout.
     */
    private List<FrequentlyMode> frequentlyModes = new ArrayList<>();
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so both
     * messages run on the UI thread. Message 1 redraws the stored status without animation.
     * Message 2 ends the wait for a stop.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    DebugLog.getSmagret().debug("REFRESH_STATUS1");
                    refreshStatus(false);
                    break;
                case 2:
                    waitingStop = false;
                    // Re-reads the status at the moment the message fires, so the animation
                    // targets the newest reported position rather than the one seen when the
                    // message was queued.
                    deviceStatus = DeviceStatusDao.getInstance().getStatusByDeviceId(deviceId);
                    if (deviceStatus != null) {
                        curtainView.setAnim(deviceStatus.getValue1());
                    }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curtain_common);
        // Must be read before onResume, because updateNavigationBar, refreshFrequentlyModes and
        // setCurtainProgress all branch on it.
        limitSetMode = getIntent().getBooleanExtra("limit_set", false);
        initViews();
        bindListeners();
        // Both DAOs are ready before onResume, which is the first place they are used.
        frequentlyModeManager = new FrequentlyModeDao();
        deviceStatusManager = DeviceStatusDao.getInstance();
    }

    private void initViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        notPercentTextView = (TextView) findViewById(R.id.tv_not_percent_blank);
        percentTextView = (TextView) findViewById(R.id.tv_percent_blank);
        curtainView = (CustomCurtainView) findViewById(R.id.customCurtainView);
        curtainView.setSecondaryActivity(true);
    }


    /**
     * Resolves the curtain type from the device. While that type's flag is set, and the type is
     * not 3, it resets the flag and then opens the tips screen, passing the type as the "type"
     * extra.
     */
    private void showCurtainTips() {
        int curtainType = CurtainUtil.resolveCurtainType(device);
        if (CurtainTypePrefs.getTypeFlag(mContext, curtainType) && curtainType != 3) {
            CurtainTypePrefs.resetType(mContext, curtainType);
            Intent intent = new Intent(this, CurtainTipsActivity.class);
            intent.putExtra("type", curtainType);
            startActivity(intent);
        }

    }

    /**
     * Models in the third whitelist set both reverse flags, and models in the second set only
     * reverseLimitSet. In limit-set mode the more icon is hidden and the title comes from
     * updateTitle; otherwise the more icon and the device title show.
     */
    private void updateNavigationBar() {
        if (device != null) {
            String model = device.getModel();
            if (IdWhitelist.isInThirdList(model)) {
                reverseLimitSet = true;
                reverseCurtain = true;
            } else if (IdWhitelist.isInSecondList(model)) {
                reverseLimitSet = true;
                reverseCurtain = false;
            }
        }
        if (navigationBar != null) {
            if (limitSetMode) {
                navigationBar.setRightImageVisibilityState(View.GONE);
                updateTitle();
            } else {
                navigationBar.setRightImageVisibilityState(View.VISIBLE);
                navigationBar.setRightImage(R.drawable.btn_navbar_more_black);
                navigationBar.setCenterTitleText(title);
            }
            navigationBar.setRightTextVisibility(View.GONE);
        }
        // Reverse models get the reverse limit-set layout from the two flags. Other models get the
        // standard limit-set layout.
        if (limitSetMode) {
            if (reverseLimitSet || reverseCurtain) {
                navigationBar.setRightImageVisibilityState(View.GONE);
                curtainView.setNewLimitSetReverse(reverseLimitSet, reverseCurtain);
            } else {
                curtainView.setLimitSet();
            }
        }
    }

    private void updateTitle() {
        if (reverseCurtain) {
            navigationBar.setCenterTitleText(getString(R.string.title_curtain_reverse));
        } else if (reverseLimitSet) {
            navigationBar.setCenterTitleText(getString(R.string.title_limitset_reverse));
        } else {
            navigationBar.setCenterTitleText(getString(R.string.curtain_limit_set));
        }
    }

    private void bindListeners() {
        curtainView.setOnActionClickListener(this);
        curtainView.setOnProgressChangedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showCurtainTips();
        updateNavigationBar();
        //刷新按键
        setupButtons();
        // Limit-set capable devices show stored modes first and then request the table.
        // onTableData refreshes the view again when that data arrives. Type 118 devices instead
        // load the family's infrared table, which supplies their button labels.
        if (isLimitSetCapable()) {
            refreshFrequentlyModes();
            loadFrequentlyModes(device);
        } else if (DeviceCapabilities.getInstance().isType118Device(device)) {
            loadDeviceIr(device);
        }
        //刷新状态
        refreshStatus(true);
    }

    /**
     * Uses value1 of the stored status as the percent. When no status is stored, the view and
     * currentPercent are left as they were.
     */
    private void refreshStatus(boolean anim) {
        deviceStatus = deviceStatusManager.getStatusByDeviceId(deviceId);
        if (deviceStatus != null) {

            currentPercent = deviceStatus.getValue1();
            setCurtainProgress(currentPercent, anim);
        }
    }

    private void loadDeviceIr(Device device) {
        if (device != null) {
            // Registers this activity for table results before the load starts. onDestroy
            // unregisters it.
            LoadTableManager.getInstance(mAppContext).addDataCallback(this);
            LoadParam loadParam = LoadParam.getLoadFamilySingleTableParam(mAppContext, familyId, "deviceIr");
            LoadTableManager.getInstance(mAppContext).loadTable(loadParam);
        }
    }

    private void loadFrequentlyModes(Device device) {
        if (device != null) {
            LoadTableManager.getInstance(mAppContext).addDataCallback(this);
            LoadParam loadParam = LoadParam.getLoadDeviceSingleTableParam(mAppContext, familyId,
                    device.getDeviceId(), "frequentlyMode");
            // Zeroes lastUpdateTime on the parameter from the factory, which the infrared load
            // does not do.
            loadParam.lastUpdateTime = 0;
            LoadTableManager.getInstance(mAppContext).loadTable(loadParam);
        }
    }

    /**
     * Picks a view layout type, icons and three CurtainAction objects for each device type. Type
     * 118 gets fixed percent actions and labels from its infrared rows. Hub or host devices get
     * actions whose values are sent raw as "rf control" values. All other types get per-type
     * actions. A device type that no branch matches keeps the view's current buttons.
     */
    private void setupButtons() {
        boolean needCheckRange = DeviceCapabilities.isHubOrHostDevice(device);
        if (DeviceCapabilities.getInstance().isType118Device(device)) {
            curtainView.setCurtainType(12);
            CurtainAction open = new CurtainAction("open", 100);
            CurtainAction stop = new CurtainAction("stop", 50);
            CurtainAction close = new CurtainAction("close", 0);
            //设置按钮文字
            DeviceIr openIr = DeviceIrDao.getInstance().queryByDeviceAndCommand(device.getDeviceId(), "open");
            DeviceIr stopIr = DeviceIrDao.getInstance().queryByDeviceAndCommand(device.getDeviceId(), "stop");
            DeviceIr closeIr = DeviceIrDao.getInstance().queryByDeviceAndCommand(device.getDeviceId(), "close");
            curtainView.setBtnActions(open, stop, close);
            curtainView.setBtnText(getButtonText(openIr), getButtonText(stopIr), getButtonText(closeIr));
        } else {
            if (needCheckRange) {
                if (42 == deviceType) {
                    curtainView.setCurtainType(8);
                    curtainView.setButtonDrowTop(R.drawable.home_icon_juan_open,
                            R.drawable.icon_curtain_pause, R.drawable.home_icon_juan_close);
                    // These values are not percents: onActionClick passes them unchanged as the
                    // "rf control" value. updateAnimState maps the command names to 100, 0 or 50.
                    CurtainAction open = new CurtainAction("open", 380000);
                    CurtainAction stop = new CurtainAction("stop", 380002);
                    CurtainAction close = new CurtainAction("close", 380001);
                    curtainView.setBtnActions(open, stop, close);

                } else if (34 == deviceType) {
                    curtainView.setCurtainType(9);
                    curtainView.setButtonDrowTop(R.drawable.icon_curtain_open,
                            R.drawable.icon_curtain_pause, R.drawable.icon_curtain_close);
                    CurtainAction open = new CurtainAction("open", 380000);
                    CurtainAction stop = new CurtainAction("stop", 380002);
                    CurtainAction close = new CurtainAction("close", 380001);
                    curtainView.setBtnActions(open, stop, close);
                } else if (106 == deviceType) {
                    curtainView.setCurtainType(10);
                    curtainView.setButtonDrowTop(R.drawable.icon_oem_vti_sliding_open,
                            R.drawable.icon_oem_vti_stop, R.drawable.icon_oem_vti_sliding_close);
                    CurtainAction open = new CurtainAction("open", 380000);
                    CurtainAction stop = new CurtainAction("stop", 380002);
                    CurtainAction close = new CurtainAction("close", 380001);
                    curtainView.setBtnActions(open, stop, close);
                } else if (105 == deviceType) {
                    curtainView.setCurtainType(11);
                    curtainView.setButtonDrowTop(R.drawable.icon_oem_vti_vertical_close,
                            R.drawable.icon_oem_vti_stop, R.drawable.icon_oem_vti_vertical_open);
                    CurtainAction open = new CurtainAction("open", 380000);
                    CurtainAction stop = new CurtainAction("stop", 380002);
                    CurtainAction close = new CurtainAction("close", 380001);
                    curtainView.setBtnActions(open, stop, close);
                }

            } else {
                if (34 == deviceType) {
                    curtainView.setCurtainType(1);
                    curtainView.setButtonDrowTop(R.drawable.icon_curtain_open,
                            R.drawable.icon_curtain_pause, R.drawable.icon_curtain_close);
                    // For percent-driven types the action value is the target percent sent by
                    // curtainPercentOpen: open gives 100, stop gives 50, close gives 0. For type
                    // 109, onActionClick sends 100 minus the value.
                    CurtainAction open = new CurtainAction("open", 100);
                    CurtainAction stop = new CurtainAction("stop", 50);
                    CurtainAction close = new CurtainAction("open", 0);
                    curtainView.setBtnActions(open, stop, close);
                } else if (3 == deviceType) {
                    curtainView.setCurtainType(4);
                    curtainView.setButtonDrowTop(R.drawable.home_icon_screen_open,
                            R.drawable.icon_curtain_pause, R.drawable.home_icon_screen_close);

                    // For command-driven types such as 3, 37, 42, 39 and 8, only the command name
                    // matters, so the values are left at 0.
                    CurtainAction open = new CurtainAction("open", 0);
                    CurtainAction stop = new CurtainAction("stop", 0);
                    CurtainAction close = new CurtainAction("close", 0);
                    curtainView.setBtnActions(open, stop, close);
                } else if (109 == deviceType) {
                    curtainView.setCurtainType(4);
                    curtainView.setButtonDrowTop(R.drawable.home_icon_screen_open,
                            R.drawable.icon_curtain_pause, R.drawable.home_icon_screen_close);

                    CurtainAction open = new CurtainAction("open", 100);
                    CurtainAction stop = new CurtainAction("stop", 50);
                    CurtainAction close = new CurtainAction("open", 0);
                    curtainView.setBtnActions(open, stop, close);
                } else if (37 == deviceType) {
                    curtainView.setCurtainType(5);
                    curtainView.setButtonDrowTop(R.drawable.home_icon_window_open,
                            R.drawable.icon_curtain_pause, R.drawable.home_icon_window_close);
                    CurtainAction open = new CurtainAction("open", 0);
                    CurtainAction stop = new CurtainAction("stop", 0);
                    CurtainAction close = new CurtainAction("close", 0);
                    curtainView.setBtnActions(open, stop, close);
                } else if (42 == deviceType) {
                    curtainView.setCurtainType(2);
                    curtainView.setButtonDrowTop(R.drawable.home_icon_juan_lian_open,
                            R.drawable.icon_curtain_pause, R.drawable.home_icon_juan_lian_close);
                    CurtainAction open = new CurtainAction("open", 0);
                    CurtainAction stop = new CurtainAction("stop", 0);
                    CurtainAction close = new CurtainAction("close", 0);
                    curtainView.setBtnActions(open, stop, close);
                } else if (4 == deviceType) {
                    curtainView.setCurtainType(0);
                    curtainView.setButtonDrowTop(R.drawable.home_icon_juan_open,
                            R.drawable.icon_curtain_pause, R.drawable.home_icon_juan_close);
                    CurtainAction open = new CurtainAction("open", 100);
                    CurtainAction stop = new CurtainAction("stop", 50);
                    CurtainAction close = new CurtainAction("open", 0);
                    curtainView.setBtnActions(open, stop, close);
                } else if (35 == deviceType) {
                    curtainView.setCurtainType(6);
                    curtainView.setButtonDrowTop(R.drawable.home_icon_juan_lian_open,
                            R.drawable.icon_curtain_pause, R.drawable.home_icon_juan_lian_close);
                    CurtainAction open = new CurtainAction("open", 100);

                    CurtainAction stop = new CurtainAction("stop", 50);
                    CurtainAction close = new CurtainAction("open", 0);
                    curtainView.setBtnActions(open, stop, close);
                } else if (39 == deviceType) {
                    curtainView.setCurtainType(3);
                    curtainView.setButtonDrowTop(R.drawable.home_icon_juan_open,
                            R.drawable.icon_curtain_pause, R.drawable.home_icon_juan_close);
                    CurtainAction open = new CurtainAction("open", 0);
                    CurtainAction stop = new CurtainAction("stop", 0);
                    CurtainAction close = new CurtainAction("close", 0);
                    curtainView.setBtnActions(open, stop, close);
                } else if (8 == deviceType) {
                    curtainView.setCurtainType(7);
                    curtainView.setButtonDrowTop(R.drawable.icon_curtain_open,
                            R.drawable.icon_curtain_pause, R.drawable.icon_curtain_close);
                    CurtainAction open = new CurtainAction("open", 0);
                    CurtainAction stop = new CurtainAction("stop", 0);
                    CurtainAction close = new CurtainAction("close", 0);
                    curtainView.setBtnActions(open, stop, close);
                } else if (111 == deviceType) {
                    curtainView.setCurtainType(3);
                    curtainView.setButtonDrowTop(R.drawable.home_icon_juan_open,
                            R.drawable.icon_curtain_pause, R.drawable.home_icon_juan_close);
                    CurtainAction open = new CurtainAction("open", 100);
                    CurtainAction stop = new CurtainAction("stop", 50);
                    CurtainAction close = new CurtainAction("open", 0);
                    curtainView.setBtnActions(open, stop, close);
                } else if (110 == deviceType) {
                    curtainView.setCurtainType(5);
                    curtainView.setButtonDrowTop(R.drawable.home_icon_window_open,
                            R.drawable.icon_curtain_pause, R.drawable.home_icon_window_close);
                    CurtainAction open = new CurtainAction("open", 100);
                    CurtainAction stop = new CurtainAction("stop", 50);
                    CurtainAction close = new CurtainAction("open", 0);
                    curtainView.setBtnActions(open, stop, close);
                }

            }
            // Skipped for type 118, whose branch ends before this point.
            curtainView.setTouchAnim(CurtainUtil.isCurtainDevice(device));
        }
    }

    private String getButtonText(DeviceIr deviceIr) {
        // Returns an empty string rather than null, so a button shows no text until the infrared
        // table loads and setupButtons runs again.
        return deviceIr != null ? deviceIr.getKeyName() : "";
    }

    /**
     * Reads the top modes for this device. In limit-set mode it only sets the title and hides the
     * mode layout. Otherwise, exactly four modes show the mode buttons and the percent text. Any
     * other count, including null or empty, shows the seek bar and the no-percent text, except for
     * type 4, which hides both the seek bar and the mode layout.
     */
    public void refreshFrequentlyModes() {
        frequentlyModes = frequentlyModeManager.findTopByDeviceId(deviceId);
        DebugLog.getCommAlt().debug(frequentlyModes);
        if (limitSetMode) {
            updateTitle();
            curtainView.setModelLayoutGone();
        } else {
            navigationBar.setCenterTitleText(title);
            if (frequentlyModes != null && frequentlyModes.size() == 4) {
                curtainView.setSeekBarGone();
                curtainView.setFrequentlyModes(frequentlyModes);
                percentTextView.setVisibility(View.VISIBLE);
                notPercentTextView.setVisibility(View.GONE);
            } else {
                if (isWindowShadeDevice()) {
                    curtainView.setSeekBarGone();
                    curtainView.setModelLayoutGone();
                } else {
                    curtainView.setSeekBarVisible();
                }
                percentTextView.setVisibility(View.GONE);
                notPercentTextView.setVisibility(View.VISIBLE);
            }
            if (frequentlyModes != null) {
                DebugLog.getLong().info("Curtain2HalvesActivity frequentlyModes size:" + frequentlyModes.size());
            } else {
                DebugLog.getLong().info("Curtain2HalvesActivity frequentlyModes is null");
            }
        }
        // Type 4 devices always get the window-shade buttons, whatever the mode. Models in the
        // second whitelist use the limit-set up and down icons.
        if (isWindowShadeDevice()) {
            // device is known to be non-null here, because isWindowShadeDevice checks it.
            if (IdWhitelist.isInSecondList(device.getModel())) {
                curtainView.setWindowShades(R.drawable.btn_limitset_up, R.drawable.btn_limitset_down);
            } else {
                curtainView.setWindowShades();
            }
        } else {
            curtainView.hideWindowShades();
        }
    }

    /**
     * True for non-outlet devices whose model is in the first whitelist or whose type is 4, 34 or
     * 35. A null device gives false.
     */
    private boolean isLimitSetCapable() {
        return device != null && !DeviceCapabilities.isOutletDevice(device) &&
                (IdWhitelist.isInFirstList(device.getModel()) || device.getDeviceType() == 4 ||
                        device.getDeviceType() == 34 || device.getDeviceType() == 35);
    }

    private boolean isWindowShadeDevice() {
        return device != null && device.getDeviceType() == 4;
    }

    /**
     * Enables or disables the left and right buttons from the percent, clamps or snaps the value
     * for some types, and then passes it to the view. Hub or host devices always have both buttons
     * enabled, and their percent is not clamped.
     */
    public void setCurtainProgress(int percent, boolean anim) {
        if (DeviceCapabilities.isHubOrHostDevice(device)) {
            curtainView.setLeftRightButtonEnable();
        } else {
            // Clamps anything above 100 except 255. For example, 120 becomes 100, while 255 passes
            // through to the per-type checks and to setProgress.
            if (percent > 100 && percent != 255) {
                percent = 100;
            }
            if (!limitSetMode) {
                // For types 34, 110 and 111: values from 3 to 97 enable both buttons, 98 to 100
                // disable the left button, 255 shows the curtain_init_tips toast, and anything
                // else (0 to 2, or negative) disables the right button. Type 111 models outside
                // the first whitelist always keep both buttons enabled.
                if (34 == deviceType || 110 == deviceType || 111 == deviceType) {
                    if (111 == deviceType && !IdWhitelist.isInFirstList(device.getModel())) {
                        curtainView.setLeftRightButtonEnable();
                    } else if (percent < 98 && percent > 2) {
                        curtainView.setLeftRightButtonEnable();
                    } else if (percent >= 98 && percent <= 100) {
                        curtainView.setLeftButtonDisable();
                    } else if (percent == 255) {
                        ToastUtil.showToast(mContext.getResources().getString(R.string.curtain_init_tips));
                    } else {
                        curtainView.setRightButtonDisable();
                    }
                } else if (3 == deviceType) {
                    if (IdWhitelist.isInFirstList(device.getModel())) {
                        if (percent == 100) {
                            curtainView.setRightButtonDisable();
                        } else if (percent == 0) {
                            curtainView.setLeftButtonDisable();
                        } else {
                            curtainView.setLeftRightButtonEnable();
                        }
                    } else {
                        curtainView.setLeftRightButtonEnable();
                    }
                } else if (109 == deviceType) {
                    // Type 109 disables the opposite sides from types 34, 110 and 111: 98 to 100
                    // disables the right button, and 0 to 2 disables the left one.
                    if (percent < 98 && percent > 2) {
                        curtainView.setLeftRightButtonEnable();
                    } else if (percent >= 98 && percent <= 100) {
                        curtainView.setRightButtonDisable();
                    } else if (percent == 255) {
                        ToastUtil.showToast(mContext.getResources().getString(R.string.curtain_init_tips));
                    } else {
                        curtainView.setLeftButtonDisable();
                    }
                } else if (37 == deviceType || 42 == deviceType) {
                    if (IdWhitelist.isInFirstList(device.getModel())) {
                        if (percent == 100) {
                            curtainView.setLeftButtonDisable();
                        } else if (percent == 0) {
                            curtainView.setRightButtonDisable();
                        } else {
                            curtainView.setLeftRightButtonEnable();
                        }
                    } else {
                        curtainView.setLeftRightButtonEnable();
                    }
                } else if (4 == deviceType) {
                    // Type 4 snaps near-end values before drawing. For example, 97 stays 97, 98
                    // becomes 100 and 2 becomes 0. Here 255 was not clamped above, so it counts as
                    // 98 or more and becomes 100 with no toast.
                    if (percent < 98 && percent > 2) {
                        curtainView.setLeftRightButtonEnable();
                    } else if (percent >= 98) {
                        curtainView.setLeftButtonDisable();
                    } else {
                        curtainView.setRightButtonDisable();
                    }
                    if (percent >= 98) {
                        percent = 100;
                    } else if (percent <= 2) {
                        percent = 0;
                    }
                } else if (35 == deviceType) {
                    // Type 35 enables buttons like types 34, 110 and 111, including the 255 toast,
                    // but then snaps to the ends like type 4. The snap turns a passed-through 255
                    // into 100.
                    if (percent < 98 && percent > 2) {
                        curtainView.setLeftRightButtonEnable();
                    } else if (percent >= 98 && percent <= 100) {
                        curtainView.setLeftButtonDisable();
                    } else if (percent == 255) {
                        ToastUtil.showToast(mContext.getResources().getString(R.string.curtain_init_tips));
                    } else {
                        curtainView.setRightButtonDisable();
                    }
                    if (percent >= 98) {
                        percent = 100;
                    } else if (percent <= 2) {
                        percent = 0;
                    }
                } else if (39 == deviceType) {
                    if (IdWhitelist.isInFirstList(device.getModel())) {
                        if (percent == 100) {
                            curtainView.setLeftButtonDisable();
                        } else if (percent == 0) {
                            curtainView.setRightButtonDisable();
                        } else {
                            curtainView.setLeftRightButtonEnable();
                        }
                    } else {
                        curtainView.setLeftRightButtonEnable();
                    }
                } else if (8 == deviceType) {
                    if (IdWhitelist.isInFirstList(device.getModel())) {
                        if (percent == 100) {
                            curtainView.setLeftButtonDisable();
                        } else if (percent == 0) {
                            curtainView.setRightButtonDisable();
                        } else {
                            curtainView.setLeftRightButtonEnable();
                        }
                    } else {
                        curtainView.setLeftRightButtonEnable();
                    }
                }
            } else {
                curtainView.setLeftRightButtonEnable();
            }

        }
        // Special-list devices redraw only when animation is requested and no stop was pressed, so
        // handler refreshes (which pass false) and post-stop updates do not move the view.
        // scheduleStopReset then arms the stop timeout while a stop is pending.
        if (DeviceCapabilities.getInstance().isSpecialTypeListDevice(device)) {
            if (anim && !stopped) {
                curtainView.setProgress(deviceType, percent);
            }
            scheduleStopReset();
        } else {
            curtainView.setProgress(deviceType, percent);
        }
    }

    @Override
    public void onActionClick(CurtainAction action) {
        waitingStop = false;
        stopped = false;
        if (action != null) {
            if (limitSetMode) {
                String actionName = action.getCommand();
                // In limit-set mode the action's command name selects a limit-tuning call. A name
                // that matches none of them sends nothing but still shows the progress bar through
                // updateAnimState.
                if (actionName.equals("toggle")) {
                    turnToPercent();
                } else if (actionName.equals("coarse tune upper")) {
                    control.setCurtainCoarseTuneUpper(uid, deviceId);
                } else if (actionName.equals("coarse tune lower")) {
                    control.curtainCoarseTuneLower(uid, deviceId);
                } else if (actionName.equals("stop tuning")) {
                    control.curtainStopTuning(uid, deviceId);
                } else if (actionName.equals("fine tune upper")) {
                    control.setCurtainFineTuneUpper(uid, deviceId);
                } else if (actionName.equals("fine tune lower")) {
                    control.setCurtainFineTuneLower(uid, deviceId);
                } else if (actionName.equals("upper position")) {
                    control.curtainUpperPosition(uid, deviceId);
                } else if (actionName.equals("lower position")) {
                    control.curtainLowerPosition(uid, deviceId);
                } else if (actionName.equals("delete limit point")) {
                    control.curtainDeleteLimitSet(uid, deviceId);
                }
            } else if (DeviceCapabilities.isHubOrHostDevice(device)) {
                //直接使用rf control发送动作指令
                int actionValue = action.getValue();
                if (action.getCommand().equals("stop")) {
                    stopped = true;
                }
                // Hub or host devices send the action value as an "rf control" command with the
                // four extra arguments set to zero. The listener hides the progress bar and, when
                // both the result helper and the event report success, moves the view to
                // targetPercent, or stops it when stop was pressed.
                ControlCommand.sendCommand(UserPrefs.getLastLoginUserName(mContext), uid, deviceId, "rf control", actionValue, 0, 0, 0, 0,
                        new ResultListener() {
                            @Override
                            public void onResultReturn(BaseEvent event) {
                                navigationBar.cancelLoadProgressBar(true);
                                boolean success = RemoteTypeUtil.handleEventResult(event);
                                if (success && event.isSuccess()) {
                                    if (DeviceCapabilities.getInstance().isSpecialTypeListDevice(device)) {
                                        if (stopped) {
                                            curtainView.stopProgress();
                                        } else {
                                            curtainView.setAnim(targetPercent);//设置动画
                                        }
                                    } else {
                                        // Non-special hub devices redraw through
                                        // setCurtainProgress with animation, and that method keeps
                                        // both buttons enabled for them.
                                        setCurtainProgress(targetPercent, true);
                                    }

                                }
                            }
                        });
                // Hub devices do not report a position that could drive button enabling, so both
                // buttons are re-enabled straight after sending.
                curtainView.setLeftRightButtonEnable();
            } else {
                if (34 == deviceType || 110 == deviceType || 111 == deviceType) {
                    String actionName = action.getCommand();
                    int actionValue = action.getValue();
                    if (actionName.equals("stop")) {
                        control.curtainStop(uid, deviceId, 0);
                        stopped = true;
                    } else {
                        control.curtainPercentOpen(uid, deviceId, actionValue, 0);
                    }
                } else if (109 == deviceType) {
                    String actionName = action.getCommand();
                    int actionValue = action.getValue();
                    if (actionName.equals("stop")) {
                        control.curtainStop(uid, deviceId, 0);
                        stopped = true;
                    } else {
                        // Type 109 inverts the value before sending. For example, the open action
                        // (value 100) sends curtainPercentOpen with 0, and updateAnimState
                        // likewise records 0.
                        control.curtainPercentOpen(uid, deviceId, 100 - actionValue, 0);
                    }
                } else if (3 == deviceType) {
                    String actionName = action.getCommand();
                    if (actionName.equals("open")) {
                        // Type 3 sends the opposite command for open and close. updateAnimState
                        // matches this by mapping open to 0 and close to 100.
                        control.curtainClose(uid, deviceId);
                    } else if (actionName.equals("close")) {
                        control.curtainOpen(uid, deviceId);
                    } else if (actionName.equals("stop")) {
                        control.curtainStop(uid, deviceId);
                        stopped = true;
                    }
                } else if (37 == deviceType || 42 == deviceType) {
                    String actionName = action.getCommand();
                    if (actionName.equals("open")) {
                        control.curtainOpen(uid, deviceId);
                    } else if (actionName.equals("close")) {
                        control.curtainClose(uid, deviceId);
                    } else if (actionName.equals("stop")) {
                        control.curtainStop(uid, deviceId);
                        stopped = true;
                    }
                } else if (4 == deviceType) {
                    String actionName = action.getCommand();
                    int actionValue = action.getValue();
                    if (actionName.equals("stop")) {
                        control.curtainStop(uid, deviceId, 0);
                        stopped = true;
                    } else if (actionName.equals("page up")) {
                        // Page up and page down show a dialog before sending. They set no new
                        // target, so updateAnimState records their action value.
                        showDialog();
                        control.curtainPageup(uid, deviceId);
                    } else if (actionName.equals("page down")) {
                        showDialog();
                        control.curtainPagedown(uid, deviceId);
                    } else {
                        control.curtainPercentOpen(uid, deviceId, actionValue, 0);
                    }
                } else if (35 == deviceType) {
                    if (BuildUtils.isEqual("stop", action.getCommand())) {
                        control.curtainStop(uid, deviceId, 0);
                        stopped = true;
                    } else {
                        int actionValue = action.getValue();
                        // Type 35 picks the command from the current position. For example,
                        // currentPercent 30 with value 100 sends curtainPercentClose(100), while
                        // 60 with value 0 sends curtainPercentOpen(0). Equal values send open.
                        if (currentPercent < actionValue) {
                            control.curtainPercentClose(uid, deviceId, actionValue, 0);
                        } else if (currentPercent >= actionValue) {
                            control.curtainPercentOpen(uid, deviceId, actionValue, 0);
                        }
                    }
                } else if (39 == deviceType || 8 == deviceType || 118 == deviceType) {
                    String actionName = action.getCommand();
                    if (actionName.equals("open")) {
                        control.curtainOpen(uid, deviceId);
                    } else if (actionName.equals("close")) {
                        control.curtainClose(uid, deviceId);
                    } else if (actionName.equals("stop")) {
                        control.curtainStop(uid, deviceId);
                        stopped = true;
                    }

                }
            }
            // Runs after the command is issued and records the target. Because it also shows the
            // progress bar, the control-result callbacks must hide that bar again.
            updateAnimState(action);
            if (stopped) {
                curtainView.stopProgress();
            }
            // Only moves a refresh that is already queued. When none is queued, nothing is
            // rescheduled.
            resetRefreshDelay();
        }

    }

    @Override
    protected void onControlFailed(String uid, String deviceId, int errorCode) {
        super.onControlFailed(uid, deviceId, errorCode);
        // Hides the progress bar that updateAnimState or onProgressFinish showed, so a failed
        // command does not leave it spinning.
        navigationBar.cancelLoadProgressBar(true);
    }

    /**
     * Disables the turn button until the device answers. The result callback re-enables it and
     * shows a success toast when cmd is 0, or the error code otherwise.
     */
    public void turnToPercent() {
        curtainView.enableTurnButton(false);
        if (deviceController == null) {
            deviceController = new DeviceControl(mAppContext) {

                @Override
                public void onControlDeviceResult(String uid, String deviceId, int cmd) {
                    navigationBar.cancelLoadProgressBar(true);
                    curtainView.enableTurnButton(true);
                    if (cmd == 0) {
                        ToastUtil.showToastResId(R.string.curtain_halves_setting_success);
                    } else {
                        ToastUtil.showErrorCode(cmd);
                    }
                }
            };
        }
        deviceController.curtainPercentTurnTo(device.getUid(), device.getDeviceId());
    }

    /**
     * When a status refresh is pending (normally the 500 ms one from onDeviceStatusChanged), it is
     * replaced with a 15 ms one so the view catches up soon after a command.
     */
    private void resetRefreshDelay() {
        if (mHandler.hasMessages(1)) {
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessageDelayed(1, refreshDelayMs);
        }
    }

    /**
     * The value parameters are ignored. The status is re-read from the DAO using the callback's
     * deviceId, which shadows the field. A refresh is queued only when none is pending, so a burst
     * of pushes within 500 ms produces one redraw.
     */
    @Override
    public void onDeviceStatusChanged(String deviceId, int onLineStatus,
                                      int value1, int value2, int value3, int value4, int value5, PayloadData payloadData) {
        deviceStatus = deviceStatusManager.getStatusByDeviceId(deviceId);
        DebugLog.getSmagret().debug("statusType:" + onLineStatus);
        DebugLog.getSmagret().debug("DeviceStatus:" + deviceStatus);
        if (!mHandler.hasMessages(1)) {
            mHandler.sendEmptyMessageDelayed(1, 500);
        }

    }

    @Override
    public void onBarRightClick(View v) {
        super.onBarRightClick(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops both handler messages so that no refresh or stop reset touches the view after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        LoadTableManager.getInstance(mAppContext).removeDataCallback(this);
    }

    /**
     * Ignores results once the activity is finishing or destroyed. Frequently-used mode rows are
     * kept only when they belong to this device. If at least one remains, the stored modes for
     * this uid and device are deleted, the new ones are saved, and the view is refreshed. An empty
     * or all-foreign result leaves the stored modes unchanged.
     */
    @Override
    public void onTableData(LoadTarget loadTarget, List list) {
        DebugLog.getCommAlt().debug("loadTarget:" + loadTarget + ",data:" + list);
        if (isFinishingOrDestroyed()) {
            return;
        }
        //处理设备常用模式
        if (loadTarget != null && BuildUtils.isEqual(loadTarget.tableName, "frequentlyMode")) {
            if (list != null && list.size() > 0) {
                List<FrequentlyMode> modes = new ArrayList<>();
                for (Object item : list) {
                    if (item instanceof FrequentlyMode) {
                        FrequentlyMode mode = (FrequentlyMode) item;
                        if (mode != null && mode.getDeviceId().equals(deviceId)) {
                            modes.add(mode);
                        } else {
                            DebugLog.getCommAlt().warn("Other device callback load data.");
                        }
                    }
                }
                if (modes != null && modes.size() > 0) {
                    frequentlyModeManager.deleteByUidAndDevice(uid, deviceId);
                    frequentlyModeManager.saveAll(modes, new String[0]);
                    refreshFrequentlyModes();
                }
            }
        }
        //处理设备红外码表
        if (loadTarget != null && BuildUtils.isEqual(loadTarget.tableName, "deviceIr")) {
            // A non-empty infrared table rebuilds the buttons of type 118 devices so their labels
            // come from the new rows. Other device types ignore it.
            if (!CollectionUtil.isEmpty(list)) {
                if (DeviceCapabilities.getInstance().isType118Device(device)) {
                    setupButtons();
                }
            }
        }
    }

    @Override
    public void onProgressChanged(int progress) {
    }

    /**
     * Stores the released slider value as the target and picks the direction from currentPercent.
     * For example, current 20 and result 60 sends curtainPercentClose(60), while current 80 and
     * result 60 sends curtainPercentOpen(60). A refresh that is already pending is then moved
     * sooner.
     */
    @Override
    public void onProgressFinish(int result) {
        targetPercent = result;
        if (currentPercent < result) {
            control.curtainPercentClose(uid, deviceId, result, 0);
            navigationBar.showLoadProgressBar();
        } else if (currentPercent >= result) {
            control.curtainPercentOpen(uid, deviceId, result, 0);
            navigationBar.showLoadProgressBar();
        }
        resetRefreshDelay();
    }

    /**
     * Records the percent the view should settle at once the command succeeds. Stop uses 50 as a
     * placeholder. Percent-driven types 34, 35, 110, 111 and 109 also set waitingStop on stop, so
     * onControlResult skips animating to 50 and the real position arrives through handler message
     * 2. Limit-set actions that fall through every branch keep the previous target.
     */
    private void updateAnimState(CurtainAction action) {
        navigationBar.showLoadProgressBar();
        //开始之前确定目标百分比，以便完成时纠正位置
        if (DeviceCapabilities.isHubOrHostDevice(device)) {
            String actionName = action.getCommand();
            if (actionName.equals("open")) {
                targetPercent = 100;
            } else if (actionName.equals("close")) {
                targetPercent = 0;
            } else if (actionName.equals("stop")) {
                targetPercent = 50;
            }
            waitingStop = false;
        } else if (34 == deviceType || 111 == deviceType || 110 == deviceType || 35 == deviceType) {
            if (BuildUtils.isEqual("stop", action.getCommand())) {
                targetPercent = 50;
                waitingStop = true;
            } else {
                targetPercent = action.getValue();
                waitingStop = false;
            }
        } else if (109 == deviceType) {
            String actionName = action.getCommand();
            int actionValue = action.getValue();
            if (actionName.equals("stop")) {
                targetPercent = 50;
                waitingStop = true;
            } else {
                targetPercent = 100 - actionValue;
                waitingStop = false;
            }
        } else if (37 == deviceType || 42 == deviceType || 39 == deviceType || 8 == deviceType) {
            String actionName = action.getCommand();
            if (actionName.equals("open")) {
                targetPercent = 100;
            } else if (actionName.equals("close")) {
                targetPercent = 0;
            } else if (actionName.equals("stop")) {
                targetPercent = 50;
            }
            waitingStop = false;
        } else if (3 == deviceType) {
            String actionName = action.getCommand();
            if (actionName.equals("open")) {
                targetPercent = 0;
            } else if (actionName.equals("close")) {
                targetPercent = 100;
            } else if (actionName.equals("stop")) {
                targetPercent = 50;
            }
            waitingStop = false;
        }

    }

    /**
     * Always returns true after hiding the progress bar. On success, special-list devices other
     * than type 118 animate to targetPercent unless a stop is pending.
     */
    @Override
    protected boolean onControlResult(String uid, String deviceId, int errorCode) {
        navigationBar.cancelLoadProgressBar(true);
        if (errorCode == 0 && DeviceCapabilities.getInstance().isSpecialTypeListDevice(device) && !DeviceCapabilities.getInstance().isType118Device(device)) {
            if (!waitingStop) {//等待停的状态返回，不需动画了
                curtainView.setAnim(targetPercent);//设置动画
            }
        }
        return true;
    }

    /**
     * Runs only while a stop is pending. It replaces any queued message 2 with a new one 1000 ms
     * later, so every refresh during the wait pushes the reset back. The reset fires once
     * refreshes stop arriving for a second.
     */
    private void scheduleStopReset() {
        if (waitingStop) {
            DebugLog.getSmagret().debug("控制百分比按钮的停止");
            if (mHandler != null && mHandler.hasMessages(2)) {
                mHandler.removeMessages(2);
            }
            Message message = Message.obtain();
            message.what = 2;
            mHandler.sendMessageDelayed(message, resendDelayMs);
        }
    }
}
