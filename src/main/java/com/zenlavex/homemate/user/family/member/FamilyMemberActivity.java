/*
 * Runs in one of two modes. In share mode, names come from the share bean's JSON users; the rows
 * cannot be clicked, the invite option stays hidden, and no query is made. In family mode, it
 * resolves the family ID and shows the invite option only for user type 0. Each time the screen
 * resumes, it first shows the members stored in FamilyMemberDao and then asks the server again.
 * When the query callback fires, it redraws from the DAO. The members and names lists are kept in
 * the same order, so a row's position picks its FamilyMember.
 */
package com.zenlavex.homemate.user.family.member;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.FamilyMember;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.dao.FamilyMemberDao;
import com.zenlavex.homemate.model.danale.DeviceShareBean;
import com.zenlavex.homemate.model.family.QueryFamilyUsersModel;
import com.zenlavex.homemate.user.family.invite.FamilyInviteActivity;
import com.zenlavex.homemate.user.family.member.modify.FamilyMemberDetailsActivity;
import com.zenlavex.homemate.util.SecurityDeviceUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of a family ("family_id_key", else the current family), read again from the server
 * whenever the screen shows; a member opens its details (with the family's "family_creator_id_key"
 * and the user's "family_usertype"), and the family's admins may invite someone. Opened from a
 * camera with "share_device_users", it lists the users the camera is shared with.
 */
public class FamilyMemberActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * This list backs the adapter, so it is changed in place and the adapter is then notified.
     */
    private final ArrayList<String> names = new ArrayList<>();
    /**
     * Kept in the same order as names and filled only in family mode; the index a click receives
     * relies on this order.
     */
    private final List<FamilyMember> members = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private String memberFamilyId;
    /**
     * This stays null in share mode, and that is how onResume and onDestroy tell the two modes
     * apart.
     */
    private QueryFamilyUsersModel usersModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_member);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        ListView listView = (ListView) findViewById(R.id.lv_members);
        listView.setAdapter(adapter);
        View invite = findViewById(R.id.tv_invite_member);
        // The invite option is hidden first, so share mode and non-admin users never see it.
        invite.setVisibility(View.GONE);
        DeviceShareBean shareBean = (DeviceShareBean) getIntent().getSerializableExtra("share_device_users");
        if (shareBean != null && shareBean.getShareAccoutBeenList() != null) {
            for (JSONObject user : shareBean.getShareAccoutBeenList()) {
                // If a user has no nickname, the userId is shown; if both are missing, optString
                // returns an empty string.
                names.add(user.optString("nickname", user.optString("userId")));
            }
            adapter.notifyDataSetChanged();
            // Returning here leaves the click listener, the invite option and the query model
            // unset, which is what makes share mode read-only.
            return;
        }
        memberFamilyId = getIntent().getStringExtra("family_id_key");
        if (TextUtils.isEmpty(memberFamilyId)) {
            // If no family ID is passed, the family ID inherited from BaseActivity is used.
            memberFamilyId = familyId;
        }
        listView.setOnItemClickListener(this);
        // The default of 1 means that a missing extra hides the invite option; only 0 shows it.
        if (getIntent().getIntExtra("family_usertype", 1) == 0) {
            invite.setVisibility(View.VISIBLE);
            invite.setOnClickListener(this);
        }
        usersModel = new QueryFamilyUsersModel() {
            @Override
            public void onUsersLoaded(List<FamilyMember> familyUsersList, int result) {
                // The callback ignores the list and result it receives and redraws from
                // FamilyMemberDao instead.
                showMembers();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (usersModel != null) {
            // The stored members are shown first so the list is not empty while the server query
            // runs.
            showMembers();
            usersModel.queryUsers(userId, memberFamilyId);
        }
    }

    private void showMembers() {
        // Both lists are cleared and refilled together in the same order, so positions stay
        // aligned.
        members.clear();
        members.addAll(FamilyMemberDao.getInstance().findByFamilyId(memberFamilyId));
        names.clear();
        for (FamilyMember member : members) {
            names.add(SecurityDeviceUtil.getMemberDisplayName(member));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, FamilyMemberDetailsActivity.class);
        intent.putExtra("family_id_key", memberFamilyId);
        // The creator ID and user type are passed on from this screen's own intent so the details
        // screen can decide whether to allow managing.
        intent.putExtra("family_creator_id_key", getIntent().getStringExtra("family_creator_id_key"));
        intent.putExtra("family_usertype", getIntent().getIntExtra("family_usertype", 1));
        // The details screen reads this back with getSerializableExtra and casts it to
        // FamilyMember.
        intent.putExtra("family_member_key", members.get(position));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_invite_member) {
            startActivity(new Intent(this, FamilyInviteActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (usersModel != null) {
            // Stops handling any query result that would otherwise arrive after the screen is
            // gone.
            usersModel.stopProcessResult();
        }
    }
}
