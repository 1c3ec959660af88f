package com.mirozo.core;

import com.mirozo.KBConnection;

import java.nio.charset.Charset;
import java.sql.SQLException;

/**
 * What the driver's own classes need of a connection beyond java.sql.Connection.
 */
public interface BaseConnection extends KBConnection
{
    public QueryExecutor getQueryExecutor();

    public Charset getEncoding();

    /**
     * Throws SQLException because finding the name may need a query to the server.
     */
    public String getPGType(int oid) throws SQLException;
}
