/*
 * Shows app-styled toasts from a custom layout for plain text, string resources and error codes,
 * which ErrorMessageResolver turns into messages. Each path goes through showToastWithStyle, which
 * creates the shared Toast on first use, and then displayToast, which inflates a fresh view, sets
 * the icon and text and shows it. The context is read once from ViHomeProApp when the class loads.
 * When it is null, showToastWithStyle and the error methods return without showing anything.
 */
package com.zenlavex.homemate.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.data.ErrorCodes;
import com.zenlavex.homemate.data.ErrorMessageResolver;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.ble.FailType;
import com.zenlavex.homemate.skin.theme.ThemeManager;

public class ToastUtil {

    private static final Context context = ViHomeProApp.getGlobalContext();

    /**
     * One Toast instance is reused, so each new message replaces the view of the previous one.
     */
    private static Toast toast;

    // 纯文字toast
    public static void showToast(String str) {
        showToastWithStyle(str, TOAST_TEXT, TOAST_SHORT);
    }

    /**
     * TOAST_SUCCESS and TOAST_SHORT share the value 0 but are compared in different roles, style
     * versus duration.
     */
    private static final int TOAST_SUCCESS = 0; // 成功标志，显示对勾图标
    private static final int TOAST_ERROR = 1; // 错误标志，不显示图标
    private static final int TOAST_TEXT = 3; // 纯文字标志，不显示图标
    private static final int TOAST_SHORT = 0; // 时长短标志

    public static void showToastResId(int resid) {
        showToastResIdWithLength(resid, TOAST_TEXT, TOAST_SHORT);
    }

    public static void showToastResIdWithDuration(int resid, int duration) {
        showToastResIdWithLength(resid, TOAST_TEXT, duration);
    }

    /**
     * 展示toast
     *
     * @param resid
     * @param style TOAST_SUCCESS 成功信息，TOAST_ERROR 错误信息，TOAST_TEXT 纯文字
     * @param time  TOAST_SHORT 短toast，其他为长toast
     */
    public static void showToastResIdWithLength(int resid, int style, int time) {
        // Durations are mapped here and again in showToastWithStyle and displayToast. Because
        // Toast.LENGTH_SHORT is 0 and LENGTH_LONG is 1, repeating the mapping is stable: 0 stays
        // short, and any other value, such as 3500, ends as LENGTH_LONG.
        time = time == TOAST_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
        String str = context.getResources().getString(resid);
        showToastWithStyle(str, style, time);
    }

    /**
     * 吐司
     *
     * @param msg
     */
    public static void showToastWithStyle(String msg, int style, int dur) {
        if (null == context) {
            return;
        }
        // displayToast uses this instance without checking it, so it must exist before that call.
        if (toast == null) {
            toast = new Toast(context);
        }
        int duration = dur == TOAST_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
        displayToast(msg, style, duration);
    }


    /**
     * 失败时显示错误toast
     *
     * @param baseEvent
     */
    public static void showFailureToast(BaseEvent baseEvent) {
        // baseEvent must not be null; a successful event shows nothing.
        if (!baseEvent.isSuccess()) {
            showErrorCode(baseEvent.getResult());
        }
    }


    private static void displayToast(String msg, int style, int duration) {
        DebugLog.getComm().debug("toast:" + msg);
        // 显示toast
        View layout = LayoutInflater.from(context).inflate(R.layout.customtoast, null);
        ImageView icon = (ImageView) layout.findViewById(R.id.warningToast_iv);
        // A style other than these three leaves the icon as the layout defines it.
        if (style == TOAST_SUCCESS) {//success有对勾
            Drawable iconDrawable = ContextCompat.getDrawable(ViHomeProApp.getGlobalContext(), R.drawable.icon_right_normal);
            ThemeManager tm = ThemeManager.getInstance();
            iconDrawable = tm.tint(iconDrawable);
            icon.setImageDrawable(iconDrawable);
        } else if (style == TOAST_ERROR) {
            icon.setVisibility(View.GONE);
        } else if (style == TOAST_TEXT) {
            icon.setVisibility(View.GONE);
        }
        TextView tv = (TextView) layout.findViewById(R.id.textToast_tv);
        tv.setText(msg);
        // setTextSize(float) uses scaled pixels, so 16 follows the user's font scale.
        tv.setTextSize(16);
        duration = duration == TOAST_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }


    /**
     * show toast for error code.
     *
     * @param errorCode see {@link ErrorCodes}
     */
    public static void showErrorCode(int errorCode) {
        if (null == context) {
            return;
        }
        if (errorCode == 507) {//507错误码电信设备连接非电信网络时，不进行toast提示
            DebugLog.getHmDebug().debug("电信设备连接非电信网络，不toast提示");
        } else {
            if (toast == null) {
                toast = new Toast(context);
            }
            String msg = ErrorMessageResolver.getMessage(context, errorCode);
            showToastWithStyle(msg, TOAST_ERROR, TOAST_SHORT);
        }
    }


    public static void showFailType(FailType failType, int errorCode) {
        if (null == context) {
            return;
        }
        if (toast == null) {
            toast = new Toast(context);
        }
        String msg = ErrorMessageResolver.getFailTypeMessage(context, failType, errorCode);
        showToastWithStyle(msg, TOAST_ERROR, TOAST_SHORT);

    }

    /**
     * 显示错误信息，如果是成功，则不显示
     *
     * @param errorCode {@link ErrorCodes}
     * @return
     */
    public static boolean showErrorIfNeeded(int errorCode) {
        boolean show = false;
        if (null == context) {
            return show;
        }
        if (toast == null) {
            toast = new Toast(context);
        }
        // Returns true only when a failure toast was shown; a null context or a code that is not a
        // failure returns false.
        if (ErrorCodes.isFailure(errorCode)) {
            String msg = ErrorMessageResolver.getMessage(context, errorCode);
            showToastWithStyle(msg, TOAST_ERROR, TOAST_SHORT);
            show = true;
        }
        return show;
    }

}
