/*
 * Receives a task's result; BluetoothConnectTask passes its stream pair through it.
 */
package net.lorronix.android.irplus.loader;

public interface TaskCallback {
    void onResult(Object result);
}
