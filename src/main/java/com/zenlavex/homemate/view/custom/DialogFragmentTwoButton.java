/*
 * The setters only store values in fields, and onCreateDialog reads them when it builds the
 * dialog, so they must be called before it is shown. Each button saves the typed text, dismisses
 * the dialog and then calls the listener, which can read that text through
 * getEditTextWithCompound.
 */
package com.zenlavex.homemate.view.custom;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;

/**
 * A dialog with a title, a message (or an input line) and a left and a right button; either
 * button closes it and tells the OnTwoButtonClickListener. Without left text only the right
 * button shows.
 */
public class DialogFragmentTwoButton extends DialogFragment {
    private String title;
    private String content;
    private String leftText;
    private String rightText;
    private int leftTextColor;
    private boolean withEdit;
    private String editText;
    private int editMaxLength;
    private EditTextWithCompound editView;
    private OnTwoButtonClickListener onTwoButtonClickListener;

    public interface OnTwoButtonClickListener {
        void onLeftButtonClick(View view);

        void onRightButtonClick(View view);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLeftButtonText(String text) {
        leftText = text;
    }

    public void setRightButtonText(String text) {
        rightText = text;
    }

    public void setLeftTextColor(int color) {
        leftTextColor = color;
    }

    /**
     * Shows an input line (text, at most maxLength characters) in place of the message.
     */
    public void setEditText(String text, int maxLength) {
        withEdit = true;
        editText = text;
        editMaxLength = maxLength;
    }

    /**
     * What the user typed in the input line.
     */
    public String getEditTextWithCompound() {
        // Until the dialog is built this returns editText; after that, the input line's current
        // text, trimmed.
        return editView == null ? editText : editView.getText().toString().trim();
    }

    public void setOnTwoButtonClickListener(OnTwoButtonClickListener listener) {
        onTwoButtonClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_two_button);
        TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
        // An empty or null title leaves the title view as the layout has it.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        TextView contentView = (TextView) dialog.findViewById(R.id.dialog_content);
        contentView.setText(content);
        // The input line is fetched even when there is no input line to show, so once the dialog
        // is built getEditTextWithCompound reads this view in either case.
        editView = (EditTextWithCompound) dialog.findViewById(R.id.dialog_edit);
        if (withEdit) {
            // With an input line, the message shows only when there is a message.
            contentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            editView.setVisibility(View.VISIBLE);
            // Lifts the emoji and symbol restriction for this input line; the leading-space filter
            // still applies.
            editView.setNeedRestrict(false);
            editView.setMaxLength(editMaxLength);
            editView.setText(editText);
        }
        Button left = (Button) dialog.findViewById(R.id.dialog_left);
        Button right = (Button) dialog.findViewById(R.id.dialog_right);
        // An empty or null left text hides the left button; an empty right text keeps the layout's
        // right label.
        if (TextUtils.isEmpty(leftText)) {
            left.setVisibility(View.GONE);
        } else {
            left.setText(leftText);
        }
        // A colour of 0 means unset, so 0 itself cannot be applied and the layout's colour stays.
        if (leftTextColor != 0) {
            left.setTextColor(leftTextColor);
        }
        if (!TextUtils.isEmpty(rightText)) {
            right.setText(rightText);
        }
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving the text first means a later showing of this dialog puts it back in the
                // input line, since onCreateDialog sets editText there.
                editText = getEditTextWithCompound();
                // dismissAllowingStateLoss closes the dialog even after the activity's state was
                // saved, where dismiss would throw.
                dismissAllowingStateLoss();
                if (onTwoButtonClickListener != null) {
                    onTwoButtonClickListener.onLeftButtonClick(v);
                }
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText = getEditTextWithCompound();
                dismissAllowingStateLoss();
                if (onTwoButtonClickListener != null) {
                    onTwoButtonClickListener.onRightButtonClick(v);
                }
            }
        });
        return dialog;
    }
}
