/*
 * Shows a confirmation dialog with a title, body text, confirm button, optional image and warning
 * line. Each setter stores its value and also updates its view if the view is already bound.
 * onCreateDialog inflates and binds the views, then onActivityCreated applies every stored value
 * through refreshViews, so setters may be called before the dialog is shown. Confirm dismisses the
 * dialog before notifying the confirm listener, and a cancel is forwarded to the cancel listener.
 */
package com.zenlavex.homemate.device.hub.addhub;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.skin.theme.ThemeManager;

public class HubResetDialog extends DialogFragment implements View.OnClickListener {

    private TextView titleView;
    private TextView contentView;
    private String titleText;
    private String contentText;
    private Button confirmButton;
    private String buttonText;
    private OnConfirmClickListener confirmListener;
    private DialogInterface.OnCancelListener cancelListener;
    private ImageView imageView;
    private int imageResId;
    /**
     * Zero means unset, and the confirm button then uses the theme colour.
     */
    private int textColor;
    /**
     * The image stays hidden unless setImageVisibility was called with View.VISIBLE.
     */
    private boolean hasImage;
    private TextView warningView;
    private String warningText;

    @Override
    public
    @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.dialog_hub_reset, null);
        Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        Window win = dialog.getWindow();
        // The window width is four fifths of the screen width, so a 1080 px wide screen gives 864
        // px, and the height wraps the content.
        int procheight = getResources().getDisplayMetrics().widthPixels * 4 / 5;
        win.setLayout(procheight, WindowManager.LayoutParams.WRAP_CONTENT);
        bindViews(view);
        DebugLog.getCommAlt().debugCaller();
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshViews();
        DebugLog.getCommAlt().debugCaller();
    }

    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.titleTextView);
        contentView = (TextView) view.findViewById(R.id.contentTextView);
        confirmButton = (Button) view.findViewById(R.id.btn_know);
        imageView = (ImageView) view.findViewById(R.id.iv_img);
        warningView = (TextView) view.findViewById(R.id.tv_warning);
    }

    private void refreshViews() {
        // Empty stored values leave the layout's own text, and an empty title is hidden by
        // hideEmptyTitle at the end.
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }

        if (!TextUtils.isEmpty(contentText)) {
            contentView.setText(contentText);
            contentView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(buttonText)) {
            confirmButton.setText(buttonText);
        }

        if (textColor != 0) {
            confirmButton.setTextColor(textColor);
        } else {
            confirmButton.setTextColor(ThemeManager.getInstance().getThemeColor());
        }

        confirmButton.setOnClickListener(this);

        if (imageView != null) {
            imageView.setVisibility(hasImage ? View.VISIBLE : View.GONE);
            // Only positive resource ids are applied, so an id of zero keeps the layout's image.
            if (imageResId > 0) {
                imageView.setImageResource(imageResId);
            }
        }

        if (!TextUtils.isEmpty(warningText) && warningView != null) {
            warningView.setText(warningText);
        }

        hideEmptyTitle();
    }

    @Override
    public void onClick(View v) {
        DebugLog.getCommAlt().debug("click confirm button");
        // The dialog is dismissed before the listener runs.
        dismiss();
        if (confirmListener != null) {
            confirmListener.onConfirmClick(v);
        }
    }

    private void hideEmptyTitle() {
        if (TextUtils.isEmpty(titleText) && titleView != null) {
            titleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    /**
     * Once the views are bound, setting a title here does not re-show a title already hidden for
     * being empty.
     */
    public void setTitle(String titleText) {
        this.titleText = titleText;
        if (titleView != null) {
            titleView.setText(titleText);
        }
    }

    /**
     * This always makes the body visible, whereas refreshViews does so only for non-empty content.
     */
    public void setContent(String content) {
        this.contentText = content;
        if (contentView != null) {
            contentView.setText(content);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    public void setImageVisibility(int visibility) {
        hasImage = visibility == View.VISIBLE;
        if (imageView != null) {
            imageView.setVisibility(visibility);
        }
    }

    public void setImageRes(int resId) {
        this.imageResId = resId;
        DebugLog.getCommAlt().debug("setImg");
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    public void setWarning(String warningText) {
        // The warning text is stored and applied by refreshViews if the views are not bound yet.
        this.warningText = warningText;
        if (warningView != null) {
            warningView.setText(warningText);
        }
    }

    public interface OnConfirmClickListener {
        void onConfirmClick(View v);
    }
}
