/*
 * Lists family members for the lock's add-user screen. Each row shows the member's name, or the
 * "me" string for the signed-in user, and an add image tagged with that member. One shared click
 * listener handles every row, and it reads the tag to learn which member was tapped. Views are
 * recycled through a holder stored in the row's tag.
 */
package com.zenlavex.homemate.device.smartlock.ble;

import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.FamilyMember;
import com.zenlavex.homemate.prefs.UserPrefs;

import java.util.List;

public class FamilyMemberAdapter extends BaseAdapter {

    private List<FamilyMember> members;
    private View.OnClickListener itemClickListener;

    public FamilyMemberAdapter(List<FamilyMember> members) {
        this.members = members;
    }

    public void setMembers(List<FamilyMember> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return members == null ? 0 : members.size();
    }

    public FamilyMember getMember(int position) {
        // Returns null only for a null list; a position outside the list is not checked here.
        return members == null ? null : members.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getMember(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserViewHolder holder = null;

        // Inflates and binds child views only for a new row; recycled rows get their holder back
        // from the tag.
        if (convertView == null) {
            holder = new UserViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.item_ble_add_user, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_family_username);
            holder.addImage = (ImageView) convertView.findViewById(R.id.img_add_family_user);
            holder.divider = convertView.findViewById(R.id.vw_line);
            convertView.setTag(holder);
        } else {
            holder = (UserViewHolder) convertView.getTag();
        }

        FamilyMember member = getMember(position);
        String userId = member.getUserId();
        // The signed-in user's row shows the "me" string instead of the member's name, matched by
        // user id.
        if (!TextUtils.isEmpty(userId) && userId.equals(UserPrefs.getCurrentUserId(ViHomeApplication.getContext()))) {
            holder.nameText.setText(R.string.join_family_admin_me);
        } else {
            holder.nameText.setText(LockLabelHelper.getMemberName(member));
        }

        // Stores the member on the add image under a resource-id key, so the shared listener can
        // read which member the tapped image belongs to.
        holder.addImage.setTag(R.id.ble_add_exist_user, member);

        // The listener is only set when one exists; a null listener leaves the image's current
        // listener as it was.
        if (itemClickListener != null) {
            holder.addImage.setOnClickListener(itemClickListener);
        }

        // The divider is hidden on the last row only; it is set to visible on every other row,
        // because recycled rows may have hidden it before.
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // A null observer is ignored instead of being passed to the base adapter.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    static class UserViewHolder {
        public TextView nameText;
        public ImageView addImage;
        public View divider;
    }
}
