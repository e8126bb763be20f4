package net.lorronix.android.irplus.constants;

/**
 * Flavor names, intent keys, request codes and help links shared by the whole app. Each flavor's
 * app_name string is one of the APP_NAME values; the app built here is the network one.
 */
public class AppFlavor {
    public static final String APP_NAME_INTEGRATED = "irplus";
    public static final String APP_NAME_AUDIO = "irplus Audio";
    public static final String APP_NAME_NETWORK = "irplus LAN";

    /** Root tag of the device XML. */
    public static final String DEVICE_TAG = "irplus";

    public static final String INFO_BLASTER = "https://en.wikipedia.org/wiki/Consumer_IR";
    public static final String INFO_WLAN = "https://en.wikipedia.org/wiki/Wi-Fi";
    public static final String INFO_BLUETOOTH = "https://en.wikipedia.org/wiki/Bluetooth";

    public static final String EXTRA_DEVICE = "EXTRA_DEVICE";
    public static final String EXTRA_ADD_DEVICE_ARGUMENTS = "EXTRA_ADD_DEVICE_ARGUMENTS";
    public static final String EXTRA_ADD_DEVICE_CONFIG = "EXTRA_ADD_DEVICE_CONFIG";
    public static final String EXTRA_ADD_DEVICE_OPTIONS = "EXTRA_ADD_DEVICE_OPTIONS";
    public static final String EXTRA_CURRENT_ROOM = "EXTRA_CURRENT_ROOM";

    public static final int REQUEST_ADD_DEVICE = 1;
    public static final int REQUEST_VOICE_INPUT = 2;

    /** Cloud library location and its hidden credentials, which are not held here. */
    public static final String bucketName = "";
    public static final String encryptedAccessKey = "";
    public static final String encryptedSecretKey = "";
}
