/*
 * Robolectric tests for the main screen's menu entries for removing, importing, exporting and
 * showing info. Each test seeds storage with the base class's saveDevices, launches the main
 * activity and opens an entry by its position with openMenuEntry. It then answers the resulting
 * dialog with answerDialog and reads the result back through a fresh DeviceStore, often also
 * checking the ViewPager. In the export test the three entries run in sequence: export, remove,
 * then import, which brings the device back from the exported file.
 */
package net.lorronix.android.irplus;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.loader.DeviceStore;
import net.lorronix.android.irpluslan.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerEntriesTest extends AppTestBase {
    /**
     * A Pronto hex code used as the code for every button these tests create.
     */
    private static final String PRONTO = "0000 006D 0000 0002 0010 0020 0030 0040";
    /**
     * Positions passed to openMenuEntry to pick an entry from the main screen's menu.
     */
    private static final int REMOVE = 1, IMPORT = 6, EXPORT = 7, INFO = 9;

    /**
     * A WinLIRC raw-codes file whose mute timings mix tabs and repeated spaces, so the import test
     * can check that timings are saved as single-space-separated numbers.
     */
    private static final String WINLIRC = "begin remote\n  name  Amp\n  flags RAW_CODES\n  frequency 38000\n"
            + "  begin raw_codes\n    name power\n      9000    4500    560    560\n"
            + "    name mute\n      9000\t4500 560  1690\n  end raw_codes\nend remote\n";

    /**
     * Creates the folder under the app's external files directory if needed, so the import dialog
     * can be pointed at a directory that exists even when it is empty.
     */
    private File folder(String name) {
        File folder = new File(context.getExternalFilesDir(null), name);
        folder.mkdirs();
        return folder;
    }

    @Test
    public void removeAsksThenDropsTheCurrentDevice() {
        // Two devices are saved so that removing the current one, the first tab, must leave
        // exactly the second.
        saveDevices(device("TV", "", IRCodeFormat.PRONTO_HEX, "Power", PRONTO),
                device("Amp", "", IRCodeFormat.PRONTO_HEX, "Mute", PRONTO));
        MainTabbedActivity main = launch().get();

        openMenuEntry(main, REMOVE);
        // Answers the confirmation without entering any text; the device is only dropped after
        // this answer.
        answerDialog(null);

        List<Device> saved = new DeviceStore(context).loadDevices();
        assertEquals(1, saved.size());
        assertEquals("Amp", saved.get(0).deviceName);
        // The first tab title is checked as well as storage, so the pager must also be rebuilt
        // after the removal.
        assertEquals("Amp", ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getPageTitle(0));
    }

    @Test
    public void aFolderOfXmlAndWinLircFilesIsImported() throws Exception {
        File folder = folder("import");
        // One XML file and one WinLIRC .conf file in the same folder; both must be imported in one
        // pass.
        try (FileWriter xml = new FileWriter(new File(folder, "fan.xml")); FileWriter lirc = new FileWriter(new File(folder, "amp.conf"))) {
            // Manufacturer and model are expected to join as "Acme - Fan". The mask 0x0800 with
            // bits="16" is expected to give toggleBitPosition 4, which matches counting from the
            // most significant of the 16 bits (15 - 11 = 4).
            xml.write("<irplus>\n<device manufacturer=\"Acme\" model=\"Fan\" columns=\"2\" format=\"PRONTO_HEX\" bits=\"16\" toggle-bit-mask=\"0x0800\">\n"
                    + "<button label=\"Speed\">" + PRONTO + "</button>\n</device>\n</irplus>\n");
            lirc.write(WINLIRC);
        }
        MainTabbedActivity main = launch().get();

        openMenuEntry(main, IMPORT);
        answerDialog(folder.getAbsolutePath());

        List<Device> saved = new DeviceStore(context).loadDevices();
        assertEquals(2, saved.size());
        assertEquals("Acme - Fan", saved.get(0).deviceName);
        assertEquals(4, saved.get(0).toggleBitPosition);
        Device amp = saved.get(1);
        assertEquals("Amp", amp.deviceName);
        assertEquals(IRCodeFormat.WINLIRC_RAW, amp.format);
        assertEquals("power", amp.buttons.get(0).buttonLabel);
        // The tab and double spaces in the source timings come back as single spaces.
        assertEquals("9000 4500 560 560", amp.buttons.get(0).infraredCode);
        assertEquals("mute", amp.buttons.get(1).buttonLabel);
        assertEquals("9000 4500 560 1690", amp.buttons.get(1).infraredCode);
        // The pager is expected to show both imported devices without a restart.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void anEmptyFolderSaysThereIsNothingToImport() {
        MainTabbedActivity main = launch().get();

        openMenuEntry(main, IMPORT);
        answerDialog(folder("empty").getAbsolutePath());

        assertEquals(main.getString(R.string.import_nothing_found), ShadowToast.getTextOfLatestToast());
        // With nothing imported, the store is expected to stay empty and return null rather than
        // an empty list.
        assertEquals(null, new DeviceStore(context).loadDevices());
    }

    @Test
    public void anExportedDeviceImportsBackTheSame() {
        Device tv = device("Acme - TV", "", IRCodeFormat.PRONTO_HEX, "Power", PRONTO, "Mute", PRONTO);
        // A placeholder button with an empty label and code and labelSize -1, checked to survive
        // export and re-import unchanged.
        DButton spacer = new DButton();
        spacer.buttonLabel = "";
        spacer.infraredCode = "";
        spacer.labelSize = -1;
        tv.buttons.add(spacer);
        // Non-default span, colour and padding on one button, so the round trip covers these XML
        // attributes too.
        tv.buttons.get(1).span = 2;
        tv.buttons.get(1).backgroundColor = 0xFF008000;
        tv.buttons.get(1).padding = new int[]{1, 2, 3, 4};
        saveDevices(tv);
        MainTabbedActivity main = launch().get();

        openMenuEntry(main, EXPORT);
        // The export is expected to be written as "<device name>.xml" in the external files
        // directory, with that full path shown as the dialog message.
        File exported = new File(context.getExternalFilesDir(null), "Acme - TV.xml");
        assertEquals(exported.getAbsolutePath(), shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).getMessage());
        answerDialog(null);
        openMenuEntry(main, REMOVE);
        answerDialog(null);
        // The device was removed just before, so whatever loads now can only come from the
        // exported file; importing with no path entered is expected to find it.
        openMenuEntry(main, IMPORT);
        answerDialog(null);

        Device back = new DeviceStore(context).loadDevices().get(0);
        assertEquals(tv.deviceName, back.deviceName);
        assertEquals(tv.columns, back.columns);
        assertEquals(tv.buttons.size(), back.buttons.size());
        for (int i = 0; i < tv.buttons.size(); i++) {
            DButton before = tv.buttons.get(i), after = back.buttons.get(i);
            assertEquals(before.buttonLabel, after.buttonLabel);
            assertEquals(before.infraredCode, after.infraredCode);
            assertEquals(before.span, after.span);
            assertEquals(before.backgroundColor, after.backgroundColor);
            assertEquals(before.labelColor, after.labelColor);
            // labelSize is a float, so a delta of 0 demands an exact match.
            assertEquals(before.labelSize, after.labelSize, 0f);
        }
        // Only the last padding value is compared; the others are set to distinct numbers but not
        // checked.
        assertEquals(4, back.buttons.get(1).padding[3]);
    }

    @Test
    public void theInfoAndDebugPagesShowTheAppAndItsIrSetup() {
        MainTabbedActivity main = launch().get();

        openMenuEntry(main, INFO);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The intent the main activity started is used to build the About screen, so it receives
        // whatever extras the menu entry put in.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertTrue(shownTexts(about.getWindow().getDecorView()).contains("Version 3.0.4"));

        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        // DebugActivity is built without an intent; with no IR settings changed, its text is
        // expected to name HttpIrService as the IR service.
        assertTrue(((TextView) debug.findViewById(R.id.debug_text)).getText().toString().startsWith("IR service: HttpIrService"));
    }
}
