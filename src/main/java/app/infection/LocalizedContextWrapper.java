/*
 * Builds a context whose resources use the language saved under "selectedLanguage" in the named
 * preferences file. It picks the locale the same way as LocaleUpdater: it starts from the device's
 * primary locale and lets a chain of string checks replace it. Unlike LocaleUpdater, it sets the
 * default for every Locale category on all API levels. It then returns a wrapper around
 * createConfigurationContext instead of updating the existing resources in place.
 */
package app.infection;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LocalizedContextWrapper extends ContextWrapper {
    public LocalizedContextWrapper(Context context) {
        super(context);
    }

    public static ContextWrapper wrap(Context context, String preferencesName) {
        // Mode 0 is Context.MODE_PRIVATE, and with no stored value the result is "devicelanguage".
        String language = context.getSharedPreferences(preferencesName, 0).getString("selectedLanguage", "devicelanguage");
        Configuration configuration = context.getResources().getConfiguration();
        int sdkInt = Build.VERSION.SDK_INT;
        // The starting locale comes from the system configuration, so it is the device language
        // even if this context was already localized.
        Configuration systemConfiguration = Resources.getSystem().getConfiguration();
        Locale locale;
        if (sdkInt >= Build.VERSION_CODES.N) {
            locale = systemConfiguration.getLocales().get(0);
        } else {
            locale = systemConfiguration.locale;
        }
        // Each check is a separate if, so a later match overwrites an earlier one, and the last
        // assignment wins.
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
        if (language.equals("")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        }
        if (language.equals("")) {
            locale = Locale.TRADITIONAL_CHINESE;
        }
        // This call sets every locale category, including FORMAT, so number and date formatting
        // across the process also follow the chosen language.
        Locale.setDefault(locale);
        configuration.setLocale(locale);
        if (sdkInt >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
        }
        // The new context resolves resources with the edited configuration, and wrapping it lets
        // callers use it where a ContextWrapper is expected.
        Context localizedContext = context.createConfigurationContext(configuration);
        return new LocalizedContextWrapper(localizedContext);
    }
}
