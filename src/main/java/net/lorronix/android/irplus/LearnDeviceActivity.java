package net.lorronix.android.irplus;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Locale;

import net.lorronix.android.irplus.constants.AppFlavor;
import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.userinterface.ButtonLayoutBuilder;
import net.lorronix.android.irpluslan.R;

/**
 * Learns codes from a remote through the IR service, one button at a time, and returns them as a
 * new device. Learned pulses become Pronto codes; learned LG data keeps the form LgIrService sends.
 */
public class LearnDeviceActivity extends BaseActivity {
    /** Pronto's carrier clock period, in microseconds. */
    private static final double PRONTO_CLOCK = 0.241246;

    private final Device device = new Device();
    private TextView status;
    private EditText buttonName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_device);
        setTitle(R.string.add_device_learn);
        device.columns = 3;
        status = findViewById(R.id.learn_status);
        buttonName = findViewById(R.id.learn_button_name);
        if (!infraredService.supportsLearning) {
            status.setText(R.string.learn_not_supported);
            findViewById(R.id.learn_start).setEnabled(false);
            findViewById(R.id.learn_stop).setEnabled(false);
        }
        findViewById(R.id.learn_start).setOnClickListener(v -> infraredService.startLearning(this));
        findViewById(R.id.learn_stop).setOnClickListener(v -> infraredService.stopLearning(this));
        findViewById(R.id.learn_done).setOnClickListener(v -> {
            String name = ((EditText) findViewById(R.id.learn_device_name)).getText().toString().trim();
            device.deviceName = name.isEmpty() ? getString(R.string.learn_device_name) : name;
            setResult(RESULT_OK, new Intent().putExtra(AppFlavor.EXTRA_DEVICE, device));
            finish();
        });
    }

    /** A learned frame of pulse and space lengths in carrier cycles. */
    public void onLearnedPulses(int frequency, int[] frame) {
        StringBuilder code = new StringBuilder(String.format(Locale.ENGLISH, "0000 %04X 0000 %04X",
                Math.round(1000000 / (frequency * PRONTO_CLOCK)), frame.length / 2));
        for (int timing : frame) {
            code.append(String.format(Locale.ENGLISH, " %04X", timing));
        }
        addButton(IRCodeFormat.PRONTO_HEX, code.toString());
    }

    /** Learned LG data, kept as "deviceId:[b1, b2, ...]". */
    public void onLearnedData(int deviceId, byte[] data) {
        addButton(IRCodeFormat.UEI_LG_LEARNED, deviceId + ":" + Arrays.toString(data));
    }

    private void addButton(final IRCodeFormat format, final String code) {
        runOnUiThread(() -> {
            String label = buttonName.getText().toString().trim();
            DButton button = ButtonLayoutBuilder.newButton(
                    label.isEmpty() ? Integer.toString(device.buttons.size() + 1) : label, code);
            device.format = format;
            device.buttons.add(button);
            buttonName.setText("");
            status.setText(getString(R.string.learn_learned, button.buttonLabel));
        });
    }
}
