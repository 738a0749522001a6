/*
 * Shows a popup over the screen that takes no input and runs a progress animation until dismiss is
 * called. isShowing guards dismissal, so dismiss can run before show or more than once.
 */
package com.zenlavex.homemate.view.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zenlavex.anxinzhineng.R;

/**
 * Full-screen popup showing a progress animation.
 */
public class BindPopup {

    private PopupWindow mPopup;
    private Context mContext;
    private AnimationDrawable mProgressAnim;

    public BindPopup(Context context) {
        mContext = context;
    }

    @SuppressLint("InflateParams")
    public void show() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.bind_popup, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.progress_iv);
        // The progress_iv image must hold an AnimationDrawable, or this cast throws.
        mProgressAnim =  (AnimationDrawable) imageView.getDrawable();
        mProgressAnim.start();
        mPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mPopup.setFocusable(false);
        // Neither focusable nor touchable, so the popup takes no input and touches go to the
        // window behind it.
        mPopup.setTouchable(false);
        mPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }


    public void dismiss() {
        if (isShowing()) {
            mPopup.dismiss();
        }
        // Checked for null since dismiss may run before show has created the animation.
        if (mProgressAnim != null) {
            mProgressAnim.stop();
        }
    }


    public boolean isShowing() {
        return mPopup != null && mPopup.isShowing();
    }
}
