package com.zenlavex.homemate.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Base of the app's pop-up panels: a PopupWindow shown at the bottom of the screen or below a
 * view; dismissPopupDelay lets the panel's closing animation play first.
 */
public class CommonPopup {
    /**
     * How long closing animations of the panels take.
     */
    private static final long DISMISS_DELAY_MS = 300;
    protected Context mCommonPopupContext;
    private PopupWindow popupWindow;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Shows contentView across the bottom of the screen.
     */
    public void show(Context context, View contentView, boolean focusable) {
        PopupWindow popup = create(context, contentView, focusable);
        View root = ((Activity) context).getWindow().getDecorView();
        popup.showAtLocation(root, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shows contentView below parent.
     */
    public void show(Context context, View contentView, View parent, boolean focusable) {
        PopupWindow popup = create(context, contentView, focusable);
        popup.showAsDropDown(parent);
    }

    private PopupWindow create(Context context, View contentView, boolean focusable) {
        mCommonPopupContext = context;
        dismiss();
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onPopupDismiss();
            }
        });
        return popupWindow;
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        handler.removeCallbacksAndMessages(null);
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Closes the panel once its closing animation has played.
     */
    public void dismissPopupDelay() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, DISMISS_DELAY_MS);
    }

    /**
     * Called when the panel has closed.
     */
    protected void onPopupDismiss() {
    }
}
