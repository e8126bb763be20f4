/*
 * Holds one rooms-drawer entry: its label, its room and its type, plus an icon glyph picked at
 * construction. ROOM gets the rooms icon, and any other type, null included, gets the device icon.
 */
package net.lorronix.android.irplus;

import net.lorronix.android.irplus.userinterface.StringIds;
import net.lorronix.android.irplus.userinterface.ViewUtils;

class DrawerItem {
    String name;
    String icon;
    String room;
    DrawerItemType type;

    DrawerItem(String name, String room, DrawerItemType type) {
        this.name = name;
        this.room = room;
        this.type = type;
        this.icon = ViewUtils.codePointToIcon(this.type == DrawerItemType.ROOM ? StringIds.iconRooms : StringIds.iconDevice);
    }
}
