package net.lorronix.android.irplus.infrared;

import android.content.Context;
import android.os.SystemClock;
import android.os.Vibrator;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import net.lorronix.android.irplus.LearnDeviceActivity;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.loader.LoggingWebSocketClient;
import net.lorronix.android.irplus.settings.SettingsStore;
import net.lorronix.android.irplus.userinterface.NamedCode;
import net.lorronix.android.irplus.userinterface.SoundPlayer;
import net.lorronix.android.irpluslan.R;

/**
 * Base implementation for all Infrared services
 */
public abstract class BaseIrService {

    /**
     * The Android context
     */
    Context context = null;

    /**
     * Vibrator to trigger vibration feedback after sending commands, may be
     * NULL
     *
     * @see getVibrator()
     */
    Vibrator vibrator = null;

    /**
     * Mutable list where errors are added
     */
    List<String> errors = new ArrayList<>();

    /**
     * Sound player to trigger audio feedback after sending commands
     */
    SoundPlayer soundPlayer = new SoundPlayer();

    /**
     * Flag to suppress audio feedback for this service
     */
    boolean suppressAudio = false;

    /**
     * Lazy getter for vibrator
     *
     * @return the system's vibrator or NULL
     */
    private Vibrator getVibrator() {
        // Lazy lookup; the system service may be null, and vibrateFeedback would then throw.
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        return vibrator;
    }

    /**
     * Play sound feedback on send
     */
    private void playFeedbackSound() {
        boolean audioEnabled = (Boolean)SettingsStore.getInstance(context).getValue("AUDIO_FEEDBACK_ONSEND", false);
        if (!suppressAudio && audioEnabled) {
            soundPlayer.play(context, R.raw.keypressstandard);
        }
    }

    /**
     * Vibrate for feedback on send
     */
    private void vibrateFeedback() {
        int vibrationLength = (Integer)SettingsStore.getInstance(context).getValue("VIBRATION_LENGTH", 50);
        if (vibrationLength > 0 && getVibrator().hasVibrator()) {
            // The stored length is doubled: a setting of 50 vibrates for 100 ms.
            getVibrator().vibrate(vibrationLength*2);
        }
    }

    /**
     * Default implementation to send commands
     *
     * @param command list of named commands
     * @return list of errors encountered
     */
    public List<String> sendCommands(List<NamedCode> command) {
        // The same errors list is reused and returned, so callers see it change on later calls.
        errors.clear();

        for (NamedCode c : command) {
            // For HTTP the delay value is the frame count, so no sleep is made.
            if(!(this instanceof HttpIrService))
            {
                // For the other services the delay is in milliseconds, and the thread blocks for
                // it.
                SystemClock.sleep(c.delay);
            }

            sendCode(c.frequency, c.code, c.delay);
            vibrateFeedback();
            playFeedbackSound();
        }

        return errors;
    }

    /**
     * Internal helper for launching command tasks
     *
     * @param frequency the frequency of the command
     * @param command   the command string
     * @param frameCount the delay value of the code
     * @return TRUE if the command was handled here
     */
    protected boolean sendCode(int frequency, String command, int frameCount) {
        // Prefix dispatch for non-IR formats; true means the subclass must not send the code as
        // IR.
        if (command.startsWith(IRCodeFormat.HTTP_GET.name())) {
            try {
                // replaceAll takes a regex; the enum name is used as the pattern and every
                // occurrence is removed.
                IrCommandLauncher.launch(context, command.replaceAll(IRCodeFormat.HTTP_GET.name(), ""));
            } catch (Exception e) {
                errors.add(context.getResources().getString(R.string.error_network_operation));
            }

            return true;
        } else if (command.startsWith(IRCodeFormat.WEBSOCKET.name())) {
            try {
                // Expected layout: WEBSOCKET;payload;uri. The client is reused while it is open to
                // that uri; a closed client can't connect again, so a new one replaces it.
                String[] parts = command.split(";");
                URI uri = new URI(parts[2]);

                if(webSocketClient==null || !webSocketClient.isOpen() || !uri.equals(webSocketClient.getURI()))
                {
                    if(webSocketClient!=null)
                        webSocketClient.close();
                    webSocketClient = new LoggingWebSocketClient(uri);
                }

                if(!webSocketClient.isOpen())
                {
                    // Waits until the socket is open, so the first command is sent too.
                    webSocketClient.connectBlocking();
                }

                webSocketClient.send(parts[1]);
            } catch (Exception e) {
                errors.add(context.getResources().getString(R.string.error_network_operation));
            }

            return true;
        }
        else if (command.startsWith(IRCodeFormat.ADB_EVENT.name())) {
            try {
                // Expected layout: prefix;arg1;arg2. The last argument tells a plain event from a
                // sendevent.
                String[] parts = command.split(";");

                AdbConnectionManager adbmgr = AdbConnectionManager.getInstance(context);
                adbmgr.sendAdbCommand(parts[1], parts[2], false);
            }
            catch (Exception e) {
                errors.add(context.getResources().getString(R.string.error_network_operation));
            }

            return true;
        }
        else if (command.startsWith(IRCodeFormat.ADB_SENDEVENT.name())) {
            try {
                String[] parts = command.split(";");

                AdbConnectionManager adbmgr = AdbConnectionManager.getInstance(context);
                adbmgr.sendAdbCommand(parts[1], parts[2], true);
            }
            catch (Exception e) {
                errors.add(context.getResources().getString(R.string.error_network_operation));
            }

            return true;
        }else{
            return false;
        }
    }

    LoggingWebSocketClient webSocketClient;

    /**
     * Starts learning; does nothing by default
     */
    public void startLearning(LearnDeviceActivity activity) {
    }

    /**
     * Stops learning; does nothing by default
     */
    public void stopLearning(LearnDeviceActivity activity) {
    }

    public boolean supportsLearning = false;
}
