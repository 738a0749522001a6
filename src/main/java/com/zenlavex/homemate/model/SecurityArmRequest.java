/*
 * Sends an arm or disarm command for one security entry of a family. On the matching reply with
 * command 117 it updates the local security records, then calls the subclass hooks. armOrDisarm
 * stores the family, the security id and the mode in fields that the reply handler reads back, so
 * each instance handles one request at a time. On success the records are rewritten according to
 * armMode. On failure the hub count and offline list from the reply go to the hooks instead. A
 * failed send is posted as a NewSecurityEvent so that it reaches the same handler.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.Security;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.SecurityDao;
import com.zenlavex.homemate.event.NewSecurityEvent;
import com.zenlavex.homemate.model.base.CommandRegistry;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public abstract class SecurityArmRequest extends BaseRequest {
    private static final String TAG = SecurityArmRequest.class
            .getSimpleName();
    private int armMode;//撤防布防

    private String familyId;
    private String securityId;
    private int flag;

    private Context context;
    private boolean cacheEnabled;

    public SecurityArmRequest(Context context) {
        this.context = context;
    }

    /**
     * securityId and armMode are kept in fields because the reply handler reads them back instead
     * of taking them from the event.
     */
    public void armOrDisarm(String familyId, String uid, String securityId, int armMode, int type, int flag) {
        this.securityId = securityId;
        this.armMode = armMode;
        this.familyId = familyId;
        this.flag = flag;
        Command command = RequestFactory.createSecurityArmRequest(context, uid, familyId, securityId, armMode, type, flag);
        if (cacheEnabled) CommandRegistry.getInstance().register(command.getSerial(), command);
        doRequestAsync(context, this, command);
    }

    public void cancel() {
        unregisterEvent(this);
        stopRequest();
    }

    public final void onEventMainThread(NewSecurityEvent event) {
        long reSerial = event.getSerial();
        // A reply with another serial or command falls to the else branch and is only logged.
        if (needProcess(reSerial) && event.getCmd() == 117) {
            unregisterEvent(this);
            if (!isUpdateData(reSerial, event.getResult())) {
                stopRequest(reSerial);
                Security security = null;
                int hubCount = 0;
                ArrayList<String> offList = null;
                if (event.getResult() == 0) {
                    SecurityDao securityDao = SecurityDao.getInstance();
                    // The record is looked up by the stored securityId. If it is missing, nothing
                    // is updated and the hooks get a null security with result 0.
                    security = securityDao.findByFamilyAndId(event.getFamilyId(), securityId);
                    if (security != null) {
                        // With armMode 0, the entry and its counterpart of the other secType are
                        // updated. For example, for secType 1 the secType 0 entry gets isArm 1 and
                        // the entry itself gets isArm 2. For secType 0 the counterpart gets 1 and
                        // the entry gets 0.
                        if (armMode == 0) {//设置报警和紧急按钮的布防状态
                            int secType = (security.getSecType() == 0) ? 1 : 0;//找相对类型 0：紧急按钮 1：报警
                            Security avoidanceSecurity = securityDao.getSecurity(event.getFamilyId(), secType);
                            if (avoidanceSecurity != null) {
                                avoidanceSecurity.setIsOccurred(0);//是否报警:0未报警,1报警中
                                avoidanceSecurity.setIsArm(1);
                                securityDao.update(avoidanceSecurity);
                            }
                            security.setIsOccurred(0);//是否报警:0未报警,1报警中
                            security.setIsArm(security.getSecType() == 0 ? 0 : 2);
                            securityDao.update(security);
                        } else {
                            // Any other armMode sets both the secType 1 and the secType 0 entries
                            // of the family to not occurred with isArm 1, whichever entry was
                            // requested.
                            Security warn = securityDao.getSecurity(event.getFamilyId(), 1);
                            Security emergency = securityDao.getSecurity(event.getFamilyId(), 0);
                            if (warn != null) {
                                warn.setIsOccurred(0);//是否报警:0未报警,1报警中
                                warn.setIsArm(1);
                                securityDao.update(warn);
                            }
                            if (emergency != null) {
                                emergency.setIsOccurred(0);//是否报警:0未报警,1报警中
                                emergency.setIsArm(1);
                                securityDao.update(emergency);
                            }
                        }
                    }
                } else {
                    hubCount = event.getHubCount();
                    offList = event.getOffList();

                }
                // Both hooks get the same values. onSecurityResult also receives the serial and
                // does nothing unless overridden.
                onArmResult(event.getFamilyId(), event.getResult(), security, hubCount, offList);
                onSecurityResult(event.getSerial(), event.getFamilyId(), event.getResult(), security, hubCount, offList);
                if (eventDataListener != null) {
                    eventDataListener.onResultReturn(event);
                }
            }
        } else {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal."
                            + "reSerial:" + reSerial
                            + ",serial:" + mSerials
            );
        }
    }

    @Override
    protected final void onAsyncException(String uid, long serial, int result) {
        // A failure carries hub count 0 and a null offline list, and the handler passes these
        // straight to the hooks.
        EventBus.getDefault().post(new NewSecurityEvent(117, serial, familyId, result, 0, null));
    }

    /**
     * 布撤防回调
     *
     * @param familyId
     * @param result
     * @param security
     * @param hubCount
     * @param offList
     */
    public abstract void onArmResult(String familyId, int result, Security security, int hubCount, ArrayList<String> offList);

    public void onSecurityResult(long serial, String familyId, int result, Security security, int hubCount, ArrayList<String> offList) {

    }

}
