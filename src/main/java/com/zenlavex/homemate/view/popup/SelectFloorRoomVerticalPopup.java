/*
 * A popup for choosing a floor and then a room in the current family, shown as a floor list beside
 * a room list under an arrow image that flips up while it is open. init reads the current user and
 * family, builds a FloorAndRoomSelect whose callbacks store the picked room and rebuild the room
 * list when a floor is chosen, and restores the last stored room id. show needs init to have run
 * first: it inflates a fresh layout, adds "all floors" and "all rooms" rows, sizes the list area
 * and opens the window. Room rows, the bottom view and the back key all go through mSelectRoom
 * before dismissAfterAnim closes the popup, and subclasses react through onRoomSelected.
 */
package com.zenlavex.homemate.view.popup;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.bo.Floor;
import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.prefs.RoomStore;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.roomfloor.adapter.FloorAdapter;
import com.zenlavex.homemate.roomfloor.adapter.RoomAdapter;
import com.zenlavex.homemate.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectFloorRoomVerticalPopup extends CommonPopup implements View.OnClickListener, View.OnKeyListener {
    private static final String TAG = SelectFloorRoomVerticalPopup.class.getSimpleName();
    private View mContentView;
    public FloorAndRoomSelect mSelectRoom;
    private RoomAdapter mRoomAdapter;
    private FloorAdapter mFloorAdapter;
    private ListView floorListView;
    private ListView roomListView;

    private Activity activity;
    private String familyId;
    private String userId;
    /**
     * 是否记录用户上次选择的房间。true-记录房间，默认为false。
     */
    private volatile boolean recordRoom = false;
    /**
     * 当前家庭一个设备都没有时，是否显示网关设备
     */
    private volatile boolean mShowGatewayIfNoneDevice = false;
    /**
     * 显示没有设备的房间
     */
    private volatile boolean mShowRoomNoHasDevices = false;
    /**
     * 是否显示箭头
     */
    private volatile boolean mShowArrow = true;
    /**
     * 是否只有一个楼层
     */
    private boolean isOnlyOneFloor;
    /**
     * list 条目的高度
     */
    private int itemHeight;
    private TextView bottomView;
    private LinearLayout ll_list;
    private ImageView mArrow_iv;

    /**
     * @param v                    父控件。箭头
     * @param recordRoom           是否记住房间
     * @param showGatewayIfNoneDevice        默认没有设备时，显示网关设备
     * @param showRoomNoHasDevices 没有设备的房间也展示
     * @param showArrow            是否显示 箭头
     */
    public SelectFloorRoomVerticalPopup(Activity activity, View v, boolean recordRoom,
                                        boolean showGatewayIfNoneDevice, boolean showRoomNoHasDevices, boolean showArrow) {
        // Delegates with initNow set to true, so init runs in the constructor.
        this(activity, v, recordRoom, showGatewayIfNoneDevice, showRoomNoHasDevices, showArrow, true);
    }

    /**
     * @param recordRoom           记住上次开启的房间
     * @param showRoomNoHasDevices 显示空房间
     * @param showArrow            是否显示箭头
     * @param initNow              true-立即初始化
     */
    public SelectFloorRoomVerticalPopup(Activity activity, View v, boolean recordRoom,
                                        boolean showGatewayIfNone, boolean showRoomNoHasDevices, boolean showArrow, boolean initNow) {
        this.activity = activity;
        // mCommonPopupContext comes from CommonPopup and is the context later used for inflating,
        // reading strings and RoomStore access.
        mCommonPopupContext = activity;
        // The anchor view passed in must be an ImageView, or this cast throws ClassCastException.
        mArrow_iv = (ImageView) v;
        this.recordRoom = recordRoom;
        this.mShowGatewayIfNoneDevice = showGatewayIfNone;
        this.mShowRoomNoHasDevices = showRoomNoHasDevices;
        this.mShowArrow = showArrow;
        // With initNow false the caller must call init() before show(), because show reads
        // mSelectRoom, which only init creates.
        if (initNow) {
            init();
        }
    }

    public void init() {

        DebugLog.getComm().debug("init()-Start to init room");
        userId = UserPrefs.getCurrentUserId(activity);
        familyId = FamilyManager.getCurrentFamilyId();
        // initSelectRoom has to come first, since it creates the mSelectRoom used just below.
        initSelectRoom(activity, familyId);
        String oldRoomId;
        // The lookup key must match the one onRoomSelect saves under: per user and family when
        // recordRoom is true, per family only otherwise.
        if (recordRoom) { //如果需要记录房间
            oldRoomId = RoomStore.getRoomForFamily(mCommonPopupContext, userId, familyId);
        } else {
            oldRoomId = RoomStore.getRoom(mCommonPopupContext, familyId);
        }
        DebugLog.getComm().debug("init()-familyId:" + familyId + ",oldRoomId:" + oldRoomId);
        mSelectRoom.initShowFloorAndRoomData(oldRoomId);
        // Cached here and read by show to decide whether the floor column is shown at all.
        isOnlyOneFloor = mSelectRoom.isOnlyOneFloor();
        DebugLog.getComm().debug("init()-Finish to init room");
    }


    @Override
    protected void onPopupDismiss() {
        super.onPopupDismiss();
        //恢复箭头：
        // 去掉动画
        mArrow_iv.setAnimation(null);
        //设置箭头向下
        mArrow_iv.setImageResource(R.drawable.select_room_arrow_selector);
    }

    public void show(View parent) {

        DebugLog.getUiLog().info("isNoneFloor? " + mSelectRoom.isNoneFloor());

        if (mShowArrow) mArrow_iv.setVisibility(View.VISIBLE);
        else mArrow_iv.setVisibility(View.GONE);

        //设置箭头向上
        mArrow_iv.setImageResource(R.drawable.select_room_arrow_up_selector);

        // A new view tree is inflated on every show, so every view field, listener and adapter
        // below is rebuilt each time.
        mContentView = LayoutInflater.from(mCommonPopupContext).inflate(R.layout.popup_select_floor_and_room_vertical, null);

        bottomView = (TextView) mContentView.findViewById(R.id.bottom_view);
        bottomView.setOnClickListener(this);
        floorListView = (ListView) mContentView.findViewById(R.id.lv_floor_listview);
        ll_list = (LinearLayout) mContentView.findViewById(R.id.ll_list);
        // With a single floor or none, the floor column is hidden, and rooms are shown without
        // floor filtering.
        if (isOnlyOneFloor || mSelectRoom.isNoneFloor()) {
            //设置ListView隐藏
            floorListView.setVisibility(View.GONE);
        } else {
            List<Floor> allFloors = mSelectRoom.getAllFloors();
            String selectedFloorId = mSelectRoom.getSelectedFloorId();
            DebugLog.getComm().debug("showPopup()-floors:" + allFloors + ",selectedFloorId:" + selectedFloorId);
            // When "allRoom" is the stored choice, the highlight moves to the synthetic
            // "emptyFloor" row, so the two columns agree.
            if ("allRoom".equals(mSelectRoom.getSelectedRoomId())) {
                //默认选中的allRoom，则让“全部楼层”选中
                selectedFloorId = "emptyFloor";
            }
            // Synthetic "all floors" entry with id "emptyFloor" and sequence 0; it is put at index
            // 0 only when allFloors holds no equal Floor.
            Floor floor = new Floor();
            floor.setFloorId("emptyFloor");
            floor.setFloorName(mCommonPopupContext.getString(R.string.all_floor));
            floor.setSequence(0);
            if (!allFloors.contains(floor)) {
                allFloors.add(0, floor);
            }

            // The popup itself is the click listener; onClick tells floor rows from room rows by
            // view id and reads the Floor or Room from the view tag.
            mFloorAdapter = new FloorAdapter(mCommonPopupContext, allFloors, selectedFloorId, this);
            floorListView.setAdapter(mFloorAdapter);
            // The key listener lets onKey catch the back key while a list holds focus.
            floorListView.setOnKeyListener(this);
            floorListView.setVisibility(View.VISIBLE);
        }

        roomListView = (ListView) mContentView.findViewById(R.id.lv_room_listview);
        // Row clicks take the same path as the roomLinearLayout branch of onClick: close,
        // highlight, then report through mSelectRoom.
        roomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismissAfterAnim();
                Room roomObj = (Room) view.getTag(R.id.tag_room);

                DebugLog.getComm().debug("onItemClick()-room:" + roomObj);
                //Item被选中:
                mRoomAdapter.setSelectedRoomId(roomObj.getRoomId());
                mSelectRoom.currentSelectRoom(roomObj.getFloorId(), roomObj.getRoomId());

            }
        });
        roomListView.setOnKeyListener(this);

        // Rooms are loaded for whatever floor mSelectRoom holds; a null or "emptyFloor" id still
        // goes to getRooms.
        String selectedFloorId = mSelectRoom.getSelectedFloorId();
        List<Room> rooms = mSelectRoom.getRooms(selectedFloorId);

        //获取所有楼层
        List<Floor> allFloors = mSelectRoom.getAllFloors();
        List<Room> displayRooms = new ArrayList<>();

        // 小于等于 一楼 将展示 “全部房间” 选项
        if (selectedFloorId == null || "emptyFloor".equals(selectedFloorId)
                || allFloors == null || allFloors.size() <= 1) {
            Room all = new Room();
            all.setRoomId("allRoom");
            all.setRoomName(mCommonPopupContext.getString(R.string.all_room));
            displayRooms.add(0, all);
        }
        if (rooms != null) {
            displayRooms.addAll(rooms);
        }
        String selectedRoomId = mSelectRoom.getSelectedRoomId();
        DebugLog.getComm().debug("showPopup()-rooms:" + displayRooms + ",selectedRoomId:" + selectedRoomId
                + ",selectedFloorId:" + selectedFloorId);
        mRoomAdapter = new RoomAdapter(mCommonPopupContext, displayRooms, selectedRoomId,
                this);
        roomListView.setAdapter(mRoomAdapter);
        //默认滚到选中项：
        if ("allRoom".equals(selectedRoomId) || "emptyFloor".equals(selectedFloorId)) {
            //全部房间
            selectAllRooms(true);
        } else {
            if (displayRooms != null && !displayRooms.isEmpty()) {
                // The index of the selected room in displayRooms, which may be offset by one by
                // the "All rooms" row; setSelection then scrolls that row into view, and the value
                // stays -1 when no id matches.
                int hintPosition = -1;
                for (int i = 0, size = displayRooms.size(); i < size; i++) {
                    if (selectedRoomId.equals(displayRooms.get(i).getRoomId())) {
                        hintPosition = i;
                        break;
                    }

                }
                selectAllRooms(false);
                roomListView.setSelection(hintPosition);

            }
        }

        // This must follow setting the adapters, since the height is measured from their rows and
        // counts.
        resetPopupHeight();
        show(mCommonPopupContext, mContentView, parent, true);
    }

    /**
     * 重新计算popup的高度
     */
    private void resetPopupHeight() {
        //list中item的高度(不为0，说明已经测量过，就不需要再测量了):
        if (itemHeight <= 0) itemHeight = getListItemHeight(floorListView);
        // itemHeight is kept once positive, so the measurement runs only until a list yields a
        // row.
        if (itemHeight <= 0) itemHeight = getListItemHeight(roomListView);
        //list自适应listView和roomListVie中高度最大的那个:
        int count = Math.max(mFloorAdapter != null ? mFloorAdapter.getCount() : 0,
                mRoomAdapter != null ? mRoomAdapter.getCount() : 0);
        //总的高度:
        int floorHeight = itemHeight * count;
        if (count > 0) {
            // The divider height is read from the floor list even when that list is hidden, and is
            // assumed the same for the room list.
            int dividerHeight = floorListView != null ? floorListView.getDividerHeight() * (count - 1) : 0;
            floorHeight += dividerHeight;
        }
        //屏幕高度
        int screenHeight = DensityUtil.getScreenHeight(mCommonPopupContext);
        //popupWindow的高度限制在屏幕高度的1/3到2/3之间
        int popupHeight = Math.min(Math.max(screenHeight / 3, floorHeight), screenHeight * 2 / 3);
        DebugLog.getLayoutLog().info("floorHeight:" + floorHeight + ",screenHeight:" + screenHeight);

        if (floorListView != null) {
            ViewGroup.LayoutParams params = floorListView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            floorListView.setLayoutParams(params);
        }
        if (roomListView != null) {
            ViewGroup.LayoutParams params = roomListView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            roomListView.setLayoutParams(params);
        }
        if (ll_list != null) {
            //外层LinearLayout，设置真正的高度。
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_list.getLayoutParams();
            // Clamped to a third and two thirds of the screen: on a 1920 px screen, between 640
            // and 1280. When the floor column was never given an adapter, itemHeight is measured
            // from the room list instead.
            params.height = popupHeight;
            ll_list.setLayoutParams(params);
        }
    }

    private void scroll() {
    }

    private void selectAllRooms(boolean isAllRoom) {
    }

    /**
     * 获取listView中item高度
     */
    public int getListItemHeight(ListView listView) {
        int height = 0;
        if (listView != null) {
            ListAdapter adapter = listView.getAdapter();
            if (adapter != null && adapter.getCount() > 0) {
                View item = adapter.getView(0, null, listView);
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                item.measure(widthMeasureSpec, heightMeasureSpec);
                height = item.getMeasuredHeight();
            }

        }
        return height;

    }

    @Override
    public void onClick(View v) {
        // The bottom view confirms the current choice. A floor row only changes the floor, keeping
        // the popup open for a room pick. A room row closes the popup and reports the room.
        switch (v.getId()) {
            case R.id.bottom_view:
                // 修正选中的房间、关闭 popup
                mSelectRoom.correctSelectedRoom();
                dismissAfterAnim();
                break;
            case R.id.floorNameTextView:
                Floor floor = (Floor) v.getTag(R.id.tag_floor);
                mSelectRoom.currentSelectFloor(floor.getFloorId());
                break;
            case R.id.roomLinearLayout:
                dismissAfterAnim();
                Room roomObj = (Room) v.getTag(R.id.tag_room);

                DebugLog.getComm().debug("onItemClick()-room:" + roomObj);
                //Item被选中:
                mRoomAdapter.setSelectedRoomId(roomObj.getRoomId());
                mSelectRoom.currentSelectRoom(roomObj.getFloorId(), roomObj.getRoomId());
                break;
        }


    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acts only on key release with repeat count 0, so one back press is handled once, and
        // returns true to consume it only while the popup is showing.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
            if (isShowing()) {
                DebugLog.getComm().debug("onKey()");
                // 修正选中的房间、关闭 popup
                mSelectRoom.correctSelectedRoom();
                dismissAfterAnim();
                return true;
            }
        }
        return false;
    }

    public void dismissAfterAnim() {
        mArrow_iv.setImageResource(R.drawable.select_room_arrow_up_selector);
        // bottomView is assigned only in show, so this method is meant to be called on a popup
        // that has been shown.
        bottomView.setVisibility(View.GONE);
        dismiss();
    }

    // 初始化 选择楼层对象
    private void initSelectRoom(final Context mContext, final String familyId) {
        DebugLog.getComm().debug("initSelectRoom()-familyId:" + familyId);
        boolean showGatewayIfNone = mShowGatewayIfNoneDevice;
        DeviceDao deviceDao = DeviceDao.getInstance();
        boolean hasDevice = !deviceDao.hasNoDevices(familyId);
        if (!showGatewayIfNone && hasDevice) {
            showGatewayIfNone = false;
        } else {
            showGatewayIfNone = true;
        }
        boolean showRoomsNoDevice = mShowRoomNoHasDevices;
        if (deviceDao.queryDevicesFromWifi(UserPrefs.getCurrentUserId(mContext), new int[0]).isEmpty()) {
            showRoomsNoDevice = true;
        } else {
            showRoomsNoDevice = mShowRoomNoHasDevices;
        }

        mSelectRoom = new FloorAndRoomSelect(mContext) {
            @Override
            protected void onRoomSelect(Floor floor, Room room) {
                //保存当前选择的房间:
                if (room != null) {
                    // Saved under the same key choice that init reads, so the next init restores
                    // this room.
                    if (recordRoom) { //如果需要记录房间
                        RoomStore.saveRoomForFamily(mCommonPopupContext, userId, familyId, room.getRoomId());
                    } else {
                        RoomStore.saveRoom(mCommonPopupContext, familyId, room.getRoomId());
                    }
                } else {
                    // With no room, the currently selected id is stored under the key that matches
                    // recordRoom.
                    if (recordRoom) {
                        RoomStore.saveRoomForFamily(mCommonPopupContext, userId, familyId, mSelectRoom.getSelectedRoomId());
                    } else {
                        RoomStore.saveRoom(mCommonPopupContext, familyId, mSelectRoom.getSelectedRoomId());
                    }

                }

                // The all-rooms state is set again for each selection, before the onRoomSelected
                // hook runs.
                if (room != null && "allRoom".equals(room.getRoomId())) {
                    selectAllRooms(true);
                } else {
                    selectAllRooms(false);
                }
                onRoomSelected(floor, room);
            }

            @Override
            protected void onFloorSelect(String floorId, List<Room> roomList) {
                //Item被选中：
                mFloorAdapter.setSelectedFloorId(floorId);
                List<Room> displayRooms = roomList;
                // Choosing "all floors" replaces the room list with the single "All rooms" row.
                // Other floors show roomList as given, with no "All rooms" row, unlike show with
                // one floor or none.
                if (floorId.equals("emptyFloor")) {
                    displayRooms = new ArrayList<>();
                    Room all = new Room();
                    all.setRoomId("allRoom");
                    all.setRoomName(mCommonPopupContext.getString(R.string.all_room));
                    displayRooms.add(0, all);
                }
                // A new RoomAdapter is built rather than updated, and the height is recomputed
                // because the row count may have changed.
                mRoomAdapter = new RoomAdapter(mCommonPopupContext, displayRooms, mSelectRoom.getSelectedRoomId(), SelectFloorRoomVerticalPopup.this);
                roomListView.setAdapter(mRoomAdapter);
                resetPopupHeight();
            }
        };
    }

    /**
     * 当房间被选择是回调，不考虑当前最选择的是否该房间
     */
    protected void onRoomSelected(Floor floor, Room room) {
    }

}
