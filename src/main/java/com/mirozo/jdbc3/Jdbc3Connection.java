/*
 * Passes host, port, database and properties to AbstractJdbc2Connection, then hands out this
 * driver's statement classes, each bound to this connection. The metadata object is built on the
 * first getMetaData call and kept in metaData, so later calls return that same instance. The other
 * Connection methods declared here throw the driver's not-implemented exception, except the two
 * client-info setters, which throw SQLClientInfoException.
 */
package com.mirozo.jdbc3;

import com.mirozo.Driver;
import com.mirozo.jdbc2.AbstractJdbc2Connection;

import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * The java.sql.Connection: creates the statements and the database metadata.
 */
public class Jdbc3Connection extends AbstractJdbc2Connection implements java.sql.Connection
{
    /**
     * Holds the one Jdbc3DatabaseMetaData for this connection; null until getMetaData first runs.
     */
    private DatabaseMetaData metaData;

    /**
     * All connection setup happens in the superclass constructor; this class adds no state besides
     * the cached metadata.
     */
    public Jdbc3Connection(String host, int port, String database, Properties info) throws SQLException
    {
        super(host, port, database, info);
    }

    /**
     * Each call makes a new Jdbc3Statement; nothing here tracks or reuses them.
     */
    public Statement createStatement() throws SQLException
    {
        return new Jdbc3Statement(this);
    }

    /**
     * The SQL text goes to the Jdbc3PreparedStatement constructor as given, with this connection
     * as owner.
     */
    public PreparedStatement prepareStatement(String sql) throws SQLException
    {
        return new Jdbc3PreparedStatement(this, sql);
    }

    /**
     * Call statements become Jdbc3CallableStatement, which executes the call as a query and reads
     * OUT values from the returned row.
     */
    public CallableStatement prepareCall(String sql) throws SQLException
    {
        return new Jdbc3CallableStatement(this, sql);
    }

    public DatabaseMetaData getMetaData() throws SQLException
    {
        // Built on first demand, so a connection that never asks for metadata never creates one.
        if (metaData == null)
            metaData = new Jdbc3DatabaseMetaData(this);
        return metaData;
    }

    /**
     * From here on the methods throw the driver's not-implemented exception, among them
     * savepoints, holdability, isolation level, read-only mode, schema and catalog, type maps,
     * network timeout and the prepareStatement forms that request generated keys or set result-set
     * options; a pool or framework that calls setTransactionIsolation or setReadOnly on each
     * connection gets that exception.
     */
    public void abort(java.util.concurrent.Executor p1) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.Array createArrayOf(String p1, Object[] p2) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.Blob createBlob() throws SQLException { throw Driver.notImplemented(); }
    public java.sql.Clob createClob() throws SQLException { throw Driver.notImplemented(); }
    public java.sql.NClob createNClob() throws SQLException { throw Driver.notImplemented(); }
    public java.sql.SQLXML createSQLXML() throws SQLException { throw Driver.notImplemented(); }
    public java.sql.Statement createStatement(int p1, int p2, int p3) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.Struct createStruct(String p1, Object[] p2) throws SQLException { throw Driver.notImplemented(); }
    public String getCatalog() throws SQLException { throw Driver.notImplemented(); }
    public String getClientInfo(String p1) throws SQLException { throw Driver.notImplemented(); }
    public java.util.Properties getClientInfo() throws SQLException { throw Driver.notImplemented(); }
    public int getHoldability() throws SQLException { throw Driver.notImplemented(); }
    public int getNetworkTimeout() throws SQLException { throw Driver.notImplemented(); }
    public String getSchema() throws SQLException { throw Driver.notImplemented(); }
    public int getTransactionIsolation() throws SQLException { throw Driver.notImplemented(); }
    public java.util.Map getTypeMap() throws SQLException { throw Driver.notImplemented(); }
    public boolean isReadOnly() throws SQLException { throw Driver.notImplemented(); }
    /**
     * isValid throws rather than returning false, so it cannot serve as a liveness check on this
     * connection.
     */
    public boolean isValid(int p1) throws SQLException { throw Driver.notImplemented(); }
    public boolean isWrapperFor(Class p1) throws SQLException { throw Driver.notImplemented(); }
    public String nativeSQL(String p1) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.CallableStatement prepareCall(String p1, int p2, int p3, int p4) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.PreparedStatement prepareStatement(String p1, String[] p2) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.PreparedStatement prepareStatement(String p1, int p2) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.PreparedStatement prepareStatement(String p1, int p2, int p3, int p4) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.PreparedStatement prepareStatement(String p1, int[] p2) throws SQLException { throw Driver.notImplemented(); }
    public void releaseSavepoint(java.sql.Savepoint p1) throws SQLException { throw Driver.notImplemented(); }
    public void rollback(java.sql.Savepoint p1) throws SQLException { throw Driver.notImplemented(); }
    public void setCatalog(String p1) throws SQLException { throw Driver.notImplemented(); }
    /**
     * These two throw a new SQLClientInfoException with no message and no failed-property map
     * instead of the driver's usual not-implemented exception, matching the narrower exception
     * type these methods declare.
     */
    public void setClientInfo(String p1, String p2) throws java.sql.SQLClientInfoException { throw new java.sql.SQLClientInfoException(); }
    public void setClientInfo(java.util.Properties p1) throws java.sql.SQLClientInfoException { throw new java.sql.SQLClientInfoException(); }
    public void setHoldability(int p1) throws SQLException { throw Driver.notImplemented(); }
    public void setNetworkTimeout(java.util.concurrent.Executor p1, int p2) throws SQLException { throw Driver.notImplemented(); }
    public void setReadOnly(boolean p1) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.Savepoint setSavepoint() throws SQLException { throw Driver.notImplemented(); }
    public java.sql.Savepoint setSavepoint(String p1) throws SQLException { throw Driver.notImplemented(); }
    public void setSchema(String p1) throws SQLException { throw Driver.notImplemented(); }
    public void setTransactionIsolation(int p1) throws SQLException { throw Driver.notImplemented(); }
    public void setTypeMap(java.util.Map p1) throws SQLException { throw Driver.notImplemented(); }
    public Object unwrap(Class p1) throws SQLException { throw Driver.notImplemented(); }
}
