package net.lorronix.android.irplus.widget;

import net.lorronix.android.irpluslan.R;

/**
 * The home-screen widget with the layout widget_nine_button.
 */
public class NineButtonWidgetProvider extends ButtonWidgetProvider {
    public NineButtonWidgetProvider() {
        super(R.layout.widget_nine_button);
    }
}
