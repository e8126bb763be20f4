/*
 * Encodes bytes as Base64 text on a single line, since NO_WRAP adds no line breaks.
 */
package net.lorronix.android.irplus.protocol;

import android.util.Base64;

import java.io.Serializable;

public class Base64Encoder implements Serializable {
    public String encodeBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
