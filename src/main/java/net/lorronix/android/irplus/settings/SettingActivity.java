/*
 * Builds the settings screen from the shared SettingsStore and writes the user's choices back when
 * the screen is left. onCreate reads each stored value into its widget and turns stored
 * orientation constants into spinner positions. It then wires the server row to a MetadataEditor
 * dialog and calls hideUnsupportedSettings, which hides rows by the app_name string resource and
 * fills the Bluetooth spinner for the network flavor. The dialog answers through
 * onInputDialogResult under the "SERVERINPUT" id. Back press and the home button both call
 * saveSettings, which reads every widget, raises change flags on the store and persists the whole
 * map through fileStore.
 */
package net.lorronix.android.irplus.settings;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lorronix.android.irplus.dialogs.DialogResultListener;
import net.lorronix.android.irplus.dialogs.MetadataEditor;
import net.lorronix.android.irplus.constants.AppFlavor;
import net.lorronix.android.irplus.theme.ThemeManager;
import net.lorronix.android.irplus.language.LanguageUtils;
import net.lorronix.android.irplus.userinterface.KeyValue;
import net.lorronix.android.irplus.userinterface.StringIds;
import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.irplus.BaseActivity;
import net.lorronix.android.irpluslan.R;

/**
 * Acts as the DialogResultListener for the MetadataEditor it opens, so the server URL typed there
 * comes back through onInputDialogResult.
 */
public class SettingActivity extends BaseActivity implements DialogResultListener {

    /**
     * Opens the editor with the field's current text as the starting value; the answer arrives
     * later in onInputDialogResult under the id SERVERINPUT, not as a return value here.
     */
    private void openServerInputDialog(TextView textView, View v) {
        new MetadataEditor(this, "SERVERINPUT", "Server URL", "", textView.getText().toString());
    }

    /**
     * Looks views up in the inflated layout, so it can only run after setContentView; onCreate
     * calls it last, once every widget already holds its loaded value. The MissingPermission
     * suppression covers the bonded-device, name and address calls below.
     */
    @SuppressLint("MissingPermission")
    private void hideUnsupportedSettings() {
        CheckBox pulse = ViewUtils.findActivityView(this, R.id.setting_checkbox_pulseir);
        View pulseDiv = ViewUtils.findActivityView(this, R.id.setting_checkbox_pulseir_div);

        LinearLayout serverGroup = ViewUtils.findActivityView(this, R.id.settings_server_group);
        View serverGroupDivider = ViewUtils.findActivityView(this, R.id.settings_server_group_divider);

        LinearLayout btGroup = ViewUtils.findActivityView(this, R.id.settings_bluetooth_group);
        View btGroupDivider = ViewUtils.findActivityView(this, R.id.settings_bluetooth_group_divider);

        // Only the network flavor gets a Bluetooth device list; the spinner always starts with a
        // Disabled entry, so position 0 means no device.
        if (getApplicationContext().getResources().getString(R.string.app_name).equals(AppFlavor.APP_NAME_NETWORK)) {
            String existingBdAddr = (String) SettingsStore.getInstance(this).getValue("BLUETOOTH_IR_BD_ADDR", "00:00:00:00:00:00");
            Spinner spinner = findViewById(R.id.settings_bluetooth_spinner);
            BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
            // populate the bluetooth devices
            List<KeyValue> spinnerList = new ArrayList<>();
            spinnerList.add(new KeyValue("Disabled", "00:00:00:00:00:00"));
            // Stays 0, the Disabled entry, when there is no adapter or no bonded device matches
            // the stored address.
            int selIndex = 0;

            if (mBtAdapter != null) {
                for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
                    String name = device.getName();
                    String mac = device.getAddress();
                    // The label keeps the address from index 9 on: for AA:BB:CC:DD:EE:FF that is
                    // DD:EE:FF, giving a label such as "Remote ~DD:EE:FF", while the full address
                    // stays the value that saveSettings stores.
                    spinnerList.add(new KeyValue(name + " ~" + mac.substring(9, mac.length()), mac));
                }
                // Compares case-insensitively, so a stored address still selects its device when
                // the adapter reports it in another case; if several entries match, the last one
                // wins.
                for (KeyValue pair : spinnerList) {
                    if (pair.getValue().toLowerCase().equals(existingBdAddr.toLowerCase())) {
                        selIndex = spinnerList.indexOf(pair);
                    }
                }
            }

            ViewUtils.setSpinnerItems(this, spinner, spinnerList);
            spinner.setSelection(selIndex);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                @SuppressLint("SetTextI18n") //this just sets the default uri
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position != 0) {
                        TextView textView = findViewById(R.id.settings_server_text);
                        textView.setText("http://127.0.0.1:8080");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        // This block only repeats what the else branch below already hides for every flavor other
        // than the network one.
        if (getApplicationContext().getResources().getString(R.string.app_name).equals(AppFlavor.APP_NAME_INTEGRATED)) {
            serverGroup.setVisibility(View.GONE);
            serverGroupDivider.setVisibility(View.GONE);
            btGroup.setVisibility(View.GONE);
            btGroupDivider.setVisibility(View.GONE);
        }

        // the network flavor hides pulse mode, the others hide http and bluetooth settings
        if (getApplicationContext().getResources().getString(R.string.app_name).equals(AppFlavor.APP_NAME_NETWORK)) {
            pulse.setVisibility(View.GONE);
            pulseDiv.setVisibility(View.GONE);
        } else {
            serverGroup.setVisibility(View.GONE);
            serverGroupDivider.setVisibility(View.GONE);
            btGroup.setVisibility(View.GONE);
            btGroupDivider.setVisibility(View.GONE);
        }

        // the audio flavor
        if (getApplicationContext().getResources().getString(R.string.app_name).equals(AppFlavor.APP_NAME_AUDIO)) {
            pulse.setVisibility(View.GONE);
            pulseDiv.setVisibility(View.GONE);
        }

        // not the audio flavor
        if (!getApplicationContext().getResources().getString(R.string.app_name).equals(AppFlavor.APP_NAME_AUDIO)) {
            TextView ledIcon = findViewById(R.id.settings_led_type_icon);
            View ledDiv = findViewById(R.id.settings_led_type_divider);
            Spinner spinner = findViewById(R.id.settings_led_type_spinner);

            ledDiv.setVisibility(View.GONE);
            ledIcon.setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
        }

        // hide notification setting below API 16
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            View notiCheckbox = ViewUtils.findActivityView(this, R.id.setting_checkbox_notification);
            View notiCheckboxDiv = ViewUtils.findActivityView(this, R.id.setting_checkbox_notification_div);

            notiCheckbox.setVisibility(View.GONE);
            notiCheckboxDiv.setVisibility(View.GONE);
        }
    }

    /**
     * Reads every widget and puts its value into settings, then saves the whole map once at the
     * end; hidden rows are read too, so they re-save what onCreate loaded into them. Change flags
     * (restart, language, Bluetooth, wake on move, split landscape) are raised only when a value
     * differs from the stored one.
     */
    public void saveSettings() {
        // Theme
        Spinner spinnerTheme = findViewById(R.id.settings_theme_spinner);
        String selectedTheme = spinnerTheme.getSelectedItem().toString();
        // A missing THEME_SELECTION is compared with the current theme's name, so leaving the
        // spinner untouched does not ask for a restart.
        String existingTheme = (String) settings.getValue("THEME_SELECTION", ThemeManager.getInstance().getCurrentTheme().name);

        if (!selectedTheme.equals(existingTheme)) {
            settings.putValue("THEME_SELECTION", selectedTheme);
            settings.setRestartRequired(true);
        }

        // language
        Spinner spinnerLanguage = findViewById(R.id.settings_language_spinner);
        String selectedLanguage = spinnerLanguage.getSelectedItem().toString();
        // The display name is turned back into a language code; a null code stands for the System
        // entry and is stored as null.
        selectedLanguage = LanguageUtils.toLanguageCode(selectedLanguage);

        String existingLanguage = (String) settings.getValue("LANGUAGE_SETTING", null);
        // These three checks raise the language flag only on a real change: clearing a code,
        // setting one where none was, or replacing one with a different code; null to null and
        // equal codes change nothing.
        if (selectedLanguage == null && existingLanguage != null) {
            settings.putValue("LANGUAGE_SETTING", null);
            settings.setLanguageChanged(true);
        }
        if (selectedLanguage != null && existingLanguage == null) {
            settings.putValue("LANGUAGE_SETTING", selectedLanguage);
            settings.setLanguageChanged(true);
        }
        if (selectedLanguage != null && existingLanguage != null && !selectedLanguage.equals(existingLanguage)) {
            settings.putValue("LANGUAGE_SETTING", selectedLanguage);
            settings.setLanguageChanged(true);
        }

        // led type
        Spinner spinnerLedType = findViewById(R.id.settings_led_type_spinner);
        int pos = spinnerLedType.getSelectedItemPosition();
        // Stores the spinner position itself, 0 for dual and 1 for single, which onCreate passes
        // straight back to setSelection.
        settings.putValue("IRBLASTER_LED_TYPE", pos);

        // screen orientation
        Spinner spinnerOrientation = findViewById(R.id.settings_orientation_spinner);
        pos = spinnerOrientation.getSelectedItemPosition();
        // Maps positions 0 to 4 onto ActivityInfo constants in the order onCreate lists them, e.g.
        // position 2 becomes SCREEN_ORIENTATION_LANDSCAPE; any other position, including -1 for no
        // selection, falls back to unspecified.
        if (pos == 0) {
            pos = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } else if (pos == 1) {
            pos = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (pos == 2) {
            pos = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (pos == 3) {
            pos = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        } else if (pos == 4) {
            pos = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else {
            pos = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }

        settings.putValue("SCREEN_ORIENTATION_SETTING", pos);
        // HTTP_IR config
        TextView httpIr = findViewById(R.id.settings_server_text);
        // The server text is saved in every flavor, also where its row is hidden.
        SettingsStore.getInstance(this).putValue(
                "HTTP_IR_ENCODER_SERVER",
                httpIr.getText().toString());

        // bluetooth
        Spinner spinnerBt = findViewById(R.id.settings_bluetooth_spinner);
        KeyValue bdaddr = (KeyValue) spinnerBt.getSelectedItem();
        String existingBdAddr = (String) SettingsStore.getInstance(this).getValue("BLUETOOTH_IR_BD_ADDR", "00:00:00:00:00:00");
        // In flavors other than network the spinner is never filled, so its selected item is null
        // and the stored address stays as it is; otherwise the flag is raised only when the chosen
        // address differs exactly, case included, from the stored one.
        if (bdaddr != null && !existingBdAddr.equals(bdaddr.getValue())) {
            SettingsStore.getInstance(this).putValue(
                    "BLUETOOTH_IR_BD_ADDR",
                    bdaddr.getValue());
            settings.setBluetoothChanged(true);
        }

        // vibration
        SeekBar seekBarVibrate = findViewById(R.id.settings_seekbar_vibration);
        settings.putValue(
                "VIBRATION_LENGTH",
                seekBarVibrate.getProgress());

        // transmit sound
        CheckBox checkBox = ViewUtils.findCheckBox(this, R.id.setting_checkbox_audio_feedback);
        settings.putValue("AUDIO_FEEDBACK_ONSEND", checkBox.isChecked());

        // notification access
        checkBox = ViewUtils.findCheckBox(this, R.id.setting_checkbox_notification);
        settings.putValue("SHOW_NOTIFICATION_ACCESS", checkBox.isChecked());

        // button repeat
        EditText buttonRepeat = findViewById(R.id.settings_button_repeat);
        // An empty field keeps the previously stored repeat value; non-empty text must parse as a
        // long, or parseLong throws NumberFormatException before the map is saved.
        if (!buttonRepeat.getText().toString().isEmpty()) {
            settings.putValue("BUTTON_REPEAT_FREQUENCY", Long.parseLong(buttonRepeat.getText().toString()));
        }

        // fullscreen
        checkBox = ViewUtils.findCheckBox(this, R.id.setting_checkbox_fullscreen);
        settings.putValue("FULLSCREEN_MODE", checkBox.isChecked());

        // voice control fab
        boolean prev = (boolean) settings.getValue("HIDE_VOICE_CONTROL_FAB", false);
        checkBox = ViewUtils.findCheckBox(this, R.id.setting_checkbox_voicecontrol_fab);
        boolean current = checkBox.isChecked();

        // Written every time, but only a change from the previous value asks for a restart.
        settings.putValue("HIDE_VOICE_CONTROL_FAB", current);
        if (prev != current) {
            settings.setRestartRequired(true);
        }

        // wake on move
        prev = (boolean) settings.getValue("ENABLE_WAKEONMOVE", false);
        checkBox = ViewUtils.findCheckBox(this, R.id.setting_checkbox_wakeonmove);
        current = checkBox.isChecked();

        settings.putValue("ENABLE_WAKEONMOVE", current);
        if (prev != current) {
            settings.setWakeOnMoveChanged(true);
        }

        // split landscape
        prev = (boolean) settings.getValue("SPLIT_LANDSCAPE_LAYOUT", true);
        checkBox = ViewUtils.findCheckBox(this, R.id.setting_checkbox_splitlandscape);
        current = checkBox.isChecked();

        // Unlike most entries here, split landscape and pulse mode are written only when they
        // change, together with their flag.
        if (prev != current) {
            settings.putValue("SPLIT_LANDSCAPE_LAYOUT", current);
            settings.setSplitLandscapeChanged(true);
        }

        // use hardware buttons
        checkBox = ViewUtils.findCheckBox(this, R.id.setting_checkbox_usehwvolbtns);
        settings.putValue("USE_HARDWARE_BUTTONS", checkBox.isChecked());

        // display ir code
        checkBox = ViewUtils.findCheckBox(this, R.id.setting_checkbox_diagram_ir);
        settings.putValue("DEBUG_DISPLAY_IR_CODE", checkBox.isChecked());

        // force pulse mode
        prev = (boolean) settings.getValue("FORCE_PULSE_IR_MODE", false);
        checkBox = ViewUtils.findCheckBox(this, R.id.setting_checkbox_pulseir);
        current = checkBox.isChecked();

        if (prev != current) {
            settings.putValue("FORCE_PULSE_IR_MODE", current);
            // A pulse mode change raises the same Bluetooth flag that an address change raises.
            settings.setBluetoothChanged(true);
        }

        // export native codes
        checkBox = ViewUtils.findCheckBox(this, R.id.setting_checkbox_export_as_natve);
        settings.putValue("EXPORT_NATIVE_CODES", checkBox.isChecked());

        // Persists the store's live map in one call, after every key above has been updated.
        fileStore.saveSettings(settings.getValues());
    }

    /**
     * Only the SERVERINPUT id is handled; results carrying any other id are ignored.
     */
    @Override
    public void onInputDialogResult(Object result, Object inputId, DialogInterface d) {
        if (inputId.equals("SERVERINPUT")) {
            TextView serverEdit = findViewById(R.id.settings_server_text);
            Spinner bt = findViewById(R.id.settings_bluetooth_spinner);

            String url = (String) result;
            if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
                if (url.endsWith("/")) {
                    url = url.substring(0, url.length() - 1);
                }
                serverEdit.setText(url);
                bt.setSelection(0);
            } else {
                ViewUtils.showToast(this, "\uf127 \uf057");
            }

            // Raised whenever this dialog returns, whether the URL was accepted or not.
            settings.setBluetoothChanged(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Saving comes before super so the values are written while the views still hold the
        // user's input.
        saveSettings();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(getResources().getString(R.string.action_settings));

        // Passes the application context, since the first call builds the process-wide store from
        // it.
        settings = SettingsStore.getInstance(getApplicationContext());

        // vibration length
        SeekBar seekBarVibrate = ViewUtils.findSeekBar(this, R.id.settings_seekbar_vibration);
        // The defaults given to getValue here match those in SettingsStore.setDefaults, and apply
        // when a key is missing or null in a loaded map.
        seekBarVibrate.setProgress((int) this.settings.getValue("VIBRATION_LENGTH", 50));

        // voice control fab
        CheckBox checkBox = ViewUtils.findCheckBox(this, R.id.setting_checkbox_voicecontrol_fab);
        checkBox.setChecked((boolean) this.settings.getValue("HIDE_VOICE_CONTROL_FAB", false));

        // wake on move
        checkBox = ViewUtils.findCheckBox(this, R.id.setting_checkbox_wakeonmove);
        checkBox.setChecked((boolean) this.settings.getValue("ENABLE_WAKEONMOVE", false));

        // fullscreen
        checkBox = ViewUtils.findCheckBox(this, R.id.setting_checkbox_fullscreen);
        checkBox.setChecked((boolean) this.settings.getValue("FULLSCREEN_MODE", false));

        // transmit audio
        checkBox = ViewUtils.findCheckBox(this, R.id.setting_checkbox_audio_feedback);
        checkBox.setChecked((boolean) this.settings.getValue("AUDIO_FEEDBACK_ONSEND", false));

        // show notification
        checkBox = ViewUtils.findCheckBox(this, R.id.setting_checkbox_notification);
        checkBox.setChecked((boolean) this.settings.getValue("SHOW_NOTIFICATION_ACCESS", false));

        // hwbuttons
        checkBox = ViewUtils.findCheckBox(this, R.id.setting_checkbox_usehwvolbtns);
        checkBox.setChecked((boolean) this.settings.getValue("USE_HARDWARE_BUTTONS", false));

        // diagram ir
        checkBox = ViewUtils.findCheckBox(this, R.id.setting_checkbox_diagram_ir);
        checkBox.setChecked((boolean) this.settings.getValue("DEBUG_DISPLAY_IR_CODE", false));

        // pulse mode
        checkBox = ViewUtils.findCheckBox(this, R.id.setting_checkbox_pulseir);
        checkBox.setChecked((boolean) this.settings.getValue("FORCE_PULSE_IR_MODE", false));

        // export native codes
        checkBox = ViewUtils.findCheckBox(this, R.id.setting_checkbox_export_as_natve);
        checkBox.setChecked((boolean) this.settings.getValue("EXPORT_NATIVE_CODES", false));

        // split lanscape
        checkBox = ViewUtils.findCheckBox(this, R.id.setting_checkbox_splitlandscape);
        checkBox.setChecked((boolean) this.settings.getValue("SPLIT_LANDSCAPE_LAYOUT", true));

        // button repeat
        EditText repeat = ViewUtils.findEditText(this, R.id.settings_button_repeat);
        // The stored value is cast to long, so it must be a Long; the default 500L keeps the cast
        // working when the key is absent.
        repeat.setText(Long.toString((long) this.settings.getValue("BUTTON_REPEAT_FREQUENCY", 500L)));

        // Language
        Spinner spinnerLanguage = findViewById(R.id.settings_language_spinner);
        List<String> lang = new ArrayList<>();
        // System sits at index 0, so position 0 stands for no language code both here and in
        // saveSettings.
        lang.add("System");
        lang.addAll(LanguageUtils.getLanguageNames().values());
        ViewUtils.setSpinnerStrings(this, spinnerLanguage, lang);

        String languageCode = (String) this.settings.getValue("LANGUAGE_SETTING", null);
        if (languageCode == null) {
            spinnerLanguage.setSelection(0);
        } else {
            // Finds the position by display name; a code whose display name is not in the list
            // gives indexOf -1.
            spinnerLanguage.setSelection(lang.indexOf(LanguageUtils.toDisplayName(languageCode)));
        }

        ViewUtils.setIcon(findViewById(R.id.settings_language_icon), StringIds.languageIcon);
        ViewUtils.setIcon(findViewById(R.id.settings_theme_icon), StringIds.themeIcon);
        ViewUtils.setIcon(findViewById(R.id.settings_vibration_icon), StringIds.vibrationIcon);
        ViewUtils.setIcon(findViewById(R.id.settings_led_type_icon), StringIds.ledTypeIcon);
        ViewUtils.setIcon(findViewById(R.id.settings_orientation_icon), StringIds.orientationIcon);
        ViewUtils.setIcon(findViewById(R.id.settings_server_icon), StringIds.serverIcon);
        ViewUtils.setIcon(findViewById(R.id.settings_bluetooth_icon), StringIds.iconBluetooth);

        Spinner spinnerTheme = findViewById(R.id.settings_theme_spinner);
        ViewUtils.setSpinnerStrings(this, spinnerTheme, ThemeManager.getThemeNames());
        // Falls back to the name Dark when no theme is stored.
        String selectedTheme = (String) this.settings.getValue("THEME_SELECTION", "Dark");
        spinnerTheme.setSelection(ThemeManager.getThemeNames().indexOf(selectedTheme));

        Spinner spinnerLedType = findViewById(R.id.settings_led_type_spinner);
        List<String> ledTypes = new ArrayList<>();
        ledTypes.add(getResources().getString(R.string.settings_led_type_dual));
        ledTypes.add(getResources().getString(R.string.settings_led_type_single));

        ViewUtils.setSpinnerStrings(this, spinnerLedType, ledTypes);
        spinnerLedType.setSelection((int) this.settings.getValue("IRBLASTER_LED_TYPE", 0));

        Spinner spinnerOrientation = findViewById(R.id.settings_orientation_spinner);
        List<String> orientations = new ArrayList<>();
        orientations.add(getResources().getString(R.string.settings_screen_orientation_automatic));
        orientations.add(getResources().getString(R.string.settings_screen_orientation_portrait));
        orientations.add(getResources().getString(R.string.settings_screen_orientation_landscape));
        orientations.add(getResources().getString(R.string.settings_screen_orientation_portrait_reverse));
        orientations.add(getResources().getString(R.string.settings_screen_orientation_landscape_reverse));

        ViewUtils.setSpinnerStrings(this, spinnerOrientation, orientations);
        // Orientation is stored as the ActivityInfo constant, not the spinner position, so it is
        // mapped back: e.g. SCREEN_ORIENTATION_REVERSE_PORTRAIT selects position 3, and a constant
        // outside the five listed gives -1.
        int pos = (Integer) this.settings.getValue("SCREEN_ORIENTATION_SETTING", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        int selectedSpinnerIndex = 0;

        if (pos == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            selectedSpinnerIndex = 4;
        } else if (pos == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            selectedSpinnerIndex = 3;
        } else if (pos == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            selectedSpinnerIndex = 2;
        } else if (pos == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            selectedSpinnerIndex = 1;
        } else if (pos == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            selectedSpinnerIndex = 0;
        } else {
            selectedSpinnerIndex = -1;
        }

        spinnerOrientation.setSelection(selectedSpinnerIndex);

        // HTTP_IR config
        LinearLayout serverGroup = findViewById(R.id.settings_server_group);
        String httpIr = (String) SettingsStore.getInstance(this).getValue(
                "HTTP_IR_ENCODER_SERVER",
                "http://127.0.0.1:8080");
        TextView textView = findViewById(R.id.settings_server_text);
        textView.setText(httpIr);

        // Tapping anywhere on the server row opens the URL editor prefilled with the field's
        // current text.
        serverGroup.setOnClickListener((v) -> {
            openServerInputDialog(textView, v);
        });

        // Runs after every widget has its value, so hidden rows still hold the loaded values that
        // saveSettings writes back.
        hideUnsupportedSettings();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button saves in the same way as a back press.
        if (item.getItemId() == android.R.id.home) {
            saveSettings();
            super.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

}
