package com.zenlavex.homemate.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.zenlavex.homemate.prefs.LanguagePrefs;

import java.util.Locale;

/**
 * Applies the language the user chose in the app (LanguagePrefs; "zh", "en", "zh_TW"...) instead
 * of the phone's.
 */
public class LocaleUtil {

    private static Locale chosenLocale(Context context) {
        String language = LanguagePrefs.getLanguage(context);
        if (TextUtils.isEmpty(language)) {
            return null;
        }
        String[] parts = language.split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /**
     * base, showing the chosen language (for attachBaseContext).
     */
    public static Context wrapContext(Context base) {
        Locale locale = chosenLocale(base);
        if (locale == null) {
            return base;
        }
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }

    /**
     * Switches the app's resources to the chosen language.
     */
    public static void refreshLocale(Context context) {
        Locale locale = chosenLocale(context);
        if (locale != null) {
            Locale.setDefault(locale);
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
