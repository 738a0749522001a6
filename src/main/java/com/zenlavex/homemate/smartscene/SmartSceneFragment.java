/*
 * Shows the current family's scenes in a draggable, swipeable list and runs a scene when its row
 * is tapped. Loading goes refreshScenes → refreshTask → loadSceneItems, which posts message 1
 * (list has data) or 2 (empty) back to the same Handler that updates the adapter and the empty
 * layout. A tap posts message 4, which starts a per-scene timeout timer and asks
 * SceneControlManager to execute the scene. The manager's result or the timer's expiry then sets
 * the row's progress state. The isRefreshing flag stops overlapping loads, and a delayed message 5
 * reloads the list when the next timing of the day is due.
 */
package com.zenlavex.homemate.smartscene;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.BaseFragment;
import com.zenlavex.homemate.common.appwidget.WidgetUpdateEvent;
import com.zenlavex.homemate.bo.AppNaviTab;
import com.zenlavex.homemate.bo.AppNaviTabLanguage;
import com.zenlavex.homemate.bo.Scene;
import com.zenlavex.homemate.bo.Timing;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.core.SessionManager;
import com.zenlavex.homemate.core.SoundPlayer;
import com.zenlavex.homemate.dao.AppNaviTabDao;
import com.zenlavex.homemate.dao.AppNaviTabLanguageDao;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.FamilySceneDao;
import com.zenlavex.homemate.dao.TimingDao;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.device.home.RoomScenePresenter;
import com.zenlavex.homemate.device.timing.DeviceTimingListActivity;
import com.zenlavex.homemate.model.family.FamilyCache;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.SceneSortPrefs;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.scenelinkage.SceneDragAdapter;
import com.zenlavex.homemate.scenelinkage.SceneItemInfo;
import com.zenlavex.homemate.scenelinkage.swipe.RangeDragCallback;
import com.zenlavex.homemate.smartscene.manager.IntelligentSceneManagerActivity;
import com.zenlavex.homemate.smartscene.manager.SceneControlManager;
import com.zenlavex.homemate.smartscene.manager.ScenePresuppositionActivity;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.GuideSlideManager;
import com.zenlavex.homemate.util.StatusBarHelper;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.StatTracker;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.TimingUtils;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.view.custom.WrapContentLinearLayoutManager;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemStateChangedListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment for the scene tab; it also receives the drag-helper's clear-view callback, whose
 * handler here does nothing.
 */
public class SmartSceneFragment extends BaseFragment implements RangeDragCallback.ClearViewListener {

    private RelativeLayout titleBarLayout;
    private ImageView addImage;
    private SwipeMenuRecyclerView recyclerView;
    private LinearLayout defaultBar;
    /**
     * Cleared by closeSwipeMenu; nothing shown in this class sets it to true.
     */
    public boolean scenePending = false;

    /**
     * One pending timeout timer per scene number, added by startCountDown and removed by
     * onSceneResult; onFinish only reports failure while the entry is still present.
     */
    public HashMap<String, CountDownTimer> countDownTimers = new HashMap<>();
    private SceneControlManager sceneControlManager;
    /**
     * Timeout in seconds before a scene run counts as failed; startCountDown multiplies it by
     * 1000, so the default gives a 60000 ms timer.
     */
    public int timeoutSeconds = 60;
    /**
     * True when the current user is the family admin; it decides the add button, the adapter's
     * edit mode and which empty tips show. It is re-read in onCreateView and onResume.
     */
    private boolean canEdit = false;
    public View rootView;
    private FamilySceneDao sceneDao;
    private String familyId;
    private TextView titleView;
    /**
     * Rows currently shown, in adapter order; click and menu positions index this list directly,
     * so it must track drags (see the order listener) and is set to null when the family has no
     * scenes.
     */
    private List<SceneItemInfo> sceneItems = new ArrayList<>();
    private DeviceDao deviceDao;
    private SceneDragAdapter sceneAdapter;
    private boolean isBusy = false;
    private TimingDao timingDao;
    private ViewStub emptyLayoutStub;
    private LinearLayout emptySceneLayout;
    private LinearLayout normalEmptyLayout;
    private ScrollView presuppositionLayout;
    private TextView emptyTip1;
    private TextView emptyTip2;
    private TextView emptyTip3;
    /**
     * Names of the scenes from the last load, passed to the add-scene screen; loadSceneItems
     * clears and refills it on each load.
     */
    private List<String> sceneNames = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.getComm().debug("onCreateView()");
        // The view is built once and kept in rootView; later calls reuse it without reloading.
        // initViews must run before refreshScenes, because the message handlers that the refresh
        // leads to use recyclerView and the adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.intelligent_scene_activity_recycle, container, false);
            removeRootView(rootView);
            sceneDao = new FamilySceneDao();
            deviceDao = DeviceDao.getInstance();
            timingDao = new TimingDao();
            canEdit = FamilyManager.isCurrentFamilyAdmin();
            initViews(rootView);
            initSceneManager();
            refreshScenes();
        } else {
            DebugLog.getCommAlt().warn("Don't refresh again.");
            removeRootView(rootView);
        }
        return rootView;
    }

    public void startCountDown(final String sceneNo) {
        // With the default timeoutSeconds of 60 the timer runs 60000 ms with 1000 ms ticks; the
        // ticks do nothing and only onFinish matters.
        CountDownTimer timer = new CountDownTimer(timeoutSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // If onSceneResult already took this scene's timer out of the map, the result
                // arrived in time, so nothing is reported here. Otherwise the run is cancelled and
                // the row gets progress state 2, the same state a failed result gets.
                if (countDownTimers != null && countDownTimers.containsKey(sceneNo)) {
                    DebugLog.getTimerLog().info("SceneControl Timer TimeOut:" + sceneNo);
                    ToastUtil.showToastResId(R.string.FAIL);
                    cancelSceneControl();
                    if (sceneAdapter != null) {
                        sceneAdapter.showSceneProgressWithState(sceneNo, 2);
                    }
                }
            }
        };
        // Registering the timer under the scene number is what lets onSceneResult find and cancel
        // it.
        countDownTimers.put(sceneNo, timer);
        timer.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatusBarHelper.setDefaultStatusBarColor(getActivity());
        // Closes any swipe menu left open when the user comes back to this screen.
        if (recyclerView != null) {
            recyclerView.smoothCloseMenu();
        }
        // Admin rights can change while the fragment is in the background, so the flag and the
        // adapter's edit mode are refreshed before reloading.
        canEdit = FamilyManager.isCurrentFamilyAdmin();
        if (sceneAdapter != null) {
            sceneAdapter.setEditMode(canEdit);
        }
        refreshScenes();
        refreshEmptyTips();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the transition to shown reloads; hiding the fragment does no work.
        if (!hidden) {
            refreshScenes();
            refreshEmptyTips();
        }
    }

    public void refreshEmptyTips() {
        // The tip views exist only after the empty-layout stub has been inflated, so this does
        // nothing until the list has been empty once. Admins see tips 1 and 2; other users see
        // only tip 3.
        if (emptyTip1 != null) {
            if (!canEdit) {
                emptyTip1.setVisibility(View.GONE);
                emptyTip2.setVisibility(View.GONE);
                emptyTip3.setVisibility(View.VISIBLE);
            } else {
                emptyTip1.setVisibility(View.VISIBLE);
                emptyTip2.setVisibility(View.VISIBLE);
                emptyTip3.setVisibility(View.GONE);
            }
        }
    }

    /**
     * All list updates pass through this Handler: 1 shows loaded rows, 2 shows the empty layout, 3
     * hides a row's progress, 4 runs a scene by number and 5 reloads when a timing is due.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:// 情景列表有数据
                    try {
                        recyclerView.setVisibility(View.VISIBLE);
                        setEmptyViewVisibility(View.GONE);
                        // The list built by loadSceneItems becomes the fragment's list, so later
                        // taps and menu clicks index the rows that were just loaded.
                        sceneItems = (List<SceneItemInfo>) msg.obj;
                        DebugLog.getComm().debug("handleMessage()-dataSourceList:" + sceneItems);
                        recyclerView.smoothCloseMenu();
                        if (sceneAdapter != null) {
                            sceneAdapter.updateScenes(sceneItems, true);
                        }
                        updateAddButton();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Cleared after the UI update, even if that update threw, so the next
                    // refreshScenes is not blocked.
                    isRefreshing = false;
                    updateDefaultBar();
                    break;
                case 2:// 情景列表为空
                    // Null marks the empty state; handleControlScene treats a null list as nothing
                    // to run.
                    sceneItems = null;
                    if (sceneAdapter != null) {
                        sceneAdapter.updateScenes(sceneItems, true);
                    }
                    recyclerView.setVisibility(View.GONE);
                    setEmptyViewVisibility(View.VISIBLE);
                    updateAddButton();
                    closeSwipeMenu();
                    // Case 2 also ends the refresh, so both result messages release the
                    // isRefreshing guard.
                    isRefreshing = false;
                    break;
                case 3:// 隐藏情景进度
                    if (sceneAdapter != null) {
                        String sceneNo = (String) msg.obj;
                        sceneAdapter.hideSceneProgress(sceneNo);
                    }
                    break;
                case 4:// 控制情景
                    // Sent by itemClickListener; the number can be null when the row has no scene,
                    // which handleControlScene rejects.
                    String sceneNo = (String) msg.obj;
                    handleControlScene(sceneNo);
                    break;
                case 5:// 刷新定时
                    DebugLog.getCommAlt().debug("Refresh timing");
                    // Posted by loadSceneItems with a delay equal to the seconds until the next
                    // timing today, so the rows' next-timing values stay current.
                    refreshScenes();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set when a refresh is posted and cleared by message 1 or 2, so repeated calls from onResume,
     * onHiddenChanged, onVisible and onRefresh before the load ends cause only one load.
     */
    private boolean isRefreshing = false;

    private void refreshScenes() {
        if (isRefreshing) {
            DebugLog.getComm().debug("正在刷新情景,不必重复刷新");
        } else {
            isRefreshing = true;
            DebugLog.getComm().debug("refreshScenes()");
            // The load runs as a Runnable on this handler's looper rather than inline, so the
            // caller returns first and the result arrives later as message 1 or 2.
            handler.post(refreshTask);
        }
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            DebugLog.getCommAlt().debug("Start to get scene and refresh list.");
            ArrayList<SceneItemInfo> sceneItemInfoList = loadSceneItems();
            // A null or empty result goes to message 2, so an empty family and a missing login
            // user both show the empty layout.
            if (sceneItemInfoList != null && sceneItemInfoList.size() > 0) {
                Message msg = handler.obtainMessage(1);
                msg.obj = sceneItemInfoList;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(2);
            }
        }
    };

    /**
     * 读取当前家庭的情景及其定时，并安排下一次定时刷新
     */
    private ArrayList<SceneItemInfo> loadSceneItems() {
        // familyId is read afresh on every load, so a family switch followed by a refresh shows
        // the new family's scenes.
        familyId = FamilyCache.getCurrentFamilyId();
        String userName = UserPrefs.getLastLoginUserName(context);
        DebugLog.getComm().debug("run()-userName:" + userName + ",familyId:" + familyId);
        ArrayList<SceneItemInfo> sceneItemList = new ArrayList<>();
        // With no last-login user name, the empty list is returned and no timing refresh is
        // scheduled.
        if (!StringUtil.isEmpty(userName)) {
            boolean isContainDefaultScene = RoomScenePresenter.canShowScene(deviceDao, familyId);
            DebugLog.getSceneLog().info("isContainDefaultScene:" + isContainDefaultScene);
            // The list query gets the sort preference and whether default scenes may be shown, and
            // sortScenes then orders the result by the same preference.
            List<Scene> scenes = sceneDao.listByFamily(familyId, isContainDefaultScene, SceneSortPrefs.isSceneSorted());
            List<Scene> sortedScene = sceneDao.sortScenes(scenes, SceneSortPrefs.isSceneSorted());
            sceneNames.clear();
            // Returns before the timing pass, so no refresh message is scheduled for a family
            // without scenes.
            if (sortedScene.isEmpty()) {
                return sceneItemList;
            }
            Calendar calendar = Calendar.getInstance();
            // nowSecond is seconds since midnight and minSecond starts as seconds left until
            // midnight, so with no timing later today the reload falls at midnight. At 22:00:00
            // nowSecond is 79200 and minSecond starts at 7200.
            int nowSecond = calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
            int minSecond = 24 * 3600 - nowSecond;
            for (int i = 0; i < sortedScene.size(); i++) {
                Scene scene = sortedScene.get(i);
                if (scene != null) {
                    SceneItemInfo sceneItemInfo = new SceneItemInfo();
                    sceneItemInfo.scene = scene;
                    List<Timing> timingList = timingDao.queryTimingsByScene(familyId, scene.getSceneNo());
                    if (timingList != null && timingList.size() > 0) {
                        for (int k = 0; k < timingList.size(); k++) {
                            Timing timing = timingList.get(k);
                            // The row's switch shows on if any of its timings has getIsPause()
                            // equal to 1; the loop stops at the first such timing.
                            if (timing != null && timing.getIsPause() == 1) {
                                sceneItemInfo.switchOn = true;
                                break;
                            }
                        }
                        sceneItemInfo.timingList = timingList;
                        // Only enabled timings are considered for the next run today, and its time
                        // is turned into seconds since midnight for comparison.
                        Timing timingToday = TimingUtils.getNextTimingToday(sceneItemInfo.getEnableTimings());
                        int currentSecond = TimingUtils.getTimingSeconds(timingToday);
                        // A time already passed is ignored. Continuing the example, a timing at
                        // 22:30:00 gives 81000, which minus 79200 is 1800, so minSecond drops from
                        // 7200 to 1800.
                        if (currentSecond > nowSecond) {
                            sceneItemInfo.todayRecentTiming = timingToday;
                            currentSecond = currentSecond - nowSecond;
                            minSecond = currentSecond < minSecond ? currentSecond : minSecond;
                        }
                        DebugLog.getCommAlt().debug("minSecond:" + minSecond);
                    }
                    sceneItemList.add(sceneItemInfo);
                    sceneNames.add(scene.getSceneName());
                }
            }
            // Any older pending message 5 is removed first, so only one timed reload is queued;
            // for 1800 it fires after 1,800,000 ms.
            if (minSecond > 0) {
                handler.removeMessages(5);
                handler.sendEmptyMessageDelayed(5, minSecond * 1000);
            }
        }
        return sceneItemList;
    }

    private void updateDefaultBar() {
        // Needs the fragment attached, since it casts the host to MainActivity.
        if (isAdded()) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity.isSmartSceneTabActive() && GuideSlideManager.getInstance().isGuideShown(getActivity())) {
                if (activity.isSmartSceneTabActive()) {
                    // The guide sits below the status bar and title bar plus an 8 dp gap; with a
                    // 72 px status bar, a 144 px title and density 3 the top offset is 72 + 144 +
                    // 24 = 240 px.
                    int top = PhoneInfo.getStatusBarHeightCached(getActivity()) + titleBarLayout.getHeight();
                    top += PhoneInfo.dpToPxRounded(context, 8.0F);
                    GuideSlideManager.getInstance().showGuide(getActivity(), defaultBar, top);
                }
            }
        }
    }

    /**
     * Read by other classes; while true, itemClickListener ignores taps on rows.
     */
    public boolean isBusy() {
        return isBusy;
    }

    private void initViews(View v) {
        emptyLayoutStub = (ViewStub) v.findViewById(R.id.vs_empty_layout);
        recyclerView = (SwipeMenuRecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        defaultBar = (LinearLayout) v.findViewById(R.id.ll_defaultBar);
        titleBarLayout = (RelativeLayout) v.findViewById(R.id.titlebar_layout);
        // On devices that tint the status bar, the bar's top padding equals the status bar height,
        // so its content starts below it.
        if (StatusBarHelper.supportsStatusBarTint()) {// 支持状态栏
            int statusHeight = PhoneInfo.getStatusBarHeight(getActivity());
            defaultBar.setPadding(0, statusHeight, 0, 0);
        }
        addImage = (ImageView) v.findViewById(R.id.add_iv);
        addImage.setOnClickListener(this);
        titleView = (TextView) v.findViewById(R.id.title_tv);
        initRecyclerView();
        loadTitleName();
    }

    /**
     * Looks up the navigation tabs for this source and app version; the tab whose view id is
     * "id|scene_default" gives the title in the phone's language. If there is no such tab or the
     * name is empty, the layout's title stays. If several tabs match, the last non-empty name
     * wins.
     */
    private void loadTitleName() {
        AppNaviTabDao appNaviTabDao = new AppNaviTabDao();
        List<AppNaviTab> list = appNaviTabDao.getAppNaviTabs(AppConfig.SOURCE, AppUtils.getVersionCode(mAppContext));
        if (!CollectionUtil.isEmpty((Collection) list)) {
            AppNaviTabLanguageDao appNaviTabLanguageDao = new AppNaviTabLanguageDao();
            for (int i = 0; i < list.size(); i++) {
                AppNaviTab appNaviTab = list.get(i);
                String viewId = appNaviTab.getViewId();
                if (viewId.equals("id|scene_default")) {
                    AppNaviTabLanguage appNaviTabLanguage = appNaviTabLanguageDao.getAppNaviTabLanguage(appNaviTab.getNaviTabId(), PhoneInfo.getLanguage(mAppContext));
                    if (appNaviTabLanguage != null) {
                        String name = appNaviTabLanguage.getNaviName();
                        if (!StringUtil.isEmpty(name)) {
                            titleView.setText(name);
                        }
                    }
                }
            }
        }
    }

    private void initSceneManager() {
        // The manager is made lazily, so both onCreateView and executeScene can call this without
        // making a second one.
        if (sceneControlManager == null) {
            sceneControlManager = new SceneControlManager(mAppContext);
            sceneControlManager.setDelay(0L);
            sceneControlManager.setCancelable(false);
            sceneControlManager.setChangeListener(new SceneControlManager.SceneChangeListener() {
                @Override
                public void onSceneResult(final boolean success, final String sceneNo, final int errorCode) {
                    // Cancelling and removing the timer here is what keeps its onFinish from also
                    // reporting a failure for this scene.
                    if (countDownTimers != null && countDownTimers.containsKey(sceneNo)) {
                        CountDownTimer timer = countDownTimers.get(sceneNo);
                        if (timer != null) {
                            timer.cancel();
                            countDownTimers.remove(sceneNo);
                        }
                    }
                    DebugLog.getTimerLog().info("SceneControl Timer Resule:" + sceneNo);
                    // The outcome is shown 1500 ms after the result arrives. The row gets state 1
                    // on success or 2 on failure, and failures also toast the error code.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (sceneAdapter != null) {
                                sceneAdapter.showSceneProgressWithState(sceneNo, success ? 1 : 2);
                            }
                            if (!success) {
                                ToastUtil.showErrorCode(errorCode);
                            }
                        }
                    }, 1500);
                }

                @Override
                public void onSceneStarted(String sceneNo) {

                }
            });
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        refreshScenes();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // MainActivity preloads this tab detached, so a family switch can refresh it before
        // onCreateView has made the DAOs and views; onCreateView loads the list itself then.
        if (rootView == null) {
            return;
        }
        refreshScenes();
        refreshEmptyTips();
    }

    /**
     * 处理控制场景操作
     *
     * @param sceneNo 场景No
     */
    private void handleControlScene(String sceneNo) {
        DebugLog.getSceneLog().debug("handle control scene, the sceneNo is:" + sceneNo);
        // Rejects a null or empty scene number and a null or empty list, such as after message 2.
        if (TextUtils.isEmpty(sceneNo) || CollectionUtil.isEmpty((Collection) sceneItems)) {
            DebugLog.getSceneLog().error("the datasource is null or the sceneNo is null");
            return;
        }
        for (int i = 0; i < sceneItems.size(); i++) {
            SceneItemInfo sceneItemInfo = sceneItems.get(i);
            Scene scene = sceneItemInfo.scene;
            if (scene != null && sceneNo.equals(scene.getSceneNo())) {
                sceneItemInfo.isScaling = false;
                // A row whose progress is showing may run again only if that progress has finished
                // in state 1 or 2. With showProgress true and any other state, the previous run is
                // still pending and the tap is ignored.
                boolean showProgress = sceneItemInfo.showProgress && (sceneItemInfo.progressState == 2 || sceneItemInfo.progressState == 1);
                if (sceneItemInfo.showProgress && !showProgress) {
                    DebugLog.getSceneLog().warn("the scene is already show progress now");
                    return;
                }
                // Starts the run, then turns on the row's progress indicator; the result or the
                // timeout later changes it.
                executeScene(scene);
                if (sceneAdapter != null) {
                    sceneAdapter.showSceneProgress(scene.getSceneNo());
                }
                return;
            }
        }
    }

    public void executeScene(Scene scene) {
        DebugLog.getCommAlt().debug(scene);
        DebugLog.getTimerLog().info("SceneControl Timer Start:" + scene.getSceneNo());
        // The timer is registered before the run starts, so a result that comes back at once can
        // still find and cancel it.
        startCountDown(scene.getSceneNo());
        initSceneManager();
        sceneControlManager.executeScene(userName, scene);
    }

    private void cancelSceneControl() {
        if (sceneControlManager != null) {
            sceneControlManager.cancel();
        }
    }

    public void openTimingList(Scene scene) {
        Intent intent = new Intent(getActivity(), DeviceTimingListActivity.class);
        intent.putExtra("scene", scene);
        startActivity(intent);
    }

    /**
     * 点击编辑按钮，跳转到情景编辑页面
     *
     * @param scene {@link Scene}
     */
    public void openSceneEditor(Scene scene) {
        // A null scene or scene number is ignored; non-admins get a toast instead of the editor.
        if (scene == null || scene.getSceneNo() == null) return;
        if (!FamilyManager.isCurrentFamilyAdmin()) {
            ToastUtil.showToastResId(R.string.scene_linkage_can_not_edit);
            return;
        }
        Intent intent = new Intent(getActivity(), IntelligentSceneManagerActivity.class);
        intent.putExtra("scene", scene);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Routes clicks from the title bar, the row buttons (whose Scene is stored as a view
            // tag under tag_scene) and the three preset cards of the empty layout. The cards open
            // the preset screen with type 1, 2 or 3.
            case R.id.add_iv:
                openAddScene();
                break;
            case R.id.drag_grid_item_edit_image:
                Scene scene = (Scene) v.getTag(R.id.tag_scene);
                openSceneEditor(scene);
                break;
            case R.id.right_iv:
            case R.id.right_tv:
                closeSwipeMenu();
                break;
            case R.id.drag_grid_item_clock_image:
                Scene clockScene = (Scene) v.getTag(R.id.tag_scene);
                openTimingList(clockScene);
                break;
            case R.id.ll_presupposition_scene_morning:
                trackPresuppositionClick(v.getId());
                openPresupposition(1);
                break;
            case R.id.ll_presupposition_scene_sleep:
                trackPresuppositionClick(v.getId());
                openPresupposition(2);
                break;
            case R.id.ll_presupposition_scene_play:
                trackPresuppositionClick(v.getId());
                openPresupposition(3);
                break;
            default:
                break;
        }
    }

    /**
     * Sends a custom key-value statistics event naming which preset card was opened; an id not
     * handled here reports "none".
     */
    private void trackPresuppositionClick(int id) {
        String eid = getString(R.string.MTAClick_Scene_info_ID);
        String key = getString(R.string.MTAClick_Property_Scene_info_Browse);
        String value;
        switch (id) {
            case R.id.ll_presupposition_scene_morning:
                value = getString(R.string.MTAClick_Property_Scene_info_Getup);
                break;
            case R.id.ll_presupposition_scene_sleep:
                value = getString(R.string.MTAClick_Property_Scene_info_Night);
                break;
            case R.id.ll_presupposition_scene_play:
                value = getString(R.string.MTAClick_Property_Scene_info_Party);
                break;
            default:
                value = "none";
        }
        StatTracker.trackCustomKVEvent(eid, key, value);
    }

    private void openPresupposition(int type) {
        Intent intent = new Intent(context, ScenePresuppositionActivity.class);
        intent.putExtra("SCENE_PRESUPPOSITION_TYPE_KEY", type);
        startActivity(intent);
    }

    public void openAddScene() {
        // Logged-in users open the scene editor in add mode with the current scene names; others
        // get the login dialog.
        if (SessionManager.getInstance(mAppContext).checkLogined()) {
            Intent intent = new Intent(getActivity(), IntelligentSceneManagerActivity.class);
            intent.putExtra("scene_type", 1);
            // The cast works because sceneNames is created as an ArrayList; the names come from
            // the last load.
            intent.putStringArrayListExtra("scene_linkage_name", (ArrayList<String>) sceneNames);
            startActivity(intent);
        } else {
            showLoginDialog();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the pending timed reload while stopped; the next onResume refresh schedules a new
        // one.
        if (handler != null) {
            handler.removeMessages(5);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the running scene and every pending timeout, then clears all handler messages
        // and runnables, so no toast or list update runs after destruction.
        cancelSceneControl();
        if (countDownTimers != null) {
            for (CountDownTimer timer : countDownTimers.values()) {
                timer.cancel();
            }
            countDownTimers.clear();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    public void closeSwipeMenu() {
        // Resets the pending flag and editing state, then closes any open swipe menu.
        scenePending = false;
        setEditing(false);
        if (recyclerView != null) {
            recyclerView.smoothCloseMenu();
        }
    }

    public void updateAddButton() {
        // Only admins see the add button; it is updated after every load.
        if (!canEdit) {
            addImage.setVisibility(View.GONE);
        } else {
            addImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCleared() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any open swipe menu when the view is torn down; the view itself stays cached in
        // rootView for reuse.
        closeSwipeMenu();
    }

    public void setEditing(boolean editing) {
    }

    /**
     * Every row gets two right-hand swipe items in this order: edit at menu position 0 and timing
     * at position 1. menuItemClickListener depends on that order.
     */
    private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            int width = getResources().getDimensionPixelSize(R.dimen.account_icon_wh);
            int textSize = getResources().getDimensionPixelSize(R.dimen.text_small);
            int textColor = ContextCompat.getColor(mAppContext, R.color.white);
            SwipeMenuItem editMenuItem = new SwipeMenuItem(mAppContext)
                    .setText(getString(R.string.device_set_self_remote_edit))
                    .setTextSize(textSize)
                    .setTextColor(textColor)
                    .setBackground(R.drawable.bg_swipe_menu_edit)
                    .setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            rightMenu.addMenuItem(editMenuItem);
            SwipeMenuItem timerMenuItem = new SwipeMenuItem(mAppContext)
                    .setText(getString(R.string.device_timing))
                    .setTextSize(textSize)
                    .setTextColor(textColor)
                    .setBackground(R.drawable.bg_swipe_menu_timing)
                    .setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            rightMenu.addMenuItem(timerMenuItem);
        }
    };

    private SwipeMenuItemClickListener menuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge swipeMenuBridge) {
            final int adapterPosition = swipeMenuBridge.getAdapterPosition(); // RecyclerView's Position.
            final int menuPosition = swipeMenuBridge.getPosition();
            // The adapter position is used directly as the index into sceneItems.
            SceneItemInfo sceneItemInfo = sceneItems.get(adapterPosition);
            if (sceneItemInfo != null) {
                Scene scene = sceneItemInfo.scene;
                // Positions match the order of the menu items added in menuCreator.
                switch (menuPosition) {
                    case 0:
                        openSceneEditor(scene);
                        break;
                    case 1:
                        openTimingList(scene);
                        break;
                }
            }
        }
    };

    private SwipeItemClickListener itemClickListener = new SwipeItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            if (sceneAdapter != null && !isBusy) {
                // Without a network, only a toast is shown and the scene is not run.
                if(!NetUtils.isNetworkAvailable(context)){
                    ToastUtil.showToastResId(R.string.net_not_connect);
                }else {
                    SceneItemInfo sceneItemInfo = sceneItems.get(position);
                    if (sceneItemInfo != null) {
                        SoundPlayer.getInstance().playTouchFeedback(3);
                        // The run goes through message 4 instead of a direct call, so
                        // handleControlScene always runs from the handler.
                        Message msg = handler.obtainMessage(4);
                        if (sceneItemInfo.scene != null) {
                            msg.obj = sceneItemInfo.scene.getSceneNo();
                        }
                        handler.sendMessage(msg);
                    }
                }
            }
        }
    };

    private OnItemMoveListener itemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            // Positions are shifted by the header count so they index the adapter's scene list.
            int fromPosition = srcHolder.getAdapterPosition() - recyclerView.getHeaderItemCount();
            int toPosition = targetHolder.getAdapterPosition() - recyclerView.getHeaderItemCount();
            // Rows of different view types cannot swap; returning false cancels the move.
            if (srcHolder.getItemViewType() != targetHolder.getItemViewType()) {
                return false;
            }
            if (sceneAdapter != null) {
                sceneAdapter.moveScene(fromPosition, toPosition);
            }
            // After a reorder, a widget update event is posted on the default EventBus.
            EventBus.getDefault().post(new WidgetUpdateEvent(0));
            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
        }
    };

    private OnItemStateChangedListener itemStateListener = new OnItemStateChangedListener() {
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            DebugLog.getSceneLog().debug("actionState:" + actionState);
            // While a row is dragged, its swipe menu is disabled and the phone vibrates 70 ms. On
            // any other state, swiping is turned back on for every visible row.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                ((SwipeMenuLayout) viewHolder.itemView).setSwipeEnable(false);
                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
                vibrator.vibrate(70);
            } else {
                for (int i = 0; i < recyclerView.getChildCount(); i++) ((SwipeMenuLayout) recyclerView.getChildAt(i)).setSwipeEnable(true);
            }
        }
    };

    private void initRecyclerView() {
        List<String> hiddenSceneIds = null; // recovery the last hidden ids.
        // If an adapter already exists, its rows and hidden scene numbers carry over to the new
        // one.
        if (sceneAdapter != null) {
            sceneItems = sceneAdapter.getSceneItems();
            hiddenSceneIds = sceneAdapter.getHiddenSceneNos();
        }
        sceneAdapter = new SceneDragAdapter(sceneItems, hiddenSceneIds, this, true);
        sceneAdapter.setHandler(handler);
        sceneAdapter.setEditMode(canEdit);
        if (sceneAdapter != null) {
            // Drags reorder the adapter's list, and this listener copies it to sceneItems so click
            // and menu positions keep pointing at the right scene.
            sceneAdapter.setOnOrderChangedListener(new SceneDragAdapter.OnSceneOrderChangedListener() {
                @Override
                public void onOrderChanged(final List<SceneItemInfo> items) {
                    DebugLog.getSceneLog().debug("排序了哟");
                    sceneItems = items;
                }
            });
        }
        LinearLayoutManager manager = new WrapContentLinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setLongPressDragEnabled(true); // 长按拖拽
        recyclerView.setSwipeMenuCreator(menuCreator);
        recyclerView.setOnItemMoveListener(itemMoveListener);// 监听拖拽，更新UI。
        recyclerView.setOnItemStateChangedListener(itemStateListener);// 监听拖拽状态，拖拽时禁止侧滑并震动。

        recyclerView.setSwipeItemClickListener(itemClickListener);
        recyclerView.setSwipeMenuItemClickListener(menuItemClickListener);

        recyclerView.setAdapter(sceneAdapter);
        // The first visibility is set from the carried-over rows, before any load finishes.
        if (CollectionUtil.isEmpty((Collection) sceneItems)) {
            recyclerView.setVisibility(View.GONE);
            setEmptyViewVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            setEmptyViewVisibility(View.GONE);
        }
    }

    private void setEmptyViewVisibility(int visibility) {
        // The empty layout is a ViewStub inflated on first demand. After setVisibility(VISIBLE)
        // inflates it, the stub reports VISIBLE, so initEmptyViews runs only once.
        if (visibility == View.VISIBLE && emptyLayoutStub != null && emptyLayoutStub.getVisibility() == View.GONE) {
            emptyLayoutStub.setVisibility(View.VISIBLE);
            initEmptyViews();
        }
        if (emptySceneLayout != null) {
            emptySceneLayout.setVisibility(visibility);
            // Chinese locales get the preset-scene cards; other locales get the plain empty
            // layout.
            if (PhoneInfo.isChinese()) {
                normalEmptyLayout.setVisibility(View.GONE);
                presuppositionLayout.setVisibility(View.VISIBLE);
            } else {
                normalEmptyLayout.setVisibility(View.VISIBLE);
                presuppositionLayout.setVisibility(View.GONE);
            }
            refreshEmptyTips();
        }
    }

    private void initEmptyViews() {
        // These ids live in the stub's layout, so the lookups only succeed once the stub has been
        // inflated.
        emptySceneLayout = (LinearLayout) rootView.findViewById(R.id.show_scene_empty_layout);
        normalEmptyLayout = (LinearLayout) rootView.findViewById(R.id.layout_scene_empty_normal);
        presuppositionLayout = (ScrollView) rootView.findViewById(R.id.layout_scene_presupposition);
        emptyTip1 = (TextView) rootView.findViewById(R.id.empty_scene_tip_01);
        emptyTip2 = (TextView) rootView.findViewById(R.id.empty_scene_tip_02);
        emptyTip3 = (TextView) rootView.findViewById(R.id.empty_scene_tip_03);
        rootView.findViewById(R.id.ll_presupposition_scene_morning).setOnClickListener(this);
        rootView.findViewById(R.id.ll_presupposition_scene_sleep).setOnClickListener(this);
        rootView.findViewById(R.id.ll_presupposition_scene_play).setOnClickListener(this);
    }

}
