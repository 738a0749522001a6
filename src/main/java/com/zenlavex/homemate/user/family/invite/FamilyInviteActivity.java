/*
 * Sends an invitation for the typed account to join the family ID inherited from BaseActivity. An
 * empty account is ignored without any message. A valid one shows the dialog until the result
 * arrives. On success it shows a toast and closes; on failure it shows the error code and stays
 * open for another try.
 */
package com.zenlavex.homemate.user.family.invite;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.family.InviteFamilyModel;
import com.zenlavex.homemate.util.ToastUtil;

/**
 * Invites an account (phone or email) into the current family, so that it shares the family's
 * devices; opened from a camera's "share" with the camera's "uid".
 */
public class FamilyInviteActivity extends BaseActivity {
    private EditText accountEditText;
    private InviteFamilyModel inviteModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_invite);
        accountEditText = (EditText) findViewById(R.id.accountEditText);
        findViewById(R.id.inviteButton).setOnClickListener(this);
        // The model is built in onCreate rather than on first tap, so onDestroy can cancel it
        // without a null check.
        inviteModel = new InviteFamilyModel() {
            @Override
            public void handleInviteFamilyResult(BaseEvent event) {
                dismissDialog();
                if (event.isSuccess()) {
                    ToastUtil.showToastResId(R.string.family_invite_sent);
                    finish();
                } else {
                    ToastUtil.showErrorCode(event.getResult());
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.inviteButton) {
            String account = accountEditText.getText().toString().trim();
            // Unlike the add-family screen, an empty account gives the user no feedback; the tap
            // just does nothing.
            if (TextUtils.isEmpty(account)) {
                return;
            }
            showDialogNow();
            // The inherited familyId goes in as the family being invited to.
            inviteModel.inviteFamily(account, familyId, familyId, 1, null, null, null);
        }
    }

    @Override
    protected void onDestroy() {
        // The pending invite is cancelled before super.onDestroy runs.
        inviteModel.cancelRequest();
        super.onDestroy();
    }
}
