package net.lorronix.android.irplus;

public class MacroActivity extends BaseActivity {
}
