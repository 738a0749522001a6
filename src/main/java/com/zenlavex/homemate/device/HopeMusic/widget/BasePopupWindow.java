/*
 * Extends PopupWindow with four int-taking init hooks that do nothing here, so a subclass can
 * override just the ones it needs.
 */
package com.zenlavex.homemate.device.HopeMusic.widget;

import android.content.Context;
import android.widget.PopupWindow;

public class BasePopupWindow extends PopupWindow {
    public BasePopupWindow(Context context) {
        super(context);
    }

    public void initEffect(int type) {
    }

    public void initSource(int type) {
    }

    public void initVoice(int voice) {
    }

    public void initModel(int Model) {
    }
}
