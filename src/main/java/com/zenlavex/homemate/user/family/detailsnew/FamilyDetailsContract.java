/*
 * Callbacks for quitting a family and changing its icon; reason 1 means delete and 2 means leave.
 */
package com.zenlavex.homemate.user.family.detailsnew;

import com.zenlavex.homemate.base.BaseView;

public interface FamilyDetailsContract {

    interface Callback extends BaseView{
        void onFamilyQuitSuccess(int reason);
        void onFamilyQuitFailure(int reason);
        void onIconUpdated(String url);
        void onIconFailed(int reason);
    }

}
