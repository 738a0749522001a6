/*
 * Shows or hides the on-screen keyboard for a view through the system InputMethodManager. It
 * returns the manager's own result, or false when that service is not available.
 */
package com.zenlavex.homemate.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtil {

    public static boolean showSoftInput(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            return inputMethodManager.showSoftInput(view, 0);
        }
        return false;
    }

    public static boolean hideSoftInput(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Hiding goes through the view's window token rather than the view itself, so a view
            // that is not attached to a window passes a null token.
            return inputMethodManager.hideSoftInputFromWindow(view
                    .getWindowToken(), 0);
        }
        return false;
    }
}
