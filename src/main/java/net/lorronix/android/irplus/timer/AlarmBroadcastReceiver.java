/*
 * Runs when a timer set by AlarmScheduler fires. It reads the AlarmEntry from the bundle packed
 * into the broadcast Intent and sends that entry's button for its device through an IrTransmitter
 * on a new thread, so the send does not block onReceive. Any failure while reading the extras ends
 * in a toast rather than a crash.
 */
package net.lorronix.android.irplus.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.lorronix.android.irplus.IrTransmitter;
import net.lorronix.android.irplus.userinterface.ViewUtils;

public class AlarmBroadcastReceiver extends BroadcastReceiver
{
    /**
     * Created on the first broadcast this receiver object handles and reused after that.
     */
    IrTransmitter transmitter;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // The keys are the simple class names, which is how AlarmScheduler.scheduleAlarms
            // stores them. A missing bundle or entry throws here and lands in the catch.
            Bundle bundle = intent.getBundleExtra(Bundle.class.getSimpleName());
            final AlarmEntry entry = (AlarmEntry) bundle.getSerializable(AlarmEntry.class.getSimpleName());
            if (transmitter == null)
            {
                transmitter = new IrTransmitter(context);
            }
            Thread thread = new Thread()
            {
                @Override
                public void run()
                {
                    transmitter.send(entry.device, entry.button);
                }
            };
            thread.start();
            ViewUtils.showToast(context, "");
        } catch (Exception e)
        {
            ViewUtils.showToast(context, "");
        }
    }
}
