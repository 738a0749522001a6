/*
 * Hosts one room's page on the home screen: a two-column device grid whose header holds a
 * four-column scene grid and an energy-alarm label, a full-screen room background, and a drifting
 * camera view. Two presenters feed it: RoomDevicePresenter calls back into onDevicesLoaded, and
 * RoomScenePresenter into onSceneItemsLoaded. EventBus database-change events refresh the page, or
 * are queued in pendingTableNames while the page is hidden and replayed in onResume. Whether the
 * camera drifts (cameraDrifting, backed by HomeDriftPrefs) changes the scene grid size, the list
 * padding, where the alarm count is shown, and whether scroll offsets are reported to the host.
 * Callers must set the long-click listener, device control and callbacks before the view is first
 * created.
 */
package com.zenlavex.homemate.device.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.common.BaseFragment;
import com.zenlavex.homemate.common.appwidget.WidgetUpdateEvent;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.RoomDao;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.device.home.adapter.HeaderAndFooterWrapper;
import com.zenlavex.homemate.device.home.contract.RoomDeviceView;
import com.zenlavex.homemate.device.home.fastcontrol.AcPanelFastControlFragment;
import com.zenlavex.homemate.device.home.fastcontrol.BaseFastControlFragment;
import com.zenlavex.homemate.device.home.fastcontrol.ClotheShorseFastControlFragment;
import com.zenlavex.homemate.device.home.fastcontrol.FastControlCallback;
import com.zenlavex.homemate.device.home.fastcontrol.VrvFastControlFragment;
import com.zenlavex.homemate.device.home.fastcontrol.curtain.PercentCurtainFastControlFragment;
import com.zenlavex.homemate.device.home.fastcontrol.floorheat.FloorHeatFastControlFragment;
import com.zenlavex.homemate.device.home.fastcontrol.hopemusic.HopeMusicFastControlFragment;
import com.zenlavex.homemate.device.home.fastcontrol.magiccube.MagicCubeAcFastControlFragment;
import com.zenlavex.homemate.device.home.fastcontrol.magiccube.MagicCubeFanFastControlFragment;
import com.zenlavex.homemate.device.manage.add.DeviceAddListActivity;
import com.zenlavex.homemate.device.music.MusicFastControlFragment;
import com.zenlavex.homemate.device.statistics.DeviceAddTracker;
import com.zenlavex.homemate.device.xinfeng.XinFengPanelFragment;
import com.zenlavex.homemate.event.DeviceStateChangedEvent;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.image.ImageLoader;
import com.zenlavex.homemate.model.control.DeviceControl;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.HomeDriftPrefs;
import com.zenlavex.homemate.roomfloor.util.RoomImageUtil;
import com.zenlavex.homemate.scenelinkage.SceneItemInfo;
import com.zenlavex.homemate.scenelinkage.swipe.RangeDragCallback;
import com.zenlavex.homemate.scenelinkage.swipe.RecyclerItemTouchListener;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.DensityUtil;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.StatusBarHelper;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.util.VibratorUtil;
import com.zenlavex.homemate.view.custom.DriftCameraView;
import com.zenlavex.homemate.view.custom.WrapContentGridLayoutManager;
import com.zenlavex.homemate.view.custom.decoration.DividerGridItemDecoration;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 房间
 */
public class HomePagerFragment extends BaseFragment implements RoomDeviceView, FastControlCallback, SceneListCallback, RangeDragCallback.ItemActionListener, RangeDragCallback.ClearViewListener {

    /**
     * 滑动时的回调
     */
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Starts drags on long press inside the drag range, and turns taps on empty grid space into
     * the host's long-click action; removed again in onDestroy.
     */
    private RecyclerItemTouchListener dragTouchListener;
    /**
     * Spacing decoration for the device grid, built from margin_9dp; kept so onDestroy can remove
     * exactly this instance.
     */
    private GridSpacingDecoration gridDecoration;

    /**
     * Told only when the drift state actually flips in refreshCameraDrift, not on every camera
     * refresh.
     */
    private CameraChangeListener cameraChangeCallback;
    /**
     * Receives true when the device grid is hidden because the room and family have no devices,
     * and false when the grid is shown.
     */
    private EmptyListener emptyCallback;

    /**
     * Built once in onActivityCreated on the first view creation, released and nulled in
     * onDestroy; most refresh paths check it for null first.
     */
    private RoomDevicePresenter devicePresenter;
    /**
     * Scene loader for this room; refreshRoomScenes does nothing until this and room are both set.
     */
    private RoomScenePresenter sceneRoomPresenter;

    /**
     * Host listener for vertical scroll offsets; updateScrollState only uses it while the camera
     * is not drifting.
     */
    private RoomScrollListener scrollCallback;

    /**
     * 是否已经添加了header view
     */

    private boolean headerAdded = false;
    /**
     * Device grid with two spans; position 0 is the header view once the wrapper adapter exists.
     */
    private RecyclerView deviceRecyclerView;
    /**
     * Holds the adapter-position range [start, end] in which items may be dragged; onDevicesLoaded
     * recomputes it after every load.
     */
    private RangeDragCallback deviceDragCallback;
    /**
     * Drags are started by hand from dragTouchListener, so a long press outside the range never
     * starts one.
     */
    private ItemTouchHelper deviceTouchHelper;
    /**
     * 若有长按进入排序，则绑定进入排序的长按事件到该View上
     */
    private View rootView;

    /**
     * Read at two different times: the header, grid and root views copy the current value once
     * when the view is first built, while the empty-space handlers read the field at tap time, so
     * set it before the first onCreateView.
     */
    private View.OnLongClickListener longClickListener;


    /**
     * Comes from the "room" argument and is then reloaded from RoomDao by id; it can stay null, in
     * which case scenes are never loaded.
     */
    private Room room;
    /**
     * At most one quick-control dialog at a time; showFastControl checks this before it creates
     * another.
     */
    private BaseFastControlFragment fastControlFragment;
    /**
     * Receives positions forwarded by forwardPosition; onDeviceChanged always forwards 0.
     */
    private RoomPositionCallback callback;

    /**
     * Held until onActivityCreated passes both values to the device presenter, so setDeviceControl
     * must be called before that point to take effect.
     */
    private DeviceControl deviceControl;
    private Set<String> controllers;
    /**
     * Add-device prompt shown instead of the grid when nothing is loaded; while it is visible
     * getScrollOffset reports 0.
     */
    private View addDeviceLayout;
    private TextView addDeviceText;
    /**
     * Camera currently selected for this page; its id is the key for the drift preference read in
     * refreshCameraDrift.
     */
    private Device cameraDevice;
    /**
     * Floating camera view; also shows the alarm count while drifting, and is nulled in onDestroy.
     */
    private DriftCameraView cameraDriftView;
    private TextView energyRemindText;
    /**
     * Wraps DeviceListAdapter and puts headerView at position 0; created on the first non-empty
     * load and nulled in onDestroy.
     */
    private HeaderAndFooterWrapper headerAndFooterAdapter;
    private View headerView;

    /**
     * Created on the first non-empty scene list and reused after that, so its decorations and
     * touch helper are only added once.
     */
    private SceneItemAdapter sceneAdapter;
    /**
     * Created together with sceneAdapter; its RangeDragCallback reports item clears back to
     * onViewCleared.
     */
    private ItemTouchHelper sceneTouchHelper;
    private RecyclerView sceneRecyclerView;
    private String roomName;
    /**
     * Starts true and is updated on every scene load; refreshCameraDrift uses it to size the scene
     * grid.
     */
    private boolean hasScene = true;
    /**
     * Starts true, so before a camera is chosen the first padding pass treats the page as drifting
     * and gives the list no top padding.
     */
    private boolean cameraDrifting = true;
    private ImageView roomBackground;

    /**
     * True only when onCreateView inflated a new root, which tells onActivityCreated whether to
     * build the presenters or just refresh.
     */
    private boolean firstCreate = false;
    /**
     * 当前页面不可见时记录变化的表
     *
     * @see #handleTableChanges(List)
     */
    private List<String> pendingTableNames = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreations and is only built when it is null, which
        // happens on first creation or after onDestroy has cleared it.
        if (rootView == null) {
            firstCreate = true;
            rootView = inflater.inflate(R.layout.fragment_home_pager, container, false);
            roomBackground = (ImageView) rootView.findViewById(R.id.roomBackground);
            // The header is inflated without a parent and only gets RecyclerView layout params
            // once onDevicesLoaded attaches it to the wrapper adapter.
            headerView = View.inflate(context, R.layout.fragment_home_pager_header, null);
            headerView.setOnLongClickListener(longClickListener);
            energyRemindText = (TextView) headerView.findViewById(R.id.energyRemindTextView);
            sceneRecyclerView = (RecyclerView) headerView.findViewById(R.id.gv_common_scene);
            cameraDriftView = (DriftCameraView) rootView.findViewById(R.id.view_home_camera);
            // When the user dismisses the floating camera, the camera's drift preference is
            // cleared and the room is reloaded, so the next refreshCameraDrift sees it as not
            // drifting; the list jumps to the top and reports offset 0.
            cameraDriftView.setHideCameraDriftView(new DriftCameraView.HideCameraDriftView() {
                @Override
                public void hideDriftView() {
                    DebugLog.getCommAlt().printTrace();
                    if (cameraDevice != null) {
                        DebugLog.getCommAlt().debug(cameraDevice.getDeviceName() + " drift false");
                        HomeDriftPrefs.setHomeDrift(cameraDevice.getDeviceId(), false);
                        refreshRoomDevices();
                        if (deviceRecyclerView != null) {
                            deviceRecyclerView.scrollToPosition(0);
                            updateScrollState(true);
                        }
                    }
                }
            });

            deviceRecyclerView = (RecyclerView) rootView.findViewById(R.id.deviceGridView);
            dragTouchListener = new RecyclerItemTouchListener(deviceRecyclerView) {
                @Override
                public void onItemLongClick(RecyclerView.ViewHolder vh, View childView) {
                    //开始拖拽
                    final int adapterPosition = vh.getAdapterPosition();
                    // A ViewHolder that is being removed reports position -1; that case and
                    // positions outside the range set in onDevicesLoaded (for example the header
                    // at 0) never start a drag.
                    if (adapterPosition > -1 && adapterPosition >= deviceDragCallback.getRangeStart() && adapterPosition <= deviceDragCallback.getRangeEnd()) {
                        deviceTouchHelper.startDrag(vh);
                        VibratorUtil.vibrateTap(mAppContext);
                    }
                }

                @Override
                public void onItemClick(RecyclerView.ViewHolder vh) {
                    //点击子控件

                }

                @Override
                public void onItemEmptySpaceClick() {
                    //点击空白处，也触发长按
                    if (longClickListener != null) {
                        // The listener is called with a null view, so any host listener must not
                        // rely on its View argument.
                        longClickListener.onLongClick(null);
                    }
                }
            };

            addDeviceLayout = rootView.findViewById(R.id.scanQRCodeAddDevice);
            addDeviceText = (TextView) rootView.findViewById(R.id.scanQRCodeAddDeviceText);
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Every scroll reports the new offset to the host; updateScrollState filters
                    // out the drifting and unbound cases.
                    updateScrollState(false);
                    super.onScrolled(recyclerView, dx, dy);
                }
            };

            // Two columns; GridSpacingDecoration picks its left and right insets from whether the
            // adapter position is even or odd.
            final int spanCount = 2;
            int spacing = getResources().getDimensionPixelSize(R.dimen.margin_9dp);
            gridDecoration = new GridSpacingDecoration(spacing);
            deviceRecyclerView.addItemDecoration(gridDecoration);
            deviceRecyclerView.setOnLongClickListener(longClickListener);
            deviceRecyclerView.setLayoutManager(new WrapContentGridLayoutManager(context, spanCount));
            deviceRecyclerView.addOnScrollListener(scrollListener);

            // The same callback both limits dragging to a range and sends moves to onItemMove
            // through this fragment.
            deviceDragCallback = new RangeDragCallback(this);
            deviceTouchHelper = new ItemTouchHelper(deviceDragCallback);
            deviceTouchHelper.attachToRecyclerView(deviceRecyclerView);
            deviceRecyclerView.addOnItemTouchListener(dragTouchListener);
            //设置长按点击监听
            rootView.setOnLongClickListener(longClickListener);
            // The initial padding uses the default drift value true, so the list starts with no
            // top padding until refreshCameraDrift runs.
            applyListPadding(cameraDrifting);
        } else {
            // On a recreated view with the cached root, nothing is rebuilt; onActivityCreated
            // takes its refresh-only branch instead.
            firstCreate = false;
            DebugLog.getCommAlt().warn("Don't refresh again.");
        }

        // Registration runs on every onCreateView but unregistration only in onDestroy, so a
        // recreated view registers again; greenrobot EventBus throws for a subscriber that is
        // already registered, and this catch logs it and continues.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }

        removeRootView(rootView);
        return rootView;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // A refresh from the base class only updates the alarm count, not the device or scene
        // lists.
        updateEnergyRemind();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cameraDriftView != null) {
            cameraDriftView.refreshView();
        }

        // Changes that arrived while the page was hidden are replayed here once; an empty list
        // matches no table and does nothing, and clearing afterwards stops them being replayed
        // again.
        handleTableChanges(pendingTableNames);
        pendingTableNames.clear();
    }

    /**
     * Only acts where the status bar can be tinted. The camera view always gets the status-bar
     * height as top padding, while the list gets it only when the camera is not drifting; for
     * example, with a 24px status bar and no drift, the list's top padding is 24, and while
     * drifting it is 0. The bottom padding is always main_tag_height.
     */
    private void applyListPadding(boolean isCameraDrift) {
        if (StatusBarHelper.supportsStatusBarTint()) {
            Context context = ViHomeApplication.getContext();
            if (context != null) {
                int paddingTop = PhoneInfo.getStatusBarHeight(context);
                cameraDriftView.setPadding(0, paddingTop, 0, 0);
                paddingTop = isCameraDrift ? 0 : paddingTop;
                int paddingBottom = (int) (context.getResources().getDimension(R.dimen.main_tag_height));
                deviceRecyclerView.setPadding(0, paddingTop, 0, paddingBottom);
                DebugLog.getCommAlt().debug("paddingTop:" + paddingTop + ",paddingBottom:" + paddingBottom + ",isCameraDrift:" + isCameraDrift);
            } else {
                DebugLog.getCommAlt().warn("activity is null.");
            }
        }
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DebugLog.getCommAlt().debug("mRoomName:" + roomName + ",this:" + this);

        // The first creation reads the room argument and builds both presenters; later creations
        // reuse them and only reload devices.
        if (firstCreate) {
            addDeviceText.setOnClickListener(this);
            room = (Room) getArguments().getSerializable("room");
            if (room != null) {
                // Reloading by id picks up changes made after the arguments were written; a room
                // missing from the database would leave this null.
                room = RoomDao.getInstance().getRoom(room.getRoomId());
            }
            // context and familyId are read here, so they must already be set when this runs.
            devicePresenter = new RoomDevicePresenter(this, context, room, familyId, roomName);
            // Uses whatever setDeviceControl stored earlier; both values are null if it was never
            // called.
            devicePresenter.setControllers(deviceControl, controllers);
            //重新加载房间设备
            devicePresenter.reloadDevices();

            // Uses getFragmentManager at this moment, so the fragment must already be attached.
            sceneRoomPresenter = new RoomScenePresenter(mAppContext, this, getFragmentManager());

            updateRoomBackground(room);
            if (room != null) {
                roomName = room.getRoomName();
                refreshRoomScenes();
            } else {
                // Without a room, toString gives the page a unique label for the debug logs.
                roomName = this.toString();
            }
        } else {
            if (devicePresenter != null) {
                refreshRoomDevices();
            }
        }

        // Runs on both paths, so listeners are registered again every time the activity is
        // created.
        if (devicePresenter != null) {
            devicePresenter.registerListeners();
        }

    }

    /**
     * Must be called before onActivityCreated, because the values are only passed to the presenter
     * there.
     */
    public void setDeviceControl(DeviceControl deviceControl, Set<String> controllers) {
        this.deviceControl = deviceControl;
        this.controllers = controllers;
    }

    public Room getRoom() {
        return room;
    }

    /**
     * Also updates the background image at once, but does not reload devices or scenes for the new
     * room.
     */
    public void setRoom(Room room) {
        this.room = room;
        updateRoomBackground(room);
    }

    @Override
    public void onDevicesLoaded(List<Device> devices, List<Device> otherDevices, Map<String, DeviceStatus> deviceStatusMap, boolean isRefresh) {
        DebugLog.getCommAlt().debug("devices:" + devices);
        DebugLog.getCommAlt().debug("otherDevices:" + otherDevices);
        DebugLog.getCommAlt().debug("isRefresh:" + isRefresh);
        DebugLog.getCommAlt().debug("headerAndFooterWrapper:" + headerAndFooterAdapter);
        DeviceDao deviceDao = DeviceDao.getInstance();
        // The grid stays visible when this room is empty but the family has devices elsewhere, and
        // the add prompt shows only when the family has none at all.
        if (!CollectionUtil.isEmpty(devices) || !deviceDao.hasNoDevices(familyId)) {
            addDeviceLayout.setVisibility(View.GONE);
            deviceRecyclerView.setVisibility(View.VISIBLE);

            // The wrapper and its header are built on the first load that shows the grid and are
            // reused after that; headerAdded lets updateEnergyRemind write to the header label.
            if (headerAndFooterAdapter == null) {
                DeviceListAdapter adapter = new DeviceListAdapter(context, devicePresenter);
                headerAndFooterAdapter = new HeaderAndFooterWrapper<>(adapter);
                headerAndFooterAdapter.addHeaderView(headerView);
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                headerView.setLayoutParams(layoutParams);
                headerAdded = true;
                deviceRecyclerView.setAdapter(headerAndFooterAdapter);
            }

            if (emptyCallback != null) {
                emptyCallback.onEmptyChanged(false);
            }
        } else {
            // Only the family admin sees the add prompt; other members get a blank page with no
            // prompt.
            if (FamilyManager.isCurrentFamilyAdmin()) {
                addDeviceLayout.setVisibility(View.VISIBLE);
                boolean scanBarEnable = true;
                if (ViHomeApplication.sAppSetting != null) {
                    // A missing app setting counts as enabled, and a stored value of 0 disables QR
                    // scanning.
                    scanBarEnable = ViHomeApplication.sAppSetting.getScanBarEnable() != 0;
                }
                // These conditions match onClick, so the label always names the action that a tap
                // will start.
                if (PhoneInfo.isChinese() && scanBarEnable) {
                    addDeviceText.setText(R.string.qr_scanning_device);
                    DebugLog.getDeviceAddLog().debug("mRoomName:" + roomName + ",qr_scanning_device");
                } else {
                    addDeviceText.setText(R.string.device_add);
                    DebugLog.getDeviceAddLog().debug("mRoomName:" + roomName + ",device_add");
                }
            } else {
                addDeviceLayout.setVisibility(View.GONE);
                DebugLog.getDeviceAddLog().debug("mRoomName:" + roomName + ",不是家庭管理员，不能添加设备");
            }

            deviceRecyclerView.setVisibility(View.GONE);

            if (emptyCallback != null) {
                emptyCallback.onEmptyChanged(true);
            }
        }
        updateScrollState(false);
        if (headerAndFooterAdapter != null) {
            // Example: with 1 header, 0 footers and 7 items, start is 1 and end is 7 - 0 - 1 = 6.
            // When the presenter's family device list is not empty, one more trailing item is
            // excluded, giving 1..5.
            final int start = headerAndFooterAdapter.getHeadersCount();
            int end = headerAndFooterAdapter.getItemCount() - headerAndFooterAdapter.getFootersCount() - 1;
            if (!devicePresenter.getFamilyDevices().isEmpty()) {
                end -= 1;
            }
            // The range is reset even when the grid is hidden, so it always matches the latest
            // adapter contents.
            deviceDragCallback.setRange(start, end);
            headerAndFooterAdapter.notifyDataSetChanged();
        } else {
            DebugLog.getCommAlt().warn("headerAndFooterWrapper is null.");
        }
        DebugLog.getCommAlt().debug("Inited " + roomName + " room devices");
    }

    /**
     * 重新设置按钮排序
     *
     * @param fromPosition
     * @param toPosition
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        DebugLog.getCommAlt().info("fromPosition:" + fromPosition + ",toPosition:" + toPosition);
        if (headerAndFooterAdapter == null) {
            DebugLog.getCommAlt().error("headerAndFooterWrapper is null.");
            return;
        }
        List<Device> devices = devicePresenter.getDevices();
        // Adapter positions include the header, so the header count is subtracted to get list
        // indices.
        int f = fromPosition - headerAndFooterAdapter.getHeadersCount();
        int t = toPosition - headerAndFooterAdapter.getHeadersCount();
        Device from = devices.get(f);
        // Adjacent swaps carry the dragged item to t and shift the items in between by one.
        // Example: moving from adapter position 4 to 2 with one header gives f=3 and t=1; the
        // swaps are (3,2) and (2,1), so the dragged device ends at index 1.
        if (f < t) {
            for (int i = f; i < t; i++) {
                Collections.swap(devices, i, i + 1);
            }
        } else if (f > t) {
            for (int i = f; i > t; i--) {
                Collections.swap(devices, i, i - 1);
            }
        }
        //目标position的按钮替换为原来拖动的图标
        devices.set(t, from);

        DebugLog.getCommAlt().debug("devices:" + devices);

        headerAndFooterAdapter.notifyItemMoved(fromPosition, toPosition);

        // After a move, every device's sequence is set to its 1-based index, so the saved order
        // matches what is on screen, and the ordered ids go back to the presenter.
        List<String> orderedDeviceIds = new ArrayList<>();
        for (int i = 0; i < devices.size(); i++) {
            Device device = devices.get(i);
            device.setSequence(i + 1);
            orderedDeviceIds.add(device.getDeviceId());
        }
        // The list is saved right away on each single step of a drag, not only when the drag ends.
        DeviceDao.getInstance().saveAll(devices, new String[0]);

        devicePresenter.setDeviceIds(orderedDeviceIds);
        // Lets home-screen widgets pick up the new device order.
        EventBus.getDefault().post(new WidgetUpdateEvent(0));
    }


    @Override
    public void onItemSwiped(int position) {
        DebugLog.getCommAlt().debug("position:" + position);
    }

    @Override
    public void updateEnergyRemind() {
        try {
            DeviceDao deviceDao = DeviceDao.getInstance();
            // The count is for the whole family, not only for this room.
            int remidCount = deviceDao.countAlarmDevices(familyId);
            DebugLog.getCommAlt().debug("mRoomName:" + roomName + ",remidCount:" + remidCount + ",isCameraDrift:" + cameraDrifting + ",headerIsAdd:" + headerAdded);
            // While drifting, the count is shown by the camera view; otherwise it is shown in the
            // header label.
            if (cameraDrifting) {
                energyRemindText.setVisibility(View.GONE);
                cameraDriftView.refreshEnergyLight(remidCount);
            } else {
                // The header label is only touched once the header is in the adapter; before that,
                // the count is silently skipped.
                if (energyRemindText != null && headerAdded) {
                    // INVISIBLE rather than GONE keeps the label's space in the header when there
                    // are no alarms.
                    if (remidCount <= 0) {
                        energyRemindText.setVisibility(View.INVISIBLE);
                    } else {
                        // The label shows the count through the energy_remind_tips4 format, and a
                        // tap goes to the device presenter's click handling.
                        energyRemindText.setText(String.format(getString(R.string.energy_remind_tips4), remidCount));
                        energyRemindText.setVisibility(View.VISIBLE);
                        energyRemindText.setOnClickListener(devicePresenter);
                    }

                }
            }
        } catch (Exception e) {
            DebugLog.getCommAlt().errorTrace(e);
        }
    }

    public void updateRoomBackground(Room room) {
        // The lookup is done again on the cached root if the field was lost.
        if (roomBackground == null && rootView != null) {
            //出现未知原因，导致roomBackground为空
            DebugLog.getViewLog().info("重新获取背景控件");
            roomBackground = (ImageView) rootView.findViewById(R.id.roomBackground);
        }
        if (roomBackground != null && room != null) {
            String imagePath = RoomImageUtil.getRoomImagePath(ViHomeApplication.getContext(),
                    room.getRoomType(), room.getImgUrl(), RoomImageUtil.ImageType.ROOM_BG);
            File file = new File(imagePath);
            DebugLog.getCommAlt().debug("Set room image " + file);
            // A prepared image file is shown through ImageLoader with a file URI. Otherwise the
            // image is decoded directly for this display only and is not written back to the file
            // path.
            if (file.exists()) {
                ImageLoader loader = ImageLoader.getInstance();
                loader.display("file://" + imagePath, roomBackground);
            } else {
                //如果文件不存在，就需要重新裁剪，然后显示图片
                Bitmap bitmap = RoomImageUtil.decodeRoomBackgroundLarge(room.getRoomType(), room.getImgUrl());
                if (bitmap != null) {
                    DebugLog.getCommAlt().debug("房间图片文件不存在，直接裁剪并显示图片");
                    roomBackground.setImageBitmap(bitmap);
                } else {
                    DebugLog.getCommAlt().warn("房间图片文件不存在，获取不到房间图片");
                }
            }
        } else {
            DebugLog.getCommAlt().warn("roomBackground is null." + "room:" + room);
        }
    }

    /**
     * 滑动背景
     */
    public void scrollRoomBackground(int offset) {
        // Offsets sent while the page is not visible are ignored, so only the visible page's
        // background moves.
        if (!isFragmentVisible()) {
            return;
        }
        // Scrolls the background horizontally by the given offset; the vertical position stays 0.
        roomBackground.scrollTo(offset, 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.scanQRCodeAddDeviceText:
                //扫一扫搜索设备
                DeviceAddTracker.track();
                // Same rule as the label in onDevicesLoaded: a missing setting means scanning is
                // enabled, and 0 disables it.
                boolean scanQRCodeAdd = true;
                if (ViHomeApplication.sAppSetting != null) {
                    scanQRCodeAdd = ViHomeApplication.sAppSetting.getScanBarEnable() != 0;
                }
                if (PhoneInfo.isChinese() && scanQRCodeAdd) {
                    Intent scanDevice = new Intent(context, CaptureActivity.class);
                    // Its result goes to the main screen, as the home page's own scan (request 30).
                    getActivity().startActivityForResult(scanDevice, 30);
                } else { // 非国行 搜索添加
                    // Opens the device list with a plain startActivity, so no result comes back to
                    // this page.
                    Intent intent = new Intent(context, DeviceAddListActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemChanged(int pos) {
        DebugLog.getCommAlt().debug("MainAnim-mRoomName:" + roomName + ",postion:" + pos);
        // The index gets 1 added for the single header at adapter position 0; the "refresh"
        // payload lets the adapter update the item in place instead of rebinding all of it.
        if (headerAndFooterAdapter != null && pos != -1) {
            headerAndFooterAdapter.notifyItemChanged(pos + 1, "refresh");
        }
    }

    @Override
    public void forwardPosition(int position) {
        if (callback != null) {
            callback.onPositionChanged(position);
        }
    }

    @Override
    public void showToast(String message) {
        ToastUtil.showToast(message);
    }


    @Override
    public void showFastControl(Device device) {
        DebugLog.getCommAlt().debug(device);
        if (device != null) {
            // A dialog that is still added or visible blocks a new one, so taps while it is open
            // are ignored.
            if (fastControlFragment != null && (fastControlFragment.isVisible() || fastControlFragment.isAdded())) {
                DebugLog.getCommAlt().warn("dialogfragment is showing");
                return;
            }

            // Each group of case values maps to one quick-control dialog class; any type not
            // listed sets the field to null and shows nothing.
            int deviceType = device.getDeviceType();
            switch (deviceType) {
                case 3:
                case 4:
                case 8:
                case 34:
                case 35:
                case 37:
                case 39:
                case 42:
                case 105:
                case 106:
                case 109:
                case 110:
                case 111:
                case 118:
                    //百分比窗帘
                    fastControlFragment = new PercentCurtainFastControlFragment();
                    break;
                case 5:
                    //魔方空调
                    fastControlFragment = new MagicCubeAcFastControlFragment();
                    break;
                case 36:
                    //空调
                    if (DeviceCapabilities.isSensorHubDevice(device)) {
                        fastControlFragment = new VrvFastControlFragment();
                    } else {
                        fastControlFragment = new AcPanelFastControlFragment();
                    }
                    break;
                case 52:
                    //晾衣架
                    fastControlFragment = new ClotheShorseFastControlFragment();
                    break;
                case 57:
                    //音响
                    fastControlFragment = new HopeMusicFastControlFragment();
                    break;
                case 58:
                    //魔方风扇
                    fastControlFragment = new MagicCubeFanFastControlFragment();
                    break;
                case 108:
                    //新风面板
                    fastControlFragment = new XinFengPanelFragment();
                    break;
                case 112:
                    //地暖面板
                    fastControlFragment = new FloorHeatFastControlFragment();
                    break;
                case 120:
                    //智能音响
                    fastControlFragment = new MusicFastControlFragment();
                    break;
                default:
                    fastControlFragment = null;
                    break;
            }

            // The device travels to the dialog under the "device" key; this page is set as its
            // callback, so dismissing it triggers onDismissed and redraws the grid.
            if (fastControlFragment != null) {
                fastControlFragment.setCallback(this);
                Bundle bundle = new Bundle();
                bundle.putSerializable("device", device);
                fastControlFragment.setArguments(bundle);
                fastControlFragment.show(getFragmentManager(), "");
            }
        }
    }

    @Override
    public void onDeviceAdded() {
        refreshRoomDevices();
    }

    @Override
    public void notifyAdapterChanged() {
        if (headerAndFooterAdapter != null) {
            headerAndFooterAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDeviceChanged(Device device) {
        forwardPosition(0);
    }


    /**
     * 选中CameraDevice
     *
     * @param defaultCameraDevice
     */
    @Override
    public void onCameraDeviceSelected(Device defaultCameraDevice, boolean isClickArrow) {
        DebugLog.getCommAlt().debug("mRoomName:" + roomName + ",device:" + defaultCameraDevice + ",mCameraDevice:" + cameraDevice + ",isClickArrow:" + isClickArrow);

        // Switching to another camera clears the old camera's drift preference first, so only the
        // newly chosen camera is marked as drifting. A null selection keeps the old preference but
        // leaves no current camera.
        if (cameraDevice != null && defaultCameraDevice != null) {
            //需要修改偏好
            DebugLog.getCommAlt().debug(cameraDevice.getDeviceName() + " drift false");
            HomeDriftPrefs.setHomeDrift(cameraDevice.getDeviceId(), false);
        }

        // The new camera is marked as drifting before refreshCameraDrift reads that preference
        // back, so selecting a camera turns drift on.
        cameraDevice = defaultCameraDevice;
        if (cameraDevice != null) {
            HomeDriftPrefs.setHomeDrift(cameraDevice.getDeviceId(), true);
        }
        // scrollToPosition only takes effect on the next layout, so offset 0 is reported directly
        // instead of being measured.
        if (isClickArrow && deviceRecyclerView != null) {
            deviceRecyclerView.scrollToPosition(0);
            updateScrollState(true);
        }
        // The camera view must get the device before refreshCameraDrift sets its visibility and
        // updateEnergyRemind sends it the alarm count.
        cameraDriftView.setHomeMateDevice(cameraDevice, isClickArrow);
        refreshCameraDrift();
        updateEnergyRemind();
    }

    public void setCallback(RoomPositionCallback callback) {
        this.callback = callback;
    }

    /**
     * A progress controller is stored as the position callback and replaces any callback set
     * before.
     */
    public void setProgressController(ProgressController progressController) {
        setCallback(progressController);
    }

    @Override
    public void onDismissed() {
        notifyAdapterChanged();
    }

    /**
     * Passing true reports offset 0 without measuring; passing false reports the measured offset.
     * Nothing is reported while drifting or before the presenter and host listener exist.
     */
    public void updateScrollState(final boolean checkScrollTop) {
        if (scrollCallback != null && devicePresenter != null && !cameraDrifting) {
            if (checkScrollTop) {
                scrollCallback.onRoomScrolled(devicePresenter.getRoom(), 0);
            } else {
                scrollCallback.onRoomScrolled(devicePresenter.getRoom(), getScrollOffset());
            }
        }
    }

    /**
     * Gives 0 when the add prompt is visible or the grid has no layout manager. Gives
     * Integer.MAX_VALUE once the header row has scrolled past the first visible position, and
     * otherwise the pixel offset within the header.
     */
    private int getScrollOffset() {
        int offset = 0;
        if (deviceRecyclerView != null && deviceRecyclerView.getLayoutManager() != null && addDeviceLayout != null && (addDeviceLayout.getVisibility() != View.VISIBLE)) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) deviceRecyclerView.getLayoutManager();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            if (firstVisibleItemPosition > 0) {
                return Integer.MAX_VALUE;
            }

            offset = deviceRecyclerView.computeVerticalScrollOffset();
        }
        return offset;
    }

    public void setScrollCallback(RoomScrollListener scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    public void setCameraChangeCallback(CameraChangeListener cameraChangeCallback) {
        this.cameraChangeCallback = cameraChangeCallback;
    }

    public void setEmptyCallback(EmptyListener emptyCallback) {
        this.emptyCallback = emptyCallback;
    }

    @Override
    public void onSceneItemsLoaded(List<SceneItemInfo> sceneItemInfos) {
        DebugLog.getCommAlt().debug("mRoomName:" + roomName + ",sceneItemInfos:" + sceneItemInfos);
        // An empty or null list marks the room as having no scenes, which shrinks the scene grid
        // on the next drift refresh; an existing adapter is also cleared with the same list.
        if (sceneItemInfos == null || sceneItemInfos.isEmpty()) {
            if (sceneAdapter != null) {
                hasScene = false;
                sceneAdapter.setItems(sceneItemInfos);
            } else {
                hasScene = false;
            }
        } else {
            hasScene = true;

            // First non-empty load: the adapter, spacing decorations and drag helper are made once
            // here, so they are never added twice.
            if (sceneAdapter == null) {
                sceneAdapter = new SceneItemAdapter(sceneItemInfos, sceneRoomPresenter);
                sceneRecyclerView.setHasFixedSize(true);
                int dividerSize = getResources().getDimensionPixelSize(R.dimen.margin_x6);
                // Two DividerGridItemDecoration instances with transparent color act only as
                // spacing: margin_x6 for the first argument 1, and 8 for the first argument 0.
                sceneRecyclerView.addItemDecoration(new DividerGridItemDecoration(1, dividerSize, getResources().getColor(R.color.transparent)));
                sceneRecyclerView.addItemDecoration(new DividerGridItemDecoration(0, 8, getResources().getColor(R.color.transparent)));
                // The callback for scene drags is the adapter itself, and item clears are reported
                // back to this page.
                sceneTouchHelper = new ItemTouchHelper(new RangeDragCallback(sceneAdapter).setClearListener(this));

                // Lets the adapter follow scene changes on its own after it is created.
                sceneAdapter.observeSceneChanges();

                setupSceneRecyclerView();
            } else {
                // If the first setup returned early because the app context was missing, the next
                // non-empty load tries the setup again.
                if (sceneRecyclerView.getAdapter() == null) {
                    setupSceneRecyclerView();
                }

                sceneAdapter.setItems(sceneItemInfos);
            }
        }
    }

    private void setupSceneRecyclerView() {
        Context context = ViHomeApplication.getContext();
        // Leaves the scene grid with no adapter when there is no application context;
        // onSceneItemsLoaded tries again later.
        if (context == null) {
            DebugLog.getCommAlt().warn("activity is null.");
            return;
        }
        // Four columns, and the drag helper is attached only when it has been created.
        sceneRecyclerView.setAdapter(sceneAdapter);
        final int spanCount = 4;
        sceneRecyclerView.setLayoutManager(new WrapContentGridLayoutManager(context, spanCount));
        if (sceneTouchHelper != null) {
            sceneTouchHelper.attachToRecyclerView(sceneRecyclerView);
        }

        // Unlike the device grid, any item here starts a drag on long press; there is no range
        // check.
        sceneRecyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(sceneRecyclerView) {
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh, View childView) {
                //开始拖拽
                if (sceneTouchHelper != null) {
                    sceneTouchHelper.startDrag(vh);
                }
                VibratorUtil.vibrateTap(mAppContext);
            }

            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                //点击子控件

            }

            @Override
            public void onItemEmptySpaceClick() {
                //点击空白处，也触发长按
                DebugLog.getEventLog().debug("mRoomName:" + roomName + ",gv_common_scene onItemEmptySpaceClick=" + (room != null ? room.getRoomName() : null));
                if (longClickListener != null) {
                    longClickListener.onLongClick(null);
                }
            }
        });
    }

    @Override
    public void onViewCleared() {

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        DebugLog.getViewLog().info("HomePagerFragment onDestroy");
        // The presenters are released here and not in onDestroyView, because the cached root view
        // outlives its view and is only thrown away at this point.
        if (devicePresenter != null) {
            devicePresenter.release();
            devicePresenter = null;
        }

        if (sceneRoomPresenter != null) {
            sceneRoomPresenter.release();
            sceneRoomPresenter = null;
        }
        sceneAdapter = null;
        deviceDragCallback = null;
        headerAndFooterAdapter = null;

        // The device grid's scroll listener, touch listener and decoration are removed before the
        // grid reference is dropped.
        cameraDriftView = null;
        if (deviceRecyclerView != null) {
            deviceRecyclerView.removeOnScrollListener(scrollListener);
            deviceRecyclerView.removeOnItemTouchListener(dragTouchListener);
            deviceRecyclerView.removeItemDecoration(gridDecoration);
        }

        // These assume onCreateView ran and built the views.
        addDeviceText.setOnClickListener(null);
        energyRemindText.setOnClickListener(null);

        scrollListener = null;
        dragTouchListener = null;
        gridDecoration = null;
        deviceRecyclerView = null;

        if (roomBackground != null) {
            roomBackground.setImageDrawable(null);
            roomBackground.setBackgroundDrawable(null);
        }
        // With rootView cleared, a later onCreateView builds everything again and marks it as a
        // first creation.
        rootView = null;
        // Unregistering here matches the registration in onCreateView; a failure is only logged.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }

        super.onDestroy();
    }

    /**
     * greenrobot EventBus delivers onEventMainThread handlers on the main thread, so the views can
     * be changed directly. Any device state change reloads the whole room.
     */
    public void onEventMainThread(DeviceStateChangedEvent event) {
        refreshRoomDevices();
    }

    public final void onEventMainThread(ViewEvent pagerViewEvent) {
        DebugLog.getEventLog().debug("mRoomName:" + roomName + ",pagerViewEvent=" + pagerViewEvent);
        // Type 11 only redraws the current adapter without reloading; all other types go through
        // the table-name handling.
        if (pagerViewEvent.loadDataType == 11) {
            if (headerAndFooterAdapter != null) {
                headerAndFooterAdapter.notifyDataSetChanged();
            }
        } else {
            // Events with no table names are ignored.
            if (CollectionUtil.isNotEmpty(pagerViewEvent.tableNames)) {
                if (isFragmentVisible()) {
                    handleTableChanges(pagerViewEvent.tableNames);
                } else {
                    //当页面不可见时，不刷新，记录下变化的表名，待可见时处理
                    DebugLog.getCommAlt().debug("首页-设备页面不在前台，不刷新页面，记录变化的表");
                    // Table names may pile up with repeats while the page is hidden;
                    // handleTableChanges only checks whether a name is present, so repeats make no
                    // difference.
                    pendingTableNames.addAll(pagerViewEvent.tableNames);
                }
            }
        }
    }

    private void handleTableChanges(List<String> tableNames) {
        DebugLog.getCommAlt().debug("tableNames:" + tableNames);
        // Only the first matching branch runs, checked in this order: device or deviceStatus, then
        // scene, then messagePush, then doorUserBind. A list holding both device and scene takes
        // the first branch, and that branch reloads scenes as well.
        if (tableNames.contains("device") || tableNames.contains("deviceStatus")) {
            refreshRoomDevices();
        } else if (tableNames.contains("scene")) {
            refreshRoomScenes();
            refreshCameraDrift();
            updateEnergyRemind();
        } else if (tableNames.contains("messagePush")) {
            refreshRoomDevices();
        } else if (tableNames.contains("doorUserBind")) {
            refreshRoomDevices();
        }
    }

    /**
     * Reloads this room's scenes and then its devices; the devices are only reloaded if the
     * presenter exists.
     */
    public void refreshRoomDevices() {
        DebugLog.getRefreshLog().info("mRoomName:" + roomName + ",this:" + this);
        refreshRoomScenes();
        if (devicePresenter != null) {
            devicePresenter.initDevices(true);
        }
    }

    public void refreshRoomScenes() {
        if (sceneRoomPresenter != null && room != null) {
            // Scenes are loaded only once the presenter exists and the page has a room.
            sceneRoomPresenter.loadScenes(room.getRoomId());
        } else {
            DebugLog.getCommAlt().warn("mRoomScenePresenter is null.");
        }
    }

    /**
     * 根据摄像头是否悬浮来变化部分布局
     */
    private void refreshCameraDrift() {
        // The old value is kept so that the host is only told when the drift state actually
        // changes.
        final boolean previousDrifting = cameraDrifting;
        // Drift needs a selected camera and a stored preference for its id; with no camera the
        // page is never treated as drifting.
        cameraDrifting = cameraDevice != null && HomeDriftPrefs.isHomeDrift(cameraDevice.getDeviceId());
        DebugLog.getCommAlt().debug("roomName:" + roomName + "，isCameraDrift:" + cameraDrifting + ",mHasScene:" + hasScene + ",mCameraDevice:" + cameraDevice);
        if (cameraDriftView != null) {
            cameraDriftView.setVisibility(cameraDrifting ? View.VISIBLE : View.GONE);
        }
        energyRemindText.setVisibility(cameraDrifting ? View.GONE : View.VISIBLE);

        // Results after the override below: not drifting gives 160dp height with a 20dp top
        // margin; drifting with scenes gives 136dp with 20dp; drifting without scenes gives 20dp
        // with no margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context, cameraDrifting ? hasScene ? 160 : 20 : 160));
        layoutParams.setMargins(0, cameraDrifting ? 0 : DensityUtil.dpToPx(context, 20), 0, 0);
        if (cameraDrifting) {
            if (hasScene) {
                layoutParams.height = DensityUtil.dpToPx(context, 136);
                layoutParams.setMargins(0, DensityUtil.dpToPx(context, 20), 0, 0);
            }
        }
        sceneRecyclerView.setLayoutParams(layoutParams);
        // The host is told only on a real change, for example from false to true after the first
        // camera is selected.
        if (previousDrifting != cameraDrifting && cameraChangeCallback != null) {
            cameraChangeCallback.onCameraChanged(room, cameraDevice);
        }
        // The padding is redone last, so the list's top padding follows the new drift state.
        applyListPadding(cameraDrifting);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (cameraDriftView != null) {
            // Playback is stopped whenever the page stops, so the camera stream does not keep
            // running in the background.
            cameraDriftView.stopPlay(false, false);
        }
    }


    /**
     * Insets for the device grid: nothing for the header at position 0. Every other item gets
     * spacing at the bottom, a full gap on one side and a half gap on the other, chosen by whether
     * its position is even or odd.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            final int childrenPos = parent.getChildAdapterPosition(view);
            // 第一项为header view，不设置偏移
            if (parent.getChildAdapterPosition(view) == 0) {
                return;
            }
            outRect.bottom = spacing;
            // Example with spacing 18: an even position gets left 9 and right 18; an odd position
            // gets left 18 and right 9; both get bottom 18.
            outRect.left = (childrenPos % 2 == 0) ? spacing / 2 : spacing;
            outRect.right = (childrenPos % 2 == 0) ? spacing : spacing / 2;
        }
    }

    /**
     * y is 0 at the top, a pixel offset while the header is still the first visible row, and
     * Integer.MAX_VALUE once it is not.
     */
    interface RoomScrollListener {
        void onRoomScrolled(Room room, int y);
    }

    /**
     * Called with the room and the current camera, which is null when no camera is selected.
     */
    interface CameraChangeListener {
        void onCameraChanged(Room room, Device device);
    }

    /**
     * true means the grid is hidden because neither the room nor the family has any devices.
     */
    interface EmptyListener {
        void onEmptyChanged(boolean empty);
    }
}
