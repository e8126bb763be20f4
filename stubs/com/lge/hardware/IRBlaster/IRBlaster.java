package com.lge.hardware.IRBlaster;

import android.content.Context;

/**
 * Stand-in for the LG IR SDK's blaster, a device that is not here. Learning completes at once with
 * the code held in {@link #learnable} (the code pointed at the phone), or fails when there is
 * none. What is sent is kept in {@link #lastSentData} and {@link #lastSentPattern}.
 */
public class IRBlaster {
    public static LearnedIrData learnable;
    public static byte[] lastSentData;
    public static int[] lastSentPattern;

    private final IRBlasterCallback callback;
    private LearnedIrData learnedData;

    private IRBlaster(IRBlasterCallback callback) {
        this.callback = callback;
    }

    public static IRBlaster getIRBlaster(Context context, IRBlasterCallback callback) {
        IRBlaster blaster = new IRBlaster(callback);
        callback.IRBlasterReady();
        return blaster;
    }

    public LearnedIrData getLearnedData() {
        return learnedData;
    }

    public int startIrLearning() {
        if (learnable == null) {
            callback.failure(-1);
            return -1;
        }
        learnedData = learnable;
        callback.learnIRCompleted(0);
        return 0;
    }

    public int stopIrLearning() {
        return 0;
    }

    public int sendIrWithLearnedData(byte[] data, int deviceId, int duration, boolean repeat) {
        lastSentData = data;
        return 0;
    }

    public int sendIRPattern(int frequency, int[] pattern) {
        lastSentPattern = pattern;
        return 0;
    }
}
