/*
 * Formats a packed ARGB int as an eight-digit uppercase hex string, alpha first. Each channel is
 * shifted down, masked to one byte and padded to two digits. For example 0xFF444444 gives
 * "FF444444" and 0x0A000000 gives "0A000000".
 */
package net.lorronix.android.irplus.userinterface;

public class ColorFormatter
{

    private static int getAlpha(int argb)
    {
        // The mask is needed because >> keeps the sign: an opaque colour would otherwise give a
        // negative alpha.
        return (argb >> 24) & 0xff;
    }

    private static int getRed(int argb)
    {
        return (argb >> 16) & 0xff;
    }

    private static int getGreen(int argb)
    {
        return (argb >> 8) & 0xff;
    }

    private static int getBlue(int argb)
    {
        return (argb) & 0xff;
    }

    private static String toHexByte(int value)
    {
        String result = Integer.toHexString(value);
        // Example: 10 gives "a", padded to "0a".
        if (result.length() == 1)
        {
            result = "0" + result;
        }
        return result;
    }

    public static String toHexColor(int color)
    {
        String hexColor = toHexByte(getAlpha(color))
                + toHexByte(getRed(color))
                + toHexByte(getGreen(color))
                + toHexByte(getBlue(color));
        return hexColor.toUpperCase();
    }
}
