/*
 * Base for Robolectric tests that start the app as the launcher does and then inspect its screens.
 * Before each test, freshApp drops the settings, device repository and IR service singletons,
 * since static state outlives a single test. After each test, stopEncoder shuts any local HTTP
 * peer started through startEncoder. The helpers build and save devices, find shown views by their
 * text, press buttons with touch events, tap drawer entries, answer dialogs and idle the main
 * looper until a condition holds.
 */
package net.lorronix.android.irplus;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.infrared.IrServiceFactory;
import net.lorronix.android.irplus.loader.DeviceStore;
import net.lorronix.android.irplus.settings.SettingsStore;
import net.lorronix.android.irplus.userinterface.DeviceRepository;
import net.lorronix.android.irpluslan.R;

/**
 * Starts the app as the launcher does, from fresh app-wide state, and reads what its screens show.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The Robolectric application, set again by freshApp before each test.
     */
    protected Context context;
    /** What the local encoder (startEncoder) was asked for, and when (ms). */
    protected final java.util.concurrent.BlockingQueue<String> requests = new java.util.concurrent.LinkedBlockingQueue<>();
    /**
     * The server's handler thread fills both collections while tests read them, which is why both
     * types are concurrent.
     */
    protected final List<Long> requestTimes = new java.util.concurrent.CopyOnWriteArrayList<>();
    /**
     * This is null until startEncoder runs, and stopEncoder checks for that.
     */
    private com.sun.net.httpserver.HttpServer encoder;

    @Before
    public void freshApp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // SettingsStore.instance is private, so reflection is used to set it to null.
        Field settings = SettingsStore.class.getDeclaredField("instance");
        settings.setAccessible(true);
        settings.set(null, null);
        DeviceRepository.instance = null;
        IrServiceFactory.getInstance().reset();
    }

    /** Starts a local HTTP peer (the IR encoder, or an HTTP_GET device) and returns its base URL. */
    protected String startEncoder() throws java.io.IOException {
        // Port 0 lets the system pick a free port, and the returned URL carries it.
        encoder = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        encoder.createContext("/", exchange -> {
            // nanoTime / 1000000 gives monotonic milliseconds, which are only good for comparing
            // the times of requests.
            requestTimes.add(System.nanoTime() / 1000000);
            // Records the path and query of each request, in arrival order.
            requests.add(exchange.getRequestURI().toString());
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        encoder.start();
        return "http://127.0.0.1:" + encoder.getAddress().getPort();
    }

    @org.junit.After
    public void stopEncoder() {
        // Tests that never start the encoder leave it null.
        if (encoder != null) {
            encoder.stop(0);
        }
    }

    /** The launcher's intent for this app, started as Android starts it. */
    protected ActivityController<MainTabbedActivity> launch() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<MainTabbedActivity> controller = Robolectric.buildActivity(MainTabbedActivity.class, intent).setup();
        // Runs the tasks posted during startup, so the first screen is built before the test reads
        // it.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    protected static Device device(String name, String room, IRCodeFormat format, String... labelsAndCodes) {
        Device device = new Device();
        device.deviceName = name;
        device.roomName = room;
        device.format = format;
        device.columns = 2;
        // Values come in label and code pairs: device("TV", "", f, "Power", "A", "Mute", "B")
        // gives two buttons, and an odd count throws on the last label's missing code.
        for (int i = 0; i < labelsAndCodes.length; i += 2) {
            DButton button = new DButton();
            button.buttonLabel = labelsAndCodes[i];
            button.infraredCode = labelsAndCodes[i + 1];
            // Every button gets a white label on dark grey, at size 14.
            button.labelColor = 0xFFFFFFFF;
            button.backgroundColor = 0xFF444444;
            button.labelSize = 14;
            device.buttons.add(button);
        }
        return device;
    }

    protected void saveDevices(Device... devices) {
        List<Device> list = new ArrayList<>();
        for (Device device : devices) {
            list.add(device);
        }
        // The devices are handed to DeviceStore in the order given.
        new DeviceStore(context).saveDevices(list);
    }

    /** Presses and releases the shown button with this label, holding it for holdMillis. */
    protected static void press(MainTabbedActivity activity, String label, long holdMillis) throws InterruptedException {
        // The label must be shown under the view pager, because otherwise findByText returns null
        // and the next line throws.
        View button = findByText(activity.findViewById(R.id.viewpager), label);
        int[] location = new int[2];
        button.getLocationOnScreen(location);
        // The touch goes to the button's centre, in screen coordinates.
        float x = location[0] + button.getWidth() / 2f;
        float y = location[1] + button.getHeight() / 2f;
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // This sleeps on the test thread, so the hold is real time between the down and up events,
        // whose event times are 0 and holdMillis.
        Thread.sleep(holdMillis);
        button.dispatchTouchEvent(MotionEvent.obtain(0, holdMillis, MotionEvent.ACTION_UP, x, y, 0));
    }

    protected static View findByText(View view, String text) {
        // The search is depth first and returns the first match, and only a shown view with
        // exactly this text counts.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // 10_000_000_000 ns is ten seconds. The looper is idled before every check so that posted
        // results land, and false is returned on timeout.
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The 20 ms pause between checks gives background threads time to progress.
            Thread.sleep(20);
        }
        return false;
    }

    /** Taps the left drawer's entry at this position. */
    protected static void openMenuEntry(MainTabbedActivity activity, int position) {
        android.widget.ListView menu = activity.findViewById(R.id.menuDrawerListView);
        // getView builds a fresh row for the position, which is passed as the clicked view.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** The dialog on top: its input field gets the text, if given, and OK is pressed. */
    protected static void answerDialog(String text) {
        // Only a dialog whose view is an EditText can be given text, and a null text just presses
        // OK.
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        if (text != null) {
            ((android.widget.EditText) org.robolectric.Shadows.shadowOf(dialog).getView()).setText(text);
        }
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected void setting(String key, Object value) {
        // Writes straight into the settings store, which freshApp cleared before the test.
        SettingsStore.getInstance(context).putValue(key, value);
    }

    /** The texts of the shown text views under a view, in layout order. */
    protected static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        // An invisible or gone view hides its whole subtree from the result.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are left out, and a parent's text comes before its children's, with children
        // in index order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
