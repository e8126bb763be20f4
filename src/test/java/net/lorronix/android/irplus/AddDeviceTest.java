/*
 * Drives the add-device screen from the main screen's add button and checks what each way of
 * adding yields: a built-in model, a device file served by a local HTTP server, the cloud
 * library's error, and learning through the stubbed HTC and LG learning classes. Each test reaches
 * the add screen through openAddScreen, which builds the activity from the intent the main screen
 * started for a result. returned then checks that the screen finished successfully and takes the
 * Device it handed back.
 */
package net.lorronix.android.irplus;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.htc.circontrol.CIRControl;
import com.htc.htcircontrol.HtcIrData;
import com.lge.hardware.IRBlaster.IRBlaster;
import com.lge.hardware.IRBlaster.LearnedIrData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.lorronix.android.irplus.constants.AppFlavor;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.infrared.HtcLearningIrService;
import net.lorronix.android.irplus.infrared.InfraredCodeConverter;
import net.lorronix.android.irplus.infrared.LgIrService;
import net.lorronix.android.irplus.loader.DeviceStore;
import net.lorronix.android.irpluslan.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddDeviceTest extends AppTestBase {

    /**
     * CIRControl.learnable and IRBlaster.learnable are static, so without this reset a learned
     * code set in one test would be handed to the next.
     */
    @After
    public void nothingToLearn() {
        CIRControl.learnable = null;
        IRBlaster.learnable = null;
    }

    private AddDeviceActivity openAddScreen(MainTabbedActivity main) {
        main.findViewById(R.id.add_device_button).performClick();
        // Robolectric only records started activities, so the add screen is built from the
        // recorded intent and taken through its lifecycle.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(AddDeviceActivity.class, intent).setup().get();
    }

    private static List<String> items(ListView list) {
        // String.valueOf turns each adapter item, whatever its type, into the text the tests
        // compare.
        String[] items = new String[list.getAdapter().getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(list.getAdapter().getItem(i));
        }
        return Arrays.asList(items);
    }

    private static void pick(ListView list, String item) {
        // The item must be listed, because indexOf gives -1 otherwise.
        int position = items(list).indexOf(item);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static Device returned(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // The screen must be finishing with RESULT_OK, and the Device comes back serialized under
        // EXTRA_DEVICE.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return (Device) shadow.getResultIntent().getSerializableExtra(AppFlavor.EXTRA_DEVICE);
    }

    @Test
    public void aModelFromTheBuiltInListJoinsTheCurrentRoomAndIsSavedAndShown() {
        MainTabbedActivity main = launch().get();
        AddDeviceActivity add = openAddScreen(main);
        ListView list = add.findViewById(R.id.add_device_list);

        // The list opens on categories, and after a pick it lists that category's models.
        assertEquals(Arrays.asList("Generic", "Network"), items(list));
        pick(list, "Generic");
        assertEquals(Arrays.asList("TV NEC", "TV Pronto"), items(list));
        pick(list, "TV Pronto");

        // Hands the add screen's result to the main screen as Android would on return, which lets
        // the main screen save and show the new device.
        shadowOf(main).receiveResult(add.getIntent(), Activity.RESULT_OK, shadowOf(add).getResultIntent());
        ViewPager pager = main.findViewById(R.id.viewpager);
        // The device name joins category and model with " - ", and its buttons appear on the first
        // page.
        assertEquals("Generic - TV Pronto", pager.getAdapter().getPageTitle(0));
        assertTrue(shownTexts(pager).containsAll(Arrays.asList("Power", "Vol +", "Ch -")));
        List<Device> saved = new DeviceStore(context).loadDevices();
        assertEquals("Generic - TV Pronto", saved.get(0).deviceName);
        assertEquals(IRCodeFormat.PRONTO_HEX, saved.get(0).format);
        assertEquals("", saved.get(0).roomName);
        // addDeviceConfig keeps the category that was picked.
        assertEquals("Generic", main.addDeviceConfig);
    }

    @Test
    public void aDeviceFileAtAUrlIsLoadedAndAnEmptyUrlIsAnError() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] xml = ("<irplus>\n<device manufacturer=\"Web\" model=\"Fan\" columns=\"2\" format=\"HTTP_GET\">\n"
                + "<button label=\"Fast\">http://127.0.0.1/fast</button>\n</device>\n</irplus>\n").getBytes();
        server.createContext("/fan.xml", exchange -> {
            exchange.sendResponseHeaders(200, xml.length);
            exchange.getResponseBody().write(xml);
            exchange.close();
        });
        server.start();
        try {
            AddDeviceActivity add = openAddScreen(launch().get());
            // The URL field is still empty here, so this first click must show error_url_device.
            add.findViewById(R.id.add_device_url_button).performClick();
            TextView status = add.findViewById(R.id.add_device_status);
            assertTrue(waitFor(() -> add.getString(R.string.error_url_device).equals(status.getText().toString())));

            ((EditText) add.findViewById(R.id.add_device_url)).setText("http://127.0.0.1:" + server.getAddress().getPort() + "/fan.xml");
            add.findViewById(R.id.add_device_url_button).performClick();
            // The file is fetched after the click returns, so waitFor polls the looper until the
            // screen finishes.
            assertTrue(waitFor(add::isFinishing));
            Device device = returned(add);
            // The name is built from the manufacturer and model attributes, giving "Web - Fan".
            assertEquals("Web - Fan", device.deviceName);
            assertEquals("Fast", device.buttons.get(0).buttonLabel);
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void theCloudLibraryReportsThatItCouldNotBeLoaded() throws Exception {
        AddDeviceActivity add = openAddScreen(launch().get());
        add.findViewById(R.id.add_device_library_button).performClick();

        TextView status = add.findViewById(R.id.add_device_status);
        // waitFor gives the library up to ten seconds to report error_library in the status line.
        assertTrue(waitFor(() -> add.getString(R.string.error_library).equals(status.getText().toString())));
    }

    private LearnDeviceActivity openLearnScreen() {
        AddDeviceActivity add = openAddScreen(launch().get());
        add.findViewById(R.id.add_device_learn_button).performClick();
        // Builds the learn screen the same way openAddScreen builds the add screen, from the
        // intent the add screen recorded.
        Intent intent = shadowOf(add).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(LearnDeviceActivity.class, intent).setup().get();
    }

    @Test
    public void theNetworkServicesCannotLearn() {
        LearnDeviceActivity learn = openLearnScreen();

        // With the service the learn screen gets by default, learning is refused and the start
        // button is disabled.
        assertEquals(learn.getString(R.string.learn_not_supported),
                ((TextView) learn.findViewById(R.id.learn_status)).getText().toString());
        assertTrue(!learn.findViewById(R.id.learn_start).isEnabled());
    }

    @Test
    public void pulsesLearnedThroughTheHtcServiceBecomeAProntoButton() throws Exception {
        LearnDeviceActivity learn = openLearnScreen();
        // The HTC learning service replaces the default one before start is pressed, and the stub
        // answers with 38000 and six timings.
        learn.infraredService = new HtcLearningIrService(learn);
        CIRControl.learnable = new HtcIrData(1, 38000, new int[]{342, 171, 21, 64, 21, 1500});
        ((EditText) learn.findViewById(R.id.learn_device_name)).setText("Amp");
        ((EditText) learn.findViewById(R.id.learn_button_name)).setText("Power");

        learn.findViewById(R.id.learn_start).performClick();
        // Learning counts as done once the status text ends with the button's name.
        assertTrue(waitFor(() -> ((TextView) learn.findViewById(R.id.learn_status)).getText().toString().endsWith("Power")));
        learn.findViewById(R.id.learn_done).performClick();

        Device device = returned(learn);
        assertEquals("Amp", device.deviceName);
        // parseRawTimings puts the carrier frequency first and the timings after it. The frequency
        // is compared with a tolerance of 100 and the six timings exactly.
        int[] timings = InfraredCodeConverter.parseRawTimings(device.buttons.get(0).infraredCode);
        assertEquals(38000, timings[0], 100);
        assertArrayEquals(new int[]{342, 171, 21, 64, 21, 1500}, Arrays.copyOfRange(timings, 1, timings.length));
    }

    @Test
    public void dataLearnedThroughTheLgServiceIsSentBackAsLearned() throws Exception {
        LearnDeviceActivity learn = openLearnScreen();
        learn.infraredService = new LgIrService(learn);
        // The stub holds 7 and three raw bytes, and the test checks that those bytes are later
        // sent unchanged.
        IRBlaster.learnable = new LearnedIrData(7, new byte[]{1, -2, 3});

        learn.findViewById(R.id.learn_start).performClick();
        // The test waits until the status text ends with "1".
        assertTrue(waitFor(() -> ((TextView) learn.findViewById(R.id.learn_status)).getText().toString().endsWith("1")));
        learn.findViewById(R.id.learn_done).performClick();

        Device device = returned(learn);
        assertEquals(IRCodeFormat.UEI_LG_LEARNED, device.format);
        // toCodes turns the stored button into what the LG service sends, and the stub records the
        // bytes in IRBlaster.lastSentData, which must equal the learned bytes.
        learn.infraredService.sendCommands(IrTransmitter.toCodes(null, device, device.buttons.get(0)));
        assertArrayEquals(new byte[]{1, -2, 3}, IRBlaster.lastSentData);
    }
}
