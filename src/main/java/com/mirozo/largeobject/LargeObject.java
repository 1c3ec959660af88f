package com.mirozo.largeobject;

import com.mirozo.Driver;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * A large object on the server, read and written through the server's large-object functions.
 */
public class LargeObject
{
    private LargeObjectManager manager;
    private int oid;

    LargeObject(LargeObjectManager manager, int oid)
    {
        this.manager = manager;
        this.oid = oid;
    }

    public int getOID()
    {
        return oid;
    }

    public int size() throws SQLException { throw Driver.notImplemented(); }

    public void seek(int pos) throws SQLException { throw Driver.notImplemented(); }

    public void seek(int pos, int ref) throws SQLException { throw Driver.notImplemented(); }

    public byte[] read(int len) throws SQLException { throw Driver.notImplemented(); }

    public long position(byte[] pattern, long start) throws SQLException { throw Driver.notImplemented(); }

    public long position(LargeObject pattern, long start) throws SQLException { throw Driver.notImplemented(); }

    public InputStream getInputStream() throws SQLException { throw Driver.notImplemented(); }

    public OutputStream getOutputStream() throws SQLException { throw Driver.notImplemented(); }

    public void close() throws SQLException { throw Driver.notImplemented(); }
}
