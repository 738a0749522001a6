/*
 * Opens the privacy policy or the user agreement in the app's web view page, with a localized
 * title. Each public method looks up a language settings record for the app config and the phone's
 * language. If there is no such record, it falls back to the default language. It launches the
 * page only when the record has the matching URL. For one config value, the page shows a bundled
 * HTML asset instead of the stored URL, but a stored URL must still be present.
 */
package com.zenlavex.homemate.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.AppSettingLanguage;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.dao.AppSettingLanguageDao;
import com.zenlavex.homemate.util.PhoneInfo;

/**
 * Helps a page to open user-agreement and privacy-policy.
 */
public class AgreementLauncher {

    public static void openPrivacyPolicy(Activity activity) {
        if (activity == null) {
            DebugLog.getCommAlt().warn("activity is null");
            return;
        }
        // The application context is used for the database lookup. The activity itself is used
        // only to read the title string and start the page.
        AppSettingLanguage language = loadSettingLanguage(activity.getApplicationContext());
        // A missing record or an empty URL only logs a warning, and nothing is shown to the user.
        if (language == null || TextUtils.isEmpty(language.getPrivacyUrl())) {
            DebugLog.getCommAlt().warn("找不到隐私协议url.appSettingLanguage:" + language);
        } else {
            Intent intent = new Intent(activity, AppWebViewActivity.class);
            intent.putExtra("webTitle", activity.getString(R.string.Localizable_Privacy_title));
            // The URL is chosen after the emptiness check, so a bundled asset path can be launched
            // only when the stored URL is non-empty.
            intent.putExtra("webURL", privacyUrlOf(language));
            activity.startActivity(intent);
        }
    }

    private static String privacyUrlOf(AppSettingLanguage language) {
        // Either branch gives a non-empty string, because the caller has already rejected an empty
        // stored URL.
        if (AppConfig.AppConfig.equals("OEM_BoTon")) {
            return "file:///android_asset/user_privacy.html";
        } else {
            return language.getPrivacyUrl();
        }
    }

    /**
     * Mirrors privacyUrlOf, but for the license page and the agreement URL.
     */
    private static String agreementUrlOf(AppSettingLanguage language) {
        if (AppConfig.AppConfig.equals("OEM_BoTon")) {
            return "file:///android_asset/user_license.html";
        } else {
            return language.getAgreementUrl();
        }
    }

    public static void openUserAgreement(Activity activity) {
        if (activity == null) {
            DebugLog.getCommAlt().warn("activity is null");
            return;
        }
        AppSettingLanguage language = loadSettingLanguage(activity.getApplicationContext());

        if (language == null || TextUtils.isEmpty(language.getAgreementUrl())) {
            DebugLog.getCommAlt().warn("找不到用户协议url.appSettingLanguage:" + language);
        } else {
            Intent intent = new Intent(activity, AppWebViewActivity.class);
            intent.putExtra("webTitle", activity.getString(R.string.localizable_userlicense_title));
            intent.putExtra("webURL", agreementUrlOf(language));
            activity.startActivity(intent);
        }
    }

    private static AppSettingLanguage loadSettingLanguage(Context context) {
        AppSettingLanguageDao dao = new AppSettingLanguageDao();
        // Makes at most two lookups. The second, for the default language, runs only when the
        // phone's current language has no record. If both return null, the callers' null check
        // handles it.
        AppSettingLanguage appSettingLanguage = dao.getSettingLanguage(AppConfig.AppConfig, PhoneInfo.getLanguage(context));
        if (appSettingLanguage == null) {
            appSettingLanguage = dao.getSettingLanguage(AppConfig.AppConfig, PhoneInfo.getDefaultLanguage());
        }
        return appSettingLanguage;
    }

}
