/*
 * Turns the bytes of a character large object into characters by decoding, with the named charset,
 * whatever the object's buffered input stream yields from its current byte position onward.
 * Closing the reader closes that stream.
 */
package com.mirozo.largeobject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.sql.SQLException;

/**
 * Reads the characters of a character large object from its current position.
 */
public class ClobReader extends Reader
{
    private Reader in;

    public ClobReader(CharLargeObject lo, String encoding) throws SQLException
    {
        in = new InputStreamReader(lo.lo.getInputStream(), Charset.forName(encoding));
    }

    public int read(char[] cbuf, int off, int len) throws IOException
    {
        return in.read(cbuf, off, len);
    }

    public void close() throws IOException
    {
        in.close();
    }
}
