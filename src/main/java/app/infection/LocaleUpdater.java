/*
 * Applies the language stored in preferences to the given context's resources. It starts from the
 * device's primary locale and lets a chain of string checks replace it. The chosen locale then
 * becomes the JVM default and, on Android N and later, the default LocaleList. Finally it is
 * pushed into the context's Resources through updateConfiguration. Any text already loaded keeps
 * its old language; only resources looked up afterwards use the new locale.
 */
package app.infection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LocaleUpdater {
    public static void applyLanguage(Context context, SharedPreferences preferences) {
        // With no stored choice, the value read is "devicelanguage".
        String language = preferences.getString("selectedLanguage", "devicelanguage");
        Resources resources = context.getResources();
        // Built fresh instead of copied from the current resources, so only the locale fields set
        // below are supplied to updateConfiguration.
        Configuration configuration = new Configuration();
        int sdkInt = Build.VERSION.SDK_INT;
        // Resources.getSystem() reflects the device setting, not the app's own overridden
        // configuration, so the starting locale is the user's system language.
        Configuration systemConfiguration = Resources.getSystem().getConfiguration();
        Locale locale;
        // getLocales exists only from API 24, and older releases expose only the single deprecated
        // locale field.
        if (sdkInt >= Build.VERSION_CODES.N) {
            locale = systemConfiguration.getLocales().get(0);
        } else {
            locale = systemConfiguration.locale;
        }
        // The checks are independent ifs, not an else chain, so when several match, the last one
        // that assigns the locale decides it.
        if (language.equals("")) {
            locale = new Locale("");
        }
        if (language.equals("")) {
            locale = new Locale("");
        }
        if (language.equals("")) {
            locale = new Locale("");
        }
        if (language.equals("")) {
            locale = new Locale("");
        }
        if (language.equals("")) {
            locale = new Locale("");
        }
        if (language.equals("")) {
            locale = new Locale("");
        }
        if (language.equals("")) {
            locale = new Locale("");
        }
        if (language.equals("")) {
            locale = new Locale("");
        }
        if (language.equals("")) {
            locale = new Locale("");
        }
        if (language.equals("")) {
            locale = new Locale("");
        }
        if (language.equals("")) {
            locale = new Locale("");
        }
        if (language.equals("")) {
            locale = new Locale("");
        }
        if (language.equals("")) {
            locale = new Locale("");
        }
        if (language.equals("")) {
            locale = new Locale("");
        }
        if (language.equals("")) {
            locale = new Locale("");
        }
        if (language.equals("")) {
            locale = new Locale("");
        }
        if (language.equals("")) {
            locale = new Locale("");
        }
        if (language.equals("")) {
            locale = new Locale("");
        }
        if (language.equals("")) {
            locale = new Locale("");
        }
        if (language.equals("")) {
            locale = new Locale("");
        }
        if (language.equals("")) {
            locale = new Locale("");
        }
        if (language.equals("")) {
            locale = new Locale("");
        }
        if (language.equals("")) {
            locale = new Locale("");
        }
        if (language.equals("")) {
            locale = new Locale("");
        }
        if (language.equals("")) {
            locale = new Locale("");
        }
        // These two branches use the predefined constants, which carry a country as well as a
        // language.
        if (language.equals("")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        }
        if (language.equals("")) {
            locale = Locale.TRADITIONAL_CHINESE;
        }
        // From N, only the DISPLAY category is changed, so the default FORMAT locale used for
        // numbers and dates keeps its previous value.
        if (sdkInt >= Build.VERSION_CODES.N) {
            Locale.setDefault(Locale.Category.DISPLAY, locale);
        } else {
            Locale.setDefault(locale);
        }
        configuration.setLocale(locale);
        // On N and later, resources are chosen from the LocaleList, so it must match the single
        // locale set above.
        if (sdkInt >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
