/*
 * Serializable data for one remote-control button: its label, colours and text size, IR code,
 * repeat count, optional voice command and image, grid span (one column by default), padding and
 * macro flag.
 */
package net.lorronix.android.irplus.entities;

import java.io.Serializable;

public class DButton implements Serializable {
    private static final long serialVersionUID = 7106268757739509415L;
    public String buttonLabel;
    public int backgroundColor;
    public int labelColor;
    public float labelSize;
    public int repeat;
    public int span = 1;
    public String infraredCode;
    public String voiceCommand;
    public String bitmap;
    public int bitmapHeight;
    public boolean isMacro = false;
    public int[] padding = null;
}
