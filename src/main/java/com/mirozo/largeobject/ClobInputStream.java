package com.mirozo.largeobject;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * Reads a character large object as a byte stream (the Clob's ASCII stream).
 */
public class ClobInputStream extends InputStream
{
    private InputStream in;

    /**
     * The bytes come raw in the connection's encoding, starting at the object's current position.
     */
    public ClobInputStream(CharLargeObject lo) throws SQLException
    {
        in = lo.lo.getInputStream();
    }

    public int read() throws IOException
    {
        return in.read();
    }
}
