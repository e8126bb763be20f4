package net.lorronix.android.irplus;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.userinterface.ViewUtils;

/**
 * A pair of spinners that picks a device's button: the second lists the buttons of the device
 * picked in the first (macro buttons and empty fillers left out).
 */
class DeviceButtonSpinners {
    private final List<Device> devices = new ArrayList<>();
    private final Spinner deviceSpinner;
    private final Spinner buttonSpinner;
    private List<DButton> buttons = new ArrayList<>();

    DeviceButtonSpinners(final Context context, Spinner deviceSpinner, Spinner buttonSpinner, List<Device> choices) {
        this.deviceSpinner = deviceSpinner;
        this.buttonSpinner = buttonSpinner;
        List<String> names = new ArrayList<>();
        for (Device device : choices) {
            if (!device.deviceName.equals(MacroActivity.MACROS_DEVICE)) {
                devices.add(device);
                names.add(device.deviceName);
            }
        }
        ViewUtils.setSpinnerStrings(context, deviceSpinner, names);
        deviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                buttons = new ArrayList<>();
                List<String> labels = new ArrayList<>();
                for (DButton button : devices.get(position).buttons) {
                    if (!button.isMacro && !button.buttonLabel.isEmpty()) {
                        buttons.add(button);
                        labels.add(button.buttonLabel);
                    }
                }
                ViewUtils.setSpinnerStrings(context, DeviceButtonSpinners.this.buttonSpinner, labels);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** The device picked, or null when there is none. */
    Device device() {
        int position = deviceSpinner.getSelectedItemPosition();
        return position < 0 || position >= devices.size() ? null : devices.get(position);
    }

    /** The button picked, or null when there is none. */
    DButton button() {
        int position = buttonSpinner.getSelectedItemPosition();
        return position < 0 || position >= buttons.size() ? null : buttons.get(position);
    }
}
