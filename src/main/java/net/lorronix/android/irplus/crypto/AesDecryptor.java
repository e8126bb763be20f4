package net.lorronix.android.irplus.crypto;

/**
 * The app's own hidden values are not decoded in this build: no key is held here, so every call
 * answers null and the callers take their failure paths (no ad unit, no cache, no cloud library).
 */
public class AesDecryptor {
    public static String decrypt(String algorithm, String data) {
        return null;
    }

    public static byte[] decrypt(String algorithm, byte[] data) {
        return null;
    }
}
