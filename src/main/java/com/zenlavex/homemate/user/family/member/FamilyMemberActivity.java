package com.zenlavex.homemate.user.family.member;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.FamilyMember;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.dao.FamilyMemberDao;
import com.zenlavex.homemate.model.danale.DeviceShareBean;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The members of a family ("family_id_key", else the current family) by nickname, or, opened from
 * a camera with "share_device_users", the users the camera is shared with.
 */
public class FamilyMemberActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_member);
        ArrayList<String> names = new ArrayList<>();
        DeviceShareBean shareBean = (DeviceShareBean) getIntent().getSerializableExtra("share_device_users");
        if (shareBean != null && shareBean.getShareAccoutBeenList() != null) {
            for (JSONObject user : shareBean.getShareAccoutBeenList()) {
                names.add(user.optString("nickname", user.optString("userId")));
            }
        } else {
            String memberFamilyId = getIntent().getStringExtra("family_id_key");
            for (FamilyMember member : FamilyMemberDao.getInstance().findByFamilyId(
                    TextUtils.isEmpty(memberFamilyId) ? familyId : memberFamilyId)) {
                names.add(TextUtils.isEmpty(member.getNicknameInFamily()) ? member.getUserId() : member.getNicknameInFamily());
            }
        }
        ((ListView) findViewById(R.id.lv_members)).setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
