package net.lorronix.android.irplus.loader;

import java.io.File;
import java.util.Locale;

/**
 * Tells importable device files apart by their extension.
 */
public class FileFilters {
    public static boolean isXmlFile(File file) {
        return file.isFile() && file.getName().toLowerCase(Locale.ENGLISH).endsWith(".xml");
    }

    /**
     * WinLIRC remote definitions end in ".conf" or ".lircd.conf", or have no extension at all.
     */
    public static boolean isWinLircFile(File file) {
        String name = file.getName().toLowerCase(Locale.ENGLISH);
        return file.isFile() && (name.endsWith(".conf") || !name.contains("."));
    }
}
