/*
 * Shows the name of the family passed in, or an empty name if there is none, and sends a join
 * request when the button is tapped. The request goes through a JoinFamilyModel built on first
 * tap, with the dialog shown until the result arrives. On success it shows a toast and closes; on
 * failure it shows the error code and stays open.
 */
package com.zenlavex.homemate.user.family.join;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.family.JoinFamilyModel;
import com.zenlavex.homemate.util.ToastUtil;

/**
 * The family a scanned QR code names ("family_key"), with a button to ask its admins to let the user
 * join.
 */
public class FamilyCaptureResultActivity extends BaseActivity {
    private Family family;
    private JoinFamilyModel joinFamilyModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_capture_result);
        // This is null when the extra is missing; in that case the name is blank and the join
        // button does nothing.
        family = (Family) getIntent().getSerializableExtra("family_key");
        ((TextView) findViewById(R.id.tv_family_name)).setText(family == null ? "" : family.getFamilyName());
        findViewById(R.id.btn_join_family).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps on the button are ignored when there is no family, so getFamilyId below is never
        // called on null.
        if (v.getId() != R.id.btn_join_family || family == null) {
            return;
        }
        if (joinFamilyModel == null) {
            joinFamilyModel = new JoinFamilyModel() {
                @Override
                public void handleJoinFamilyResult(BaseEvent event) {
                    dismissDialog();
                    if (event.isSuccess()) {
                        // The family's admins are asked (info push 35); their answer comes as a push.
                        ToastUtil.showToastResId(R.string.family_join_request_sent);
                        finish();
                    } else {
                        ToastUtil.showErrorCode(event.getResult());
                    }
                }
            };
        }
        showDialogNow();
        // The request carries the user ID inherited from BaseActivity and the scanned family's ID.
        joinFamilyModel.joinFamily(userId, family.getFamilyId());
    }
}
