package net.lorronix.android.irplus;

public class EditLayoutActivity extends BaseActivity {
}
