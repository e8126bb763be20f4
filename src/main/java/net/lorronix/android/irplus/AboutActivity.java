package net.lorronix.android.irplus;

public class AboutActivity extends BaseActivity {
}
