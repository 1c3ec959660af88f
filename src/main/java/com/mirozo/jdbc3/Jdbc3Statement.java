/*
 * Plain statement type for the driver, whose two constructors both defer to
 * AbstractJdbc2Statement. createResultSet is the factory that wraps each result's fields and
 * tuples in a Jdbc3ResultSet pointing back at this statement, which is how that result set answers
 * type and fetch queries. Many Statement methods, including warnings, limits, timeouts and
 * generated keys, throw the exception Driver.notImplemented() gives.
 */
package com.mirozo.jdbc3;

import com.mirozo.Driver;
import com.mirozo.core.Field;
import com.mirozo.jdbc2.AbstractJdbc2Statement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The java.sql.Statement.
 */
public class Jdbc3Statement extends AbstractJdbc2Statement implements java.sql.Statement
{
    public Jdbc3Statement(Jdbc3Connection connection)
    {
        // This constructor takes no SQL. The SQL-taking one below is the one
        // Jdbc3PreparedStatement calls.
        super(connection);
    }

    public Jdbc3Statement(Jdbc3Connection connection, String sql) throws SQLException
    {
        super(connection, sql);
    }

    public ResultSet createResultSet(Field[] fields, Vector tuples, String status, int updateCount, long insertOID, boolean binaryCursor) throws SQLException
    {
        // Passing this gives the result set its link back for getConnection, getType and the fetch
        // getters. The other arguments are handed over as received.
        return new Jdbc3ResultSet(this, fields, tuples, status, updateCount, insertOID, binaryCursor);
    }

    /**
     * clearWarnings and getWarnings both throw rather than doing nothing or returning null, so
     * warning checks around execution surface as exceptions.
     */
    public void clearWarnings() throws SQLException { throw Driver.notImplemented(); }
    public void closeOnCompletion() throws SQLException { throw Driver.notImplemented(); }
    /**
     * The generated-key forms of execute and executeUpdate throw whatever the second argument is,
     * including Statement.NO_GENERATED_KEYS or an empty array.
     */
    public boolean execute(String p1, String[] p2) throws SQLException { throw Driver.notImplemented(); }
    public boolean execute(String p1, int p2) throws SQLException { throw Driver.notImplemented(); }
    public boolean execute(String p1, int[] p2) throws SQLException { throw Driver.notImplemented(); }
    public int executeUpdate(String p1, String[] p2) throws SQLException { throw Driver.notImplemented(); }
    public int executeUpdate(String p1, int p2) throws SQLException { throw Driver.notImplemented(); }
    public int executeUpdate(String p1, int[] p2) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.ResultSet getGeneratedKeys() throws SQLException { throw Driver.notImplemented(); }
    public int getMaxFieldSize() throws SQLException { throw Driver.notImplemented(); }
    public int getMaxRows() throws SQLException { throw Driver.notImplemented(); }
    public boolean getMoreResults(int p1) throws SQLException { throw Driver.notImplemented(); }
    public int getQueryTimeout() throws SQLException { throw Driver.notImplemented(); }
    /**
     * This throws, although result sets made by createResultSet report HOLD_CURSORS_OVER_COMMIT
     * from getHoldability.
     */
    public int getResultSetHoldability() throws SQLException { throw Driver.notImplemented(); }
    public java.sql.SQLWarning getWarnings() throws SQLException { throw Driver.notImplemented(); }
    public boolean isCloseOnCompletion() throws SQLException { throw Driver.notImplemented(); }
    /**
     * isClosed throws on statements, while Jdbc3ResultSet.isClosed returns its flag.
     */
    public boolean isClosed() throws SQLException { throw Driver.notImplemented(); }
    public boolean isPoolable() throws SQLException { throw Driver.notImplemented(); }
    public boolean isWrapperFor(Class p1) throws SQLException { throw Driver.notImplemented(); }
    public void setCursorName(String p1) throws SQLException { throw Driver.notImplemented(); }
    public void setEscapeProcessing(boolean p1) throws SQLException { throw Driver.notImplemented(); }
    public void setMaxFieldSize(int p1) throws SQLException { throw Driver.notImplemented(); }
    public void setMaxRows(int p1) throws SQLException { throw Driver.notImplemented(); }
    public void setPoolable(boolean p1) throws SQLException { throw Driver.notImplemented(); }
    public void setQueryTimeout(int p1) throws SQLException { throw Driver.notImplemented(); }
    public Object unwrap(Class p1) throws SQLException { throw Driver.notImplemented(); }
}
