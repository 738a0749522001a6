/*
 * Shows one member's name, phone and e-mail. It is blank when no member is passed. The nickname
 * and remove buttons appear only when the viewer has user type 0 and the member is neither the
 * family's creator nor the viewer. The nickname button opens the nickname screen for a result; a
 * returned nickname updates this screen's copy of the member and the name shown. The remove button
 * sends a request with the dialog shown and closes the screen on success; on failure it shows the
 * error code.
 */
package com.zenlavex.homemate.user.family.member.modify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.FamilyMember;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.family.DeleteFamilyUserModel;
import com.zenlavex.homemate.user.family.member.nick.FamilyMemberNickModifyActivity;
import com.zenlavex.homemate.util.SecurityDeviceUtil;
import com.zenlavex.homemate.util.ToastUtil;

/**
 * One member of a family ("family_member_key"): name, phone and e-mail; the family's admins
 * ("family_usertype" 0) may change the member's nickname in the family or remove the member,
 * but not the creator ("family_creator_id_key").
 */
public class FamilyMemberDetailsActivity extends BaseActivity {
    private FamilyMember member;
    /**
     * The request code lets onActivityResult tell a result from the nickname screen apart from any
     * other result.
     */
    private static final int REQUEST_NICK = 1;
    private DeleteFamilyUserModel deleteFamilyUserModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_member_details);
        member = (FamilyMember) getIntent().getSerializableExtra("family_member_key");
        String creatorId = getIntent().getStringExtra("family_creator_id_key");
        // The default of 2 means that a missing extra denies managing.
        int userType = getIntent().getIntExtra("family_usertype", 2);
        // For example, with user type 0 and a member whose ID equals the viewer's inherited
        // userId, this is false, so the viewer cannot remove themselves.
        boolean canManage = member != null && userType == 0 && !member.getUserId().equals(creatorId)
                && !member.getUserId().equals(userId);
        ((TextView) findViewById(R.id.tv_member_name)).setText(member == null ? "" : SecurityDeviceUtil.getMemberDisplayName(member));
        ((TextView) findViewById(R.id.tv_member_phone)).setText(member == null ? "" : member.getPhone());
        ((TextView) findViewById(R.id.tv_member_email)).setText(member == null ? "" : member.getEmail());
        View nick = findViewById(R.id.btn_member_nick);
        View delete = findViewById(R.id.btn_member_delete);
        nick.setVisibility(canManage ? View.VISIBLE : View.GONE);
        delete.setVisibility(canManage ? View.VISIBLE : View.GONE);
        // Listeners are attached even when the buttons are hidden. A GONE view cannot be tapped,
        // so onClick only runs when canManage is true.
        nick.setOnClickListener(this);
        delete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_member_nick) {
            Intent intent = new Intent(this, FamilyMemberNickModifyActivity.class);
            // The member is identified by familyUserId, and the current nickname is passed so the
            // next screen can start from it.
            intent.putExtra("familyUserId", member.getFamilyUserId());
            intent.putExtra("familyUserNick", member.getNicknameInFamily());
            startActivityForResult(intent, REQUEST_NICK);
        } else if (v.getId() == R.id.btn_member_delete) {
            if (deleteFamilyUserModel == null) {
                deleteFamilyUserModel = new DeleteFamilyUserModel() {
                    @Override
                    public void handleDeleteFamilyUserResult(BaseEvent event) {
                        dismissDialog();
                        if (event.isSuccess()) {
                            finish();
                        } else {
                            ToastUtil.showErrorCode(event.getResult());
                        }
                    }
                };
            }
            showDialogNow();
            // The removal request uses the member's familyUserId. On success the screen closes,
            // and the member list reloads when it resumes.
            deleteFamilyUserModel.deleteFamilyUser(member.getFamilyUserId());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NICK && resultCode == RESULT_OK && data != null) {
            // The new nickname is read under the same "familyUserNick" key and changes only the
            // local copy of the member; a cancelled result leaves it unchanged.
            member.setNicknameInFamily(data.getStringExtra("familyUserNick"));
            ((TextView) findViewById(R.id.tv_member_name)).setText(SecurityDeviceUtil.getMemberDisplayName(member));
        }
    }
}
