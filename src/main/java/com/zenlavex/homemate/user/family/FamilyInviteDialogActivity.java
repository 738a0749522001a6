/*
 * Shows a two-button prompt for a pushed family invitation or join message and sends the user's
 * accept or refuse answer to the server. Messages with info type 31 are answered by invite ID
 * through a FamilyMemberResponseRequest. All other types are answered by join ID through a
 * JoinFamilyResponseModel. Both callbacks lead into onInviteResult. An accepted type 31 reply ends
 * in a re-login, either directly or after a family-list query, and onLoginResult then opens
 * MainActivity. An accepted type 35 reply re-queries and stores the family members, then opens the
 * member detail screen. A later intent replaces the prompt, and a CloseMsgViewEvent for the same
 * message key closes it.
 */
package com.zenlavex.homemate.user.family;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.flyco.dialog.listener.OnBtnClickL;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.bo.FamilyMember;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.dao.FamilyDao;
import com.zenlavex.homemate.dao.FamilyMemberDao;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.event.family.QueryFamilyEvent;
import com.zenlavex.homemate.event.family.QueryFamilyUsersEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.model.FamilyMemberResponseRequest;
import com.zenlavex.homemate.model.family.FamilyInvitePushMsg;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.family.JoinFamilyResponseModel;
import com.zenlavex.homemate.model.family.QueryFamilyModel;
import com.zenlavex.homemate.model.family.QueryFamilyUsersModel;
import com.zenlavex.homemate.model.login.LoginCallback;
import com.zenlavex.homemate.model.login.LoginManager;
import com.zenlavex.homemate.model.login.LoginParam;
import com.zenlavex.homemate.model.push.CloseMsgViewEvent;
import com.zenlavex.homemate.model.push.InfoPushMsg;
import com.zenlavex.homemate.model.push.PushNotificationManager;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.user.family.member.modify.FamilyMemberDetailsActivity;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.StatusBarHelper;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;

import java.util.Collection;
import java.util.List;

/**
 * 邀请/接受成员
 */
public class FamilyInviteDialogActivity extends BaseActivity implements DialogInterface.OnCancelListener, LoginCallback {
    private CustomizeDialog inviteDialog;
    /**
     * Created on the first type 31 message and reused afterwards. Its callback keeps the message
     * it was created with.
     */
    private FamilyMemberResponseRequest inviteRequest;
    /**
     * Created once. Unlike inviteRequest, its callback reads the infoPushMsg field when the result
     * arrives, so it reports against the latest message.
     */
    private JoinFamilyResponseModel joinRequest;
    /**
     * The latest message shown; onEventMainThread matches close events against it.
     */
    private InfoPushMsg infoPushMsg;
    // 1 接受，2 拒绝
    private int operateType = 2;
    /**
     * Kept in fields so onDestroy can stop them if the activity closes while a query is pending.
     */
    private QueryFamilyModel familyListRequest;
    private QueryFamilyUsersModel userListRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        InfoPushMsg infoPushMsg = (InfoPushMsg) intent.getSerializableExtra("infoPushMsg");
        showInvite(infoPushMsg);
        // Registers for bus events such as CloseMsgViewEvent, which arrive in onEventMainThread;
        // onDestroy unregisters.
        registerEvent(this);
        StatusBarHelper.setTransparentStatusBar(this);
    }

    @Override
    protected boolean userDefaultStatusBar() {
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(inviteDialog != null) {
            inviteDialog.dismiss();
        }
        InfoPushMsg infoPushMsg = (InfoPushMsg) intent.getSerializableExtra("infoPushMsg");
        showInvite(infoPushMsg);
    }

    private void showInvite(final InfoPushMsg infoPushMsg) {
        // All push notifications are cleared on every call, even when the message is null and the
        // activity just finishes.
        PushNotificationManager.getInstance(mAppContext).cancelAllNotifications();
        if (infoPushMsg == null) {
            finish();
        } else {
            this.infoPushMsg = infoPushMsg;
            final FamilyInvitePushMsg familyInvitePushMsg = (FamilyInvitePushMsg) infoPushMsg;
            familyInvitePushMsg.closeSameMessageView();
            DebugLog.getComm().debug("familyInvitePushMsg:" + familyInvitePushMsg);
            // The info type picks the server request that will carry the answer: type 31 uses the
            // member-response request, and every other type uses the join-response model.
            if (familyInvitePushMsg.getInfoType() == 31) {
                if (inviteRequest == null) {
                    inviteRequest = new FamilyMemberResponseRequest(mAppContext) {
                        @Override
                        public void onFamilyResult(long requestId, int result) {
                            onInviteResult(familyInvitePushMsg, result);
                        }
                    };
                }
            } else {
                if (joinRequest == null) {
                    joinRequest = new JoinFamilyResponseModel() {

                        @Override
                        public void handleJoinFamilyResponseResult(BaseEvent baseEvent) {
                            onInviteResult((FamilyInvitePushMsg) FamilyInviteDialogActivity.this.infoPushMsg, baseEvent.getResult());
                        }

                    };
                }
            }

            inviteDialog = new CustomizeDialog(FamilyInviteDialogActivity.this);
            inviteDialog.setMultipleBtnTextColor(ContextCompat.getColor(this, R.color.red),
                    ContextCompat.getColor(this, R.color.green));
            // Only the second button text changes, agree for type 35 and accept otherwise; the
            // first is always refuse.
            if (familyInvitePushMsg.getInfoType() == 35) {
                inviteDialog.setMultipleBtnText(getString(R.string.family_invite_refus),
                        getString(R.string.family_invite_agree));
            }
            else {
                inviteDialog.setMultipleBtnText(getString(R.string.family_invite_refus),
                        getString(R.string.family_invite_accept));
            }
            inviteDialog.setOnCancelListener(this);
            // Not cancelable, so the prompt stays until the user picks one of the two buttons.
            inviteDialog.setCancelable(false);
            // The first listener sends 2 (refuse) and the second sends 1 (accept), in the same
            // order as the texts and colors set above.
            inviteDialog.showMultipleBtnCustomDialog(infoPushMsg.getText(), 2, new OnBtnClickL() {
                @Override
                public void onBtnClick() {
                    respondInvite(familyInvitePushMsg, 2);
                }
            }, new OnBtnClickL() {
                @Override
                public void onBtnClick() {
                    respondInvite(familyInvitePushMsg, 1);
                }
            });
        }
    }

    /**
     * 关闭邀请对话框，等待接受邀请结果
     *
     * @param op        1=接受，2=拒绝
     * @param inviteMsg 邀请消息
     */
    private void respondInvite(FamilyInvitePushMsg inviteMsg, int op) {
        // The prompt closes and a progress dialog shows while the server replies; onInviteResult
        // or a later callback closes the progress dialog.
        dismissInviteDialog();
        showDialogNow();
        operateType = op;
        if (inviteMsg.getInfoType() == 31) {
            inviteRequest.respondFamilyInvite(inviteMsg.getFamilyInviteId(), operateType);
        } else {
            joinRequest.respondJoinFamily(inviteMsg.getFamilyJoinId(), operateType);
        }
    }

    /**
     * 处理邀请结果
     *
     * @param inviteMsg
     * @param code
     */
    private void onInviteResult(final FamilyInvitePushMsg inviteMsg, int code) {
        // Code 0 is success; any other code shows the error and closes the activity. A successful
        // refusal, or a success with an info type other than 31 or 35, also just closes.
        if (code == 0) {
            if (operateType == 1 && inviteMsg != null && inviteMsg.getInfoType() == 31) {
                // With no family stored for the user, login repeats with the current server
                // parameters; otherwise the family list is fetched first to choose the family.
                List<Family> mFamilyList = FamilyDao.getInstance().findByUserId(userId);
                if (CollectionUtil.isEmpty((Collection) mFamilyList)) {
                    reloginCurrentFamily();
                } else {
                    queryFamilyList();
                }
                // Returns without finishing; the activity stays open until onLoginResult or the
                // family-list callback closes it.
                return;
            } else if (operateType == 1 && inviteMsg != null && inviteMsg.getInfoType() == 35) {
                final String curFamilyId = FamilyManager.getCurrentFamilyId();
                // The progress dialog closes right after the query is sent, and the member query
                // callback finishes the activity.
                queryMembers(curFamilyId, inviteMsg);
                dismissDialog();
                return;
            }
        } else {
            ToastUtil.showErrorCode(code);
        }
        dismissDialog();
        finish();
    }

    private void reloginCurrentFamily() {
        // The listener is added before login so that onLoginResult runs; onLoginResult removes it,
        // and onDestroy removes it again.
        LoginManager.getInstance(mAppContext).addLoginListener(this);
        LoginManager.getInstance(mAppContext).login(LoginParam.getCurrentLoginServerParam(mAppContext));
    }

    private void queryFamilyList() {
        familyListRequest = new QueryFamilyModel() {
            @Override
            public void onFamilyResult(BaseEvent baseEvent) {
                stopProcessResult();
                boolean success = false;
                String newFamilyId = "";
                if (baseEvent != null) {
                    List<Family> familyList = ((QueryFamilyEvent) baseEvent).getFamilyList();
                    if (familyList != null && familyList.size() > 0) {
                        String curFamilyId = FamilyManager.getCurrentFamilyId();
                        // A family is chosen only when no current family ID is set. Example: with
                        // an empty current ID and list [F1, F2], login switches to F1. With any
                        // current ID set, the dialog is dismissed and the activity finishes
                        // without a login.
                        if (StringUtil.isEmpty(curFamilyId)) {
                            newFamilyId = familyList.get(0).getFamilyId();
                            success = true;

                        }
                    }
                }
                // Posted whatever the outcome, before either the login or the finish.
                ViewEvent.postViewEvent("family");
                if (success) {
                    LoginManager.getInstance(mAppContext).addLoginListener(FamilyInviteDialogActivity.this);
                    LoginManager.getInstance(mAppContext).login(LoginParam.switchOtherFamilyLoginServerParam(mAppContext, newFamilyId));
                } else {
                    dismissDialog();
                    finish();
                }
            }
        };
        familyListRequest.queryFamily(UserPrefs.getCurrentUserId(mAppContext), 0);
    }

    /**
     * Only builds the member query and its callback; queryMembers sends it. familyId and inviteMsg
     * are fixed in the callback when it is created.
     */
    public void prepareMemberQuery(final String familyId, final FamilyInvitePushMsg inviteMsg) {

        userListRequest = new QueryFamilyUsersModel() {
            @Override
            public void onQueryResult(BaseEvent baseEvent) {
                DebugLog.getMemberLog().debug("baseEvent:" + baseEvent);
                if (baseEvent != null && baseEvent.isSuccess()) {
                    QueryFamilyUsersEvent familyUsersEvent = (QueryFamilyUsersEvent) baseEvent;
                    List<FamilyMember> familyMemberList = familyUsersEvent.getFamilyUsersList();
                    // The stored members of this family are replaced by the server list. Deleting
                    // first means that members the server no longer returns do not linger.
                    FamilyMemberDao.getInstance().deleteByFamilyId(familyId);
                    FamilyMemberDao.getInstance().insertAll(familyMemberList);
                    openMemberDetails(inviteMsg);
                }
                // Finishes on every result, success or not; on success openMemberDetails has
                // already started the detail screen.
                finish();
            }
        };
    }


    /**
     * 打开成员详情页面
     * @param inviteMsg
     */
    private void openMemberDetails(final FamilyInvitePushMsg inviteMsg) {
        // Extras come from the current family's stored record and from the active member that
        // matches the message's invite user ID.
        String curFamilyId = FamilyManager.getCurrentFamilyId();
        final Family family = FamilyDao.getInstance().findById(curFamilyId);
        FamilyMember familyMemberInfo = FamilyMemberDao.getInstance().findActiveMember(familyId, inviteMsg.getInviteUserId());
        DebugLog.getMemberLog().debug("familyMemberInfo:" + familyMemberInfo);
        Intent intent = new Intent(FamilyInviteDialogActivity.this, FamilyMemberDetailsActivity.class);
        intent.putExtra("family_id_key", family.getFamilyId());
        intent.putExtra("family_creator_id_key", family.getCreator());
        intent.putExtra("family_usertype", family.getUserType());
        intent.putExtra("family_member_key", familyMemberInfo);
        startActivity(intent);
    }

    public void queryMembers(final String familyId, final FamilyInvitePushMsg inviteMsg) {
        // The request and its callback are built on the first call only; later calls reuse them.
        if(userListRequest == null){
            prepareMemberQuery(familyId,inviteMsg);
        }
        // Queries the members of familyId as the current user; the reply arrives in onQueryResult.
        userListRequest.queryUsers(UserPrefs.getCurrentUserId(ViHomeApplication.getContext()), familyId);
    }

    @Override
    public void onLoginResult(int result) {
        LoginManager.getInstance(mAppContext).removeLoginListener(this);
        dismissDialog();
        Intent intent = new Intent(this, MainActivity.class);
        // The family ID is read when the result arrives, so MainActivity gets the family current
        // after this login.
        intent.putExtra("switchFamily", FamilyManager.getCurrentFamilyId());
        startActivity(intent);
        finish();
    }

    private void dismissInviteDialog() {
        if (inviteDialog != null) {
            inviteDialog.dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    public final void onEventMainThread(CloseMsgViewEvent event) {
        // Closes only for a different message with the same key. Example: shown key K with id 1
        // and an event with key K and id 2 closes the activity. The same id, or a different key,
        // leaves it open. An empty shown key never matches.
        if (infoPushMsg != null && !TextUtils.isEmpty(infoPushMsg.getMsgKey()) && infoPushMsg.getMsgKey().equals(event.getInfoPushMsg().getMsgKey()) && !StringUtil.isEqual(event.getInfoPushMsg().getMessageId(), infoPushMsg.getMessageId())) {
            DebugLog.getCommAlt().debug("Receive close activity event.");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginManager.getInstance(mAppContext).removeLoginListener(this);
        // Stops the requests held in fields when the activity goes away.
        BaseRequest.stopRequests(familyListRequest,userListRequest,inviteRequest);
        unregisterEvent(this);
    }
}
