/*
 * Runs a scene's binding changes as three asynchronous phases in a fixed order: add, then modify,
 * then delete. Each phase has its own task object and a Handler timeout message. bindChanges first
 * rejects any list that holds an empty command, stores the modify and delete lists in fields, and
 * starts the first non-empty phase. Each phase's final callback starts the next one, and the last
 * one calls finish. Every phase reports through an abstract onAddResult, onModifyResult or
 * onDeleteResult and replaces exitList with its task's list, while the pending timeout messages
 * record which phases are still waiting.
 */
package com.zenlavex.homemate.model.bind.scene;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenlavex.homemate.bo.BindFail;
import com.zenlavex.homemate.bo.SceneBind;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>封装联动绑定操作，并处理回调（包括超时），管理等待时间。</p>
 * 绑定时先添加，然后修改，最后删除：
 * <li/>1.添加联动绑定，根据指令个数设置超时等待时间，每40条指令等待40秒。超时后回调超时结果。
 * <li/>2.添加完成后修改已绑定的联动，超时时间的计算也是一样。
 * <li/>3.修改完成后删除联动绑定，全部完成后结束绑定。<br/>
 *
 * @see #onAddResult(int, String, int, List, List)
 * @see #onModifyResult(int, List, List)
 * @see #onDeleteResult(int, List, List)
 */
public abstract class BaseSceneBinder {
    private static final String TAG = BaseSceneBinder.class.getSimpleName();
    private Context context;
    private String uid;
    private String homeId;
    /**
     * Created in the constructor with TimeoutCallback and no Looper argument, so it uses the
     * constructing thread's Looper and timeout callbacks run on that thread.
     */
    private Handler handler;
    /**
     * Each task field holds the latest task of its phase, so a restart or cancelTasks can cancel
     * it.
     */
    private SceneBindTask addTask;
    private ModifySceneBindTask modifyTask;
    private DeleteSceneBindTask deleteTask;
    /**
     * Set by bindChanges and read later, when the add phase ends, so the next phases use the lists
     * passed to that same bindChanges call.
     */
    private List<SceneBind> modifySceneBinds;
    private List<SceneBind> deleteSceneBinds;
    /**
     * 异步等待时间，单位为毫秒。
     */
    private volatile int waitMillis = 40000;
    /**
     * 记录绑定结果返回的已退出列表
     */
    protected List<String> exitList = new ArrayList<String>();

    /**
     * The what values of the three timeout messages; they must differ so each phase's timeout can
     * be posted and removed without touching the others.
     */
    private static final int MSG_WAIT_ADD_TIMEOUT = 0;
    private static final int MSG_WAIT_MODIFY_TIMEOUT = 1;
    private static final int MSG_WAIT_DELETE_TIMEOUT = 2;

    public BaseSceneBinder(Context context) {
        this.context = context;
        this.homeId = UserPrefs.getLastLoginUserName(context);
        // Timeouts are posted to this handler and delivered to TimeoutCallback.
        handler = new Handler(new TimeoutCallback());
    }

    /**
     * 绑定联动，包括添加，修改和删除
     *
     * @param addSceneBinds
     * @param modifySceneBinds
     * @param deleteSceneBinds
     */
    public void bindChanges(String uid, List<SceneBind> addSceneBinds,
                      List<SceneBind> modifySceneBinds,
                      List<SceneBind> deleteSceneBinds) {
        // Kept in a field because startDelete and TimeoutCallback read it instead of taking a
        // parameter.
        this.uid = uid;
        if (addSceneBinds != null) {
            DebugLog.getComm().debug("bind(" + addSceneBinds.size() + ")-addSceneBinds:" + addSceneBinds);
        }

        if (modifySceneBinds != null) {
            DebugLog.getComm().debug("bind(" + modifySceneBinds.size() + ")-modifySceneBinds:" + modifySceneBinds);
        }

        if (deleteSceneBinds != null) {
            DebugLog.getComm().debug("bind(" + deleteSceneBinds.size() + ")-deleteSceneBinds:" + deleteSceneBinds);
        }

        // Lists are checked in the order add, modify, delete, stopping at the first one with an
        // empty command. That rejection is always reported through onAddResult with code 330,
        // whichever list held it, and nothing is sent.
        if (rejectInvalidCommands(uid, addSceneBinds)
                || rejectInvalidCommands(uid, modifySceneBinds)
                || rejectInvalidCommands(uid, deleteSceneBinds)) {
            return;
        }

        // Stored before any phase starts because the add phase's final callback reads them to
        // continue the chain.
        this.modifySceneBinds = modifySceneBinds;
        this.deleteSceneBinds = deleteSceneBinds;
        // Takes the largest of the three sizes, rounded up to whole blocks of 40; sizes 41, 10 and
        // 0 give 80000 ms. Each phase posts its own timeout, computed from its own list.
        waitMillis = calcWaitTime(addSceneBinds, modifySceneBinds, deleteSceneBinds);
        DebugLog.getComm().debug("bind()-Wait " + waitMillis + " ms");
        // With nothing to add, the chain starts at modify, or at delete, or finishes at once if
        // all three lists are empty.
        if (addSceneBinds != null && !addSceneBinds.isEmpty()) {
            startAdd(uid, addSceneBinds);
        } else {
            startModifyOrDelete(uid);//添加联动绑定未绑定时，直接修改
        }
    }

    /**
     * 判断指令集是否包含空指令，如果包含，回调失败
     *
     * @param uid           绑定的uid
     * @param addSceneBinds 联动绑定列表
     * @return 包含空指令则返回true；否则返回false
     */
    private boolean rejectInvalidCommands(String uid, List<SceneBind> addSceneBinds) {
        // A null or empty list passes. Each entry with an empty command becomes a BindFail with
        // result 330 and the entry's item and bind ids. All of them are reported together with a
        // null success list and total 0, and finish runs, so the caller must stop.
        boolean reject = false;
        if (addSceneBinds == null || addSceneBinds.isEmpty()) {
            return reject;
        }
        List<BindFail> failBinds = new ArrayList<BindFail>();
        for (SceneBind sceneBind : addSceneBinds) {
            String command = sceneBind.getCommand();
            if (StringUtil.isEmpty(command)) {
                BindFail bindFail = new BindFail();
                bindFail.setResult(330);
                bindFail.setItemId(sceneBind.getItemId());
                bindFail.setBindId(sceneBind.getSceneBindId());
                failBinds.add(bindFail);
            }
        }
        if (!failBinds.isEmpty()) {
            onAddResult(330, uid, 0, null, failBinds);
            finish();
            reject = true;
        }
        return reject;
    }

    /**
     * Reads the pending timeout messages as phase state: a phase removes its timeout when it
     * reports, so true means no phase is still waiting. Callers run this after removing their own
     * timeout or after that timeout has fired, so their own phase no longer counts.
     */
    protected boolean isAllFinished() {
        boolean finish = false;
        if (!handler.hasMessages(MSG_WAIT_ADD_TIMEOUT)
                && !handler.hasMessages(MSG_WAIT_MODIFY_TIMEOUT)
                && !handler.hasMessages(MSG_WAIT_DELETE_TIMEOUT)) {
            finish = true;
        }
        if (finish) {
            DebugLog.getComm().info("isAllActionFinish()-finish bind.");
        }
        return finish;
    }

    /**
     * Subclasses override this to report the overall result; the base part only stops tasks and
     * timeouts.
     */
    protected void finish() {
        cancelTasks();
    }

    /**
     * Removes all three timeouts before cancelling tasks, so no timeout fires for a stopped task;
     * tasks that were never started are null and skipped.
     */
    public void cancelTasks() {
        removeTimeout(MSG_WAIT_ADD_TIMEOUT);
        removeTimeout(MSG_WAIT_MODIFY_TIMEOUT);
        removeTimeout(MSG_WAIT_DELETE_TIMEOUT);
        if (addTask != null) {
            addTask.cancel();
        }
        if (modifyTask != null) {
            modifyTask.cancel();
        }
        if (deleteTask != null) {
            deleteTask.cancel();
        }
    }

    /**
     * Replaces any earlier timeout of the same kind, so each phase has at most one pending. A
     * delay of 0, which calcWaitTime gives for an empty list, falls back to 40000 ms.
     */
    private void startTimeout(int timeoutMsg, int delayMillis) {
        removeTimeout(timeoutMsg);
        int waitTime;
        if (delayMillis == 0) {
            waitTime = 40000;
        } else {
            waitTime = delayMillis;
        }
        handler.sendEmptyMessageDelayed(timeoutMsg, waitTime);
    }

    private void removeTimeout(int timeoutMsg) {
        handler.removeMessages(timeoutMsg);
    }

    /**
     * Rounds the largest list size up to a multiple of 40 and allows 40000 ms per block: size 40
     * gives 40000, 41 gives 80000, and 0 gives 0.
     */
    private int calcWaitTime(List<SceneBind> addSceneBinds, List<SceneBind> modifySceneBinds,
                             List<SceneBind> deleteSceneBinds) {
        int maxSize = 0;
        if (addSceneBinds != null) {
            maxSize = addSceneBinds.size();
        }
        if (modifySceneBinds != null) maxSize = Math.max(maxSize, modifySceneBinds.size());
        if (deleteSceneBinds != null) {
            maxSize = Math.max(maxSize, deleteSceneBinds.size());
        }
        int waitTime = (maxSize / 40 + 0) * 40000;

        return maxSize % 40 == 0 ? waitTime : waitTime + 40000;
    }

    /**
     * Uses the same rounding for one list, and null counts as size 0; 85 entries give 2 * 40000 +
     * 40000 = 120000 ms.
     */
    private int calcWaitTime(List<?> list) {
        int size = 0;
        if (list != null) {
            size = list.size();
        }
        int waitTime = (size / 40 + 0) * 40000;

        return size % 40 == 0 ? waitTime : waitTime + 40000;
    }

    /**
     * Called at the start when there is nothing to add, and from the add task's final callback. It
     * uses the stored modifySceneBinds, not a parameter.
     */
    private void startModifyOrDelete(String uid) {
        if (modifySceneBinds != null && !modifySceneBinds.isEmpty()) {
            startModify(uid, modifySceneBinds);
        } else {
            startDeleteOrFinish();//修改已绑定的联动未绑定时，直接删除
        }
    }

    /**
     * Runs the delete phase if there is anything to delete; otherwise the chain ends here and
     * finish reports the result.
     */
    private void startDeleteOrFinish() {
        if (deleteSceneBinds != null && !deleteSceneBinds.isEmpty()) {
            startDelete(deleteSceneBinds);
        } else {
            // 完成整个绑定过程
            finish();
        }
    }

    /**
     * Launch add task.
     *
     * @param addSceneBinds bindings to add.
     */
    private void startAdd(final String uid, List<SceneBind> addSceneBinds) {
        // Clears any earlier add timeout, even when the list turns out to be empty.
        removeTimeout(MSG_WAIT_ADD_TIMEOUT);// 清空添加的异步超时等待
        if (addSceneBinds != null && !addSceneBinds.isEmpty()) {
            // The timeout is posted before the task starts, so a task that never answers still
            // ends in a 322 report.
            startTimeout(MSG_WAIT_ADD_TIMEOUT, calcWaitTime(addSceneBinds));
            if (addTask != null) {
                addTask.cancel();
            }
            addTask = new SceneBindTask(context) {

                // Intermediate result: a zero result waits for onBindFinished. Any other code
                // stops the add timeout and reports at once, and this callback does not move on to
                // the modify phase.
                @Override
                public void onBindComplete(String taskUid, int result,
                                           List<SceneBind> successBinds, List<BindFail> failBinds, final List<String> taskExitList) {
                    DebugLog.getComm().debug("onAddSceneResult()-uid:" + taskUid +
                            ",result:" + result + "," + failBinds + ",exitList:" + taskExitList);
                    DebugLog.getBin().debug("uid=" + taskUid + "  result=" + result);
                    BaseSceneBinder.this.exitList = taskExitList;
                    if (result != 0) {
                        removeTimeout(MSG_WAIT_ADD_TIMEOUT);
                        // Reports the uid captured from bindChanges, not taskUid from the task.
                        onAddResult(result, uid, 0, successBinds, failBinds);
                    }
                }

                // Final add result: stops the timeout, reports, stores the task's exit list and
                // starts the modify or delete phase. onAddResult runs before exitList is replaced
                // here.
                @Override
                protected void onBindFinished(String taskUid, int result,
                                              List<SceneBind> successBinds, List<BindFail> failBinds, final List<String> taskExitList) {
                    super.onBindFinished(taskUid, result, successBinds, failBinds, taskExitList);
                    DebugLog.getCommAlt().debugCaller();
                    removeTimeout(MSG_WAIT_ADD_TIMEOUT);
                    onAddResult(result, uid, 0, successBinds, failBinds);
                    BaseSceneBinder.this.exitList = taskExitList;
                    startModifyOrDelete(uid);
                }

                @Override
                protected void onPageResult(String taskUid, int page, int totalPages) {
                    super.onPageResult(taskUid, page, totalPages);
                }
            };
            addTask.startBind(homeId, uid, addSceneBinds);
        }
    }

    /**
     * Launch modify task.
     *
     * @param modifySceneBinds bindings to modify.
     */
    private void startModify(final String uid, List<SceneBind> modifySceneBinds) {
        removeTimeout(MSG_WAIT_MODIFY_TIMEOUT);// 清空修改的异步超时等待
        if (modifySceneBinds != null && !modifySceneBinds.isEmpty()) {
            if (modifyTask != null) {
                modifyTask.cancel();
            }
            startTimeout(MSG_WAIT_MODIFY_TIMEOUT, calcWaitTime(modifySceneBinds));
            modifyTask = new ModifySceneBindTask(context) {

                // A nonzero intermediate result reports at once, with the task's list as the
                // success list; a zero result waits for onBindFinished.
                @Override
                public void onSceneBindCompleted(String taskUid, int result,
                                                 List<SceneBind> taskSceneBinds, List<BindFail> failBinds, List<String> taskExitList) {
                    DebugLog.getComm().debug("onModifySceneBindResult()-uid:" + taskUid + ",result:" + result);
                    if (result != 0) {
                        removeTimeout(MSG_WAIT_MODIFY_TIMEOUT);
                        BaseSceneBinder.this.exitList = taskExitList;
                        onModifyResult(result, taskSceneBinds, failBinds);
                    }
                }

                // Final modify result: after reporting, the chain moves on to the delete phase or
                // finishes.
                @Override
                protected void onBindFinished(String taskUid, int result,
                                              List<SceneBind> successBinds, List<BindFail> failBinds, List<String> taskExitList) {
                    super.onBindFinished(taskUid, result, successBinds, failBinds, taskExitList);
                    DebugLog.getCommAlt().debugCaller();
                    removeTimeout(MSG_WAIT_MODIFY_TIMEOUT);
                    BaseSceneBinder.this.exitList = taskExitList;
                    onModifyResult(result, successBinds, failBinds);
                    startDeleteOrFinish();
                }
            };
            modifyTask.startBind(uid, homeId, modifySceneBinds);
        }
    }

    /**
     * Launch delete task.
     *
     * @param deleteSceneBinds bindings to delete.
     */
    private void startDelete(List<SceneBind> deleteSceneBinds) {
        removeTimeout(MSG_WAIT_DELETE_TIMEOUT);// 清空删除的异步超时等待
        if (deleteSceneBinds != null && !deleteSceneBinds.isEmpty()) {
            if (deleteTask != null) {
                deleteTask.cancel();
            }
            startTimeout(MSG_WAIT_DELETE_TIMEOUT, calcWaitTime(deleteSceneBinds));
            deleteTask = new DeleteSceneBindTask(context) {

                // A nonzero intermediate result reports and, if no other phase is waiting, ends
                // the whole bind; a zero result waits for onDeleteComplete.
                @Override
                public void onResultReady(String taskUid, int resultCode, List<String> sceneBindIds, List<BindFail> failBinds) {
                    DebugLog.getBin().debug("uid=" + taskUid + "  result=" + resultCode);
                    if (resultCode != 0) {
                        removeTimeout(MSG_WAIT_DELETE_TIMEOUT);
                        BaseSceneBinder.this.onDeleteResult(resultCode, sceneBindIds, failBinds);
                        if (isAllFinished()) {
                            finish();
                        }
                    }
                }

                // Final delete result: delete is the last phase, so it ends the bind with finish
                // once no timeout is pending.
                @Override
                public void onDeleteComplete(String taskUid, int result, List<String> sceneBindIds, List<BindFail> failBinds) {
                    super.onDeleteComplete(taskUid, result, sceneBindIds, failBinds);
                    DebugLog.getCommAlt().debugCaller();
                    removeTimeout(MSG_WAIT_DELETE_TIMEOUT);
                    BaseSceneBinder.this.onDeleteResult(result, sceneBindIds, failBinds);
                    if (isAllFinished()) {
                        finish();
                    }
                }
            };

            // Passes the uid stored by bindChanges.
            deleteTask.startDeleteForCurrentUser(deleteSceneBinds, uid);
        }
    }

    /**
     * Called for add results, for add timeouts (322 with null lists) and for any empty-command
     * rejection (330); this class always passes total as 0.
     */
    public abstract void onAddResult(int resultCode, String uid, int total, List<SceneBind> successList, List<BindFail> failList);

    /**
     * Called for modify results and for modify timeouts, which pass 322 with null lists.
     */
    public abstract void onModifyResult(int resultCode, List<SceneBind> successList, List<BindFail> failList);

    /**
     * Called for delete results, with bind ids as the success list, and for delete timeouts, which
     * pass 322 with null lists.
     */
    public abstract void onDeleteResult(int resultCode, List<String> successList, List<BindFail> failList);

    /**
     * Runs on the handler's thread when a phase's timeout expires.
     */
    class TimeoutCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // A timeout reports 322 for its phase and does not start the next phase. The bind
            // finishes only if no other timeout is still pending, and finish then cancels the late
            // task.
            switch (msg.what) {
                case MSG_WAIT_ADD_TIMEOUT://添加联动绑定超时，直接回调超时
                    onAddResult(322, uid, 0, null, null);
                    if (isAllFinished()) {
                        finish();
                    }
                    break;
                case MSG_WAIT_MODIFY_TIMEOUT://修改联动绑定超时，直接回调超时
                    onModifyResult(322, null, null);
                    if (isAllFinished()) {
                        finish();
                    }
                    break;
                case MSG_WAIT_DELETE_TIMEOUT://删除联动绑定超时，直接回调超时
                    onDeleteResult(322, null, null);
                    if (isAllFinished()) {
                        finish();
                    }
                    break;
            }
            // Returning true tells the Handler the message has been handled.
            return true;
        }
    }
}
