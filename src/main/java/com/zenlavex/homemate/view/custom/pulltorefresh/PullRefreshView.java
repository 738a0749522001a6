/*
 * A ListView with a header and a footer, both added hidden in the constructor. onTouchEvent
 * records where a touch starts while position 0 is the first visible row. On release, a downward
 * drag longer than PULL_DISTANCE calls startRefresh, which shows the header's spinner and calls
 * OnRefreshListener. stopRefresh hides the header again after the header's refreshDelayTime.
 * setFootState controls the footer, which calls OnClickFootViewListener while clickable. A scroll
 * listener compares first visible positions between callbacks to report the direction to
 * OnUpDownListener.
 */
package com.zenlavex.homemate.view.custom.pulltorefresh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;

/**
 * A list that refreshes when pulled down at its top (OnRefreshListener), loads more when its
 * footer is tapped (OnClickFootViewListener) and tells whether the user scrolls up or down
 * (OnUpDownListener).
 */
public class PullRefreshView extends ListView {
    /**
     * How far (px) the list must be pulled down to refresh.
     */
    private static final float PULL_DISTANCE = 120;
    /**
     * Added as the first header, it holds position 0 even while GONE. So getFirstVisiblePosition()
     * == 0 means the list is at its top.
     */
    private final HeadView headView;
    private final TextView footView;
    private OnRefreshListener onRefreshListener;
    private OnClickFootViewListener onClickFootViewListener;
    private OnUpDownListener onUpDownListener;
    /**
     * -1 means no pull is being tracked, because the touch began with the list scrolled away from
     * its top.
     */
    private float downY = -1;
    /**
     * The first visible position seen at the last onScroll; it starts at 0.
     */
    private int lastFirstItem;
    /**
     * Set by startRefresh and cleared only by the delayed task of stopRefresh; while true, a pull
     * does not start another refresh.
     */
    private boolean refreshing;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnClickFootViewListener {
        void onClickFootView();
    }

    /**
     * The refresh header: "pull to refresh", then a spinner while refreshing.
     */
    public static class HeadView extends LinearLayout {
        private final TextView textView;
        private final ProgressBar progressBar;
        /**
         * The default of 0 hides the header on the next pass of the main loop after stopRefresh.
         */
        private long refreshDelayTime;

        public HeadView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            // Converts 12dp to pixels; the spinner is twice that, 24dp square.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            setPadding(0, padding, 0, padding);
            progressBar = new ProgressBar(context);
            progressBar.setVisibility(GONE);
            addView(progressBar, new LayoutParams(padding * 2, padding * 2));
            textView = new TextView(context);
            textView.setText(R.string.pull_to_refresh);
            addView(textView);
        }

        /**
         * How long the refreshing state stays shown at least (ms).
         */
        public void setRefresh_delay_time(long refreshDelayTime) {
            this.refreshDelayTime = refreshDelayTime;
        }

        void setRefreshing(boolean refreshing) {
            progressBar.setVisibility(refreshing ? VISIBLE : GONE);
            textView.setText(refreshing ? R.string.refreshing : R.string.pull_to_refresh);
        }
    }

    public PullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headView = new HeadView(context);
        headView.setVisibility(GONE);
        // Added as not selectable, so the header is not treated as a list item.
        addHeaderView(headView, null, false);
        footView = new TextView(context);
        footView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        footView.setPadding(0, padding, 0, padding);
        footView.setVisibility(GONE);
        footView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setFootState(false, ...) makes the footer unclickable, so taps on the "no more
                // data" text load nothing.
                if (onClickFootViewListener != null && footView.isClickable()) {
                    // The footer reads loading until the next setFootState replaces the text.
                    footView.setText(R.string.loading);
                    onClickFootViewListener.onClickFootView();
                }
            }
        });
        addFooterView(footView, null, false);
        // A later setOnScrollListener call on this list replaces this listener, which ends the
        // up/down reports.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only changes of the first visible position count, so scrolling inside one row
                // reports nothing. Example: a move from 2 to 4 means the content moved up, which
                // gives onScrollUp.
                if (onUpDownListener != null && firstVisibleItem != lastFirstItem) {
                    if (firstVisibleItem > lastFirstItem) {
                        onUpDownListener.onScrollUp();
                    } else {
                        onUpDownListener.onScrollDown();
                    }
                }
                lastFirstItem = firstVisibleItem;
            }
        });
    }

    public HeadView getHeadView() {
        return headView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnClickFootViewListener(OnClickFootViewListener listener) {
        onClickFootViewListener = listener;
    }

    public void setOnUpDownListener(OnUpDownListener listener) {
        onUpDownListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull is tracked only if the touch starts while the header row is the first
                // visible position.
                downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                // Only the distance between down and up counts, in raw pixels. Example: down at
                // y=100 and up at y=250 gives 150 > 120, so a refresh starts.
                if (downY >= 0 && ev.getY() - downY > PULL_DISTANCE && !refreshing) {
                    startRefresh();
                }
                downY = -1;
                break;
            default:
                break;
        }
        // The touch always goes on to ListView, so normal scrolling keeps working during a pull.
        return super.onTouchEvent(ev);
    }

    /**
     * Shows the refreshing header and asks the listener to refresh.
     */
    void startRefresh() {
        // Only the touch path checks refreshing, so a direct call here starts a refresh even while
        // one is running.
        refreshing = true;
        headView.setVisibility(VISIBLE);
        headView.setRefreshing(true);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    void stopRefresh() {
        // The task is posted to the main looper after refreshDelayTime, which keeps the spinner up
        // at least that long. Each call posts its own task, and each task only hides the header.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
                headView.setRefreshing(false);
                headView.setVisibility(GONE);
            }
        }, headView.refreshDelayTime);
    }

    /**
     * hasMore: the footer offers to load more; otherwise it says there is no more (when the list
     * shows anything).
     */
    void setFootState(boolean hasMore, boolean visible) {
        // visible false hides the footer whatever hasMore says.
        footView.setVisibility(visible ? VISIBLE : GONE);
        footView.setClickable(hasMore);
        footView.setText(hasMore ? R.string.load_more : R.string.no_more_data);
    }
}
