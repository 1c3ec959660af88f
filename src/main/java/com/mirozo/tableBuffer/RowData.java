/*
 * Keeps a row as two parallel vectors, where the name at index i pairs with the value at index i;
 * lookups search the names linearly.
 */
package com.mirozo.tableBuffer;

import java.util.Vector;

/**
 * One buffered row: column names in the order they were first set, each with its value.
 */
public class RowData
{
    private Vector names = new Vector();
    private Vector values = new Vector();

    public void setColumnValue(String name, Object value)
    {
        // Setting a name again replaces its value in place, so column order stays that of the
        // first set.
        int i = names.indexOf(name);
        if (i < 0)
        {
            names.addElement(name);
            values.addElement(value);
        }
        else
        {
            values.setElementAt(value, i);
        }
    }

    public Object getColumnValue(String name)
    {
        int i = names.indexOf(name);
        if (i < 0)
        {
            // An unknown name and a name set to null both give null.
            return null;
        }
        return values.elementAt(i);
    }

    public String[] getKeys()
    {
        String[] keys = new String[names.size()];
        names.copyInto(keys);
        return keys;
    }

    public void reset()
    {
        names.removeAllElements();
        values.removeAllElements();
    }

    public void clear()
    {
        reset();
        // Unlike reset, clear also shrinks the vectors' storage.
        names.trimToSize();
        values.trimToSize();
    }
}
