/*
 * Wires AuthLockFragment's views and clicks for ButterKnife. The constructor looks up each
 * required view in source by id and stores it in the matching target field. It then gives each
 * view in CLICK_IDS a debouncing listener that calls target.onViewClicked. unbind undoes both: it
 * clears every field, removes the listeners and forgets the target, and a second call throws. The
 * binding therefore owns the listeners it set and must be unbound exactly once, when the
 * fragment's views go away.
 */
package com.zenlavex.homemate.device.smartlock.auth;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.view.custom.EditTextWithCompound;

/**
 * Binds the grant form's views and routes the clicks of @OnClick to onViewClicked. The last id of
 * that annotation is a bare number that names no view of this build's layout, so it is left out.
 */
public class AuthLockFragment_ViewBinding implements Unbinder {
    /**
     * This order is also the order of clickViews. Several of these views are bound to fields above
     * as well, so each of those is looked up twice.
     */
    private static final int[] CLICK_IDS = {R.id.tv_recent_user1, R.id.tv_recent_user2, R.id.tv_recent_user3,
            R.id.iv_lock_userMember_icon, R.id.tv_auth_mode, R.id.ll_sub_auth_mode,
            R.id.tv_auth_validity, R.id.ll_sub_auth_validity, R.id.btnAuth};

    /**
     * Becomes null once unbind has run, which is how a repeat unbind is detected.
     */
    private AuthLockFragment target;

    /**
     * Holds the clicked views at the same index as CLICK_IDS, so unbind can remove exactly the
     * listeners it added.
     */
    private final View[] clickViews = new View[CLICK_IDS.length];

    @UiThread
    public AuthLockFragment_ViewBinding(final AuthLockFragment target, View source) {
        this.target = target;

        // Each findRequired call throws if the id is missing from source. A layout without one of
        // these views therefore fails at bind time rather than later.
        target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'mContentLayout'", LinearLayout.class);
        target.mNameLayout = Utils.findRequiredViewAsType(source, R.id.ll_name, "field 'mNameLayout'", LinearLayout.class);
        target.mPhoneLayout = Utils.findRequiredViewAsType(source, R.id.ll_phone, "field 'mPhoneLayout'", LinearLayout.class);
        target.mAuthModeLayou = Utils.findRequiredViewAsType(source, R.id.ll_auth_mode, "field 'mAuthModeLayou'", LinearLayout.class);
        target.mAuthValidityLayout = Utils.findRequiredViewAsType(source, R.id.ll_auth_validity, "field 'mAuthValidityLayout'", LinearLayout.class);
        target.mAuthBtn = Utils.findRequiredViewAsType(source, R.id.btnAuth, "field 'mAuthBtn'", Button.class);
        target.mNameEditText = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'mNameEditText'", EditTextWithCompound.class);
        target.mPhoneImage = Utils.findRequiredViewAsType(source, R.id.iv_lock_userMember_icon, "field 'mPhoneImage'", ImageView.class);
        target.mPhoneNameTextView = Utils.findRequiredViewAsType(source, R.id.tv_phone_name, "field 'mPhoneNameTextView'", TextView.class);
        target.mPhoneEditText = Utils.findRequiredViewAsType(source, R.id.phoneEditText, "field 'mPhoneEditText'", EditTextWithCompound.class);
        target.mAuthModeSubLayou = Utils.findRequiredViewAsType(source, R.id.ll_sub_auth_mode, "field 'mAuthModeSubLayou'", LinearLayout.class);
        target.mAuthModeTextView = Utils.findRequiredViewAsType(source, R.id.tv_auth_mode, "field 'mAuthModeTextView'", TextView.class);
        target.mAuthValiditySubLayout = Utils.findRequiredViewAsType(source, R.id.ll_sub_auth_validity, "field 'mAuthValiditySubLayout'", LinearLayout.class);
        target.mAuthValidityTextView = Utils.findRequiredViewAsType(source, R.id.tv_auth_validity, "field 'mAuthValidityTextView'", TextView.class);
        target.mRecentUser1 = Utils.findRequiredViewAsType(source, R.id.tv_recent_user1, "field 'mRecentUser1'", TextView.class);
        target.mRecentUser2 = Utils.findRequiredViewAsType(source, R.id.tv_recent_user2, "field 'mRecentUser2'", TextView.class);
        target.mRecentUser3 = Utils.findRequiredViewAsType(source, R.id.tv_recent_user3, "field 'mRecentUser3'", TextView.class);
        // Bound as a plain View, with no cast.
        target.mRecentUserView = Utils.findRequiredView(source, R.id.lockTipView, "field 'mRecentUserView'");
        target.mPhoneTipText = Utils.findRequiredViewAsType(source, R.id.textTip, "field 'mPhoneTipText'", TextView.class);

        for (int i = 0; i < CLICK_IDS.length; i++) {
            clickViews[i] = Utils.findRequiredView(source, CLICK_IDS[i], "method 'onViewClicked'");
            // DebouncingOnClickListener drops clicks that arrive before its reset is posted back
            // to the main thread, so a fast double tap runs onViewClicked once.
            clickViews[i].setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onViewClicked(v);
                }
            });
        }
    }

    @Override
    @CallSuper
    public void unbind() {
        AuthLockFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first so any later unbind hits the check above.
        this.target = null;

        target.mContentLayout = null;
        target.mNameLayout = null;
        target.mPhoneLayout = null;
        target.mAuthModeLayou = null;
        target.mAuthValidityLayout = null;
        target.mAuthBtn = null;
        target.mNameEditText = null;
        target.mPhoneImage = null;
        target.mPhoneNameTextView = null;
        target.mPhoneEditText = null;
        target.mAuthModeSubLayou = null;
        target.mAuthModeTextView = null;
        target.mAuthValiditySubLayout = null;
        target.mAuthValidityTextView = null;
        target.mRecentUser1 = null;
        target.mRecentUser2 = null;
        target.mRecentUser3 = null;
        target.mRecentUserView = null;
        target.mPhoneTipText = null;

        // Removing the listeners drops their hold on target, whose fields are already null.
        for (int i = 0; i < clickViews.length; i++) {
            clickViews[i].setOnClickListener(null);
            clickViews[i] = null;
        }
    }
}
