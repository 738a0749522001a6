/*
 * Reads the display name and id from the row the given cursor is on and queries the contacts
 * provider for every phone number of that id. It shows those numbers in a titled list dialog.
 * Tapping one passes the name and that number, with spaces removed, to the listener in a map.
 */
package com.zenlavex.homemate.view.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lets the user pick one phone number of a picked contact (cursor on the contact); the listener
 * gets "contactName" and "contactPhone".
 */
public class ContactPopup {

    public ContactPopup(Activity activity, String title, Cursor contact, final OnResultListener listener) {
        // The contact cursor must already sit on a row; it is read here but not closed.
        final String name = contact.getString(contact.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        String contactId = contact.getString(contact.getColumnIndex(ContactsContract.Contacts._ID));
        final List<String> phones = new ArrayList<>();
        Cursor phoneCursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{contactId}, null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                phones.add(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
            }
            // The phone cursor is closed before the dialog opens; the numbers live on in the
            // phones list that the click handler reads.
            phoneCursor.close();
        }
        new AlertDialog.Builder(activity).setTitle(title)
                .setItems(phones.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, String> result = new HashMap<>();
                        result.put("contactName", name);
                        // Spaces are stripped, so "12 34 56" arrives as "123456".
                        result.put("contactPhone", phones.get(which).replace(" ", ""));
                        listener.onResultContact(result);
                    }
                }).show();
    }

    public interface OnResultListener {
        void onResultContact(HashMap<String, String> contactMap);
    }
}
