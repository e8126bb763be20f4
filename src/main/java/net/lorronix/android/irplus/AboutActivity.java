package net.lorronix.android.irplus;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import net.lorronix.android.irpluslan.R;

/**
 * The app's name, version and what it does.
 */
public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.infotext_header);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = getString(R.string.generic_not_available);
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
    }
}
