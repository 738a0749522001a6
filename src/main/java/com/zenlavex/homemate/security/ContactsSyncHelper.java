/*
 * Watches the system contacts table and, on any change, posts a "warningMember" view event on the
 * main thread so that views showing those names can redraw.
 */
package com.zenlavex.homemate.security;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.event.ViewEvent;

/**
 * 监听通讯录变化：安防报警联系人显示通讯录中的名字，通讯录变化后刷新显示
 */
public class ContactsSyncHelper {

    /**
     * Held statically so one observer serves the whole process; a non-null value means it is
     * already registered and later calls return at once.
     */
    private static ContentObserver contactsObserver;

    public static synchronized void registerContactsObserver(Context context) {
        if (contactsObserver != null) {
            return;
        }
        contactsObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                DebugLog.getSecurity().debug("contacts changed");
                ViewEvent.postViewEvent("warningMember");
            }
        };
        // The application context keeps the registration from holding an activity, and true also
        // reports changes under child contact URIs.
        context.getApplicationContext().getContentResolver().registerContentObserver(
                ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
    }
}
