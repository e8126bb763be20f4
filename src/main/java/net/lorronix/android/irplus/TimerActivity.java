package net.lorronix.android.irplus;

public class TimerActivity extends BaseActivity {
}
