/*
 * Turns a button label into the spoken text used as its content description. Each labelMap key
 * found in the label is replaced by its word, such as POWER or PLAY.
 */
package net.lorronix.android.irplus.userinterface;

import java.util.HashMap;
import java.util.Map;

public class KeyLabelMapper
{
    public static String mapLabel(String label)
    {
        // Only labels that pass ViewUtils.hasText are rewritten; any other label is returned as
        // given.
        if (ViewUtils.hasText(label))
        {
            // Each replacement works on the output of the one before. HashMap order is
            // unspecified, so overlapping keys can give results that depend on iteration order.
            for (Map.Entry<String, String> entry : labelMap.entrySet())
            {
                label = label.replace(entry.getKey(), entry.getValue());
            }
        }
        return label;
    }

    /**
     * Filled once by the static block when the class loads.
     */
    private static Map<String, String> labelMap = new HashMap<>();

    static
    {
        labelMap.put("", "POWER");
        labelMap.put("", "LEFT");
        labelMap.put("", "");
        labelMap.put("", "DOWN");
        labelMap.put("", "RIGHT");
        labelMap.put("", "EJECT");
        labelMap.put("", "REWIND");
        labelMap.put("", "FORWARD");
        labelMap.put("", "PREVIOUS");
        labelMap.put("", "NEXT");
        labelMap.put("", "PLAY");
        labelMap.put("", "PAUSE");
        labelMap.put("", "STOP");
        labelMap.put("", "RECORD");
        labelMap.put("", "BRIGHTNESS");
        labelMap.put("", "FIND");
        labelMap.put("", "FOLDER");
        labelMap.put("", "WINDOWS");
        labelMap.put("", "LAST");
        labelMap.put("", "PLUS");
        labelMap.put("", "MINUS");
        labelMap.put("", "LIST");
    }
}
