/*
 * Builds everything in code: a white vertical panel with a centred title, two PickerView wheels
 * sharing the width equally, and a row of cancel and confirm buttons, then shows it through
 * CommonPopup. Subclasses supply each wheel's labels and start index, and receive the picked
 * indexes in onConfirm. RacksTimeSetPopup, for instance, passes 24 hour labels and 60 minute
 * labels, so the indexes are the numbers themselves. The constructor stores the activity in the
 * inherited context field, which subclasses read to build labels before showWheels runs.
 */
package com.zenlavex.homemate.view.popup;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.view.custom.PickerView;

import java.util.List;

/**
 * A bottom panel with a title, two wheels side by side, and cancel / confirm; confirm passes the
 * two chosen indexes to onConfirm.
 */
public abstract class TwoWheelPopup extends CommonPopup {

    protected TwoWheelPopup(Activity activity) {
        mCommonPopupContext = activity;
    }

    protected abstract void onConfirm(int leftIndex, int rightIndex);

    protected void showWheels(String title, List<String> left, int leftIndex, List<String> right, int rightIndex) {
        LinearLayout root = new LinearLayout(mCommonPopupContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TextView titleView = new TextView(mCommonPopupContext);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(title);
        root.addView(titleView);
        LinearLayout wheels = new LinearLayout(mCommonPopupContext);
        // Declared final so the confirm listener can read each wheel's position when it is
        // clicked.
        final PickerView leftWheel = new PickerView(mCommonPopupContext, null);
        final PickerView rightWheel = new PickerView(mCommonPopupContext, null);
        leftWheel.setId(R.id.leftWheel);
        rightWheel.setId(R.id.rightWheel);
        leftWheel.setData(left, leftIndex);
        rightWheel.setData(right, rightIndex);
        // A width of 0 with weight 1 on each wheel splits the row in half, whatever the label
        // lengths. The buttons below use the same split.
        wheels.addView(leftWheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(rightWheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(wheels);
        LinearLayout buttons = new LinearLayout(mCommonPopupContext);
        Button cancel = new Button(mCommonPopupContext);
        cancel.setId(R.id.btnCancel);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button confirm = new Button(mCommonPopupContext);
        confirm.setId(R.id.btnConfirm);
        confirm.setText(R.string.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm always closes the popup, whatever onConfirm does; subclasses cannot keep
                // it open.
                dismiss();
                // The positions are indexes into the lists passed to showWheels. With the hour and
                // minute lists, left 5 and right 30 means 5 hours 30 minutes.
                onConfirm(leftWheel.getSelectedItemPosition(), rightWheel.getSelectedItemPosition());
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        show(mCommonPopupContext, root, true);
    }
}
