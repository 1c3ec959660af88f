package com.mirozo;

import com.mirozo.largeobject.LargeObjectManager;

import java.sql.SQLException;

/**
 * The driver's own additions to java.sql.Connection.
 */
public interface KBConnection extends java.sql.Connection
{
    /**
     * The connection's entry point to large object operations.
     */
    public LargeObjectManager getLargeObjectAPI() throws SQLException;
}
