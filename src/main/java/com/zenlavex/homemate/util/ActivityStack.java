/*
 * Keeps a process-wide singleton registry of activities in push order. It is used to find the top
 * or previous screen, to test whether a class is present, and to finish activities by class name,
 * by identity or by exclusion. Separate named path stacks group the activities of one flow so that
 * endActivityPath can finish that flow together, apart from the main stack. The finish methods
 * only call finish(); an entry leaves a stack only through popActivity or popActivityFromPath, so
 * a finished activity stays listed until it is popped. A lock counter and static launch helpers
 * complete the class.
 */
package com.zenlavex.homemate.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenlavex.homemate.common.log.DebugLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Activity页面堆栈管理类
 * 用于管理应用程序中所有的Activity页面
 */
public class ActivityStack {

    /**
     * Main stack in push order; the last element counts as the top and the one before it as the
     * previous activity.
     */
    private volatile Stack<Activity> activityStack;

    /**
     * Path stacks keyed by path name; a key is created by beginActivityPath and stays in the map
     * after endActivityPath, which only empties its stack.
     */
    private volatile Map<String, Stack<Activity>> pathStacks;

    private static volatile ActivityStack instance;

    private volatile Map<String, Activity> namedActivities;

    //锁定计数
    private volatile int lockCount = 0;

    private ActivityStack() {
        activityStack = new Stack<>();
        pathStacks = new HashMap<>();
        namedActivities = new HashMap<>();
    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * Starts cls with the caller's intent, which is modified in place, adding
     * FLAG_ACTIVITY_NEW_TASK so the launch also works from a Context that is not an Activity. A
     * null intent is only logged and nothing starts.
     */
    public static void startActivityFromContext(Context context, Class<?> cls, Intent it) {
        if (it != null) {
            DebugLog.getHmDebug().debug(context + " request go to " + cls.getName());
            it.setClassName(context, cls.getName());
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        } else {
            DebugLog.getHmDebug().error("intent is null.");
        }
    }

    /**
     * Stores the launching activity's fully qualified class name under the "toMainSource" extra so
     * the target can tell where it was opened from; the passed intent is modified in place.
     */
    public static void startActivityWithSource(Activity activity, Class<?> cls, Intent intent) {
        intent.setClass(activity, cls);
        intent.putExtra("toMainSource", activity.getClass().getName());
        activity.startActivity(intent);
    }

    /**
     * Same as startActivityWithSource, then finishes the caller once the new activity has been
     * requested, so going back does not return to it.
     */
    public static void startActivityAndFinish(Activity activity, Class<?> cls, Intent intent) {
        intent.setClass(activity, cls);
        intent.putExtra("toMainSource", activity.getClass().getName());
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * push a activity into activityStack
     *
     * @param activity the activity
     */
    public void pushActivity(Activity activity) {
        DebugLog.getActivityDebug().debug("pushActivity:" + activity);
        if (activity != null) {
            // Null is ignored; nothing checks for duplicates, so the same instance can be added
            // twice.
            activityStack.add(activity);
        }
    }

    /**
     * pop a activity from the activityStack.
     *
     * @param activity the activity
     */
    public void popActivity(Activity activity) {
        DebugLog.getActivityDebug().debug("popActivity:" + activity);
        if (activity != null) {
            // Stack.remove(Object) drops only the first equal entry, so a duplicated push needs as
            // many pops.
            activityStack.remove(activity);
        }
    }

    /**
     * 获取上一个Activity,如果当前Activity的个数小于2，则返回null.
     *
     * @return
     */
    public Activity getPreviousActivity() {
        Activity activtiy = null;
        // With entries [A, B, C] the size is 3 and index 1 returns B; fewer than two entries give
        // null.
        int size = activityStack.size();
        if (size >= 2) {
            activtiy = activityStack.get(size - 2);
        }
        return activtiy;
    }

    /**
     * finish the activity by activity's className
     */
    public void finishActivityByName(String activityName) {
        // Matches the fully qualified class name, so a simple name such as "MainActivity" matches
        // nothing; every instance of the class is finished, not just the first.
        if (!TextUtils.isEmpty(activityName)) {
            Iterator<Activity> iterator = activityStack.iterator();
            while (iterator.hasNext()) {
                Activity activity = iterator.next();
                if (activity.getClass().getName().equals(activityName)) {
                    DebugLog.getHmDebug().warn("Finish " + activity);
                    activity.finish();
                }
            }
        }
    }

    /**
     * finish all activities
     */
    public void finishAllActivities() {
        // Nothing is removed here; the finished activities remain in the stack until they are
        // popped.
        DebugLog.getHmDebug().debug("Finish all activitys.");
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            activity.finish();
        }
    }

    /**
     * 获取指定类名的 Activity
     *
     * @param activityName
     * @return
     */
    public Activity getActivityByName(String activityName) {
        // Returns the earliest pushed match, because iteration runs from the bottom of the stack
        // upward.
        if (!TextUtils.isEmpty(activityName)) {
            Iterator<Activity> iterator = activityStack.iterator();
            while (iterator.hasNext()) {
                Activity activity = iterator.next();
                if (activity.getClass().getName().equals(activityName)) {
                    return activity;
                }
            }
        }
        return null;
    }

    /**
     * 获取栈顶Activity
     *
     * @return
     */
    public Activity getTopActivity() {
        Activity activity = null;
        int size = activityStack.size();
        if (size > 0) {
            activity = activityStack.get(size - 1);
        }
        return activity;
    }

    /**
     * finish activity by array of names that you want to finish.
     *
     * @param activityNames activity name you want to finish.
     */
    public void finishActivitiesByName(String... activityNames) {
        // A null array returns at once, and an empty one finishes nothing because the inner loop
        // never runs.
        if (activityNames != null) {
            Iterator<Activity> iterator = activityStack.iterator();
            while (iterator.hasNext()) {
                Activity activity = iterator.next();
                for (String activityName : activityNames) {
                    if (activity.getClass().getName().equals(activityName)) {
                        DebugLog.getHmDebug().warn("Finish " + activity);
                        activity.finish();
                    }
                }
            }
        }
    }

    /**
     * finish activity by array of names,except names in parameter
     *
     * @param activityNames activity name you want to except
     */
    public void finishActivitiesExcept(String... activityNames) {
        // An array judged empty by CollectionUtil finishes nothing; it does not mean "finish
        // all". If an exception occurs, it is logged and the activities not yet reached are left
        // running.
        if (!CollectionUtil.isEmpty(activityNames)) {
            try {
                // contains compares fully qualified class names with equals, so every instance of
                // a kept class stays open.
                List<String> toStayActivity = Arrays.asList(activityNames);
                Iterator<Activity> iterator = activityStack.iterator();
                while (iterator.hasNext()) {
                    Activity activity = iterator.next();
                    if (!toStayActivity.contains(activity.getClass().getName())) {
                        DebugLog.getFinishDebug().warn("finish activty:" + activity.getClass().getName());
                        activity.finish();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                DebugLog.getFinishDebug().errorTrace(ex);
            }
        }
    }

    /**
     * 结束除当前Activity之外的所有Activity
     *
     * @param currentActivity 当前Activity
     */
    public void popOtherActivities(Activity currentActivity) {
        DebugLog.getActivityDebug().debug("currentActivity:" + currentActivity);
        // Comparison is by reference, so other instances of currentActivity's own class are
        // finished too; a null argument finishes nothing.
        if (currentActivity != null) {
            Iterator<Activity> iterator = activityStack.iterator();
            while (iterator.hasNext()) {
                Activity activity = iterator.next();
                DebugLog.getActivityDebug().debug("popOtherActivity activity:" + activity);
                if (activity != null && activity != currentActivity) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * 结束除指定Activity之外的所有Activity
     *
     * @param activityName 指定Activity
     */
    public void finishOtherActivitiesByName(String activityName) {
        // Every instance whose class name differs is finished; a null name finishes nothing.
        if (activityName != null) {
            Iterator<Activity> iterator = activityStack.iterator();
            while (iterator.hasNext()) {
                Activity activity = iterator.next();
                if (!activity.getClass().getName().equals(activityName)) {
                    DebugLog.getHmDebug().warn("Finish " + activity);
                    activity.finish();
                }
            }
        }
    }

    /**
     * 指定Activity是否已经打开
     *
     * @param activityName
     * @return
     */
    public boolean isActivityRunning(String activityName) {
        DebugLog.getActivityDebug().debug("isActivityRunning activityName:" + activityName);
        // Only the main stack is searched, and an activity counts as running until it is popped,
        // even after finish() was called on it. A null name returns false because equals(null) is
        // false.
        Iterator<Activity> iterator = activityStack.iterator();
        Activity activity;
        while (iterator.hasNext()) {
            activity = iterator.next();
            DebugLog.getActivityDebug().debug("isActivityRunning activity:" + activity.getClass().getName());
            if (activity.getClass().getName().equals(activityName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 开始管理一条新的Activity路径
     *
     * @param pathName 路径名（标识）
     * @param activity 调用此方法的Activity
     */
    public void beginActivityPath(String pathName, Activity activity) {
        DebugLog.getActivityDebug().debug("beginActivityPath: pathName:" + pathName + " activity:" + activity);
        // Reusing an existing path name empties its stack without finishing the activities it
        // held; a null activity starts the path empty.
        Stack<Activity> pathStack = pathStacks.get(pathName);
        if (pathStack == null) {
            pathStack = new Stack<>();
            pathStacks.put(pathName, pathStack);
        } else {
            pathStack.clear();
        }
        if (activity != null) {
            pathStack.add(activity);
        }
    }

    /**
     * 记录一个新的Activity，加入到某路径
     *
     * @param pathName 路径名（标识）
     * @param activity 当前需要记录的Activity
     */
    public void pushActivityInPath(String pathName, Activity activity) {
        DebugLog.getActivityDebug().debug("pushActivityInPath:" + activity);
        if (activity != null) {
            // A push into a path that was never begun is dropped silently, and the activity is not
            // added to the main stack here.
            Stack<Activity> pathStack = pathStacks.get(pathName);
            if (pathStack != null) {
                pathStack.add(activity);
            }
        }
    }

    /**
     * 将指定的Activity记录从路径中删除
     *
     * @param pathName 路径名（标识）
     * @param activity 指定的Activity
     */
    public void popActivityFromPath(String pathName, Activity activity) {
        DebugLog.getActivityDebug().debug("popActivityFromPath:" + activity);
        if (activity != null) {
            Stack<Activity> pathStack = pathStacks.get(pathName);
            if (pathStack != null) {
                pathStack.remove(activity);
            }
        }
    }

    /**
     * 结束该条路径管理
     *
     * @param pathName 路径名（标识）
     */
    public void endActivityPath(String pathName) {
        DebugLog.getActivityDebug().debug("endActivityPath pathName:" + pathName);
        Stack<Activity> pathStack = pathStacks.get(pathName);
        if (pathStack != null) {
            // Finishes the path's activities from the first pushed onward, then empties the stack
            // but keeps the map entry, so pushes to that name still work. These activities are not
            // popped from the main stack.
            Iterator<Activity> iterator = pathStack.iterator();
            while (iterator.hasNext()) {
                Activity activity = iterator.next();
                DebugLog.getActivityDebug().debug("endActivityPath activity:" + activity);
                activity.finish();
            }
            pathStack.clear();
        }
    }

    /**
     * 增加锁定计数
     */
    public void incrementLock() {
        // Increments and decrements must be paired: the count is not clamped, so after one extra
        // decrement it is -1, and a following increment brings it to 0, which isLocked reports as
        // unlocked.
        lockCount++;
    }

    /**
     * 减少锁定计数
     */
    public void decrementLock() {
        lockCount--;
    }

    /**
     * 检查是否被锁定
     *
     * @return
     */
    public boolean isLocked() {
        // Locked while any increment is outstanding; for example, two increments and one decrement
        // leave 1, so this returns true.
        return lockCount > 0;
    }
}
