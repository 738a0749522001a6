/*
 * Shows family members by their family nickname, with each box ticked when the member's user id is
 * in selectedUserIds. Rows take no clicks here, so the caller changes the id list and calls
 * updateData to redraw.
 */
package com.zenlavex.homemate.device.bind.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.FamilyMember;

import java.util.ArrayList;
import java.util.List;

/**
 * The family's members, each with a box ticked when the member is to be notified.
 */
public class MemberAdapter extends BaseAdapter {
    private final Context context;
    private List<FamilyMember> members;
    /**
     * May be null, which ticks nobody; checked against each member's user id with the list's
     * contains.
     */
    private List<String> selectedUserIds;

    public MemberAdapter(Context context, List<FamilyMember> members, List<String> selectedUserIds) {
        this.context = context;
        updateData(members, selectedUserIds);
    }

    public void updateData(List<FamilyMember> members, List<String> selectedUserIds) {
        // A null member list shows as empty; both lists are kept by reference.
        this.members = members == null ? new ArrayList<FamilyMember>() : members;
        this.selectedUserIds = selectedUserIds;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_notification_member, parent, false);
        FamilyMember member = members.get(position);
        ((TextView) view.findViewById(R.id.tv_member_name)).setText(member.getNicknameInFamily());
        ((CheckBox) view.findViewById(R.id.checkBox)).setChecked(selectedUserIds != null && selectedUserIds.contains(member.getUserId()));
        return view;
    }
}
