package com.zenlavex.homemate.util;

import android.app.Activity;

import com.zenlavex.homemate.application.ViHomeApplication;

/**
 * Phone facts (language, screen, ids) for the callers that name them PhoneInfo; the work is done by
 * LanguageUtil.
 */
public class PhoneInfo extends LanguageUtil {

    private static final String[] WESTERN_LANGUAGES = {"de", "fr", "es", "it", "pt", "nl"};

    public static boolean isSimplifiedChinese() {
        return isChinese();
    }

    public static boolean isTraditionalChinese() {
        return isTaiwan();
    }

    /**
     * A European language written in Latin script other than English.
     */
    public static boolean isWesternLanguage() {
        String language = getLanguage(ViHomeApplication.getContext());
        for (String code : WESTERN_LANGUAGES) {
            if (language != null && language.startsWith(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Language of the rows used when none exists for the phone's language.
     */
    public static String getDefaultLanguage() {
        return getLanguageCodeEn();
    }

    public static String getDefaultSettingLanguage() {
        return getLanguageCodeEn();
    }

    public static void dial(Activity activity, String number) {
        dialPhone(activity, number);
    }
}
