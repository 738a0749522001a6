package com.zenlavex.homemate.util;

import android.util.Patterns;

/**
 * Whether a text is a web address (http or https).
 */
public class UrlValidator {

    public static boolean isValidUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"))
                && Patterns.WEB_URL.matcher(url).matches();
    }
}
