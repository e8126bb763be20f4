package net.lorronix.android.irplus;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lorronix.android.irplus.constants.AppFlavor;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.loader.DeviceCallback;
import net.lorronix.android.irplus.loader.S3DeviceDownloadTask;
import net.lorronix.android.irplus.loader.S3DeviceListTask;
import net.lorronix.android.irplus.loader.UrlDeviceLoader;
import net.lorronix.android.irpluslan.R;

/**
 * Adds a device from the built-in code list (brand, then model), from a URL, from the cloud
 * library or by learning, and returns it to the main screen in the current room. The main screen
 * hands back what was used last: the URL (EXTRA_ADD_DEVICE_ARGUMENTS), the brand
 * (EXTRA_ADD_DEVICE_CONFIG) and the model (EXTRA_ADD_DEVICE_OPTIONS).
 */
public class AddDeviceActivity extends BaseActivity {
    private static final int REQUEST_LEARN = 3;

    private ListView list;
    private TextView status;
    private EditText url;
    private String brand;
    private String model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        setTitle(R.string.add_device);
        list = findViewById(R.id.add_device_list);
        status = findViewById(R.id.add_device_status);
        url = findViewById(R.id.add_device_url);
        url.setText(getIntent().getStringExtra(AppFlavor.EXTRA_ADD_DEVICE_ARGUMENTS));
        model = getIntent().getStringExtra(AppFlavor.EXTRA_ADD_DEVICE_OPTIONS);
        String lastBrand = getIntent().getStringExtra(AppFlavor.EXTRA_ADD_DEVICE_CONFIG);
        if (lastBrand != null && fileStore.listBrands().contains(lastBrand)) {
            showModels(lastBrand);
        } else {
            showBrands();
        }
        findViewById(R.id.add_device_url_button).setOnClickListener(v -> new UrlDeviceLoader().execute(this,
                loadedOrError(R.string.error_url_device), url.getText().toString().trim()));
        findViewById(R.id.add_device_library_button).setOnClickListener(v -> new S3DeviceListTask().execute(this));
        findViewById(R.id.add_device_learn_button).setOnClickListener(v ->
                startActivityForResult(new Intent(this, LearnDeviceActivity.class), REQUEST_LEARN));
    }

    /** Returns a loaded device, or says on this screen that none could be loaded. */
    private DeviceCallback loadedOrError(final int error) {
        return device -> runOnUiThread(() -> {
            if (device == null) {
                status.setText(error);
            } else {
                finishWith(device);
            }
        });
    }

    private void showBrands() {
        brand = null;
        final List<String> brands = new ArrayList<>(fileStore.listBrands());
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, brands));
        list.setOnItemClickListener((parent, view, position, id) -> showModels(brands.get(position)));
    }

    private void showModels(final String selectedBrand) {
        brand = selectedBrand;
        final List<String> models = new ArrayList<>(fileStore.listCodesForBrand(selectedBrand));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, models));
        list.setSelection(Math.max(0, models.indexOf(model)));
        list.setOnItemClickListener((parent, view, position, id) -> {
            model = models.get(position);
            // no device when its file can't be read or parsed; the screen stays open
            Device device = fileStore.loadDevice(selectedBrand, model);
            if (device != null) {
                finishWith(device);
            }
        });
    }

    /**
     * Called from the list task's thread with category to device names, or null when the library
     * could not be read.
     */
    public void onLibraryLoaded(final Map<String, List<String>> library) {
        runOnUiThread(() -> {
            if (library == null) {
                status.setText(R.string.error_library);
                return;
            }
            final List<String> items = new ArrayList<>();
            for (Map.Entry<String, List<String>> category : library.entrySet()) {
                for (String name : category.getValue()) {
                    items.add(category.getKey() + "/" + name);
                }
            }
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
            list.setOnItemClickListener((parent, view, position, id) -> new S3DeviceDownloadTask().execute(this,
                    loadedOrError(R.string.error_library), items.get(position)));
        });
    }

    @Override
    public void onBackPressed() {
        if (brand != null) {
            showBrands();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LEARN && resultCode == RESULT_OK && data != null) {
            finishWith((Device) data.getSerializableExtra(AppFlavor.EXTRA_DEVICE));
        }
    }

    private void finishWith(Device device) {
        device.roomName = getIntent().getStringExtra(AppFlavor.EXTRA_CURRENT_ROOM);
        Intent result = new Intent();
        result.putExtra(AppFlavor.EXTRA_DEVICE, device);
        result.putExtra(AppFlavor.EXTRA_ADD_DEVICE_ARGUMENTS, url.getText().toString().trim());
        result.putExtra(AppFlavor.EXTRA_ADD_DEVICE_CONFIG, brand);
        result.putExtra(AppFlavor.EXTRA_ADD_DEVICE_OPTIONS, model);
        setResult(RESULT_OK, result);
        finish();
    }
}
