package com.mirozo.largeobject;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads the characters of a character large object from its current position.
 */
public class ClobReader extends Reader
{
    private CharLargeObject lo;
    private String encoding;

    public ClobReader(CharLargeObject lo, String encoding)
    {
        this.lo = lo;
        this.encoding = encoding;
    }

    public int read(char[] cbuf, int off, int len) throws IOException
    {
        throw new IOException("ClobReader.read not implemented");
    }

    public void close() throws IOException
    {
        throw new IOException("ClobReader.close not implemented");
    }
}
