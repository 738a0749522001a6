/*
 * Hosts a stack of NewBaseFragment screens in one FrameLayout and routes back presses, title-bar
 * clicks and permission outcomes to whichever fragment that container shows. startFragment
 * replaces the container's fragment and pushes a back-stack entry. popOrFinish either pops that
 * stack or, at the last entry, reads the fragment's getResult() to decide between starting another
 * fragment, launching an Intent and finishing. getContainerId must return the same id on every
 * call, because the view and every FragmentManager lookup and transaction use it.
 */
package com.zenlavex.homemate.base;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;

public abstract class BaseFragmentActivity extends BaseActivity {
    private FrameLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container is built in code, so the id set here is the only link between the view and
        // the transactions below; it must be set before any fragment targets it.
        contentLayout = new FrameLayout(this);
        contentLayout.setId(getContainerId());
        setContentView(contentLayout);
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance. The activity pops or finishes only when
        // handlesBackPress() returns false, or when the container holds no NewBaseFragment.
        NewBaseFragment baseFragment = getCurrentFragment();
        if (baseFragment != null) {
            if (!baseFragment.handlesBackPress()) {
                popOrFinish();
            }
        } else {
            popOrFinish();
        }
    }

    public NewBaseFragment getCurrentFragment() {
        // Returns null both for an empty container and for a fragment that is not a
        // NewBaseFragment; the second case is only logged, so callers treat the two alike.
        Fragment fragment = getFragmentManager().findFragmentById(getContainerId());
        NewBaseFragment curFragment = null;
        if (fragment != null && fragment instanceof NewBaseFragment) {
            curFragment = (NewBaseFragment) fragment;
        } else {
            DebugLog.getCommAlt().error("curFragment:" + fragment);
        }
        return curFragment;
    }

    /**
     * 切换fragment
     */
    public void startFragment(NewBaseFragment baseFragment) {
        DebugLog.getCommAlt().debug("Start fragment " + baseFragment);
        // The simple class name is both the tag and the back-stack name that popFragment matches
        // on, so two fragments of the same class share one name.
        String fragmentTag = baseFragment.getClass().getSimpleName();

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        int id = getContainerId();

        // Each start adds exactly one back-stack entry, and popOrFinish counts these entries to
        // choose between popping and finishing.
        transaction.replace(id, baseFragment, fragmentTag).addToBackStack(fragmentTag);

        // commit() is asynchronous, so getCurrentFragment may still return the old fragment right
        // after this call.
        transaction.commit();
        ObjectAnimator objectAnimator = new ObjectAnimator();

    }

    public void popOrFinish() {
        // With one entry or none, the visible fragment is the root, and popping it would leave an
        // empty container. Example: after two startFragment calls the count is 2, so the first
        // back press pops and the second reaches this branch.
        if (getFragmentManager().getBackStackEntryCount() <= 1) {
            NewBaseFragment curFragment = getCurrentFragment();
            DebugLog.getCommAlt().debug("Finish activity");
            if (curFragment == null) {
                finish();
            } else {
                Object result = curFragment.getResult();
                if (result != null) {
                    // A fragment result starts that fragment and keeps the activity. An Intent
                    // finishes this activity and then launches the target. Any other non-null type
                    // throws an Error.
                    if (result instanceof NewBaseFragment) {
                        NewBaseFragment toFragment = (NewBaseFragment) result;
                        startFragment(toFragment);
                    } else if (result instanceof Intent) {
                        Intent intent = (Intent) result;
                        finish();
                        startActivity(intent);
                    } else {
                        throw new Error("can not handle the result in onLastFragmentFinish");
                    }
                } else {
                    finish();
                }
            }
        } else {
            DebugLog.getCommAlt().debug("pop back");
            try {
                // The pop runs synchronously. Any exception is printed and swallowed.
                getFragmentManager().popBackStackImmediate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void popFragment(Class<? extends NewBaseFragment> fragmentClass) {
        try {
            // Flag 0 pops the entries above the most recent one with this name and leaves that
            // fragment on top.
            getFragmentManager().popBackStack(fragmentClass.getSimpleName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBarLeftClick(View v) {
        // Title-bar clicks and permission results are forwarded to the visible fragment and
        // dropped when there is none.
        NewBaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onBarLeftClick(v);
        }
    }

    @Override
    public void onBarRightClick(View v) {
        NewBaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onBarRightClick(v);
        }
    }

    @Override
    public void showPermissionGranted(String permission) {
        NewBaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onPermissionGranted(permission);
        }
    }

    @Override
    public void showPermissionDenied(String permission, boolean isPermanentlyDenied) {
        NewBaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onPermissionDenied(permission, isPermanentlyDenied);
        }
    }

    protected abstract int getContainerId();
}
