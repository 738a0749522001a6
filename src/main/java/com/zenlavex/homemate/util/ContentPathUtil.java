/*
 * Resolves a picked item's uri to a file path: a file uri gives its own path, and any other uri is
 * looked up in the content resolver's DATA column.
 */
package com.zenlavex.homemate.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file path of a picked item (a file uri, or a media content uri).
 */
public class ContentPathUtil {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException when the result has no DATA
            // column, and the exception leaves this method.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } finally {
            // The finally block closes the cursor on every path, including the early return with
            // the found path.
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when the query returns no cursor or no rows.
        return null;
    }
}
