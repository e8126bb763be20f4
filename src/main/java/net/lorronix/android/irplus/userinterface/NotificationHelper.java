/*
 * Posts and removes an ongoing "Quick access" notification under the fixed id 45234. Its action
 * buttons open MainTabbedActivity either on a given device or, when there are more than three, on
 * the rooms menu. Each action carries its target in a bundle keyed by a simple class name: the
 * Device itself, or the String "OPEN_ROOMS_MENU". Tapping the notification body opens
 * MainTabbedActivity with its parent back stack. On Android O and later the channel is created
 * before posting, and every error is swallowed.
 */
package net.lorronix.android.irplus.userinterface;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import java.util.List;

import net.lorronix.android.irplus.MainTabbedActivity;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irpluslan.R;

public class NotificationHelper
{
    /**
     * Needs API 26, and the caller checks the version. An existing channel is left as it is, so a
     * changed name is not applied. Low importance means the notification makes no sound.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void createChannel(Context context, String channelId, String channelName)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager.getNotificationChannel(channelId) == null)
        {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    private static NotificationCompat.Action buildDeviceAction(Context context, Device device)
    {
        Intent remoteIntent = new Intent(context, MainTabbedActivity.class);
        remoteIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        bundle.putSerializable(Device.class.getSimpleName(), device);
        remoteIntent.putExtra(Bundle.class.getSimpleName(), bundle);
        // The request code is the device's hashCode. Intents that differ only in extras count as
        // equal, so without distinct codes all device actions would share one PendingIntent and
        // open the same device. FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, device.hashCode(), remoteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Action.Builder(R.drawable.ic_settings_remote_white_24dp, device.deviceName, pendingIntent).build();
    }

    private static NotificationCompat.Action buildOpenRoomsAction(Context context)
    {
        Intent remoteIntent = new Intent(context, MainTabbedActivity.class);
        remoteIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        bundle.putSerializable(String.class.getSimpleName(), "OPEN_ROOMS_MENU");
        remoteIntent.putExtra(Bundle.class.getSimpleName(), bundle);
        // A fixed request code, so this action reuses one PendingIntent across calls.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, -1112117381, remoteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Action.Builder(R.drawable.ic_settings_remote_white_24dp, context.getResources().getString(R.string.hint_more), pendingIntent).build();
    }

    public static void showQuickNotification(Context context, List<Device> list)
    {
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                String channelId = "irplus_notification_channel";
                createChannel(context, channelId, "irplus");
            }
            // Below Jelly Bean nothing is posted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "irplus_notification_channel");
                notificationBuilder.setOngoing(true);
                notificationBuilder.setSmallIcon(R.drawable.ic_settings_remote_white_24dp);
                notificationBuilder.setContentTitle("Quick access");
                if (list != null && !list.isEmpty())
                {
                    // Example: 5 devices give actions for device 0, device 1 and More. One to
                    // three devices each get their own action, and a null or empty list gets none.
                    if (list.size() > 3)
                    {
                        notificationBuilder.addAction(buildDeviceAction(context, list.get(0)));
                        notificationBuilder.addAction(buildDeviceAction(context, list.get(1)));
                        notificationBuilder.addAction(buildOpenRoomsAction(context));
                    } else
                    {
                        if (list.size() == 1)
                        {
                            notificationBuilder.addAction(buildDeviceAction(context, list.get(0)));
                        }
                        if (list.size() == 2)
                        {
                            notificationBuilder.addAction(buildDeviceAction(context, list.get(0)));
                            notificationBuilder.addAction(buildDeviceAction(context, list.get(1)));
                        }
                        if (list.size() == 3)
                        {
                            notificationBuilder.addAction(buildDeviceAction(context, list.get(0)));
                            notificationBuilder.addAction(buildDeviceAction(context, list.get(1)));
                            notificationBuilder.addAction(buildDeviceAction(context, list.get(2)));
                        }
                    }
                }
                Intent resultIntent = new Intent(context, MainTabbedActivity.class);
                // TaskStackBuilder adds the activity's declared parent stack, so Back from the
                // opened screen follows that stack.
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addParentStack(MainTabbedActivity.class);
                stackBuilder.addNextIntent(resultIntent);
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(resultPendingIntent);

                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                int notificationId = 45234;
                // Cancelling before notify makes the notification post afresh instead of updating
                // in place.
                manager.cancel(notificationId);
                manager.notify(notificationId, notificationBuilder.build());
            }
        } catch (Exception e)
        {
        }
    }

    public static void cancelNotification(Context context)
    {
        try
        {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Same id as showQuickNotification, so this removes that notification.
            int notificationId = 45234;
            manager.cancel(notificationId);
        } catch (Exception e)
        {

        }
    }
}
