package net.lorronix.android.irplus.widget;

import net.lorronix.android.irpluslan.R;

/**
 * The home-screen widget with the layout widget_six_button.
 */
public class SixButtonWidgetProvider extends ButtonWidgetProvider {
    public SixButtonWidgetProvider() {
        super(R.layout.widget_six_button);
    }
}
