/*
 * Shows a popup grid of device classification tiles, an "all" tile plus classifications 0 to 6,
 * each tile carrying the number of devices already selected in it, and reports the tapped tile or
 * a cancel tap to a listener. showPopup inflates the layout, builds the tiles from the
 * MixpadDeviceFilter through buildClassificationItems and createClassificationItem, and hands them
 * to ClassificationAdapter together with the classification to highlight. The filter is kept in a
 * field because the adapter asks it again for the "all" tile's badge. The tapped tile's item
 * travels on its view tag from getView to onItemClick.
 */
package com.zenlavex.homemate.device.mixpad.selectdevice;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.item.DeviceItem;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.view.popup.CommonPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 混合面板选择设备类型弹窗
 */
public class MixpadClassificationPopup extends CommonPopup
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Receiver for the popup's result: onItemSelected is called after the popup is dismissed,
     * onCancel before it is dismissed.
     */
    public interface OnClassificationSelectedListener {
        void onItemSelected(MixpadDeviceClassificationItem item);

        void onCancel();
    }


    /**
     * Root view inflated anew on every showPopup call.
     */
    private View contentView;

    /**
     * May stay null; every callback site checks for null before use.
     */
    private OnClassificationSelectedListener listener;

    /**
     * Filter passed to the latest showPopup call; read by the adapter to decide whether the "all"
     * tile shows its badge.
     */
    private MixpadDeviceFilter deviceProvider;

    /**
     * The activity is stored in the inherited mCommonPopupContext, which serves both for inflating
     * layouts and for looking up tile names.
     */
    public MixpadClassificationPopup(Activity popupActivity) {
        mCommonPopupContext = popupActivity;
    }


    public void showPopup(View parentView, MixpadDeviceFilter deviceProvider, int checkedIndex) {
        this.deviceProvider = deviceProvider;
        contentView = LayoutInflater.from(mCommonPopupContext).inflate(R.layout.layout_select_mixpad_device_classification, null);
        GridView gridView = contentView.findViewById(R.id.gv_mixpad_device_classification);
        gridView.setOnItemClickListener(this);
        // checkedIndex is compared with each item's classification, not with its grid position, so
        // -1 highlights the "all" tile and 3 highlights classification 3 wherever it lands.
        MixpadClassificationPopup.ClassificationAdapter adapter = new MixpadClassificationPopup.ClassificationAdapter(buildClassificationItems(deviceProvider), checkedIndex);
        gridView.setAdapter(adapter);
        // view_bottom is the area outside the grid; tapping it counts as a cancel.
        contentView.findViewById(R.id.view_bottom).setOnClickListener(this);
        show(mCommonPopupContext, contentView, parentView, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        MixpadDeviceClassificationItem item = (MixpadDeviceClassificationItem) view.getTag(R.id.tag_mixpadDeviceClassificationItem);
        DebugLog.getCommAlt().debug("Select " + item);
        if (listener != null) {
            listener.onItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_bottom:
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
                break;
        }
    }

    /**
     * The "all" tile always comes first; the classifications follow in ascending order, so grid
     * positions and classification values differ once one is skipped.
     */
    private List<MixpadDeviceClassificationItem> buildClassificationItems(MixpadDeviceFilter deviceProvider) {
        List<MixpadDeviceClassificationItem> classificationItems = new ArrayList<>();
        // -1 is the "all" entry, 0..6 are the single classifications
        classificationItems.add(createClassificationItem(-1));
        for (int i = 0; i < 7; i++) {
            List<DeviceItem> devices = deviceProvider.getDevicesByClassification(i);
            MixpadDeviceClassificationItem item = createClassificationItem(i);
            // A classification is listed when it has devices or when the filter reports that it
            // lacks it; it is dropped only when the filter has it and returns no devices. For
            // example, hasClassification(2) true with an empty list for 2 leaves out the curtain
            // tile.
            if (CollectionUtil.isNotEmpty(devices) || !deviceProvider.hasClassification(item.getClassification())) {
                List<DeviceItem> checkedDevices = deviceProvider.getSelectedDevices(item.getClassification());
                // The badge number is the size of the filter's selected-device list for that
                // classification; 3 selected devices give a count of 3.
                item.setSelectedDeviceNumber(checkedDevices.size());
                classificationItems.add(item);
            }

        }
        return classificationItems;
    }

    /**
     * Maps a classification value to its label and black icon; any value outside -1 to 6 gets only
     * its classification, with no name or icon set.
     */
    private MixpadDeviceClassificationItem createClassificationItem(int classification) {
        MixpadDeviceClassificationItem item = new MixpadDeviceClassificationItem();
        item.setClassification(classification);
        switch (classification) {
            case -1:
                item.setName(mCommonPopupContext.getString(R.string.all));
                item.setIconResId(R.drawable.icon_all_black);
                break;
            case 0:
                item.setName(mCommonPopupContext.getString(R.string.light));
                item.setIconResId(R.drawable.icon_light_black);
                break;
            case 1:
                item.setName(mCommonPopupContext.getString(R.string.device_type_OUTLET_2));
                item.setIconResId(R.drawable.icon_socket_black);
                break;
            case 2:
                item.setName(mCommonPopupContext.getString(R.string.rf_curtain_name));
                item.setIconResId(R.drawable.icon_curtain_black);
                break;
            case 3:
                item.setName(mCommonPopupContext.getString(R.string.device_type_AC_5));
                item.setIconResId(R.drawable.icon_ac_black);
                break;
            case 4:
                item.setName(mCommonPopupContext.getString(R.string.fresh_air));
                item.setIconResId(R.drawable.icon_newtrend_black);
                break;
            case 5:
                item.setName(mCommonPopupContext.getString(R.string.floor_heating));
                item.setIconResId(R.drawable.icon_heating_black);
                break;
            case 6:
                item.setName(mCommonPopupContext.getString(R.string.relay));
                item.setIconResId(R.drawable.icon_relay_black);
                break;
            default:
                break;
        }


        return item;
    }


    class ClassificationAdapter extends BaseAdapter {

        /**
         * Tile data in display order; replaced by the list given to the constructor.
         */
        private List<MixpadDeviceClassificationItem> items = new ArrayList<>();

        /**
         * Classification value whose tile gets the selected background.
         */
        private int selectedClassification;

        public ClassificationAdapter(List<MixpadDeviceClassificationItem> items, int selectedClassification) {
            this.items = items;
            this.selectedClassification = selectedClassification;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = View.inflate(parent.getContext(), R.layout.item_select_mixpad_device_classification, null);
            MixpadDeviceClassificationItem item = items.get(position);
            TextView categoryIcon = itemView.findViewById(R.id.tv_name);
            categoryIcon.setText(item.getName());
            categoryIcon.setCompoundDrawablesWithIntrinsicBounds(0, item.getIconResId(), 0, 0);
            int count = item.getSelectedDeviceNumber();
            TextView tvDevCount = itemView.findViewById(R.id.iv_device_number);
            // The "all" tile shows an empty badge, visible only while the filter reports at least
            // one selected device across all classifications.
            if (item.getClassification() == -1) {
                tvDevCount.setText("");
                if (deviceProvider != null && CollectionUtil.isNotEmpty(deviceProvider.getAllSelectedDevices())) {
                    tvDevCount.setVisibility(View.VISIBLE);
                } else {
                    tvDevCount.setVisibility(View.GONE);
                }
            } else {
                // Other tiles show their count only when it is above zero; for example 2 shows "2"
                // and 0 hides the badge.
                if (count > 0) {
                    tvDevCount.setVisibility(View.VISIBLE);
                    tvDevCount.setText("" + item.getSelectedDeviceNumber());
                } else {
                    tvDevCount.setVisibility(View.GONE);
                }
            }
            itemView.setTag(R.id.tag_mixpadDeviceClassificationItem, item);
            int resId = selectedClassification == item.getClassification() ? R.drawable.gridview_item_bg_selected : R.drawable.gridview_item_selector;
            itemView.setBackgroundResource(resId);
            return itemView;
        }
    }


    public void setSelectionListener(OnClassificationSelectedListener listener) {
        this.listener = listener;
    }
}
