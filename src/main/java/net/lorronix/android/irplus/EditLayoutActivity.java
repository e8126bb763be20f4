package net.lorronix.android.irplus;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.util.ObjectSerializer;
import net.lorronix.android.irplus.userinterface.ButtonLayoutBuilder;
import net.lorronix.android.irplus.userinterface.ColorFormatter;
import net.lorronix.android.irplus.userinterface.LayoutResult;
import net.lorronix.android.irplus.userinterface.RangeInputFilter;
import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.irpluslan.R;

/**
 * Edits a copy of the device given as "DEVICE_TO_EDIT": a tap on a button edits it, a long press
 * drags it onto another's place, the menu edits the device's fields, adds a button, or (OK) puts
 * the device in place of the old one and saves the device file. Back discards the changes.
 */
public class EditLayoutActivity extends BaseActivity {
    private Device device;
    private String originalName;
    private ScrollView container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_layout);
        container = findViewById(R.id.edit_layout_container);
        device = copyOf((Device) getIntent().getSerializableExtra("DEVICE_TO_EDIT"));
        originalName = device.deviceName;
        setTitle(device.deviceName);
        rebuild();
    }

    /**
     * Edits stay off the shown device until OK, also where the intent hands over the object
     * itself rather than a parcelled copy (as Robolectric does).
     */
    private static Device copyOf(Device device) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(device);
            out.close();
            return (Device) ObjectSerializer.deserialize(bytes.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void rebuild() {
        container.removeAllViews();
        LayoutResult result = ButtonLayoutBuilder.buildButtonLayout(this, device, activityConfigurator, null,
                v -> editButton((DButton) v.getTag(R.id.DBUTTON_TRANSFER)));
        for (View view : result.buttonViews.values()) {
            ViewUtils.enableDrag(view, true);
            view.setOnDragListener(this::onButtonDrag);
        }
        container.addView(result.layout);
    }

    /** A button dropped on another takes its place; the ones between shift by one. */
    private boolean onButtonDrag(View target, DragEvent event) {
        if (event.getAction() == DragEvent.ACTION_DROP && event.getLocalState() instanceof View) {
            DButton dragged = (DButton) ((View) event.getLocalState()).getTag(R.id.DBUTTON_TRANSFER);
            int to = device.buttons.indexOf(target.getTag(R.id.DBUTTON_TRANSFER));
            device.buttons.remove(dragged);
            device.buttons.add(to, dragged);
            rebuild();
        }
        return true;
    }

    private static EditText field(LinearLayout form, int hint, String text, int inputType) {
        TextView label = new TextView(form.getContext());
        label.setText(hint);
        form.addView(label);
        EditText field = new EditText(form.getContext());
        field.setText(text);
        field.setInputType(inputType);
        form.addView(field);
        return field;
    }

    private static Spinner keySpinner(LinearLayout form, int hint, List<String> labels, String selected) {
        TextView label = new TextView(form.getContext());
        label.setText(hint);
        form.addView(label);
        Spinner spinner = new Spinner(form.getContext(), Spinner.MODE_DROPDOWN);
        ViewUtils.setSpinnerStrings(form.getContext(), spinner, labels);
        spinner.setSelection(Math.max(0, labels.indexOf(selected)));
        form.addView(spinner);
        return spinner;
    }

    private LinearLayout form() {
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = ViewUtils.dpToPx(16);
        form.setPadding(padding, 0, padding, 0);
        return form;
    }

    private void editButton(final DButton button) {
        LinearLayout form = form();
        final int text = InputType.TYPE_CLASS_TEXT;
        final int number = InputType.TYPE_CLASS_NUMBER;
        final EditText label = field(form, R.string.edit_button_label, button.buttonLabel, text);
        final EditText code = field(form, R.string.edit_code, button.infraredCode, text);
        final EditText labelColor = field(form, R.string.edit_label_color, ColorFormatter.toHexColor(button.labelColor), text);
        final EditText backgroundColor = field(form, R.string.edit_bg_color, ColorFormatter.toHexColor(button.backgroundColor), text);
        final EditText span = field(form, R.string.edit_span, Integer.toString(button.span), number);
        final EditText repeat = field(form, R.string.edit_repeat, Integer.toString(button.repeat), number);
        final EditText voice = field(form, R.string.edit_voice, button.voiceCommand, text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        new AlertDialog.Builder(this)
                .setTitle(button.buttonLabel)
                .setView(scroll)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    try {
                        button.labelColor = (int) Long.parseLong(labelColor.getText().toString().trim(), 16);
                        button.backgroundColor = (int) Long.parseLong(backgroundColor.getText().toString().trim(), 16);
                        button.span = Math.max(1, Integer.parseInt(span.getText().toString().trim()));
                        button.repeat = Integer.parseInt(repeat.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        ViewUtils.showToast(this, e.getLocalizedMessage());
                    }
                    button.buttonLabel = label.getText().toString();
                    button.infraredCode = code.getText().toString();
                    String command = voice.getText().toString().trim();
                    button.voiceCommand = command.isEmpty() ? null : command;
                    rebuild();
                })
                .setNeutralButton(R.string.edit_remove, (dialog, which) -> {
                    device.buttons.remove(button);
                    rebuild();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void editDevice() {
        LinearLayout form = form();
        final EditText name = field(form, R.string.learn_device_name, device.deviceName, InputType.TYPE_CLASS_TEXT);
        final EditText columns = field(form, R.string.edit_columns, Integer.toString(device.columns), InputType.TYPE_CLASS_NUMBER);
        columns.setFilters(new InputFilter[]{new RangeInputFilter("1", "12")});
        final List<String> labels = new ArrayList<>();
        labels.add("");
        for (DButton button : device.buttons) {
            labels.add(button.buttonLabel);
        }
        final Spinner volumeUp = keySpinner(form, R.string.edit_hw_volup, labels, device.hw_button_volup_label);
        final Spinner volumeDown = keySpinner(form, R.string.edit_hw_voldown, labels, device.hw_button_voldown_label);
        final Spinner power = keySpinner(form, R.string.edit_hw_power, labels, device.hw_button_power_label);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        new AlertDialog.Builder(this)
                .setTitle(R.string.edit_device)
                .setView(scroll)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    device.deviceName = name.getText().toString().trim();
                    if (!columns.getText().toString().isEmpty()) {
                        device.columns = Integer.parseInt(columns.getText().toString());
                    }
                    device.hw_button_volup_label = labels.get(volumeUp.getSelectedItemPosition());
                    device.hw_button_voldown_label = labels.get(volumeDown.getSelectedItemPosition());
                    device.hw_button_power_label = labels.get(power.getSelectedItemPosition());
                    setTitle(device.deviceName);
                    rebuild();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_layout_menu, menu);
        ViewUtils.setMenuIcons(this, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_bar_edit) {
            editDevice();
        } else if (item.getItemId() == R.id.action_bar_add) {
            DButton button = ButtonLayoutBuilder.newButton(getString(R.string.edit_new_button), "");
            device.buttons.add(button);
            rebuild();
            editButton(button);
        } else if (item.getItemId() == R.id.action_bar_ok) {
            int index = userInterface.getDevices().indexOf(userInterface.findDevice(originalName));
            userInterface.setDeviceAt(index, device);
            fileStore.saveDevices(userInterface.getDevices());
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
