/*
 * On a background thread, reads the encoder's Bluetooth address from the settings, stops
 * discovery, and opens an RFCOMM socket to the serial-port service. It returns the socket's output
 * and input streams, in that order, and onPostExecute passes them to the callback on the UI
 * thread. Any exception yields null, and then the callback is not called.
 */
package net.lorronix.android.irplus.loader;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.AsyncTask;

import java.util.UUID;

import net.lorronix.android.irplus.settings.SettingsStore;

/**
 * Opens an RFCOMM serial-port socket to the Bluetooth IR encoder at BLUETOOTH_IR_BD_ADDR and hands
 * {outputStream, inputStream} to the callback. params: Context.
 */
public class BluetoothConnectTask extends AsyncTask<Context, Void, Object[]> {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Must be set before execute; when it is null, the streams are still opened but handed to no
     * one.
     */
    public TaskCallback callback;

    @SuppressLint("MissingPermission")
    @Override
    protected Object[] doInBackground(Context... params) {
        try {
            String address = (String) SettingsStore.getInstance(params[0]).getValue("BLUETOOTH_IR_BD_ADDR", "00:00:00:00:00:00");
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Discovery is cancelled before connecting because a running scan slows a Bluetooth
            // connection.
            adapter.cancelDiscovery();
            BluetoothSocket socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SERIAL_PORT);
            // connect blocks until the link is up or fails, which is why this runs in
            // doInBackground.
            socket.connect();
            return new Object[]{socket.getOutputStream(), socket.getInputStream()};
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object[] streams) {
        if (streams != null && callback != null) {
            callback.onResult(streams);
        }
    }
}
