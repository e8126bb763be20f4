/*
 * Sends and learns IR codes through the HTC IR API wrapped by HtcConsumerIrManager. A send parses
 * the timings and hands the pattern to a short-lived thread, which posts it to the manager's
 * main-looper handler. Learning stores the activity and starts a capture; the manager's handler
 * later calls stopLearning, which passes any captured frame to that activity.
 */
package net.lorronix.android.irplus.infrared;

import android.content.Context;

import com.htc.htcircontrol.HtcIrData;

import java.util.Arrays;

import net.lorronix.android.irplus.LearnDeviceActivity;
import net.lorronix.android.irplus.util.ArrayUtils;

public class HtcLearningIrService extends BaseIrService {

    private HtcConsumerIrManager irManager;

    /**
     * currently active learning activity, necessary to pass learning data
     */
    public LearnDeviceActivity activity;

    /**
     * status text updated on errors/on successful capture
     */
    public String status;

    public HtcLearningIrService(Context context) {
        this.context = context;
        supportsLearning = true;
        try {
            // The manager keeps this service as its owner, reads its context, and writes status
            // and learned data back into it, so context must already be set.
            irManager = new HtcConsumerIrManager(this);
            irManager.start();
        } catch (Exception e) {
            errors.add("Error while initializing IR API: " + e.getMessage());
            // without the IR API there is nothing to learn with
            supportsLearning = false;
        }
    }

    @Override
    protected boolean sendCode(final int frequency, String command, int flags) {
        try {
            if (super.sendCode(frequency, command, flags)) {
                return true;
            }

            int rawData[] = InfraredCodeConverter.parseRawTimings(command);
            final int[] pattern = Arrays.copyOfRange(rawData, 1, rawData.length - 1);

            // The transmit runs on its own thread and adds failures to errors later, possibly
            // after sendCommands has already returned the list. No scaling to microseconds is
            // applied to this pattern.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        irManager.transmit(frequency, ArrayUtils.padPattern(pattern));
                        Thread.sleep(500);
                    } catch (Exception e) {
                        errors.add("Error while sending IR code: " + e.getMessage());
                    }
                }
            }).start();
        } catch (Exception e) {
            errors.add("Error while sending IR code: " + e.getMessage());
        }
        return true;
    }

    @Override
    public void startLearning(LearnDeviceActivity activity) {
        this.activity = activity;
        irManager.learnIr(60);
    }

    @Override
    public void stopLearning(LearnDeviceActivity activity) {
        this.activity = activity;
        if (irManager != null) {
            irManager.cancelIrCommand();
            // Clearing lastResult after delivery keeps the same frame from reaching the activity
            // twice.
            HtcIrData lastResult = irManager.lastResult;
            if (lastResult != null) {
                activity.onLearnedPulses(lastResult.getFrequency(), irManager.lastResult.getFrame());
                irManager.lastResult = null;
            }
        }
    }
}
