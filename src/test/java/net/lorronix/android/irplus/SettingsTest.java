/*
 * Robolectric tests that drive the settings screen from the main tabbed activity and check both
 * what is written to the stored settings map and how the main screen reacts when it comes back.
 * openSettings reaches the screen through the menu, pauses and stops the main controller, and
 * builds the settings activity from the intent the main screen started. backToMain presses back,
 * restarts and resumes the main controller, then idles the main looper so posted work runs before
 * the assertions. The remaining tests seed settings and devices before launch and check their
 * effect on key handling, voice results, window flags and the accelerometer wake feature.
 */
package net.lorronix.android.irplus;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.infrared.BluetoothInfraredService;
import net.lorronix.android.irplus.loader.DeviceStore;
import net.lorronix.android.irplus.settings.SettingActivity;
import net.lorronix.android.irplus.theme.ThemeManager;
import net.lorronix.android.irpluslan.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {
    /**
     * Code shared by the hardware-key test; the Power button gets a copy with one word swapped so
     * the two sent requests can be told apart.
     */
    private static final String CODE = "0000 006D 0000 0002 0010 0020 0030 0040";
    /**
     * Entry number handed to openMenuEntry that leads to the settings screen.
     */
    private static final int SETTINGS = 8;

    /**
     * Controller of the main activity under test; each test sets it with launch(), and the helpers
     * pause, stop, restart and resume it around the settings screen.
     */
    private ActivityController<MainTabbedActivity> main;

    /**
     * Mimics the user leaving the main screen for settings: the main controller is paused and
     * stopped before the settings activity is built, so coming back through backToMain runs the
     * main screen's restart and resume path, which the tests rely on to see new settings take
     * effect.
     */
    private SettingActivity openSettings() {
        openMenuEntry(main.get(), SETTINGS);
        // The intent the menu entry started is reused as is, so any extras it carries reach the
        // settings activity.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    /**
     * Back on the settings screen is what saves the changes, checked later through DeviceStore;
     * idling the looper afterwards lets work posted during resume, such as rebuilding the
     * activity, finish before the test asserts.
     */
    private void backToMain(SettingActivity screen) {
        screen.onBackPressed();
        main.restart().resume();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Checks the round trip: values set on five controls are written on back under their setting
     * keys, the orientation choice reaches the main activity, and a second visit shows the same
     * values.
     */
    @Test
    public void changedSettingsAreSavedOnBackAndShownAgain() {
        main = launch();
        SettingActivity screen = openSettings();
        // Before any change, the pulse IR checkbox and LED type spinner are hidden while the HTTP
        // server group is shown.
        assertEquals(View.GONE, screen.findViewById(R.id.setting_checkbox_pulseir).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.settings_led_type_spinner).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.settings_server_group).getVisibility());

        ((SeekBar) screen.findViewById(R.id.settings_seekbar_vibration)).setProgress(20);
        ((CheckBox) screen.findViewById(R.id.setting_checkbox_audio_feedback)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.setting_checkbox_export_as_natve)).setChecked(true);
        ((EditText) screen.findViewById(R.id.settings_button_repeat)).setText("300");
        ((Spinner) screen.findViewById(R.id.settings_orientation_spinner)).setSelection(1);
        backToMain(screen);

        Map<?, ?> saved = (Map<?, ?>) new DeviceStore(context).loadSettings();
        assertEquals(20, saved.get("VIBRATION_LENGTH"));
        assertEquals(true, saved.get("AUDIO_FEEDBACK_ONSEND"));
        assertEquals(true, saved.get("EXPORT_NATIVE_CODES"));
        // The repeat field is typed as the text "300" but stored as a long, so the expected value
        // is 300L; an Integer 300 would not be equal here.
        assertEquals(300L, saved.get("BUTTON_REPEAT_FREQUENCY"));
        assertEquals(1, saved.get("SCREEN_ORIENTATION_SETTING"));
        // The stored spinner position 1 also shows up as the main activity's requested orientation
        // once it has resumed.
        assertEquals(1, main.get().getRequestedOrientation());

        // A fresh settings activity must fill its controls from the saved map, not from state left
        // by the first one.
        screen = openSettings();
        assertEquals(20, ((SeekBar) screen.findViewById(R.id.settings_seekbar_vibration)).getProgress());
        assertTrue(((CheckBox) screen.findViewById(R.id.setting_checkbox_audio_feedback)).isChecked());
        assertEquals("300", ((EditText) screen.findViewById(R.id.settings_button_repeat)).getText().toString());
        assertEquals(1, ((Spinner) screen.findViewById(R.id.settings_orientation_spinner)).getSelectedItemPosition());
    }

    /**
     * The action bar's up arrow must act like back: it finishes the screen and saves, shown by the
     * diagram IR checkbox being stored as DEBUG_DISPLAY_IR_CODE.
     */
    @Test
    public void theHomeArrowSavesToo() {
        main = launch();
        SettingActivity screen = openSettings();
        assertTrue((screen.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);

        ((CheckBox) screen.findViewById(R.id.setting_checkbox_diagram_ir)).setChecked(true);
        // A menu item with android.R.id.home stands in for a tap on the up arrow.
        screen.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, new org.robolectric.fakes.RoboMenuItem(android.R.id.home));

        assertTrue(screen.isFinishing());
        // There is no backToMain here, so the value must already be saved when the screen
        // finishes, not when the main screen resumes.
        assertEquals(true, ((Map<?, ?>) new DeviceStore(context).loadSettings()).get("DEBUG_DISPLAY_IR_CODE"));
    }

    @Test
    public void onlyAnHttpServerUrlIsTaken() {
        main = launch();
        SettingActivity screen = openSettings();
        TextView server = screen.findViewById(R.id.settings_server_text);

        screen.findViewById(R.id.settings_server_group).performClick();
        answerDialog("ftp://127.0.0.1/ir");
        assertEquals("http://127.0.0.1:8080", server.getText().toString());
        screen.findViewById(R.id.settings_server_group).performClick();
        // The trailing slash of this answer is dropped, as both the shown text and the saved value
        // show.
        answerDialog("http://127.0.0.1:9000/");
        assertEquals("http://127.0.0.1:9000", server.getText().toString());
        backToMain(screen);

        assertEquals("http://127.0.0.1:9000", ((Map<?, ?>) new DeviceStore(context).loadSettings()).get("HTTP_IR_ENCODER_SERVER"));
    }

    /**
     * Picking the Light theme must make the main activity rebuild itself on return, so the
     * controller then holds a different instance and ThemeManager reports Light as current.
     */
    @Test
    public void aNewThemeRebuildsTheMainScreen() {
        main = launch();
        Activity before = main.get();
        SettingActivity screen = openSettings();

        ((Spinner) screen.findViewById(R.id.settings_theme_spinner)).setSelection(ThemeManager.getThemeNames().indexOf("Light"));
        backToMain(screen);

        // assertNotSame compares identity, so this fails if the main screen was only resumed and
        // not rebuilt.
        assertNotSame(before, main.get());
        assertEquals("Light", ThemeManager.getInstance().getCurrentTheme().name);
    }

    /**
     * BLUETOOTH_CONNECT is granted and one bonded device is registered before launch so the
     * settings screen can list it; selecting position 1 in the Bluetooth spinner saves that
     * device's address, and the main activity's infraredService becomes the Bluetooth one.
     */
    @Test
    public void aPairedEncoderPickedInTheSettingsGivesTheBluetoothService() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
                Collections.singleton(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")));
        main = launch();
        SettingActivity screen = openSettings();

        ((Spinner) screen.findViewById(R.id.settings_bluetooth_spinner)).setSelection(1);
        backToMain(screen);

        assertEquals("00:11:22:33:44:55", ((Map<?, ?>) new DeviceStore(context).loadSettings()).get("BLUETOOTH_IR_BD_ADDR"));
        assertTrue(main.get().infraredService instanceof BluetoothInfraredService);
    }

    /**
     * Seeds an HTTP encoder server and hardware buttons, maps volume up to the Vol + button and
     * gives Power the phrase "switch on", then checks that each input sends its button's code to
     * the encoder.
     */
    @Test
    public void theVolumeKeyAndARecognisedPhraseSendTheirButtons() throws Exception {
        setting("HTTP_IR_ENCODER_SERVER", startEncoder());
        setting("USE_HARDWARE_BUTTONS", true);
        // device() takes name, room and code format, then label and code pairs; Power's code
        // differs from Vol +'s in one word so each request shows which button was sent.
        Device tv = device("TV", "", IRCodeFormat.PRONTO_HEX, "Vol +", CODE, "Power", CODE.replace("0010", "0050"));
        tv.hw_button_volup_label = "Vol +";
        // Index 1 is Power, the second label and code pair.
        tv.buttons.get(1).voiceCommand = "switch on";
        saveDevices(tv);
        main = launch();

        // onKeyDown must return true, meaning the key was consumed by the app rather than left to
        // change the volume.
        assertTrue(main.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // requests is filled by the test encoder; poll waits up to ten seconds for the request to
        // arrive.
        assertTrue(requests.poll(10, TimeUnit.SECONDS).endsWith("&code=416+832+1248+10000"));

        main.get().findViewById(R.id.voice_button).performClick();
        Intent recognise = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognise.getAction());
        // The first result "lights" fits no button and the second, "Switch on", differs in case
        // from the stored phrase, so the expected Power code shows the match ignores case and
        // looks past the first result.
        shadowOf(main.get()).receiveResult(recognise, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("lights", "Switch on"))));
        // Only the first value differs from the volume request, matching the one word changed in
        // Power's code.
        assertTrue(requests.poll(10, TimeUnit.SECONDS).endsWith("&code=2080+832+1248+10000"));
    }

    /**
     * Both settings are read at launch: full screen sets FLAG_FULLSCREEN on the window, and the
     * other hides the voice button entirely, GONE rather than INVISIBLE.
     */
    @Test
    public void fullScreenHidesTheBarsAndTheVoiceButtonCanBeHidden() {
        setting("FULLSCREEN_MODE", true);
        setting("HIDE_VOICE_CONTROL_FAB", true);
        main = launch();

        assertTrue((main.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.GONE, main.get().findViewById(R.id.voice_button).getVisibility());
    }

    /**
     * The accelerometer is added to the shadow sensor manager before launch so the main activity
     * can find it; a sideways reading must then hold a wake lock, and turning the setting off must
     * leave no sensor listener.
     */
    @Test
    public void movingThePhoneWakesTheScreenWhileTheSettingIsOn() throws Exception {
        setting("ENABLE_WAKEONMOVE", true);
        SensorManager sensors = (SensorManager) context.getSystemService(android.content.Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        main = launch();

        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The reading puts 15 on x with 9.8 on z; the test relies on this counting as movement.
        SensorEvent shake = SensorEventBuilder.newBuilder(accelerometer, new float[]{15f, 0f, 9.8f}).build();
        shadowSensors.sendSensorEventToListeners(shake);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        SettingActivity screen = openSettings();
        ((CheckBox) screen.findViewById(R.id.setting_checkbox_wakeonmove)).setChecked(false);
        backToMain(screen);
        // An empty listener list after return shows the listener was unregistered, not merely
        // ignored.
        assertTrue(shadowSensors.getListeners().isEmpty());
    }
}
