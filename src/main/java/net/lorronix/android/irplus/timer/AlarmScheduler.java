/*
 * Keeps the app's timers in the alarms list and moves them between storage and the system
 * AlarmManager. The constructor loads them from DeviceStore, saveAlarms writes them back, and
 * scheduleAlarms arms each one as a one-shot broadcast to AlarmBroadcastReceiver at the next
 * occurrence of its time of day. Each timer is stored as a "hour|minute|deviceName|buttonLabel"
 * string. Loading resolves those names through DeviceRepository, so devices must already be in the
 * repository when the scheduler is built.
 */
package net.lorronix.android.irplus.timer;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.loader.DeviceStore;
import net.lorronix.android.irplus.userinterface.DeviceRepository;

public class AlarmScheduler
{
    private DeviceRepository deviceList;

    private DeviceStore storage;
    private Activity activity;
    /**
     * Public and shared: callers change it directly, then call saveAlarms to persist the change
     * and rescheduleAll to arm it.
     */
    public List<AlarmEntry> alarms = new ArrayList<>();

    public AlarmScheduler(Activity activity, DeviceStore storage, DeviceRepository deviceList)
    {
        this.activity = activity;
        this.storage = storage;
        this.deviceList = deviceList;
        loadAlarms();
    }

    private void loadAlarms()
    {
        try
        {
            // If reading the stored list fails, the exception is swallowed and the scheduler
            // starts with whatever entries were read, possibly none.
            List<String> list = (List<String>) storage.loadTimers();
            alarms.clear();
            for (String s : list)
            {
                // A timer whose device or button is gone, or that can't be read, is dropped alone.
                try
                {
                    // The pipe is escaped because split takes a regex. For example "7|30|TV|Power"
                    // gives hour 7, minute 30, device "TV" and button "Power". A name or label
                    // that itself contains "|" shifts these fields.
                    String[] data = s.split("\\|");
                    // findDevice matches the exact name. A null result makes the next line throw,
                    // and the inner catch turns that into a skip.
                    Device device = deviceList.findDevice(data[2]);
                    DButton button = device.getButtonByLabel(data[3]);
                    if (button == null)
                    {
                        continue;
                    }
                    AlarmEntry alarmEntry = new AlarmEntry(Integer.parseInt(data[0]), Integer.parseInt(data[1]), device, button);
                    alarms.add(alarmEntry);
                } catch (Exception e)
                {
                }
            }
        } catch (Exception e)
        {
        }
    }

    public void rescheduleAll()
    {
        scheduleAlarms(alarms);
    }

    public void saveAlarms()
    {
        List<String> list = new ArrayList<String>();
        for (AlarmEntry entry : alarms)
        {
            // Must keep the field order that loadAlarms parses.
            list.add(entry.hour + "|" + entry.minute + "|" + entry.device.deviceName + "|" + entry.button.buttonLabel);
        }
        storage.saveTimers(list);
    }

    public void scheduleAlarms(List<AlarmEntry> list)
    {
        // Request codes start at 200 and rise by one per entry, so each entry gets its own
        // PendingIntent. Scheduling the same list in the same order reuses the same codes.
        int index = 200;
        AlarmManager alarmMgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        for (AlarmEntry entry : list)
        {
            Intent intent = new Intent(activity, AlarmBroadcastReceiver.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(AlarmEntry.class.getSimpleName(), entry);
            intent.putExtra(Bundle.class.getSimpleName(), bundle);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, entry.hour);
            calendar.set(Calendar.MINUTE, entry.minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Example: at 22:00, an entry for 7:30 first yields today's 07:30. That time is
            // already past, so one day is added to fire tomorrow at 07:30.
            long alarmTime = calendar.getTimeInMillis();
            if (System.currentTimeMillis() > calendar.getTimeInMillis())
            {
                alarmTime = calendar.getTimeInMillis() + TimeUnit.DAYS.toMillis(1);
            }
            PendingIntent alarmIntent = PendingIntent.getBroadcast(activity, index, intent, PendingIntent.FLAG_ONE_SHOT);
            // Cancels any alarm still pending for an equal PendingIntent (same code and target)
            // before arming, so rescheduling replaces an alarm instead of adding a second one.
            alarmMgr.cancel(alarmIntent);
            // From KitKat on, set may be delivered late, so setExact is used there to fire on the
            // minute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, alarmTime, alarmIntent);
            } else
            {
                alarmMgr.set(AlarmManager.RTC_WAKEUP, alarmTime, alarmIntent);
            }
            // Only kept in memory; saveAlarms does not store it.
            entry.setPendingIntent(alarmIntent);
            index++;
        }
    }
}
