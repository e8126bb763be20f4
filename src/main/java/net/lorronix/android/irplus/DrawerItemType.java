/*
 * The two kinds of rooms-drawer entry: a room header or a device.
 */
package net.lorronix.android.irplus;

enum DrawerItemType {
    ROOM,
    DEVICE;
}
