package com.zenlavex.homemate.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list that, pulled up past its end by at least the "go to records" distance, asks its
 * listener to show what lies below (the full record list).
 */
public class IosListView extends ListView {
    private OnShowIosFootViewListener listener;
    private boolean footViewScrollEnable;
    private int gotoRecordMinDistance;
    private float downY;

    public IosListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(Activity activity) {
    }

    public void setHeaderViewScrollEnable(boolean enable) {
    }

    public void setFootViewScrollEnable(boolean enable) {
        footViewScrollEnable = enable;
    }

    public void setOnShowIosFootViewListener(OnShowIosFootViewListener listener) {
        this.listener = listener;
    }

    public void setAppContentHeightPX(int height) {
    }

    /**
     * @param distance the least pull that counts, when no go-to-records distance is set
     */
    public void setMinDistance(int distance) {
        if (gotoRecordMinDistance == 0) {
            gotoRecordMinDistance = distance;
        }
    }

    public void setGotoRecordMinDistance(int distance) {
        gotoRecordMinDistance = distance;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && footViewScrollEnable && listener != null
                && getLastVisiblePosition() == getCount() - 1 && downY - ev.getY() >= gotoRecordMinDistance) {
            listener.onShowIosFootView();
        }
        return super.onTouchEvent(ev);
    }

    public interface OnShowIosFootViewListener {
        /**
         * @return true when it was handled
         */
        boolean onShowIosFootView();
    }
}
