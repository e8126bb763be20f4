/*
 * Two string helpers: one splices a replacement over a single char, the other joins integers with
 * a separator.
 */
package net.lorronix.android.irplus.util;

import java.util.List;

public class BitStringUtils {
    /**
     * Puts the replacement in place of the one char at index.
     */
    public static String replaceCharAt(String text, int index, String replacement) {
        // The index must be within 0..length-1, but the replacement can be any length: "0000" with
        // index 1 and "11" gives "01100".
        return text.substring(0, index) + replacement + text.substring(index + 1);
    }

    public static String join(List<Integer> values, String separator) {
        StringBuilder sb = new StringBuilder();
        for (Integer value : values) {
            // The separator goes before every value but the first, so an empty list gives "".
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(value);
        }
        return sb.toString();
    }
}
