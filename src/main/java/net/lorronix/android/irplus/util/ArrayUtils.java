package net.lorronix.android.irplus.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrayUtils {
    /** The space that closes an odd-length pattern, so pulses and spaces pair up. */
    private static final int TRAILING_SPACE = 10000;

    public static byte[] concat(byte[] first, byte[] second) {
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    public static String[] concat(String[]... parts) {
        List<String> result = new ArrayList<>();
        for (String[] part : parts) {
            result.addAll(Arrays.asList(part));
        }
        return result.toArray(new String[0]);
    }

    public static char[] concatChars(char[] first, char[] second) {
        char[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    public static int[] appendTrailer(int[] pattern, int[] trailer) {
        int[] result = Arrays.copyOf(pattern, pattern.length + trailer.length);
        System.arraycopy(trailer, 0, result, pattern.length, trailer.length);
        return result;
    }

    public static double[] toDoubleArray(int[] values) {
        double[] result = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i];
        }
        return result;
    }

    /**
     * Empty fields, as left by repeated separators, are skipped.
     */
    public static int[] parseIntArray(String text, String separator) {
        List<Integer> values = new ArrayList<>();
        for (String field : text.split(separator)) {
            if (!field.trim().isEmpty()) {
                values.add(Integer.parseInt(field.trim()));
            }
        }
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }

    /**
     * Each value becomes two bytes, high byte first; the end mark 65535 is the last value written.
     */
    public static byte[] toByteArray(int[] values) {
        List<Byte> bytes = new ArrayList<>();
        for (int value : values) {
            bytes.add((byte) (value >> 8));
            bytes.add((byte) value);
            if (value == 65535) {
                break;
            }
        }
        byte[] result = new byte[bytes.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = bytes.get(i);
        }
        return result;
    }

    /**
     * A pattern of odd length, which ends on a pulse, gets a closing space.
     */
    public static int[] padPattern(int[] pattern) {
        if (pattern.length % 2 == 0) {
            return pattern;
        }
        return appendTrailer(pattern, new int[]{TRAILING_SPACE});
    }

    /**
     * HTC frames are pulse and space pairs, like a padded pattern.
     */
    public static int[] toHtcFrame(int[] pattern) {
        return padPattern(pattern);
    }

    public static String[] skipFirst(String[] values, int count) {
        return Arrays.copyOfRange(values, Math.min(count, values.length), values.length);
    }
}
