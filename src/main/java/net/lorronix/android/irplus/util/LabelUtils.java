/*
 * Reads every line of a reader into a list, and cuts labels down to a maximum length.
 */
package net.lorronix.android.irplus.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LabelUtils {
    public static List<String> readLines(BufferedReader reader) throws IOException {
        List<String> lines = new ArrayList<>();
        String line;
        while ((line = reader.readLine()) != null) {
            lines.add(line);
        }
        // The reader is closed here once readLine returns null, so the caller cannot read from it
        // afterwards.
        reader.close();
        return lines;
    }

    /**
     * Cuts the label to at most maxLength chars; a null label stays null.
     */
    public static String shortenLabel(String label, int maxLength) {
        // With maxLength 5, "Volume Up" becomes "Volum", while a label of five chars or fewer
        // comes back as it is.
        if (label == null || label.length() <= maxLength) {
            return label;
        }
        return label.substring(0, maxLength);
    }
}
