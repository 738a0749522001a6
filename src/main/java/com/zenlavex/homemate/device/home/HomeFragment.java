/*
 * Drives the home screen: a ViewPager with one HomePagerFragment page per room, under a title bar
 * that shows the current room name, the family icon, and the message and add-device buttons.
 * HomeRoomPresenter (roomManager) holds the families, rooms and selected positions, and calls back
 * into onLoadingChanged, refreshRooms, onStatusChanged and onItemChanged, which rebuild or reuse
 * the pages and move the pager. The title fades in as a page's content scrolls, and the page
 * backgrounds move with a parallax effect while swiping. EventBus events and device deletions
 * start reloads; table changes that arrive while the fragment is not resumed are queued and
 * replayed in onResume. A family switch logs in again through LoginManager and finishes in
 * onLoginResult.
 */
package com.zenlavex.homemate.device.home;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.callback.DeviceStatusListener;
import com.zenlavex.homemate.common.BaseFragment;
import com.zenlavex.homemate.common.adapter.HomePagerAdapter;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.common.util.ThreadManager;
import com.zenlavex.homemate.dao.AppNaviTabDao;
import com.zenlavex.homemate.dao.FamilyDao;
import com.zenlavex.homemate.dao.MessageSecurityDao;
import com.zenlavex.homemate.dao.MessageManager;
import com.zenlavex.homemate.dao.RoomDao;
import com.zenlavex.homemate.bo.AppNaviTab;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.bo.Scene;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.data.ErrorCodes;
import com.zenlavex.homemate.device.statistics.DeviceAddTracker;
import com.zenlavex.homemate.device.manage.add.DeviceAddListActivity;
import com.zenlavex.homemate.event.HomeViewRefreshEvent;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.image.ImageLoader;
import com.zenlavex.homemate.message.CommonMessageActivity;
import com.zenlavex.homemate.model.control.DeviceControl;
import com.zenlavex.homemate.model.device.DeviceDeletedManager;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.login.LoginCallback;
import com.zenlavex.homemate.model.login.LoginManager;
import com.zenlavex.homemate.model.login.LoginParam;
import com.zenlavex.homemate.prefs.RoomStore;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.roomfloor.manager.RoomFloorManager;
import com.zenlavex.homemate.roomfloor.room.AddOrModifyRoomActivity;
import com.zenlavex.homemate.roomfloor.select.SelectRoomActivity;
import com.zenlavex.homemate.roomfloor.util.RoomFloorHelper;
import com.zenlavex.homemate.roomfloor.util.RoomImageUtil;
import com.zenlavex.homemate.roomfloor.widget.dialog.ActionBottomDialog;
import com.zenlavex.homemate.roomfloor.widget.dialog.ItemClickListener;
import com.zenlavex.homemate.security.SecurityHelper;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.ClickUtil;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.LanguageUtil;
import com.zenlavex.homemate.util.LoginNotifier;
import com.zenlavex.homemate.util.ObjectUtils;
import com.zenlavex.homemate.util.StatusBarHelper;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.DriftCameraView;
import com.zenlavex.homemate.view.custom.InfoPushTopView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 主页的Fragment
 */
public class HomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        View.OnLongClickListener, DeviceStatusListener, HomePagerFragment.CameraChangeListener,
        HomePagerFragment.EmptyListener, HomePagerFragment.RoomScrollListener, DeviceHomeContract.Callback,
        LoginCallback {

    /**
     * Shared singleton used for unread-message counts, looked up by the inherited userId and a
     * family id.
     */
    private MessageManager messageManager = MessageManager.getInstance();
    /**
     * Created on first use in reloadHomeData, and released and set to null in onDestroy. Most
     * methods read families, rooms and selected positions from it, and showRoomName locks on this
     * object while it reads the room list.
     */
    private HomeRoomPresenter roomManager;
    /**
     * Created once in initControllers and given to every page, so all pages report control results
     * to the same callback; that callback hides the progress bar and drops the device id from
     * controllingDevices.
     */
    private DeviceControl deviceControlListener;
    /**
     * Ids of devices with a control request in progress; every page receives the same set
     * instance, and ids are removed when a control result arrives.
     */
    private Set<String> controllingDevices;
    /**
     * rotateInAnimation plays on roomArrow when the room picker opens, and rotateBackAnimation
     * plays when any activity result comes back.
     */
    private Animation rotateInAnimation;
    private Animation rotateBackAnimation;
    private View familyTips;
    /**
     * Created on the first tap of the family icon and reused after that; refreshFamilyView and
     * showFamilyPopup push the current family list and selection into it.
     */
    private FamilyPopup familyPopup;
    /**
     * Kept across onCreateView calls, so the layout is inflated and wired only once for the
     * fragment instance.
     */
    private View rootView;
    private View titleView;
    /**
     * Wraps the title progress bar; every page gets it so device control can show progress, and
     * updateTitleAlpha swaps its indeterminate drawable to match the title colour.
     */
    private ProgressController progressController;
    private InfoPushTopView messageView;
    private ImageView addDeviceImageView;
    private ViewPager devicesPager;
    private HomePagerAdapter pagerAdapter;
    /**
     * Page fragments in the same order as roomManager.getRooms(): entry i shows room i.
     * doRefreshRooms replaces the whole list, and the page and scroll callbacks cast its entries
     * to HomePagerFragment by index.
     */
    private List<Fragment> pagerFragments;
    private RelativeLayout familyImageLayout;
    private LinearLayout titleRightLayout;
    private LinearLayout titleCenterLayout;
    private ImageView familyIcon;
    private ImageView familyMessage;
    private TextView familyTipsText;
    private ImageView familyTipsIcon;
    private TextView roomTextView;
    private ActionBottomDialog roomMenu;
    private LoginManager loginHelper;
    /**
     * Built once from the stored account and password; switchFamily changes only familyId on it
     * before each login.
     */
    private LoginParam loginParam;
    private ImageView roomArrow;
    private TextView scanQRCodeText;
    private ImageView defaultBackground;
    private View scanQRCodeLayout;
    private View selectRoomLayout;
    /**
     * fragment是否是刚重新创建的
     */
    private boolean freshlyCreated = false;
    /**
     * 是否是第一次进入此页面
     */
    private boolean firstResume = true;
    /**
     * Pixel width of the room arrow bitmap, read once in onCreateView; setRoomName subtracts it,
     * together with loadIconWidth, from the title space left for the room name.
     */
    private int roomArrowWidth;
    private int loadIconWidth;
    /**
     * Last default-room flag given to onLoadingChanged; checkDefaultRoomChange compares a fresh
     * database value against it to decide whether a reload is needed.
     */
    private boolean showDefaultRoom = false;
    /**
     * Current status-bar icon mode, so that updateTitleAlpha calls setStatusBarDarkIcon only when
     * the alpha crosses 0.5 and not on every scroll step.
     */
    private boolean titleDarkMode = false;
    /**
     * 为true时，忽略下一次{@link #onPageSelected(int)}回调中的房间切换
     */
    private boolean ignoreRoomPositionChanged = false;

    /**
     * Table names from ViewEvents that arrived while the fragment was not resumed; onResume
     * replays them through onTablesChanged and then clears the list. Repeated names can collect
     * here, but the replay only tests with contains, so repeats have no extra effect.
     */
    private List<String> pendingTableNames = new ArrayList<String>();

    /**
     * Registers with EventBus, so that both onEventMainThread overloads receive events, and with
     * DeviceDeletedManager for onDeviceDeleted; onDestroy removes both registrations. A failed
     * EventBus registration is only logged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.getCommAlt().debugCaller();
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            DebugLog.getComm().errorTrace(e);
        }
        DeviceDeletedManager.getInstance().registerListener(this);
    }

    /**
     * The layout is inflated and wired only when rootView is null; a later call returns the same
     * view and clears freshlyCreated, and onActivityCreated uses that flag to choose between a
     * full reload and a lighter resync.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            freshlyCreated = true;
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            selectRoomLayout = rootView.findViewById(R.id.selectRoomLayout);
            selectRoomLayout.setOnClickListener(this);
            titleView = rootView.findViewById(R.id.titleView);
            // The title background starts fully transparent; onRoomScrolled and updateTitleAlpha
            // raise the alpha as the room content scrolls up.
            titleView.getBackground().setAlpha(0);
            // When the status bar can be tinted, the title is padded down by the status bar height
            // so its content does not sit under the status bar.
            if (StatusBarHelper.supportsStatusBarTint()) {
                int statusBarHeight = LanguageUtil.getStatusBarHeight(getActivity());
                titleView.setPadding(0, statusBarHeight, 0, 0);
            }
            defaultBackground = (ImageView) rootView.findViewById(R.id.defaultBackground);
            loadDefaultBackground();
            familyTips = rootView.findViewById(R.id.familyTips);
            familyTipsText = (TextView) rootView.findViewById(R.id.familyTipsText);
            familyTipsIcon = (ImageView) rootView.findViewById(R.id.familyTipsIcon);
            familyMessage = (ImageView) rootView.findViewById(R.id.familyMessage);
            familyImageLayout = (RelativeLayout) rootView.findViewById(R.id.rl_family_img);
            titleRightLayout = (LinearLayout) rootView.findViewById(R.id.ll_title_right);
            titleCenterLayout = (LinearLayout) rootView.findViewById(R.id.ll_title_center);
            familyIcon = (ImageView) rootView.findViewById(R.id.familyIcon);
            familyIcon.setOnClickListener(this);
            roomTextView = (TextView) rootView.findViewById(R.id.roomTextView);
            roomArrow = (ImageView) rootView.findViewById(R.id.roomArrow);
            if (context == null) {
                ToastUtil.showToast("context is null");
                context = getActivity();
            }
            rotateInAnimation = AnimationUtils.loadAnimation(mAppContext, R.anim.rotate180_anim);
            rotateBackAnimation = AnimationUtils.loadAnimation(mAppContext, R.anim.rotate_back_180_anim);

            ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
            progressController = new ProgressController(progressBar);

            messageView = (InfoPushTopView) rootView.findViewById(R.id.messageImageView);
            addDeviceImageView = (ImageView) rootView.findViewById(R.id.addDeviceImageView);
            devicesPager = (ViewPager) rootView.findViewById(R.id.devicesViewPager);
            scanQRCodeLayout = rootView.findViewById(R.id.scanQRCodeAddDevice);
            scanQRCodeText = (TextView) rootView.findViewById(R.id.scanQRCodeAddDeviceText);
            devicesPager.addOnPageChangeListener(this);
            scanQRCodeText.setOnClickListener(this);
            messageView.setOnClickListener(this);
            addDeviceImageView.setOnClickListener(this);
            pagerFragments = new ArrayList<Fragment>();
            // Must run before the first doRefreshRooms, because each new page receives
            // deviceControlListener and controllingDevices, and those would still be null
            // otherwise.
            initControllers();

            loginHelper = LoginManager.getInstance(mAppContext);
            // The login parameters come from the last user name and that account's stored MD5
            // password, with an empty third argument; switchFamily reuses them with a different
            // familyId.
            String account = UserPrefs.getLastLoginUserName(mAppContext);
            String password = UserPrefs.getMd5Password(mAppContext, account);
            loginParam = LoginParam.getLoginServerParam(account, password, "");
            // The whole arrow and loading bitmaps are decoded only to read their widths for the
            // title layout in setRoomName.
            roomArrowWidth = BitmapFactory.decodeResource(getResources(), R.drawable.nav_down_white).getWidth();
            loadIconWidth = BitmapFactory.decodeResource(getResources(), R.drawable.nav_load).getWidth();
        } else {
            freshlyCreated = false;
            DebugLog.getCommAlt().warn("Don't refresh again.");
        }
        removeRootView(rootView);
        return rootView;
    }

    public void loadDefaultBackground() {
        try {
            if (defaultBackground != null) {
                String defaultImagePath = RoomImageUtil.getDefaultImagePath(RoomImageUtil.ImageType.ROOM_BG);
                File file = new File(defaultImagePath);
                DebugLog.getCommAlt().debug("Set default room image." + file);
                if (!file.exists()) {
                    //如果不存在文件，只能显示bitmap的
                    DebugLog.getCommAlt().warn("没有" + file + "文件");
                    Bitmap defaultRoomBitmap = RoomImageUtil.getDefaultRoomBitmap();
                    if (defaultRoomBitmap != null) {
                        defaultBackground.setImageBitmap(defaultRoomBitmap);
                    }
                } else {
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayFailed("file://" + defaultImagePath, defaultBackground);
                }
            } else {
                DebugLog.getCommAlt().warn("roomBackground is null.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A newly inflated view gets a full reload. For a reused view: if the pager already has child
     * views, page selection goes on as normal. If it has none, the ignore flag makes the next
     * onPageSelected only update the title; the stored room's name is shown at once and the
     * presenter is asked to refresh the rooms later.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLog.getCommAlt().debug(this + ",isInit:" + freshlyCreated);
        if (freshlyCreated) {
            ignoreRoomPositionChanged = false;
            DebugLog.getCommAlt().debug("HomeRefresh");
            reloadHomeData();
        } else {
            int childCount = devicesPager.getChildCount();
            if (childCount > 0) {
                ignoreRoomPositionChanged = false;
            } else {
                //ignoreRoomPositionChanged设置为true代表滑到selectRoomPosition时，只要显示房间名称即可
                ignoreRoomPositionChanged = true;
                int selectRoomPosition = roomManager.getSelectedRoomPosition();
                showRoomName(selectRoomPosition);
                roomManager.refreshRoomsDelayed();
            }
        }
    }

    /**
     * 显示房间名
     *
     * @param selectRoomPosition 选择的位置
     */
    private void showRoomName(int selectRoomPosition) {
        String roomName = "";
        synchronized (roomManager) {
            List<Room> rooms = roomManager.getRooms();
            if (rooms != null && selectRoomPosition < rooms.size() && rooms.get(selectRoomPosition) != null) {
                Room room = rooms.get(selectRoomPosition);
                roomName = RoomFloorHelper.getRoomNameOrDefault(FamilyManager.getCurrentFamilyId(), room.getRoomId(), room.getRoomName());
                DebugLog.getCommAlt().info("showRoomName:" + roomName + ",selectRoomPosition:" + selectRoomPosition + "\nrooms:" + rooms);
            } else {
                DebugLog.getCommAlt().warn("selectRoomPosition:" + selectRoomPosition + ",rooms:" + rooms);
            }
        }
        setRoomName(roomName);
    }

    /**
     * Only calls the base class; this fragment refreshes itself through its presenter and event
     * handlers, not through this hook.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status bar is made transparent again on every resume, because other screens may have
        // changed its colour.
        StatusBarHelper.setStatusBarColor(getActivity(), getActivity().getResources().getColor(R.color.tran), false);

        if (titleView != null && StatusBarHelper.supportsStatusBarTint()) {
            // Dark status icons are chosen when the title background is more than half opaque.
            // Example: alpha 128 gives 128/255 ≈ 0.502, so icons are dark; alpha 127 gives ≈
            // 0.498, so icons are light. This matches the 0.5 threshold in updateTitleAlpha.
            boolean darkMode = ((float) titleView.getBackground().getAlpha()) / 255f > 0.5f;
            StatusBarHelper.setStatusBarDarkIcon(getActivity(), darkMode);
        }

        // The first resume is skipped because onActivityCreated has just loaded the data. Later
        // resumes replay the tables queued while in the background; if "device" was not among
        // them, the default-room check still runs here, since onTablesChanged only runs it for
        // device changes.
        if (!firstResume) {
            onTablesChanged(pendingTableNames);
            if (pendingTableNames == null || !pendingTableNames.contains("device")) {
                checkDefaultRoomChange();
            }
            // Cleared after the replay so the same changes are not applied again on the next
            // resume.
            pendingTableNames.clear();
        } else {
            DebugLog.getCommAlt().debug("第一次进入此页面，不检查是否需要根据表来刷新数据");
        }
        firstResume = false;
    }

    /**
     * 检查是否需要显示默认的虚拟房间
     */
    private void checkDefaultRoomChange() {
        ThreadManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                boolean isShowDefaultRoom = RoomFloorManager.getInstance().isDefaultRoomShown(FamilyManager.getCurrentFamilyId());
                long costTime = System.currentTimeMillis() - startTime;
                DebugLog.getCommAlt().debug("isShowDefaultRoom:" + showDefaultRoom + ",isShow:" + isShowDefaultRoom + ",cost:" + costTime + " ms");
                if (showDefaultRoom != isShowDefaultRoom) {
                    EventBus.getDefault().post(new HomeViewRefreshEvent(1));
                }
            }
        });
    }

    /**
     * After the base detach, reflection sets the private mFragmentManager field declared in
     * android.app.Fragment to null on this instance. If the field is missing or cannot be written,
     * the exception is wrapped in a RuntimeException and rethrown.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // 通过反射将mFragmentManager置空
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 加载主页面数据
     */
    private void reloadHomeData() {
        DebugLog.getCommAlt().debugCaller();
        if (getFragmentManager() == null) {
            return;
        }

        if (roomManager == null) {
            roomManager = new HomeRoomPresenter(this, mAppContext);
        }
        roomManager.load();
    }

    /**
     * 判断是否需要刷新房间
     *
     * @param newRooms     新的房间列表
     * @param changedRooms 刷新的房间列表
     */
    private void refreshChangedRooms(List<Room> newRooms, List<Room> changedRooms) {
        if (CollectionUtil.isNotEmpty(changedRooms)) {
            int curPagerPos = devicesPager.getCurrentItem();
            String curRoomId = null;

            //防止出现curPagerPos>=newRooms.size()的异常情况
            if (newRooms.size() > curPagerPos) {
                Room room = newRooms.get(curPagerPos);
                if (room != null) {
                    curRoomId = room.getRoomId();
                }
            }
            for (Room changedRoom : changedRooms) {
                if (changedRoom != null) {
                    HomePagerFragment fragment = findRoomFragment(changedRoom);
                    if (fragment != null) {
                        fragment.setRoom(changedRoom);
                    }
                    if (StringUtil.isEqual(changedRoom.getRoomId(), curRoomId)) {
                        DebugLog.getSwitchLog().debug("刷新当前房间名称" + changedRoom);
                        setRoomName(RoomFloorHelper.getRoomNameOrDefault(FamilyManager.getCurrentFamilyId(), curRoomId, changedRoom.getRoomName()));
                    }
                }
            }
        }
    }

    /**
     * Shows the unread dot on the message button when the current user has any unread messages in
     * the current familyId.
     */
    private void refreshMessageHint() {
        int unreadCount = messageManager.getUnreadCount(userId, familyId);
        if (messageView != null) {
            if (unreadCount > 0) {
                messageView.setHintViewVisible(true);
            } else {
                messageView.setHintViewVisible(false);
            }
        }
    }

    /**
     * Shows the dot on the family icon when hasFamilyMessage finds pending messages in another
     * family; the time taken is logged because the check queries several sources for each family.
     */
    private void refreshFamilyMessage() {
        long startTime = System.currentTimeMillis();
        boolean hasFamilyMessage = hasFamilyMessage();
        if (familyMessage != null) {
            if (hasFamilyMessage) {
                familyMessage.setVisibility(View.VISIBLE);
            } else {
                familyMessage.setVisibility(View.GONE);
            }
        }
        DebugLog.getCommAlt().debug("Refresh family message cost " + (System.currentTimeMillis() - startTime) + " ms");
    }

    /**
     * The current family is skipped. For every other family, the first source that is true ends
     * the loop: the unread message count, the unread flag from MessageSecurityDao, and the
     * isMustShow entry of that family's security info. The method returns false only when all
     * families fail all three checks.
     */
    private boolean hasFamilyMessage() {
        List<Family> families = roomManager.getFamilies();
        MessageSecurityDao permissionChecker = new MessageSecurityDao();
        for (Family family : families) {
            String familyId = family.getFamilyId();
            if (familyId.equals(this.familyId)) {
                continue;
            }
            if (messageManager.getUnreadCount(userId, familyId) > 0) {
                return true;
            }
            if (permissionChecker.hasUnreadMessage(familyId)) {
                return true;
            }
            HashMap<String, Object> securityInfo = SecurityHelper.getSecurityInfo(familyId);
            boolean isMustShow = (Boolean) securityInfo.get("isMustShow");
            securityInfo.clear();
            if (isMustShow)
                return true;
        }
        return false;
    }

    /**
     * The order matters. refreshFamilyView runs first because, when there are several families, it
     * sets familyId, which doRefreshRooms then reads in its page-reuse check. The pages are
     * rebuilt next, and only after that does syncRoomIndex move the pager to the presenter's
     * selected room.
     */
    @Override
    public void onLoadingChanged(boolean isShowDefaultRoom) {
        DebugLog.getCommAlt().debug("HomeRefresh");
        showDefaultRoom = isShowDefaultRoom;
        refreshFamilyView();
        refreshRooms();
        syncRoomIndex();
    }

    /**
     * 是否显示家庭图标区域
     *
     * @param isDisplayRoom 是否显示
     */
    private void setRoomSwitcherVisible(boolean isDisplayRoom) {
        if (familyImageLayout != null) {
            familyImageLayout.setVisibility(isDisplayRoom ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 刷新顶部家庭信息
     */
    public void refreshFamilyView() {
        final List<Family> families = roomManager.getFamilies();
        if (families.size() == 1) {
            setRoomSwitcherVisible(false);
            if (familyPopup != null) {
                familyPopup.dismiss();
            }
        } else {
            setRoomSwitcherVisible(true);
            int selectFamilyPosition = roomManager.getSelectedFamilyPosition();
            DebugLog.getSwitchLog().debug("families:" + families + " selectFamilyPosition:" + selectFamilyPosition);
            if (!families.isEmpty() && families.size() > selectFamilyPosition) {
                Family family = families.get(selectFamilyPosition);
                familyId = family.getFamilyId();
                String pic = family.getPic();
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.display(pic, familyIcon, R.drawable.icon_house_smal);
            }
            refreshMessageHint();
            refreshFamilyMessage();
            if (familyPopup != null) {
                familyPopup.update(families, selectFamilyPosition);
            }
        }
        refreshAddDeviceButton();
    }

    /**
     * 根据权限是否显示添加设备按钮
     */
    private void refreshAddDeviceButton() {
        boolean isAdmin = FamilyManager.isCurrentFamilyAdmin();
        addDeviceImageView.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
    }

    /**
     * 切换家庭
     *
     * @param familyId 家庭ID
     */
    public void switchFamily(String familyId) {
        DebugLog.getCommAlt().debug("Switch familyId to " + familyId);
        loginParam.familyId = familyId;
        loginHelper.addLoginListener(this);
        loginHelper.login(loginParam);
    }

    /**
     * 重新刷新家庭
     *
     * @param family 家庭对象
     */
    public void onFamilySwitched(Family family) {
        setControlProgressVisible(false, false);
        if (isAdded()) {
            this.familyId = family.getFamilyId();
            DebugLog.getSwitchLog().debug("onSwitchFamily family:" + family);
            if (isVisible()) {
                String pic = family.getPic();
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.display(pic, familyIcon, R.drawable.icon_house_smal);
                imageLoader.display(pic, familyTipsIcon, R.drawable.icon_house_smal);
                String tips = getString(R.string.family_switch_result);
                tips = String.format(tips, family.getFamilyName());
                familyTipsText.setText(tips);
                familyTips.setVisibility(View.VISIBLE);
                if (StatusBarHelper.supportsStatusBarTint()) {
                    int statusBarHeight = LanguageUtil.getStatusBarHeight(getActivity());
                    familyTips.setPadding(0, statusBarHeight, 0, 0);
                }
                Animation anim = AnimationUtils.loadAnimation(mAppContext, R.anim.top_2_bottom_in);
                familyTips.startAnimation(anim);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Schedules the hide only if the banner is still visible when the slide-in
                        // ends; onStop may already have hidden it. The banner stays 500 ms, then
                        // is set to GONE and plays the slide-out animation.
                        if (familyTips.getVisibility() == View.VISIBLE) {
                            familyTips.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    familyTips.setVisibility(View.GONE);
                                    Animation hideAnim = AnimationUtils.loadAnimation(mAppContext, R.anim.top_2_bottom_out);
                                    familyTips.startAnimation(hideAnim);
                                }
                            }, 500);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                refreshFamilyMessage();
            }
            refreshMessageHint();
            refreshAddDeviceButton();
        }
    }

    @Override
    public void refreshRooms() {
        doRefreshRooms();
    }

    /**
     * 刷新房间数据。
     */
    private void doRefreshRooms() {
        Activity activity = getActivity();
        if (activity == null) {
            DebugLog.getCommAlt().warn("activity is destroyed.");
            return;
        }
        long startTime = System.currentTimeMillis();
        List<Room> rooms = roomManager.getRooms();
        DebugLog.getCommAlt().debug("HomeRefresh" + "-do refresh" + rooms);
        int selectRoomPosition = roomManager.getSelectedRoomPosition();
        String defaultRoomBgImagePath = RoomImageUtil.getDefaultImagePath(RoomImageUtil.ImageType.ROOM_BG);
        defaultRoomBgImagePath = "file://" + defaultRoomBgImagePath;
        if (CollectionUtil.isEmpty(rooms)) {
            DebugLog.getCommAlt().warn("Room is empty.");
            setRoomName("");
            DebugLog.getCommAlt().warn("没有房间，显示默认房间图片.roomImagePath:" + defaultRoomBgImagePath);
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayLoading(defaultRoomBgImagePath, defaultBackground);
            // With no rooms there is no scrolled content, so the title goes fully transparent with
            // light status icons.
            titleView.getBackground().setAlpha(0);
            StatusBarHelper.setStatusBarDarkIcon(getActivity(), false);
            if (FamilyManager.isCurrentFamilyAdmin()) {
                scanQRCodeLayout.setVisibility(View.VISIBLE);
                // A null sAppSetting counts as scanning enabled; only getScanBarEnable() == 0
                // turns it off. The scan text also requires a Chinese locale; in every other case
                // the button offers the add-device list. onClick applies the same rule when
                // choosing the screen to open.
                boolean enableScan = ViHomeApplication.sAppSetting == null || ViHomeApplication.sAppSetting.getScanBarEnable() != 0;
                if (LanguageUtil.isChinese() && enableScan) {
                    scanQRCodeText.setText(R.string.qr_scanning_device);
                    DebugLog.getViewLog().debug("qr_scanning_device");
                } else {
                    scanQRCodeText.setText(R.string.device_add);
                    DebugLog.getViewLog().debug("device_add");
                }

            } else {
                scanQRCodeLayout.setVisibility(View.GONE);
            }
            devicesPager.setVisibility(View.GONE);
        } else {
            scanQRCodeLayout.setVisibility(View.GONE);
            devicesPager.setVisibility(View.VISIBLE);
            int curItem = devicesPager.getCurrentItem();
            DebugLog.getCommAlt().debug(String.format("curItem:%d,selectRoomPosition:%d", curItem, selectRoomPosition));

            showRoomName(selectRoomPosition);

            List<Fragment> fragments = new ArrayList<Fragment>();
            // On the first build there are no pages to reuse, so the lookup is skipped and every
            // room gets a new page.
            boolean emptyFragments = CollectionUtil.isEmpty(pagerFragments);
            for (int i = 0; i < rooms.size(); i++) {
                Room room = rooms.get(i);
                HomePagerFragment fragment = null;
                if (!emptyFragments) {
                    fragment = findRoomFragment(room);
                    // Reuse is refused in one case only: the view was reused, this is room 0, and
                    // the pager sits at index 0, which is also the selected position. Then the
                    // page is rebuilt if its room does not belong to familyId. Example: curItem 0
                    // and selectRoomPosition 0 check room 0; curItem 2 and selectRoomPosition 2
                    // keep the page.
                    if (!freshlyCreated && fragment != null) {
                        if (i == 0 && curItem == selectRoomPosition) {
                            if (i == curItem) {
                                if (!ObjectUtils.isRoomOfFamily(room, this.familyId)) {
                                    fragment = null;
                                }
                            }
                        }
                    }
                }
                // A new page gets all callbacks plus the shared progress controller, control
                // listener and controlling-device set, and also receives the room as the
                // serialized "room" argument.
                if (fragment == null) {
                    DebugLog.getKDebug().warn("fragment is null." + "room:" + room);
                    fragment = new HomePagerFragment();
                    fragment.setScrollCallback(this);
                    fragment.setCameraChangeCallback(this);
                    fragment.setEmptyCallback(this);
                    fragment.setLongClickListener(this);
                    fragment.setProgressController(progressController);
                    fragment.setDeviceControl(deviceControlListener, controllingDevices);
                    Bundle args = new Bundle();
                    args.putSerializable("room", room);
                    fragment.setArguments(args);
                }
                // Called for reused pages as well, so each page holds the latest Room object from
                // the presenter.
                fragment.setRoom(room);
                fragments.add(fragment);
                DebugLog.getKDebug().info("fragment:" + fragment + ",room:" + room);
            }
            pagerFragments = fragments;
            if (getActivity() != null) {
                // The adapter is created once with the FragmentManager and later only receives the
                // new list, so the pager keeps the same adapter instance.
                if (pagerAdapter == null) {
                    pagerAdapter = new HomePagerAdapter(getFragmentManager(), fragments);
                    devicesPager.setAdapter(pagerAdapter);
                } else {
                    pagerAdapter.updateFragments(fragments);
                }
                //刷新完房间后回收旧图
                if (defaultBackground != null) {
                    // Once room pages exist, the default background is removed from its view and
                    // its cached image is evicted, so it does not keep using memory behind the
                    // pages.
                    defaultBackground.setImageDrawable(null);
                    defaultBackground.setImageBitmap(null);
                    defaultBackground.destroyDrawingCache();
                }
                ImageLoader.getInstance().removeFromMemory(defaultRoomBgImagePath);
            }
        }
        //设置过房间名称才显示箭头提示
        if (roomManager.hasMultipleRooms() && !TextUtils.isEmpty(roomTextView.getText())) {
            roomArrow.setVisibility(View.VISIBLE);
        } else {
            roomArrow.setVisibility(View.GONE);
        }
        long costTime = System.currentTimeMillis() - startTime;
        DebugLog.getCommAlt().info("Finish refresh rooms.cost time is " + costTime + " ms");
    }

    /**
     * 查找房卡（可复用）
     *
     * @param room 要查询的房间
     * @return 如果找到，必然不为空
     */
    private HomePagerFragment findRoomFragment(Room room) {
        HomePagerFragment fragment = null;
        for (Fragment pagerFragment : pagerFragments) {
            if (pagerFragment != null && pagerFragment instanceof HomePagerFragment) {
                HomePagerFragment homePagerFragment = (HomePagerFragment) pagerFragment;
                Room pagerRoom = homePagerFragment.getRoom();
                if (pagerRoom != null) {
                    if (room != null &&
                            StringUtil.isEqualIgnoreNull(pagerRoom.getRoomId(), room.getRoomId())) {
                        fragment = homePagerFragment;
                        break;
                    }
                }
            }
        }
        return fragment;
    }

    /**
     * 同步Room索引
     */
    private void syncRoomIndex() {
        int selectRoomPosition = roomManager.getSelectedRoomPosition();
        if (devicesPager != null) {
            int curItem = devicesPager.getCurrentItem();
            if (curItem != selectRoomPosition) {
                DebugLog.getCommAlt().info("Set room index.curItem:" + curItem + ",selectRoomPosition:" + selectRoomPosition);
                onStatusChanged(selectRoomPosition);
            } else {
                DebugLog.getCommAlt().warn("Same room position,don't do switch room");
            }
        }
    }

    /**
     * Applies a room selection: sets the title and moves the pager to the room. It returns early
     * while the pager has no child views, and then the ignore flag keeps its value. Exceptions and
     * Errors are logged and not thrown, and the flag is cleared at the end of every path that does
     * not return early.
     */
    @Override
    public void onStatusChanged(int roomPosition) {
        if (!isAdded()) {
            DebugLog.getCommAlt().warn("Fragment is not added.");
        }
        try {
            int itemCount = devicesPager.getChildCount();
            if (itemCount <= 0) {
                DebugLog.getCommAlt().warn("No child pager,don't set room position");
                return;
            }
            List<Room> rooms = roomManager.getRooms();
            if (CollectionUtil.isNotEmpty(rooms) && rooms.size() > roomPosition) {
                Room room = rooms.get(roomPosition);
                DebugLog.getSwitchLog().debug("Switch room to position " + roomPosition + ",childCount:" + itemCount + ",room:" + room);
                setRoomName(RoomFloorHelper.getRoomNameOrDefault(FamilyManager.getCurrentFamilyId(),
                        room.getRoomId(), room.getRoomName()));
                //有子pager时，如果当前选中的pager不是selectRoomPosition对应的子pager，则需要设置Viewpager的索引
                if (devicesPager.getCurrentItem() != roomPosition) {
                    // setCurrentItem with smooth scrolling triggers onPageSelected, which reports
                    // the change back to the presenter unless ignoreRoomPositionChanged is set.
                    devicesPager.setCurrentItem(roomPosition, true);
                } else {
                    DebugLog.getCommAlt().debug("Same room position,don't set viewpager position");
                }
                // Puts the neighbouring backgrounds where the onPageScrolled parallax leaves them
                // at rest. Example: on a 1080 px wide screen, the next page is offset +540 and the
                // previous page −540, while the selected page has its scroll state reset.
                if (roomPosition < pagerFragments.size()) {
                    HomePagerFragment pageFragment = (HomePagerFragment) pagerFragments.get(roomPosition);
                    pageFragment.updateScrollState(false);
                }
                if (roomPosition + 1 < pagerFragments.size()) {
                    HomePagerFragment pageFragment = (HomePagerFragment) pagerFragments.get(roomPosition + 1);
                    pageFragment.scrollRoomBackground(getResources().getDisplayMetrics().widthPixels / 2);
                }
                if (roomPosition > 0) {
                    if ((roomPosition - 1) < pagerFragments.size()) {
                        HomePagerFragment pageFragment = (HomePagerFragment) pagerFragments.get(roomPosition - 1);
                        pageFragment.scrollRoomBackground(-getResources().getDisplayMetrics().widthPixels / 2);
                    }
                }
            } else {
                DebugLog.getCommAlt().warn("房间数量与要切换到的房间下标不符，不做任何处理");
            }
        } catch (Exception e) {
            DebugLog.getCommAlt().errorTrace(e);
        } catch (Error e) {
            DebugLog.getCommAlt().error(e);
        }
        ignoreRoomPositionChanged = false;
    }

    /**
     * 设置房间名
     *
     * @param roomName 房间名称
     */
    private void setRoomName(String roomName) {
        int textWidth = (int) (roomTextView.getPaint().measureText(roomName) + getResources().getDimension(R.dimen.padding_x4));
        int screenSize[] = LanguageUtil.getScreenSize(getActivity());
        int titleWidth = screenSize[0];
        roomArrow.measure(0, 0);
        int arrowWidth = (int) ((roomArrowWidth + getResources().getDimension(R.dimen.margin_x2)));
        float centerTitleWidthRatio;
        // Administrators also see the add-device button on the right, so less width is left for
        // the centred title.
        if (FamilyManager.isCurrentFamilyAdmin()) //管理员时标题区域较窄
            centerTitleWidthRatio = 0.46f;
        else
            centerTitleWidthRatio = 0.64f;
        int maxTextWidth = (int) (titleWidth * centerTitleWidthRatio);

        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) titleCenterLayout.getLayoutParams();
        relativeLayoutParams.width = maxTextWidth;
        relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleCenterLayout.setLayoutParams(relativeLayoutParams);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) roomTextView.getLayoutParams();
        if (maxTextWidth - arrowWidth - loadIconWidth >= textWidth) {
            layoutParams.width = textWidth;
        } else {
            layoutParams.width = maxTextWidth - arrowWidth - loadIconWidth;
        }
        roomTextView.setLayoutParams(layoutParams);
        roomTextView.setText(roomName);
    }

    /**
     * 房间设备信息刷新通知
     *
     * @param roomPosition 更改的房间在列表中的position
     */
    @Override
    public void onItemChanged(int roomPosition) {
        if (roomPosition < pagerFragments.size()) {
            List<Room> rooms = roomManager.getRooms();
            Room room = rooms.get(roomPosition);
            HomePagerFragment pageFragment = (HomePagerFragment) pagerFragments.get(roomPosition);
            pageFragment.updateRoomBackground(room);
        }
    }

    /**
     * Parallax while swiping: the current page's background moves at half the finger offset and
     * the next page's background slides in from half a screen away. Example with a 1080 px screen
     * and an offset of 400: current −200, next (1080−400)/2 = 340, which reaches 0 when the swipe
     * ends.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (isAdded()) {
            HomePagerFragment pageFragment = (HomePagerFragment) pagerFragments.get(position);
            pageFragment.scrollRoomBackground(-positionOffsetPixels / 2);
            if (position + 1 < pagerFragments.size()) {
                HomePagerFragment nextPageFragment = (HomePagerFragment) pagerFragments.get(position + 1);
                nextPageFragment.scrollRoomBackground((getResources().getDisplayMetrics().widthPixels - positionOffsetPixels) / 2);
            }
        }
    }

    /**
     * When the ignore flag is set, one selection is used up and cleared without informing the
     * presenter, because that selection was caused by the code itself. A selection made by the
     * user updates the presenter, stops other camera video when there are exactly two pages, and
     * frees distant room images.
     */
    @Override
    public void onPageSelected(int position) {
        DebugLog.getCommAlt().debug("position:" + position + ",isIgnoreRoomPositionChanged:" + ignoreRoomPositionChanged);
        if (ignoreRoomPositionChanged) {
            ignoreRoomPositionChanged = false;
        } else {
            //用户滑动切换房间
            roomManager.selectRoom(position);
            //pagerFragments中只有两个界面时，停止另外的摄像头播放
            try {
                if (pagerFragments != null && pagerFragments.size() == 2) {
                    DriftCameraView.stopOtherVideo();
                }
            } catch (Exception ex) {
                DebugLog.getComm().errorTrace(ex);
            }
            releaseRoomImages(position);
        }
    }

    /**
     * 释放房间图片
     *
     * @param selectedPosition 选中的房间下标
     */
    private void releaseRoomImages(int selectedPosition) {
        List<Room> list = roomManager.getRooms();
        DebugLog.getCommAlt().debug("Release room image memory---------------------------Start." + "selectedPosition:" + selectedPosition);
        if (list.size() > selectedPosition) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                if (!(i >= (selectedPosition - 1) && i <= (selectedPosition + 1))) {
                    Room room = list.get(i);
                    String roomImgUrl = RoomImageUtil.getRoomImagePath(ViHomeApplication.getContext(), room.getRoomType(), room.getImgUrl(), RoomImageUtil.ImageType.ROOM_BG);

                    ImageLoader.getInstance().removeFromMemory(roomImgUrl);
                    DebugLog.getCommAlt().debug("Release imgUrl:" + roomImgUrl);
                }
            }
        }
        DebugLog.getCommAlt().debug("Release room image memory---------------------------End");
    }

    /**
     * Empty on purpose; only the page selection and scroll offsets are used.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 保存默认房间
     */
    public void saveDefaultRoom() {
        Room defaultRoom = RoomDao.getInstance().getFloorRoom(familyId);
        if (defaultRoom != null) {
            RoomStore.saveRoomForFamily(mAppContext, userId, familyId, defaultRoom.getRoomId());
        }
    }

    /**
     * 房间背景图滑动
     *
     * @param room    房间对象
     * @param scrollY 滑动高度
     */
    @Override
    public void onRoomScrolled(Room room, int scrollY) {
        //考虑到viewpager的缓存策略，滑动时有可能A房间处于可视状态，但B房间也会滑动，所以接收到回调后需要判断当前可视的房间和设置滑动的房间是否相同
        List<Room> rooms = roomManager.getRooms();
        int curItem = devicesPager.getCurrentItem();
        if (rooms != null && rooms.size() > curItem && rooms.get(curItem).getRoomId().equals(room.getRoomId())) {
            float alpha = 0f;
            Activity activity = getActivity();
            if (activity != null) {
                int actionBarHeight = getResources().getDimensionPixelSize(R.dimen.bar_height);
                if (scrollY < actionBarHeight) {
                    alpha = 0;
                } else {
                    if (scrollY > actionBarHeight * 5) {
                        scrollY = actionBarHeight * 5;
                    }
                    alpha = (scrollY - actionBarHeight) * 1f / (actionBarHeight * 4);
                }
                updateTitleAlpha(alpha);
                roomArrow.clearAnimation();
            } else {
                DebugLog.getCommAlt().error("activity is not attached");
            }
        } else {
            DebugLog.getCommAlt().warn("Don't scroll room to " + scrollY);
        }
    }

    /**
     * 更新标题透明值
     *
     * @param alpha 标题透明值
     */
    private void updateTitleAlpha(float alpha) {
        titleView.getBackground().setAlpha((int) (alpha * 255));
        boolean darkMode = alpha > 0.5f;
        if (darkMode) {
            if (!titleDarkMode) {
                StatusBarHelper.setStatusBarDarkIcon(getActivity(), true);
            }
            titleDarkMode = true;
        } else {
            if (titleDarkMode) {
                StatusBarHelper.setStatusBarDarkIcon(getActivity(), false);
            }
            titleDarkMode = false;
        }
        Activity activity = getActivity();
        if (activity != null) {
            roomTextView.setTextColor(activity.getResources().getColor(darkMode ? R.color.black : R.color.white));
            roomTextView.setAlpha(darkMode ? alpha : 1 - alpha);
            roomArrow.setImageResource(darkMode ? R.drawable.nav_down_black : R.drawable.nav_down_white);
            messageView.setImageViewRes(darkMode ? R.drawable.nav_message : R.drawable.nav_message_w);

            messageView.setAlpha(darkMode ? alpha : 1 - alpha);
            addDeviceImageView.setImageResource(darkMode ? R.drawable.nav_add : R.drawable.nav_add_w);
            addDeviceImageView.setAlpha(darkMode ? alpha : 1 - alpha);

            //动态处理drawable
            Drawable drawable = activity.getResources().getDrawable(darkMode ? R.drawable.my_progressbar : R.drawable.my_progressbar_white);
            ProgressBar progressBarView = progressController.progressBar;
            if (progressBarView != null) {
                drawable.setBounds(0, 0, progressBarView.getWidth(), progressBarView.getHeight());
                progressBarView.setIndeterminateDrawable(drawable);
            }
        }
    }

    /**
     * 房间切换了摄像头
     *
     * @param room           房间对象
     * @param currentCamera 切换的摄像头设备
     */
    @Override
    public void onCameraChanged(Room room, Device currentCamera) {
        //考虑到viewpager的缓存策略，滑动时有可能A房间处于可视状态，但B房间也会滑动，所以接收到回调后需要判断当前可视的房间和设置滑动的房间是否相同
        List<Room> rooms = roomManager.getRooms();
        int curItem = devicesPager.getCurrentItem();
        if (rooms != null && rooms.size() > curItem && rooms.get(curItem).getRoomId().equals(room.getRoomId())) {
            DebugLog.getKDebug().debug(currentCamera);
            if (currentCamera != null) {
                updateTitleAlpha(0);
            }
        }
    }

    /**
     * A room page with no devices has nothing to scroll, so the title is reset to transparent.
     */
    @Override
    public void onEmptyChanged(boolean isEmptyDevice) {
        DebugLog.getCommAlt().debug("isEmptyDevice:" + isEmptyDevice);
        if (isEmptyDevice) {
            updateTitleAlpha(0);
        }
    }

    /**
     * 设置进度条显示或者隐藏
     *
     * @param visible 显示或隐藏
     * @param delay   是否延时
     */
    public void setControlProgressVisible(boolean visible, boolean delay) {
        if (progressController != null) {
            try {
                if (visible) {
                    progressController.setVisibility(View.VISIBLE);
                } else {
                    progressController.setVisibility(View.GONE, delay);
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            } catch (Error e) {
                e.printStackTrace();
            }
        } else {
            DebugLog.getCommAlt().warn("homeControlProgressBar is null");
        }
    }

    /**
     * Does nothing on later calls, so the fragment keeps one control callback and one device set.
     * When a result arrives, the progress bar is hidden and the device is removed from the
     * in-progress set; a non-zero error code is shown as a toast.
     */
    private void initControllers() {
        if (deviceControlListener == null) {
            deviceControlListener = new DeviceControl(mAppContext) {

                @Override
                public void onControlDeviceResult(String serial, String deviceId, int errorCode) {
                    setControlProgressVisible(false, false);
                    if (controllingDevices != null) {
                        DebugLog.getEventLog().debug("controllingDevices size=" + controllingDevices.size());
                        controllingDevices.remove(deviceId);
                    }
                    if (errorCode != 0) {
                        ToastUtil.showErrorCode(errorCode);
                    }
                }
            };
            deviceControlListener.setForAllDevice(true);
        }
        if (controllingDevices == null) {
            controllingDevices = new HashSet<String>();
        }
    }

    /**
     * Rapid repeated taps are dropped by ClickUtil before any action runs.
     */
    @Override
    public void onClick(View view) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.messageImageView:
                messageView.setHintViewVisible(false);
                Intent messageIntent = new Intent(context, CommonMessageActivity.class);
                startActivity(messageIntent);
                break;
            case R.id.addDeviceImageView:
                DeviceAddTracker.track();
                Intent addDeviceIntent = new Intent(context, DeviceAddListActivity.class);
                startActivity(addDeviceIntent);
                break;
            case R.id.familyIcon:
                showFamilyPopup();
                break;
            // Opens the room picker only when there is more than one room. The room at the pager's
            // index is passed, or null if the index and list disagree. The result returns to
            // onActivityResult with request code 1.
            case R.id.selectRoomLayout:
                if (roomManager.hasMultipleRooms()) {
                    int curPagerPostion = devicesPager.getCurrentItem();
                    List<Room> roomList = roomManager.getRooms();
                    Room curRoom = null;
                    if (roomList == null || roomList.isEmpty()) {
                        DebugLog.getCommAlt().error("没有房间");
                    }
                    if (roomList != null && curPagerPostion < roomList.size()) {
                        curRoom = roomList.get(curPagerPostion);
                    } else {
                        DebugLog.getCommAlt().error("房间数量跟viewpager对应的position不匹配");
                    }
                    Intent selectRoomIntent = new Intent(context, SelectRoomActivity.class);
                    selectRoomIntent.putExtra("it_room", curRoom);
                    startActivityForResult(selectRoomIntent, 1);
                    getActivity().overridePendingTransition(R.anim.top_2_bottom_in, 0);
                    if (roomArrow.getVisibility() == View.VISIBLE) {
                        roomArrow.startAnimation(rotateInAnimation);
                    }
                }
                break;
            case R.id.scanQRCodeAddDeviceText:
                //扫一扫
                DeviceAddTracker.track();
                // The QR scanner is started through the activity with request code 30, so its
                // result goes to the activity's onActivityResult and not this fragment's. When
                // scanning is not allowed, the add-device list opens.
                Intent intent;
                boolean enableScan = LanguageUtil.isChinese()
                        && (ViHomeApplication.sAppSetting == null || ViHomeApplication.sAppSetting.getScanBarEnable() != 0);
                if (enableScan) {
                    intent = new Intent(getActivity(), CaptureActivity.class);
                    getActivity().startActivityForResult(intent, 30);
                } else {
                    intent = new Intent(context, DeviceAddListActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示家庭切换的弹窗
     */
    private void showFamilyPopup() {
        if (familyPopup == null) {
            familyPopup = new FamilyPopup(context, roomManager.getFamilies(),
                    roomManager.getSelectedFamilyPosition());
            familyPopup.setOnItemClickListener(new FamilyPopup.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The clicked row's Family comes from its view tag, or else from the popup by
                    // position. A switch starts only when that family differs from the current
                    // one; choosing the current family just logs.
                    Family selectedFamily = null;
                    Object tag = view.getTag(R.id.tag_family);
                    if (tag != null && tag instanceof Family) {
                        selectedFamily = (Family) tag;
                    } else {
                        DebugLog.getCommAlt().warn("Could not get family object from tag");
                        selectedFamily = familyPopup.getFamily(position);
                    }

                    if (selectedFamily != null) {
                        String selectFamilyId = selectedFamily.getFamilyId();
                        String curFamilyId = FamilyManager.getCurrentFamilyId();
                        if (!StringUtil.isEqual(selectFamilyId, curFamilyId)) {
                            setControlProgressVisible(true, false);
                            DebugLog.getCommAlt().debug("Switch family to " + selectedFamily);
                            switchFamily(selectedFamily.getFamilyId());
                        } else {
                            DebugLog.getCommAlt().error("position:" + position + ",selectPosition:" + roomManager.getSelectedFamilyPosition() + ",selectedFamily:" + selectedFamily);
                        }
                    } else {
                        DebugLog.getCommAlt().warn("Selected family is null." + "position:" + position);
                    }
                }
            });
        } else {
            familyPopup.update(roomManager.getFamilies(), roomManager.getSelectedFamilyPosition());
        }
        String familyId = FamilyManager.getCurrentFamilyId();
        Family family = FamilyDao.getInstance().findById(familyId);
        familyPopup.show(family, familyMessage != null && familyMessage.getVisibility() == View.VISIBLE);
    }

    /**
     * The listener is removed first, so that later logins do not call back here. Result 0 counts
     * as success only if the new current family is found in FamilyDao. On success the user message
     * query is sent, the family UI is switched, and MainActivity refreshes hub upgrade, scenes and
     * security. Known error codes get their own toast; any other failure shows the generic
     * switch-failure message.
     */
    @Override
    public void onLoginResult(int result) {
        DebugLog.getCommAlt().debug("result:" + result);
        loginHelper.removeLoginListener(this);
        setControlProgressVisible(false, true);
        Family family = null;
        boolean success = result == 0;
        if (success) {
            String curFamilyId = FamilyManager.getCurrentFamilyId();
            family = FamilyDao.getInstance().findById(curFamilyId);
            if (family == null) {
                success = false;
                DebugLog.getCommAlt().warn("登录成功，但查询不到当前家庭信息.curFamilyId:" + curFamilyId);
            }
        }
        if (success) {
            LoginNotifier.sendQueryUserMessage(0, FamilyManager.getCurrentFamilyId());
            onFamilySwitched(family);
            Activity activity = getActivity();
            if (activity != null && activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.checkHubUpgrade();
                mainActivity.refreshSmartScene();
                mainActivity.refreshSecurityTab();
            }
        } else {
            if (ErrorCodes.isKnownError(result)) {
                ToastUtil.showErrorCode(result);
            } else {
                ToastUtil.showToastResId(R.string.family_switch_failure);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The arrow rotates back after any result, cancelled or not, matching the rotation played
        // when the picker opened.
        if (roomArrow.getVisibility() == View.VISIBLE) {
            roomArrow.startAnimation(rotateBackAnimation);
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        // Request 1 comes from the room picker; its room list and selected index,
                        // which defaults to 0, go to the presenter. Request 2 comes from the room
                        // editor; the edited room is applied at the pager's current page.
                        List<Room> rooms = (List<Room>) data.getSerializableExtra("it_rooms");
                        int selectedIndex = data.getIntExtra("it_selected_index", 0);
                        DebugLog.getCommAlt().debug("Select room." + "rooms:" + rooms + ",position:" + selectedIndex);
                        roomManager.onRoomsLoaded(rooms, selectedIndex);
                    }
                    break;
                case 2:
                    if (data != null) {
                        Room room = (Room) data.getSerializableExtra("it_room");
                        int curPage = devicesPager.getCurrentItem();
                        roomManager.updateRoom(room, curPage);
                    }
                    break;
            }
        }
    }

    /**
     * Long-pressing a room page opens the room menu when the fragment is attached; the event is
     * always consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        if (isAdded() && !isDetached()) {
            showRoomMenu();
        }
        return true;
    }

    /**
     * Without gateways, the menu offers only "change background". With gateways, an "edit common
     * scenes" item is added when any navigation tab has the view id "id|scene_default". Item
     * positions follow the array order, so position 1 exists only in the two-item menu.
     */
    private void showRoomMenu() {
        DebugLog.getCommAlt().debugCaller();
        if (CollectionUtil.isEmpty(FamilyManager.getCurrentGatewayUids())) {
            roomMenu = new ActionBottomDialog(getActivity(), new String[]{getString(R.string.home_menu_item1_change_bg_img)}, null);
        } else {
            AppNaviTabDao tabDao = new AppNaviTabDao();
            List<AppNaviTab> appNaviTabs = tabDao.getAppNaviTabs(AppConfig.AppConfig, AppUtils.getVersionCode(mAppContext));
            boolean hasSceneTab = false;
            if (!CollectionUtil.isEmpty(appNaviTabs)) {
                for (int i = 0; i < appNaviTabs.size(); i++) {
                    AppNaviTab appNaviTab = appNaviTabs.get(i);
                    if (StringUtil.isEqual(appNaviTab.getViewId(), "id|scene_default")) {
                        hasSceneTab = true;
                    }
                }
            }
            if (hasSceneTab) {
                roomMenu = new ActionBottomDialog(getActivity(), new String[]{getString(R.string.home_menu_item1_change_bg_img), getString(R.string.home_menu_item2_edit_common_scene)}, null);
            } else {
                roomMenu = new ActionBottomDialog(getActivity(), new String[]{getString(R.string.home_menu_item1_change_bg_img)}, null);
            }
        }
        roomMenu.setOnItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                roomMenu.dismiss();
                switch (position) {
                    // Opens the room editor for the room on screen with edit type 11, the family
                    // id and the from-home flag; the result comes back as request code 2.
                    case 0:
                        List<Room> rooms0 = roomManager.getRooms();
                        int curPos = devicesPager.getCurrentItem();
                        if (rooms0 != null && rooms0.size() > curPos) {
                            Intent intent = new Intent(context, AddOrModifyRoomActivity.class);
                            intent.putExtra("it_edit_type", 11);
                            intent.putExtra("family_id_key", FamilyManager.getCurrentFamilyId());
                            intent.putExtra("modify_room_from_home", true);
                            intent.putExtra("it_room", rooms0.get(curPos));
                            startActivityForResult(intent, 2);
                        }
                        break;
                    // Loads the current room's scenes through RoomScenePresenter and passes them,
                    // with the room, to the common-scene editor.
                    case 1:
                        List<Room> rooms1 = roomManager.getRooms();
                        int curPos1 = devicesPager.getCurrentItem();
                        if (rooms1 != null && rooms1.size() > curPos1) {

                            Room room = rooms1.get(curPos1);
                            RoomScenePresenter presenter = new RoomScenePresenter(getActivity());
                            List<Scene> LoadScenes = presenter.queryScenes(room.getRoomId());
                            Intent intent = new Intent(getActivity(), EditCommonSceneActivity.class);
                            intent.putExtra("room_common_scene_list", (Serializable) LoadScenes);
                            intent.putExtra("room", room);
                            startActivity(intent);
                        }
                        break;
                }
            }
        });
        // The menu cannot be cancelled by tapping outside it, and its layout animation is turned
        // off.
        roomMenu.setCancelable(false)
                .setLayoutAnimation((LayoutAnimationController) null).show();
    }

    /**
     * Hides the family-switch banner and stops its animation so it is not still showing when the
     * screen returns.
     */
    @Override
    public void onStop() {
        super.onStop();
        familyTips.setVisibility(View.GONE);
        familyTips.clearAnimation();
    }

    /**
     * Undoes the registrations from onCreate, detaches the pager and login listeners, stops
     * control-result handling and releases the presenter. After this, devicesPager, pagerFragments
     * and roomManager are null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.getLifecycleLog().info("HomeFragment destory");
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
        devicesPager.removeOnPageChangeListener(this);
        devicesPager = null;
        if (loginHelper != null) {
            loginHelper.removeLoginListener(this);
        }
        if (deviceControlListener != null) {
            deviceControlListener.stopProcessResult();
        }
        setControlProgressVisible(false, true);
        if (pagerFragments != null) {
            pagerFragments.clear();
            pagerFragments = null;
        }
        if (roomManager != null) {
            roomManager.release();
            roomManager = null;
        }
        DeviceDeletedManager.getInstance().unregisterListener(this);
    }

    /**
     * EventBus calls this on the main thread. While resumed, table changes are applied at once;
     * otherwise they are added to pendingTableNames for onResume. Events without table names are
     * ignored.
     */
    public final void onEventMainThread(ViewEvent event) {
        List<String> tableNames = event.tableNames;
        if (tableNames != null) {
            if (isResumed()) {
                DebugLog.getEventLog().debug(tableNames);
                onTablesChanged(tableNames);
            } else {
                DebugLog.getCommAlt().debug("首页-设备页面不在前台，不刷新页面，记录变化的表");
                pendingTableNames.addAll(tableNames);
            }
        }
    }

    /**
     * Table names are handled by priority. A "family" change reloads everything. For "floor" or
     * "room", RoomChangeDetector fills changedRooms: 2 means full reload, 1 means only room names
     * or backgrounds changed, and anything else means no change. Example: ["room","device"] with
     * result 1 refreshes the changed rooms and then runs the default-room check.
     */
    private void onTablesChanged(List<String> tableNames) {
        if (tableNames.contains("family")) {
            reloadHomeData();
        } else if (tableNames.contains("floor") || tableNames.contains("room")) {
            List<Room> rooms = roomManager.getRooms();
            ArrayList<Room> changedRooms = new ArrayList<Room>();
            int result = RoomChangeDetector.getInstance().checkRoomChange(rooms, changedRooms);
            if (result == 2) {
                reloadHomeData();
            } else if (result == 1) {
                // 房间背景图、房间名称变化了，但是不需要刷新设备列表
                refreshChangedRooms(rooms, changedRooms);
            } else {
                DebugLog.getCommAlt().debug("楼层房间数据没有变化，不刷新页面");
            }
            if (result != 2 && tableNames.contains("device")) {
                checkDefaultRoomChange();
            }
        } else if (tableNames.contains("device")) {
            checkDefaultRoomChange();
        }
    }

    /**
     * Change types 1 and 2 and any unknown type reload the whole screen, type 3 refreshes only the
     * two message dots, and type 4 saves the default room before reloading. Null events are
     * ignored.
     */
    public final void onEventMainThread(HomeViewRefreshEvent event) {
        if (event != null) {
            DebugLog.getEventLog().debug(event);
            switch (event.getChangeType()) {
                case 1:
                case 2:
                    reloadHomeData();
                    break;
                case 3:
                    refreshMessageHint();
                    refreshFamilyMessage();
                    break;
                case 4:
                    saveDefaultRoom();
                    reloadHomeData();
                    break;
                default:
                    reloadHomeData();
                    break;
            }
        }
    }

    /**
     * Deleting a device can change whether the default room should be shown, so the background
     * check runs; it posts a reload only if the result differs.
     */
    @Override
    public void onDeviceDeleted(String serial, String deviceId) {
        checkDefaultRoomChange();
    }
}
