package com.mirozo.largeobject;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes characters into a character large object from its current position.
 */
public class ClobWriter extends Writer
{
    private CharLargeObject lo;
    private String encoding;

    public ClobWriter(CharLargeObject lo, String encoding)
    {
        this.lo = lo;
        this.encoding = encoding;
    }

    public void write(char[] cbuf, int off, int len) throws IOException
    {
        throw new IOException("ClobWriter.write not implemented");
    }

    public void flush() throws IOException
    {
        throw new IOException("ClobWriter.flush not implemented");
    }

    public void close() throws IOException
    {
        throw new IOException("ClobWriter.close not implemented");
    }
}
