/*
 * Opens a confirmation titled with the remove label and showing the current device's name. Only OK
 * removes that device from the user interface and calls saveAndRefresh; Cancel just dismisses.
 */
package net.lorronix.android.irplus.dialogs;

import android.app.AlertDialog;

import net.lorronix.android.irplus.MainTabbedActivity;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irpluslan.R;

/**
 * Asks to confirm, then removes the current device, saves the device file and rebuilds the tabs.
 */
public class RemoveDeviceDialog {
    public RemoveDeviceDialog(final MainTabbedActivity activity) {
        // The device is captured when the dialog opens, so OK removes that device even if the
        // current one changes while the dialog is shown.
        final Device device = activity.getCurrentDevice();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rem_device)
                .setMessage(device.deviceName)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    activity.userInterface.remove(device);
                    activity.saveAndRefresh();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
