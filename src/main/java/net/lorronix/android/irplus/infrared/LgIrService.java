/*
 * Sends and learns IR codes on listed LG models through the LG IRBlaster library, with Android's
 * ConsumerIrManager as the preferred sender when it reports an emitter. Learned codes come back
 * through the IRBlaster callback, which reads the learned bytes and device id and hands them to
 * the activity stored by startLearning or stopLearning. sendCode replays such learned codes from a
 * text form and sends all other codes as scaled timings.
 */
package net.lorronix.android.irplus.infrared;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;

import com.lge.hardware.IRBlaster.IRBlaster;
import com.lge.hardware.IRBlaster.IRBlasterCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.lorronix.android.irplus.LearnDeviceActivity;
import net.lorronix.android.irpluslan.R;

public class LgIrService extends BaseIrService {

    private IRBlaster irBlaster;

    private ConsumerIrManager consumerIRManager;

    /**
     * currently active learning activity, necessary to pass learning data
     */
    private LearnDeviceActivity learnActivity;

    public LgIrService(Context context) {
        this.context = context;
        supportsLearning = true;

        try {
            irBlaster = IRBlaster.getIRBlaster(context, new IRBlasterCallback() {

                @Override
                public void newDeviceId(int deviceId) {
                }

                @Override
                public void learnIRCompleted(int result) {
                    // Uses learnActivity as set by startLearning, so learning must be started
                    // through this service for the result to reach an activity.
                    byte[] data = irBlaster.getLearnedData().Data;
                    int deviceId = irBlaster.getLearnedData().Id;
                    learnActivity.onLearnedData(deviceId, data);
                }

                @Override
                public void failure(int errorCode) {
                }

                @Override
                public void IRBlasterReady() {
                }
            });
        } catch (Exception e) {
            errors.add(context.getResources().getString(R.string.error_external_lib) + ":" + e.getMessage());
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Only set on KitKat or later; below that it stays null, and timing sends end in
                // the catch of sendCode.
                consumerIRManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            }
        } catch (Exception e) {
            errors.add(context.getResources().getString(R.string.error_external_lib) + ":" + e.getMessage());
        }
    }

    /**
     * Builds a new list on each call; IrServiceFactory checks whether the uppercased model
     * contains any entry, so entries are matched as substrings.
     */
    public static List<String> getLgModels() {
        List<String> models = new ArrayList<>();

        Collections.addAll(models, "D800", "D801", "D802", "D805", "F320", "LS980");

        Collections.addAll(models, "D838", "F350");

        Collections.addAll(models, "AS985", "AS990", "D850", "D851", "D852", "D855", "F400", "US990", "VS985");

        Collections.addAll(models, "F460", "F410", "F490", "LS990", "D859", "D858");

        Collections.addAll(models, "D722", "D724");

        Collections.addAll(models, "AS986", "AS811", "AS991", "H815", "H818", "H819", "H811", "H812", "H810", "LS991", "F500", "VS986", "LS885", "US991");

        Collections.addAll(models, "F600", "H900", "H901", "H960", "H961", "H962", "H968", "VS990");

        Collections.addAll(models, "F800", "H910", "H915", "H918", "H990", "LS997", "US996", "VS995");

        Collections.addAll(models, "AS995", "F510K", "F510L", "F510S", "H950", "H955", "LS996", "US995", "H959");

        Collections.addAll(models, "H820", "H830", "H840", "H848", "H850", "H860", "VS987", "LS992");

        Collections.addAll(models, "V496");

        return models;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected boolean sendCode(int freq, String command, int frameCount) {

        try {
            if (super.sendCode(freq, command, frameCount)) {
                return true;
            }

            if (command.startsWith("UEI_LG_LEARNED")) {
                // Expected layout is UEI_LG_LEARNED:id:[b1, b2, ...]; for UEI_LG_LEARNED:5:[1, -2,
                // 3] the device id is 5 and the bytes are 1, -2 and 3.
                String[] split = command.split(":");

                int lgDeviceId = Integer.parseInt(split[1]);

                String[] commandValues = split[2].replace("[", "").replace("]", "").split(", ");
                byte[] byteArray = new byte[commandValues.length];
                for (int i = 0; i < commandValues.length; i++) {
                    // Each value must fit a signed byte, -128 to 127; anything else throws, and
                    // its message is added to errors.
                    byteArray[i] = Byte.parseByte(commandValues[i]);
                }

                irBlaster.sendIrWithLearnedData(byteArray, lgDeviceId, 200, true);
            } else {
                int rawData[] = InfraredCodeConverter.parseRawTimings(command);
                // Drops the first and last parsed values and scales the rest by 1000000 divided by
                // the first, using integer division: a first value of 40000 gives factor 25.
                int[] pattern = Arrays.copyOfRange(rawData, 1, rawData.length - 1);
                for (int x = 0; x < pattern.length; x++) {
                    pattern[x] = pattern[x] * (1000000 / rawData[0]);
                }
                // The IRBlaster pattern sender is used only when ConsumerIrManager reports no
                // emitter.
                if (!consumerIRManager.hasIrEmitter()) {
                    irBlaster.sendIRPattern(freq, pattern);
                } else {
                    consumerIRManager.transmit(freq, pattern);
                }
            }
        } catch (Exception e) {
            // Unlike the other services, the raw exception message is recorded instead of a
            // resource string.
            errors.add(e.getMessage());
        }
        return true;
    }

    @Override
    public void startLearning(LearnDeviceActivity activity) {
        // Stored before learning starts so the completion callback can find the activity.
        learnActivity = activity;
        try {
            irBlaster.startIrLearning();
        } catch (Exception e) {
            errors.add(e.getMessage());
        }
    }

    @Override
    public void stopLearning(LearnDeviceActivity activity) {
        learnActivity = activity;
        try {
            irBlaster.stopIrLearning();
        } catch (Exception e) {
            errors.add(e.getMessage());
        }
    }
}
