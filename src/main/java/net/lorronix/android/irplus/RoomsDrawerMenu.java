/*
 * Fills the right-hand drawer with rooms and their devices, and sets the activity's starting room.
 * Entries start with an optional global section for the empty room name, followed by every
 * non-empty room in case-insensitive order, each header followed by that room's devices. Clicking
 * a room makes it current and refreshes the tabs. Clicking a device switches to its room when
 * needed and then selects it by name.
 */
package net.lorronix.android.irplus;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.theme.ThemeManager;
import net.lorronix.android.irpluslan.R;

public class RoomsDrawerMenu {
    private DrawerLayout drawerLayout;
    private ListView roomsListView;
    private RoomsDrawerClickListener roomsItemClickListener;

    private MainTabbedActivity activity;

    public RoomsDrawerMenu(MainTabbedActivity activity) {

        this.activity = activity;
        {

            this.drawerLayout = activity.findViewById(R.id.main_tabbed_activity_container);
            this.roomsListView = activity.findViewById(R.id.roomsDrawerListView);

            int dividerColor = ThemeManager.getInstance().getCurrentTheme().drawerDividerColor;
            this.roomsListView.setDivider(new ColorDrawable(dividerColor));
            this.roomsListView.setDividerHeight(1);

            int backgroundColor = ThemeManager.getInstance().getCurrentTheme().drawerBackgroundColor;
            this.roomsListView.setBackgroundColor(backgroundColor);

            // The empty name is filtered out here because it is shown as the global section
            // further down.
            List<String> rooms = activity.userInterface.getRoomNames();
            List<String> tempRooms = new ArrayList<>();
            for (String room : rooms) {
                if (!room.isEmpty())
                    tempRooms.add(room);
            }
            // Example: bath, Kitchen, attic sort as attic, bath, Kitchen, whereas plain String
            // order would put Kitchen first.
            Collections.sort(tempRooms, String.CASE_INSENSITIVE_ORDER);
            List<DrawerItem> drawerItems = new LinkedList<>();

            // Reads the stored setting with a default of true; the cast expects a Boolean to be
            // stored there.
            boolean showGlobal = (Boolean) activity.settings.getValue("SHOW_GLOBAL_DEVICE_LIST", true);
            // The global entry is always shown when it is the only room
            boolean globalShown = (rooms.contains("") && rooms.size() == 1) || showGlobal;
            if (globalShown) {
                // Add first global layout
                drawerItems.add(new DrawerItem(activity.getResources().getString(R.string.room_management_global), "", DrawerItemType.ROOM));

                List<Device> globalDevices = activity.userInterface.getDevicesInRoom("");
                for (Device device : globalDevices) {
                    drawerItems.add(new DrawerItem(device.deviceName, device.roomName, DrawerItemType.DEVICE));
                }
            }

            // Add all other rooms
            for (int i = 0; i < tempRooms.size(); i++) {
                // Add room
                drawerItems.add(new DrawerItem(tempRooms.get(i), "", DrawerItemType.ROOM));

                // Add devices for room
                List<Device> devices = activity.userInterface.getDevicesInRoom(tempRooms.get(i));
                for (Device device : devices) {
                    drawerItems.add(new DrawerItem(device.deviceName, device.roomName, DrawerItemType.DEVICE));
                }
            }
            DrawerItemAdapter drawerAdapter = new DrawerItemAdapter(activity, R.layout.drawer_list_item, drawerItems);
            drawerAdapter.setColors(ThemeManager.getInstance().getCurrentTheme().drawerIconColor, ThemeManager.getInstance().getCurrentTheme().drawerTextColor);
            roomsListView.setAdapter(drawerAdapter);
            roomsListView.setOnItemClickListener(getItemClickListener());

            drawerLayout.setDrawerShadow(R.drawable.navbar_shadow_rtl, Gravity.END);
            // Sets the current room to the first entry's: the global entry stands for the empty
            // room name. The room list always holds "", so the global entry is shown when no
            // other room exists and drawerItems is never empty.
            this.activity.setCurrentRoom(globalShown ? "" : drawerItems.get(0).name);
        }
    }

    /**
     * Created on first use and then reused, like the left drawer's listener.
     */
    public RoomsDrawerClickListener getItemClickListener() {
        if (this.roomsItemClickListener == null) {
            this.roomsItemClickListener = new RoomsDrawerClickListener(this.drawerLayout, this.roomsListView, this);
        }
        return roomsItemClickListener;
    }

    private class RoomsDrawerClickListener implements AdapterView.OnItemClickListener {
        private DrawerLayout drawerLayout;
        private ListView roomsListView;

        public RoomsDrawerClickListener(DrawerLayout drawerLayout, ListView roomsListView, RoomsDrawerMenu roomsDrawerMenu) {
            this.drawerLayout = drawerLayout;
            this.roomsListView = roomsListView;
        }

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // The clicked DrawerItem comes from the adapter, so positions follow the order built
            // in the constructor.
            DrawerItem drawerItem = (DrawerItem) roomsListView.getAdapter().getItem(position);

            if (drawerItem.type == DrawerItemType.ROOM) {
                String itemName = "";
                // The global header is recognised by its localized label after trimming, so a room
                // whose own name equals that label also maps to the empty room name.
                if (drawerItem.name.trim().equals(activity.getResources().getString(R.string.room_management_global))) {
                    itemName = "";
                } else {
                    itemName = drawerItem.name;
                }

                activity.setCurrentRoom(itemName);
                activity.refreshTabs();

            }

            if (drawerItem.type == DrawerItemType.DEVICE) {
                // Refreshing only when the room changes leaves the tabs alone if the device is
                // already in the current room; the tab is then selected by device name.
                if (!activity.getCurrentRoom().equals(drawerItem.room)) {
                    activity.setCurrentRoom(drawerItem.room);
                    activity.refreshTabs();
                }
                activity.tabController.selectDevice(drawerItem.name);
            }

            // Closes the drawer after either kind of entry.
            drawerLayout.closeDrawer(roomsListView);
        }
    }
}
