package net.lorronix.android.irplus.userinterface;

import java.io.Serializable;

public class NamedCode implements Serializable
{
    public int id;
    public String label;
    public int flags = 0;

    public NamedCode(int id, String label, int flags)
    {
        this.id = id;
        this.label = label;
        this.flags = flags;
    }
}
