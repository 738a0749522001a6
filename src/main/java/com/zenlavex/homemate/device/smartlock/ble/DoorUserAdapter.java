/*
 * Lists door-lock users for selection. Each row shows the user's name, or a fallback label built
 * from the authorized id. A row's checkbox is driven by membership in the shared selectedUsers
 * list, and tapping the row toggles that membership and redraws the list.
 */
package com.zenlavex.homemate.device.smartlock.ble;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.DoorUserBind;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.view.custom.adapter.CommonAdapter;
import com.zenlavex.homemate.view.custom.adapter.ViewHolder;

import java.util.List;

/**
 * 门锁绑定成员
 */

public class DoorUserAdapter extends CommonAdapter {

    /**
     * 默认全选
     *
     * @param mContext
     * @param mDatas
     * @param itemLayoutId
     */
    public DoorUserAdapter(Context mContext, List mDatas, int itemLayoutId) {
        super(mContext, mDatas, itemLayoutId);
    }

    /**
     * Set by the caller and changed in place by row clicks, so the caller sees every toggle
     * through the same list.
     */
    private List<DoorUserBind> selectedUsers;

    public List<DoorUserBind> getSelectedUsers() {
        return selectedUsers;
    }

    public void setSelectedUsers(List<DoorUserBind> select) {
        selectedUsers = select;
    }

    @Override
    public void convert(ViewHolder holder, Object t) {
        bindUser(holder, (DoorUserBind) t);
    }

    public void bindUser(ViewHolder holder, final DoorUserBind user) {
        // An unnamed user is shown as the "no" string plus the lock-number label and the
        // authorized id in parentheses, for example "…(…12)" for id 12.
        if (TextUtils.isEmpty(user.getName())) {
            holder.setText(R.id.tv_scene_name,
                    mContext.getString(R.string.linkage_action_no) +
                            "(" + mContext.getString(R.string.lock_number) +
                            user.getAuthorizedId() + ")");
        } else {
            holder.setText(R.id.tv_scene_name, user.getName());
        }
        // A row is checked when its user is absent from selectedUsers; when the list is null or
        // empty, every row shows as checked.
        if (!CollectionUtil.isEmpty(selectedUsers)) {
            holder.setChecked(R.id.cb_select_scene, !selectedUsers.contains(user));
        } else {
            holder.setChecked(R.id.cb_select_scene, true);
        }
        holder.getConvertView().setClickable(true);
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row click adds or removes the user, then redraws the list so every checkbox
                // reflects the new contents.
                if (selectedUsers.contains(user)) {
                    selectedUsers.remove(user);
                } else {
                    selectedUsers.add(user);
                }
                notifyDataSetChanged();
            }
        });
    }
}
