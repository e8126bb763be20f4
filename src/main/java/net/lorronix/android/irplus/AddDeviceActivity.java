package net.lorronix.android.irplus;

import java.util.List;
import java.util.Map;

public class AddDeviceActivity extends BaseActivity {
    public void onLibraryLoaded(Map<String, List<String>> library) {
    }
}
