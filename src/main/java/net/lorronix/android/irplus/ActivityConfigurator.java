/*
 * Reads the user's language and screen-orientation choices from SettingsStore and applies them to
 * the wrapped Activity. It also offers small helpers for the external files path and font
 * resources. The LANGUAGE_SETTING value is shared by getLanguage and applyLocale, and both fall
 * back to the platform default locale when it is empty. BaseActivity calls applyOrientation and
 * then applyLocale from onCreate, before super.onCreate, so the choices are in force before the
 * screen builds its views.
 */
package net.lorronix.android.irplus;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.content.res.ResourcesCompat;

import java.util.Locale;

import net.lorronix.android.irplus.settings.SettingsStore;
import net.lorronix.android.irpluslan.R;

public class ActivityConfigurator {
    private Activity activity;

    ActivityConfigurator(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the stored language code as it is, or the default locale's language when the setting
     * is null or empty (for example "en" on an English device).
     */
    public String getLanguage() {
        String current = (String) SettingsStore.getInstance(this.activity).getValue("LANGUAGE_SETTING", null);
        if (TextUtils.isEmpty(current)) {
            return Locale.getDefault().getLanguage();
        }
        return current;
    }

    /**
     * Any failure, including getExternalFilesDir returning null when storage is unavailable,
     * yields the localized "not available" text, so callers always get a displayable string.
     */
    public String getExternalStoragePath() {
        try {
            return this.activity.getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
        } catch (Exception ex) {
            return this.activity.getApplicationContext().getString(R.string.generic_not_available);
        }
    }

    public Typeface getFont(int resource) {
        return ResourcesCompat.getFont(this.activity, resource);
    }

    public void applyOrientation() {
        // The setting defaults to UNSPECIFIED; only the five constants tested below cause a
        // request, and any other stored integer leaves the current orientation request untouched.
        Integer screenOrientation = (Integer) SettingsStore.getInstance(this.activity).getValue("SCREEN_ORIENTATION_SETTING", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }

    public void applyLocale() {

        String language_code = (String) SettingsStore.getInstance(activity).getValue("LANGUAGE_SETTING", null);

        Resources res = activity.getBaseContext().getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        Locale locale;
        // The stored code is lower-cased before building the Locale, so "DE" and "de" both select
        // German.
        if (!TextUtils.isEmpty(language_code)) {
            locale = new Locale(language_code.toLowerCase());
        } else {
            locale = Locale.getDefault();
        }

        // Configuration.setLocale exists from API 17; older versions assign the public locale
        // field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(locale);
        } else {
            conf.locale = locale;

        }
        // Writes the new configuration into the base context's resources, so strings and layouts
        // loaded after this call resolve in the chosen locale.
        res.updateConfiguration(conf, dm);
    }
}
