/*
 * Swipe menus that can be switched off at run time. The creator a caller sets is wrapped so that
 * it fills menus only while swipeEnable is true, and setSwipeEnable(false) also closes a menu that
 * is already open.
 */
package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

/**
 * A swipe-menu list whose menus can be switched off: while swipe is disabled no item gets a menu.
 */
public class HMSwpeRecycleView extends SwipeMenuRecyclerView {
    private boolean swipeEnable = true;

    public HMSwpeRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnable(boolean enable) {
        swipeEnable = enable;
        if (!enable) {
            smoothCloseMenu();
        }
    }

    @Override
    public void setSwipeMenuCreator(final SwipeMenuCreator creator) {
        // The flag is read each time a menu is built, not when the creator is set; with swipe off
        // or a null creator, the menus stay empty.
        super.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                if (swipeEnable && creator != null) {
                    creator.onCreateMenu(leftMenu, rightMenu, viewType);
                }
            }
        });
    }
}
