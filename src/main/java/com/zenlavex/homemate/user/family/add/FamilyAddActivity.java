/*
 * Creates a family from the trimmed name typed in, then moves the app onto it. A save tap with an
 * empty name only shows a toast. Otherwise it sends the name with the inherited userId through an
 * AddFamilyModel that is built on first use and then reused, showing the dialog until the result
 * arrives. On success with a family in the event, FamilySwitch logs in to that family's ID, makes
 * it current, posts a home refresh and reopens MainActivity, finishing the calling screen.
 * RecoveryFamilyActivity uses FamilySwitch in the same way, and onDestroy cancels any pending add.
 */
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
import com.zenlavex.homemate.event.HomeViewRefreshEvent;
import com.zenlavex.homemate.event.family.AddFamilyEvent;
import com.zenlavex.homemate.model.family.AddFamilyModel;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.login.LoginCallback;
import com.zenlavex.homemate.model.login.LoginManager;
import com.zenlavex.homemate.model.login.LoginParam;
import com.zenlavex.homemate.util.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * Creates a family with the name typed, then shows it on the home page.
 */
public class FamilyAddActivity extends BaseActivity {
    private EditText nameEdit;
    /**
     * Stays null until the first valid save; onDestroy checks for null before cancelling.
     */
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
        // Nothing here calls super.onClick, so BaseActivity's click handling never runs for this
        // screen.
        if (v.getId() != R.id.btn_family_save) {
            return;
        }
        // Trimming first means a name of only spaces counts as empty and is rejected.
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
                    // The family is taken only from an AddFamilyEvent. Any other event type, or a
                    // success with no family, falls through to the error toast.
                    Family family = event instanceof AddFamilyEvent ? ((AddFamilyEvent) event).getFamily() : null;
                    if (event.isSuccess() && family != null) {
                        // This activity is passed as the caller so that FamilySwitch can finish it
                        // once the login succeeds.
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
     * Opens the home page on a family the user now belongs to: logs in to it (which loads the
     * user's families and makes it current), then MainActivity switches its home to it.
     */
    public static class FamilySwitch implements LoginCallback {
        private final BaseActivity activity;
        private final String familyId;

        /**
         * Private, so the only way to get an instance is showFamily, which also registers it and
         * starts the login.
         */
        private FamilySwitch(BaseActivity activity, String familyId) {
            this.activity = activity;
            this.familyId = familyId;
        }

        public static void showFamily(BaseActivity activity, String familyId) {
            FamilySwitch familySwitch = new FamilySwitch(activity, familyId);
            activity.showDialogNow();
            // The listener is registered before login is called so that the result cannot arrive
            // before anyone is listening.
            LoginManager.getInstance(activity).addLoginListener(familySwitch);
            LoginManager.getInstance(activity).login(LoginParam.switchOtherFamilyLoginServerParam(activity, familyId));
        }

        @Override
        public void onLoginResult(int result) {
            // Removing itself first makes each FamilySwitch a one-shot listener, so a later login
            // result cannot run this again.
            LoginManager.getInstance(activity).removeLoginListener(this);
            activity.dismissDialog();
            // A result of 0 is success. Any other value is shown as an error code, and the caller
            // stays open on its own screen.
            if (result != 0) {
                ToastUtil.showErrorCode(result);
                return;
            }
            // The current family is set before the refresh event is posted and before MainActivity
            // starts.
            FamilyManager.setCurrentFamilyId(familyId);
            EventBus.getDefault().post(new HomeViewRefreshEvent(2));
            Intent intent = new Intent(activity, MainActivity.class);
            // With CLEAR_TOP, any activities above an existing MainActivity in the task are closed
            // instead of a second MainActivity being stacked on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("switchFamily", familyId);
            activity.startActivity(intent);
            // Finishes the screen that started the switch, such as the add or recovery screen.
            activity.finish();
        }
    }
}
