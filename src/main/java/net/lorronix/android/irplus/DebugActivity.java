package net.lorronix.android.irplus;

public class DebugActivity extends BaseActivity {
}
