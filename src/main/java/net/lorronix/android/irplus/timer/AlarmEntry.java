/*
 * Holds one timer: the hour and minute it fires at and the device and button it sends. It is
 * Serializable so it can travel inside a broadcast bundle.
 */
package net.lorronix.android.irplus.timer;

import android.app.PendingIntent;

import java.io.Serializable;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;

public class AlarmEntry implements Serializable
{
    public AlarmEntry(int hour, int minute, Device device, DButton button)
    {
        this.hour = hour;
        this.minute = minute;
        this.button = button;
        this.device = device;
    }

    public int hour;
    public int minute;
    public DButton button;
    public Device device;
    /**
     * Transient, so the PendingIntent is left out of serialization and a copy delivered to the
     * receiver has it null.
     */
    public transient PendingIntent pendingIntent;

    public void setPendingIntent(PendingIntent intent)
    {
        pendingIntent = intent;
    }
}
