/*
 * A lazily created singleton that registers two themes in insertion order and tracks the selected
 * one. selectTheme matches the name exactly and falls back to "Dark", so currentTheme is never
 * null. applyToWindow paints a window's background with the selected theme's background colour.
 */
package net.lorronix.android.irplus.theme;

import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.lorronix.android.irpluslan.R;

/**
 * Holds the themes by name and the one selected; "Dark" is the default.
 */
public class ThemeManager {
    private static ThemeManager instance;

    /**
     * LinkedHashMap keeps insertion order, so getThemeNames lists Dark before Light.
     */
    private final Map<String, Theme> themes = new LinkedHashMap<>();
    private Theme currentTheme;

    private ThemeManager() {
        add(new Theme("Dark", R.style.AppTheme_Dark, 0xFF212121, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF,
                0xFF000000, 0xFF03A9F4, 0xFF303030, 0xFF424242, 0xFF03A9F4, 0xFFFFFFFF));
        add(new Theme("Light", R.style.AppTheme_Light, 0xFFF5F5F5, 0xFF212121, 0xFF424242, 0xFFFFFFFF,
                0xFF0D47A1, 0xFFFF9800, 0xFFFFFFFF, 0xFFE0E0E0, 0xFF1976D2, 0xFF212121));
        currentTheme = themes.get("Dark");
    }

    private void add(Theme theme) {
        // A later theme with the same name replaces the earlier one.
        themes.put(theme.name, theme);
    }

    public static ThemeManager getInstance() {
        // Created on first use from any of the static or instance entry points.
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public static List<String> getThemeNames() {
        // Returns a copy, so callers can change the list without touching the map.
        return new ArrayList<>(getInstance().themes.keySet());
    }

    /**
     * An unknown name selects the default theme.
     */
    public void selectTheme(String name) {
        Theme theme = themes.get(name);
        currentTheme = theme != null ? theme : themes.get("Dark");
    }

    public Theme getCurrentTheme() {
        return currentTheme;
    }

    public void applyToWindow(Window window) {
        // Sets only the background; the other colours must be read through getCurrentTheme.
        window.setBackgroundDrawable(new ColorDrawable(currentTheme.backgroundColor));
    }
}
