/*
 * Builds a title-less dialog from dialog_progress and keeps its message view, so setContent can
 * change the text before or after the dialog exists. The close button dismisses the dialog and a
 * back press cancels it. Both paths reach notifyCancel, which forwards to the optional listener.
 */
package com.zenlavex.homemate.view.custom;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;

/**
 * The waiting dialog of the screens (BaseActivity.showDialog...): a spinner, an optional message
 * and a close button. Closing it (the button, or back when cancelable) tells the listener.
 */
public class ProgressDialogFragment extends DialogFragment {
    private OnCancelClickListener onCancelClickListener;
    private String content;
    /**
     * Null until onCreateDialog runs; until then showContent only stores the text, and
     * onCreateDialog shows it.
     */
    private TextView messageView;

    public interface OnCancelClickListener {
        void onCancelClick(View v);
    }

    public void setOnCancelClickListener(OnCancelClickListener listener) {
        onCancelClickListener = listener;
    }

    public void setContent(String content) {
        this.content = content;
        showContent();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        // Taps outside never close it; only the button, or back when the fragment is cancelable.
        dialog.setCanceledOnTouchOutside(false);
        messageView = (TextView) dialog.findViewById(R.id.progress_message);
        showContent();
        dialog.findViewById(R.id.progress_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing with state loss allowed lets the button work even after the activity
                // has saved its state.
                dismissAllowingStateLoss();
                notifyCancel(v);
            }
        });
        return dialog;
    }

    private void showContent() {
        if (messageView != null) {
            messageView.setText(content);
            // Null or empty content hides the message row entirely instead of leaving a blank
            // line.
            messageView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A back-press cancel has no clicked view, so the message view is passed in its place.
        notifyCancel(messageView);
    }

    private void notifyCancel(View v) {
        if (onCancelClickListener != null) {
            onCancelClickListener.onCancelClick(v);
        }
    }
}
