/*
 * Lets the user edit one condition of a linkage with two wheels. The left wheel picks the
 * comparison item. The right wheel picks a value from a list chosen by the device's type and the
 * condition type extra. onCreate reads the condition and the whole condition list from the intent,
 * looks up the condition's device, then builds both wheels at their starting positions. Saving
 * writes the wheel choices back into the condition, puts it at its old index and drops other
 * entries that now duplicate it; deleting removes the entry at that index. Either way the whole
 * list goes back to the caller and the screen closes, while the left bar button closes with no
 * result.
 */
package com.zenlavex.homemate.scenelinkage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.LinkageCondition;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.WheelBoAdapter;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.model.bind.scene.LinkageConditionHelper;
import com.zenlavex.homemate.smartscene.manager.helper.LinkageOptionHelper;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.ClickUtil;
import com.zenlavex.homemate.util.NumberUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.custom.wheelview.TosAdapterView;
import com.zenlavex.homemate.view.custom.wheelview.TosGallery;
import com.zenlavex.homemate.view.custom.wheelview.WheelBo;
import com.zenlavex.homemate.view.custom.wheelview.WheelView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EditConditionActivity extends BaseActivity implements TosAdapterView.OnItemSelectedListener {

    private NavigationBar navigationBar;
    /**
     * Left wheel; its items always come from getPrimaryItems, and the chosen item's id becomes the
     * condition number in saveCondition.
     */
    private WheelView floorWheel;
    /**
     * Right wheel; its items depend on the device type, and for device type 18 onItemSelected
     * swaps them when the left wheel moves.
     */
    private WheelView roomWheel;
    private List<WheelBo> floorItems;
    private List<WheelBo> roomItems;
    private WheelBoAdapter roomAdapter;
    /**
     * Wheel positions: set from the existing condition in initWheels and read back from the wheels
     * in saveCondition.
     */
    private int floorIndex;
    private int roomIndex;

    private LinkageCondition linkageCondition;
    /**
     * Position of the edited condition in linkageConditions. It stays -1 when either extra is
     * missing or the condition is not in the list, and then delete and in-place replace do
     * nothing.
     */
    private int editIndex = -1;
    private Device device;
    private List<LinkageCondition> linkageConditions;
    private TextView deleteView;
    /**
     * Condition type from the intent, 6 when the extra is absent. It picks the value list for
     * device type 108 and the value formula in saveCondition, and it is compared with other
     * conditions' types when removing duplicates.
     */
    private int conditionType;
    private LinearLayout wheelLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_condition);
        // Order matters: initData sets linkageCondition, device and conditionType, and initWheels
        // reads all three to pick the title, items and positions.
        initViews();
        initData();
        initWheels();
    }

    private void initViews() {
        wheelLayout = (LinearLayout) findViewById(R.id.wheel_ll);
        navigationBar = (NavigationBar) findViewById(R.id.nbTitle);
        floorWheel = (WheelView) findViewById(R.id.floor_wv);
        roomWheel = (WheelView) findViewById(R.id.room_wv);
        deleteView = (TextView) findViewById(R.id.tvDelete);
        deleteView.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        linkageCondition = (LinkageCondition) intent.getSerializableExtra("linkage_condition");
        linkageConditions = (List<LinkageCondition>) intent.getSerializableExtra("linkageConditions");
        if (linkageConditions != null && linkageCondition != null) {
            // indexOf finds the edited entry through LinkageCondition.equals; when no entry
            // matches, editIndex becomes -1.
            editIndex = linkageConditions.indexOf(linkageCondition);
            conditionType = intent.getIntExtra("IntelligentSceneConditionType", 6);
            if (linkageCondition != null) {
                String deviceId = linkageCondition.getDeviceId();
                DeviceDao deviceDao = DeviceDao.getInstance();
                // device stays null when no device has this id, and initWheels then matches no
                // case.
                device = deviceDao.getDeviceById(deviceId);
            }
        } else {
            DebugLog.getSceneLog().error("the linkagecondition is null");
        }
    }

    private void initWheels() {

        // With no device the type stays -1, no case below matches, and floorItems and roomItems
        // stay null.
        int deviceType = -1;
        if (device != null) {
            deviceType = device.getDeviceType();
        }
        // The left wheel's start position comes from the condition alone, the same way for every
        // device type.
        floorIndex = LinkageOptionHelper.getConditionIndex(linkageCondition);// 主项
        // Each case sets the title, the right wheel's start position and both item lists; the left
        // list is getPrimaryItems in every case.
        switch (deviceType) {
            case 22:// 温湿度
                navigationBar.setCenterTitleText(getString(R.string.title_linkage_temp));
                roomIndex = LinkageOptionHelper.getTemperatureIndex(this, linkageCondition);
                floorItems = LinkageOptionHelper.getPrimaryItems(mContext);
                roomItems = LinkageOptionHelper.getTemperatureItems(mContext);
                break;
            case 108:// pm2.5/co2
                // For this device type the condition type chooses between two value lists; any
                // other condition type breaks out with no lists assigned.
                if (conditionType == 34) {
                    navigationBar.setCenterTitleText(getString(R.string.smart_scene_condition_co2_title));
                    roomIndex = LinkageOptionHelper.getCo2Index(linkageCondition);
                    floorItems = LinkageOptionHelper.getPrimaryItems(mContext);
                    roomItems = LinkageOptionHelper.getCo2Items(mContext);
                    break;
                }else if(conditionType == 33){
                    navigationBar.setCenterTitleText(getString(R.string.smart_scene_condition_pm_title));
                    roomIndex = LinkageOptionHelper.getPmIndex(linkageCondition);
                    floorItems = LinkageOptionHelper.getPrimaryItems(mContext);
                    roomItems = LinkageOptionHelper.getPmItems(mContext);
                    break;
                }
                break;
            case 23:
                navigationBar.setCenterTitleText(getString(R.string.title_linkage_humidity));
                roomIndex = LinkageOptionHelper.getHumidityIndex(linkageCondition);
                floorItems = LinkageOptionHelper.getPrimaryItems(mContext);
                roomItems = LinkageOptionHelper.getHumidityItems(mContext);
                break;
            case 18:// 光照度感应器
                navigationBar.setCenterTitleText(getString(R.string.title_linkage_luminance));
                roomIndex = LinkageOptionHelper.getLuminanceIndex(linkageCondition);
                floorItems = LinkageOptionHelper.getPrimaryItems(mContext);
                // The right list follows the stored condition number: 4 picks the alternate
                // luminance list, and any other number picks the default one.
                if (linkageCondition.getCondition() == 4) {
                    roomItems = LinkageOptionHelper.getLuminanceItemsAlt(mContext);
                } else {
                    roomItems = LinkageOptionHelper.getLuminanceItems(mContext);
                }
                break;
        }

        // Non-cycling wheels stop at the first and last item; the item-selected listener is
        // attached only to the left wheel, after its start selection is set.
        floorWheel.setScrollCycle(false);
        floorWheel.setOnEndFlingListener(floorFlingListener);
        floorWheel.setAdapter(new WheelBoAdapter(mContext, floorItems));
        floorWheel.setSelection(floorIndex);
        floorWheel.setOnItemSelectedListener(this);

        roomWheel.setScrollCycle(false);
        roomWheel.setOnEndFlingListener(roomFlingListener);
        // The adapter is kept in a field so that onItemSelected can replace its items without
        // rebuilding the wheel.
        roomAdapter = new WheelBoAdapter(mContext, roomItems);
        roomWheel.setAdapter(roomAdapter);
        roomWheel.setSelection(roomIndex);

    }

    /**
     * 主项的滑动监听
     */
    private TosGallery.OnEndFlingListener floorFlingListener = new TosGallery.OnEndFlingListener() {
        @Override
        public void onEndFling(TosGallery wheelView) {
            WheelBo wheelBo = (WheelBo) wheelView.getSelectedItem();
            DebugLog.getComm().debug("onEndFling(left)-wheelBo:" + wheelBo);
            // When a fling ends, the wheel is set to the position it stopped on so it settles on a
            // whole item; the item itself is only logged.
            floorWheel.setSelection(wheelView.getSelectedItemPosition());
        }
    };
    /**
     * 次项的滑动监听
     */
    private TosGallery.OnEndFlingListener roomFlingListener = new TosGallery.OnEndFlingListener() {
        @Override
        public void onEndFling(TosGallery wheelView) {
            WheelBo wheelBo = (WheelBo) wheelView.getSelectedItem();
            DebugLog.getComm().debug("onEndFling(right)-wheelBo:" + wheelBo);
            // Same settling step for the right wheel.
            roomWheel.setSelection(wheelView.getSelectedItemPosition());
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvDelete:
                // Delete only acts when the condition was found in the list; otherwise the tap
                // does nothing and the screen stays open.
                if (editIndex >= 0 && editIndex < linkageConditions.size()) {
                    DebugLog.getSceneLog().debug("删除：" + editIndex);
                    linkageConditions.remove(editIndex);
                    returnResult();
                }
                break;
        }
    }

    @Override
    public void onBarRightClick(View view) {
        // Repeated taps inside ClickUtil's fast-click window are ignored, so the condition is not
        // saved and returned twice.
        if (ClickUtil.isFastClick()) {
            return;
        }
        saveCondition();
        returnResult();
    }


    private void returnResult() {
        // The full edited list is returned under the same key it was read from, so the caller
        // receives the whole list, not a single condition.
        Intent data = new Intent();
        data.putExtra("linkageConditions", (Serializable) linkageConditions);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onBarLeftClick(View view) {
        cancel();
    }

    /**
     * finish without setResult leaves the result as RESULT_CANCELED, so the caller keeps its own
     * list.
     */
    private void cancel() {
        finish();
    }

    @Override
    public void onItemSelected(TosAdapterView<?> parent, View view,
                               int position, long id) {
        // Only the left wheel reports here. For device type 18, position 0 loads the default
        // luminance list into the right wheel and any other position loads the alternate list.
        if (device != null && device.getDeviceType() == 18) {
            if (position == 0) {
                roomAdapter.setItems(LinkageOptionHelper.getLuminanceItems(mContext));
            } else {
                roomAdapter.setItems(LinkageOptionHelper.getLuminanceItemsAlt(mContext));
            }
        }
    }

    @Override
    public void onNothingSelected(TosAdapterView<?> parent) {

    }

    private void saveCondition() {
        // Any exception is caught and logged, so the duplicate scan and the replace below still
        // run with whatever fields were set before the failure.
        try {
            floorIndex = floorWheel.getSelectedItemPosition();
            WheelBo floor = floorItems.get(floorIndex);
            roomIndex = roomWheel.getSelectedItemPosition();
            WheelBo room = roomItems.get(roomIndex);
            // The condition number is the id of the chosen left item, parsed with
            // NumberUtil.toIntegerOrZero.
            linkageCondition.setCondition(NumberUtil.toIntegerOrZero(floor.getId()));

            // Condition types not listed in the switch keep -1. Types 19 and 20 store both wheel
            // positions through combineIndexes; the others map the right wheel's position alone to
            // a value.
            int value = -1;
            switch (conditionType) {
                case 7:
                    value = LinkageOptionHelper.getValueForIndex(roomIndex);
                    break;
                case 8:
                    value = LinkageOptionHelper.getTemperatureValue(this, roomIndex);
                    break;
                case 19:
                    value = LinkageOptionHelper.combineIndexes(floorIndex, roomIndex);
                    break;
                case 20:
                    value = LinkageOptionHelper.combineIndexes(floorIndex, roomIndex);
                    break;
                case 33:
                    value = LinkageOptionHelper.getPmValue(roomIndex);
                    break;
                case 34:
                    value = LinkageOptionHelper.getCo2Value(roomIndex);
                    break;
            }
            linkageCondition.setValue(value);
        } catch (Exception e) {
            DebugLog.getComm().errorTrace(e);
        }

        // 移除新的一项后，与某些条件重复了(同设备)
        List<LinkageCondition> removeConditionList = new ArrayList<>();
        // Another entry is collected only if its device id is non-empty and equal, its linkage
        // type and condition number match, and its condition type, worked out from its own device,
        // equals conditionType; the entry at editIndex is skipped.
        for (int i = 0; i < linkageConditions.size(); i++) {
            if (i != editIndex) {
                LinkageCondition otherCondition = linkageConditions.get(i);
                String deviceId = otherCondition.getDeviceId();
                if (!TextUtils.isEmpty(deviceId)) {
                    if (deviceId.equals(linkageCondition.getDeviceId())) {
                        int linkageType = linkageCondition.getLinkageType();
                        if (linkageType == otherCondition.getLinkageType()) {
                            int condition = linkageCondition.getCondition();
                            if (condition == otherCondition.getCondition()) {
                                DeviceDao deviceDao = DeviceDao.getInstance();
                                Device otherDevice = deviceDao.getDeviceById(deviceId);
                                int oldConditionType = LinkageConditionHelper.getConditionTypeForDevice(otherCondition, otherDevice);
                                if (conditionType == oldConditionType) {
                                    removeConditionList.add(otherCondition);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Replace before removeAll, because removing first can shift entries. With [A, B, C],
        // editIndex 2 and B a duplicate, removing B first leaves two entries, index 2 fails this
        // check and the edit is lost. With editIndex -1 the edited condition is never put in the
        // list.
        if (editIndex >= 0 && editIndex < linkageConditions.size()) {
            DebugLog.getSceneLog().debug(editIndex + "替换为新的：" + linkageCondition);
            linkageConditions.set(editIndex, linkageCondition);
        }

        // removeAll drops the collected entries by equals; for example [A, B, C] with editIndex 0
        // and B matching ends as [A edited, C].
        if (!CollectionUtil.isEmpty(removeConditionList)) {
            DebugLog.getSceneLog().debug("删除重复的：" + removeConditionList);
            linkageConditions.removeAll(removeConditionList);
        }

    }
}
