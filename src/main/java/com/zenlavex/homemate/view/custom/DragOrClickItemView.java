package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An item of the security sensor list, tapped or dragged; its listener hears when the item's
 * countdown ends.
 */
public class DragOrClickItemView extends FrameLayout {

    public interface OnCountDownListener {
        void onCoundDownFinshed();
    }

    public DragOrClickItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
