/*
 * Sends IR codes through the HTC native infrared library. The constructor loads the JNI library
 * and records whether the load succeeded. sendCode trims the parsed raw timings, wraps them in an
 * HtcIrData frame and hands it to the native transmitIR. Load and send problems are added to the
 * errors list instead of being thrown.
 */
package net.lorronix.android.irplus.infrared;

import android.content.Context;

import com.htc.htcircontrol.HtcIrData;

import java.util.Arrays;

import net.lorronix.android.irplus.util.ArrayUtils;
import net.lorronix.android.irpluslan.R;

public class HTCIRService extends BaseIrService {
    /* Native methods */

    public static native int transmitIR(HtcIrData input);

    boolean libraryLoaded = false;

    public HTCIRService(Context context) {
        this.context = context;
        try {
            System.loadLibrary("htcirinterface_jni");
            libraryLoaded = true;
        } catch (Exception ex) {
            this.errors.add(ex.getMessage());
        } catch (UnsatisfiedLinkError error) {
            this.errors.add(error.getMessage());
        }
    }

    @Override
    protected boolean sendCode(int frequency, String raw, int repeat) {
        try {
            if (super.sendCode(frequency, raw, repeat)) return true;
            // Returns false only when the library failed to load; every other path returns true.
            if (!this.libraryLoaded) return false;
            int[] rawInt = InfraredCodeConverter.parseRawTimings(raw);
            // The first and last parsed values are dropped, leaving only the on/off durations.
            int[] emulatedPattern = Arrays.copyOfRange(rawInt, 1, rawInt.length - 1);
            HtcIrData data = new HtcIrData(2, frequency, ArrayUtils.toHtcFrame(emulatedPattern));
            transmitIR(data);
        } catch (Exception exception) {
            this.errors.add(context.getResources().getString(R.string.error_no_infrared_emitter));
        } catch (UnsatisfiedLinkError error) {
            this.errors.add("UnsatisfiedLinkError/HTC-api not found! Use Stock-HTC or 4.4 CustomROM");
        }
        return true;
    }
}
