/*
 * Robolectric tests for the rooms editor, the rooms drawer and the macro editor. open starts a
 * screen from the main activity's menu and stops the main activity while it runs. backToMain
 * restarts and resumes the main activity, so roomsDrawer and tabs then read adapters rebuilt from
 * storage. The macro test sends through the base class's local HTTP encoder, whose requests and
 * arrival times are recorded in requests and requestTimes.
 */
package net.lorronix.android.irplus;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.loader.DeviceStore;
import net.lorronix.android.irpluslan.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RoomsAndMacrosTest extends AppTestBase {
    /**
     * Two different Pronto codes, so the two requests a macro sends can be told apart by their
     * timings.
     */
    private static final String TV_POWER = "0000 006D 0000 0002 0010 0020 0030 0040";
    private static final String AMP_ON = "0000 006D 0000 0002 0050 0060 0070 0080";
    /**
     * Positions of the rooms editor and the macro editor entries passed to openMenuEntry.
     */
    private static final int EDIT_ROOMS = 3, MACROS = 4;

    private ActivityController<MainTabbedActivity> main;

    /**
     * Reads the started intent before pausing and stopping the main activity, then builds the
     * requested screen from it, so extras set by the menu entry reach that screen.
     */
    private <T extends android.app.Activity> T open(int entry, Class<T> screen) {
        openMenuEntry(main.get(), entry);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private void backToMain() {
        main.restart().resume();
        ShadowLooper.idleMainLooper();
    }

    private static void tap(ListView list, int position) {
        // Uses a row view from the adapter and passes the position as the id too, so the item
        // click listener gets a real row for that position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    private List<String> roomsDrawer() {
        ListView rooms = main.get().findViewById(R.id.roomsDrawerListView);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < rooms.getAdapter().getCount(); i++) {
            entries.add(((DrawerItem) rooms.getAdapter().getItem(i)).name);
        }
        return entries;
    }

    private List<String> tabs() {
        ViewPager pager = main.get().findViewById(R.id.viewpager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        return titles;
    }

    @Test
    public void aDeviceMovesToANewRoomWhichIsRenamedThenDeleted() {
        saveDevices(device("TV", "", IRCodeFormat.PRONTO_HEX, "Power", TV_POWER),
                device("Amp", "", IRCodeFormat.PRONTO_HEX, "On", AMP_ON));
        main = launch();
        String global = main.get().getString(R.string.room_management_global);

        RoomsActivity rooms = open(EDIT_ROOMS, RoomsActivity.class);
        // Taps the second device, Amp, and types "Den" into the dialog's second field to put it in
        // a new room.
        tap(rooms.findViewById(R.id.rooms_device_list), 1);
        answerDialogField(1, "Den");
        backToMain();
        // After the move, Den is listed after the global section with Amp under it, while TV stays
        // only in the global list.
        assertEquals(Arrays.asList(global, "TV", "Amp", "Den", "Amp"), roomsDrawer());
        assertEquals("Den", new DeviceStore(context).loadDevices().get(1).roomName);

        rooms = open(EDIT_ROOMS, RoomsActivity.class);
        // The first room row is Den, the only room; answering its dialog with "Studio" renames it.
        tap(rooms.findViewById(R.id.rooms_list), 0);
        answerDialog("Studio");
        backToMain();
        assertEquals(Arrays.asList(global, "TV", "Amp", "Studio", "Amp"), roomsDrawer());

        rooms = open(EDIT_ROOMS, RoomsActivity.class);
        tap(rooms.findViewById(R.id.rooms_list), 0);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog())
                .getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        backToMain();
        assertEquals(Arrays.asList(global, "TV", "Amp"), roomsDrawer());
        // Deleting the room resets its device's room name to empty rather than removing the
        // device.
        assertEquals("", new DeviceStore(context).loadDevices().get(1).roomName);
    }

    /**
     * Expects the dialog's view to be a group whose direct child at index is an EditText; any
     * other layout fails the cast.
     */
    private static void answerDialogField(int index, String text) {
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        android.view.ViewGroup form = (android.view.ViewGroup) shadowOf(dialog).getView();
        ((EditText) form.getChildAt(index)).setText(text);
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theRoomsDrawerPicksRoomsAndDevices() {
        saveDevices(device("TV", "Living", IRCodeFormat.PRONTO_HEX, "Power", TV_POWER),
                device("Amp", "Den", IRCodeFormat.PRONTO_HEX, "On", AMP_ON),
                device("Fan", "Den", IRCodeFormat.PRONTO_HEX, "On", AMP_ON));
        main = launch();
        ListView drawer = main.get().findViewById(R.id.roomsDrawerListView);

        // Tapping a room header opens that room, so only its two devices become tabs.
        tap(drawer, roomsDrawer().indexOf("Den"));
        assertEquals("Den", main.get().getCurrentRoom());
        assertEquals(Arrays.asList("Amp", "Fan"), tabs());
        // TV appears both in the global section and under its room; lastIndexOf picks the entry
        // under the room, whose tabs are TV alone.
        tap(drawer, roomsDrawer().lastIndexOf("TV"));
        assertEquals(Arrays.asList("TV"), tabs());
        // Tapping a device under a room opens both that room and that device.
        tap(drawer, roomsDrawer().lastIndexOf("Fan"));
        assertEquals("Den", main.get().getCurrentRoom());
        assertEquals("Fan", main.get().getCurrentDevice().deviceName);
    }

    @Test
    public void withoutTheGlobalListTheFirstRoomOpens() {
        saveDevices(device("TV", "Living", IRCodeFormat.PRONTO_HEX, "Power", TV_POWER),
                device("Amp", "Den", IRCodeFormat.PRONTO_HEX, "On", AMP_ON));
        // With the global list turned off, the drawer starts with the rooms, Den before Living
        // although TV was saved first, and the first room opens.
        setting("SHOW_GLOBAL_DEVICE_LIST", false);
        main = launch();

        assertEquals(Arrays.asList("Den", "Amp", "Living", "TV"), roomsDrawer());
        assertEquals("Den", main.get().getCurrentRoom());
        assertEquals(Arrays.asList("Amp"), tabs());
    }

    @Test
    public void aMacroOfTwoStepsSendsBothCodesInOrderWithTheDelayBetween() throws Exception {
        setting("HTTP_IR_ENCODER_SERVER", startEncoder());
        saveDevices(device("TV", "", IRCodeFormat.PRONTO_HEX, "Power", TV_POWER),
                device("Amp", "", IRCodeFormat.PRONTO_HEX, "On", AMP_ON));
        main = launch();

        MacroActivity macros = open(MACROS, MacroActivity.class);
        ((EditText) macros.findViewById(R.id.macro_name)).setText("Movie");
        macros.findViewById(R.id.macro_add_step).performClick();
        ((Spinner) macros.findViewById(R.id.macro_device)).setSelection(1);
        ShadowLooper.idleMainLooper();
        ((EditText) macros.findViewById(R.id.macro_delay)).setText("400");
        macros.findViewById(R.id.macro_add_step).performClick();
        macros.findViewById(R.id.macro_save).performClick();
        backToMain();

        // A saved macro is stored as a device at index 0 with this title, so it appears as the
        // first tab before the devices.
        assertEquals(Arrays.asList("\uF0D0", "TV", "Amp"), tabs());
        assertEquals("\uF0D0", new DeviceStore(context).loadDevices().get(0).deviceName);
        press(main.get(), "Movie", 0);
        String first = requests.poll(10, TimeUnit.SECONDS);
        String second = requests.poll(10, TimeUnit.SECONDS);
        // Each value is a timing in microseconds: 416, 832 and 1248 are 16, 32 and 48 periods of
        // 26, and 2080, 2496 and 2912 are 80, 96 and 112 periods. The last timing is sent as 10000
        // in both.
        assertTrue(first, first.endsWith("&code=416+832+1248+10000"));
        assertTrue(second, second.endsWith("&code=2080+2496+2912+10000"));
        // the first request goes out asynchronously, so it may arrive a little late
        assertTrue(requestTimes.get(1) - requestTimes.get(0) >= 300);

        macros = open(MACROS, MacroActivity.class);
        // Tapping the macro in the list and answering its dialog deletes it, which removes its
        // tab.
        tap(macros.findViewById(R.id.macro_list), 0);
        answerDialog(null);
        backToMain();
        assertEquals(Arrays.asList("TV", "Amp"), tabs());
    }
}
