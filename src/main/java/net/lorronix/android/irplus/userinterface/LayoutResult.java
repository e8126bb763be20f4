package net.lorronix.android.irplus.userinterface;

import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import net.lorronix.android.irplus.entities.DButton;

/**
 * What ButtonLayoutBuilder.buildButtonLayout returns: the root layout, and the view built for each
 * DButton keyed by the button object.
 */
public class LayoutResult
{
    public LinearLayout layout = null;
    public Map<DButton, View> buttonViews = new HashMap<>();
}
