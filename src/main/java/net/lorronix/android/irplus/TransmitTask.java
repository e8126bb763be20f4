package net.lorronix.android.irplus;

import android.os.AsyncTask;

import java.util.List;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.userinterface.NamedCode;
import net.lorronix.android.irplus.userinterface.ViewUtils;

/**
 * Sends a button's code. A one-shot task sends once. Otherwise the task waits
 * BUTTON_REPEAT_FREQUENCY ms and, while the button is still held, sends the code again at that
 * interval until it is released or the task is stopped. params: Device, DButton.
 */
public class TransmitTask extends AsyncTask<Object, String, Void> {
    private final MainTabbedActivity activity;
    private final MainTabbedActivity.PressState pressState;
    private final boolean once;
    volatile boolean repeating = false;

    public TransmitTask(MainTabbedActivity activity, MainTabbedActivity.PressState pressState) {
        this(activity, pressState, false);
    }

    public TransmitTask(MainTabbedActivity activity, MainTabbedActivity.PressState pressState, boolean once) {
        this.activity = activity;
        this.pressState = pressState;
        this.once = once;
    }

    /**
     * Runs on the thread pool, so a held button does not hold up the app's other background
     * tasks, such as the requests the services send.
     */
    public TransmitTask execute(Device device, Object button) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, device, button);
        return this;
    }

    @Override
    protected Void doInBackground(Object... params) {
        Device device = (Device) params[0];
        DButton button = (DButton) params[1];
        if (once) {
            send(device, button);
            return null;
        }
        long interval = (Long) activity.settings.getValue("BUTTON_REPEAT_FREQUENCY", 500L);
        try {
            Thread.sleep(interval);
            while (pressState.pressed && !isCancelled()) {
                repeating = true;
                send(device, button);
                Thread.sleep(interval);
            }
        } catch (InterruptedException e) {
            // stopped by the release of the button
        }
        return null;
    }

    private void send(Device device, DButton button) {
        List<NamedCode> codes = IrTransmitter.toCodes(activity.userInterface.getDevices(), device, button);
        List<String> messages = IrTransmitter.sendCodes(activity.infraredService, codes);
        if ((Boolean) activity.settings.getValue("DEBUG_DISPLAY_IR_CODE", false)) {
            for (NamedCode code : codes) {
                messages.add(code.code);
            }
        }
        publishProgress(messages.toArray(new String[0]));
    }

    @Override
    protected void onProgressUpdate(String... messages) {
        if (messages.length > 0) {
            ViewUtils.showToast(activity, String.join("\n", messages));
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.taskQueue.tasks.remove(this);
    }
}
