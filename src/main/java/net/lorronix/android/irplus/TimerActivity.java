package net.lorronix.android.irplus;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lorronix.android.irplus.timer.AlarmBroadcastReceiver;
import net.lorronix.android.irplus.timer.AlarmEntry;
import net.lorronix.android.irplus.timer.AlarmScheduler;
import net.lorronix.android.irpluslan.R;

/**
 * Lists the timers, adds one (a time and a device's button, sent once at the next such time) and
 * removes one; each change saves the timers and schedules them again.
 */
public class TimerActivity extends BaseActivity {
    /** The first request code AlarmScheduler gives its alarms. */
    private static final int FIRST_ALARM_REQUEST = 200;

    private AlarmScheduler scheduler;
    private DeviceButtonSpinners picker;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);
        setTitle(R.string.timer);
        list = findViewById(R.id.timer_list);
        scheduler = new AlarmScheduler(this, fileStore, userInterface);
        picker = new DeviceButtonSpinners(this, findViewById(R.id.timer_device), findViewById(R.id.timer_button),
                userInterface.getDevices());
        final TimePicker time = findViewById(R.id.timer_time);
        time.setIs24HourView(true);
        findViewById(R.id.timer_add).setOnClickListener(v -> {
            if (picker.button() != null) {
                scheduler.alarms.add(new AlarmEntry(time.getCurrentHour(), time.getCurrentMinute(), picker.device(), picker.button()));
                saveAndSchedule();
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> new AlertDialog.Builder(this)
                .setMessage(R.string.timer_remove)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    scheduler.alarms.remove(position);
                    saveAndSchedule();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show());
        showTimers();
    }

    private void showTimers() {
        List<String> rows = new ArrayList<>();
        for (AlarmEntry entry : scheduler.alarms) {
            rows.add(String.format(Locale.ENGLISH, "%02d:%02d  %s: %s", entry.hour, entry.minute,
                    entry.device.deviceName, entry.button.buttonLabel));
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    /**
     * Drops the alarms scheduled before (their intents would keep the old timers' extras under
     * reused request codes; one timer at most was removed since), then saves and schedules the
     * timers again.
     */
    private void saveAndSchedule() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        for (int i = 0; i <= scheduler.alarms.size(); i++) {
            PendingIntent old = PendingIntent.getBroadcast(this, FIRST_ALARM_REQUEST + i,
                    new Intent(this, AlarmBroadcastReceiver.class), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_NO_CREATE);
            if (old != null) {
                alarmManager.cancel(old);
                old.cancel();
            }
        }
        scheduler.saveAlarms();
        scheduler.rescheduleAll();
        showTimers();
    }
}
