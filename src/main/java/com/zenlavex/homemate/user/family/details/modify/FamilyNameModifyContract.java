/*
 * Declares what a rename reports back: onModifySuccess, or onModifyFailure with the error code,
 * plus whatever BaseView declares.
 */
package com.zenlavex.homemate.user.family.details.modify;

import com.zenlavex.homemate.base.BaseView;

/**
 * The rename screen's side of FamilyNameModifier.
 */
public interface FamilyNameModifyContract {

    interface ModifyCallback extends BaseView {
        void onModifySuccess();

        void onModifyFailure(int errorCode);
    }
}
