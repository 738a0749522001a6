/*
 * Screen for renaming the family passed in the "family_key" extra. The edit field starts with the
 * current name, and its input listener turns the save button on or off. Save sends the new name
 * through FamilyNameModifier only when it differs from the original. On success the new name goes
 * back to the caller under "modify_nick" with RESULT_OK, and onDestroy cancels any request still
 * pending.
 */
package com.zenlavex.homemate.user.family.details.modify;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.EditTextWithCompound;

import java.io.Serializable;

public class FamilyNameModifyActivity extends BaseActivity
        implements View.OnClickListener, FamilyNameModifyContract.ModifyCallback
        , EditTextWithCompound.OnInputListener {
    private EditTextWithCompound nicknameEdit;
    private Button saveButton;
    private FamilyNameModifier modifier;
    private String originalName;
    private String newName;
    private com.zenlavex.homemate.bo.Family family;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_nodify);

        Intent intent = getIntent();
        Serializable serializable = intent.getSerializableExtra("family_key");
        // Without a Family extra neither views nor modifier are set up, so the screen stays empty
        // and onDestroy skips cancel.
        if (serializable != null && serializable instanceof com.zenlavex.homemate.bo.Family) {
            family = (com.zenlavex.homemate.bo.Family) serializable;
            initViews();
            initPresenter();
        } else {
            DebugLog.getMainLog().info("FamilyNameModifyActivity serializable:" + serializable);
        }
    }

    private void initViews() {
        nicknameEdit = findViewById(R.id.input_family_nickname_edit);
        nicknameEdit.setNeedRestrict(false);
        nicknameEdit.setMaxLength(32);
        nicknameEdit.setOnInputListener(this);
        saveButton = findViewById(R.id.saveButton);
        // Save starts disabled only when the field is empty before the stored name is filled in;
        // later enabling comes from onRightful and onUnlawful.
        if (nicknameEdit.getText().length() == 0) {
            saveButton.setEnabled(false);
        }
        saveButton.setOnClickListener(this);
        originalName = family.getFamilyName();
        if (!StringUtil.isEmpty(originalName)) {
            nicknameEdit.setText(originalName);
            // Moves the cursor to the end of the prefilled name.
            nicknameEdit.setSelection(nicknameEdit.getText().length());
        }
    }

    public void initPresenter() {
        modifier = new FamilyNameModifier(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.saveButton:
                showDialog(null, getString(R.string.user_nickname_changing));
                newName = nicknameEdit.getText().toString();
                // An empty name shows a hint toast and sends nothing.
                if (TextUtils.isEmpty(newName)) {

                    ToastUtil.showToastResId(R.string.family_modify_hint);
                    return;
                }
                // An unchanged name closes the screen without a request and without setResult, so
                // the caller gets the default RESULT_CANCELED and keeps its label.
                boolean needUpdate = !newName.equals(originalName);
                if (needUpdate) {
                    if (modifier != null) {
                        // The family creator's id is passed as uid, not the id of the user doing
                        // the edit.
                        modifier.modifyName(family.getCreator(), family.getFamilyId(), newName);
                    }
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRightful(EditTextWithCompound compound) {
        saveButton.setEnabled(true);
    }

    @Override
    public void onUnlawful(EditTextWithCompound compound) {
        saveButton.setEnabled(false);
    }

    @Override
    public void onClearText(EditTextWithCompound editTextWithCompound) {

    }

    @Override
    public void showProgress(boolean show) {
        if (show) {
            showDialog();
        } else {
            dismissDialog();
        }
    }

    @Override
    public void showToast(String text) {
        ToastUtil.showToast(text);
    }

    @Override
    public void onModifySuccess() {
        showProgress(false);
        showToast(getString(R.string.family_modify_success));
        Intent data = new Intent();
        // NewFamilyDetailsActivity reads this key for request code 10 and updates its name label.
        data.putExtra("modify_nick", newName);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onModifyFailure(int errorCode) {
        showProgress(false);
        showToast(getString(R.string.family_modify_fail));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // modifier is null when the Family extra was missing.
        if (modifier != null) {
            modifier.cancel();
        }
    }

}
