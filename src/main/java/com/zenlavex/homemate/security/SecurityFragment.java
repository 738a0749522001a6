/*
 * Shows the security screen: a header with the arm/disarm icon, status text and timing text above
 * a swipeable zone list, all fed by the SecurityManager singleton. The manager calls back
 * onSensorListUpdated and onSecurityStatusChanged, and these only post messages to messageHandler.
 * Message 1 pushes the copied zone lists into the adapter, message 2 restyles the header and the
 * bar colour, and message 3 reloads zones after a pin change. Scroll callbacks turn the header's
 * offset into a 0..1 progress that resizes the icon and text, and list refreshes are held back
 * while the list is scrolling. The view is inflated once and cached in contentView, so the adapter
 * and listeners set up in initViews persist across onCreateView calls.
 */
package com.zenlavex.homemate.security;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.LocalSecuritySort;
import com.zenlavex.homemate.common.BaseFragment;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.dao.MessageSecurityDao;
import com.zenlavex.homemate.device.manage.SensorDialogActivity;
import com.zenlavex.homemate.model.family.FamilyCache;
import com.zenlavex.homemate.security.adapters.SecuritySensorAdapter;
import com.zenlavex.homemate.security.listener.SecurityActionListener;
import com.zenlavex.homemate.security.manager.SecurityManager;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.NetworkUtil;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.StatusBarHelper;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.CountdownTextView;
import com.zenlavex.homemate.view.custom.DragOrClickItemView;
import com.zenlavex.homemate.view.custom.HMSwpeRecycleView;
import com.zenlavex.homemate.view.custom.SecurityTabView;
import com.zenlavex.homemate.view.custom.WrapContentLinearLayoutManager;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 安防Fragment
 */
public class SecurityFragment extends BaseFragment implements SecuritySensorAdapter.SensorItemClickListener, SecuritySensorAdapter.SensorViewClickListener,
        SecuritySensorAdapter.SensorListUpdateListener, SecurityActionListener, DragOrClickItemView.OnCountDownListener, SecurityTabView.ICountDownFinshListener {

    /**
     * Cached root view; onCreateView inflates and initialises it only while this is null, so
     * views, adapter and scroll listener are built once per fragment instance.
     */
    private View contentView;
    private RelativeLayout barLayout;
    //安防变照记录入口
    private ImageView recordImageView;
    //设置图标
    private ImageView setImageView;
    //记录红点
    private ImageView recordRedPoint;
    //防区列表
    private HMSwpeRecycleView sensorListView;
    private SecuritySensorAdapter sensorAdapter;
    //安防布防撤防等的图标和状态文字
    private ImageView securityIconView;
    private TextView statusTextView;
    private TextView timingTextView;

    /**
     * White unless initViews finds a valid configured colour; message 2 puts bgColor back to this
     * value for every status except 3 and 4, which use arm_red.
     */
    private int defaultBgColor = Color.WHITE;
    //状态栏的颜色
    private int bgColor = defaultBgColor;
    private SecurityManager securityManager = SecurityManager.getInstance();
    //分类展示的对象数组集合
    private ArrayList<Object> sortObjects = new ArrayList<>();
    //侧滑时侧滑控件的数据对象类
    private List<LocalSecuritySort> sortList = new ArrayList<>();
    /**
     * Pixel sizes are computed once from the global context; each minimum is 92% of the full size,
     * e.g. 41dp at 3x density is 123px, giving a minimum width of (int)(123 * 0.92) = 113px.
     */
    private static final int armIconWidth = PhoneInfo.dpToPxRounded(ViHomeProApp
            .getGlobalContext(), 41);
    private static final int armIconHeight = PhoneInfo.dpToPxRounded(ViHomeProApp
            .getGlobalContext(), 48);
    private static final int armIconMinWidth = (int) (armIconWidth * 0.92f);
    private static final int armIconMinHeight = (int) (armIconHeight * 0.92f);
    private static final int disarmIconWidth = PhoneInfo.dpToPxRounded(ViHomeProApp
            .getGlobalContext(), 35);
    private static final int disarmIconHeight = PhoneInfo.dpToPxRounded(ViHomeProApp
            .getGlobalContext(), 41);
    private static final int disarmIconMinWidth = (int) (disarmIconWidth * 0.92f);
    private static final int disarmIconMinHeight = (int) (disarmIconHeight * 0.92f);
    /**
     * -1 marks an unmeasured value; updateScrollProgress calls measureHeader while either field is
     * still -1.
     */
    private int topOffset = -1;
    private int scrollDistance = -1;
    /**
     * Holds the header's security_ll view softly, so it is looked up once and found again by
     * measureHeader if the reference has been cleared.
     */
    private SoftReference<View> layoutRef;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so
     * listener callbacks from the manager reach the views through this queue.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://防区列表
                    // arg1 == 1 forces the adapter update even mid-scroll; otherwise
                    // skipRefreshIfScrolling skips it and flags the manager as scrolling, so
                    // handleScrollState can reload once the list is idle.
                    final boolean needReprovided = (msg.arg1 == 1 || !skipRefreshIfScrolling()) && sensorAdapter != null;
                    if (needReprovided) {
                        sensorAdapter.setData(sortList, sortObjects);
                        // Both branches nudge the list by one pixel, which fires the scroll
                        // callbacks and so resyncs the header through updateScrollProgress.
                        sensorListView.smoothScrollBy(0, 1);
                    } else {
                        sensorListView.smoothScrollBy(0, 1);
                    }
                    // With exactly two sort objects the header is forced to full progress and its
                    // icon, status and timing views are hidden; any other count shows them again.
                    if (sortObjects != null && sortObjects.size() == 2) {
                        applyScrollProgress(1.0f);
                        securityIconView.setVisibility(View.GONE);
                        statusTextView.setVisibility(View.GONE);
                        timingTextView.setVisibility(View.GONE);
                    } else {
                        securityIconView.setVisibility(View.VISIBLE);
                        statusTextView.setVisibility(View.VISIBLE);
                        timingTextView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    //安防状态：3、4 显示布防中，0 已撤防，5 显示已安防，其余为防护中
                    int status = msg.arg1;
                    //刷新记录入口的记录红点显示状态
                    MessageSecurityDao familyPermissionChecker = new MessageSecurityDao();
                    // The red dot on the record entry is shown only when MessageSecurityDao
                    // reports unread messages for familyId.
                    boolean isAdminOrCreator = familyPermissionChecker.hasUnreadMessage(familyId);
                    recordRedPoint.setVisibility(isAdminOrCreator ? View.VISIBLE : View.GONE);
                    // When the fragment is detached getActivity() is null, so only a log line is
                    // written and the header keeps its old state.
                    if (getActivity() != null) {
                        // The tag is cleared first so applyScrollProgress uses the disarm sizes
                        // unless the arming branch sets "armIcon" again.
                        securityIconView.setTag(null);
                        if (status == 3 || status == 4) {
                            //设置状态栏颜色显示
                            bgColor = getActivity().getResources().getColor(R.color.arm_red);
                            statusTextView.setText(R.string.arming);
                            securityIconView.setTag("armIcon");
                            securityIconView.setImageResource(R.drawable.bg_arming_anim);
                            // The cast relies on bg_arming_anim loading as an AnimationDrawable;
                            // the animation starts right after the image is set.
                            AnimationDrawable animationDrawable = (AnimationDrawable) securityIconView.getDrawable();
                            animationDrawable.start();
                        } else {
                            // Every status other than 3 and 4 uses the default colour; 0 shows the
                            // disarm icon, while 5 and the rest share the protection icon with
                            // different text.
                            bgColor = defaultBgColor;
                            securityIconView.clearAnimation();
                            if (status == 0) {
                                securityIconView.setImageResource(R.drawable.ico_disarming);
                                statusTextView.setText(R.string.disarmed);
                            } else if (status == 5) {
                                securityIconView.setImageResource(R.drawable.ico_protection);
                                statusTextView.setText(R.string.intelligent_scene_securityed);
                            } else {
                                securityIconView.setImageResource(R.drawable.ico_protection);
                                statusTextView.setText(R.string.in_protection);
                            }
                        }
                        // The dot's background is the reverse of the bar colour, white on the red
                        // bar and red otherwise, so it stays visible in both states.
                        recordRedPoint.setBackgroundResource(bgColor == getActivity().getResources().getColor(R.color.arm_red) ? R.drawable.circle_white_shape : R.drawable.circle_red_shape);
                        //刷新列表的全部数据
                        sensorAdapter.refreshAll();
                        barLayout.setBackgroundColor(bgColor);
                        // The status bar follows the new bgColor, and the scroll progress is
                        // reapplied because the icon's tag may have switched between the arm and
                        // disarm size sets.
                        updateStatusBarColor();
                        updateScrollProgress();
                    } else {
                        DebugLog.getSecurityLog().info("");
                    }
                    break;
                case 3:
                    // 置顶或取消置顶后延时刷新防区列表
                    securityManager.loadSensors(familyId, userId, false, true);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The singleton is fetched again and this fragment registers as its listener, which is how
        // list and status callbacks reach messageHandler.
        securityManager = SecurityManager.getInstance();
        if (securityManager != null) {
            securityManager.addListener(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation and initViews run only on the first call; later calls reuse the same view
        // tree.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_security, container, false);
            initViews();
        }
        removeRootView(contentView);

        return contentView;
    }

    private void initViews() {
        if (StatusBarHelper.supportsStatusBarTint()) {
            FrameLayout rootView = (FrameLayout) contentView.findViewById(R.id.rootView);
            // With status bar tinting, the root is padded by the status bar height so the content
            // starts below the coloured status bar.
            rootView.setPadding(0, PhoneInfo.getStatusBarHeightCached(getActivity()), 0, 0);
        }

        barLayout = (RelativeLayout) contentView.findViewById(R.id.rl_bar);
        recordImageView = (ImageView) contentView.findViewById(R.id.security_record_iv);
        securityIconView = (ImageView) contentView.findViewById(R.id.ivSecurityIcon);
        setImageView = (ImageView) contentView.findViewById(R.id.security_set_iv);
        recordRedPoint = (ImageView) contentView.findViewById(R.id.record_red_point);
        statusTextView = (TextView) contentView.findViewById(R.id.tvSecurityStatus);
        timingTextView = (TextView) contentView.findViewById(R.id.tvSecurityTiming);

        recordImageView.setOnClickListener(this);
        setImageView.setOnClickListener(this);

        sensorListView = (HMSwpeRecycleView) contentView.findViewById(R.id.security_sensor_list);
        //设置安防标题栏和状态栏的颜色
        if (ViHomeApplication.sAppSetting != null) {
            // The configured colour is accepted only as "#RRGGBB" (7 chars) or "#AARRGGBB" (9
            // chars); any other value leaves the bar white.
            String securityBgColor = AppSettingUtil.getSecurityBgColor();
            //配置界面传过来的格式是带有透明度的一般有两种格式
            boolean isUseful = !TextUtils.isEmpty(securityBgColor) && securityBgColor.startsWith("#")
                    && (securityBgColor.length() == 7 || securityBgColor.length() == 9);
            if (isUseful) {
                defaultBgColor = Color.parseColor(securityBgColor);
                bgColor = defaultBgColor;
                barLayout.setBackgroundColor(bgColor);
            }
        }

        // The adapter starts with the manager's current sensors for familyId and gets this
        // fragment as its action, update, item-click and view-click listener.
        sensorAdapter = new SecuritySensorAdapter(getActivity(), sensorListView, securityManager
                .getSensors(familyId), this);
        sensorAdapter.setUpdateListener(this);
        sensorAdapter.setItemClickListener(this);
        sensorAdapter.setViewClickListener(this);

        //设置垂直布局管理器
        sensorListView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        //不允许长按拖动
        sensorListView.setLongPressDragEnabled(false);
        // 设置侧滑菜单创建器。
        sensorListView.setSwipeMenuCreator(swipeMenuCreator);
        //侧滑菜单点击监听。
        sensorListView.setSwipeMenuItemClickListener(swipeMenuItemClickListener);
        sensorListView.setSwipeEnable(true);
        sensorListView.setAdapter(sensorAdapter);

        // Each scroll delta recomputes the header progress; state changes go to handleScrollState,
        // which runs deferred refreshes once the list stops.
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateScrollProgress();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                handleScrollState(newState);
            }
        };

        sensorListView.addOnScrollListener(scrollListener);
    }

    /**
     * Progress is read from the first visible child: if its content view's first child is tagged
     * "heard", the header is still in view and progress is |top| / scrollDistance; in any other
     * case the header is treated as scrolled away and progress is 1.
     */
    private synchronized void updateScrollProgress() {
        try {
            if (sensorListView.getChildCount() > 0) {
                View view = sensorListView.getChildAt(0);
                if (view instanceof SwipeMenuLayout) {
                    SwipeMenuLayout parent = (SwipeMenuLayout) view;
                    if (parent.getChildCount() > 0) {
                        View headerView = ((ViewGroup) parent.getChildAt(1)).getChildAt(0);
                        if (headerView != null) {
                            Object tag = headerView.getTag();
                            if (tag != null && "heard".equals(tag)) {
                                if (topOffset == -1 || scrollDistance == -1) {
                                    measureHeader(headerView);
                                }
                                // Example: scrollDistance 450 and a header top of -225 give
                                // progress 0.5; values above 1 are clamped by applyScrollProgress.
                                float progress = Math.abs(((float) view.getTop())) / scrollDistance;
                                applyScrollProgress(progress);
                                return;
                            }
                        }
                    }
                }
            }
            // The catch below prints any exception from an unexpected child layout so that
            // scrolling goes on.
            applyScrollProgress(1f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clamps progress to 0..1 and interpolates linearly from the minimum to the full icon size,
     * e.g. a 113px minimum, a 123px full width and progress 0.5 give (int)(113 + 10 * 0.5) =
     * 118px.
     */
    private void applyScrollProgress(float progress) {
        if (progress > 1) {
            progress = 1f;
        } else if (progress < 0) {
            progress = 0f;
        }
        int width;
        int height;
        if (securityIconView.getTag() != null && securityIconView.getTag().equals("armIcon")) {
            // The "armIcon" tag set in message 2 picks the larger arming size set; any other tag,
            // or none, uses the disarm sizes.
            width = (int) (armIconMinWidth + (armIconWidth - armIconMinWidth) * progress);
            height = (int) (armIconMinHeight + (armIconHeight - armIconMinHeight) * progress);
        } else {
            width = (int) (disarmIconMinWidth + (disarmIconWidth - disarmIconMinWidth) * progress);
            height = (int) (disarmIconMinHeight + (disarmIconHeight - disarmIconMinHeight) * progress);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) securityIconView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        securityIconView.setLayoutParams(layoutParams);
        // Status text grows from 14sp at progress 0 to 16sp at 1, while the timing text fades from
        // fully opaque to transparent.
        statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + 2 * progress);
        timingTextView.setAlpha(1 - progress);
    }

    /**
     * When the list becomes idle, any refresh that was skipped during the scroll is loaded before
     * the manager's scrolling flag is cleared; other states are only logged.
     */
    private void handleScrollState(int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            DebugLog.getSecurityLog().info("滚动停止了");
            // 恢复停止刷新
            if (securityManager != null) {
                // The reload is made only if the manager reports a pending refresh; otherwise only
                // the scrolling flag is reset.
                if (securityManager.hasPendingRefresh()) {
                    securityManager.loadSensors(familyId, userId, false, false);
                }
                securityManager.setScrolling(false);
            }
        } else {
            DebugLog.getSecurityLog().info("滚动状态=" + newState);
        }
    }

    /**
     * Sets scrollDistance to the header height minus 50dp, e.g. a 600px header at 3x density gives
     * 600 - 150 = 450px; it stays -1 while the header view cannot be found.
     */
    private void measureHeader(View view) {
        if (layoutRef == null || layoutRef.get() == null) {
            View headView = view.findViewById(R.id.security_ll);
            layoutRef = new SoftReference<>(headView);
        }
        View headView = layoutRef.get();
        if (headView != null) {
            scrollDistance = headView.getHeight() - PhoneInfo.dpToPxRounded(ViHomeProApp.getGlobalContext(), 50);
        }
    }

    /**
     * On resume the status bar is recoloured, queued list updates (message 1) are dropped, the
     * countdown listener set in onStop is removed, and the manager is registered with the app
     * context and marked as not scrolling.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateStatusBarColor();
        messageHandler.removeMessages(1);
        DebugLog.getCommAlt().debug("SecurityFragment onResume（）");
        sensorAdapter.setCountdownListener(null);
        if (securityManager != null) {
            securityManager.register(mAppContext);
            securityManager.setScrolling(false);
        }
    }

    private void updateStatusBarColor() {
        if (!StatusBarHelper.supportsStatusBarTint()) {
            return;
        }
        // Updates are skipped when this fragment is not visible, unless SensorDialogActivity is
        // running in front of it.
        if (!isFragmentVisible() && !ActivityStack.getInstance().isActivityRunning(SensorDialogActivity.class.getName())) {
            DebugLog.getUiLog().warn("当前时候不在最前，不更新状态栏颜色");
            return;
        }
        // -1 is Color.WHITE (0xFFFFFFFF), so a white bar gets the darkened status bar variant and
        // every other colour is used directly.
        if (bgColor != -1) {
            StatusBarHelper.setStatusBarColor(getActivity(), bgColor, false);
        } else {
            StatusBarHelper.setDarkenedStatusBarColor(getActivity(), bgColor);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // 如果编辑防区的时候，切换了其它tab,那么把滑动菜单收起来
        if (sensorListView != null) {
            // Closes any open swipe menu so the list does not stay in edit state after switching
            // away.
            sensorListView.smoothCloseMenu();
        }
        // Hands MainActivity's countdown listener to the adapter while the fragment is stopped; if
        // the host is not a MainActivity the cast exception is caught and printed.
        try {
            CountdownTextView.OnCountdownFinishedListener countdownListener = ((MainActivity) getActivity())
                    .getCountdownFinishedListener();
            sensorAdapter.setCountdownListener(countdownListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pull-to-refresh reloads the zones, cancels any pending manager refresh and refreshes the
     * family data.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        // 防区的在线状态也一起刷新下
        if (securityManager != null) {
            securityManager.loadSensors(familyId, userId, false, false);
            securityManager.cancelRefresh();
            securityManager.refreshFamily(getActivity(), familyId);
        }
    }

    /**
     * 布防撤防切换
     * @param armMode
     */
    @Override
    public void onArmSwitchClick(final int armMode) {
        // Offline shows a toast; when the manager is not busy the zones are reloaded and the arm
        // dialog opens; when it is busy the arm mode is switched directly for the current family.
        if (!NetworkUtil.isNetworkConnected(context)) {
            ToastUtil.showToast(getString(R.string.net_not_connect));
        } else if (securityManager != null && !securityManager.isBusy()) {
            securityManager.loadSensors(familyId, userId, false, true);
            securityManager.openArmDialog(context);
        } else if (securityManager != null) {
            securityManager.switchArmMode(context,
                    FamilyCache.getCurrentFamilyId(), armMode, 1);
        }
    }

    @Override
    public void onSecurityTabClick(View view) {
        if (securityManager != null) {
            securityManager.showTabMenu(context, view);
        }
    }

    /**
     * 滚动过程中，不调用刷新
     */
    private boolean skipRefreshIfScrolling() {
        // Any non-idle scroll state counts as scrolling and sets the manager flag, so
        // handleScrollState later knows to check for a skipped refresh.
        boolean scrolling = sensorListView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
        if (scrolling) {
            securityManager.setScrolling(true);
            DebugLog.getSecurityLog().info("正在滑动不刷新");
        }
        return scrolling;
    }

    /**
     * The record icon opens the records; the settings icon opens the arm dialog when the manager
     * is not busy and the settings when it is.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.security_record_iv) {//进入记录
            if (securityManager != null) {
                securityManager.openRecords(context);
            }
        } else if (v.getId() == R.id.security_set_iv) {//进入布防设置
            if (securityManager != null && !securityManager.isBusy()) {
                securityManager.openArmDialog(context);
            } else if (securityManager != null) {
                securityManager.openSettings(context);
            }
        }
    }

    /**
     * 安防设备列表更新接口
     * @param sortList
     * @param sortObjects
     */
    @Override
    public void onSensorListUpdated(List<LocalSecuritySort> sortList, ArrayList<Object>
            sortObjects, final boolean needReprovided) {
        // The incoming lists are copied into the fragment's own lists, so the handler works from
        // data the fragment holds; if two updates come before the handler runs, both messages use
        // the newer contents.
        this.sortList.clear();
        this.sortList.addAll(sortList);
        this.sortObjects.clear();
        this.sortObjects.addAll(sortObjects);
        // needReprovided travels as arg1 (1 or 0) so message 1 can force an adapter update even
        // while the list is scrolling.
        Message message = messageHandler.obtainMessage();
        message.what = 1;
        message.arg1 = needReprovided ? 1 : 0;
        messageHandler.sendMessage(message);
    }

    /**
     * 安防状态变更的接口
     * @param status
     * @param when
     */
    @Override
    public void onSecurityStatusChanged(int status, long when) {
        // Only the status is posted as message 2; the header is restyled there, on the handler's
        // thread.
        DebugLog.getSecurityLog().info("status=" + status);
        Message msg = messageHandler.obtainMessage();
        msg.what = 2;
        msg.arg1 = status;
        messageHandler.sendMessage(msg);
    }

    /**
     * Writes to the timing view directly instead of through messageHandler, so callers must
     * already be on the UI thread.
     */
    @Override
    public void showTimingText(String time) {
        timingTextView.setVisibility(View.VISIBLE);
        timingTextView.setText(time);
    }

    /**
     * 开锁和添加设备点击接口回调
     * @param v
     */
    @Override
    public void onAddDeviceOrUnlockClick(View v) {
        // Dispatches by view id: the add-device button opens the add-device screen and the unlock
        // button shows the unlock dialog for the current user.
        if (v.getId() == R.id.addDeviceBtn) {//添加设备
            if (securityManager != null) {
                securityManager.openAddDevice(context, null);
            }
        } else if (v.getId() == R.id.unlock_ib) {//开锁
            if (securityManager != null) {
                securityManager.showUnlockDialog(context, getFragmentManager(), userId, userName, v);
            }
        }
    }

    /**
     * Only logs the end of a countdown coming from a drag-or-click item.
     */
    @Override
    public void onCoundDownFinshed() {
        DebugLog.getSecurityLog().error("onCoundDownFinshed()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every queued message, including a delayed message 3, so none of them runs after
        // destruction.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * When the tab countdown ends the header changes straight to the protection icon and "in
     * protection" text, without going through messageHandler.
     */
    @Override
    public void countDownFinsh() {
        securityIconView.clearAnimation();
        securityIconView.setImageResource(R.drawable.ico_protection);
        statusTextView.setText(R.string.in_protection);
    }

    // 创建菜单：
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        // Builds one full-height item on the right side with small white text on the configured
        // theme colour; it is menu position 0 in the click listener.
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu
                swipeRightMenu, int viewType) {
            int fontSize = getResources().getDimensionPixelSize(R.dimen
                    .text_small);
            int color = ContextCompat.getColor(mAppContext,
                    R.color.white);
            SwipeMenuItem scheduleItem = new SwipeMenuItem(mAppContext)
                    .setText(getString(R.string.sort_first_text))
                    .setTextSize(fontSize)
                    .setTextColor(color)
                    .setBackgroundColor(Color.parseColor(AppSettingUtil
                            .getTopicColor()))
                    .setWidth(ViewGroup
                            .LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams
                            .MATCH_PARENT);
            swipeRightMenu.addMenuItem(scheduleItem);// 添加菜单到右侧。
        }
    };

    // 菜单点击监听。
    private SwipeMenuItemClickListener swipeMenuItemClickListener = new SwipeMenuItemClickListener() {
        // Maps a swipe-menu tap to its list row; rows without a sensor id are ignored, and
        // position 0 toggles the row's pin state.
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            int position = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
            int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。
            String sensorId = sensorAdapter.getSensorId(position);
            if (StringUtil.isEmpty(sensorId)) {
                return;
            }
            switch (menuPosition) {
                case 0:
                    // The adapter's pinned state picks unpin or pin, so repeated taps switch the
                    // row back and forth.
                    if (sensorAdapter.isPinned(position)) {
                        DebugLog.getSecurityLog().info("取消置顶");
                        securityManager.unpinSensor(sensorId);
                    } else {
                        DebugLog.getSecurityLog().info("置顶");
                        securityManager.pinSensor(sensorId);
                    }
                    sensorListView.smoothCloseMenu();
                    // After 200 ms message 3 reloads the zones so the list shows the new pin
                    // order.
                    messageHandler.sendEmptyMessageDelayed(3, 200);
                    break;
            }


        }
    };
}
