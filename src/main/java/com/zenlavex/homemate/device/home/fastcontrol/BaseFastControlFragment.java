/*
 * Base dialog fragment for device quick-control popups: it reads the Device passed under the
 * "device" argument, registers with EventBus for the fragment's lifetime, fills in the name and
 * icon on resume, and offers a helper that places a blurred screenshot of the host activity behind
 * the dialog content. Command results arriving through onResultReturn either send the user back to
 * MainActivity and close the dialog, or show a failure toast. Any FastControlEvent posted on the
 * bus closes every open instance. Subclasses build their view in onCreateDialog, pass it to
 * createBlurDialog, and extend onClick.
 */
package com.zenlavex.homemate.device.home.fastcontrol;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.callback.ResultListener;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.skin.theme.ThemeManager;
import com.zenlavex.homemate.util.BitmapUtils;
import com.zenlavex.homemate.util.DeviceDisplayUtil;
import com.zenlavex.homemate.util.ToastUtil;

import de.greenrobot.event.EventBus;

public class BaseFastControlFragment extends DialogFragment implements DialogInterface.OnDismissListener, View.OnClickListener, ResultListener {

    protected ImageView deviceIcon, timerIcon, setupIcon;
    protected TextView nameText;
    protected Device device;
    protected String deviceId;
    /**
     * Set by whoever opens the dialog; it is notified on dismiss only for device type 5.
     */
    private FastControlCallback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.getComm().debug("fragment:" + getClass().getSimpleName());
        // Arguments must be set before the fragment is created; a missing device closes the
        // dialog, skips EventBus registration and leaves deviceId null.
        device = (Device) getArguments().getSerializable("device");
        if (device == null) {
            dismissAllowingStateLoss();
        } else {
            deviceId = device.getDeviceId();

            try {
                // Registration lets onEventMainThread receive FastControlEvent; a failure is
                // logged rather than aborting creation.
                EventBus.getDefault().register(this);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.getComm().exception(e);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.getComm().debug("fragment:" + getClass().getSimpleName());
        // nameText stays null unless a subclass assigns it, and in that case neither the name nor
        // the icon is filled in.
        if (device != null && nameText != null) {
            nameText.setText(device.getDeviceName());
            Drawable drawable = getResources().getDrawable(DeviceDisplayUtil.getSubDeviceIconRes(device, false, true));
            deviceIcon.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.getComm().debug("fragment:" + getClass().getSimpleName());
        try {
            // Runs even when onCreate skipped registration; any exception from unregister is
            // caught and logged.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().exception(e);
        }
    }

    @Override
    public void onClick(View view) {
        DebugLog.getCommAlt().debug("fragment:" + getClass().getSimpleName() + ",view:" + view);
    }

    @Override
    public void onResultReturn(BaseEvent event) {
        // isAdded keeps activities from starting and toasts from showing once the fragment is
        // detached.
        if (event != null && isAdded()) {
            // Result codes 30 and 26 leave the quick-control flow entirely by opening MainActivity
            // and closing the dialog; any other unsuccessful result only shows a toast, and
            // successes are ignored here.
            if (event.getResult() == 30
                    || event.getResult() == 26) {
                DebugLog.getCommAlt().error(device + " is deleted,go to mainactivity");
                startActivity(new Intent(getActivity(), MainActivity.class));
                dismissAllowingStateLoss();
            } else {
                if (event != null && !event.isSuccess()) {
                    ToastUtil.showFailureToast(event);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stretches the window to full screen width with content height; the dialog window exists
        // only after creation, which is why this runs after super.onStart.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected Dialog createBlurDialog(View view) {
        final View parentLayout = view.findViewById(R.id.fl_parent);

        // The screenshot is taken on the first pre-draw pass, after the activity behind has been
        // rendered; its drawing cache is copied at full height (top is 0) and blurred into
        // fl_parent's background. Returning true lets the frame draw.
        view.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // 截屏保存成Bitmap
                        View decorView = getActivity().getWindow().getDecorView();
                        decorView.setDrawingCacheEnabled(true);
                        decorView.buildDrawingCache(true);
                        Bitmap bitmap = decorView.getDrawingCache();
                        int top = 0;
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight() - top);
                        // 去除监听，防止多次显示该界面时会一直调用
                        parentLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        BitmapUtils.blurViewBackground(getActivity(), bitmap, parentLayout);
                        return true;
                    }
                });

        // The caller's layout must contain fl_parent, because the pre-draw listener uses it
        // without a null check.
        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * 设置快控回调
     *
     * @param callback
     */
    public void setCallback(FastControlCallback callback) {
        this.callback = callback;
    }

    /**
     * 通知快控回调
     */
    protected void notifyCallback() {
        if (callback != null)
            callback.onDismissed();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        DebugLog.getComm().debug("fragment:" + getClass().getSimpleName());
        // Only devices of type 5 trigger the quick-control callback when the dialog goes away.
        if (device != null && device.getDeviceType() == 5) {
            notifyCallback();
        }
    }

    /**
     * greenrobot EventBus delivers onEventMainThread on the UI thread; the method is final, so
     * every subclass closes on any FastControlEvent.
     */
    public final void onEventMainThread(FastControlEvent event) {
        dismissAllowingStateLoss();
    }

    protected void setTextDrawableTop(int drawableId, TextView textView) {
        DebugLog.getUiLog().debug("updateTextViewState");
        // getResources needs an attached fragment, so the update is skipped when the fragment is
        // detached.
        if (isAdded()) {
            DebugLog.getUiLog().debug("updateTextViewState=true");
            Drawable drawable = getResources().getDrawable(drawableId);
            // setCompoundDrawables uses the drawable's existing bounds, so they must be set to its
            // size first or nothing is drawn.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(null, drawable, null, null);
        }
    }

    protected void setTextDrawableState(int drawableId, TextView textView, boolean state) {
        DebugLog.getUiLog().debug("updateTextViewState");
        if (isAdded()) {
            DebugLog.getUiLog().debug("updateTextViewState=true");
            Drawable drawable = null;
            // The themed drawable is requested with different colour arguments for the on and off
            // states.
            if (state) {
                drawable = ThemeManager.getInstance().getDrawable("", "", "#d0d0d0", drawableId);
            } else {
                drawable = ThemeManager.getInstance().getDrawable("#898989", "#898989", "#d0d0d0", drawableId);
            }
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(null, drawable, null, null);
        }
    }

}
