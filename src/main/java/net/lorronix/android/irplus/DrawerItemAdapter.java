/*
 * Renders DrawerItem rows for a ListView. Each row is a new horizontal layout holding an icon
 * glyph in the Material Design icons font and a single-line marquee label whose style follows the
 * item's type. Colors come from the current theme unless setColors replaces them. The
 * package-visible labelGravityMode and allCaps fields let callers change the order and casing
 * before rows are drawn.
 */
package net.lorronix.android.irplus;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.List;

import net.lorronix.android.irplus.theme.ThemeManager;
import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.irpluslan.R;

public class DrawerItemAdapter extends ArrayAdapter<DrawerItem> {

    /**
     * 0 puts the icon before the label, aligned to the start; 1 puts the label first, aligned to
     * the end; any other value leaves the row empty.
     */
    int labelGravityMode;
    boolean allCaps;
    private int iconColor;
    private int textColor;

    /**
     * The same list handed to ArrayAdapter, read here by position.
     */
    private List<DrawerItem> items;
    private Context context;

    DrawerItemAdapter(Context context, int textViewResourceId, List<DrawerItem> items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
        labelGravityMode = 0;
        iconColor = ThemeManager.getInstance().getCurrentTheme().iconColor;
        textColor = ThemeManager.getInstance().getCurrentTheme().textColor;
        allCaps = false;
    }

    void setColors(int iconColor, int textColor) {
        this.iconColor = iconColor;
        this.textColor = textColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are built fresh on every call and convertView is never reused, so field changes
        // show on the next redraw.
        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setOrientation(LinearLayout.HORIZONTAL);

        TextView iView = new TextView(context);
        iView.setText(this.items.get(position).icon);
        iView.setTextColor(iconColor);
        iView.setTypeface(ResourcesCompat.getFont(context, R.font.materialdesignicons));
        iView.setWidth(ViewUtils.dpToPx(30));
        iView.setGravity(Gravity.CENTER);
        iView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));

        TextView tView = new TextView(context);
        tView.setSingleLine(true);
        tView.setHorizontalFadingEdgeEnabled(true);
        // Doubles the default fading edge length, so the marquee fades over a wider band.
        tView.setFadingEdgeLength(tView.getHorizontalFadingEdgeLength() * 2);
        tView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // Rooms are bold and devices italic; the menu's entries, of no type, stay normal.
        int labelStyle = Typeface.NORMAL;
        if (this.items.get(position).type == DrawerItemType.DEVICE)
            labelStyle = Typeface.ITALIC;
        if (this.items.get(position).type == DrawerItemType.ROOM)
            labelStyle = Typeface.BOLD;
        ViewUtils.setIconTextStyled(context, this.items.get(position).name, tView, labelStyle);
        tView.setTextColor(textColor);
        tView.setAllCaps(allCaps);
        tView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Add it depending on gravitymode
        if (labelGravityMode == 0) {
            wrapper.addView(iView);
            wrapper.addView(tView);
            wrapper.setGravity(Gravity.START);
        }
        if (labelGravityMode == 1) {
            wrapper.addView(tView);
            wrapper.addView(iView);
            wrapper.setGravity(Gravity.END);
        }

        wrapper.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        wrapper.setPadding(ViewUtils.dpToPx(5), ViewUtils.dpToPx(15), ViewUtils.dpToPx(5), ViewUtils.dpToPx(15));
        // Blocking descendant focus keeps the text views from taking focus, so the list row itself
        // gets the item clicks.
        wrapper.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return wrapper;
    }

}
