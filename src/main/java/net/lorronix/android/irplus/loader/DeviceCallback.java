package net.lorronix.android.irplus.loader;

import net.lorronix.android.irplus.entities.Device;

public interface DeviceCallback {
    /**
     * Called with null when no device could be loaded.
     */
    void onDeviceLoaded(Device device);
}
