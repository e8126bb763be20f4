/*
 * Builds the device's XML, writes it to a file in the external storage path named after the
 * device, and shows an OK-only dialog with that file's absolute path. If any step throws, the
 * dialog shows the export error text instead.
 */
package net.lorronix.android.irplus.dialogs;

import android.app.AlertDialog;

import java.io.File;
import java.util.List;

import net.lorronix.android.irplus.MainTabbedActivity;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.loader.DeviceXmlExporter;
import net.lorronix.android.irpluslan.R;

/**
 * Writes the device as XML (raw WinLIRC timings with EXPORT_NATIVE_CODES on) to the app's
 * external files folder and tells the path.
 */
public class ExportDeviceDialog {
    public ExportDeviceDialog(MainTabbedActivity activity, Device device, List<Device> devices) {
        // The stored value is cast straight to Boolean and unboxed, so it must be a Boolean.
        boolean nativeCodes = (Boolean) activity.settings.getValue("EXPORT_NATIVE_CODES", false);
        String message;
        try {
            // Every character other than a letter, digit, space, dot, underscore or hyphen becomes
            // an underscore, so a device named "TV/Living" is written as "TV_Living.xml".
            File file = new File(activity.activityConfigurator.getExternalStoragePath(),
                    device.deviceName.replaceAll("[^A-Za-z0-9 ._-]", "_") + ".xml");
            activity.fileStore.writeTextFile(DeviceXmlExporter.toXml(device, nativeCodes), file);
            message = file.getAbsolutePath();
        } catch (Exception e) {
            message = activity.getString(R.string.error_export);
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.export_label)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
