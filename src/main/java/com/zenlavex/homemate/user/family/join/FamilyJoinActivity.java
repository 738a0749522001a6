/*
 * Offers two ways forward: one button opens the create-family screen and the other opens the
 * join-existing screen.
 */
package com.zenlavex.homemate.user.family.join;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;

/**
 * 没有家庭时的页面：创建家庭或加入已有家庭
 */
public class FamilyJoinActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_join);
        findViewById(R.id.btn_family_create).setOnClickListener(this);
        findViewById(R.id.btn_family_join).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The Intent is built before the switch. Any other view ID returns before startActivity,
        // so nothing is launched for it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_family_create:
                // Both targets are named by string, so a renamed or moved class is not caught at
                // compile time and fails only when startActivity runs.
                intent.setClassName(this, "com.zenlavex.homemate.user.family.add.FamilyAddActivity");
                break;
            case R.id.btn_family_join:
                intent.setClassName(this, "com.zenlavex.homemate.user.family.join.exist.FamilyJoinExistActivity");
                break;
            default:
                return;
        }
        startActivity(intent);
    }
}
