/*
 * Sends IR codes through Android's ConsumerIrManager. Network-style codes go to the base class
 * first; the rest are parsed into timings, optionally scaled, optionally given a trailer, and then
 * transmitted. The constructor decides once whether an emitter exists, and sendCode reports a
 * missing emitter or any parse or transmit failure through the shared errors list.
 */
package net.lorronix.android.irplus.infrared;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;

import java.util.Arrays;

import net.lorronix.android.irplus.util.ArrayUtils;
import net.lorronix.android.irpluslan.R;

/**
 * IRService that relies on the ConsumerIRService.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class ConsumerIrService extends BaseIrService {

    private ConsumerIrManager consumerIrManager = null;

    public boolean hasEmitter = false;

    private boolean scaleToMicros = false;

    private boolean useCompensation = false;

    public ConsumerIrService(Context context, boolean scaleToMicros) {
        this(context, scaleToMicros, false);
    }

    public ConsumerIrService(Context context, boolean scaleMicros, boolean withCompensation) {
        this.context = context;
        this.scaleToMicros = scaleMicros;
        this.useCompensation = withCompensation;

        try {
            // Any exception here is swallowed and hasEmitter stays false, so every later timing
            // send only reports the missing emitter.
            consumerIrManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            if (consumerIrManager == null)
                hasEmitter = false;
            else
                hasEmitter = consumerIrManager.hasIrEmitter();
        } catch (Exception ex) {
        }
    }

    @Override
    protected boolean sendCode(int freq, String command, int frameCount) {

        try {
            if (super.sendCode(freq, command, frameCount)) {
                return true;
            }

            if (hasEmitter) {
				int rawData[] = InfraredCodeConverter.parseRawTimings(command);
				// Drops the first and last parsed values, so a 6-value array yields its indexes 1
				// to 4; with fewer than two values this throws and ends in the bad-code error.
				int[] pattern = Arrays.copyOfRange(rawData, 1, rawData.length - 1);
                if (scaleToMicros) {
				// Multiplies each value by 1000000 divided by the first value, using integer
				// division: a first value of 40000 gives factor 25, so 12 becomes 300. A zero
				// first value throws and ends in the bad-code error.
				for (int x = 0; x < pattern.length; x++)
					pattern[x] = pattern[x] * (1000000 / rawData[0]);
                }
                int[] compensated = pattern;
                if (useCompensation) {
                    // append trailing values to the pattern
                    compensated = ArrayUtils.appendTrailer(pattern, new int[]{10000, 1, 10000, 1});
                }
                consumerIrManager.transmit(freq, compensated);
            }
            else {
                errors.add(context.getResources().getString(R.string.error_no_infrared_emitter));
            }
        } catch (Exception e) {
            errors.add(context.getResources().getString(R.string.error_bad_ir_code));
        }

        return true;
    }

}
