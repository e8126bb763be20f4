/*
 * Sets up the left navigation drawer as a themed ListView of fixed menu entries whose clicks open
 * screens or dialogs of MainTabbedActivity. Labels and icons go through a LinkedHashMap into
 * MenuItemAdapter, and the click listener maps each clicked position back to an action by index,
 * so the two must stay in the same order. Entries that act on a device do nothing while the
 * activity has no current device. Every click closes the drawer afterwards.
 */
package net.lorronix.android.irplus;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.LinkedHashMap;
import java.util.Map;

import net.lorronix.android.irplus.constants.AppFlavor;
import net.lorronix.android.irplus.dialogs.ExportDeviceDialog;
import net.lorronix.android.irplus.dialogs.ImportDeviceDialog;
import net.lorronix.android.irplus.dialogs.RemoveDeviceDialog;
import net.lorronix.android.irplus.settings.SettingActivity;
import net.lorronix.android.irplus.theme.ThemeManager;
import net.lorronix.android.irplus.userinterface.StringIds;
import net.lorronix.android.irpluslan.R;

class DrawerMenu {
    private MainTabbedActivity activity;
    private DrawerLayout drawerLayout;
    private ListView menuListView;
    private DrawerMenuClickListener drawerItemClickListener;

    DrawerMenu(MainTabbedActivity activity) {

        // Both views are looked up in the activity's current layout, so its content view must be
        // set before this constructor runs.
        this.activity = activity;
        {
            this.drawerLayout = activity.findViewById(R.id.main_tabbed_activity_container);
            this.menuListView = activity.findViewById(R.id.menuDrawerListView);

            int dividerColor = ThemeManager.getInstance().getCurrentTheme().drawerDividerColor;
            menuListView.setDivider(new ColorDrawable(dividerColor));
            // setDividerHeight takes pixels, so this is a 1-pixel line.
            menuListView.setDividerHeight(1);

            int backgroundColor = ThemeManager.getInstance().getCurrentTheme().drawerBackgroundColor;
            menuListView.setBackgroundColor(backgroundColor);

            // The LinkedHashMap's insertion order fixes each entry's list position, and
            // onItemClick maps positions by index, so reordering these puts must be matched there.
            // Two equal label strings would merge into one entry and shift every later position by
            // one.
            Map<String, Integer> map = new LinkedHashMap<>();
            map.put(activity.getResources().getString(R.string.add_device), StringIds.iconAddDevice);
            map.put(activity.getResources().getString(R.string.rem_device), StringIds.iconRemoveDevice);
            map.put(activity.getResources().getString(R.string.edit_label), StringIds.iconEdit);
            map.put(activity.getResources().getString(R.string.edit_rooms), StringIds.iconRooms);
            map.put(activity.getResources().getString(R.string.macros), StringIds.iconMacros);
            map.put(activity.getResources().getString(R.string.timer), StringIds.iconTimer);
            map.put(activity.getResources().getString(R.string.import_label), StringIds.iconImport);
            map.put(activity.getResources().getString(R.string.export_label), StringIds.iconExport);
            map.put(activity.getResources().getString(R.string.action_settings), StringIds.iconSettings);
            map.put(activity.getResources().getString(R.string.infotext_header), StringIds.iconInfo);

            MenuItemAdapter menuItemAdapter = new MenuItemAdapter(activity, R.layout.drawer_list_item, map, true, 0);

            menuItemAdapter.setColors(ThemeManager.getInstance().getCurrentTheme().drawerIconColor, ThemeManager.getInstance().getCurrentTheme().drawerTextColor);

            menuListView.setAdapter(menuItemAdapter);
            menuListView.setOnItemClickListener(getItemClickListener());

            // The shadow belongs to the start-side drawer; RoomsDrawerMenu puts its list on the
            // end side of the same DrawerLayout.
            drawerLayout.setDrawerShadow(R.drawable.navbar_shadow_ltr, Gravity.START);
        }
    }

    /**
     * Creates the listener on first use and returns the same one afterwards.
     */
    private DrawerMenuClickListener getItemClickListener() {
        if (this.drawerItemClickListener == null) {
            this.drawerItemClickListener = new DrawerMenuClickListener(this.drawerLayout, this.menuListView, this);
        }
        return drawerItemClickListener;
    }

    /**
     * Keeps its own references to the drawer views and the menu, so it can call back into the
     * menu's actions and then close the drawer.
     */
    private class DrawerMenuClickListener implements ListView.OnItemClickListener {
        private DrawerLayout drawerLayout;
        private ListView menuListView;
        private DrawerMenu drawerMenu;

        DrawerMenuClickListener(DrawerLayout drawerLayout, ListView menuListView, DrawerMenu drawerMenu) {
            this.drawerMenu = drawerMenu;
            this.drawerLayout = drawerLayout;
            this.menuListView = menuListView;
        }

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Positions map as 0 add, 1 remove, 2 edit layout, 3 rooms, 4 macros, 5 timer, 6
            // import, 7 export through openDeviceOptions, 8 settings, 9 about and 10 debug.
            if (position == 0) {
                drawerMenu.openAddDeviceActivity();
            }
            if (position == 1) {
                drawerMenu.openRemoveDevice();
            }
            if (position == 2) {
                drawerMenu.openEditLayoutActivity();
            }
            if (position == 3) {
                drawerMenu.openRoomsActivity();
            }
            if (position == 4) {
                drawerMenu.openMacrosActivity();
            }
            if (position == 5) {
                drawerMenu.openTimerActivity();
            }
            if (position == 6) {
                drawerMenu.openImportDevice();
            }
            if (position == 7) {
                drawerMenu.openDeviceOptions();
            }
            if (position == 8) {
                drawerMenu.openSettingsActivity();
            }
            if (position == 9) {
                drawerMenu.openAboutActivity();
            }
            if (position == 10) {
                drawerMenu.openDebugActivity();
            }
            // Runs for every position, including one with no action and one whose action returned
            // early.
            this.drawerLayout.closeDrawer(menuListView);
        }
    }

    private void openAboutActivity() {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }

    private void openDebugActivity() {
        activity.startActivity(new Intent(activity, DebugActivity.class));
    }

    /**
     * Passes the current device under the DEVICE_TO_EDIT extra, and opens nothing without a
     * current device.
     */
    private void openEditLayoutActivity() {
        if (activity.getCurrentDevice() != null) {
            Intent intent = new Intent(activity, EditLayoutActivity.class);
            intent.putExtra("DEVICE_TO_EDIT", activity.getCurrentDevice());
            activity.startActivity(intent);
        }
    }

    /**
     * Sits behind the export label; the dialog gets the current device and the full device list.
     */
    private void openDeviceOptions() {
        if (activity.getCurrentDevice() != null) {
            new ExportDeviceDialog(activity, activity.getCurrentDevice(), activity.userInterface.getDevices());
        }
    }

    private void openImportDevice() {
        new ImportDeviceDialog(activity);
    }

    /**
     * The macro, room and timer screens get no extras, but each still needs a current device
     * before it opens.
     */
    private void openMacrosActivity() {
        if (activity.getCurrentDevice() != null) {
            Intent intent = new Intent(activity, MacroActivity.class);
            activity.startActivity(intent);
        }
    }

    private void openRoomsActivity() {
        if (activity.getCurrentDevice() != null) {
            Intent intent = new Intent(activity, RoomsActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Removal also needs a current device; the dialog receives only the activity.
     */
    private void openRemoveDevice() {
        if (activity.getCurrentDevice() != null) {
            new RemoveDeviceDialog(activity);
        }
    }

    private void openSettingsActivity() {
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }

    private void openTimerActivity() {
        if (activity.getCurrentDevice() != null) {
            Intent intent = new Intent(activity, TimerActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Package-visible, since the no-device page's add button calls it too. It needs no current
     * device and passes the activity's add-device arguments, config, options and current room. It
     * opens for a result under REQUEST_ADD_DEVICE, so the outcome comes back to the activity.
     */
    void openAddDeviceActivity() {
        Intent intent = new Intent(activity, AddDeviceActivity.class);
        intent.putExtra(AppFlavor.EXTRA_ADD_DEVICE_ARGUMENTS, activity.addDeviceArguments);
        intent.putExtra(AppFlavor.EXTRA_ADD_DEVICE_CONFIG, activity.addDeviceConfig);
        intent.putExtra(AppFlavor.EXTRA_ADD_DEVICE_OPTIONS, activity.addDeviceOptions);
        intent.putExtra(AppFlavor.EXTRA_CURRENT_ROOM, activity.getCurrentRoom());

        activity.startActivityForResult(intent, AppFlavor.REQUEST_ADD_DEVICE);
    }
}
