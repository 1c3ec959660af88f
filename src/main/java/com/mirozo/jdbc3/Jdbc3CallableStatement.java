package com.mirozo.jdbc3;

import com.mirozo.Driver;

import java.sql.SQLException;

/**
 * The java.sql.CallableStatement.
 */
public class Jdbc3CallableStatement extends Jdbc3PreparedStatement implements java.sql.CallableStatement
{
    public Jdbc3CallableStatement(Jdbc3Connection connection, String sql) throws SQLException
    {
        super(connection, sql);
    }

    public java.sql.Array getArray(String p1) throws SQLException { throw Driver.notImplemented(); }
    public java.math.BigDecimal getBigDecimal(String p1) throws SQLException { throw Driver.notImplemented(); }
    public java.math.BigDecimal getBigDecimal(int p1) throws SQLException { throw Driver.notImplemented(); }
    public java.math.BigDecimal getBigDecimal(int p1, int p2) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.Blob getBlob(String p1) throws SQLException { throw Driver.notImplemented(); }
    public boolean getBoolean(String p1) throws SQLException { throw Driver.notImplemented(); }
    public boolean getBoolean(int p1) throws SQLException { throw Driver.notImplemented(); }
    public byte getByte(String p1) throws SQLException { throw Driver.notImplemented(); }
    public byte getByte(int p1) throws SQLException { throw Driver.notImplemented(); }
    public byte[] getBytes(String p1) throws SQLException { throw Driver.notImplemented(); }
    public byte[] getBytes(int p1) throws SQLException { throw Driver.notImplemented(); }
    public java.io.Reader getCharacterStream(String p1) throws SQLException { throw Driver.notImplemented(); }
    public java.io.Reader getCharacterStream(int p1) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.Clob getClob(String p1) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.Date getDate(String p1) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.Date getDate(String p1, java.util.Calendar p2) throws SQLException { throw Driver.notImplemented(); }
    public double getDouble(String p1) throws SQLException { throw Driver.notImplemented(); }
    public double getDouble(int p1) throws SQLException { throw Driver.notImplemented(); }
    public float getFloat(String p1) throws SQLException { throw Driver.notImplemented(); }
    public float getFloat(int p1) throws SQLException { throw Driver.notImplemented(); }
    public int getInt(String p1) throws SQLException { throw Driver.notImplemented(); }
    public int getInt(int p1) throws SQLException { throw Driver.notImplemented(); }
    public long getLong(String p1) throws SQLException { throw Driver.notImplemented(); }
    public long getLong(int p1) throws SQLException { throw Driver.notImplemented(); }
    public java.io.Reader getNCharacterStream(String p1) throws SQLException { throw Driver.notImplemented(); }
    public java.io.Reader getNCharacterStream(int p1) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.NClob getNClob(String p1) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.NClob getNClob(int p1) throws SQLException { throw Driver.notImplemented(); }
    public String getNString(String p1) throws SQLException { throw Driver.notImplemented(); }
    public String getNString(int p1) throws SQLException { throw Driver.notImplemented(); }
    public Object getObject(String p1) throws SQLException { throw Driver.notImplemented(); }
    public Object getObject(String p1, Class p2) throws SQLException { throw Driver.notImplemented(); }
    public Object getObject(String p1, java.util.Map p2) throws SQLException { throw Driver.notImplemented(); }
    public Object getObject(int p1) throws SQLException { throw Driver.notImplemented(); }
    public Object getObject(int p1, Class p2) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.Ref getRef(String p1) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.RowId getRowId(String p1) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.RowId getRowId(int p1) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.SQLXML getSQLXML(String p1) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.SQLXML getSQLXML(int p1) throws SQLException { throw Driver.notImplemented(); }
    public short getShort(String p1) throws SQLException { throw Driver.notImplemented(); }
    public short getShort(int p1) throws SQLException { throw Driver.notImplemented(); }
    public String getString(String p1) throws SQLException { throw Driver.notImplemented(); }
    public String getString(int p1) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.Time getTime(String p1) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.Time getTime(String p1, java.util.Calendar p2) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.Timestamp getTimestamp(String p1) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.Timestamp getTimestamp(String p1, java.util.Calendar p2) throws SQLException { throw Driver.notImplemented(); }
    public java.net.URL getURL(String p1) throws SQLException { throw Driver.notImplemented(); }
    public java.net.URL getURL(int p1) throws SQLException { throw Driver.notImplemented(); }
    public void registerOutParameter(String p1, int p2) throws SQLException { throw Driver.notImplemented(); }
    public void registerOutParameter(String p1, int p2, String p3) throws SQLException { throw Driver.notImplemented(); }
    public void registerOutParameter(String p1, int p2, int p3) throws SQLException { throw Driver.notImplemented(); }
    public void setAsciiStream(String p1, java.io.InputStream p2) throws SQLException { throw Driver.notImplemented(); }
    public void setAsciiStream(String p1, java.io.InputStream p2, int p3) throws SQLException { throw Driver.notImplemented(); }
    public void setAsciiStream(String p1, java.io.InputStream p2, long p3) throws SQLException { throw Driver.notImplemented(); }
    public void setBigDecimal(String p1, java.math.BigDecimal p2) throws SQLException { throw Driver.notImplemented(); }
    public void setBinaryStream(String p1, java.io.InputStream p2) throws SQLException { throw Driver.notImplemented(); }
    public void setBinaryStream(String p1, java.io.InputStream p2, int p3) throws SQLException { throw Driver.notImplemented(); }
    public void setBinaryStream(String p1, java.io.InputStream p2, long p3) throws SQLException { throw Driver.notImplemented(); }
    public void setBlob(String p1, java.io.InputStream p2) throws SQLException { throw Driver.notImplemented(); }
    public void setBlob(String p1, java.io.InputStream p2, long p3) throws SQLException { throw Driver.notImplemented(); }
    public void setBlob(String p1, java.sql.Blob p2) throws SQLException { throw Driver.notImplemented(); }
    public void setBoolean(String p1, boolean p2) throws SQLException { throw Driver.notImplemented(); }
    public void setByte(String p1, byte p2) throws SQLException { throw Driver.notImplemented(); }
    public void setBytes(String p1, byte[] p2) throws SQLException { throw Driver.notImplemented(); }
    public void setCharacterStream(String p1, java.io.Reader p2) throws SQLException { throw Driver.notImplemented(); }
    public void setCharacterStream(String p1, java.io.Reader p2, int p3) throws SQLException { throw Driver.notImplemented(); }
    public void setCharacterStream(String p1, java.io.Reader p2, long p3) throws SQLException { throw Driver.notImplemented(); }
    public void setClob(String p1, java.io.Reader p2) throws SQLException { throw Driver.notImplemented(); }
    public void setClob(String p1, java.io.Reader p2, long p3) throws SQLException { throw Driver.notImplemented(); }
    public void setClob(String p1, java.sql.Clob p2) throws SQLException { throw Driver.notImplemented(); }
    public void setDate(String p1, java.sql.Date p2) throws SQLException { throw Driver.notImplemented(); }
    public void setDate(String p1, java.sql.Date p2, java.util.Calendar p3) throws SQLException { throw Driver.notImplemented(); }
    public void setDouble(String p1, double p2) throws SQLException { throw Driver.notImplemented(); }
    public void setFloat(String p1, float p2) throws SQLException { throw Driver.notImplemented(); }
    public void setInt(String p1, int p2) throws SQLException { throw Driver.notImplemented(); }
    public void setLong(String p1, long p2) throws SQLException { throw Driver.notImplemented(); }
    public void setNCharacterStream(String p1, java.io.Reader p2) throws SQLException { throw Driver.notImplemented(); }
    public void setNCharacterStream(String p1, java.io.Reader p2, long p3) throws SQLException { throw Driver.notImplemented(); }
    public void setNClob(String p1, java.io.Reader p2) throws SQLException { throw Driver.notImplemented(); }
    public void setNClob(String p1, java.io.Reader p2, long p3) throws SQLException { throw Driver.notImplemented(); }
    public void setNClob(String p1, java.sql.NClob p2) throws SQLException { throw Driver.notImplemented(); }
    public void setNString(String p1, String p2) throws SQLException { throw Driver.notImplemented(); }
    public void setNull(String p1, int p2) throws SQLException { throw Driver.notImplemented(); }
    public void setNull(String p1, int p2, String p3) throws SQLException { throw Driver.notImplemented(); }
    public void setObject(String p1, Object p2) throws SQLException { throw Driver.notImplemented(); }
    public void setObject(String p1, Object p2, int p3) throws SQLException { throw Driver.notImplemented(); }
    public void setObject(String p1, Object p2, int p3, int p4) throws SQLException { throw Driver.notImplemented(); }
    public void setRowId(String p1, java.sql.RowId p2) throws SQLException { throw Driver.notImplemented(); }
    public void setSQLXML(String p1, java.sql.SQLXML p2) throws SQLException { throw Driver.notImplemented(); }
    public void setShort(String p1, short p2) throws SQLException { throw Driver.notImplemented(); }
    public void setString(String p1, String p2) throws SQLException { throw Driver.notImplemented(); }
    public void setTime(String p1, java.sql.Time p2) throws SQLException { throw Driver.notImplemented(); }
    public void setTime(String p1, java.sql.Time p2, java.util.Calendar p3) throws SQLException { throw Driver.notImplemented(); }
    public void setTimestamp(String p1, java.sql.Timestamp p2) throws SQLException { throw Driver.notImplemented(); }
    public void setTimestamp(String p1, java.sql.Timestamp p2, java.util.Calendar p3) throws SQLException { throw Driver.notImplemented(); }
    public void setURL(String p1, java.net.URL p2) throws SQLException { throw Driver.notImplemented(); }
    public boolean wasNull() throws SQLException { throw Driver.notImplemented(); }
}
