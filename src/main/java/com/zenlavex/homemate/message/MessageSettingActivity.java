/*
 * Shows the notification settings for the current family and lets the user toggle a drink-water
 * reminder. On each resume refreshSettings checks login, then shows the timing, energy-saving and
 * drink-water rows only when the family has matching devices. It fills each row's text from
 * MessagePushDao records, or from defaults when none exist. The drink-water switch flips
 * drinkWaterPush in place, redraws the switch at once and sends the record through
 * SetMessagePushRequest, whose callback reverts the flip on failure. Language, voice and vibrate
 * rows depend on a "barTitle" extra and a "showLanguage" flag in the launching intent.
 */
package com.zenlavex.homemate.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.MessagePush;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.SessionManager;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.MessagePushDao;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.device.energysavingremind.EnergySavingRemindSettingActivity;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.SetMessagePushRequest;
import com.zenlavex.homemate.prefs.AppPrefs;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.user.LanguageSettingActivity;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.NumberUtil;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.TimeFormatUtils;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.CustomItemView;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.custom.SwitchButton;
import com.tencent.stat.StatService;

import java.util.List;

/**
 * 通知设置
 */
public class MessageSettingActivity extends BaseActivity {
    private DeviceDao deviceManager;
    /**
     * 无设备，将不显示提醒所有项
     */
    private View emptySettingView;
    /**
     * 提醒所有项
     */
    private View allMessageSettingView;
    private CustomItemView timingMessageItem;
    private CustomItemView energyRemindItem;
    private View drinkWaterItem;
    private SwitchButton pushSwitch;
    private CustomItemView languageItem;
    private CustomItemView voiceItem;
    private CustomItemView vibrateItem;
    private MessagePushDao messagePushManager;
    // 喝水提醒推送
    private MessagePush drinkWaterPush;
    private SetMessagePushRequest pushSettingListener;
    private String languageCode;
    private String languageName;
    /**
     * True only when the intent carries "barTitle" and "showLanguage" is true; controls the title
     * text and the voice and vibrate rows.
     */
    private boolean showLanguage;
    /**
     * showLanguage further limited to one AppConfig value; controls the language row.
     */
    private boolean languageEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_setting_activity);
        if (getIntent() != null && getIntent().getStringExtra("barTitle") != null) {
            languageEnabled = getIntent().getBooleanExtra("showLanguage", false);
            showLanguage = languageEnabled;
            NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
            if (showLanguage) {
                navigationBar.setCenterTitleText(getResources().getString(R.string.setting));
            }
        }
        // The extras are read only when "barTitle" is present, so an intent without it leaves both
        // flags false.
        languageEnabled = languageEnabled && AppConfig.AppConfig.equals("ZhiJia365");
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        emptySettingView = findViewById(R.id.emptySetting);
        allMessageSettingView = findViewById(R.id.allMessageSetting);
        timingMessageItem = (CustomItemView) findViewById(R.id.timingMessageSettingItem);
        // The activity itself is the click listener, so these rows, the switch and the language
        // row all route through onClick.
        timingMessageItem.setOnClickListener(this);
        energyRemindItem = (CustomItemView) findViewById(R.id.energyRemindSettingItem);
        energyRemindItem.setOnClickListener(this);
        drinkWaterItem = findViewById(R.id.drinkWaterSettingItem);
        pushSwitch = (SwitchButton) findViewById(R.id.onOffButton);
        voiceItem = ((CustomItemView) findViewById(R.id.civ_set_voice));
        vibrateItem = ((CustomItemView) findViewById(R.id.civ_set_vibrate));
        pushSwitch.setOnClickListener(this);
        deviceManager = DeviceDao.getInstance();
        messagePushManager = new MessagePushDao();
        initPushListener();
        initLanguageItem();
        initSwitchListeners();
    }

    /**
     * Maps the phone's language code to a display name for the language row. A code not listed
     * leaves languageName unchanged, which is null on the first call, and that value is still
     * passed to setRightText.
     */
    private void initLanguageItem() {
        languageItem = (CustomItemView) findViewById(R.id.languageItemView);
        languageItem.setOnClickListener(this);
        if (languageEnabled) {
            languageItem.setVisibility(View.VISIBLE);
            languageCode = PhoneInfo.getLanguage(mContext);
            switch (languageCode) {
                case "zh":
                    languageName = getResources().getString(R.string.set_language_zh);
                    break;
                case "en":
                    languageName = getResources().getString(R.string.set_language_en);
                    break;
                case "zh_TW":
                    languageName = getResources().getString(R.string.set_language_zh_rhk);
                    break;
                case "ja":
                    languageName = getResources().getString(R.string.set_language_ja);
                    break;
                case "fr":
                    languageName = getResources().getString(R.string.set_language_fr);
                    break;
                case "de":
                    languageName = getResources().getString(R.string.set_language_de);
                    break;
                case "pt":
                    languageName = getResources().getString(R.string.set_language_pt);
                    break;
                case "pt_BR":
                    languageName = getResources().getString(R.string.set_language_pt_br);
                    break;
                case "es":
                    languageName = getResources().getString(R.string.set_language_es);
                    break;
                case "ko":
                    languageName = getResources().getString(R.string.set_language_ko);
                    break;
                default:
                    break;
            }
            languageItem.setRightText(languageName);
        } else {
            languageItem.setVisibility(View.GONE);
        }
    }

    /**
     * 对喝水提醒开关的处理
     */
    public void initPushListener() {
        // Result 0 leaves the optimistic switch state as it is. Any other result shows the error
        // code, flips isPush back so the local record matches the state before the tap, and
        // redraws the switch. The progress dialog opened in onClick is dismissed in both cases.
        pushSettingListener = new SetMessagePushRequest() {

            @Override
            public void onSetMessagePushResult(int result, MessagePush messagePush) {
                DebugLog.getSettingLog().debug("onSetMessagePushResult() - result：" + result);
                if (result != 0) {
                    ToastUtil.showErrorCode(result);
                    // 如果失败就还原状态,成功不做处理
                    boolean isOn = (drinkWaterPush.getIsPush() == 0);
                    if (isOn) {
                        drinkWaterPush.setIsPush(1);
                    } else {
                        drinkWaterPush.setIsPush(0);
                    }
                    pushSwitch.setIsOn(drinkWaterPush.getIsPush() == 0, true);
                }
                dismissDialog();
            }
        };
    }

    public void initSwitchListeners() {
        // Without showLanguage the voice and vibrate rows keep their layout visibility and get no
        // listeners. Otherwise their switches start from AppPrefs, and each toggle is written
        // straight back to AppPrefs with no server request.
        if (showLanguage) {
            vibrateItem.setVisibility(View.VISIBLE);
            voiceItem.setVisibility(View.VISIBLE);
            voiceItem.setRightCheck(AppPrefs.isVoiceEnabled());
            vibrateItem.setRightCheck(AppPrefs.isVibrateEnabled());
            vibrateItem.setOnRightCheckListener(new SwitchButton.OnSwitchButtonOnOffListener() {
                @Override
                public void onSwitchButtonOnOff(SwitchButton switchButton, View view, boolean on) {
                    DebugLog.getSwitchLog().verbose("设置震动开关：" + on);
                    AppPrefs.setVibrateEnabled(on);
                }
            });
            voiceItem.setOnRightCheckListener(new SwitchButton.OnSwitchButtonOnOffListener() {
                @Override
                public void onSwitchButtonOnOff(SwitchButton switchButton, View view, boolean on) {
                    DebugLog.getSwitchLog().verbose("设置声音开关：" + on);
                    AppPrefs.setVoiceEnabled(on);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // Settings are re-read on every resume, so row texts reflect changes made in the timing or
        // energy-saving screens opened from here.
        refreshSettings();
        super.onResume();
    }

    public void refreshSettings() {
        // When not logged in only a toast is shown, and the rows keep whatever visibility they had
        // before.
        boolean isLogin = SessionManager.getInstance(mAppContext).checkLogined();
        DebugLog.getSettingLog().debug("refreshMessageSetting isLogin" + isLogin);
        if (isLogin) {
            // The timing row needs at least one valid device; the energy row needs
            // countFamilyDevices to be at least 1.
            List<Device> devices = deviceManager.queryValidDevices(familyId);

            if (devices.isEmpty()) {
                timingMessageItem.setVisibility(View.GONE);
            } else {
                refreshTimingItem();
                timingMessageItem.setVisibility(View.VISIBLE);
            }

            int count = deviceManager.countFamilyDevices(familyId);
            if (count < 1) {
                energyRemindItem.setVisibility(View.GONE);
            } else {
                refreshEnergyItem();
                energyRemindItem.setVisibility(View.VISIBLE);
            }
            // Looks up the family's devices for the single id 101 without filtering; any result
            // shows the drink-water row and loads its switch state.
            List<Device> drinkingDevices = deviceManager
                    .queryDevicesByIdsUnfiltered(familyId,
                            new int[]{101});
            boolean includeWaterPurificationDevice = CollectionUtil.isNotEmpty(drinkingDevices);
            if (includeWaterPurificationDevice) {
                // 添加了净水机，才提供喝水提醒项
                drinkWaterItem.setVisibility(View.VISIBLE);
                refreshDrinkWaterItem();
            } else {
                drinkWaterItem.setVisibility(View.GONE);
            }

            // The whole settings block is hidden only when all three checks found nothing; the
            // no-device view is then shown unless either language flag is set.
            if (devices.isEmpty() && count < 1 && !includeWaterPurificationDevice) {
                allMessageSettingView.setVisibility(View.GONE);
                if (languageEnabled || showLanguage) {
                    emptySettingView.setVisibility(View.GONE);
                } else {// 没有设备
                    emptySettingView.setVisibility(View.VISIBLE);
                }
            } else {
                allMessageSettingView.setVisibility(View.VISIBLE);
                emptySettingView.setVisibility(View.GONE);
            }
        } else {
            ToastUtil.showToastResId(R.string.NOT_LOGIN_ERROR);
        }
    }

    /**
     * 定时提醒状态显示
     */
    private void refreshTimingItem() {
        // Timing record of type 0 for this user and family; when absent a default with isPush 0 is
        // used, so the row reads as on.
        MessagePush timingPush = messagePushManager.getMessagePush(userId, familyId, 0);

        if (timingPush == null) {
            timingPush = new MessagePush();
            timingPush.setIsPush(0);
            timingPush.setType(0);
        }

        String timingSettingText = (timingPush.getIsPush() == 0) ? getString(R.string.device_on) : getString(R.string.device_off);

        timingMessageItem.setRightText(timingSettingText);
    }

    /**
     * 省电提醒状态显示
     */
    private void refreshEnergyItem() {
        // Energy-saving record of type 11 for the family. The default has a 10:00:00 to 16:00:00
        // window, week 127 + 2^7 = 255 and isPush 0.
        MessagePush energyPush = messagePushManager.queryByFamilyAndType(familyId, 11);

        if (energyPush == null) {
            energyPush = new MessagePush();
            energyPush.setUid("");
            energyPush.setTaskId("");
            energyPush.setStartTime("10:00:00");
            energyPush.setEndTime("16:00:00");
            energyPush.setWeek(127 + (int) Math.pow(2, 7));
            energyPush.setIsPush(0);
            energyPush.setType(11);
        }

        // Stays empty when either time has no colon, because the split then yields a single part
        // and no branch below sets it.
        String energySettingText = "";
        if (energyPush.getIsPush() == 1) {// 关闭状态
            energySettingText = getString(R.string.device_off);
        } else {// 设置状态
            String startTime = energyPush.getStartTime();
            // Empty times fall back to 00:00:00, so a record with both times empty produces the
            // all-day text.
            if (TextUtils.isEmpty(startTime)) {
                startTime = "00:00:00";
            }
            String endTime = energyPush.getEndTime();
            if (TextUtils.isEmpty(endTime)) {
                endTime = "00:00:00";
            }
            String[] start = startTime.split(":");
            String[] end = endTime.split(":");
            if (start.length > 1 && end.length > 1) {
                int startHour = NumberUtil.toIntegerOrZero(start[0]);
                int startMinute = NumberUtil.toIntegerOrZero(start[1]);
                int endHour = NumberUtil.toIntegerOrZero(end[0]);
                int endMinute = NumberUtil.toIntegerOrZero(end[1]);
                // Hours and minutes decide the text. Start 22:00:00 and end 06:00:00 gives 22 > 6,
                // so the range includes the next-day word. Start 10:00:00 and end 16:00:00 reaches
                // the plain range. Equal times give the all-day text.
                if (startHour > endHour || (startHour == endHour && startMinute > endMinute)) {
                    //结束时间早于开始时间,跨天,如22:00～06:00
                    energySettingText = TimeFormatUtils.formatTime(mAppContext, startHour, startMinute) + getString(R.string.time_interval_to)
                            + getString(R.string.time_interval_tomorrow) + TimeFormatUtils.formatTime(mAppContext, endHour, endMinute);
                } else if (endHour == startHour && endMinute == startMinute) {
                    //设置全天提醒
                    energySettingText = mContext.getString(R.string.time_interval_all_day);
                } else {
                    //结束时间晚于开始时间,如00:00-23:59
                    energySettingText = TimeFormatUtils.formatTime(mAppContext, startHour, startMinute) + getString(R.string.time_interval_to)
                            + TimeFormatUtils.formatTime(mAppContext, endHour, endMinute);
                }
            }
        }

        energyRemindItem.setRightText(energySettingText);
    }

    /**
     * 喝水提醒状态显示
     */
    private void refreshDrinkWaterItem() {
        // Type 21 records for the current user and family; only the first is used.
        List<MessagePush> messagePushes = messagePushManager.getMessagePushList(UserPrefs.getCurrentUserId(this), familyId,
                21);
        if (CollectionUtil.isNotEmpty(messagePushes)) {
            drinkWaterPush = messagePushes.get(0);
        }
        // If the query returns nothing, an earlier refresh's record is kept. Only a null field
        // creates a default: isPush 0 (on), both times 00:00:00, week 255, current user, delete
        // flag 0.
        if (drinkWaterPush == null) {
            DebugLog.getMessageLog().warn("mDWRMessagePush is null ,need init");
            drinkWaterPush = new MessagePush();
            drinkWaterPush.setAuthorizedId(0);
            drinkWaterPush.setEndTime("00:00:00");
            drinkWaterPush.setIsPush(0);
            drinkWaterPush.setStartTime("00:00:00");
            drinkWaterPush.setType(21);
            drinkWaterPush.setUserId(UserPrefs.getCurrentUserId(this));
            drinkWaterPush.setWeek(127 + (int) Math.pow(2, 7));
            drinkWaterPush.setDelFlag(0);
        }
        boolean isOn = (drinkWaterPush.getIsPush() == 0);
        pushSwitch.setIsOn(isOn);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // The timing and energy cases return before super.onClick. The switch, the language row
        // and any other id break out and reach super.onClick.
        switch (v.getId()) {
            case R.id.timingMessageSettingItem:
                intent = new Intent(this, TimingMessageSettingActivity.class);
                startActivity(intent);
                return;
            case R.id.energyRemindSettingItem:
                intent = new Intent(this, EnergySavingRemindSettingActivity.class);
                startActivity(intent);
                return;
            case R.id.onOffButton://净水机喝水提醒的开关
                DebugLog.getMessageLog().warn("setting water purification drink water remind");
                // The dialog opened here is closed by the push callback. isPush is flipped before
                // the request is sent, so the switch shows the new state at once: isPush 0 (on)
                // becomes 1, the switch turns off and the record goes out with 1. A failure
                // reverts it in the callback.
                showDialog();
                // 切换推送状态
                boolean isOn = drinkWaterPush.getIsPush() == 0;
                if (isOn) {
                    drinkWaterPush.setIsPush(1);
                } else {
                    drinkWaterPush.setIsPush(0);
                }
                pushSwitch.setIsOn(drinkWaterPush.getIsPush() == 0, true);
                pushSettingListener.setMessagePush(drinkWaterPush);
                break;
            case R.id.languageItemView:
                startActivity(new Intent(mAppContext, LanguageSettingActivity.class));
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    @Override
    public void onBarLeftClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The statistics event is recorded before the base class handles back navigation.
        StatService.trackCustomKVEvent(mAppContext, getString(R.string.MTAClick_AllMessage_Settings_Back), null);
        super.onBackPressed();
    }

    @Override
    protected void onRefresh(ViewEvent viewEvent) {
        super.onRefresh(viewEvent);
        // Re-runs refreshSettings after the base class handles the refresh event.
        refreshSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the push request from delivering results after the activity is destroyed.
        if (pushSettingListener != null) {
            pushSettingListener.stopProcessResult();
        }
    }
}
