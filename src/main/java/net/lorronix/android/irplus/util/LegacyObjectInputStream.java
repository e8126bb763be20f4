package net.lorronix.android.irplus.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads objects written by older app versions: a stored class whose serialVersionUID differs from
 * the local class is read with the local class's descriptor.
 */
public class LegacyObjectInputStream extends ObjectInputStream {
    public LegacyObjectInputStream(InputStream in) throws IOException {
        super(in);
    }

    @Override
    protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
        ObjectStreamClass stored = super.readClassDescriptor();
        try {
            ObjectStreamClass local = ObjectStreamClass.lookup(Class.forName(stored.getName()));
            if (local != null && local.getSerialVersionUID() != stored.getSerialVersionUID()) {
                return local;
            }
        } catch (ClassNotFoundException e) {
            // not a local class: keep the stored descriptor
        }
        return stored;
    }
}
