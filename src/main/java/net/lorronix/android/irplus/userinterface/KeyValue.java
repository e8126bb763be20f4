/*
 * A key with a value in which only the key counts: equals, hashCode and toString all use it. Two
 * pairs with equal keys but different values are therefore equal, and the string form shows just
 * the key.
 */
package net.lorronix.android.irplus.userinterface;

public class KeyValue
{
    private String key;
    private String value;

    public KeyValue(String key, String value)
    {
        this.key = key;
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof KeyValue && key.equals(((KeyValue)o).key);
    }

    @Override
    public int hashCode()
    {
        return key.hashCode();
    }

    @Override
    public String toString()
    {
        return key;
    }
}
