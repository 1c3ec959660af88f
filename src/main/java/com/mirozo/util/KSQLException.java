/*
 * Builds messages from the com.mirozo.util.messages bundle, which is loaded once for the class; a
 * key without text falls back to the key itself.
 */
package com.mirozo.util;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * An SQLException whose text is looked up by key in the driver's message resource.
 */
public class KSQLException extends SQLException
{
    private static ResourceBundle messages = ResourceBundle.getBundle("com.mirozo.util.messages");

    public KSQLException(String key)
    {
        super(getMessage(key, null));
    }

    public KSQLException(String key, Object arg)
    {
        super(getMessage(key, new Object[] {arg}));
    }

    public static String getMessage(String key, Object[] args)
    {
        String text;
        try
        {
            text = messages.getString(key);
        }
        catch (MissingResourceException e)
        {
            return key;
        }
        // Without arguments the text is returned unformatted; the single argument of the
        // two-argument constructor fills {0}.
        return args == null ? text : MessageFormat.format(text, args);
    }
}
