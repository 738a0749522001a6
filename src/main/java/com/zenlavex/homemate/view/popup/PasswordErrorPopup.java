/*
 * Builds a white vertical panel in code, with a centred tip, a "forgot password" line and a button
 * labelled by the caller, and hands it to CommonPopup's show. Subclasses decide what each click
 * does through forgetPassword and confirm. Neither click dismisses the popup here, so closing it
 * is up to those methods.
 */
package com.zenlavex.homemate.view.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;

/**
 * Tells that a password was wrong too often: the tip, "forgot password" and a confirm button.
 */
public abstract class PasswordErrorPopup extends CommonPopup {

    public void showPopup(Context context, String tip, String buttonText) {
        mCommonPopupContext = context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        TextView tipView = new TextView(context);
        tipView.setGravity(Gravity.CENTER);
        tipView.setText(tip);
        root.addView(tipView);
        TextView forgetView = new TextView(context);
        // The fixed id lets this line be found again by findViewById on the panel.
        forgetView.setId(R.id.tvForgetPassword);
        forgetView.setGravity(Gravity.CENTER);
        forgetView.setText(R.string.forget_password);
        forgetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetPassword();
            }
        });
        root.addView(forgetView);
        Button confirmButton = new Button(context);
        confirmButton.setText(buttonText);
        // The confirm click only calls confirm(). The popup stays open unless the subclass closes
        // it.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        root.addView(confirmButton);
        show(context, root, true);
    }

    public abstract void forgetPassword();

    public abstract void confirm();
}
