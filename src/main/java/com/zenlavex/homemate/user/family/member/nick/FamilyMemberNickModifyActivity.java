/*
 * Lets the user rename a family member. It reads the member id and current nickname from the
 * launching intent and prefills an input capped at 32 characters. On save it sends a modify
 * request only when the text differs from the original. The request is built lazily, and its
 * callback either returns the id and new nickname with RESULT_OK and closes, or shows a failure
 * toast and stays open.
 */
package com.zenlavex.homemate.user.family.member.nick;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.family.ModifyFamilyMemberRequest;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.EditTextWithCompound;

// 说明：编辑家庭成员昵称修改
public class FamilyMemberNickModifyActivity extends BaseActivity implements View.OnClickListener,
        EditTextWithCompound.OnInputListener {
    /**
     * Member id and original nickname from the caller; the nickname is the baseline that decides
     * whether saving needs a request.
     */
    private String familyUserId;
    private String familyUserNick;
    /**
     * Nickname last submitted, kept so onModifySuccess can return it, since the callback event
     * does not carry the text.
     */
    private String newNick;

    private Button saveButton;//保存按钮
    private EditTextWithCompound nickEdit;//昵称输入框

    private ModifyFamilyMemberRequest modifyRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_membernick_nodify);
        familyUserId = getIntent().getStringExtra("familyUserId");
        familyUserNick = getIntent().getStringExtra("familyUserNick");
        initView();
    }

    private void initView() {
        nickEdit = (EditTextWithCompound) findViewById(R.id.input_family_nickname_edit);
        nickEdit.setNeedRestrict(false);
        nickEdit.setMaxLength(32);
        nickEdit.setOnInputListener(this);
        nickEdit.requestFocus();
        saveButton = (Button) findViewById(R.id.saveButton);
        saveButton.setEnabled(true);
        saveButton.setOnClickListener(this);

        if (!StringUtil.isEmpty(familyUserNick)) {
            nickEdit.setText(familyUserNick);
            // Puts the cursor after the prefilled text, e.g. at position 4 for a four-character
            // nickname, so typing appends.
            nickEdit.setSelection(familyUserNick.length());
        } else {
            nickEdit.setText("");
        }
    }

    public void createModifyCallback() {
        // Routes the server reply to the success or failure handler; a null event is ignored.
        modifyRequest = new ModifyFamilyMemberRequest() {
            @Override
            public void handleResult(BaseEvent event) {
                if (event != null) {
                    if (event.isSuccess()) {
                        onModifySuccess();
                    } else {
                        onModifyFailed(event.getResult());
                    }
                }
            }
        };
    }

    public void requestModify(String familyUserId, String getNewNick) {
        // Created on the first save only; later saves reuse the same request and callback.
        if (modifyRequest == null) {
            createModifyCallback();
        }
        modifyRequest.modifyMember(familyUserId, getNewNick);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.saveButton:
                showDialog(null, getString(R.string.user_nickname_changing));
                String newNick = nickEdit.getText().toString();
                // True when the edited text differs from the original nickname; an unchanged name
                // closes the screen without a request or a result.
                boolean noChange = !newNick.toString().equals(familyUserNick);
                if (noChange) {
                    showDialogNow(null, getString(R.string.family_member_changing));
                    // Stored before sending so the success callback reports the value actually
                    // sent.
                    this.newNick = newNick;
                    requestModify(familyUserId, newNick);
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClearText(EditTextWithCompound editTextWithCompound) {

    }

    @Override
    public void onRightful(EditTextWithCompound editTextWithCompound) {
        saveButton.setEnabled(true);
    }

    @Override
    public void onUnlawful(EditTextWithCompound editTextWithCompound) {
        saveButton.setEnabled(true);
    }

    /**
     * 修改成员昵称成功
     */
    public void onModifySuccess() {
        dismissDialog();
        ToastUtil.showToast(getString(R.string.family_modify_success));
        Intent intent = new Intent();
        intent.putExtra("familyUserId", familyUserId);
        intent.putExtra("familyUserNick", newNick);
        // The caller gets the id and new nickname only here; the finish in onClick for an
        // unchanged name sets no result.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 修改成员昵称失败
     */
    public void onModifyFailed(int resultCode) {
        dismissDialog();
        ToastUtil.showToast(getString(R.string.family_modify_fail));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (modifyRequest != null) {
            // Stops result delivery for a pending request so handleResult does not run after the
            // activity is destroyed.
            modifyRequest.stopProcessResult();
        }
    }
}
