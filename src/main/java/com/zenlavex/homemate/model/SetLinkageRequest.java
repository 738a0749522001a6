/*
 * Adds, modifies or deletes the conditions and outputs of a normal linkage or of a security-zone
 * linkage, and reports per-item results to a subclass. setLinkage and setSecurityLinkage set the
 * linkage type and ids. sendLinkageRequest then keeps the six change lists in fields and sends one
 * command. The reply handler updates the local linkage name and condition relation for normal
 * linkages and wraps the event's maps in a LinkageBindResult. On an async error, the stored lists
 * are turned into failure maps, so the subclass sees every sent item marked as failed.
 */
package com.zenlavex.homemate.model;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.Linkage;
import com.zenlavex.homemate.bo.LinkageCondition;
import com.zenlavex.homemate.bo.LinkageFail;
import com.zenlavex.homemate.bo.LinkageOutput;
import com.zenlavex.homemate.bo.Security;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.LinkageDao;
import com.zenlavex.homemate.event.SetLinkageEvent;
import com.zenlavex.homemate.model.bind.scene.LinkageBindResult;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p/>
 * 设置联动或修改联动。
 *
 * @see {@link #setLinkage(Linkage, List, List, List, List, List, List)}
 * @see {@link #setSecurityLinkage(Security, List, List, List, List, List, List)}
 */
public abstract class SetLinkageRequest extends BaseRequest {
    private static final String TAG = SetLinkageRequest.class.getSimpleName();
    private Context context;
    /**
     * The six change lists are kept only so onAsyncException can report them as failed; each send
     * replaces all six.
     */
    private List<LinkageCondition> addConditionList;
    private List<LinkageOutput> addOutputList;
    private List<LinkageCondition> modifyConditionList;
    private List<LinkageOutput> modifyOutputList;
    private List<LinkageCondition> deleteConditionList;
    private List<LinkageOutput> deleteOutputList;
    //0-普通联动,1-防区联动
    private int linkageType = 0;

    public SetLinkageRequest(Context context) {
        this.context = context;
    }

    /**
     * Sends one command with all six change lists; the linkageType parameter goes into the command
     * only and does not change the field.
     */
    public void sendLinkageRequest(String uid, String userName, int linkageType, String linkageId, String linkageName, String conditionRelation,
                                   List<LinkageCondition> addConditionList,
                                   List<LinkageOutput> addOutputList,
                                   List<LinkageCondition> modifyConditionList,
                                   List<LinkageOutput> modifyOutputList,
                                   List<LinkageCondition> deleteConditionList,
                                   List<LinkageOutput> deleteOutputList) {
        this.addConditionList = addConditionList;
        this.modifyConditionList = modifyConditionList;
        this.deleteConditionList = deleteConditionList;
        this.addOutputList = addOutputList;
        this.modifyOutputList = modifyOutputList;
        this.deleteOutputList = deleteOutputList;

        Command command = RequestFactory.createSetLinkageCommand(context, uid, userName, linkageType, linkageId, linkageName, conditionRelation,
                addConditionList, addOutputList, modifyConditionList, modifyOutputList,
                deleteConditionList, deleteOutputList);
        doRequestAsync(context, this, command);
    }

    /**
     * 设置联动方法。
     *
     * @param linkage             联动。
     * @param addConditionList    新增条件。
     * @param addOutputList       新增输出。
     * @param modifyConditionList 需修改的条件。
     * @param modifyOutputList    需修改的输出。
     * @param deleteConditionList 需删除的条件。
     * @param deleteOutputList    需删除的输出。
     */
    public void setLinkage(Linkage linkage, List<LinkageCondition> addConditionList,
                           List<LinkageOutput> addOutputList,
                           List<LinkageCondition> modifyConditionList,
                           List<LinkageOutput> modifyOutputList,
                           List<LinkageCondition> deleteConditionList,
                           List<LinkageOutput> deleteOutputList) {
        String uid = linkage.getUid();
        // Type 0 is used for both the field and the command, so the reply updates the local
        // linkage row.
        linkageType = 0;
        sendLinkageRequest(uid, linkage.getUserName(), 0, linkage.getLinkageId(), linkage.getLinkageName(), linkage.getConditionRelation(),
                addConditionList, addOutputList, modifyConditionList, modifyOutputList, deleteConditionList, deleteOutputList);
    }

    public void setSecurityLinkage(Security security, List<LinkageCondition> addConditionList,
                                   List<LinkageOutput> addOutputList,
                                   List<LinkageCondition> modifyConditionList,
                                   List<LinkageOutput> modifyOutputList,
                                   List<LinkageCondition> deleteConditionList,
                                   List<LinkageOutput> deleteOutputList) {
        String uid = security.getUid();
        // A null or empty uid becomes an empty string.
        if (TextUtils.isEmpty(uid)) {
            uid = "";
        }
        // Type 1 skips the local database update in the reply handler; the zone id is sent as the
        // linkage id, with empty name and relation.
        linkageType = 1;
        //防区联动请求添加联动类型和防区号
        sendLinkageRequest(uid, security.getUserName(), 1, security.getSecurityId(), "", "", addConditionList, addOutputList, modifyConditionList, modifyOutputList, deleteConditionList, deleteOutputList);
    }

    public final void onEventMainThread(SetLinkageEvent event) {
        long serial = event.getSerial();
        // Unlike the sibling requests, there is no command check here, only the serial check.
        if (!needProcess(serial)) {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal." + "reSerial:" + serial + ",serial:" + mSerials);
            return;
        }
        unregisterEvent(this);
        // The handler is already unregistered at this point; when isUpdateData returns true, it
        // returns without stopping the request or notifying the subclass.
        if (isUpdateData(serial, event.getResult())) {
            return;
        }
        stopRequest(serial);
        int result = event.getResult();
        // Result 71 is handled like success for the local update.
        if (result == 0 || result == 71) {
            if (linkageType == 0) {//普通联动才在本地数据库中更新联动名称和条件关系
                LinkageDao linkageDao = new LinkageDao();
                Linkage linkage = linkageDao.queryByLinkageId(event.getLinkageId());
                // The name and relation are replaced only when the reply carries non-empty values;
                // otherwise the stored values are written back unchanged.
                if (!StringUtil.isEmpty(event.getLinkageName())) {
                    linkage.setLinkageName(event.getLinkageName());
                }
                if (!StringUtil.isEmpty(event.getConditionRelation())) {
                    linkage.setConditionRelation(event.getConditionRelation());
                }
                linkageDao.updateLinkage(linkage);
            }
        }
        // Runs for every result, success or not, after any local update.
        onSetLinkageResult(event.getUid(), result, toBindResult(event));
        if (eventDataListener != null) {
            eventDataListener.onResultReturn(event);
        }
    }

    /**
     * A null event gives null; otherwise the delete, output and condition maps and the exit list
     * are copied into a new result object.
     */
    private LinkageBindResult toBindResult(SetLinkageEvent event) {
        if (event == null) {
            return null;
        } else {
            LinkageBindResult result = new LinkageBindResult();
            result.setDeleteMap(event.getDeleteMap());
            result.setLinkageOutputMap(event.getLinkageOutputMap());
            result.setLinkageConditionMap(event.getLinkageConditionMap());
            result.setExitList(event.getExitList());
            return result;
        }
    }

    @Override
    protected final void onAsyncException(String uid, long reSerial, int resultCode) {
        // The error event uses command 165, empty name and relation, and time 0; linkage type 0 is
        // passed.
        SetLinkageEvent event = new SetLinkageEvent(165, reSerial, resultCode, uid, 0L, "", "", 0);
        Map<String, List<LinkageOutput>> outputMap = new HashMap<>();
        Map<String, List<LinkageCondition>> conditionMap = new HashMap<>();
        Map<String, List<LinkageFail>> deleteMap = new HashMap<>();
        // Added and modified items go into the maps as they are. Each deleted item becomes a
        // LinkageFail with its id and the error code; for example, two deleted conditions with
        // error 5 give two entries, each with result 5.
        if (!CollectionUtil.isEmpty(addConditionList)) {
            conditionMap.put("linkageConditionAddListFail", addConditionList);
        }

        if (!CollectionUtil.isEmpty(modifyConditionList)) {
            conditionMap.put("linkageConditionModifyListFail", modifyConditionList);
        }
        if (!CollectionUtil.isEmpty(deleteConditionList)) {
            List<LinkageFail> linkageFailList = new ArrayList<>();
            for (int i = 0; i < deleteConditionList.size(); i++) {
                LinkageFail linkageFail = new LinkageFail();
                linkageFail.setLinkageId(deleteConditionList.get(i).getLinkageConditionId());
                linkageFail.setResult(resultCode);
                linkageFailList.add(linkageFail);
            }
            deleteMap.put("linkageConditionDeleteListFail", linkageFailList);
        }
        if (!CollectionUtil.isEmpty(addOutputList)) {
            outputMap.put("linkageOutputAddListFail", addOutputList);
        }
        if (!CollectionUtil.isEmpty(modifyOutputList)) {
            outputMap.put("linkageOutputModifyListFail", modifyOutputList);
        }
        if (!CollectionUtil.isEmpty(deleteOutputList)) {
            List<LinkageFail> linkageFailList = new ArrayList<>();
            for (int i = 0; i < deleteOutputList.size(); i++) {
                LinkageFail linkageFail = new LinkageFail();
                linkageFail.setLinkageId(deleteOutputList.get(i).getLinkageOutputId());
                linkageFail.setResult(resultCode);
                linkageFailList.add(linkageFail);
            }
            deleteMap.put("linkageOutputDeleteListFail", linkageFailList);
        }
        // All three maps are set even when empty, so the subclass gets maps rather than nulls for
        // them.
        event.setLinkageOutputMap(outputMap);
        event.setLinkageConditionMap(conditionMap);
        event.setDeleteMap(deleteMap);
        EventBus.getDefault().post(event);
    }

    public abstract void onSetLinkageResult(String uid, int resultCode, LinkageBindResult bindResult);
}
