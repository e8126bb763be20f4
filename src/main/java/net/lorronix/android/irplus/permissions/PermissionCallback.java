package net.lorronix.android.irplus.permissions;

/**
 * Answer to a runtime permission request, set on the activity by the code that asks.
 */
public interface PermissionCallback {
    void onPermissionGranted();

    void onPermissionDenied();
}
