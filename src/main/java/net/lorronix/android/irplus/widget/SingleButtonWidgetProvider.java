package net.lorronix.android.irplus.widget;

import net.lorronix.android.irpluslan.R;

/**
 * The home-screen widget with the layout widget_single_button.
 */
public class SingleButtonWidgetProvider extends ButtonWidgetProvider {
    public SingleButtonWidgetProvider() {
        super(R.layout.widget_single_button);
    }
}
