/*
 * Shows the current family's linkages as a vertical list whose rows can be dragged, or an empty
 * state when there are none. From it the user can switch a linkage on or off, open one, or add a
 * new one. Loads run loadScenes on a background HandlerThread through loadHandler. The result
 * comes back to the main-thread handler as message 1 with a non-empty list or message 2 for
 * nothing, which swaps the list into the adapter or shows the empty layout. onResume, onRefresh
 * and a successful activate result each start a load. The buttons and empty tips depend on the
 * admin flag read in onResume.
 */
package com.zenlavex.homemate.scenelinkage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.SessionManager;
import com.zenlavex.homemate.dao.LinkageDao;
import com.zenlavex.homemate.bo.Linkage;
import com.zenlavex.homemate.bo.SmartScene;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.LinkageActivator;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.family.FamilyMemberManager;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.scenelinkage.swipe.RangeDragCallback;
import com.zenlavex.homemate.scenelinkage.swipe.RecyclerItemTouchListener;
import com.zenlavex.homemate.smartscene.manager.IntelligentSceneManagerActivity;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.custom.decoration.DividerGridItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心->我的场景联动
 */
public class LinkageActivity extends BaseActivity implements View.OnClickListener, RangeDragCallback.ClearViewListener {
    /**
     * 联动列表
     */
    private RecyclerView recyclerView;

    /**
     * Drives long-press dragging; RangeDragCallback gets the adapter and reports cleared rows back
     * to onViewCleared.
     */
    private ItemTouchHelper itemTouchHelper;

    private LinkageDragAdapter adapter;

    /**
     * Empty-state tips: updateEmptyView shows the first two to admins and only the third to other
     * users.
     */
    private TextView emptyTip01;
    private TextView emptyTip02;
    private TextView emptyTip03;

    private ProgressBar progressBar;

    private LinearLayout emptyLayout;

    private LinkageActivator linkageActivator;

    private LinkageDao linkageManager;

    private Linkage currentLinkage;

    private RelativeLayout titleBarLayout;

    private NavigationBar navigationBar;

    private LinearLayout listLayout;

    private ImageView leftImage;
    private ImageView addImage;
    private ImageView exitImage;

    /**
     * Set false by showProgress and true by hideProgress; the delayed task in showProgress reads
     * it to skip showing the bar when loading has already ended.
     */
    boolean loading = false;

    /**
     * List the adapter shows; message 1 replaces it whole and message 2 sets it to null.
     */
    private List<SmartScene> scenes = new ArrayList<SmartScene>();
    /**
     * Read by isEditMode and the back-key handler; exitEditMode clears it.
     */
    private boolean editMode = false;

    /**
     * Whether the user is the current family's admin; refreshed in onResume, it decides the add
     * button and which empty tips show.
     */
    private boolean hasPermission = false;
    /**
     * Linkage names from the latest load, passed to the new-scene screen; volatile because
     * loadScenes writes it from the load thread while the UI thread reads it.
     */
    private volatile List<String> sceneNames = new ArrayList();

    /**
     * Main-thread receiver of load results: what 1 carries the non-empty list in obj, and what 2
     * means no linkages were found.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    hideProgress();
                    listLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    scenes = (List<SmartScene>) msg.obj;
                    updateButtons();
                    DebugLog.getComm().debug("handleMessage()-dataSourceList:" + scenes);
                    updateAdapter();
                    break;
                case 2:
                    // With no linkages the list is hidden, the empty layout shown and edit mode
                    // left.
                    hideProgress();
                    scenes = null;
                    listLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    updateButtons();
                    exitEditMode();
                    break;
                default:
                    break;
            }
        }
    };
    private HandlerThread loadThread;
    private Handler loadHandler;

    /**
     * Posted to loadHandler, so the query runs off the UI thread and loads run one after the other;
     * the result message is sent back to handler.
     */
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // A null result and an empty result both count as nothing found.
            ArrayList<SmartScene> scenes = loadScenes();
            if (scenes != null && scenes.size() > 0) {
                Message message = handler.obtainMessage(1);
                message.obj = scenes;
                handler.sendMessage(message);
            } else {
                handler.sendEmptyMessage(2);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_linkage);
        linkageManager = new LinkageDao();
        loadThread = new HandlerThread("linkage-load");
        loadThread.start();
        loadHandler = new Handler(loadThread.getLooper());
        // The first load runs on the UI thread, so the adapter built in initViews starts with
        // data; onResume then posts a background reload.
        scenes = loadScenes();
        initViews();
        initActivator();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshScenes();
        // The permission is read before the posted load's message can reach the handler, so
        // updateButtons there sees the fresh value.
        hasPermission = FamilyManager.isCurrentFamilyAdmin();
        updateEmptyView();
    }

    public void updateEmptyView() {
        if (!hasPermission) {
            emptyTip01.setVisibility(View.GONE);
            emptyTip02.setVisibility(View.GONE);
            emptyTip03.setVisibility(View.VISIBLE);
        } else {
            emptyTip01.setVisibility(View.VISIBLE);
            emptyTip02.setVisibility(View.VISIBLE);
            emptyTip03.setVisibility(View.GONE);
        }
    }

    private void refreshScenes() {
        DebugLog.getComm().debug("refreshScenes()");
        // The progress bar is requested only when nothing is on screen yet, so reloading a filled
        // list happens without a spinner.
        if (scenes == null || scenes.size() == 0) {
            showProgress();
        }
        loadHandler.post(loadRunnable);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.linkage_ListView);
        listLayout = (LinearLayout) findViewById(R.id.linkage_list_layout);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_linkage_layout);
        emptyTip01 = (TextView) findViewById(R.id.empty_linkage_tip_01);
        emptyTip02 = (TextView) findViewById(R.id.empty_linkage_tip_02);
        emptyTip03 = (TextView) findViewById(R.id.empty_linkage_tip_03);
        titleBarLayout = (RelativeLayout) findViewById(R.id.titlebar_layout);
        navigationBar = (NavigationBar) findViewById(R.id.edit_model);
        navigationBar.setBarRightListener(this);
        leftImage = (ImageView) findViewById(R.id.left_iv);
        leftImage.setOnClickListener(this);
        addImage = (ImageView) findViewById(R.id.add_iv);
        exitImage = (ImageView) findViewById(R.id.exit_iv);
        addImage.setOnClickListener(this);
        exitImage.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.load_progress_bar);
        // Two decorations with the same divider height and a transparent color, one built with 1
        // and one with 0, so rows are separated by blank gaps.
        int decoraHeight = (int) getResources().getDimension(R.dimen.select_room_recycler_divider);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(1,
                decoraHeight, ContextCompat.getColor(ViHomeProApp.getGlobalContext(), R.color.transparent)));

        recyclerView.addItemDecoration(new DividerGridItemDecoration(0,
                decoraHeight, ContextCompat.getColor(ViHomeProApp.getGlobalContext(), R.color.transparent)));
        initAdapter();
    }

    private void initAdapter() {
        // The adapter starts with whatever scenes the synchronous load in onCreate produced, which
        // may be empty.
        adapter = new LinkageDragAdapter(this, scenes, this);
        adapter.setListener(new LinkageDragAdapter.OnLinkageAdapterListener() {
        });
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        itemTouchHelper = new ItemTouchHelper(new RangeDragCallback(adapter).setClearListener(this));
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(recyclerView) {
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh, View childView) {
                // A long press starts dragging that row and vibrates for 70 ms as feedback.
                itemTouchHelper.startDrag(vh);

                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(70);
            }

            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // A plain tap only logs the row's linkage; opening a linkage goes through onClick
                // on item_drag_linkage.
                SmartScene scene = scenes.get(vh.getLayoutPosition());
                if (scene != null) {
                    DebugLog.getCommAlt().debug(scene.linkage);
                }
            }
        });
    }

    /**
     * Waits 1000 ms and shows the bar only if hideProgress has not run meanwhile, so a load that
     * answers in 300 ms never shows a spinner. It does nothing when the bar is already visible.
     */
    public void showProgress() {
        loading = false;
        if (progressBar != null && progressBar.getVisibility() == View.GONE) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!loading) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, 1000);
        }

    }

    public void hideProgress() {
        // Marking loading done makes any pending delayed show skip itself; the bar is then hidden
        // at once.
        loading = true;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 是否为编辑模式
     *
     * @return
     */
    public boolean isEditMode() {
        return editMode;
    }


    /**
     * 初始化联动激活/屏蔽类
     */
    private void initActivator() {
        // Built with the application context. The result callback hides the progress and reloads
        // on result 0, shows the timeout text for 73, the hub-offline text for 8, and an
        // error-code toast for any other result.
        linkageActivator = new LinkageActivator(mAppContext) {
            @Override
            public void onActivateLinkageResult(String uid, long serial, int result) {
                DebugLog.getComm().debug("onActivateLinkageResult()-thread:" + Thread.currentThread() + ",result:" + result);
                hideProgress();
                if (result == 0) {
                    refreshScenes();
                } else if (result == 73) {
                    ToastUtil.showToastResId(R.string.TIMEOUT);
                } else if (result == 8) {
                    ToastUtil.showToastResId(R.string.HUB_OFFLINE);
                } else {
                    ToastUtil.showErrorCode(result);
                }
            }
        };
    }

    private void updateAdapter() {
        // Creates and attaches the adapter if none exists yet; otherwise it hands the existing
        // adapter the new list.
        if (adapter == null) {
            adapter = new LinkageDragAdapter(this, scenes, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setSmartScenes(scenes);
        }
    }

    @Override
    public void onDestroy() {
        if (linkageActivator != null) {
            linkageActivator.cancel();
        }
        // Pairs with requestFamilyMembers in onClick. quit stops the load looper, and loads still
        // queued on it are dropped.
        FamilyMemberManager.getInstance().release();
        if (loadThread != null) {
            loadThread.quit();
        }
        super.onDestroy();
    }

    @Override
    protected void onRefresh(ViewEvent event) {
        super.onRefresh(event);
        refreshScenes();
        updateEmptyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_iv:
                finish();
                break;
            case R.id.onOffButton:
                // Switching is ignored in edit mode and blocked with a toast when the network is
                // down. isPause 0 sends 1 as the last argument and isPause 1 sends 0; an empty uid
                // is sent as "". The progress stays until onActivateLinkageResult hides it.
                if (!editMode) {
                    if (!NetUtils.isNetworkAvailable(this)) {
                        ToastUtil.showToastResId(R.string.net_not_connect);
                        return;
                    }
                    Linkage linkage = (Linkage) v.getTag(R.id.tag_linkage);
                    currentLinkage = linkage;
                    DebugLog.getComm().debug("onClick()-linkage:" + currentLinkage);
                    showProgress();
                    if (linkage.getIsPause() == 0) {
                        linkageActivator.activate(StringUtil.isEmpty(linkage.getUid()) ? "" : linkage.getUid(), UserPrefs.getLastLoginUserName(mAppContext), linkage.getLinkageId(), 1);
                    } else if (linkage.getIsPause() == 1) {
                        linkageActivator.activate(StringUtil.isEmpty(linkage.getUid()) ? "" : linkage.getUid(), UserPrefs.getLastLoginUserName(mAppContext), linkage.getLinkageId(), 0);
                    }
                }
                break;
            case R.id.right_tv:
            case R.id.right_iv:
                exitEditMode();
                break;
            case R.id.add_iv:
                openAddScene();
                break;
            case R.id.exit_iv:
                onExit();
                break;
            case R.id.item_drag_linkage:
                Linkage linkage = (Linkage) v.getTag(R.id.tag_linkage);
                Object linkageConditionTypes = v.getTag(R.id.tag_linkageConditionTypes);
                // The tag is a plain Object, so it is type-checked before the cast. Family members
                // are requested only when the row's condition types include 38 or 39; the linkage
                // opens either way and edit mode is left.
                if (linkageConditionTypes != null && linkageConditionTypes instanceof List) {
                    List<Integer> linkageConditionTypeList = (List) linkageConditionTypes;
                    if (CollectionUtil.isNotEmpty(linkageConditionTypeList)) {
                        // 包含这些条件类型时请求家庭成员数据
                        if (linkageConditionTypeList.contains(38) ||
                                linkageConditionTypeList.contains(39)) {
                            FamilyMemberManager.getInstance().requestFamilyMembers(userId, familyId);
                        }
                    }
                }
                openSceneManager(linkage);
                exitEditMode();
                break;
        }
    }

    @Override
    public void onViewCleared() {
    }


    /**
     * 打开场景或者联动管理界面
     *
     * @param linkage 联动
     */
    public void openSceneManager(Linkage linkage) {
        // Nothing opens for a null linkage or one whose id is "-1".
        if (linkage != null && !"-1".equals(linkage.getLinkageId())) {
            Intent intent = new Intent(this, IntelligentSceneManagerActivity.class);
            intent.putExtra("linkage", linkage);
            startActivity(intent);
        }
    }

    /**
     * 跳转到新建场景界面
     */
    public void openAddScene() {
        // Without a login, a login dialog replaces the editor. The new-scene screen gets type 2
        // and the names from the last load.
        if (SessionManager.getInstance(mAppContext).checkLogined()) {
            Intent intent = new Intent(this, IntelligentSceneManagerActivity.class);
            intent.putExtra("scene_type", 2);//新建场景
            // The cast holds because sceneNames is always an ArrayList.
            intent.putStringArrayListExtra("scene_linkage_name", (ArrayList<String>) sceneNames);
            startActivity(intent);
        } else {
            showLoginDialog();
        }
    }

    /**
     * Runs on the UI thread in onCreate and on the load thread afterwards, and sets familyId as a
     * side effect. A guest with no stored user name gets an empty list.
     */
    private ArrayList<SmartScene> loadScenes() {
        String userName = UserPrefs.getLastLoginUserName(this);
        familyId = FamilyManager.getCurrentFamilyId();
        DebugLog.getComm().debug("run()-userName:" + userName + ",familyId:" + familyId);
        ArrayList<SmartScene> scenes = new ArrayList<SmartScene>();
        // Built anew on every load and swapped in whole, so the names match the list just built
        // and the load thread never changes a list that the UI thread reads.
        List<String> names = new ArrayList<String>();
        if (!StringUtil.isEmpty(userName)) {//非游客
            // 从数据库查询当前家庭的联动

            List<Linkage> linkages = linkageManager.queryByFamilyId(familyId);
            if (!linkages.isEmpty()) {
                // Each linkage is wrapped in a SmartScene, and its name is added at the same
                // position in names.
                for (Linkage linkage : linkages) {
                    SmartScene scene = new SmartScene();
                    scene.linkage = linkage;
                    scenes.add(scene);
                    names.add(linkage.getLinkageName());
                }
            }
        }
        sceneNames = names;
        return scenes;
    }

    public void onExit() {
    }

    public void exitEditMode() {
        // Leaving edit mode shows the normal title bar and hides the edit navigation bar.
        editMode = false;
        titleBarLayout.setVisibility(View.VISIBLE);
        navigationBar.setVisibility(View.GONE);
    }

    public void updateButtons() {
        // The exit button is hidden in both branches; only the add button depends on permission.
        if (!hasPermission) {
            addImage.setVisibility(View.GONE);
            exitImage.setVisibility(View.GONE);
        } else {
            addImage.setVisibility(View.VISIBLE);
            exitImage.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while editing leaves edit mode and consumes the key instead of closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && isEditMode()) {
            exitEditMode();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
