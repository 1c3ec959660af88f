/*
 * Result set over rows handed in at construction. The fields, tuples, status, update count, insert
 * oid and cursor flag go straight to AbstractJdbc1ResultSet, and the index-based getters such as
 * getString and getInt are inherited from there. Here, metadata is built on demand from the same
 * rows and fields, and large-object columns become Jdbc3Blob or Jdbc3Clob handles on the
 * statement's connection. Type, concurrency and fetch settings are read back from the owning
 * statement on each call. Label getters resolve through findColumn, and a large set of update,
 * stream, Calendar and other methods throw the exception Driver.notImplemented() gives.
 */
package com.mirozo.jdbc3;

import com.mirozo.Driver;
import com.mirozo.KBConnection;
import com.mirozo.core.BaseStatement;
import com.mirozo.core.Field;
import com.mirozo.jdbc1.AbstractJdbc1ResultSet;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;

/**
 * The java.sql.ResultSet over rows held in memory.
 */
public class Jdbc3ResultSet extends AbstractJdbc1ResultSet implements ResultSet
{
    public Jdbc3ResultSet(BaseStatement statement, Field[] fields, Vector tuples, String status, int updateCount, long insertOID, boolean binaryCursor)
    {
        // The statement may be any BaseStatement, but getBlob and getClob cast its connection to
        // KBConnection. getType, getConcurrency and the fetch getters also call into it each time,
        // so those answers follow what the statement reports at that moment.
        super(statement, fields, tuples, status, updateCount, insertOID, binaryCursor);
    }

    public ResultSetMetaData getMetaData() throws SQLException
    {
        // A new Jdbc3ResultSetMetaData is built on each call from this set's rows and fields, with
        // the oid-added flag fixed at false and this result set as the back reference, so two
        // calls return distinct objects.
        return new Jdbc3ResultSetMetaData(rows, fields, false, this);
    }

    /**
     * The column holds the large object's oid.
     */
    public Blob getBlob(int i) throws SQLException
    {
        // getString is used only to test for SQL NULL, which yields null without touching the
        // connection. Otherwise getInt converts the same column, and that int is passed as the
        // object id; for a column whose text is 16384, the result is a Jdbc3Blob for 16384. A
        // connection that is not a KBConnection makes the cast throw ClassCastException.
        return getString(i) == null ? null : new Jdbc3Blob((KBConnection)statement.getConnection(), getInt(i));
    }

    public Clob getClob(int i) throws SQLException
    {
        // This follows the same steps as getBlob. A NULL column gives null, and a column holding
        // 20000 becomes a Jdbc3Clob for 20000 on the same KBConnection.
        return getString(i) == null ? null : new Jdbc3Clob((KBConnection)statement.getConnection(), getInt(i));
    }

    /**
     * The label forms resolve through findColumn first, so an unknown label fails there, with
     * whatever findColumn raises, before any large-object handle is created.
     */
    public Blob getBlob(String c) throws SQLException { return getBlob(findColumn(c)); }
    public Clob getClob(String c) throws SQLException { return getClob(findColumn(c)); }

    public int getType() throws SQLException
    {
        // Nothing is stored here; the answer is whatever the statement reports when this is
        // called.
        return statement.getResultSetType();
    }

    public int getConcurrency() throws SQLException
    {
        return statement.getResultSetConcurrency();
    }

    /**
     * setFetchDirection and setFetchSize on this result set throw, so these two values can only
     * come from the statement.
     */
    public int getFetchDirection() throws SQLException
    {
        return statement.getFetchDirection();
    }

    public int getFetchSize() throws SQLException
    {
        return statement.getFetchSize();
    }

    public int getHoldability() throws SQLException
    {
        // This is a fixed answer, whatever the statement or connection settings. It is not taken
        // from getResultSetHoldability, which Jdbc3Statement declares as throwing.
        return ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    public boolean isClosed() throws SQLException
    {
        // This reports the inherited closed flag, which this class only reads.
        return closed;
    }

    /**
     * Each label getter is findColumn followed by the index getter of the same name. Label rules
     * such as case handling or duplicate names are therefore findColumn's, and a missing label
     * fails before any column is read. The getBigDecimal form with an int passes that scale
     * through unchanged.
     */
    public String getString(String c) throws SQLException { return getString(findColumn(c)); }
    public boolean getBoolean(String c) throws SQLException { return getBoolean(findColumn(c)); }
    public byte getByte(String c) throws SQLException { return getByte(findColumn(c)); }
    public short getShort(String c) throws SQLException { return getShort(findColumn(c)); }
    public int getInt(String c) throws SQLException { return getInt(findColumn(c)); }
    public long getLong(String c) throws SQLException { return getLong(findColumn(c)); }
    public float getFloat(String c) throws SQLException { return getFloat(findColumn(c)); }
    public double getDouble(String c) throws SQLException { return getDouble(findColumn(c)); }
    public BigDecimal getBigDecimal(String c, int x) throws SQLException { return getBigDecimal(findColumn(c), x); }
    public byte[] getBytes(String c) throws SQLException { return getBytes(findColumn(c)); }
    public Date getDate(String c) throws SQLException { return getDate(findColumn(c)); }
    public Time getTime(String c) throws SQLException { return getTime(findColumn(c)); }
    public Timestamp getTimestamp(String c) throws SQLException { return getTimestamp(findColumn(c)); }
    public Object getObject(String c) throws SQLException { return getObject(findColumn(c)); }
    public BigDecimal getBigDecimal(String c) throws SQLException { return getBigDecimal(findColumn(c)); }

    /**
     * Stream getters throw in both index and label forms. The label forms never call findColumn,
     * so a misspelled label and a valid one produce the same exception.
     */
    public InputStream getAsciiStream(int i) throws SQLException { throw Driver.notImplemented(); }
    public InputStream getUnicodeStream(int i) throws SQLException { throw Driver.notImplemented(); }
    public InputStream getBinaryStream(int i) throws SQLException { throw Driver.notImplemented(); }
    public InputStream getAsciiStream(String c) throws SQLException { throw Driver.notImplemented(); }
    public InputStream getUnicodeStream(String c) throws SQLException { throw Driver.notImplemented(); }
    public InputStream getBinaryStream(String c) throws SQLException { throw Driver.notImplemented(); }
    /**
     * No cursor name is reported; the call throws instead of returning null.
     */
    public String getCursorName() throws SQLException { throw Driver.notImplemented(); }
    public Reader getCharacterStream(int i) throws SQLException { throw Driver.notImplemented(); }
    public Reader getCharacterStream(String c) throws SQLException { throw Driver.notImplemented(); }
    /**
     * These throw even when the value passed equals the current one.
     */
    public void setFetchDirection(int i) throws SQLException { throw Driver.notImplemented(); }
    public void setFetchSize(int i) throws SQLException { throw Driver.notImplemented(); }
    /**
     * Row status queries give callers an exception, never a boolean.
     */
    public boolean rowUpdated() throws SQLException { throw Driver.notImplemented(); }
    public boolean rowInserted() throws SQLException { throw Driver.notImplemented(); }
    public boolean rowDeleted() throws SQLException { throw Driver.notImplemented(); }
    /**
     * Every updater throws before looking at its index, label or value. Columns in the held rows
     * are therefore never altered through these methods, and the label forms that follow behave
     * the same way.
     */
    public void updateNull(int i) throws SQLException { throw Driver.notImplemented(); }
    public void updateBoolean(int i, boolean x) throws SQLException { throw Driver.notImplemented(); }
    public void updateByte(int i, byte x) throws SQLException { throw Driver.notImplemented(); }
    public void updateShort(int i, short x) throws SQLException { throw Driver.notImplemented(); }
    public void updateInt(int i, int x) throws SQLException { throw Driver.notImplemented(); }
    public void updateLong(int i, long x) throws SQLException { throw Driver.notImplemented(); }
    public void updateFloat(int i, float x) throws SQLException { throw Driver.notImplemented(); }
    public void updateDouble(int i, double x) throws SQLException { throw Driver.notImplemented(); }
    public void updateBigDecimal(int i, BigDecimal x) throws SQLException { throw Driver.notImplemented(); }
    public void updateString(int i, String x) throws SQLException { throw Driver.notImplemented(); }
    public void updateBytes(int i, byte[] x) throws SQLException { throw Driver.notImplemented(); }
    public void updateDate(int i, Date x) throws SQLException { throw Driver.notImplemented(); }
    public void updateTime(int i, Time x) throws SQLException { throw Driver.notImplemented(); }
    public void updateTimestamp(int i, Timestamp x) throws SQLException { throw Driver.notImplemented(); }
    public void updateAsciiStream(int i, InputStream x, int y) throws SQLException { throw Driver.notImplemented(); }
    public void updateBinaryStream(int i, InputStream x, int y) throws SQLException { throw Driver.notImplemented(); }
    public void updateCharacterStream(int i, Reader x, int y) throws SQLException { throw Driver.notImplemented(); }
    public void updateObject(int i, Object x, int y) throws SQLException { throw Driver.notImplemented(); }
    public void updateObject(int i, Object x) throws SQLException { throw Driver.notImplemented(); }
    public void updateNull(String c) throws SQLException { throw Driver.notImplemented(); }
    public void updateBoolean(String c, boolean x) throws SQLException { throw Driver.notImplemented(); }
    public void updateByte(String c, byte x) throws SQLException { throw Driver.notImplemented(); }
    public void updateShort(String c, short x) throws SQLException { throw Driver.notImplemented(); }
    public void updateInt(String c, int x) throws SQLException { throw Driver.notImplemented(); }
    public void updateLong(String c, long x) throws SQLException { throw Driver.notImplemented(); }
    public void updateFloat(String c, float x) throws SQLException { throw Driver.notImplemented(); }
    public void updateDouble(String c, double x) throws SQLException { throw Driver.notImplemented(); }
    public void updateBigDecimal(String c, BigDecimal x) throws SQLException { throw Driver.notImplemented(); }
    public void updateString(String c, String x) throws SQLException { throw Driver.notImplemented(); }
    public void updateBytes(String c, byte[] x) throws SQLException { throw Driver.notImplemented(); }
    public void updateDate(String c, Date x) throws SQLException { throw Driver.notImplemented(); }
    public void updateTime(String c, Time x) throws SQLException { throw Driver.notImplemented(); }
    public void updateTimestamp(String c, Timestamp x) throws SQLException { throw Driver.notImplemented(); }
    public void updateAsciiStream(String c, InputStream x, int y) throws SQLException { throw Driver.notImplemented(); }
    public void updateBinaryStream(String c, InputStream x, int y) throws SQLException { throw Driver.notImplemented(); }
    public void updateCharacterStream(String c, Reader x, int y) throws SQLException { throw Driver.notImplemented(); }
    public void updateObject(String c, Object x, int y) throws SQLException { throw Driver.notImplemented(); }
    public void updateObject(String c, Object x) throws SQLException { throw Driver.notImplemented(); }
    /**
     * Row-level operations and insert-row navigation throw, so the cursor never moves to an insert
     * row.
     */
    public void insertRow() throws SQLException { throw Driver.notImplemented(); }
    public void updateRow() throws SQLException { throw Driver.notImplemented(); }
    public void deleteRow() throws SQLException { throw Driver.notImplemented(); }
    public void refreshRow() throws SQLException { throw Driver.notImplemented(); }
    public void cancelRowUpdates() throws SQLException { throw Driver.notImplemented(); }
    public void moveToInsertRow() throws SQLException { throw Driver.notImplemented(); }
    public void moveToCurrentRow() throws SQLException { throw Driver.notImplemented(); }
    /**
     * The type-map forms of getObject throw even for an empty map, while getObject without a map,
     * by index or through the label form above, still works.
     */
    public Object getObject(int i, Map x) throws SQLException { throw Driver.notImplemented(); }
    public Ref getRef(int i) throws SQLException { throw Driver.notImplemented(); }
    public Array getArray(int i) throws SQLException { throw Driver.notImplemented(); }
    public Object getObject(String c, Map x) throws SQLException { throw Driver.notImplemented(); }
    public Ref getRef(String c) throws SQLException { throw Driver.notImplemented(); }
    public Array getArray(String c) throws SQLException { throw Driver.notImplemented(); }
    /**
     * The Calendar variants throw for any calendar, including null. The plain getDate, getTime and
     * getTimestamp by index are inherited, and the label forms above route to them.
     */
    public Date getDate(int i, Calendar x) throws SQLException { throw Driver.notImplemented(); }
    public Date getDate(String c, Calendar x) throws SQLException { throw Driver.notImplemented(); }
    public Time getTime(int i, Calendar x) throws SQLException { throw Driver.notImplemented(); }
    public Time getTime(String c, Calendar x) throws SQLException { throw Driver.notImplemented(); }
    public Timestamp getTimestamp(int i, Calendar x) throws SQLException { throw Driver.notImplemented(); }
    public Timestamp getTimestamp(String c, Calendar x) throws SQLException { throw Driver.notImplemented(); }
    public URL getURL(int i) throws SQLException { throw Driver.notImplemented(); }
    public URL getURL(String c) throws SQLException { throw Driver.notImplemented(); }
    public void updateRef(int i, Ref x) throws SQLException { throw Driver.notImplemented(); }
    public void updateRef(String c, Ref x) throws SQLException { throw Driver.notImplemented(); }
    /**
     * Writing large objects back throws in every form, including the stream and reader overloads
     * further down. The handles from getBlob and getClob are the only large-object access in this
     * class.
     */
    public void updateBlob(int i, Blob x) throws SQLException { throw Driver.notImplemented(); }
    public void updateBlob(String c, Blob x) throws SQLException { throw Driver.notImplemented(); }
    public void updateClob(int i, Clob x) throws SQLException { throw Driver.notImplemented(); }
    public void updateClob(String c, Clob x) throws SQLException { throw Driver.notImplemented(); }
    public void updateArray(int i, Array x) throws SQLException { throw Driver.notImplemented(); }
    public void updateArray(String c, Array x) throws SQLException { throw Driver.notImplemented(); }
    public RowId getRowId(int i) throws SQLException { throw Driver.notImplemented(); }
    public RowId getRowId(String c) throws SQLException { throw Driver.notImplemented(); }
    public void updateRowId(int i, RowId x) throws SQLException { throw Driver.notImplemented(); }
    public void updateRowId(String c, RowId x) throws SQLException { throw Driver.notImplemented(); }
    public void updateNString(int i, String x) throws SQLException { throw Driver.notImplemented(); }
    public void updateNString(String c, String x) throws SQLException { throw Driver.notImplemented(); }
    public void updateNClob(int i, NClob x) throws SQLException { throw Driver.notImplemented(); }
    public void updateNClob(String c, NClob x) throws SQLException { throw Driver.notImplemented(); }
    public NClob getNClob(int i) throws SQLException { throw Driver.notImplemented(); }
    public NClob getNClob(String c) throws SQLException { throw Driver.notImplemented(); }
    public SQLXML getSQLXML(int i) throws SQLException { throw Driver.notImplemented(); }
    public SQLXML getSQLXML(String c) throws SQLException { throw Driver.notImplemented(); }
    public void updateSQLXML(int i, SQLXML x) throws SQLException { throw Driver.notImplemented(); }
    public void updateSQLXML(String c, SQLXML x) throws SQLException { throw Driver.notImplemented(); }
    /**
     * getNString throws here, unlike getString on the same index.
     */
    public String getNString(int i) throws SQLException { throw Driver.notImplemented(); }
    public String getNString(String c) throws SQLException { throw Driver.notImplemented(); }
    public Reader getNCharacterStream(int i) throws SQLException { throw Driver.notImplemented(); }
    public Reader getNCharacterStream(String c) throws SQLException { throw Driver.notImplemented(); }
    /**
     * The stream updaters throw whatever the length argument is, including zero or negative
     * values.
     */
    public void updateNCharacterStream(int i, Reader x, long y) throws SQLException { throw Driver.notImplemented(); }
    public void updateNCharacterStream(String c, Reader x, long y) throws SQLException { throw Driver.notImplemented(); }
    public void updateAsciiStream(int i, InputStream x, long y) throws SQLException { throw Driver.notImplemented(); }
    public void updateBinaryStream(int i, InputStream x, long y) throws SQLException { throw Driver.notImplemented(); }
    public void updateCharacterStream(int i, Reader x, long y) throws SQLException { throw Driver.notImplemented(); }
    public void updateAsciiStream(String c, InputStream x, long y) throws SQLException { throw Driver.notImplemented(); }
    public void updateBinaryStream(String c, InputStream x, long y) throws SQLException { throw Driver.notImplemented(); }
    public void updateCharacterStream(String c, Reader x, long y) throws SQLException { throw Driver.notImplemented(); }
    public void updateBlob(int i, InputStream x, long y) throws SQLException { throw Driver.notImplemented(); }
    public void updateBlob(String c, InputStream x, long y) throws SQLException { throw Driver.notImplemented(); }
    public void updateClob(int i, Reader x, long y) throws SQLException { throw Driver.notImplemented(); }
    public void updateClob(String c, Reader x, long y) throws SQLException { throw Driver.notImplemented(); }
    public void updateNClob(int i, Reader x, long y) throws SQLException { throw Driver.notImplemented(); }
    public void updateNClob(String c, Reader x, long y) throws SQLException { throw Driver.notImplemented(); }
    public void updateNCharacterStream(int i, Reader x) throws SQLException { throw Driver.notImplemented(); }
    public void updateNCharacterStream(String c, Reader x) throws SQLException { throw Driver.notImplemented(); }
    public void updateAsciiStream(int i, InputStream x) throws SQLException { throw Driver.notImplemented(); }
    public void updateBinaryStream(int i, InputStream x) throws SQLException { throw Driver.notImplemented(); }
    public void updateCharacterStream(int i, Reader x) throws SQLException { throw Driver.notImplemented(); }
    public void updateAsciiStream(String c, InputStream x) throws SQLException { throw Driver.notImplemented(); }
    public void updateBinaryStream(String c, InputStream x) throws SQLException { throw Driver.notImplemented(); }
    public void updateCharacterStream(String c, Reader x) throws SQLException { throw Driver.notImplemented(); }
    public void updateBlob(int i, InputStream x) throws SQLException { throw Driver.notImplemented(); }
    public void updateBlob(String c, InputStream x) throws SQLException { throw Driver.notImplemented(); }
    public void updateClob(int i, Reader x) throws SQLException { throw Driver.notImplemented(); }
    public void updateClob(String c, Reader x) throws SQLException { throw Driver.notImplemented(); }
    public void updateNClob(int i, Reader x) throws SQLException { throw Driver.notImplemented(); }
    public void updateNClob(String c, Reader x) throws SQLException { throw Driver.notImplemented(); }
    /**
     * Typed getObject throws for every requested class, so conversion to a chosen Java type is
     * left to the specific getters.
     */
    public Object getObject(int i, Class x) throws SQLException { throw Driver.notImplemented(); }
    public Object getObject(String c, Class x) throws SQLException { throw Driver.notImplemented(); }
    /**
     * The wrapper queries throw rather than answering false, so isWrapperFor cannot be used to
     * probe this class.
     */
    public Object unwrap(Class iface) throws SQLException { throw Driver.notImplemented(); }
    public boolean isWrapperFor(Class iface) throws SQLException { throw Driver.notImplemented(); }
}
