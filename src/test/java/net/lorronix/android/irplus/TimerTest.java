/*
 * Robolectric tests for the timer screen opened from the main menu: timers are added with the time
 * picker and the device spinner, the screen is closed and reopened to show they were kept, and
 * removing a timer or a whole device is checked against the list and the scheduled alarms.
 * openTimers builds the timer activity from the intent the menu entry started, without pausing the
 * main activity.
 */
package net.lorronix.android.irplus;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irpluslan.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TimerTest extends AppTestBase {
    /**
     * The two codes differ in every data word, so the request an alarm sends shows which device
     * fired.
     */
    private static final String AMP_ON = "0000 006D 0000 0002 0050 0060 0070 0080";
    private static final String TV_POWER = "0000 006D 0000 0002 0010 0020 0030 0040";
    /**
     * Entry numbers passed to openMenuEntry: REMOVE removes the device shown after a confirming
     * dialog, TIMER opens the timer screen.
     */
    private static final int REMOVE = 1, TIMER = 5;

    private TimerActivity openTimers(MainTabbedActivity main) {
        openMenuEntry(main, TIMER);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(TimerActivity.class, intent).setup().get();
    }

    /**
     * Adds a 22:15 timer for TV and a 06:05 timer for Amp, removes the first through its list item
     * and dialog, then checks that one alarm remains and that firing it sends only Amp's code.
     */
    @Test
    public void aRemovedTimerLeavesOnlyTheOtherTimersAlarm() throws Exception {
        setting("HTTP_IR_ENCODER_SERVER", startEncoder());
        saveDevices(device("TV", "", IRCodeFormat.PRONTO_HEX, "Power", TV_POWER),
                device("Amp", "", IRCodeFormat.PRONTO_HEX, "On", AMP_ON));
        MainTabbedActivity main = launch().get();
        TimerActivity timers = openTimers(main);
        TimePicker time = timers.findViewById(R.id.timer_time);
        time.setCurrentHour(22);
        time.setCurrentMinute(15);
        timers.findViewById(R.id.timer_add).performClick();
        ((Spinner) timers.findViewById(R.id.timer_device)).setSelection(1);
        // Idling lets the spinner's selection callback run, which switches the form to Amp before
        // the second add.
        ShadowLooper.idleMainLooper();
        time.setCurrentHour(6);
        time.setCurrentMinute(5);
        timers.findViewById(R.id.timer_add).performClick();

        // Finishing and reopening makes the list come from the saved timers rather than from the
        // first screen's adapter.
        timers.finish();
        timers = openTimers(main);
        ListView list = timers.findViewById(R.id.timer_list);
        // Items read as zero-padded hour and minute, two spaces, then the device name and button
        // label.
        assertEquals("22:15  TV: Power", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        // answerDialog(null) confirms the removal dialog with no text to enter.
        answerDialog(null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("06:05  Amp: On", list.getAdapter().getItem(0));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Sending the alarm's PendingIntent stands in for the alarm going off; idling the looper
        // lets the work it posts run.
        alarms.getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        assertTrue(requests.poll(10, TimeUnit.SECONDS).endsWith("&code=2080+2496+2912+10000"));
        // A second poll that times out shows the removed TV timer sent nothing.
        assertNull(requests.poll(1, TimeUnit.SECONDS));
    }

    /**
     * Both timers use the picker's default time; removing the device shown must drop TV's timer
     * while Amp's stays in the list.
     */
    @Test
    public void theTimersOfARemovedDeviceAreDroppedAndTheOthersStay() {
        saveDevices(device("TV", "", IRCodeFormat.PRONTO_HEX, "Power", TV_POWER),
                device("Amp", "", IRCodeFormat.PRONTO_HEX, "On", AMP_ON));
        MainTabbedActivity main = launch().get();
        TimerActivity timers = openTimers(main);
        timers.findViewById(R.id.timer_add).performClick();
        ((Spinner) timers.findViewById(R.id.timer_device)).setSelection(1);
        ShadowLooper.idleMainLooper();
        timers.findViewById(R.id.timer_add).performClick();
        timers.finish();

        openMenuEntry(main, REMOVE);
        answerDialog(null);
        ListView list = openTimers(main).findViewById(R.id.timer_list);

        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().endsWith("Amp: On"));
    }
}
