package net.lorronix.android.irplus.widget;

import net.lorronix.android.irpluslan.R;

/**
 * The home-screen widget with the layout widget_four_button.
 */
public class FourButtonWidgetProvider extends ButtonWidgetProvider {
    public FourButtonWidgetProvider() {
        super(R.layout.widget_four_button);
    }
}
