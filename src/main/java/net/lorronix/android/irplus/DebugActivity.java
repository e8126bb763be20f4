package net.lorronix.android.irplus;

import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import net.lorronix.android.irpluslan.R;

/**
 * A read-only page of the phone's IR setup: the service IrServiceFactory picked and the maker,
 * model and SDK level that choice rests on.
 */
public class DebugActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        ((TextView) findViewById(R.id.debug_text)).setText("IR service: " + infraredService.getClass().getSimpleName()
                + "\nManufacturer: " + Build.MANUFACTURER
                + "\nModel: " + Build.MODEL
                + "\nDisplay: " + Build.DISPLAY
                + "\nSDK: " + Build.VERSION.SDK_INT);
    }
}
