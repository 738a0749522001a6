/*
 * Joins the hub-search screen, which renders the list, dialogs and bind results, to the presenter
 * that receives row actions.
 */
package com.zenlavex.homemate.device.hub.addhub;

import java.util.List;

/**
 * Contract between the hub list screen (View) and its presenter.
 */
public interface AddHubView {

    interface View {

        void showHubList(List<AddHubBean> addHubBeens);

        /**
         * Takes a View visibility constant: VISIBLE shows the progress dialog and any other value
         * dismisses it.
         */
        void showLoadingDialog(int show);

        void showNotFoundView(boolean show);

        void showBottomView(boolean isShowGotoMainView);

        void hideBottomView();

        void showTopView(boolean show);


        void showError(String uid, int errorCode);


        void showBindResult(String uid);
    }

    interface Presenter {
        void onRefreshHub(AddHubBean addHubBean);

        void onAddHub(AddHubBean addHubBean);

        void onEditName(AddHubBean addHubBean);
    }
}
