/*
 * An InputFilter that accepts an edit only if the resulting text parses as an int inside the
 * inclusive range of the two bounds. The bounds may be given in either order.
 */
package net.lorronix.android.irplus.userinterface;

import android.text.InputFilter;
import android.text.Spanned;

public class RangeInputFilter implements InputFilter
{

    private int minValue;
    private int maxValue;

    public RangeInputFilter(String minValue, String maxValue)
    {
        // Bounds that are not integers throw NumberFormatException here.
        this.minValue = Integer.parseInt(minValue);
        this.maxValue = Integer.parseInt(maxValue);
    }

    @Override
    public CharSequence filter(CharSequence source,
                               int start,
                               int end,
                               Spanned dest,
                               int dstart,
                               int dend)
    {
        try
        {
            // the text as it would be: the source in place of dest's [dstart, dend)
            String newVal = dest.toString().substring(0, dstart)
                    + source.subSequence(start, end) + dest.toString().substring(dend);
            // Text that does not parse, such as "-" or a number too large for an int, falls
            // through to the rejection.
            int input = Integer.parseInt(newVal);
            if (isInRange(minValue, maxValue, input))
            {
                // Null keeps the edit as typed. Example with 1 to 100: "10" plus "5" gives "105",
                // out of range, so it is rejected. With a minimum of 10, a first digit 5 is
                // refused, since every value along the way must be in range.
                return null;
            }
        } catch (NumberFormatException nfe)
        {
        }
        // Returning "" replaces the inserted text with nothing. A deletion has nothing inserted,
        // so a deletion is never blocked, even one that empties the field.
        return "";
    }

    private boolean isInRange(int a, int b, int c)
    {
        // The order of the bounds does not matter: (100, 1) accepts the same values as (1, 100).
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
