package com.htc.htcircontrol;

import java.io.Serializable;

/**
 * Stand-in for the HTC IR SDK's code record: a repeat count, a carrier frequency and a frame of
 * pulse lengths.
 */
public class HtcIrData implements Serializable {
    private final int repeatCount;
    private final int frequency;
    private final int[] frame;

    public HtcIrData(int repeatCount, int frequency, int[] frame) {
        if (frequency <= 0 || frame == null || frame.length == 0) {
            throw new IllegalArgumentException("bad frequency or frame");
        }
        this.repeatCount = repeatCount;
        this.frequency = frequency;
        this.frame = frame;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public int getFrequency() {
        return frequency;
    }

    public int[] getFrame() {
        return frame;
    }
}
