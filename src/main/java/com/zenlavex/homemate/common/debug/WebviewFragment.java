/*
 * Fragment that supplies no content view, returning null from createContentView.
 */
package com.zenlavex.homemate.common.debug;

import android.view.View;

import com.zenlavex.homemate.base.NewBaseFragment;

public class WebviewFragment extends NewBaseFragment {

    @Override
    protected View createContentView() {
        return null;
    }
}
