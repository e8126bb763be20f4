/*
 * Shared base for the app's screens. onCreate sets up the per-activity configurator, the settings,
 * theme, file store, device repository and infrared service in a fixed order: theme, window
 * styling, orientation and locale are all applied before super.onCreate. Permission results are
 * passed to whatever PermissionCallback a subclass last stored in the public field.
 */
package net.lorronix.android.irplus;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import net.lorronix.android.irplus.infrared.BaseIrService;
import net.lorronix.android.irplus.infrared.IrServiceFactory;
import net.lorronix.android.irplus.loader.DeviceStore;
import net.lorronix.android.irplus.permissions.PermissionCallback;
import net.lorronix.android.irplus.settings.SettingsStore;
import net.lorronix.android.irplus.theme.ThemeManager;
import net.lorronix.android.irplus.userinterface.DeviceRepository;
import net.lorronix.android.irplus.userinterface.ViewUtils;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {
    /**
     * The public fields let subclasses and helper classes reach the services created in onCreate;
     * they stay null until onCreate has run.
     */
    public ActivityConfigurator activityConfigurator = null;
    public ThemeManager themeManager;
    public SettingsStore settings;
    public Map<String, Object> values = new HashMap<>();

    public DeviceStore fileStore;
    public DeviceRepository userInterface;
    public BaseIrService infraredService;
    public PermissionCallback permissionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.activityConfigurator = new ActivityConfigurator(this);
        settings = SettingsStore.getInstance(this);
        themeManager = ThemeManager.getInstance();
        // The theme name comes from settings, defaulting to "Dark". setTheme must run before
        // super.onCreate and any view inflation, or the style is not applied.
        themeManager.selectTheme((String) SettingsStore.getInstance(this).getValue("THEME_SELECTION", "Dark"));
        // The tabbed main screen uses its own style from the current theme, and every other screen
        // uses the plain activity style.
        setTheme(this instanceof MainTabbedActivity ? ThemeManager.getInstance().getCurrentTheme().tabbedActivityStyle : ThemeManager.getInstance().getCurrentTheme().activityStyle);
        ThemeManager.getInstance().applyToWindow(getWindow());
        ViewUtils.initActivity(this);
        activityConfigurator.applyOrientation();
        activityConfigurator.applyLocale();
        fileStore = new DeviceStore(this);
        userInterface = DeviceRepository.getInstance();
        // The factory picks the infrared backend for this context; every screen gets its service
        // here.
        infraredService = IrServiceFactory.getInstance().getService(this);
        super.onCreate(savedInstanceState);
    }


    /**
     * Up goes back to the screen below: each screen is opened from its parent.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (permissionCallback == null) {
            return;
        }
        // Only the first grant result is checked, and an empty result array, which occurs when the
        // request is cancelled, counts as a denial.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            permissionCallback.onPermissionDenied();
        } else {
            permissionCallback.onPermissionGranted();
        }
    }
}
