/*
 * Shows a fragment-hosted dialog with an optional title, a resource image scaled to the dialog
 * width, a description and one or two buttons. The newInstance factories store these values in the
 * fragment arguments. onCreateDialog reads them back to fill the dialog_image layout and picks the
 * one- or two-button look from whether a right-button text was given. Click and dismiss listeners
 * are held in fields. The click listeners must be set before the dialog is created, because
 * onCreateDialog attaches them only once, and onDismiss forwards to the stored dismiss listener.
 */
package com.zenlavex.homemate.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.BitmapUtils;

/**
 * Dialog with an optional title, an image, a description and one or two buttons.
 */
public class ImageDialog extends DialogFragment {

    /**
     * Argument keys shared by the factories and onCreateDialog; they must match for the values to
     * be read back.
     */
    private final static String TITLE = "title";
    private final static String IMG_RES_ID = "imgResId";
    private final static String DESC = "desc";
    private final static String BTN_TEXT = "btnText";

    private final static String BTN_TEXT_RIGHT = "btnTextRight";
    /**
     * Called from onDismiss after the fragment's own dismiss handling.
     */
    private DialogInterface.OnDismissListener mOnDismissListener;

    /**
     * Single-button form: no right-button text is stored, so onCreateDialog reads null for it and
     * hides the right button.
     */
    public static ImageDialog newInstance(String title, int imgResId, String desc, String btnText) {
        ImageDialog imageDialog = new ImageDialog();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putInt(IMG_RES_ID, imgResId);
        args.putString(DESC, desc);
        args.putString(BTN_TEXT, btnText);

        imageDialog.setArguments(args);
        return imageDialog;
    }


    /**
     * Two-button form: a non-empty btnTextRight makes onCreateDialog show the right button and the
     * divider.
     */
    public static ImageDialog newInstance(String title, int imgResId, String desc, String btnText, String btnTextRight) {
        ImageDialog imageDialog = new ImageDialog();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putInt(IMG_RES_ID, imgResId);
        args.putString(DESC, desc);
        args.putString(BTN_TEXT, btnText);
        args.putString(BTN_TEXT_RIGHT, btnTextRight);

        imageDialog.setArguments(args);
        return imageDialog;
    }

    private View.OnClickListener mClickListener;

    /**
     * Attached to the left button in onCreateDialog, so it takes effect only if set before the
     * dialog is created.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }

    private View.OnClickListener mRightButtonClickListener;

    /**
     * Attached to the right button, and only when a right-button text exists; it too must be set
     * before onCreateDialog runs.
     */
    public void setOnRightButtonClickListener(View.OnClickListener listener) {
        mRightButtonClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_image, null);

        // Built with the MyDialog style; touches outside the window do not cancel it.
        Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        Bundle bundle = getArguments();
        // Without arguments the dialog keeps the layout's defaults and its window size is left
        // unset.
        if (null != bundle) {
            String title = bundle.getString(TITLE);
            // A missing image id reads as 0, which fails the check below.
            int imgResId = bundle.getInt(IMG_RES_ID);
            String desc = bundle.getString(DESC);
            String btnText = bundle.getString(BTN_TEXT);
            String btnTextRight = bundle.getString(BTN_TEXT_RIGHT);
            LinearLayout llTitle = (LinearLayout) view.findViewById(R.id.ll_title);
            if (!TextUtils.isEmpty(title)) {
                llTitle.setVisibility(View.VISIBLE);
                TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
                tvTitle.setText(title);
            } else {
                llTitle.setVisibility(View.GONE);
            }
            ImageView ivImg = (ImageView) view.findViewById(R.id.iv_image);
            // Ids not above zero only log a warning and leave the layout's own image in place.
            if (imgResId > 0) {
                ivImg.setImageResource(imgResId);
            } else {
                DebugLog.getCommAlt().warn("图片资源不正确，imgResId:" + imgResId);
            }
            TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
            // A null description is shown as empty text.
            tvContent.setText(desc == null ? "" : desc);
            TextView tvLift = (TextView) view.findViewById(R.id.tv_left);
            tvLift.setText(btnText);
            tvLift.setOnClickListener(mClickListener);
            View line = view.findViewById(R.id.line);
            TextView tvRight = (TextView) view.findViewById(R.id.tv_right);
            // The right-button text picks the layout. With it, the left button gets the
            // left-bottom corner background, and the right button and divider are shown and given
            // text, listener and font colour. Without it, the left button takes the dialog_down
            // background and the font colour.
            if (!TextUtils.isEmpty(btnTextRight)) {
                tvLift.setBackgroundResource(R.drawable.dialog_left_bottom_radius_bg_selector);
                line.setVisibility(View.VISIBLE);
                tvRight.setVisibility(View.VISIBLE);
                tvRight.setText(btnTextRight);
                tvRight.setOnClickListener(mRightButtonClickListener);
                AppSettingUtil.setFontColor(tvRight);
            } else {
                tvLift.setBackgroundResource(R.drawable.dialog_down);
                line.setVisibility(View.GONE);
                tvRight.setVisibility(View.GONE);
                AppSettingUtil.setFontColor(tvLift);
            }
            // scale the image to the dialog width, keeping its aspect ratio
            int[] resSize = BitmapUtils.getResourceDimensions(getActivity(), imgResId);
            // The dialog is 70% of the screen width; a 1080 px wide screen gives 756 px, and a 400
            // × 300 image then gets height 300 / 400 × 756 = 567 px.
            int dialogWidth = metrics.widthPixels * 7 / 10;
            int imgHeight = (int) ((resSize[1] * 1.0f / resSize[0]) * dialogWidth);
            DebugLog.getCommAlt().debug("dialogWidth:" + dialogWidth + ",imageHeight:" + imgHeight
                    + ",imageW:" + resSize[0] + ",imageH:" + resSize[1]);
            ivImg.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, imgHeight));
            // The window width matches the image width so the image fills it, and the height wraps
            // the content.
            window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The fragment's own dismiss handling runs before the stored listener, which is skipped
        // when none was set.
        super.onDismiss(dialog);
        if (null != mOnDismissListener) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

}
