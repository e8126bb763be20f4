package net.lorronix.android.irplus;

public class LearnDeviceActivity extends BaseActivity {
    public void onLearnedPulses(int frequency, int[] frame) {
    }

    public void onLearnedData(int deviceId, byte[] data) {
    }
}
