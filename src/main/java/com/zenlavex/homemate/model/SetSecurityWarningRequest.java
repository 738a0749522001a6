/*
 * Sends a security-zone warning setting, with members to add, modify and delete, and on success
 * mirrors it into the local SecurityWarning and WarningMember tables. setSecurityWarning keeps
 * userId and securityId because the reply handler needs them when no local warning row exists yet.
 * The reply, or a failure posted by onAsyncException, comes back as a SetSecurityWarningEvent with
 * command 131. The handler stops the request, unregisters, persists on result 0, and then calls
 * onSecurityWarningResult and the listener whatever the result.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.SecurityWarning;
import com.zenlavex.homemate.bo.WarningMember;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.SecurityWarningDao;
import com.zenlavex.homemate.dao.WarningMemberDao;
import com.zenlavex.homemate.event.SetSecurityWarningEvent;
import com.zenlavex.homemate.model.base.RequestConfig;
import com.zenlavex.homemate.model.family.FamilyManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置防区电话接口
 */
public class SetSecurityWarningRequest extends BaseRequest {
    private static final String logTag = SetSecurityWarningRequest.class.getSimpleName();
    private Context context;
    private String userId;
    private String securityId;

    public SetSecurityWarningRequest(Context context) {
        this.context = context;
    }

    public void setSecurityWarning(String userId, String securityId, int warningType,
                                   List<WarningMember> addList,
                                   final List<WarningMember> modifyList,
                                   final List<WarningMember> deleteList) {
        Command command = RequestFactory.createSetSecurityWarningCommand(context, userId, securityId, warningType, addList, modifyList, deleteList);
        RequestConfig config = command.getRequestConfig();
        this.userId = userId;
        this.securityId = securityId;
        // The state is set on the config that the command carries, before sending, so
        // doRequestAsync sees it.
        config.state = 2;
        doRequestAsync(context, this, command);
    }

    public final void onEventMainThread(SetSecurityWarningEvent event) {
        long reSerial = event.getSerial();
        // Matches only events for a serial this request still tracks and command 131; anything
        // else is logged.
        if (needProcess(reSerial) && event.getCmd() == 131) {
            stopRequest(reSerial);
            unregisterEvent(this);
            int result = event.getResult();
            if (result == 0) {
                SecurityWarningDao securityWarningDao = new SecurityWarningDao();
                SecurityWarning securityWarning = securityWarningDao.getSecurityWarning(event.getSecWarningId());
                // An existing row keeps its ids and only takes the new warning type; otherwise a
                // new row is built from the event's id plus the userId and securityId stored when
                // sending.
                if (securityWarning != null) {
                    securityWarning.setWarningType(event.getWarningType());
                } else {
                    securityWarning = new SecurityWarning();
                    securityWarning.setSecWarningId(event.getSecWarningId());
                    securityWarning.setUserId(userId);
                    securityWarning.setSecurityId(securityId);
                    securityWarning.setWarningType(event.getWarningType());
                }
                // Both branches stamp the current family id, so an existing row takes the family
                // that is active when the reply arrives.
                securityWarning.setFamilyId(FamilyManager.getCurrentFamilyId());
                List<SecurityWarning> securityWarnings = new ArrayList<>();
                securityWarnings.add(securityWarning);
                // Wrapped in a one-item list because the DAO's save takes a list.
                securityWarningDao.saveAll(securityWarnings);

                WarningMemberDao warningMemberDao = new WarningMemberDao();
                // Member changes come from the event rather than from the lists passed to
                // setSecurityWarning; a null or empty list is skipped.
                List<WarningMember> addList = event.getWarningMemberAddList();
                if (addList != null && !addList.isEmpty()) {
                    warningMemberDao.saveAll(addList);
                    DebugLog.getTestLog().info("安防电话测试点"+addList.toString());
                }

                List<WarningMember> modifyList = event.getWarningMemberModifyList();
                if (modifyList != null && !modifyList.isEmpty()) {
                    warningMemberDao.saveAll(modifyList);
                }

                List<WarningMember> deleteList = event.getWarningMemberDeleteList();
                if (deleteList != null && !deleteList.isEmpty()) {
                    warningMemberDao.deleteWarningMembers(deleteList);
                }
            }
            // Called for every result, so subclasses must check result before relying on
            // secWarningId.
            onSecurityWarningResult(reSerial, result, event.getSecWarningId());
            if (eventDataListener != null) {
                eventDataListener.onResultReturn(event);
            }
        } else {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal." + "reSerial:" + reSerial + ",serial:" + mSerials);
        }
    }

    @Override
    protected final void onAsyncException(String uid, long reSerial, int result) {
        // A failure is posted as an event with command 131 and an empty payload, so it goes
        // through the same handler and callbacks as a reply.
        EventBus.getDefault().post(new SetSecurityWarningEvent(131, reSerial, result, null,
                0, 0L, null, null, null));
    }

    /**
     * 设置电话防区播报结果回调
     *
     * @param serial
     * @param result
     * @param secWarningId : 设置防区播报ID
     */
    public void onSecurityWarningResult(long serial, int result, String secWarningId) {

    }
}
