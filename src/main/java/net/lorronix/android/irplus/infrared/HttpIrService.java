/*
 * Sends IR codes to an HTTP encoder server. Timings are parsed, scaled, padded and encoded as a
 * query, then fetched by a background HttpRequestTask together with the code's frame count.
 * BaseIrService skips its per-code sleep for this class, so the delay value reaches that task
 * unchanged.
 */
package net.lorronix.android.irplus.infrared;

import android.content.Context;

import java.net.URL;
import java.util.Arrays;

import net.lorronix.android.irplus.loader.HttpRequestTask;
import net.lorronix.android.irplus.settings.SettingsStore;
import net.lorronix.android.irplus.util.ArrayUtils;
import net.lorronix.android.irpluslan.R;

public class HttpIrService extends BaseIrService {

    public HttpIrService(Context context) {
        this.context = context;
    }

    private void sendOverHttp(int freq, int[] pattern, int frameCount) {
        try {
            int[] padded = ArrayUtils.padPattern(pattern);
            String serverUrl = (String)SettingsStore.getInstance(context).getValue("HTTP_IR_ENCODER_SERVER", "http://127.0.0.1:8080");
            // Arrays.toString gives "[1, 2, 3]", which becomes "1+2+3", so the request reads
            // serverUrl?carrier=freq&code=1+2+3.
            String requestString = serverUrl + "?carrier=" + freq + "&code=" + Arrays.toString(padded).replace("[", "").replace("]", "").replace(", ", "+");
            URL url = new URL(requestString);

            new HttpRequestTask().execute(url, frameCount);
        } catch (Exception e) {
            // A malformed server setting ends here as a network error, not as a bad-code error.
            errors.add(context.getResources().getString(R.string.error_network_operation));
        }
    }

    @Override
    protected boolean sendCode(int frequency, String command, int frameCount) {
        try {
            if (super.sendCode(frequency, command, frameCount)) {
                return true;
            }

            int rawData[] = InfraredCodeConverter.parseRawTimings(command);
            int[] pattern = Arrays.copyOfRange(rawData, 1, rawData.length - 1);
            for (int i = 0; i < pattern.length; i++) {
                // Always scaled, unlike ConsumerIrService: a first value of 40000 gives factor 25.
                pattern[i] = pattern[i] * (1000000 / rawData[0]);
            }
            sendOverHttp(frequency, pattern, frameCount);
        } catch (Exception e) {
            errors.add(context.getResources().getString(R.string.error_bad_ir_code));
        }
        return true;
    }

}
