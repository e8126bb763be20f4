/*
 * Immutable holder for a theme's name, its style resource, and the ARGB colours its screens and
 * drawer use. The constructor is package-private, so only code in this package, such as
 * ThemeManager, creates themes.
 */
package net.lorronix.android.irplus.theme;

/**
 * One colour scheme of the app, with the style its screens are built with.
 */
public class Theme {
    public final String name;
    /**
     * Both style fields get the same constructor argument, so a theme cannot give the tabbed
     * activity a different style.
     */
    public final int activityStyle;
    public final int tabbedActivityStyle;
    /**
     * Colours are packed ARGB ints such as 0xFF212121, with the alpha in the top byte.
     */
    public final int backgroundColor;
    public final int textColor;
    public final int iconColor;
    public final int actionBarIconColor;
    public final int statusBarColor;
    public final int tabIndicatorColor;
    public final int drawerBackgroundColor;
    public final int drawerDividerColor;
    public final int drawerIconColor;
    public final int drawerTextColor;

    Theme(String name, int style, int backgroundColor, int textColor, int iconColor, int actionBarIconColor,
          int statusBarColor, int tabIndicatorColor, int drawerBackgroundColor, int drawerDividerColor,
          int drawerIconColor, int drawerTextColor) {
        this.name = name;
        this.activityStyle = style;
        this.tabbedActivityStyle = style;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.iconColor = iconColor;
        this.actionBarIconColor = actionBarIconColor;
        this.statusBarColor = statusBarColor;
        this.tabIndicatorColor = tabIndicatorColor;
        this.drawerBackgroundColor = drawerBackgroundColor;
        this.drawerDividerColor = drawerDividerColor;
        this.drawerIconColor = drawerIconColor;
        this.drawerTextColor = drawerTextColor;
    }
}
