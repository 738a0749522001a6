/*
 * Shows family members for a linkage condition as a RecyclerView list. Each member row shows the
 * member's name and the names of that member's terminals found in the userTerminals list, and its
 * check box is ticked when any names result. A member whose family user id is empty is drawn as a
 * delete row instead. Both row types share one click listener, and member rows carry the member
 * and its terminal list as view tags so the listener can read them on click. updateData swaps both
 * lists and rebinds every row.
 */
package com.zenlavex.homemate.scenelinkage.familyMember;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.FamilyMember;
import com.zenlavex.homemate.model.user.TerminalInfo;
import com.zenlavex.homemate.model.user.UserTerminal;
import com.zenlavex.homemate.util.LinkageConditionUtil;
import com.zenlavex.homemate.util.NumberSpeller;

import java.util.ArrayList;
import java.util.List;

/**
 * 联动条件，家庭成员快速列表Adapter
 */
public class FamilyMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * May hold a placeholder whose family user id is empty, which getItemViewType turns into the
     * delete row.
     */
    private List<FamilyMember> members;
    /**
     * Searched by user id to fill each member row's terminal names; only the first entry matching
     * a user id is used.
     */
    private List<UserTerminal> userTerminals;

    /**
     * Set on every member row's root view and on the delete row's text view, so the owner tells
     * the clicks apart by view id.
     */
    private View.OnClickListener clickListener;

    public FamilyMemberAdapter(Context context,
                               List<FamilyMember> familyMembers,
                               List<UserTerminal> userTerminals,
                               View.OnClickListener clickListener) {
        this.context = context;
        this.members = familyMembers;
        this.userTerminals = userTerminals;
        this.clickListener = clickListener;
    }

    /**
     * Linear scan that returns the first member whose user id matches under
     * NumberSpeller.isEqualNullSafe, or null when none does.
     */
    public FamilyMember findMemberByUserId(String userId) {
        for (FamilyMember member : members) {
            if (NumberSpeller.isEqualNullSafe(userId, member.getUserId())) {
                return member;
            }
        }
        return null;
    }

    public void updateData(List<FamilyMember> familyMembers, List<UserTerminal> userTerminals) {
        this.members = familyMembers;
        this.userTerminals = userTerminals;
        // Both lists are replaced by reference, so a full notifyDataSetChanged is used rather than
        // item-level updates.
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 1 comes from getItemViewType for a member with an empty family user id.
        if (viewType == 1) {
            View userDeleteView = LayoutInflater.from(context).inflate(R.layout.item_delete, parent, false);
            holder = new DeleteViewHolder(userDeleteView);
        } else {
            View userTitleDescribeView = LayoutInflater.from(context).inflate(R.layout.item_title_describe_select, parent, false);
            holder = new ItemViewHolder(userTitleDescribeView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);

        if (itemViewType == 0) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            FamilyMember familyUser = members.get(position);

            String name = FamilyMember.getHomeMateFamilyMemberName(familyUser);
            itemViewHolder.titleText.setText(name);
            List<TerminalInfo> terminalInfos = getMemberTerminalInfos(familyUser);
            String strTerminals = LinkageConditionUtil.getTerminalNames(terminalInfos);
            itemViewHolder.describeText.setText(strTerminals);
            if (TextUtils.isEmpty(strTerminals)) {
                itemViewHolder.describeText.setVisibility(View.GONE);
            } else {
                itemViewHolder.describeText.setVisibility(View.VISIBLE);
            }
            // The box reflects only whether any terminal name was produced; the adapter keeps no
            // separate selection state.
            itemViewHolder.checkBox.setChecked(!TextUtils.isEmpty(strTerminals));
            // 点击时读取成员及其终端
            holder.itemView.setTag(R.id.tag_familyUser, familyUser);
            holder.itemView.setTag(R.id.tag_user_termianls, terminalInfos);
            // 设置分割线是否可见
            int itemCount = members.size();
            // Checks the type of the last entry. With four entries ending in the delete row,
            // lastPosition is 2, so only that last member row hides its divider; with no delete
            // row it would be 3.
            int deleteViewType = getItemViewType(itemCount - 1);
            // 最后一个选项是“删除”，设置分割线不可见
            int lastPosition = deleteViewType == 0 ? itemCount - 1 : itemCount - 2;
            if (position != lastPosition) {
                itemViewHolder.divider.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.divider.setVisibility(View.GONE);
            }
        } else {
            DeleteViewHolder deleteViewHolder = (DeleteViewHolder) holder;
        }
    }

    /**
     * Copies the terminal infos of the first UserTerminal whose user id matches the member's into
     * a new list. An unmatched member therefore yields an empty list, and the row tag never holds
     * the store's own list.
     */
    private List<TerminalInfo> getMemberTerminalInfos(FamilyMember member) {
        List<TerminalInfo> terminalInfos = new ArrayList<>();
        String userId = member.getUserId();
        for (UserTerminal userTerminal : userTerminals) {
            if (NumberSpeller.isEqualNullSafe(userId, userTerminal.getUserId())) {
                terminalInfos.addAll(userTerminal.getTerminalInfos());
                break;
            }
        }
        return terminalInfos;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions and null members fall back to the member row type 0.
        if (members != null && members.size() > position) {
            FamilyMember member = members.get(position);
            if (member != null) {
                return TextUtils.isEmpty(member.getFamilyUserId()) ? 1 : 0;
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return members == null ? 0 : members.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView titleText;
        TextView describeText;
        CheckBox checkBox;
        View divider;

        public ItemViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            // Every member row's root gets this id so the shared listener can tell member clicks
            // from delete clicks.
            rootView.setId(R.id.item_title_describe_check);
            rootView.setOnClickListener(clickListener);

            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            describeText = (TextView) itemView.findViewById(R.id.tv_describe);
            checkBox = (CheckBox) itemView.findViewById(R.id.memberCheckBox);
            divider = itemView.findViewById(R.id.lineview);
        }
    }

    class DeleteViewHolder extends RecyclerView.ViewHolder {

        TextView deleteText;

        public DeleteViewHolder(View itemView) {
            super(itemView);
            deleteText = (TextView) itemView.findViewById(R.id.tv_delete);
            // Only the text view, not the whole row, receives the listener, and its id tv_delete
            // is what the listener checks.
            deleteText.setText(context.getResources().getString(R.string.linkage_condition_delete));
            deleteText.setOnClickListener(clickListener);
        }
    }

}
