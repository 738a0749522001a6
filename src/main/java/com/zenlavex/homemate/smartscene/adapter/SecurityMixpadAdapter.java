package com.zenlavex.homemate.smartscene.adapter;

import android.content.Context;

import com.zenlavex.homemate.bo.SecurityModelItem;

import java.util.List;

/**
 * The security modes a MixPad action can set (its list also has the security-card mode), shown
 * as the common security action list shows them.
 */
public class SecurityMixpadAdapter extends SecurityActionAdapter {
    public SecurityMixpadAdapter(Context context, List<SecurityModelItem> items, SecurityModelItem selectedItem) {
        super(context, items, selectedItem);
    }
}
