package com.mirozo.largeobject;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a character large object as a byte stream (the Clob's ASCII stream).
 */
public class ClobInputStream extends InputStream
{
    private CharLargeObject lo;

    public ClobInputStream(CharLargeObject lo)
    {
        this.lo = lo;
    }

    public int read() throws IOException
    {
        throw new IOException("ClobInputStream.read not implemented");
    }
}
