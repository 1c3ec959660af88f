/*
 * Gives large-object access on one connection: create, open and unlink go to server functions.
 * Every LargeObject it opens runs its own queries through fn, each a prepared statement whose
 * single result row is returned.
 */
package com.mirozo.largeobject;

import com.mirozo.core.BaseConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Creates, opens and deletes the large objects of one connection, on the server's large-object
 * functions.
 */
public class LargeObjectManager
{
    /**
     * Mode flags OR-ed together for lo_open; LargeObject opens with both.
     */
    public static final int INV_WRITE = 0x00020000;
    public static final int INV_READ = 0x00040000;

    private BaseConnection conn;

    public LargeObjectManager(BaseConnection conn)
    {
        this.conn = conn;
    }

    public int create() throws SQLException
    {
        return fn("select lo_creat(?)", new Object[] {new Integer(-1)}).getInt(1);
    }

    public LargeObject openLargeObject(int oid) throws SQLException
    {
        // Each call runs lo_open again, so two opens of one oid get separate descriptors and
        // positions.
        return new LargeObject(this, oid);
    }

    public CharLargeObject openCharLargeObject(int oid) throws SQLException
    {
        return new CharLargeObject(this, oid);
    }

    public void delete(int oid) throws SQLException
    {
        fn("select lo_unlink(?)", new Object[] {new Integer(oid)});
    }

    BaseConnection getConnection()
    {
        return conn;
    }

    /**
     * Runs one large-object function with its arguments bound and returns its single row.
     */
    ResultSet fn(String sql, Object[] args) throws SQLException
    {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; i < args.length; i++)
            ps.setObject(i + 1, args[i]);
        ResultSet rs = ps.executeQuery();
        // Moves onto the one row so callers can read column 1 directly.
        rs.next();
        return rs;
    }
}
