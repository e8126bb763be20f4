/*
 * Sends IR codes to an external blaster over a Bluetooth stream pair. BluetoothConnectTask opens
 * the streams asynchronously and hands them back through onResult. sendCode converts a raw code to
 * microsecond timings, caps each at 65534, appends 65535 as an end marker and passes the bytes to
 * sendBytes. sendBytes writes only after the device has answered the previous write. Failures
 * clear the streams and are reported through the errors list.
 */
package net.lorronix.android.irplus.infrared;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;

import net.lorronix.android.irplus.loader.BluetoothConnectTask;
import net.lorronix.android.irplus.loader.TaskCallback;
import net.lorronix.android.irplus.util.ArrayUtils;
import net.lorronix.android.irpluslan.R;

public class BluetoothInfraredService extends BaseIrService implements TaskCallback {
    private OutputStream outputStream;
    private InputStream inputStream;
    /**
     * True from a write until a reply byte is read; while it is true, further codes are not
     * written.
     */
    boolean connected = false;

    public BluetoothInfraredService(Context context) {
        this.context = context;
        if (outputStream == null) {
            connect();
        }
    }

    private void connect() {
        try {
            BluetoothConnectTask connectTask = new BluetoothConnectTask();
            connectTask.callback = this;
            // The task runs asynchronously, so the streams stay null until onResult is called.
            connectTask.execute(context);
        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }
    }

    private void sendBytes(byte[] pattern) {
        try {
            if (outputStream == null || inputStream == null) connect();
            // Any byte from the device counts as the reply to the last write; reading one byte
            // re-enables writing.
            if (inputStream.available() > 0) {
                inputStream.read();
                connected = false;
            }
            if (!connected) {
                outputStream.write(pattern);
                connected = true;
            }
        } catch (Exception e) {
            // Clearing the streams makes the next send call connect() again.
            outputStream = null;
            inputStream = null;
            errors.add(context.getResources().getString(R.string.error_network_operation));
        }
    }

    @Override
    public void onResult(Object result) {
        // The task's result is an array holding the output stream at index 0 and the input stream
        // at index 1.
        Object[] streams = (Object[]) result;
        outputStream = (OutputStream) streams[0];
        inputStream = (InputStream) streams[1];
        errors.add("Connected to Bluetooth.");
    }

    @Override
    protected boolean sendCode(int frequency, String raw, int repeat) {
        try {
            if (super.sendCode(frequency, raw, repeat)) return true;
            String formatted = InfraredCodeConverter.formatTimings(raw, " ", true, true);
            // -1 is appended as the end marker and mapped to 65535 below.
            formatted += " -1 ";
            int[] microseconds = ArrayUtils.parseIntArray(formatted, " ");
            for (int i = 0; i < microseconds.length; i++) {
                // Values of 65535 and above are capped at 65534 so that 65535 is kept only for the
                // end marker; for example, 70000 becomes 65534.
                if (microseconds[i] >= 65535) microseconds[i] = 65534;
                if (microseconds[i] == -1) microseconds[i] = 65535;
            }
            sendBytes(ArrayUtils.toByteArray(microseconds));
        } catch (Exception exception) {
            this.errors.add(context.getResources().getString(R.string.error_bad_ir_code));
        }
        return true;
    }
}
