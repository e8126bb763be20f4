/*
 * Widget clicks arrive as start commands. Each start posts a foreground notification on Android O
 * and later, reads the device and button names from the intent, and hands the search and the send
 * to a new thread. That thread loads the device list, sends the matching button of the first
 * device that has it, and then stops the service for this start id.
 */
package net.lorronix.android.irplus.widget;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.util.List;

import net.lorronix.android.irplus.IrTransmitter;
import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.loader.DeviceStore;
import net.lorronix.android.irplus.userinterface.NotificationHelper;
import net.lorronix.android.irpluslan.R;

/**
 * Sends the button a widget click names (WIDGET_CLICK_DEVICE, WIDGET_CLICK_BUTTON), read from the
 * device file. On Android O and later it runs in the foreground while it sends.
 */
public class WidgetService extends Service {
    /**
     * Android O and later show notifications only through a channel, so the foreground
     * notification uses this one.
     */
    private static final String CHANNEL_ID = "irplus_widget_channel";

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Below O, no channel or foreground notification is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.createChannel(this, CHANNEL_ID, "irplus widget");
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_settings_remote_white_24dp)
                    .setContentTitle(getString(R.string.app_name))
                    .build();
            // The notification uses id 1, and the service stays in the foreground until stopSelf.
            startForeground(1, notification);
        }
        // A null intent leaves both names null, so no device matches and nothing is sent.
        final String deviceName = intent == null ? null : intent.getStringExtra("WIDGET_CLICK_DEVICE");
        final String buttonLabel = intent == null ? null : intent.getStringExtra("WIDGET_CLICK_BUTTON");
        // Loading and sending run off the main thread, which is where onStartCommand runs.
        new Thread(() -> {
            List<Device> devices = new DeviceStore(this).loadDevices();
            if (devices != null) {
                for (Device device : devices) {
                    // Only a device whose name matches exactly is searched. The first device whose
                    // label lookup returns a button wins, and the loop stops there.
                    DButton button = device.deviceName.equals(deviceName) ? device.getButtonByLabel(buttonLabel) : null;
                    if (button != null) {
                        new IrTransmitter(this).send(device, button);
                        break;
                    }
                }
            }
            // This stops the service only if no newer start has come in, so a later click keeps it
            // alive for its own thread.
            stopSelf(startId);
        }).start();
        // If the system kills the service, it is not restarted to replay a click.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started only, never bound.
        return null;
    }
}
