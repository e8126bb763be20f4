/*
 * Binds a newly placed button widget to a saved device, with one of that device's buttons in each
 * of the widget's slots, plus the look settings. onCreate finds which of the four provider classes
 * owns the widget id and constructs it, and slotCount then reads the static layout to decide how
 * many slot spinners to build. Choosing a device refills every slot spinner with that device's
 * labelled buttons. OK hands the chosen device to save, which writes the files, draws the widget
 * and confirms the placement.
 */
package net.lorronix.android.irplus.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lorronix.android.irplus.BaseActivity;
import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.irpluslan.R;

/**
 * The configuration step the launcher starts when a widget is placed: a device from the device
 * file, one of its buttons per slot and the WIDGET_SETTING_* values, written to
 * widgetPref&lt;id&gt;.dev, .btn and .stn before the widget is drawn.
 */
public class WidgetConfigActivity extends BaseActivity {
    /**
     * These are the widget kinds searched for the id. A widget that none of them owns leaves the
     * static layout untouched, and slotCount decides from whatever it holds.
     */
    private static final List<Class<? extends ButtonWidgetProvider>> PROVIDERS = Arrays.asList(
            SingleButtonWidgetProvider.class, FourButtonWidgetProvider.class,
            SixButtonWidgetProvider.class, NineButtonWidgetProvider.class);

    /**
     * Holds one spinner per widget button, in slot order, and index i is saved as "Button i+1".
     */
    private final List<Spinner> slots = new ArrayList<>();
    private List<Device> devices;
    private int widgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_config);
        // The id falls back to INVALID_APPWIDGET_ID when the launcher gave none.
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // The result is set to cancelled first, so leaving without OK, including the early finish
        // below, tells the launcher not to place the widget.
        setResult(RESULT_CANCELED, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        devices = fileStore.loadDevices();
        // With no saved device there is nothing to bind, so the screen closes cancelled.
        if (devices == null || devices.isEmpty()) {
            finish();
            return;
        }
        // Constructing the widget's provider selects its layout for pushWidgetUpdate.
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        // Every id each provider owns is listed, but only the provider owning widgetId is
        // constructed.
        for (Class<? extends ButtonWidgetProvider> provider : PROVIDERS) {
            for (int id : manager.getAppWidgetIds(new ComponentName(this, provider))) {
                if (id == widgetId) {
                    try {
                        provider.getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        LinearLayout slotList = findViewById(R.id.widget_slots);
        // This runs after the constructor loop because slotCount reads the layout that loop set; a
        // six-button widget gets six labelled spinners.
        for (int i = 1; i <= slotCount(); i++) {
            TextView label = new TextView(this);
            label.setText(getString(R.string.widget_slot, i));
            slotList.addView(label);
            Spinner slot = new Spinner(this, Spinner.MODE_DROPDOWN);
            slots.add(slot);
            slotList.addView(slot);
        }
        final Spinner deviceSpinner = findViewById(R.id.widget_device);
        List<String> names = new ArrayList<>();
        for (Device device : devices) {
            names.add(device.deviceName);
        }
        ViewUtils.setSpinnerStrings(this, deviceSpinner, names);
        deviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                List<String> labels = new ArrayList<>();
                // Buttons with empty labels are left out, since save finds buttons by their label.
                for (DButton button : devices.get(position).buttons) {
                    if (!button.buttonLabel.isEmpty()) {
                        labels.add(button.buttonLabel);
                    }
                }
                for (int i = 0; i < slots.size(); i++) {
                    ViewUtils.setSpinnerStrings(WidgetConfigActivity.this, slots.get(i), labels);
                    // Slot i preselects label i, or the last label once the labels run out: with
                    // two labels and four slots the choices are 0, 1, 1, 1.
                    slots.get(i).setSelection(Math.min(i, labels.size() - 1));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The device is read from the spinner at click time.
        findViewById(R.id.widget_ok).setOnClickListener(v -> save(devices.get(deviceSpinner.getSelectedItemPosition())));
    }

    private static int slotCount() {
        // Maps the layout to its slot count. The single-button layout, or any other value, gives
        // 1.
        if (ButtonWidgetProvider.layoutResId == R.layout.widget_four_button) {
            return 4;
        }
        if (ButtonWidgetProvider.layoutResId == R.layout.widget_six_button) {
            return 6;
        }
        if (ButtonWidgetProvider.layoutResId == R.layout.widget_nine_button) {
            return 9;
        }
        return 1;
    }

    private void save(Device device) {
        HashMap<String, DButton> buttons = new HashMap<>();
        for (int i = 0; i < slots.size(); i++) {
            Object label = slots.get(i).getSelectedItem();
            // A slot with no selection, or whose label finds no button on the device, is left out
            // of the map.
            DButton button = label == null ? null : device.getButtonByLabel(label.toString());
            if (button != null) {
                buttons.put("Button " + (i + 1), button);
            }
        }
        HashMap<String, Object> settings = new HashMap<>();
        settings.put("WIDGET_SETTING_NO_COLOR", ((CheckBox) findViewById(R.id.widget_no_color)).isChecked());
        settings.put("WIDGET_SETTING_ROUND", ((CheckBox) findViewById(R.id.widget_round)).isChecked());
        settings.put("WIDGET_SETTING_SHORT_LABEL", ((CheckBox) findViewById(R.id.widget_short_label)).isChecked());
        settings.put("WIDGET_SETTING_HIDE_LABEL", ((CheckBox) findViewById(R.id.widget_hide_label)).isChecked());
        // ALPHA is stored as the seek bar's Integer progress, while the other settings are stored
        // as Booleans.
        settings.put("WIDGET_SETTING_ALPHA", ((SeekBar) findViewById(R.id.widget_alpha)).getProgress());
        // All three files carry the widget id, for example widgetPref42.dev for id 42, and the
        // .dev file holds only the device name.
        fileStore.writeObjectFile(device.deviceName, "widgetPref" + widgetId + ".dev");
        fileStore.writeObjectFile(buttons, "widgetPref" + widgetId + ".btn");
        fileStore.writeObjectFile(settings, "widgetPref" + widgetId + ".stn");
        // Draws the widget now from the values just saved.
        ButtonWidgetProvider.pushWidgetUpdate(this, AppWidgetManager.getInstance(this), widgetId, device.deviceName, buttons, settings);
        // RESULT_OK with the same id confirms the placement to the launcher.
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        finish();
    }
}
