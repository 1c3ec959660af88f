/*
 * Gives a java.sql.Blob over the large object named by oid on a connection; AbstractJdbc2Blob
 * supplies every Blob method not declared here, and each method declared here throws the driver's
 * not-implemented exception.
 */
package com.mirozo.jdbc3;

import com.mirozo.Driver;
import com.mirozo.KBConnection;
import com.mirozo.jdbc2.AbstractJdbc2Blob;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * The java.sql.Blob over a large object.
 */
public class Jdbc3Blob extends AbstractJdbc2Blob implements Blob
{
    public Jdbc3Blob(KBConnection connection, int oid) throws SQLException
    {
        super(connection, oid);
    }

    /**
     * Writing at a position, opening a write stream, truncating, freeing and reading a ranged
     * stream all throw, so this Blob is used only through the inherited methods.
     */
    public int setBytes(long p1, byte[] p2) throws SQLException { throw Driver.notImplemented(); }
    public int setBytes(long p1, byte[] p2, int p3, int p4) throws SQLException { throw Driver.notImplemented(); }
    public OutputStream setBinaryStream(long p1) throws SQLException { throw Driver.notImplemented(); }
    public void truncate(long p1) throws SQLException { throw Driver.notImplemented(); }
    public void free() throws SQLException { throw Driver.notImplemented(); }
    public InputStream getBinaryStream(long p1, long p2) throws SQLException { throw Driver.notImplemented(); }
}
