/*
 * Robolectric tests for the app's entry points outside the main screen: the four-button home
 * screen widget, the quick settings tile and the notification. The widget test runs the
 * configuration activity, checks the per-widget files it writes through DeviceStore, named by
 * widget id, and the views the provider draws, then follows a button click through the started
 * WidgetService to a request at the test encoder. The notification test checks that tapping a
 * device action delivers a new intent that changes the current device.
 */
package net.lorronix.android.irplus;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.loader.DeviceStore;
import net.lorronix.android.irplus.userinterface.QuickSettingsService;
import net.lorronix.android.irplus.widget.FourButtonWidgetProvider;
import net.lorronix.android.irplus.widget.WidgetConfigActivity;
import net.lorronix.android.irplus.widget.WidgetService;
import net.lorronix.android.irpluslan.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WidgetTileNotificationTest extends AppTestBase {
    /**
     * CODE_B is given only to Mute, so a request carrying it shows the second widget button was
     * clicked.
     */
    private static final String CODE_A = "0000 006D 0000 0002 0010 0020 0030 0040";
    private static final String CODE_B = "0000 006D 0000 0002 0050 0060 0070 0080";

    @Test
    public void aConfiguredFourButtonWidgetDrawsItsButtonsAndSendsAClick() throws Exception {
        setting("HTTP_IR_ENCODER_SERVER", startEncoder());
        // Five buttons are saved while the widget holds four; the configuration keeps four of
        // them, as the .btn map size shows.
        saveDevices(device("TV", "", IRCodeFormat.PRONTO_HEX, "Power", CODE_A, "Mute", CODE_B, "Vol +", CODE_A, "Vol -", CODE_A, "Input", CODE_A));
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ShadowAppWidgetManager widgets = shadowOf(manager);
        // createWidget registers an instance with this provider and layout and returns its id,
        // which names the pref files below.
        int widgetId = widgets.createWidget(FourButtonWidgetProvider.class, R.layout.widget_four_button);

        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClassName(context, WidgetConfigActivity.class.getName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // widget_ok is pressed with nothing changed, so what is saved is the activity's defaults:
        // device TV, four buttons and alpha 255.
        WidgetConfigActivity config = Robolectric.buildActivity(WidgetConfigActivity.class, configure).setup().get();
        config.findViewById(R.id.widget_ok).performClick();

        assertTrue(config.isFinishing());
        assertEquals("TV", new DeviceStore(context).readObjectFile("widgetPref" + widgetId + ".dev"));
        assertEquals(4, ((Map<?, ?>) new DeviceStore(context).readObjectFile("widgetPref" + widgetId + ".btn")).size());
        // 255 is full opacity on the 0 to 255 alpha scale.
        assertEquals(255, ((Map<?, ?>) new DeviceStore(context).readObjectFile("widgetPref" + widgetId + ".stn")).get("WIDGET_SETTING_ALPHA"));
        View widget = widgets.getViewFor(widgetId);
        assertEquals("TV", ((TextView) widget.findViewById(R.id.widget_four_devicelabel)).getText().toString());
        for (int id : new int[]{R.id.button1_widget_four, R.id.button2_widget_four, R.id.button3_widget_four, R.id.button4_widget_four}) {
            // A BitmapDrawable in every slot shows the provider rendered an image for each of the
            // four buttons.
            assertTrue(((ImageView) widget.findViewById(id)).getDrawable() instanceof BitmapDrawable);
        }

        // A second widget gets pref files copied from the first but with WIDGET_SETTING_ROUND and
        // WIDGET_SETTING_SHORT_LABEL removed, so onUpdate must still draw it from a settings map
        // lacking those keys.
        int older = widgets.createWidget(FourButtonWidgetProvider.class, R.layout.widget_four_button);
        DeviceStore store = new DeviceStore(context);
        store.writeObjectFile("TV", "widgetPref" + older + ".dev");
        store.writeObjectFile(store.readObjectFile("widgetPref" + widgetId + ".btn"), "widgetPref" + older + ".btn");
        // The map is copied into a HashMap so keys can be removed without altering the map read
        // for the first widget.
        Map<?, ?> settings = new java.util.HashMap<>((Map<?, ?>) store.readObjectFile("widgetPref" + widgetId + ".stn"));
        settings.remove("WIDGET_SETTING_ROUND");
        settings.remove("WIDGET_SETTING_SHORT_LABEL");
        store.writeObjectFile(settings, "widgetPref" + older + ".stn");
        new FourButtonWidgetProvider().onUpdate(context, manager, new int[]{older});
        assertTrue(((ImageView) widgets.getViewFor(older).findViewById(R.id.button1_widget_four)).getDrawable() instanceof BitmapDrawable);

        // The click goes through the widget's pending intent to a started service, whose intent
        // names the button by label, here Mute in slot two.
        widget.findViewById(R.id.button2_widget_four).performClick();
        Intent click = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("Mute", click.getStringExtra("WIDGET_CLICK_BUTTON"));
        // Robolectric does not run a started service by itself, so it is built from the captured
        // intent and given a start command.
        Robolectric.buildService(WidgetService.class, click).create().startCommand(0, 1);
        // The expected code is the one from CODE_B, Mute's code.
        assertTrue(requests.poll(10, TimeUnit.SECONDS).endsWith("&code=2080+2496+2912+10000"));
    }

    /**
     * Clicking the tile must start MainTabbedActivity; only the component class is checked.
     */
    @Test
    public void theTileOpensTheMainScreen() {
        QuickSettingsService tile = Robolectric.buildService(QuickSettingsService.class).create().get();
        tile.onClick();

        Intent started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainTabbedActivity.class.getName(), started.getComponent().getClassName());
    }

    /**
     * Two devices sit in different rooms; with the room set to Living, the notification's second
     * action is still titled Amp from Den.
     */
    @Test
    public void theNotificationsDeviceActionSelectsTheDevice() throws Exception {
        setting("SHOW_NOTIFICATION_ACCESS", true);
        saveDevices(device("TV", "Living", IRCodeFormat.PRONTO_HEX, "Power", CODE_A),
                device("Amp", "Den", IRCodeFormat.PRONTO_HEX, "On", CODE_B));
        ActivityController<MainTabbedActivity> main = launch();
        main.get().setCurrentRoom("Living");
        // refreshTabs applies the room change before the notification is read.
        main.get().refreshTabs();

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification quick = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Amp", quick.actions[1].title.toString());
        // The action's PendingIntent is unwrapped to its saved intent and delivered through
        // newIntent, as when the activity is already running.
        main.newIntent(shadowOf(quick.actions[1].actionIntent).getSavedIntent());
        ShadowLooper.idleMainLooper();

        assertEquals("Amp", main.get().getCurrentDevice().deviceName);
    }
}
