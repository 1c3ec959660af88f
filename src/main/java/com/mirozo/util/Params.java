/*
 * Holds its own copy of the bind values, so later changes to the caller's array don't alter a key
 * already in a map. Null binds act like an empty array.
 */
package com.mirozo.util;

import java.util.Arrays;

/**
 * The bound values of one execution, used as a cache key.
 */
public class Params
{
    private Object[] values;

    public Params(Object[] binds)
    {
        if (binds == null)
        {
            values = new Object[0];
        }
        else
        {
            values = new Object[binds.length];
            System.arraycopy(binds, 0, values, 0, binds.length);
        }
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof Params))
        {
            return false;
        }
        return Arrays.equals(values, ((Params)o).values);
    }

    public int hashCode()
    {
        int h = 1;
        for (int i = 0; i < values.length; i++)
        {
            // Uses the same formula as Arrays.hashCode, so keys that are equal under Arrays.equals
            // hash alike.
            h = 31 * h + (values[i] == null ? 0 : values[i].hashCode());
        }
        return h;
    }
}
