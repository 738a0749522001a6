package com.zenlavex.homemate.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zenlavex.homemate.util.ActivityStack;

/**
 * Keeps ActivityStack in step with the app's activities: each one is pushed when created and popped
 * when destroyed, so ActivityStack can find, count and finish them.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityStack.getInstance().pushActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityStack.getInstance().popActivity(activity);
    }
}
