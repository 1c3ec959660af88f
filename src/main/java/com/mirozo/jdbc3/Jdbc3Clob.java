/*
 * Gives a java.sql.Clob over the character large object named by oid; AbstractJdbc2Clob supplies
 * the Clob methods not declared here, and each method declared here throws the driver's
 * not-implemented exception.
 */
package com.mirozo.jdbc3;

import com.mirozo.Driver;
import com.mirozo.KBConnection;
import com.mirozo.jdbc2.AbstractJdbc2Clob;

import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * The java.sql.Clob over a character large object.
 */
public class Jdbc3Clob extends AbstractJdbc2Clob implements Clob
{
    public Jdbc3Clob(KBConnection connection, int oid) throws SQLException
    {
        super(connection, oid);
    }

    /**
     * Writing strings at a position, opening ASCII or character write streams, truncating, freeing
     * and reading a ranged character stream all throw, so the text is reached only through the
     * inherited methods.
     */
    public int setString(long p1, String p2) throws SQLException { throw Driver.notImplemented(); }
    public int setString(long p1, String p2, int p3, int p4) throws SQLException { throw Driver.notImplemented(); }
    public OutputStream setAsciiStream(long p1) throws SQLException { throw Driver.notImplemented(); }
    public Writer setCharacterStream(long p1) throws SQLException { throw Driver.notImplemented(); }
    public void truncate(long p1) throws SQLException { throw Driver.notImplemented(); }
    public void free() throws SQLException { throw Driver.notImplemented(); }
    public Reader getCharacterStream(long p1, long p2) throws SQLException { throw Driver.notImplemented(); }
}
