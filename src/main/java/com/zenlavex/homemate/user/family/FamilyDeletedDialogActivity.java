/*
 * Shows a one-button notice for a pushed family-deleted message, then cleans up once the notice is
 * dismissed. The message comes in the "infoPushMsg" extra of the launching intent or of any later
 * intent. Each later intent dismisses the shown dialog and builds a new one. On dismissal the
 * deleted family is removed locally. If it was the current family, the user goes to the join
 * screen when no family remains, or is logged in again under the first remaining family, and
 * onLoginResult then opens MainActivity. Otherwise the home view is told to refresh and the
 * activity closes.
 */
package com.zenlavex.homemate.user.family;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.flyco.dialog.listener.OnBtnClickL;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.dao.FamilyDao;
import com.zenlavex.homemate.event.HomeViewRefreshEvent;
import com.zenlavex.homemate.model.family.FamilyDeletedPushMsg;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.login.LoginCallback;
import com.zenlavex.homemate.model.login.LoginManager;
import com.zenlavex.homemate.model.login.LoginParam;
import com.zenlavex.homemate.model.push.InfoPushMsg;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.StatusBarHelper;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;

import de.greenrobot.event.EventBus;

import java.util.Collection;
import java.util.List;

/**
 * 家庭被删除
 */
public class FamilyDeletedDialogActivity extends BaseActivity implements LoginCallback {

    /**
     * The dialog now on screen. Each showDeletedDialog call replaces it, and the dismiss listener
     * compares its own dialog with it to decide whether to finish.
     */
    private CustomizeDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showDeletedDialog(getIntent());
        StatusBarHelper.setTransparentStatusBar(this);
    }

    /**
     * Returning false opts out of the default status bar handling; the transparent bar is set
     * explicitly in onCreate and again before the re-login progress dialog.
     */
    @Override
    protected boolean userDefaultStatusBar() {
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Dismissing the old dialog runs its dismiss listener, so the previous message's family is
        // deleted before the new message is shown.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        showDeletedDialog(intent);
    }

    /**
     * 显示家庭已被删除的提示对话框
     * @param intent
     */
    private void showDeletedDialog(Intent intent) {
        // A missing extra gives null, and casting null is harmless; any other message type than
        // FamilyDeletedPushMsg makes the cast throw ClassCastException.
        InfoPushMsg infoPushMsg = (InfoPushMsg) intent.getSerializableExtra("infoPushMsg");
        final FamilyDeletedPushMsg familyDeletedPushMsg = (FamilyDeletedPushMsg) infoPushMsg;
        DebugLog.getCommAlt().debug("infoPushMsg:" + infoPushMsg);
        if (infoPushMsg == null) {
            DebugLog.getCommAlt().error("InnfoPushMsg is null");
            finish();
        } else {
            confirmDialog = new CustomizeDialog(this);
            final CustomizeDialog shownDialog = confirmDialog;
            confirmDialog.setContentInCenter(true);
            confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    final Context mContext = ViHomeApplication.getContext();
                    String curFamilyId = FamilyManager.getCurrentFamilyId();
                    String curUserId = UserPrefs.getCurrentUserId(mContext);
                    DebugLog.getCommAlt().debug("curFamilyId:" + curFamilyId + ",curUserId:" + curUserId + ",familyDeletedPushMsg:" + familyDeletedPushMsg);
                    // The local delete runs on every dismissal. curFamilyId was read before it, so
                    // the comparison below sees the family that was current before the delete.
                    FamilyManager.deleteFamily(mContext, familyDeletedPushMsg.getDelFamilyId());
                    if (StringUtil.isSame(curFamilyId, familyDeletedPushMsg.getDelFamilyId())) {
                        List<Family> familyList = FamilyDao.getInstance().findByUserId(curUserId);
                        // No family is left for this user, so the join-family screen opens and
                        // this activity closes without a login.
                        if (CollectionUtil.isEmpty((Collection) familyList)) {
                            FamilyManager.startFamilyJoinActivity(FamilyDeletedDialogActivity.this);
                            finish();
                        } else {
                            StatusBarHelper.setTransparentStatusBar(FamilyDeletedDialogActivity.this);
                            showDialogNow();
                            // The list is non-empty here, so get(0) is safe. Example: with
                            // families A and B remaining, A becomes the login target.
                            final Family family = familyList.get(0);
                            DebugLog.getCommAlt().debug("Switch family to " + family);
                            LoginManager manager = LoginManager.getInstance(mContext);
                            // The current server login parameters are reused with only familyId
                            // swapped. The listener is added before login so that onLoginResult
                            // receives the outcome.
                            LoginParam param = LoginParam.getCurrentLoginServerParam(mContext);
                            param.familyId = family.getFamilyId();
                            manager.addLoginListener(FamilyDeletedDialogActivity.this);
                            manager.login(param);
                        }
                    } else {
                        EventBus.getDefault().post(new HomeViewRefreshEvent(2));
                        // Finish only when no newer dialog has replaced this one.
                        if (confirmDialog == shownDialog) {
                            finish();
                        }
                    }


                }
            });
            String text = infoPushMsg.getText();
            // The button only dismisses the dialog; all follow-up work lives in the dismiss
            // listener, so any dismissal triggers the same cleanup.
            confirmDialog.showSingleBtnDialog(text, new OnBtnClickL() {
                        @Override
                        public void onBtnClick() {
                            if (confirmDialog != null) confirmDialog.dismiss();
                        }
                    }
            );
        }
    }

    @Override
    public void onLoginResult(int result) {
        // Runs for any result code: the progress dialog shown before login closes and MainActivity
        // opens whether or not the login succeeded.
        dismissDialog();
        Intent intent = new Intent(FamilyDeletedDialogActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed here rather than in onLoginResult, so it is released even if the
        // activity is destroyed before a result arrives.
        LoginManager.getInstance(mAppContext).removeLoginListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back only logs its caller and never calls super, so the user cannot leave without
        // pressing the dialog button.
        DebugLog.getCommAlt().debugCaller();
    }
}
