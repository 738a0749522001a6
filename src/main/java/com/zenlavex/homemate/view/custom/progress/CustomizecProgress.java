/*
 * A title-less dialog built from dialog_progress that shows an optional message and reports
 * closing through one callback. show(...) replaces the message, the callback and the cancel rules
 * on each call, then displays the dialog. The close button dismisses and notifies. A cancel, by
 * back or by an outside touch where allowed, reaches notifyClosed through the cancel listener. A
 * plain dismiss() from code does not run the callback.
 */
package com.zenlavex.homemate.view.custom.progress;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;

/**
 * The loading dialog of long operations (login): a spinner, a message and a close button. Closing
 * it (the button, or back when cancelable) calls the ProgressCloseCallBack.
 */
public class CustomizecProgress extends Dialog {
    private final TextView messageView;
    private ProgressCloseCallBack closeCallBack;

    public interface ProgressCloseCallBack {
        void callBack();
    }

    public CustomizecProgress(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        messageView = (TextView) findViewById(R.id.progress_message);
        findViewById(R.id.progress_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button calls dismiss, not cancel, so the cancel listener does not also fire
                // and the callback runs once.
                dismiss();
                notifyClosed();
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                notifyClosed();
            }
        });
    }

    public void show(String message, boolean cancelable, ProgressCloseCallBack callBack, boolean canceledOnTouchOutside) {
        messageView.setText(message);
        // A null or empty message hides the text view rather than leaving a blank line above the
        // spinner.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        // Replaces any earlier callback; null means nothing is told of the closing.
        closeCallBack = callBack;
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        show();
    }

    private void notifyClosed() {
        if (closeCallBack != null) {
            closeCallBack.callBack();
        }
    }
}
