package com.mirozo.largeobject;

import com.mirozo.Driver;
import com.mirozo.core.BaseConnection;

import java.sql.SQLException;

/**
 * Creates, opens and deletes the large objects of one connection.
 */
public class LargeObjectManager
{
    private BaseConnection conn;

    public LargeObjectManager(BaseConnection conn)
    {
        this.conn = conn;
    }

    public int create() throws SQLException { throw Driver.notImplemented(); }

    public LargeObject openLargeObject(int oid) throws SQLException { throw Driver.notImplemented(); }

    public CharLargeObject openCharLargeObject(int oid) throws SQLException { throw Driver.notImplemented(); }

    public void delete(int oid) throws SQLException { throw Driver.notImplemented(); }
}
