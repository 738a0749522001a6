/*
 * Maps a ListViewState to what the screen shows: either the list, or the ErrorMaskView in its
 * place with a message. When the list is a PullRefreshView, it also ends the refresh header and
 * sets the footer to "load more" or "no more". For a plain ListView only visibility changes, and a
 * refresh request goes straight to the stored OnRefreshListener. Without a mask view the list
 * stays as it is, and the empty and failed states only stop refreshing.
 */
package com.zenlavex.homemate.view.custom.pulltorefresh;

import android.view.View;
import android.widget.ListView;

import com.zenlavex.anxinzhineng.R;

/**
 * Shows a list's load state: the list with its refresh header and "load more" footer, or the mask
 * with an empty / failed message in its place.
 */
public class PullListMaskController {
    private final ListView listView;
    private final ErrorMaskView maskView;
    /**
     * Kept here so a refresh can still be requested when the list is a plain ListView.
     */
    private PullRefreshView.OnRefreshListener onRefreshListener;

    public enum ListViewState {
        /**
         * Nothing to show.
         */
        EMPTY_BLANK,
        /**
         * Start a refresh as if the user pulled the list.
         */
        LIST_REFRESHING_AND_REFRESH,
        LIST_REFRESH_COMPLETE,
        LIST_REFRESH_FAIL,
        LIST_REFRESH_NO_MORE,
        LIST_REFRESH_MORE_COMPLETE,
        LIST_NORMAL_HAS_MORE,
        PULL_DOWN_LIST_HAS_MORE,
        LIST_NO_MORE
    }

    public PullListMaskController(ListView listView, ErrorMaskView maskView) {
        this.listView = listView;
        this.maskView = maskView;
    }

    public void setOnRefreshListener(PullRefreshView.OnRefreshListener listener) {
        onRefreshListener = listener;
        if (listView instanceof PullRefreshView) {
            ((PullRefreshView) listView).setOnRefreshListener(listener);
        }
    }

    public void setOnLoadMoreListener(PullRefreshView.OnClickFootViewListener listener) {
        if (listView instanceof PullRefreshView) {
            ((PullRefreshView) listView).setOnClickFootViewListener(listener);
        }
    }

    public void showViewStatus(ListViewState state) {
        showViewStatus(state, null);
    }

    public void showViewStatus(ListViewState state, String message) {
        // Null for a plain ListView; every step below checks for that before using it.
        PullRefreshView pullView = listView instanceof PullRefreshView ? (PullRefreshView) listView : null;
        switch (state) {
            case EMPTY_BLANK:
                // Without a message this falls back to the no_data string. The mask gets no retry
                // listener, so tapping it does nothing.
                showMask(message != null ? message : listView.getContext().getString(R.string.no_data), null);
                stopRefresh(pullView);
                return;
            case LIST_REFRESH_FAIL:
                stopRefresh(pullView);
                // Counts real rows only, because the adapter's count includes the header and
                // footer views. For example, 3 items plus a PullRefreshView's header and footer
                // give 5 - 1 - 1 = 3. A failure while rows are shown keeps them and only stops the
                // spinner; only an empty list gets the mask.
                if (listView.getAdapter() == null || listView.getAdapter().getCount()
                        - listView.getHeaderViewsCount() - listView.getFooterViewsCount() <= 0) {
                    showMask(message != null ? message : listView.getContext().getString(R.string.load_fail_retry),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The retry re-enters this method with
                                    // LIST_REFRESHING_AND_REFRESH, which hides the mask and starts
                                    // a refresh.
                                    showViewStatus(ListViewState.LIST_REFRESHING_AND_REFRESH);
                                }
                            });
                }
                return;
            case LIST_REFRESHING_AND_REFRESH:
                showList();
                if (pullView != null) {
                    // startRefresh calls the listener that setOnRefreshListener passed on to the
                    // view, so it is not called a second time here.
                    pullView.startRefresh();
                } else if (onRefreshListener != null) {
                    onRefreshListener.onRefresh();
                }
                return;
            case LIST_REFRESH_COMPLETE:
                showList();
                stopRefresh(pullView);
                return;
            case LIST_NORMAL_HAS_MORE:
            case PULL_DOWN_LIST_HAS_MORE:
            case LIST_REFRESH_MORE_COMPLETE:
                showList();
                stopRefresh(pullView);
                if (pullView != null) {
                    // The footer is shown and clickable, with the load_more text.
                    pullView.setFootState(true, true);
                }
                return;
            case LIST_NO_MORE:
            case LIST_REFRESH_NO_MORE:
            // Every enum value is handled above, so default only covers values not listed there,
            // giving them the "no more" footer.
            default:
                showList();
                stopRefresh(pullView);
                if (pullView != null) {
                    // The footer is visible but unclickable, reading no_more_data.
                    pullView.setFootState(false, true);
                }
        }
    }

    private void stopRefresh(PullRefreshView pullView) {
        if (pullView != null) {
            pullView.stopRefresh();
        }
    }

    private void showList() {
        listView.setVisibility(View.VISIBLE);
        if (maskView != null) {
            maskView.hide();
        }
    }

    private void showMask(String message, View.OnClickListener retry) {
        if (maskView != null) {
            // Without a mask view the list stays visible, since there is nothing to show in its
            // place.
            listView.setVisibility(View.GONE);
            maskView.show(message, retry);
        }
    }
}
