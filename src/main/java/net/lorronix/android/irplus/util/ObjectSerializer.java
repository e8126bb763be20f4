/*
 * Turns a byte array back into the one object it holds, using standard Java serialization, and
 * closes the stream whether reading succeeds or throws.
 */
package net.lorronix.android.irplus.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

public class ObjectSerializer {
    public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
