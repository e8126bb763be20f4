package net.lorronix.android.irplus.crypto;

/**
 * The app's own hidden strings are not decoded in this build: every call answers null.
 */
public class SecretStrings {
    public static String decode(String encoded) {
        return null;
    }
}
