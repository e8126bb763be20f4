/*
 * A Quick Settings tile that opens MainTabbedActivity when tapped. The listening callbacks do
 * nothing, so this class never updates the tile's state.
 */
package net.lorronix.android.irplus.userinterface;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.TileService;

import net.lorronix.android.irplus.MainTabbedActivity;

@TargetApi(Build.VERSION_CODES.N)
@SuppressLint("Override")
public class QuickSettingsService extends TileService
{

    @Override
    public void onStartListening()
    {

    }

    @Override
    public void onClick()
    {
        Intent intent = new Intent(this, MainTabbedActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        try
        {
            pendingIntent.send();

            // Collapses the notification shade so the opened activity is visible.
            Intent closeIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            getApplicationContext().sendBroadcast(closeIntent);
        } catch (PendingIntent.CanceledException e)
        {
            // A cancelled PendingIntent only prints a stack trace, and the shade stays open
            // because the close broadcast is skipped.
            e.printStackTrace();
        }
    }

    @Override
    public void onTileRemoved()
    {
        super.onTileRemoved();
    }

    @Override
    public void onStopListening()
    {

    }
}
