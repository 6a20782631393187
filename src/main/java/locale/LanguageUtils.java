package locale;

import ak.im.utils.LocaleManager;

import android.os.LocaleList;

import java.util.Locale;

/**
 * The language the app shows, as a language tag ("en", "zh-CN"), for pages that take it as a
 * parameter: the locale chosen in the app, else the first system locale.
 */
public class LanguageUtils {

    private LanguageUtils() {
    }

    public static String getLanguage() {
        Locale locale = null;
        try {
            locale = LocaleManager.getInstance(null).getCurrentLocale();
        } catch (Exception ignored) {
            // no chosen locale yet
        }
        if (locale == null) {
            LocaleList locales = LocaleList.getDefault();
            locale = locales.isEmpty() ? Locale.getDefault() : locales.get(0);
        }
        return locale.toLanguageTag();
    }
}
