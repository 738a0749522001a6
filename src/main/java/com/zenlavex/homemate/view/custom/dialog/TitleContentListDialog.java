/*
 * Shows a title, optional scrolling content text and two buttons as a DialogFragment. Title and
 * content can be set before the views exist: the setters store the strings, and init() copies them
 * into the views once onActivityCreated runs after onCreateDialog has looked the views up. The
 * cancel button and a system cancel both reach onCancelListener, while the other button goes to
 * OnButtonClickListener; either button click dismisses the dialog first.
 */
package com.zenlavex.homemate.view.custom.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.log.DebugLog;

public class TitleContentListDialog extends DialogFragment implements View.OnClickListener {

    private TextView titleTextView;
    private String title;
    private TextView contentTextView;
    private String content;
    private Button mSearchDeviceBtn;
    private Button mCancelBtn;
    private OnButtonClickListener listener;
    private Dialog dialog;
    private DialogInterface.OnCancelListener onCancelListener;
    private ScrollView sv_content;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is inflated without a parent, and the window is then sized to four fifths of
        // the screen width with wrap-content height, so 1080 px gives 864.
        View view = View.inflate(getActivity(), R.layout.dialog_title_content_list, null);
        dialog = new Dialog(getActivity(), R.style.MyDialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        dialog.getWindow().setLayout(metrics.widthPixels * 4 / 5, WindowManager.LayoutParams.WRAP_CONTENT);
        // Views are looked up here so that setters called afterwards can update them directly.
        findViews(view);
        DebugLog.getCommAlt().debugCaller();
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateDialog, so the view fields are already set when init applies the
        // stored values.
        init();
        DebugLog.getCommAlt().debugCaller();
    }

    private void findViews(View view) {
        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        contentTextView = (TextView) view.findViewById(R.id.contentTextView);
        mSearchDeviceBtn = (Button) view.findViewById(R.id.btn_addhub_dialog_searchdevice);
        mCancelBtn = (Button) view.findViewById(R.id.btn_addhub_dialog_cancel);
        sv_content = (ScrollView) view.findViewById(R.id.sv_content);

    }

    private void init() {

        // A title is applied only if it is non-empty, but content is shown whenever it is
        // non-null, so an empty string still makes the content area visible.
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }
        //设置过内容时显示内容
        if (content != null) {
            contentTextView.setText(content);
            contentTextView.setVisibility(View.VISIBLE);
            if (sv_content != null) {
                sv_content.setVisibility(View.VISIBLE);
            }
        }

        mSearchDeviceBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        DebugLog.getCommAlt().debug("click confirm button");
        // Dismisses before dispatching, so the listeners run with the dialog already closing.
        dismiss();
        // The cancel button goes to onCancelListener with the stored dialog; any other view this
        // listener is attached to, here the search button, goes to listener.
        if (mCancelBtn == view) {
            if (onCancelListener != null) {
                onCancelListener.onCancel(dialog);
            }
        } else {
            if (listener != null) {
                listener.onButtonClick(view);
            }
        }
    }

    private void setTitleContentView() {
        if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            if (sv_content != null) {
                sv_content.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialog);
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    /**
     * Stores the title and updates the view at once if it already exists; otherwise init applies
     * it later.
     */
    public void setTitle(String title) {
        this.title = title;
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    /**
     * Also makes the content and its scroll container visible; the two null checks are separate,
     * so either view can be updated on its own.
     */
    public void setContent(String content) {
        this.content = content;
        if (contentTextView != null) {
            contentTextView.setText(content);
            contentTextView.setVisibility(View.VISIBLE);
        }
        if (sv_content != null) {
            sv_content.setVisibility(View.VISIBLE);
        }
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }


    public interface OnButtonClickListener {
        void onButtonClick(View view);
    }
}
