package com.mirozo.largeobject;

import com.mirozo.Driver;

import java.sql.SQLException;

/**
 * A large object of characters in the connection's encoding; size, seek and position count characters.
 */
public class CharLargeObject
{
    private LargeObjectManager manager;
    private int oid;

    CharLargeObject(LargeObjectManager manager, int oid)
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

    public long position(CharLargeObject pattern, long start) throws SQLException { throw Driver.notImplemented(); }

    public void close() throws SQLException { throw Driver.notImplemented(); }
}
