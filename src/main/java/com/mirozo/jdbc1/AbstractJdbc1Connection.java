/*
 * Holds one QueryExecutor for the connection's life and routes transaction, warning, cancel and
 * close calls to it. The constructor connects with the user and password properties, then reads
 * the server version from the server_version parameter. Commit and rollback send SQL only when the
 * last ReadyForQuery reported a transaction, and type names and the large object manager are
 * created on first use.
 */
package com.mirozo.jdbc1;

import com.mirozo.core.BaseConnection;
import com.mirozo.core.BaseStatement;
import com.mirozo.core.QueryExecutor;
import com.mirozo.largeobject.LargeObjectManager;

import java.nio.charset.Charset;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The working core of a connection: the protocol session, transaction state, type names and the
 * count of large objects still open.
 */
public abstract class AbstractJdbc1Connection implements BaseConnection
{
    private QueryExecutor queryExecutor;
    private boolean autoCommit = true;
    private int dbVersion;
    private int openLargeObjects = 0;
    private LargeObjectManager largeObjectAPI;
    private Hashtable typeNames = new Hashtable();

    public AbstractJdbc1Connection(String host, int port, String database, Properties info) throws SQLException
    {
        queryExecutor = new QueryExecutor(this, host, port, database, info.getProperty("user"), info.getProperty("password"));
        // server_version reads like "15.4 (Debian 15.4-1)"; it counts as major*10000+minor*100
        String[] version = queryExecutor.getParameterStatus("server_version").split("[^0-9]+");
        // "15.4" splits into 15 and 4, giving 15*10000 + 4*100 = 150400; a version with a single
        // number gets 0 for its minor part.
        dbVersion = Integer.parseInt(version[0]) * 10000 + (version.length > 1 ? Integer.parseInt(version[1]) * 100 : 0);
    }

    public QueryExecutor getQueryExecutor()
    {
        return queryExecutor;
    }

    public int getDatabaseVersion()
    {
        return dbVersion;
    }

    public Charset getEncoding()
    {
        return queryExecutor.getEncoding();
    }

    /**
     * Runs one SQL text on a statement of its own and returns its result.
     */
    public ResultSet execSQL(String sql) throws SQLException
    {
        // Needs createStatement to return a BaseStatement; the cast fails otherwise.
        return queryExecutor.execute(sql, (BaseStatement)createStatement());
    }

    public String getPGType(int oid) throws SQLException
    {
        Integer key = new Integer(oid);
        String name = (String)typeNames.get(key);
        // A miss queries pg_type once; an oid with no row is cached as "unknown", so it is not
        // asked for again.
        if (name == null)
        {
            PreparedStatement ps = prepareStatement("select typname from pg_catalog.pg_type where oid = ?");
            ps.setInt(1, oid);
            ResultSet rs = ps.executeQuery();
            name = rs.next() ? rs.getString(1) : "unknown";
            ps.close();
            typeNames.put(key, name);
        }
        return name;
    }

    public boolean getIsBegin()
    {
        return queryExecutor.inTransaction();
    }

    public boolean getAutoCommit() throws SQLException
    {
        return autoCommit;
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException
    {
        // Only a switch from off to on commits first, so pending work is not left open; any other
        // change just sets the flag.
        if (autoCommit && !this.autoCommit)
            commit();
        this.autoCommit = autoCommit;
    }

    public void commit() throws SQLException
    {
        // Outside a transaction there is nothing to end, so no SQL is sent.
        if (getIsBegin())
            execSQL("commit;");
    }

    public void rollback() throws SQLException
    {
        if (getIsBegin())
            execSQL("rollback;");
    }

    public LargeObjectManager getLargeObjectAPI() throws SQLException
    {
        if (largeObjectAPI == null)
            largeObjectAPI = new LargeObjectManager(this);
        return largeObjectAPI;
    }

    public void produceLargeObject()
    {
        // The count rises here and falls in consumeLargeObject; isHaveLargeObjectOpen reports
        // whether it is above zero.
        openLargeObjects++;
    }

    public void consumeLargeObject()
    {
        openLargeObjects--;
    }

    public boolean isHaveLargeObjectOpen()
    {
        return openLargeObjects > 0;
    }

    public void cancelQuery() throws SQLException
    {
        queryExecutor.cancel();
    }

    public void close() throws SQLException
    {
        queryExecutor.close();
    }

    public boolean isClosed() throws SQLException
    {
        return queryExecutor.isClosed();
    }

    public SQLWarning getWarnings() throws SQLException
    {
        return queryExecutor.getWarnings();
    }

    public void clearWarnings() throws SQLException
    {
        queryExecutor.clearWarnings();
    }
}
