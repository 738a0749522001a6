/*
 * Derives the language code sent with requests from the device locale. On Android N and later it
 * reads the first entry of the locale list; on older versions it uses the single configuration
 * locale.
 */
package com.seldeno.util;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class LanguageUtil {
    /**
     * 获取当前语言环境。
     */
    public static String getLanguageCode(Context context) {
        Locale local = getLocale(context);
        String langCode = "en";
        if (local != null) {
            langCode = local.getLanguage();
            // Chinese outside mainland CN maps to zh_TW: language zh with country TW, or with an
            // empty country, gives zh_TW, while zh with CN falls to the zh branch. A code that
            // matches none of the branches, such as it, is returned as reported.
            if(!local.getCountry().equalsIgnoreCase("CN") && (langCode.toLowerCase().contains("zh") || langCode.toLowerCase().contains("cn"))){
                langCode = "zh_TW";
            }
            else if (langCode.endsWith("zh")) {
                langCode = "zh";
            } else if (langCode.endsWith("en")) {
                langCode = "en";
            } else if (langCode.endsWith("de")) {
                langCode = "de";
            } else if (langCode.endsWith("fr")) {
                langCode = "fr";
            } else if (langCode.endsWith("ja")) {
                langCode = "ja";
            } else if (langCode.endsWith("pt")) {
                langCode = "pt";
            } else if (langCode.endsWith("es")) {
                langCode = "es";
            }
        }
        return langCode;
    }

    public static Locale getLocale(Context context) {
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Also covers the case where the list lookup threw or gave null.
        if (locale == null) {
            locale = context.getResources().getConfiguration().locale;
        }
        return locale;
    }
}
