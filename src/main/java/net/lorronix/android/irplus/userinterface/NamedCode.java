package net.lorronix.android.irplus.userinterface;

import java.io.Serializable;

/**
 * A code string with a frequency and a delay. It is Serializable so it can be stored or passed in
 * a bundle.
 */
public class NamedCode implements Serializable
{
    public int frequency;
    public String code;
    public int delay = 0;

    public NamedCode(int frequency, String code, int delay)
    {
        this.frequency = frequency;
        this.code = code;
        this.delay = delay;
    }
}
