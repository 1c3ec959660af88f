/*
 * Prepared statement for the driver. Construction hands the SQL to Jdbc3Statement. Parameter
 * metadata is produced by filling the inherited pmd and then wrapping it as
 * Jdbc3ParameterMetaData. A group of setters throw the exception Driver.notImplemented() gives.
 * Since the class is concrete, any PreparedStatement method not declared here, such as the plain
 * setters, comes from the superclass chain.
 */
package com.mirozo.jdbc3;

import com.mirozo.Driver;

import java.sql.SQLException;

/**
 * The java.sql.PreparedStatement.
 */
public class Jdbc3PreparedStatement extends Jdbc3Statement implements java.sql.PreparedStatement
{
    public Jdbc3PreparedStatement(Jdbc3Connection connection, String sql) throws SQLException
    {
        // The SQL-taking Jdbc3Statement constructor may throw SQLException, which propagates out,
        // so no prepared statement object is returned in that case.
        super(connection, sql);
    }

    /**
     * A prepared statement's parameters come from the columns its SQL names, a call's from the
     * catalog.
     */
    public java.sql.ParameterMetaData getParameterMetaData() throws SQLException
    {
        // This call must come before the wrap. The Jdbc3ParameterMetaData constructor reads pmd's
        // count and parameters when it is built, so skipping this step would hand back whatever
        // pmd held beforehand. Each call repeats the lookup and builds a new wrapper.
        pmd.getPreparedPara();
        return new Jdbc3ParameterMetaData(pmd);
    }

    /**
     * These setters throw without reading their arguments, so an out-of-range index or a null
     * stream gets the same exception as a valid one. setByte and both setObject forms that take a
     * target SQL type are in this group, whereas the other setObject overloads are not declared
     * here.
     */
    public void setAsciiStream(int p1, java.io.InputStream p2) throws SQLException { throw Driver.notImplemented(); }
    public void setAsciiStream(int p1, java.io.InputStream p2, int p3) throws SQLException { throw Driver.notImplemented(); }
    public void setAsciiStream(int p1, java.io.InputStream p2, long p3) throws SQLException { throw Driver.notImplemented(); }
    public void setBinaryStream(int p1, java.io.InputStream p2) throws SQLException { throw Driver.notImplemented(); }
    public void setBinaryStream(int p1, java.io.InputStream p2, int p3) throws SQLException { throw Driver.notImplemented(); }
    public void setBinaryStream(int p1, java.io.InputStream p2, long p3) throws SQLException { throw Driver.notImplemented(); }
    public void setBlob(int p1, java.io.InputStream p2) throws SQLException { throw Driver.notImplemented(); }
    public void setBlob(int p1, java.io.InputStream p2, long p3) throws SQLException { throw Driver.notImplemented(); }
    public void setByte(int p1, byte p2) throws SQLException { throw Driver.notImplemented(); }
    public void setCharacterStream(int p1, java.io.Reader p2) throws SQLException { throw Driver.notImplemented(); }
    public void setCharacterStream(int p1, java.io.Reader p2, long p3) throws SQLException { throw Driver.notImplemented(); }
    public void setClob(int p1, java.io.Reader p2) throws SQLException { throw Driver.notImplemented(); }
    public void setClob(int p1, java.io.Reader p2, long p3) throws SQLException { throw Driver.notImplemented(); }
    public void setNCharacterStream(int p1, java.io.Reader p2) throws SQLException { throw Driver.notImplemented(); }
    public void setNCharacterStream(int p1, java.io.Reader p2, long p3) throws SQLException { throw Driver.notImplemented(); }
    public void setNClob(int p1, java.io.Reader p2) throws SQLException { throw Driver.notImplemented(); }
    public void setNClob(int p1, java.io.Reader p2, long p3) throws SQLException { throw Driver.notImplemented(); }
    public void setNClob(int p1, java.sql.NClob p2) throws SQLException { throw Driver.notImplemented(); }
    public void setNString(int p1, String p2) throws SQLException { throw Driver.notImplemented(); }
    public void setObject(int p1, Object p2, int p3) throws SQLException { throw Driver.notImplemented(); }
    public void setObject(int p1, Object p2, int p3, int p4) throws SQLException { throw Driver.notImplemented(); }
    public void setRowId(int p1, java.sql.RowId p2) throws SQLException { throw Driver.notImplemented(); }
    public void setSQLXML(int p1, java.sql.SQLXML p2) throws SQLException { throw Driver.notImplemented(); }
    public void setURL(int p1, java.net.URL p2) throws SQLException { throw Driver.notImplemented(); }
    public void setUnicodeStream(int p1, java.io.InputStream p2, int p3) throws SQLException { throw Driver.notImplemented(); }
}
