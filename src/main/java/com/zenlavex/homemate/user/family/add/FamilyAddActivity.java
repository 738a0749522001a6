package com.zenlavex.homemate.user.family.add;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.family.AddFamilyEvent;
import com.zenlavex.homemate.model.family.AddFamilyModel;
import com.zenlavex.homemate.util.ToastUtil;

/**
 * Creates a family with the name typed, then shows it on the home page.
 */
public class FamilyAddActivity extends BaseActivity {
    private EditText nameEdit;
    private AddFamilyModel addFamilyModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_add);
        nameEdit = (EditText) findViewById(R.id.et_family_name);
        findViewById(R.id.btn_family_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_family_save) {
            return;
        }
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(getString(R.string.family_name_empty));
            return;
        }
        if (addFamilyModel == null) {
            addFamilyModel = new AddFamilyModel() {
                @Override
                public void onAddFamilyResult(BaseEvent event) {
                    dismissDialog();
                    Family family = event instanceof AddFamilyEvent ? ((AddFamilyEvent) event).getFamily() : null;
                    if (event.isSuccess() && family != null) {
                        FamilySwitch.showFamily(FamilyAddActivity.this, family.getFamilyId());
                    } else {
                        ToastUtil.showErrorCode(event.getResult());
                    }
                }
            };
        }
        showDialogNow();
        addFamilyModel.addFamily(userId, name);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (addFamilyModel != null) {
            addFamilyModel.cancel();
        }
    }

    /**
     * Opens the home page on a family the user now belongs to: MainActivity switches to it.
     */
    public static class FamilySwitch {
        public static void showFamily(BaseActivity activity, String familyId) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("switchFamily", familyId);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
