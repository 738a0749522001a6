/*
 * Builds one hub-list row per AddHubBean, choosing the icon, name, formatted uid and which status
 * views are visible from the bean's state flags. Each bound view carries its bean as a tag under
 * R.id.tag_addHubBean. The adapter is the single click and drawable-click listener for every row,
 * so it reads that tag back and passes the bean to the presenter as a refresh, add or rename
 * request. The list is held by reference and swapped through setHubs, while updateHubName edits
 * one bean in place.
 */
package com.zenlavex.homemate.device.hub.addhub;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.DeviceDisplayUtil;
import com.zenlavex.homemate.view.custom.DrawableTextView;

import java.util.ArrayList;
import java.util.List;

public class AddHubAdapter extends BaseAdapter implements View.OnClickListener, DrawableTextView.DrawableRightClickListener {

    /**
     * Replaced by an empty list when null is given, so getCount returns 0 instead of failing.
     */
    private List<AddHubBean> hubs;
    private AddHubView.Presenter listener;

    public AddHubAdapter(AddHubView.Presenter listener, List<AddHubBean> hubs) {
        if (hubs == null) {
            hubs = new ArrayList<>();
        }
        this.listener = listener;
        this.hubs = hubs;
    }

    public void setHubs(List<AddHubBean> hubs) {
        if (hubs == null) {
            hubs = new ArrayList<>();
        }
        this.hubs = hubs;
        notifyDataSetChanged();
    }

    /**
     * Renames only the first bean whose uid matches and refreshes the list once. It does nothing
     * when the list is empty, the uid is empty, the name is null or no bean matches; an empty name
     * is still applied.
     */
    public void updateHubName(String uid, String name) {
        if (CollectionUtil.isNotEmpty(hubs)) {

            if (!TextUtils.isEmpty(uid) && name != null) {
                for (AddHubBean bean : hubs) { //遍历
                    if (uid.equals(bean.getUid())) {
                        bean.setHubName(name);
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        return hubs.size();
    }

    @Override
    public Object getItem(int position) {
        return hubs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled, so the lookups run only for a newly inflated row and the holder in
        // the tag is reused after that. Every view below is therefore reset on each call, or a
        // recycled row would keep the previous bean's state.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.item_add_hub, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_hub_icon);
            viewHolder.hubNameView = (DrawableTextView) convertView.findViewById(R.id.tv_hub_name);
            viewHolder.hubNameLayout = (RelativeLayout) convertView.findViewById(R.id.ll_hubName);
            viewHolder.addedTipLayout = (LinearLayout) convertView.findViewById(R.id.ll_added_tip);
            viewHolder.uidView = (TextView) convertView.findViewById(R.id.tv_hub_uid);
            viewHolder.addView = (TextView) convertView.findViewById(R.id.tv_add);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_progress);
            viewHolder.newAddedIcon = (ImageView) convertView.findViewById(R.id.iv_new_added_icon);
            viewHolder.addedTipView = (TextView) convertView.findViewById(R.id.tv_added_tip);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AddHubBean addHubBean = hubs.get(position);
        DebugLog.getCommAlt().debug(addHubBean);
        viewHolder.addedTipLayout.setVisibility(addHubBean.isShowAlreadyAddTip() ? View.VISIBLE : View.GONE);
        // Mini hub is tested before alarm host, so a bean reporting both gets the mini-host icon;
        // anything else gets the generic host icon.
        if (addHubBean.isMinHub()) {
            viewHolder.icon.setImageResource(R.drawable.device_120_mini_host);
        } else if(addHubBean.isAlarmHost()){
            viewHolder.icon.setImageResource(R.drawable.device_120_alarm_host);
        }
        else{
            viewHolder.icon.setImageResource(R.drawable.device_120_host);
        }
        viewHolder.hubNameView.setText(addHubBean.getHubName());
        viewHolder.uidView.setText(DeviceDisplayUtil.formatMacAddress(addHubBean.getUid()));
        //根据不同的状态对item进行处理
        if (addHubBean.isUnknowState()) {
            // An unknown state overrides every other flag: only the action text shows, and it is
            // labelled refresh further down.
            setItemVisibility(viewHolder, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
        } else {
            // The flags are tested in this order and the first true one decides, so a hub that is
            // adding or checking shows only the spinner even when other flags are set.
            if (addHubBean.isAddingHub() || addHubBean.isCheckingState()) {
                setItemVisibility(viewHolder, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
            } else if (addHubBean.isNewHub()) {
                setItemVisibility(viewHolder, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
            } else if (addHubBean.isAddedByOtherUser()) {
                // Hubs bound by another account or another family hide the action and show the tip
                // text with the matching message.
                setItemVisibility(viewHolder, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, View.GONE);
                viewHolder.addedTipView.setText(R.string.add_hub_added_by_other_account);
            } else if (addHubBean.isNewAddedByCurrentUser()) {
                setItemVisibility(viewHolder, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
            } else if (addHubBean.isAddedByCurrentUser()) {
                setItemVisibility(viewHolder, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
            } else if (addHubBean.isAddedByOtherFamily()) {
                setItemVisibility(viewHolder, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, View.GONE);
                viewHolder.addedTipView.setText(R.string.add_hub_added_by_other_family);
            } else if (addHubBean.isIniting()) {
                setItemVisibility(viewHolder, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
            } else {
                // A bean with no recognised state is logged and falls back to showing the add
                // action.
                DebugLog.getCommAlt().error("Hub state is not set." + "addHubBean:" + addHubBean);
                setItemVisibility(viewHolder, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
            }
        }
        //由于Hub状态可能未知，所以增加"刷新"的逻辑
        if (addHubBean.isUnknowState()) {
            viewHolder.addView.setText(R.string.refresh);
        } else {
            viewHolder.addView.setText(R.string.add);
        }

        // Only hubs bound by the current user get the edit drawable, which is what triggers
        // onDrawableRightClickListener. Other rows clear it so a recycled row does not keep it.
        if (addHubBean.isNewAddedByCurrentUser() || addHubBean.isAddedByCurrentUser()) {
            //修改HUB名称
            viewHolder.hubNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.secen_list_edit, 0);
        } else {
            viewHolder.hubNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // Tags are rewritten on every bind, so a recycled row reports its current bean.
        viewHolder.addView.setOnClickListener(this);
        //修改HUB名称
        viewHolder.hubNameView.setDrawableRightClick(this);
        viewHolder.hubNameView.setTag(R.id.tag_addHubBean, addHubBean);
        viewHolder.addView.setTag(R.id.tag_addHubBean, addHubBean);
        viewHolder.hubNameLayout.setTag(R.id.tag_addHubBean, addHubBean);
        return convertView;
    }

    /**
     * Applies visibilities to the progress bar, action text, tip text and new-added badge. The tip
     * text takes the fourth argument, and addedTipLayout itself is set separately from
     * isShowAlreadyAddTip in getView.
     */
    private void setItemVisibility(ViewHolder viewHolder, int progressBarVisibility, int addTextViewVisibility,
                                   int addedTipViewVisibility, int addedTipLayoutVisibility, int newAddedViewVisibility) {
        viewHolder.progressBar.setVisibility(progressBarVisibility);
        viewHolder.addView.setVisibility(addTextViewVisibility);
        viewHolder.addedTipView.setVisibility(addedTipLayoutVisibility);
        viewHolder.newAddedIcon.setVisibility(newAddedViewVisibility);
    }

    @Override
    public void onClick(View v) {
        // Only the add/refresh text is handled: the same view refreshes a hub in unknown state and
        // adds it otherwise, matching the label chosen in getView.
        AddHubBean addHubBean = (AddHubBean) v.getTag(R.id.tag_addHubBean);
        switch (v.getId()) {
            case R.id.tv_add:
                if (addHubBean.isUnknowState()) {
                    listener.onRefreshHub(addHubBean);
                } else {
                    listener.onAddHub(addHubBean);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDrawableRightClickListener(View v) {
        // Fired from the name view's right drawable, which getView shows only for hubs bound by
        // the current user.
        AddHubBean addHubBean = (AddHubBean) v.getTag(R.id.tag_addHubBean);
        listener.onEditName(addHubBean);
    }

    class ViewHolder {
        private ImageView icon;
        private DrawableTextView hubNameView;
        private TextView uidView;
        private TextView addView;
        private ProgressBar progressBar;
        private ImageView newAddedIcon;
        private TextView addedTipView;
        private RelativeLayout hubNameLayout;
        private LinearLayout addedTipLayout;
    }
}
