/*
 * Shows a single-line field prefilled with the external storage path, and on OK reads the trimmed
 * text as the source. An http or https address goes to UrlDeviceLoader, whose callback toasts a
 * network error on null or adds the one device. Any other text is read as a folder through the
 * file store, which toasts when the folder yields nothing and adds each device it finds. Adding
 * puts the device in the current room, adds it to the user interface, then saves and refreshes.
 */
package net.lorronix.android.irplus.dialogs;

import android.app.AlertDialog;
import android.widget.EditText;

import java.util.List;

import net.lorronix.android.irplus.MainTabbedActivity;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.loader.DeviceCallback;
import net.lorronix.android.irplus.loader.UrlDeviceLoader;
import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.irpluslan.R;

/**
 * Imports devices from a folder (XML and WinLIRC files; the app's external files folder is
 * offered) or, for an http or https address, from a URL. What is found is added, saved and shown.
 */
public class ImportDeviceDialog {
    public ImportDeviceDialog(final MainTabbedActivity activity) {
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setText(activity.activityConfigurator.getExternalStoragePath());
        new AlertDialog.Builder(activity)
                .setTitle(R.string.import_label)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String source = input.getText().toString().trim();
                    if (source.startsWith("http://") || source.startsWith("https://")) {
                        // runOnUiThread lets the toast and the view changes run on the UI thread,
                        // whichever thread the loader calls back on.
                        DeviceCallback callback = device -> activity.runOnUiThread(() -> {
                            if (device == null) {
                                ViewUtils.showToast(activity, activity.getString(R.string.error_network_operation));
                            } else {
                                addDevice(activity, device);
                            }
                        });
                        new UrlDeviceLoader().execute(activity, callback, source);
                        // Returning here keeps the folder branch from also running on an address.
                        return;
                    }
                    List<Device> devices = activity.fileStore.loadDevicesFromDir(source);
                    if (devices.isEmpty()) {
                        ViewUtils.showToast(activity, activity.getString(R.string.import_nothing_found));
                    }
                    for (Device device : devices) {
                        addDevice(activity, device);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * saveAndRefresh runs once per device, so a folder holding three devices saves and refreshes
     * three times.
     */
    private static void addDevice(MainTabbedActivity activity, Device device) {
        device.roomName = activity.getCurrentRoom();
        activity.userInterface.add(device);
        activity.saveAndRefresh();
    }
}
