package net.lorronix.android.irplus;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.irpluslan.R;

/**
 * Manages rooms: a device is put in a room (an existing one or a new name), a room is renamed or
 * deleted (its devices go back to the global room). Each change is saved at once.
 */
public class RoomsActivity extends BaseActivity {
    private ListView rooms;
    private ListView devices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rooms);
        setTitle(R.string.edit_rooms);
        rooms = findViewById(R.id.rooms_list);
        devices = findViewById(R.id.rooms_device_list);
        rooms.setOnItemClickListener((parent, view, position, id) -> editRoom(namedRooms().get(position)));
        devices.setOnItemClickListener((parent, view, position, id) -> placeDevice(userInterface.getDevices().get(position)));
        showLists();
    }

    private List<String> namedRooms() {
        List<String> names = new ArrayList<>(userInterface.getRoomNames());
        names.remove("");
        return names;
    }

    private void showLists() {
        rooms.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, namedRooms()));
        List<String> rows = new ArrayList<>();
        for (Device device : userInterface.getDevices()) {
            rows.add(device.deviceName + (device.roomName.isEmpty() ? "" : " (" + device.roomName + ")"));
        }
        devices.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    private void saveAndShow() {
        fileStore.saveDevices(userInterface.getDevices());
        showLists();
    }

    private void editRoom(final String room) {
        final EditText name = new EditText(this);
        name.setText(room);
        new AlertDialog.Builder(this)
                .setTitle(room)
                .setView(name)
                .setPositiveButton(R.string.rooms_rename, (dialog, which) -> {
                    userInterface.renameRoom(room, name.getText().toString().trim());
                    saveAndShow();
                })
                .setNeutralButton(R.string.rooms_delete, (dialog, which) -> {
                    userInterface.clearRoom(room);
                    saveAndShow();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** The device goes to the room typed as a new name, else to the one picked. */
    private void placeDevice(final Device device) {
        final List<String> choices = new ArrayList<>();
        choices.add(getString(R.string.room_management_global));
        choices.addAll(namedRooms());
        final Spinner existing = new Spinner(this, Spinner.MODE_DROPDOWN);
        ViewUtils.setSpinnerStrings(this, existing, choices);
        existing.setSelection(Math.max(0, choices.indexOf(device.roomName)));
        final EditText newRoom = new EditText(this);
        newRoom.setHint(R.string.rooms_new);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(existing);
        form.addView(newRoom);
        new AlertDialog.Builder(this)
                .setTitle(device.deviceName)
                .setView(form)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String typed = newRoom.getText().toString().trim();
                    int picked = existing.getSelectedItemPosition();
                    device.roomName = !typed.isEmpty() ? typed : picked == 0 ? "" : choices.get(picked);
                    saveAndShow();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
