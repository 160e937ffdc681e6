package com.meldelix.singapore.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.support.v4.os.ConfigurationCompat;

import com.meldelix.singapore.CommonUtil;

import java.util.Locale;

/**
 * The app's language, English ("en") or Japanese ("ja"). The language chosen in the language
 * dialog is kept in "MyPrefs" beside the other language keys, under
 * CommonUtil.SELECTEDLANGUAGE_ENGLISH_KEY (true for English). Until a choice is made, users in
 * Japan get Japanese and everyone else the device's language.
 */
public class LocaleManager {

    private static final String ENGLISH = "en";
    private static final String JAPANESE = "ja";

    public static Context setLocale(Context context) {
        return updateResources(context, getLanguage(context));
    }

    public static Context setLocaleJapan(Context context) {
        return updateResources(context, getSavedLanguage(context, JAPANESE));
    }

    // Saves the choice; screens opened from now on use it.
    public static Context setNewLocale(Context context, String language) {
        SharedPreferences.Editor editor = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean(CommonUtil.SELECTEDLANGUAGE_ENGLISH_KEY, ENGLISH.equals(language));
        editor.commit();
        return updateResources(context, language);
    }

    // The chosen language, or the one the context shows when none has been chosen.
    public static String getLanguage(Context context) {
        Locale current = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
        return getSavedLanguage(context, current.getLanguage());
    }

    private static String getSavedLanguage(Context context, String fallback) {
        SharedPreferences prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        if (!prefs.contains(CommonUtil.SELECTEDLANGUAGE_ENGLISH_KEY))
            return fallback;
        return prefs.getBoolean(CommonUtil.SELECTEDLANGUAGE_ENGLISH_KEY, true) ? ENGLISH : JAPANESE;
    }

    private static Context updateResources(Context context, String language) {
        CommonUtil.SELECTEDLANGUAGE_ENGLISH = ENGLISH.equals(language);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale(language));
        return context.createConfigurationContext(config);
    }
}
