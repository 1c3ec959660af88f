package com.mirozo.largeobject;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.sql.SQLException;

/**
 * Writes characters into a character large object from its current position; they reach the server
 * on flush or close.
 */
public class ClobWriter extends Writer
{
    private Writer out;

    public ClobWriter(CharLargeObject lo, String encoding) throws SQLException
    {
        // The underlying stream writes through at once. The buffering that makes flush or close
        // necessary is the encoder's inside OutputStreamWriter.
        out = new OutputStreamWriter(lo.lo.getOutputStream(), Charset.forName(encoding));
    }

    public void write(char[] cbuf, int off, int len) throws IOException
    {
        out.write(cbuf, off, len);
    }

    public void flush() throws IOException
    {
        out.flush();
    }

    public void close() throws IOException
    {
        out.close();
    }
}
