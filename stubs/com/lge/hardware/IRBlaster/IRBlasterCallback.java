package com.lge.hardware.IRBlaster;

/**
 * Stand-in for the LG IR SDK's callback interface.
 */
public interface IRBlasterCallback {
    void newDeviceId(int deviceId);

    void learnIRCompleted(int result);

    void failure(int errorCode);

    void IRBlasterReady();
}
