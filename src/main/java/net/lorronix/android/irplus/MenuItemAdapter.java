package net.lorronix.android.irplus;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lorronix.android.irplus.userinterface.ViewUtils;

/**
 * The app menu's rows, drawn like the rooms drawer's: one row per label, with its icon code.
 */
class MenuItemAdapter extends DrawerItemAdapter {

    MenuItemAdapter(Context context, int textViewResourceId, Map<String, Integer> items, boolean allCaps, int labelGravityMode) {
        super(context, textViewResourceId, toDrawerItems(items));
        this.allCaps = allCaps;
        this.labelGravityMode = labelGravityMode;
    }

    private static List<DrawerItem> toDrawerItems(Map<String, Integer> items) {
        List<DrawerItem> drawerItems = new ArrayList<>();
        for (Map.Entry<String, Integer> item : items.entrySet()) {
            DrawerItem drawerItem = new DrawerItem(item.getKey(), "", null);
            drawerItem.icon = ViewUtils.codePointToIcon(item.getValue());
            drawerItems.add(drawerItem);
        }
        return drawerItems;
    }
}
