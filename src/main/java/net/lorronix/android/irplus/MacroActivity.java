package net.lorronix.android.irplus;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.userinterface.ButtonLayoutBuilder;
import net.lorronix.android.irpluslan.R;

/**
 * Builds macros: a name, then steps (a device's button and the delay before it). Macros are the
 * buttons of the macros device, kept first in the device list; tapping a listed macro removes it.
 */
public class MacroActivity extends BaseActivity {
    /** The macros device's name, which the tabs and the widget show as an icon. */
    static final String MACROS_DEVICE = "\uF0D0";

    private final List<String> steps = new ArrayList<>();
    private DeviceButtonSpinners picker;
    private ListView macroList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_macro);
        setTitle(R.string.macros);
        macroList = findViewById(R.id.macro_list);
        picker = new DeviceButtonSpinners(this, findViewById(R.id.macro_device), findViewById(R.id.macro_button),
                userInterface.getDevices());
        findViewById(R.id.macro_add_step).setOnClickListener(v -> addStep());
        findViewById(R.id.macro_save).setOnClickListener(v -> saveMacro());
        macroList.setOnItemClickListener((parent, view, position, id) -> removeMacro(position));
        showMacros();
    }

    private static List<String> macroLabels(Device macros) {
        List<String> labels = new ArrayList<>();
        for (DButton button : macros.buttons) {
            labels.add(button.buttonLabel);
        }
        return labels;
    }

    private Device macrosDevice() {
        return userInterface.findDevice(MACROS_DEVICE);
    }

    private void showMacros() {
        Device macros = macrosDevice();
        macroList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                macros == null ? new ArrayList<>() : macroLabels(macros)));
    }

    private void addStep() {
        if (picker.button() == null) {
            return;
        }
        String delay = ((EditText) findViewById(R.id.macro_delay)).getText().toString().trim();
        steps.add(IrTransmitter.macroStep(delay.isEmpty() ? 0 : Integer.parseInt(delay),
                picker.device().deviceName, picker.button().buttonLabel));
        ((TextView) findViewById(R.id.macro_steps)).setText(String.join("\n", steps));
    }

    private void saveMacro() {
        String name = ((EditText) findViewById(R.id.macro_name)).getText().toString().trim();
        if (name.isEmpty() || steps.isEmpty()) {
            return;
        }
        Device macros = macrosDevice();
        if (macros == null) {
            macros = new Device();
            macros.deviceName = MACROS_DEVICE;
            macros.columns = 2;
        }
        DButton button = ButtonLayoutBuilder.newButton(name, String.join(";", steps));
        button.isMacro = true;
        macros.buttons.add(button);
        userInterface.addAtFront(macros);
        fileStore.saveDevices(userInterface.getDevices());
        steps.clear();
        ((TextView) findViewById(R.id.macro_steps)).setText("");
        ((EditText) findViewById(R.id.macro_name)).setText("");
        showMacros();
    }

    private void removeMacro(final int position) {
        final Device macros = macrosDevice();
        new AlertDialog.Builder(this)
                .setTitle(macros.buttons.get(position).buttonLabel)
                .setMessage(R.string.macro_remove)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    macros.buttons.remove(position);
                    if (macros.buttons.isEmpty()) {
                        userInterface.remove(macros);
                    }
                    fileStore.saveDevices(userInterface.getDevices());
                    showMacros();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
