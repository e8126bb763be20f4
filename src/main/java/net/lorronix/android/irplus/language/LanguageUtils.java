package net.lorronix.android.irplus.language;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The languages the app has strings in, by code and display name. "System" stands for the
 * phone's own language.
 */
public class LanguageUtils {
    private static final String[] CODES = {"en"};

    public static Map<String, String> getLanguageNames() {
        Map<String, String> names = new LinkedHashMap<>();
        for (String code : CODES) {
            names.put(code, toDisplayName(code));
        }
        return names;
    }

    public static String toLanguageCode(String displayName) {
        for (String code : CODES) {
            if (toDisplayName(code).equals(displayName)) {
                return code;
            }
        }
        return null;
    }

    public static String toDisplayName(String code) {
        Locale locale = new Locale(code);
        return locale.getDisplayLanguage(locale);
    }
}
