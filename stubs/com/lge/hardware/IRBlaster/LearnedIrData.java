package com.lge.hardware.IRBlaster;

/**
 * Stand-in for the LG IR SDK's learned code: the device id and the code's bytes.
 */
public class LearnedIrData {
    public int Id;
    public byte[] Data;

    public LearnedIrData(int id, byte[] data) {
        Id = id;
        Data = data;
    }
}
