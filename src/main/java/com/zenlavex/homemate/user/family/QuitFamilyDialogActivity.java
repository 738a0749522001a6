/*
 * Shows a one-button notice for a pushed quit-family message, then removes that family locally
 * once the notice is dismissed. The message comes in the "infoPushMsg" extra of the launching
 * intent or of later intents. Each later intent dismisses the shown notice and builds a new one.
 * When the message has no text, the notice is worded from the old family's name. If the removed
 * family was current, dismissal opens the join screen when no family remains, or logs in again
 * under the first remaining family. Otherwise the home view refreshes and the activity finishes.
 */
package com.zenlavex.homemate.user.family;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.flyco.dialog.listener.OnBtnClickL;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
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
 * 退出家庭提示
 */
public class QuitFamilyDialogActivity extends BaseActivity implements LoginCallback {

    /**
     * The latest dialog. The dismiss listener compares it with the dismissed dialog to decide
     * whether to finish.
     */
    private CustomizeDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        InfoPushMsg infoPushMsg = (InfoPushMsg) intent.getSerializableExtra("infoPushMsg");
        showQuitDialog(infoPushMsg);
        StatusBarHelper.setTransparentStatusBar(this);
    }

    @Override
    protected boolean userDefaultStatusBar() {
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Dismissing the old notice runs its cleanup for the previous message before the new one
        // is shown.
        if(confirmDialog != null) {
            confirmDialog.dismiss();
        }
        InfoPushMsg infoPushMsg = (InfoPushMsg) intent.getSerializableExtra("infoPushMsg");
        showQuitDialog(infoPushMsg);
    }

    /**
     * 显示退出家庭的提示对话框
     * @param infoPushMsg
     */
    private void showQuitDialog(final InfoPushMsg infoPushMsg) {
        DebugLog.getCommAlt().debug("infoPushMsg:" + infoPushMsg);
        if (infoPushMsg == null) {
            DebugLog.getCommAlt().error("InnfoPushMsg is null");
            finish();
        } else {
            // Cast before any dialog is built; a message of any other type throws
            // ClassCastException.
            final FamilyDeletedPushMsg familyDeletedPushMsg = (FamilyDeletedPushMsg) infoPushMsg;
            confirmDialog = new CustomizeDialog(this);
            confirmDialog.setContentInCenter(true);
            String text = infoPushMsg.getText();
            // 推送文案为空时，用被退出家庭的名称生成退出提示
            if (TextUtils.isEmpty(text)) {
                Family family = FamilyDao.getInstance().findById(familyId);
                Family oldFamily = infoPushMsg.getOldFamily();
                // Without both records no wording can be built. The activity finishes, and this
                // message gets neither a shown dialog nor any dismiss cleanup.
                if (family == null || oldFamily == null) {
                    DebugLog.getQuitLog().error("family " + family +", oldFamily " + oldFamily);
                    finish();
                    return;
                }
                String familyName = oldFamily.getFamilyName();
                // The old family's name fills the placeholder in the family_quit string.
                text = String.format(getString(R.string.family_quit), familyName);
            }

            confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    DebugLog.getCommAlt().debug("对话框消失");
                    final Context mContext = ViHomeApplication.getContext();
                    String curFamilyId = FamilyManager.getCurrentFamilyId();
                    String curUserId = UserPrefs.getCurrentUserId(mContext);
                    DebugLog.getCommAlt().debug("curFamilyId:" + curFamilyId + ",curUserId:" + curUserId + ",familyDeletedPushMsg:" + familyDeletedPushMsg);
                    // The local delete runs on every dismissal. curFamilyId was read beforehand,
                    // so the check below compares against the family that was current before the
                    // delete.
                    FamilyManager.deleteFamily(mContext, familyDeletedPushMsg.getDelFamilyId());
                    if (StringUtil.isSame(curFamilyId, familyDeletedPushMsg.getDelFamilyId())) {
                        List<Family> familyList = FamilyDao.getInstance().findByUserId(curUserId);
                        // No family is left, so the join-family screen opens and the activity
                        // closes without a login.
                        if (CollectionUtil.isEmpty((Collection) familyList)) {
                            FamilyManager.startFamilyJoinActivity(QuitFamilyDialogActivity.this);
                            finish();
                        } else {
                            StatusBarHelper.setTransparentStatusBar(QuitFamilyDialogActivity.this);
                            showDialogNow();
                            final Family family = familyList.get(0);
                            DebugLog.getCommAlt().debug("Switch family to " + family);
                            LoginManager manager = LoginManager.getInstance(mContext);
                            // The current server parameters are reused with only familyId changed
                            // to the first remaining family. The listener is added before login so
                            // that onLoginResult fires.
                            LoginParam param = LoginParam.getCurrentLoginServerParam(mContext);
                            param.familyId = family.getFamilyId();
                            manager.addLoginListener(QuitFamilyDialogActivity.this);
                            manager.login(param);
                        }
                    } else {
                        EventBus.getDefault().post(new HomeViewRefreshEvent(2));
                        // Finishes only while the dismissed dialog is still the latest; when a
                        // newer notice has been assigned, the activity stays open for it.
                        if (dialog == confirmDialog) {
                            finish();
                        }
                    }
                }
            });

            // The button only dismisses the dialog; cleanup lives in the dismiss listener, which
            // onBackPressed also triggers.
            confirmDialog.showSingleBtnDialog(text, new OnBtnClickL() {
                @Override
                public void onBtnClick() {
                    if (confirmDialog != null) confirmDialog.dismiss();
                }
            });

        }
    }

    @Override
    public void onBackPressed() {
        DebugLog.getCommAlt().debugCaller();
        // Dismissing here runs the same cleanup as the button before super handles the back press.
        if (confirmDialog != null) confirmDialog.dismiss();
        super.onBackPressed();
    }

    @Override
    public void onLoginResult(int result) {
        LoginManager.getInstance(mAppContext).removeLoginListener(this);
        // The listener is removed in every case. The refresh, the progress dialog dismissal and
        // the finish happen only while the activity is not finishing or destroyed.
        if (!isFinishingOrDestroyed()) {
            EventBus.getDefault().post(new HomeViewRefreshEvent(2));
            dismissDialog();
            finish();
        }
    }
}
