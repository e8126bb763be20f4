/*
 * Holds all settings as one in-memory key-value map in a single lazily created instance. On first
 * access it loads the map through DeviceStore, or fills in defaults and saves them when nothing
 * was stored. Callers read with getValue, change with putValue and persist by handing getValues to
 * a store's saveSettings. Boolean change flags let the settings screen report which changes need
 * follow-up; they live only in memory and stay set until a setter clears them.
 */
package net.lorronix.android.irplus.settings;

import android.content.Context;
import android.content.pm.ActivityInfo;

import java.util.HashMap;
import java.util.Map;

import net.lorronix.android.irplus.loader.DeviceStore;

public class SettingsStore {
    private static SettingsStore instance;

    /**
     * Created on the first getInstance call, from that call's context.
     */
    private DeviceStore store = null;

    /**
     * None of these flags is put into the values map, so saving the map never stores them.
     */
    private boolean restartRequired;
    private boolean splitLandscapeChanged = false;
    private boolean orientationChanged = false;
    private boolean bluetoothChanged = false;
    private boolean languageChanged = false;
    private boolean wakeOnMoveChanged = false;
    private Map<String, Object> values = new HashMap<>();

    private SettingsStore() {
        restartRequired = false;
    }

    /**
     * Fills 15 keys; theme, server URL, Bluetooth address and voice control FAB have no entry here
     * and rely on the defaults that callers pass to getValue.
     */
    private static void setDefaults() {
        instance.putValue("AUDIO_FEEDBACK_ONSEND", false);
        instance.putValue("VIBRATION_LENGTH", 50);
        instance.putValue("FULLSCREEN_MODE", false);
        instance.putValue("ENABLE_WAKEONMOVE", false);
        instance.putValue("LANGUAGE_SETTING", null);
        instance.putValue("USE_HARDWARE_BUTTONS", false);
        instance.putValue("DEBUG_DISPLAY_IR_CODE", false);
        instance.putValue("FORCE_PULSE_IR_MODE", false);
        instance.putValue("BUTTON_REPEAT_FREQUENCY", 500L);
        instance.putValue("SCREEN_ORIENTATION_SETTING", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        instance.putValue("SPLIT_LANDSCAPE_LAYOUT", true);
        instance.putValue("EXPORT_NATIVE_CODES", false);
        instance.putValue("WORKAROUND_IR_MEMLEAK", false);
        instance.putValue("SHOW_NOTIFICATION_ACCESS", false);
        instance.putValue("IRBLASTER_LED_TYPE", 0);
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass. A loaded map replaces the empty one whole, so keys missing from it are not filled
     * with defaults.
     */
    public static SettingsStore getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsStore();
            instance.store = new DeviceStore(context);

            Map<String, Object> savedSettings = (Map<String, Object>) instance.store.loadSettings();

            if (savedSettings == null) {
                setDefaults();
                instance.store.saveSettings(instance.getValues());
            } else {
                instance.setValues(savedSettings);
            }
        }

        return instance;
    }

    public Object getValue(String key, Object defaultValue) {
        // A key mapped to null counts as missing, so a stored null LANGUAGE_SETTING returns the
        // caller's default.
        return (values.get(key) == null) ? defaultValue : values.get(key);
    }

    public Map<String, Object> getValues() {
        // Returns the live map, so changes made to it change the store directly.
        return values;
    }

    public boolean isRestartRequired() {
        return restartRequired;
    }

    public boolean isSplitLandscapeChanged() {
        return splitLandscapeChanged;
    }

    public boolean isBluetoothChanged() {
        return bluetoothChanged;
    }

    public boolean isLanguageChanged() {
        return languageChanged;
    }

    public boolean isOrientationChanged() {
        return orientationChanged;
    }

    public boolean isWakeOnMoveChanged() {
        return wakeOnMoveChanged;
    }

    public void setRestartRequired(boolean restartRequired) {
        this.restartRequired = restartRequired;
    }

    public void setSplitLandscapeChanged(boolean splitLandscapeChanged) {
        this.splitLandscapeChanged = splitLandscapeChanged;
    }

    public void setBluetoothChanged(boolean bluetoothChanged) {
        this.bluetoothChanged = bluetoothChanged;
    }

    public void setLanguageChanged(boolean languageChanged) {
        this.languageChanged = languageChanged;
    }

    public void setOrientationChanged(boolean orientationChanged) {
        this.orientationChanged = orientationChanged;
    }

    public void setWakeOnMoveChanged(boolean wakeOnMoveChanged) {
        this.wakeOnMoveChanged = wakeOnMoveChanged;
    }

    public void putValue(String key, Object value) {
        values.put(key, value);
    }

    public void setValues(Map<String, Object> values) {
        // Keeps the given map itself rather than copying its entries.
        this.values = values;
    }

}
