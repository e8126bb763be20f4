package net.lorronix.android.irplus;

public class RoomsActivity extends BaseActivity {
}
