package com.mirozo.tableBuffer;

import java.sql.SQLException;

/**
 * An error the bulk loader raises itself, with a plain message text.
 */
public class KBCopyException extends SQLException
{
    /**
     * Unlike KSQLException, the message is used as given, not looked up as a key.
     */
    public KBCopyException(String message)
    {
        super(message);
    }
}
