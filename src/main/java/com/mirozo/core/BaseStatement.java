package com.mirozo.core;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * A statement that can wrap rows the driver already holds in a result set.
 */
public interface BaseStatement extends java.sql.Statement
{
    /**
     * Wraps rows already in memory; no query is sent. Each tuple is a byte[][] with a null entry
     * for SQL NULL.
     */
    public ResultSet createResultSet(Field[] fields, Vector tuples, String status, int updateCount, long insertOID, boolean binaryCursor) throws SQLException;
}
