/*
 * Hosts the app's main screen: a bottom tab bar whose fragments, titles, colours and icons come
 * from database navigation rows, or from four built-in home, scene, security and personal tabs
 * when the database gives none. onCreate builds the tabs, then hands the launch intent to
 * MainPresenter, which calls back into the MainContract.DeviceAddListener methods here to switch
 * tabs, refresh the current fragment, toggle red hints, show progress or dialogs. A Handler on the
 * main thread runs delayed work by message code: preloading a tab, switching family, prompting for
 * the phone permission and re-running the launch-tab logic. The parallel tab arrays are indexed by
 * tab position and must stay the same length as the tabs added to the host. Back presses, saved
 * state and language events decide the selected tab and when the app exits.
 */
package com.zenlavex.homemate.common.main;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.dao.AppNaviTabDao;
import com.zenlavex.homemate.dao.AppNaviTabLanguageDao;
import com.zenlavex.homemate.dao.FamilyDao;
import com.zenlavex.homemate.bo.AppNaviTab;
import com.zenlavex.homemate.bo.AppNaviTabLanguage;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.BaseFragment;
import com.zenlavex.homemate.common.ad.AdLoader;
import com.zenlavex.homemate.common.ad.ScreenRatioHelper;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.HubUpgradeChecker;
import com.zenlavex.homemate.common.location.LocationListeners;
import com.zenlavex.homemate.core.NetChangeHelper;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.device.home.HomeFragment;
import com.zenlavex.homemate.device.manage.add.AddZigBeeActivity;
import com.zenlavex.homemate.device.smartlock.ble.firmware.SmartLockOtaManager;
import com.zenlavex.homemate.event.HomeViewRefreshEvent;
import com.zenlavex.homemate.event.LanguageSettingEvent;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.image.ImageLoader;
import com.zenlavex.homemate.model.message.LastMessageManager;
import com.zenlavex.homemate.permission.PermissionErrorListener;
import com.zenlavex.homemate.prefs.AppFlagPrefs;
import com.zenlavex.homemate.prefs.LanguagePrefs;
import com.zenlavex.homemate.prefs.PermissionPrefs;
import com.zenlavex.homemate.feedback.FeedBackService;
import com.zenlavex.homemate.home.PhonePermissionTipActivity;
import com.zenlavex.homemate.model.family.FamilyCache;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.push.huawei.HmsPushHelper;
import com.zenlavex.homemate.security.SecurityFragment;
import com.zenlavex.homemate.security.ContactsSyncHelper;
import com.zenlavex.homemate.security.manager.SecurityManager;
import com.zenlavex.homemate.smartscene.SmartSceneFragment;
import com.zenlavex.homemate.uart.UartManager;
import com.zenlavex.homemate.update.UpdateDialog;
import com.zenlavex.homemate.update.UpdateInfo;
import com.zenlavex.homemate.user.PersonalFragment;
import com.zenlavex.homemate.util.ActivityJumper;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.DeviceAddHelper;
import com.zenlavex.homemate.util.GuideSlideManager;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.PermissionUtil;
import com.zenlavex.homemate.util.RomUtil;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.util.NaviTabUtil;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.ClickUtil;
import com.zenlavex.homemate.util.LocaleUtil;
import com.zenlavex.homemate.view.custom.CountdownTextView;
import com.zenlavex.homemate.view.custom.FragmentTabHost;
import com.zenlavex.homemate.view.custom.dialog.ButtonTextStyle;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;
import com.zenlavex.homemate.voice.VoiceActivity;
import com.zenlavex.homemate.voice.VoiceTipsActivity;
import com.xiaomi.mipush.sdk.MiPushClient;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * app主界面，管理home&scene&security&me
 */
public class MainActivity extends BaseActivity implements Handler.Callback, LocationListeners.LocationCallback, MainContract.DeviceAddListener, NetChangeHelper.NetChangeListener {
    /**
     * Static and public, so other classes can read it; set from Wi-Fi state in onCreate and again
     * in onNetChanged.
     */
    public static boolean isNetworkConnected = false;
    /**
     * Cleared in onStop and set again on create and resume; refresh, progress and family-switch
     * calls do nothing while it is false.
     */
    private boolean isActivityVisible=true;
    private FragmentTabHost tabHost;
    /**
     * Parallel arrays indexed by tab position; initTabs reads index i of each while building tab
     * i, so their lengths must match the tab count.
     */
    private Class[] tabFragmentClasses;
    private String[] tabTitles;
    private ColorStateList[] tabTextColors;
    private Drawable[] tabIcons;
    private View[] tabIconBackgrounds;
    /**
     * Each hint icon carries its tab's viewId as content description, which setTabRedHint matches
     * against to find the right icon.
     */
    private ImageView[] tabHintIcons;
    private MainPresenter mainPresenter;
    private Handler handler;
    private List<Integer> tabIndexes;
    private SecurityManager securityManager;
    private NetChangeHelper netChangeHelper;
    private List<AppNaviTab> naviTabs;
    /**
     * Replaced by a fresh listener on each call to getCountdownFinishedListener.
     */
    public CountdownTextView.OnCountdownFinishedListener countdownFinishedListener;
    private MultiplePermissionsListener phonePermissionListener;
    private MultiplePermissionsListener voicePermissionListener;
    private ImageView voiceTabIcon;
    /**
     * Set just before VoiceActivity is started so the tab-change listener skips its refresh;
     * handleLaunchTab resets it on every resume.
     */
    private boolean isVoiceLaunching = false;//是否正在启动语音界面
    private HubUpgradeChecker hubUpgradeChecker;

    /**
     * 是否启动语音相关界面，已经启动就不再启动
     */
    private boolean isVoiceControlStarted = false;
    /**
     * Time of the last back press that showed the exit toast; starts at zero so the first press
     * always shows the toast.
     */
    private long lastBackPressTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        isActivityVisible = true;
        voiceTabIcon = findViewById(R.id.iv_home_voice_tab);
        tabHost = findViewById(android.R.id.tabhost);
        // The host must be set up with the fragment manager and content container before any tab
        // is added in initTabs.
        tabHost.setup(this, getFragmentManager(), R.id.maincontent);
        tabHost.getTabWidget().setDividerDrawable(null);

        // Default tabs used when the database returns no navigation rows; initTabs replaces every
        // array below when it does.
        tabFragmentClasses = new Class[]{HomeFragment.class, SmartSceneFragment.class,
                SecurityFragment.class, PersonalFragment.class};
        tabTitles = new String[]{getString(R.string.main_bottom_tab_home),
                getString(R.string.main_bottom_tab_smart_scene),
                getString(R.string.main_bottom_tab_security),
                getString(R.string.main_bottom_tab_personal)};
        tabTextColors = new ColorStateList[]{
                getResources().getColorStateList(R.color.main_bottom_tab_font_selector),
                getResources().getColorStateList(R.color.main_bottom_tab_font_selector),
                getResources().getColorStateList(R.color.main_bottom_tab_font_selector),
                getResources().getColorStateList(R.color.main_bottom_tab_font_selector)};

        // The compared configuration takes the main selector icons; every other configuration
        // takes the OEM icon set.
        if (AppConfig.AppConfig.equals("ZhiJia365")) {
            tabIcons = new Drawable[]{
                    getResources().getDrawable(R.drawable.main_bottom_tab_home_selector),
                    getResources().getDrawable(R.drawable.main_bottom_tab_scene_selector),
                    getResources().getDrawable(R.drawable.main_bottom_tab_security_selector),
                    getResources().getDrawable(R.drawable.main_bottom_tab_personal_selector)};
        } else {
            tabIcons = new Drawable[]{
                    getResources().getDrawable(R.drawable.oem_bottom_tab_home_selector),
                    getResources().getDrawable(R.drawable.oem_bottom_tab_scene_selector),
                    getResources().getDrawable(R.drawable.oem_bottom_tab_security_selector),
                    getResources().getDrawable(R.drawable.oem_bottom_tab_personal_selector)};
        }

        // Sized to the default tabs (highlightTab walks every slot). initTabs resizes these arrays
        // to naviTabs.size() when tabs come from the database.
        tabHintIcons = new ImageView[tabTitles.length];
        tabIconBackgrounds = new View[tabTitles.length];
        handler = new Handler(this);

        // A failure while building tabs is only logged, so the presenter and listeners below are
        // still set up.
        try {
            initTabs();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }

        // The presenter is built after the tabs; the tab-change listener installed by initTabs
        // calls it, and it only fires on later tab changes.
        mainPresenter = new MainPresenter(MainActivity.this, this);
        mainPresenter.init(getIntent());
        securityManager = SecurityManager.getInstance();
        isNetworkConnected = NetUtils.isWifiConnected(mAppContext);
        netChangeHelper = NetChangeHelper.getInstance(mAppContext);
        netChangeHelper.addListener(this);
        // With false the switch is posted with a two-second delay rather than done at once.
        handleSwitchFamilyIntent(getIntent(), false);

        if (AppConfig.AppConfig.equals("ZhiJia365")) {
            showVoiceTipsIfNeeded();
        }

        if (PermissionUtil.hasPermission(this, Manifest.permission.WRITE_CONTACTS)) {
            //有联系人读写权限
            DebugLog.getSecurity().info("首页判断有写入通讯录权限");
            //注册联系人监听
            ContactsSyncHelper.registerContactsObserver(this);
        } else {
            //无联系人读写权限
            DebugLog.getSecurity().info("首页判断无写入通讯录权限");
        }

        HmsPushHelper.connect(this);
        if (!AppConfig.DEBUG) {
        }

        // Message code 4 is handled in handleMessage, which may open the phone-permission tip
        // screen on MIUI with Android O or later.
        handler.sendEmptyMessageDelayed(4, 500);//延迟500毫秒检查电话权限

    }

    @Override
    protected boolean userDefaultStatusBar() {
        return false;
    }


    /**
     * 处理切换家庭
     *
     * @param intent
     * @param immediately 是否立即切换
     */
    protected void handleSwitchFamilyIntent(Intent intent, boolean immediately) {
        if (intent != null && intent.hasExtra("switchFamily")) {
            String familyId = getIntent().getStringExtra("switchFamily");
            Family family = FamilyDao.getInstance().findById(familyId);
            if (family == null) {
                DebugLog.getCommAlt().warn("Could not get family.familyId:" + familyId);
            } else {
                if (immediately) {
                    switchFamily(family);
                } else {
                    if (handler != null) {
                        Message message = handler.obtainMessage(2);
                        message.obj = family;
                        handler.sendMessageDelayed(message, 2000L);
                    }
                }
            }
        }
    }

    /**
     * Reads the navigation rows for this app configuration and version code, fills the parallel
     * arrays from them, then inflates one indicator per title and adds it to the host. Title
     * fallback order: the row's name in the phone language, then in English, then
     * MainTabResourceHelper by viewId; a slot with none keeps null.
     */
    private void initTabs() throws Exception {
        tabIndexes = new ArrayList<Integer>();
        AppNaviTabDao appNaviTabDao = new AppNaviTabDao();
        naviTabs = appNaviTabDao.getAppNaviTabs(AppConfig.AppConfig, AppUtils.getVersionCode(mAppContext));
        boolean showVoiceTab = false;

        if (!CollectionUtil.isEmpty(naviTabs)) {
            for (int i = 0; i < naviTabs.size(); i++) {
                AppNaviTab appNaviTab = naviTabs.get(i);

                // Only the first voice row is handled: it stays when the phone is Chinese and is
                // removed otherwise; the loop stops right after, so removing while indexing is not
                // carried on.
                if (isVoiceTab(appNaviTab)) {//若是语音tab，如果是中文则显示，否则去掉该tab
                    if (PhoneInfo.isChinese()) {
                        showVoiceTab = true;
                    } else {
                        naviTabs.remove(i);
                    }
                    break;
                }
            }
            // The arrays are resized after the removal so that their length equals the remaining
            // rows.
            tabFragmentClasses = new Class[naviTabs.size()];
            tabTitles = new String[naviTabs.size()];
            tabTextColors = new ColorStateList[naviTabs.size()];
            tabIcons = new Drawable[naviTabs.size()];
            tabHintIcons = new ImageView[naviTabs.size()];
            tabIconBackgrounds = new View[naviTabs.size()];
            AppNaviTabLanguageDao appNaviTabLanguageDao = new AppNaviTabLanguageDao();
            for (int i = 0; i < naviTabs.size(); i++) {
                AppNaviTab appNaviTab = naviTabs.get(i);
                String viewId = appNaviTab.getViewId();
                if (!TextUtils.isEmpty(viewId)) {
                    Class fragment = NaviTabUtil.getFragmentClass(viewId);
                    if (fragment != null) {
                        // When the viewId is empty or unknown the slot stays null, and adding that
                        // tab below fails on getName; the exception is caught in onCreate.
                        tabFragmentClasses[i] = fragment;
                    } else {
                        DebugLog.getCommAlt().error("fragment is null.\nappNaviTab:" + appNaviTab);
                    }
                } else {
                    DebugLog.getCommAlt().error("viewId is empty.\nappNaviTab:" + appNaviTab);
                }
                DebugLog.getCommAlt().debug("appNaviTab:" + appNaviTab);
                // Looks up the localised name in the phone's language first; the English lookup
                // below is the second choice.
                AppNaviTabLanguage appNaviTabLanguage = appNaviTabLanguageDao.getAppNaviTabLanguage(appNaviTab.getNaviTabId(), PhoneInfo.getLanguage(mAppContext));
                if (appNaviTabLanguage == null) {
                    appNaviTabLanguage = appNaviTabLanguageDao.getAppNaviTabLanguage(appNaviTab.getNaviTabId(), PhoneInfo.getLanguageCodeEn());
                }
                if (appNaviTabLanguage != null) {
                    tabTitles[i] = appNaviTabLanguage.getNaviName();
                } else {
                    if (!TextUtils.isEmpty(viewId)) {
                        String name = MainTabResourceHelper.getTabName(mAppContext, viewId);
                        if (!TextUtils.isEmpty(name)) {
                            tabTitles[i] = name;
                        }
                    }
                }
                // Colour comes from the row first and from MainTabResourceHelper by viewId second;
                // a slot left null is passed to setTextColor as is.
                ColorStateList colorStateList = NaviTabUtil.getTabTextColor(mAppContext, appNaviTab);
                if (colorStateList != null) {
                    tabTextColors[i] = colorStateList;
                } else {
                    if (!TextUtils.isEmpty(viewId)) {
                        colorStateList = MainTabResourceHelper.getTabTextColor(mAppContext, viewId);
                        if (colorStateList != null) {
                            tabTextColors[i] = colorStateList;
                        }
                    }
                }
                Drawable tabDrawable = MainTabResourceHelper.getTabIcon(mAppContext, viewId);
                if (tabDrawable != null) {
                    tabIcons[i] = tabDrawable;
                }
            }
        }

        // When the database gave no tabs, the four default titles are shown without rows.
        int length = tabTitles.length;
        ImageLoader.getInstance().init(mAppContext);
        boolean isMainApp = AppUtils.isMainApp(mAppContext);
        boolean voiceTabHidden = false;
        for (int i = 0; i < length; i++) {
            // tab is null for the default tabs, so voice handling, remote icon loading and hint
            // descriptions are skipped for them.
            AppNaviTab tab = CollectionUtil.isEmpty(naviTabs) ? null : naviTabs.get(i);
            DebugLog.getCommAlt().debug(tab);
            boolean isVoiceTab = tab != null && isVoiceTab(tab);
            View indicator = View.inflate(this, R.layout.main_bottom_tab, null);
            if (isVoiceTab) {
                // Reads as (middle slot of an odd count) or main app. With 5 tabs, 5 / 2 == 2 and
                // 5 % 2 == 1, so a voice tab at index 2 is hidden; with 4 tabs no slot qualifies
                // unless isMainApp is true.
                if (length / 2 == i && (length % 2 == 1) || isMainApp) {
                    voiceTabHidden = true;
                }
                // INVISIBLE keeps the slot's space in the bar, leaving room for the separate voice
                // button shown below.
                indicator.setVisibility(voiceTabHidden ? View.INVISIBLE : View.VISIBLE);
            }
            TextView tv_tab = indicator.findViewById(R.id.text);
            tv_tab.setText(tabTitles[i]);
            tv_tab.setTextColor(tabTextColors[i]);
            tv_tab.setTextSize(11);
            tabIconBackgrounds[i] = indicator.findViewById(R.id.iconBg);
            Drawable indexDrawable = null;
            // Guards against an icon array shorter than the titles; a missing icon leaves the
            // image empty.
            if (tabIcons.length > i) {
                indexDrawable = tabIcons[i];
            }
            ImageView iv_icon = indicator.findViewById(R.id.icon);
            iv_icon.setImageDrawable(indexDrawable);
            boolean hasPermission = PermissionUtil.hasAppPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            // Remote tab icons are loaded only with storage permission, for database tabs and
            // outside the compared configuration; indexDrawable is passed in as the local icon.
            if (hasPermission && tab != null && !AppConfig.AppConfig.equals("ZhiJia365")) {
                NaviTabUtil.loadTabIcons(mAppContext, iv_icon, tab, indexDrawable);
            }
            tabHintIcons[i] = indicator.findViewById(R.id.icon_hint);
            tabHintIcons[i].setContentDescription(tab == null ? null : tab.getViewId());
            // The fragment's class name is the tab tag, which lets refreshCurrentTab, showProgress
            // and onKeyDown find fragments by class name.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabFragmentClasses[i].getName()).setIndicator(indicator);
            tabHost.addTab(tabSpec, tabFragmentClasses[i], null);
            // The smart-scene fragment is created ahead of being selected.
            if (tabFragmentClasses[i].getName().equals(SmartSceneFragment.class.getName())) {
                tabHost.preLoadTabFragment(i);
            }
        }
        // Set after all tabs are added, so adding tabs does not call it.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                int curTab = tabHost.getCurrentTab();
                DebugLog.getCommAlt().debug("tabId:" + tabId + ",curTab:" + curTab);
                highlightTab(curTab);
                if (!isVoiceLaunching) {
                    //非启动语音界面时才刷新显示
                    mainPresenter.updateDisplay(1);
                    if (PersonalFragment.class.getName().equals(tabId)) {
                        FeedBackService.refreshUnreadCount();
                    }
                }
            }
        });
        // The listener is not called for the initial tab, so the highlight is applied directly
        // here.
        highlightTab(tabHost.getCurrentTab());
        // 语音tab在底栏中被隐藏时，显示单独的语音按钮
        voiceTabIcon.setVisibility(showVoiceTab && voiceTabHidden ? View.VISIBLE : View.GONE);
        voiceTabIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fast repeated clicks are dropped so the voice screen is not started twice.
                if (!ClickUtil.isFastClick()) {
                    startVoiceControl();
                }
            }
        });
    }

    /**
     * Matches the part of viewId extracted by NaviTabUtil.getIdValue against voice_default,
     * ignoring case.
     */
    private boolean isVoiceTab(AppNaviTab appNaviTab) {
        return NaviTabUtil.getIdValue(appNaviTab.getViewId()).equalsIgnoreCase("voice_default");
    }

    /**
     * Clears every icon background, then colours the selected one; an index outside the array is
     * only logged. The compared OEM configuration skips all of this.
     */
    private void highlightTab(int tab) {
        if (AppConfig.AppConfig.equals("OEM_Aztech")) {
            return;//不需要对当前tab做处理
        }
        try {
            if (tabIconBackgrounds.length > tab && tab >= 0) {
                for (View view : tabIconBackgrounds) {
                    // Every slot must be filled, which initTabs guarantees for each added tab; a
                    // null entry throws and is caught below.
                    view.setBackgroundResource(R.color.transparent);
                }
                if (!AppConfig.AppConfig.equals("ZhiJia365")) {//智加没有绿色背景圆形
                    tabIconBackgrounds[tab].setBackgroundResource(R.color.green);
                    if (ViHomeApplication.sAppSetting != null) {
                        String topicColor = AppSettingUtil.getTopicColor();
                        // Only #RRGGBB (length 7) or #AARRGGBB (length 9) strings are passed on;
                        // otherwise the green resource stays. Color.parseColor throws on bad hex
                        // digits, which the catch below logs.
                        if (!TextUtils.isEmpty(topicColor) && topicColor.startsWith("#") && (topicColor.length() == 7 || topicColor.length() == 9)) {
                            tabIconBackgrounds[tab].setBackgroundColor(Color.parseColor(topicColor));
                        }
                    }
                }
            } else {
                DebugLog.getComm().debug(" MainActivity set Tab index = " + tab);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
    }

    /**
     * Finds the first hint icon whose content description equals id and shows or hides it. Default
     * tabs have null descriptions, so nothing matches them.
     */
    private void setTabRedHint(String id, boolean isVisible) {
        DebugLog.getSecurity().debug("showRedTip:" + isVisible + ",des:" + id);
        if (tabHintIcons == null || StringUtil.isEmpty(id)) return;
        int length = tabHintIcons.length;
        for (int i = 0; i < length; i++) {
            CharSequence contentDes = tabHintIcons[i].getContentDescription();
            if (contentDes != null) {
                // Descriptions are set only from viewId strings in initTabs, so the cast holds for
                // them.
                String content = (String) contentDes;
                if (StringUtil.isEmpty(content)) {
                    continue;
                } else {
                    if (id.equals(content)) {
                        tabHintIcons[i].setVisibility(isVisible ? View.VISIBLE : View.GONE);
                        break;
                    }
                }
            }
        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DebugLog.getComm().debug("onNewIntent()");
        // 必须要调用这句
        setIntent(intent);
        // Copies the new extras into the stored intent so handleLaunchTab reads them on the next
        // resume.
        getIntent().putExtras(intent);
        mainPresenter.onNewIntent(intent);
        handleSwitchFamilyIntent(intent, false);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The launch tab is applied on every resume, not only on create, so a tab extra delivered
        // by onNewIntent takes effect.
        handleLaunchTab();
    }

    /**
     * 根据启动intent中的内容显示默认tab
     */
    private void handleLaunchTab() {
        isVoiceLaunching = false;
        mainPresenter.onResume();
        isActivityVisible = true;
        // A missing extra yields -1, which fails the range test and leaves the current tab.
        int index = getIntent().getIntExtra("tab", -1);
        DebugLog.getTab().info("MainActivity onResume() TAB:" + index);
        if (index >= 0 && index < 5) {
            tabHost.setCurrentTab(index);
            highlightTab(tabHost.getCurrentTab());
            getIntent().removeExtra("tab");
            if (0 == index) {
                boolean isSwitchToDefalut = getIntent().getBooleanExtra("isSwitchToDefalut", false);
                if (isSwitchToDefalut) {
                    EventBus.getDefault().post(new HomeViewRefreshEvent(4));
                }
            }
        }

        //启动参数要求语音控制时，只拉起一次语音界面
        if (getIntent().getBooleanExtra("is_voice_control", false) && !isVoiceControlStarted) {
            isVoiceControlStarted = true;
            if (!AppUtils.isActivityForeground(getApplication(), "com.zenlavex.homemate.voice.VoiceActivity")) {
                ActivityJumper.jump(this, VoiceActivity.class);
            }
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        mainPresenter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop rather than onPause clears the flag, so calls during a partial cover still act on
        // the UI.
        isActivityVisible = false;
    }

    /**
     * 显示语音提示界面
     */
    private void showVoiceTipsIfNeeded() {
        boolean firstClicked = AppFlagPrefs.isFirstClicked(mAppContext);
        if (!firstClicked && PhoneInfo.isChinese()) {
            AppFlagPrefs.setFirstClicked(mAppContext);
            ActivityJumper.jump(this, VoiceTipsActivity.class);
        }
    }


    public boolean isActivityVisible() {
        return isActivityVisible;
    }

    /**
     * The language chosen in the settings: the app's resources take it and Main is built again with
     * its tabs (onSaveInstanceState/onRestoreInstanceState keep the selected tab).
     */
    public void onEventMainThread(LanguageSettingEvent event) {
        LocaleUtil.refreshLocale(mAppContext);
        recreate();
    }

    @Override
    protected void onRefresh(ViewEvent event) {
        super.onRefresh(event);
        DebugLog.getCommAlt().debug(event);
        if (isFinishingOrDestroyed()) {
            DebugLog.getCommAlt().error("isFinishingOrDestroyed");
            return;
        }
        if (isActivityVisible()) {
            int loadDataType = event.loadDataType;
            if (loadDataType == 5) {
                this.refreshCurrentTab(4);
            } else if (loadDataType == 7 || loadDataType == 6) {
                this.refreshCurrentTab(5);
            } else if (loadDataType == 8) {
                mainPresenter.loadCountDownInfo(mContext, FamilyCache.getCurrentFamilyId());
            } else {
                mainPresenter.onViewEvent(event);
            }
        }
    }

    @Override
    public void refreshByType(int mainRefreshType) {
        DebugLog.getCommAlt().debug("mainRefreshType:" + mainRefreshType);
        if (isActivityVisible()) {
            refreshCurrentTab(mainRefreshType);
        }

    }

    /**
     * Finds the selected fragment through its tab tag (its class name) and calls onRefresh; any
     * guide overlay is dismissed unless smart scene is the current tab. The refresh type is only
     * logged.
     */
    private void refreshCurrentTab(int mainRefreshType) {
        String tag = tabHost.getCurrentTabTag();
        BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentByTag(tag);
        DebugLog.getCommAlt().debug("Current tag is "
                + tag + "," + fragment + ",mainRefreshType:" + mainRefreshType);
        if (!(fragment instanceof SmartSceneFragment)) {
            GuideSlideManager.getInstance().dismissGuide();
        }
        if (fragment != null) {
            fragment.onRefresh();
        }
    }

    @Override
    public void switchToTab(String tab, boolean fromUser) {
        DebugLog.getCommAlt().debug("tab:" + tab + ",fromUser:" + fromUser);
        if (!TextUtils.isEmpty(tab)) {
            if (tabHost != null) {
                tabHost.setCurrentTabByTag(tab);
                highlightTab(tabHost.getCurrentTab());
            }
        }
    }

    @Override
    public void setMyDefaultTipVisible(boolean visible) {
        if (!CollectionUtil.isEmpty(naviTabs)) {
            for (int i = 0; i < naviTabs.size(); i++) {
                String viewId = naviTabs.get(i).getViewId();
                if (StringUtil.isEmpty(viewId)) {
                    continue;
                } else {
                    if (viewId.equals("id|my_default")) {
                        setTabRedHint(viewId, visible);
                    }
                }
            }
        }
    }

    @Override
    public void setSecureDefaultTipVisible(boolean visible) {
        if (!CollectionUtil.isEmpty(naviTabs)) {
            for (int i = 0; i < naviTabs.size(); i++) {
                String viewId = naviTabs.get(i).getViewId();
                if (StringUtil.isEmpty(viewId)) {
                    continue;
                } else {
                    if (viewId.equals("id|secure_default")) {
                        setTabRedHint(viewId, visible);
                    }
                }
            }
        }
    }

    @Override
    public void onUpdateAvailable(UpdateInfo updateInfo) {
        UpdateDialog.showUpdateDialog(this, updateInfo);

    }


    /**
     * 检查当前家庭的主机是否正在升级，正在升级时打开主机升级页面
     */
    public void checkHubUpgrade() {
        if (hubUpgradeChecker == null) {
            hubUpgradeChecker = new HubUpgradeChecker(this);
        }
        hubUpgradeChecker.checkHubUpgrade();
    }

    @Override
    public void onHubUpgradeCheck() {
        DebugLog.getCommAlt().debug("检查主机是否升级");
        checkHubUpgrade();
    }

    @Override
    public void exitApplication() {
        HmsPushHelper.setNotifyEnabled(true);
        mainPresenter.sendErrorReport();
        finish();
    }

    @Override
    public void onLocationUnavailable() {
        DebugLog.getCommAlt().error("无定位权限");
    }

    @Override
    public void onLocationError(int errorCode) {
        DebugLog.getCommAlt().error("定位失败,errorCode:" + errorCode);
    }

    @Override
    public void showProgress(boolean shown) {
        DebugLog.getCommAlt().debug("show:" + shown);
        if (!isFinishingOrDestroyed()) {
            if (isActivityVisible()) {
                Fragment fragment = getFragmentManager().findFragmentByTag(HomeFragment.class.getName());
                if (fragment != null && fragment instanceof HomeFragment) {
                    HomeFragment homeFragment = (HomeFragment) fragment;
                    if (homeFragment.isAdded()) {
                        homeFragment.setControlProgressVisible(shown, false);
                    }
                }
            } else {
                DebugLog.getCommAlt().warn("Main is hide,don't show progress");
            }
        }
    }

    @Override
    public void onNetChanged() {
        if (!isFinishingOrDestroyed()) {
            ConnectivityManager con = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (con == null) {
                DebugLog.getCommAlt().error("con is null");
                return;
            }
            NetworkInfo networkInfo = con.getActiveNetworkInfo();
            DebugLog.getComm().debug("onNetChanged()-networkInfo:" + networkInfo);
            if (!NetUtils.isZenlavexApWifi(mAppContext)) {
                isNetworkConnected = NetUtils.isWifiConnected(mAppContext);
            }
        }
    }

    @Override
    public void showToast(String str) {
        DebugLog.getCommAlt().debug("toast content:" + str);
        ToastUtil.showToast(str);
    }

    /**
     * Acts only when the current tab holds an added HomeFragment and the activity is visible; on
     * any other tab the request is dropped.
     */
    public void switchFamily(Family family) {
        DebugLog.getCommAlt().info("Switch to " + family);
        if (!isFinishingOrDestroyed()) {
            if (isActivityVisible()) {
                Fragment fragment = getFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
                if (fragment != null && fragment instanceof HomeFragment) {
                    HomeFragment homeFragment = (HomeFragment) fragment;
                    if (homeFragment.isAdded()) {
                        homeFragment.switchFamily(family.getFamilyId());
                    }
                }
            } else {
                DebugLog.getCommAlt().warn("Main is hide,don't show progress");
            }
        }
    }

    /**
     * True only when visible and the current tab's fragment is a SmartSceneFragment.
     */
    public boolean isSmartSceneTabActive() {
        if (isActivityVisible()) {
            Fragment fragment = getFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
            if (fragment != null && fragment instanceof SmartSceneFragment) {
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        FragmentManager fragmentManager;
        Fragment fragment;
        boolean exiting = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Key repeats from a held button are ignored.
            if (event.getRepeatCount() == 0) {
                fragmentManager = getFragmentManager();
                fragment = fragmentManager.findFragmentByTag(SmartSceneFragment.class.getName());
                if (fragment != null && fragment instanceof SmartSceneFragment) {
                    SmartSceneFragment smartSceneFragment = (SmartSceneFragment) fragment;
                    // A busy scene list only closes its swipe menu and consumes the press.
                    if (smartSceneFragment.isBusy()) {
                        smartSceneFragment.closeSwipeMenu();
                        return true;
                    }
                }
                //默认做双击退出
                long curTime = System.currentTimeMillis();
                if (curTime - lastBackPressTime > 1500) {
                    ToastUtil.showToastResId(R.string.main_exitToast);
                    lastBackPressTime = System.currentTimeMillis();
                    return true;
                } else {
                    DebugLog.getCommAlt().warn("双击退出app");
                    exiting = true;
                    // Other activities are finished first, then the exit broadcast is sent.
                    ActivityStack.getInstance().popOtherActivities(this);
                    HmsPushHelper.setNotifyEnabled(true);

                    AppUtils.sendExitBroadcast(mAppContext);
                    // When not logged in the process ends here and nothing below runs.
                    if (AppUtils.isNotLoggedIn(mAppContext)) {//如果未登陆，就直接杀掉
                        System.exit(0);
                    } else {
                        if (!isFinishingOrDestroyed()) {
                            new AdLoader(mAppContext).requestAd(ScreenRatioHelper.getScreenSizeType(this));//请求广告列表
                        }
                    }
                }
            }
        }
        // Module caches are released and the home fragment removed; commitAllowingStateLoss avoids
        // an exception if state was already saved.
        if (exiting) {
            // 释放各模块缓存
            LastMessageManager.getInstance(mAppContext).release();
            ImageLoader.getInstance().recycleBitmaps();
            ImageLoader.getInstance().clearMemory();
            UartManager.getInstance().clearCache();
            SmartLockOtaManager.getInstance().release();
            fragmentManager = getFragmentManager();
            fragment = getFragmentManager().findFragmentByTag(HomeFragment.class.getName());
            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
        // Passed on so the platform's own back handling proceeds, also after an exit.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Each call returns a new listener that reloads countdown data for the current family when
     * visible.
     */
    public CountdownTextView.OnCountdownFinishedListener getCountdownFinishedListener() {
        countdownFinishedListener = null;
        countdownFinishedListener = new CountdownTextView.OnCountdownFinishedListener() {
            @Override
            public void onCountdownFinished() {
                if (isActivityVisible()) {
                    mainPresenter.loadCountDownInfo(mContext, FamilyManager.getCurrentFamilyId());
                }
            }
        };
        return countdownFinishedListener;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mainPresenter != null) {
            mainPresenter.onDestroy();
            mainPresenter = null;
        }
        if (handler != null){
            // Drops pending messages so a delayed family switch or permission prompt cannot run on
            // a destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
        if (securityManager != null) {
            securityManager.release();
            SecurityManager.clearInstance();
            securityManager = null;
        }
        if (hubUpgradeChecker != null) {
            hubUpgradeChecker.stopUpgradeQuery();
        }
        netChangeHelper = null;
        // The listener is removed through getInstance, since the field was just cleared.
        NetChangeHelper.getInstance(mAppContext).removeListener(this);
        // Replaces the tab layout with an empty view before the arrays and host are released.
        setContentView(R.layout.view_null);
        tabFragmentClasses = null;
        tabTitles = null;
        tabTextColors = null;
        tabIcons = null;
        tabHintIcons = null;
        tabIconBackgrounds = null;
        if (tabHost != null) {
            tabHost.setOnTabChangedListener(null);
            tabHost.release();
            tabHost = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        String curLanguage = LanguagePrefs.getLanguage(mAppContext);
        // With no chosen language the phone's language is stored.
        if (StringUtil.isEmpty(curLanguage)) {
            curLanguage = PhoneInfo.getLanguage(mAppContext);
        }
        LanguagePrefs.setLastLanguage(mAppContext, curLanguage);
        DebugLog.getTab().info("存储上次的index为" + tabHost.getCurrentTab() + "存储上次语言为curLanguage = " + curLanguage);
        outState.putInt("index", tabHost.getCurrentTab());
        super.onSaveInstanceState(outState);
        // The tabs build their fragments anew: a restored one would be created without its view.
        outState.remove("android:fragments");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // 获取切换之前的index值
        int index = savedInstanceState.getInt("index", 0);

        DebugLog.getTab().info("记录到上次的index为" + index);

        // 切换语言二次创建activity讲index值转换成切换后语言对于的index值
        String lastLanguage = LanguagePrefs.getLastLanguage(mAppContext);
        String language = LanguagePrefs.getLanguage(mAppContext);
        if (!StringUtil.isEmpty(lastLanguage) && !StringUtil.isEmpty(language)) {
            // Only indexes above 2 move. Example: index 3 saved under zh, now en, becomes 2; index
            // 3 saved under en, now zh, becomes 4; indexes 0 to 2 stay.
            if (!lastLanguage.equals(language)) {
                if (lastLanguage.equals("zh")) {
                    if (index > 2) {
                        index = index - 1;
                    }
                } else {
                    if (language.equals("zh")) {
                        if (index > 2) {
                            index = index + 1;
                        }
                    }
                }
            }
        }


        tabHost.setCurrentTab(index);
        highlightTab(tabHost.getCurrentTab());
    }


    /**
     * Refreshes the scene fragment whether or not its tab is selected; nothing happens before it
     * is created.
     */
    public void refreshSmartScene() {
        DebugLog.getScene().debugCaller();
        BaseFragment fragment = (BaseFragment) getFragmentManager()
                .findFragmentByTag(SmartSceneFragment.class.getName());

        if (fragment != null) {
            fragment.onRefresh();
        }
    }


    /**
     * Reloads countdown information for the current family; does nothing after onDestroy has
     * cleared the presenter.
     */
    public void refreshSecurityTab() {
        DebugLog.getSecurity().debug("切换家庭成功后刷新安防tab");
        if (mainPresenter != null) {
            mainPresenter.loadCountDownInfo(mContext, FamilyCache.getCurrentFamilyId());
        }

    }


    @Override
    public void showAddDeviceDialog(Device device) {
        if (AddZigBeeActivity.isAddingZigBee) {
            return;
        }
        final CustomizeDialog dialog = new CustomizeDialog(this);
        dialog.setDialogTitleText(getString(R.string.device_add_find_new_device_title));
        dialog.showSingleBtnDialog(String.format(getString(R.string.vrv_panel_auto_add),device.getDeviceName()),
                ButtonTextStyle.KNOW_BTN, new OnBtnClickL[]{null, new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        refreshCurrentTab(4);
                    }
                }});
    }


    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            int tab = msg.arg1;
            DebugLog.getCommAlt().debug("Pre init fragment " + tab);
            tabHost.preLoadTabFragment(tab);
        } else if (msg.what == 2) {//处理切换家庭
            switchFamily((Family) msg.obj);
        } else if (msg.what == 4) {
            // Only for a logged-in user, on MIUI with Android O or later, without
            // READ_PHONE_STATE, and only the first time; the tip screen returns with request code
            // 1.
            if (!TextUtils.isEmpty(userId)) {
                if (RomUtil.isMiuiVersionPresent(mAppContext) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!PermissionUtil.hasAppPermission(Manifest.permission.READ_PHONE_STATE)) {
                        boolean alreadyRequested = PermissionPrefs.isFirstPermissionRequested(mAppContext);
                        if (!alreadyRequested) {
                            PermissionPrefs.setFirstPermissionRequested(mAppContext);
                            Intent intent = new Intent(this, PhonePermissionTipActivity.class);
                            startActivityForResult(intent, 1);
                        }
                    }
                }
            }
        } else if (msg.what == 5) {
            handleLaunchTab();
        }

        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The permission is requested after the tip screen closes, whatever its result code.
        if (requestCode == 1) {
            requestPhonePermission();
        } else if (requestCode == 30 && resultCode == RESULT_OK && data != null) {
            // The home page's scan: a device's code opens its add screen.
            Intent addIntent = DeviceAddHelper.getScanAddDeviceIntent(this, data.getStringExtra("SCAN_RESULT"));
            if (addIntent != null) {
                startActivity(addIntent);
            } else {
                ToastUtil.showToast(getString(R.string.device_qr_unknown));
            }
        }
    }


    /**
     * 申请权限READ_PHONE_STATE
     */
    private void requestPhonePermission() {
        phonePermissionListener = new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // Success means the denied list is null or empty.
                boolean success = report.getDeniedPermissionResponses() == null || report.getDeniedPermissionResponses().size() <= 0;
                // check if all permissions are granted
                if (!success) {
                    //没有权限
                    DebugLog.getCommAlt().warn("没有权限");
                } else {
                    //有权限
                    DebugLog.getCommAlt().info("有权限");
                    if (RomUtil.isXiaomiPlatform()) {
                        // 初始化push推送服务
                        MiPushClient.registerPush(MainActivity.this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
                        DebugLog.getPush().debug("register miui push" + MiPushClient.getRegId(mAppContext));
                    }
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                DebugLog.getCommAlt().debug(list + ",permissionToken:" + permissionToken);
                // Continues the request without showing an explanation first.
                if (permissionToken != null) {
                    permissionToken.continuePermissionRequest();
                }
            }
        };
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.READ_PHONE_STATE)
                .withListener(phonePermissionListener)
                .withErrorListener(new PermissionErrorListener())
                .check();
    }


    /**
     * 申请权限RECORD_AUDIO
     */
    private void startVoiceControl() {
        voicePermissionListener = new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                boolean success = report.getDeniedPermissionResponses() == null || report.getDeniedPermissionResponses().size() <= 0;
                // check if all permissions are granted
                if (!success) {
                    //没有权限
                    DebugLog.getCommAlt().warn("没有权限");
                } else {
                    //有权限
                    DebugLog.getCommAlt().info("有权限");
                    if (!AppUtils.isActivityForeground(getApplication(), "com.zenlavex.homemate.voice.VoiceActivity")) {
                        // Set before the jump so the tab change it causes does not refresh the
                        // display.
                        isVoiceLaunching = true;
                        ActivityJumper.jump(MainActivity.this, VoiceActivity.class);
                    }
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                DebugLog.getCommAlt().debug(list + ",permissionToken:" + permissionToken);
                if (permissionToken != null) {
                    permissionToken.continuePermissionRequest();
                }
            }
        };

        if (PermissionUtil.hasAppPermission(Manifest.permission.RECORD_AUDIO)) {
            if (!AppUtils.isActivityForeground(getApplication(), "com.zenlavex.homemate.voice.VoiceActivity")) {
                isVoiceLaunching = true;
                ActivityJumper.jump(this, VoiceActivity.class);
            }
        } else {
            Dexter.withActivity(this)
                    .withPermissions(Manifest.permission.RECORD_AUDIO)
                    .withListener(voicePermissionListener)
                    .withErrorListener(new PermissionErrorListener())
                    .check();
        }


    }
}
